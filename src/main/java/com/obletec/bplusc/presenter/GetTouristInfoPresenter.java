/*
 * Reads the getTouristInfo file and stores tourist account values in LoginPreferences. For code 0,
 * requestData runs parseAccountFile before posting the file path to the Handler. parseAccountFile
 * resets the stored values, walks the XML, saves aesPassword text and hands each AccountInfoList
 * element to parseAccountInfoList, which fills the shared accountInfoList and saves the chosen
 * entries at the list's end tag. The guest flag then follows whether that list has entries.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.obletec.bplusc.presenter.model.AccountInfo;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取游客账号的信息
 * 
 */
public class GetTouristInfoPresenter extends AbsPresenter {

	public GetTouristInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Only ever appended to in this class, so it keeps entries from earlier parses by this
	 * instance.
	 */
	private List accountInfoList = new ArrayList(3);

	@Override
	public void requestData(String fileName, Bundle data) {
		if (!enabled) {
			handler = null;
		} else if (handler != null && fileName != null) {
			Message message = Message.obtain();
			message.what = 127;
			message.arg1 = Integer.valueOf(fileName);
			message.obj = getFilePath();
			// Parsing happens before the send, so preferences are updated before the receiver sees
			// the message.
			if (message.arg1 == 0) {
				String filePath = message.obj.toString();
				parseAccountFile(filePath);
			}
			handler.sendMessage(message);
		}

	}

	private void parseAccountFile(String filePath) {
		InputStream is = null;
		InputStreamReader sReader = null;
		int eventType = 0;
		
		logFileContents(filePath);
		
		XmlPullParser parser = Xml.newPullParser();
		// Reset first so values missing from this file, or a failed parse, leave empty strings
		// instead of older ones.
		saveAccount("");
		saveAccountName("");
		saveCarrier("");
		saveAccountType("");
		try {
			is = new FileInputStream(filePath);
			sReader = new InputStreamReader(is);
			parser.setInput(sReader);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equals("AccountInfoList")) {
						// parseAccountInfoList consumes events up to the list's end tag.
						parseAccountInfoList(parser);
					} else if (tagName.equals("aesPassword")) {
						// 取出aesPassword
						saveAesPassword(parser.nextText());
					}
					break;
				default:
					break;
				}

				eventType = parser.next();
			}
			
			// A parse exception skips this, leaving the previous flag.
			if (accountInfoList != null && accountInfoList.size() > 0) {
				LoginPreferences.setGuestAccountFlag(true);
			} else {
				LoginPreferences.setGuestAccountFlag(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (sReader != null) {
					sReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * In debug mode only, echoes the file as UTF-8 under the tag xmlPackage, skipping every line
	 * that contains aesPassword.
	 */
	private void logFileContents(String filePath){
		//在debug日志模式下将解析的文件打印出来
		if (Logger.isDebug) {
			try {
				File readFile = new File(filePath);
				if ((readFile.isFile()) && (readFile.exists())) {
					InputStreamReader read = new InputStreamReader(
							new FileInputStream(readFile),"UTF-8");
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					while ((lineTxt = bufferedReader.readLine()) != null) {
						// 不输出包含密码的行
						if (lineTxt.contains("aesPassword")) {
							continue;
						}
						Logger.debug("xmlPackage", lineTxt);
					}
					read.close();
				} else {
					Logger.debug("xmlPackage", "\u627e\u4e0d\u5230\u6307\u5b9a\u7684\u6587\u4ef6");
				}
			} catch (Exception e) {
				Logger.debug("xmlPackage", "\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u51fa\u9519");
				e.printStackTrace();
			}
		}
	}

	private void parseAccountInfoList(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		AccountInfo item = null;
		// For an empty list, nextTag lands directly on the AccountInfoList end tag, which the loop
		// handles at once.
		parser.nextTag();// 进入下一层标记
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			switch (eventType) {
			/*
			 * 某个标签元素开始，这里会有2中情况，一种是有值得标签堆，一种是另一层标签堆。<xxx>yyy</xxx>
			 * <yyy></yyy>
			 */
			case XmlPullParser.START_TAG:
				if ("AccountInfo".equals(tagName)) {
					item = new AccountInfo();
				} else if ("accountName".equals(tagName)) {
					// These child tags rely on an enclosing AccountInfo having already created
					// item.
					item.setAccountName(parser.nextText());
				}else if ("accountType".equals(tagName)) {
					item.setAccountType(parser.nextText());
				}else if (tagName.equals("carrier")) {
					item.setCarrier(parser.nextText());
				}
				break;
			/*
			 * 标签元素结束，这里是对象数据的装填
			 */
			case XmlPullParser.END_TAG:
				if ("AccountInfoList".equals(tagName)) {
					// 遍历accountInfoList,取出accountName,accountType,carrier
					String guestAccoutType="1";
					for (Iterator iter = accountInfoList.iterator(); iter
							.hasNext();) {
						// Example: entries (type 1, name A) and (type 3, name B, carrier C) save
						// account A, bind account B, carrier C and type 3; with no type-3 entry
						// the type stays 1, and repeated types keep the last one saved.
						AccountInfo ai = (AccountInfo) iter.next();
						if (ai.getAccountType() != null) {
							if ("1".equals(ai.getAccountType())) {
								// 取出注册账号
								saveAccount(ai.getAccountName());
							} else if ("3".equals(ai.getAccountType())) {
								// 取出绑定账号和运营商
								saveAccountName(ai.getAccountName());
								saveCarrier(ai.getCarrier());
								guestAccoutType = "3";
							}
						}
					}
					// 游客账号类型
					saveAccountType(guestAccoutType);
				    // Returning leaves the parser on the list's end tag for the caller's next().
				    return;
				} else if ("AccountInfo".equals(tagName)) {
					// 保存该记录
					accountInfoList.add(item);
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * These five static setters each write one value to LoginPreferences; saveAccountName fills
	 * the bind-account setting.
	 */
	public static void saveAccount(String account) {
		LoginPreferences.setTouristAccount(account);
	}

	public static void saveAccountType(String accountType) {
		LoginPreferences.setTouristAccountType(accountType);
	}

	public static void saveAccountName(String accountName) {
		LoginPreferences.setTouristBindAccount(accountName);
	}

	public static void saveCarrier(String carrier) {
		LoginPreferences.setTouristCarrier(carrier);
	}

	public static void saveAesPassword(String aesPassword) {
		LoginPreferences.setTouristPwd(aesPassword);
	}

	@Override
	protected String getActionName() {

		return "getTouristInfo";
	}

}
