/*
 * Static helpers for the HTTP and download code: they hold process-wide state (application
 * context, terminal id, a cached screen resolution), build request headers and encoded client
 * info, and report HTTP status codes to ErrorReporter. They also keep small files under the app's
 * data directory: the resolution, the terminal result, cached response XML, and per-plugin and
 * per-APK .cfg properties. init must run before anything that reads the context or prefs, because
 * cancelUpdateTask and the error reporters pass the stored context on. Cached response documents
 * are named by buildCacheFileName and read back once by loadCachedDoc, which then deletes them.
 * Config files are read, changed and rewritten: every save loads the existing properties first and
 * merges the given map into them.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.crypto.CryptoUtil;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.SharedPrefsHelper;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.httpservice.settings.DebugSettings;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpUtils {
	/**
	 * Set by init from SharedPrefsHelper; it is null until init has been called.
	 */
	private static SharedPreferences prefs;
    /**
     * Application context stored by init and returned by getContext; cancelUpdateTask and every
     * error report in this class use it, so those calls pass null if init has not run.
     */
    private static Context context;

	/**
	 * Copied from DebugSettings.DEBUG when the class loads; here it only controls the resolution
	 * log line.
	 */
	private static final boolean debugMode = DebugSettings.DEBUG;
	/**
	 * One generator shared by both header builders to draw the four-digit x-random value.
	 */
	private static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Cached "width*height" text set by setScreenResolution; while it is null, getScreenResolution
     * falls back to the file that method writes.
     */
    private static String screenResolution = null; 
    /**
     * Default action name for remoteRequest.
     */
    private static String remoteRequestAction = "com.obletec.bplusc.httpservice.remoterequest";

    /**
     * Default action name for nativeRequest.
     */
    private static String nativeRequestAction = "com.obletec.bplusc.presenter.nativerequest";
    
    /**
     * Default portal base url.
     */
    public static String portalUrl = "client.reader.example/reader/portalapi";

    private static boolean initialized = false;

    /**
     * Portal api's veresion.
     */
    public static String apiVersion = "3.0";

    /**
     * Returns the private serverIp field declared just below; nothing in this class assigns it, so
     * it keeps its initial value here.
     */
    public static String getServerIp() { return serverIp; }

    /**
     * The server ip address.
     */
    private static String serverIp = "10.0.0.172";

    /**
     * The terminal id.
     */
    private static String terminalId = "00000000";
    
    /**
     * The session key.
     */
    private static String sessionKey = null;

    /**
     * Builds a key from text's hash code followed by text2, e.g. ("a", "b") gives "97b" because
     * "a".hashCode() is 97; when text2 is null the suffix ".null" is used instead, and when only
     * text is null the result is null.
     */
    public static String hashKey(String text, String text2) {
        if (text2 != null && text != null) {
            return "" + text.hashCode() + text2;
        } else if (text2 == null) {
            return "" + text.hashCode() + ".null";
        } else {
            return null;
        }
    }

    public static Context getContext() {
        return context;
    }
    
    /**
     * Stores the given context and fetches the app preferences; both fields stay null until this
     * runs.
     */
    public static void init(Context context) {
    	HttpUtils.context = context;
		prefs = SharedPrefsHelper.getAppPreferences();
    }
    
    public static String getSessionKey() {
    	return sessionKey;
    }
    
	/**
	 * 获取屏幕分辨率
	 *
	 * @return    缓存屏幕分辨率
	 */
	public static String getScreenResolution(){
				
		// On the file-reading path below the logged value is still null, because that path does
		// not fill the cache.
		if (debugMode) {
			Logger.debug("HttpUtils", "Screen Resolution : " + screenResolution);
		}
		
		// Without a cached value, the whole contents of the "resolution" file in the data
		// directory are returned as text.
		if (screenResolution == null) {
			String strDir = StoragePaths.getDataDir();
			try{
				File file = new File(strDir + "resolution");
				String result = null;
				// A missing file gives the default "480*800", the same value returned when reading
				// fails with any exception other than FileNotFoundException.
				if (!file.exists()) {
					return "480*800";
				}
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					// The buffer is sized to the file length, so the file is expected to hold only
					// the short "width*height" text.
					byte[] bytes = new byte[(int) file.length()];
					in.read(bytes);
					result = new String(bytes);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// FileNotFoundException returns null rather than the default.
					return null;
				} finally {
					// The close sits inside the outer try, so an exception from it is caught there
					// and turns into the "480*800" default.
					in.close();
				}
				
				return result;
			} catch (Exception e) {
				Logger.log("HttpUtils", "get Response Time error");
				e.printStackTrace();
				return "480*800";
			}
		} else {
			return screenResolution;			
		}
	}
	
	public static void setScreenResolution(int width, int height) {
		
		// Caches e.g. 720 and 1280 as "720*1280" before writing, so later getScreenResolution
		// calls return it without reading the file, even if the write below fails.
		screenResolution = String.valueOf(width) + "*" + String.valueOf(height);
		
		String strDir = StoragePaths.getDataDir();
		FileOutputStream out = null;
		try {
			File sourcefile = new File(strDir + "resolution");
			File dir = new File(strDir);			
			// Creates the data directory if needed so that createNewFile does not fail on a
			// missing parent.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Deleting and recreating the file, together with the non-append stream, leaves only
			// the new value in it.
			if (sourcefile.exists()) {
				sourcefile.delete();
			}
			sourcefile.createNewFile();
			try { 
				out = new FileOutputStream(sourcefile, false);
				// Writes length() bytes, which matches the byte count here because the text holds
				// only digits and '*'.
				out.write(screenResolution.getBytes(), 0, screenResolution.length());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				out.close();
			}
			Logger.log("HttpUtils", "setResolution success");
		} catch (Exception e) {
			Logger.log("HttpUtils", "SetResolution error ");
			e.printStackTrace();
		}
	}
	
    /**
     * Joins three parts: the client version (empty if null), then the user id when logged in or
     * the login token otherwise, then the client key. It returns the CryptoUtil encoding of those
     * bytes as a String.
     */
    public static String buildEncodedInfo(boolean flag) {
       
        String devInfo = DeviceInfo.getClientVersion();
        if (devInfo == null) {
            devInfo = "";
        }
        StringBuffer sb = new StringBuffer(devInfo);
        	if (LoginModel.isLoggedIn()) {
            	sb.append(AppConfig.getUserId());
        	} else {
        		sb.append(LoginModel.getToken());
        	}
        sb.append(DeviceInfo.getClientKey());
        CryptoUtil ec = CryptoUtil.getInstance();
        Logger.log("HttpUtils", new String(ec.encode(sb.toString().getBytes())));
        
        return new String(ec.encode(sb.toString().getBytes()));
    }

    /**
     * 清理下载的图片缓存，只留最近的500个文件
     */
    public static void clearDownloadCache() {
        // Delegates to HttpImageDownQueue.trimCache on the image directory; the retention rule
        // lives there.
        HttpImageDownQueue.trimCache(StoragePaths.getImageDir());
    }

    /**
     * 把终端信息上报的结果写入数据目录下的terminalResult文件
     */
    public static void saveTerminalResult(String result) {
        // Overwrites terminalResult in the data directory; a null result is written as the text
        // "null" by String.valueOf.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(StoragePaths.getDataDir() + "terminalResult"), false);
            out.write(String.valueOf(result).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in its own try keeps a close failure from escaping, whether or not the write
            // succeeded.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Getter of nativeRequestAction.
     * @return
     */
    public static String getNativeRequestAction() {
        return nativeRequestAction;
    }

    /**
     * Returns the decimal hash code of text, e.g. "a" gives "97", or null for null;
     * cancelUpdateTask uses it to name the downloaded APK file.
     */
    public static String hashOf(String text) {
        return text != null ? String.valueOf(text.hashCode())
            : null;
    }

    /**
     * The terminal id getter.
     * @return
     */
    public static String getTerminalId() {
        return terminalId;
    }

    /**
     * The terminal id setter.
     * @param val
     */
    public static void setTerminalId(String val) {
        HttpUtils.terminalId = val;
    }

    
    /**
     * Produces dataDir + simple class name + "_" + id, then "_" + tag when tag is non-empty, then
     * ".xml". For a class named BookInfo, id 5 and tag "p" that is dataDir + "BookInfo_5_p.xml",
     * and a null id appears as "null". loadCachedDoc rebuilds the name the same way, so writer and
     * reader must pass the same arguments.
     */
    public static String buildCacheFileName(Class<?> cls, Long id, String tag) {
        StringBuilder buff = new StringBuilder(StoragePaths.getDataDir());
        buff.append(cls.getSimpleName()).append("_").append(id);
        if (tag != null && !"".equals(tag)) {
            buff.append("_").append(tag);
        }
        buff.append(".xml");
        return buff.toString();
    }

    /**
     * Load a response document from its cache file by a specified class and
     * its identifier. The cache file is deleted afterwards.
     * 
     * @param cls
     * @param uid
     * @param tag
     * @return
     */
    public static ResponseData loadCachedDoc(Class<?> cls, Long uid,
        String tag) {
        ResponseData doc = null;
        FileInputStream in = null;
        
    	String fileName = buildCacheFileName(cls, uid, tag);
        File file = new File(fileName);
        // Returns null when there is no regular file at that path.
        if (!file.isFile() || !file.exists()) {
            return doc; //empty
        }

        try {
            in = new FileInputStream(file);
            DocumentParser parser = new DocumentParser();
            // A parse or read failure is only logged, which leaves doc null for the caller.
            doc = parser.parse(in, fileName);
        } catch (Exception e) {
            Logger.log("HttpUtils", "get doc from filename error : " + e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // The file is deleted in finally whether or not parsing succeeded, so each cached
                // document can be loaded at most once.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return doc;
    }

    /**
     * True when at least one download task row has status 0; a null or empty query result gives
     * false.
     */
    public static boolean hasUnfinishedDownloads() {
        DownloadDataManager dataMgr = DownloadDataManager.getInstance();
        List list = dataMgr.queryTasksWithParts(DownloadDao.Properties.Status.columnName
                + " = ?",
	        new String[] { String.valueOf(0)}, null);
        return (list != null && list.size() > 0);
    }
    
   
    
    /**
     * 删除文件
     * @param file 文件路径
     * @return boolean    true表示删除成功
     */
    public synchronized static boolean deleteFile(String file) {
        // Calls are serialized on the class. The method returns false for a null or empty path,
        // for a path that does not exist, and when delete returns false or throws.
        if (file == null || "".equals(file)) {
            return false;
        }
        
        File f = new File(file);
        boolean isDeleted = false;
    	if (f.exists()) {
    		try {
    			isDeleted = f.delete();
    		} catch (Exception e) {
    			
    		}
    	}
    	
        
    	return isDeleted;
    }
    
    /**
     * 取消升级任务
     */
    public static void cancelUpdateTask() {
    	// Does nothing when no update URL is stored.
    	String url = AppConfig.getUpdateUrl();
    	if (url == null) {
            return;
        }
    	
    	// The BookInfo carries only the download URL; it is sent as "downloadData" in the pause
    	// request below.
    	BookInfo book = new BookInfo();
    	book.downloadUrl = url;
    	
    	// While the upgrade dialog is open, each UpgradeDialog in CMActivity.activityList is
    	// removed from the list and finished. Any exception from this loop is ignored, and the
    	// showing flag is cleared either way.
    	if(UpgradeDialog.isShowing){
    		try{
    			for(CMActivity activity : CMActivity.activityList){
					if(activity instanceof UpgradeDialog){
						CMActivity.activityList.remove(activity);
						activity.finish();
					}
				}
	    	}catch(Exception e){
	    		
	    	}
    		UpgradeDialog.isShowing = false;
    	}
    	
    	// Queries tasks whose status is 0 or 2, ordered by the sort order column.
    	List list = DownloadDataManager.getInstance()
            .queryTasks(
                DownloadDao.Properties.Status.columnName
                    + " = 0 or "
                    + DownloadDao.Properties.Status.columnName
                    + " = 2", null,
                DownloadDao.Properties.SortOrder.columnName, false);
    	
    	
		// A DOWNLOAD_PAUSE request for the update URL goes through DownloadTask only when no such
		// task exists; it uses the context stored by init.
		if (list == null || list.size() == 0) {
			Logger.info("jdoe", "cancle update task when app starting!");
			DownloadTask presenter = new DownloadTask(context, null, DownloadAction.DOWNLOAD_PAUSE);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("downloadData", book);
			bundle.putString("url", url);
			presenter.sendRequest(bundle);
		}
		
		// The APK file name comes from hashOf(url), so the same URL always maps to the same name.
		// Copies in both book directories are removed, and deleteFile just returns false when a
		// file is absent.
		String sdPath = "/sdcard/" + "Reader_sampleapp/Books/" + hashOf(url) + ".apk";
		deleteFile(sdPath);
		
		String localPath = "/data/data/com.sampleapp.client/" + "Reader_sampleapp/Books/" + hashOf(url) + ".apk";
		deleteFile(localPath);
			

    }
    
    /**
     * Reads the plugin's properties from prefix + "_" + pluginID + ".cfg"; a missing file is
     * created empty and an empty Properties is returned.
     */
    private static Properties loadConfig(String pluginID) {
        Properties property = new Properties();
        File file = new File(StoragePaths.getPluginConfigPrefix() + "_"
            + pluginID + ".cfg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Failure to create the file is reported with errorCodeBase + 7005; the
                // parentheses add the offset as a number before the prefix string is prepended.
                String errorCode = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
                ErrorReporter.getInstance().reportException(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
            }
        } else {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // An IOException while loading is reported with the same 7005 code and keeps
                // whatever was read so far; FileNotFoundException is only printed.
                property.load(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                String errorCode = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
                ErrorReporter.getInstance().reportException(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return property;
    }
    
    /**
     * Returns null when the key is absent, including for a plugin with no config file yet, which
     * loadConfig then creates empty.
     */
    public static String getConfigValue(String pluginID, String key) {
        Properties property = loadConfig(pluginID);
        return (String)property.get(key);
    }

    /**
     * Merges map into the stored properties and rewrites the whole file. Keys not in map keep
     * their stored values, and entries with a null key or null value are skipped rather than
     * removing anything.
     */
    public static void saveConfig(String pluginID, Map<String, String> map) {
        Properties property = loadConfig(pluginID);
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            if (key != null) {
                if(map.get(key) != null) {
                	property.setProperty(key, map.get(key));
                }
            }
        }
        try {
            // The comment string passed to store is written at the top of the .cfg file.
            property.store(new FileOutputStream(new File(StoragePaths.getPluginConfigPrefix() + "_"
                + pluginID + ".cfg")), "PlugIn_Configuration File");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            String errorCode = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
            ErrorReporter.getInstance().reportException(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
        }
    }
    /**
     * Does nothing when the file is absent; a later loadConfig recreates it empty.
     */
    public static void deleteConfig(String pluginID) {
        File f = new File(StoragePaths.getPluginConfigPrefix() + "_"
            + pluginID + ".cfg");
        if (f.exists()) {
        	f.delete();
        }
    }

    /**
     * Same read-or-create logic as loadConfig, but on the APK config prefix and without error
     * reporting; a failure to create the file is ignored.
     */
    private static Properties loadApkConfig(String pluginID) {
        Properties property = new Properties();
        File file = new File(StoragePaths.getApkConfigPrefix() + "_"
            + pluginID + ".cfg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        } else {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                property.load(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return property;
    }
    
    /**
     * Returns null for an absent key or a new plugin, as getConfigValue does, but reads the APK
     * config file.
     */
    public static String getApkConfigValue(String pluginID, String key) {
        Properties property = loadApkConfig(pluginID);
        return (String)property.get(key);
    }

    /**
     * Same merge-and-rewrite as saveConfig on the APK config file; IO errors are only printed.
     */
    public static void saveApkConfig(String pluginID, Map<String, String> map) {
        Properties property = loadApkConfig(pluginID);
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            if (key != null) {
                if(map.get(key) != null) {
                	property.setProperty(key, map.get(key));
                }
            }
        }
        try {
            property.store(new FileOutputStream(new File(StoragePaths.getApkConfigPrefix() + "_"
                + pluginID + ".cfg")), "Apk_Configuration File");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检测URL是否合法
     * @param url
     * @return
     */
    public static boolean isValidUrl(String url) {
        boolean isValid = false;
        
        try {
        	// URI.create throws for a syntax error and for a null url; both land in the empty
        	// catch and give false.
        	URI uri = URI.create(url);
        	
        	if (uri == null) {
                return isValid;
            }
        	
        	String host = uri.getHost();
        	// Only a URI with a non-empty host counts as valid; a relative string such as
        	// "books/a" has no host and gives false.
        	if (host != null 
        			&& host != null 
        			&& !"".equals(host)) {
                isValid = true;
            }
        	
        } catch (Exception e) {
        }
        
        return isValid;
    }
    
    /*
     * parse clientinfo
     */
    public static Register_ClientInfo parseClientInfo(ResponseData responseData) {
        // Filled field by field from the first ClientInfo under Response.CheckUpdateRsp. A missing
        // node makes get(0) or a later call throw; that is caught, so the caller may get a partly
        // filled object.
        Register_ClientInfo clientInfo = new Register_ClientInfo();
        try {
            XmlNode clientInfoNode = responseData.getNodes("Response.CheckUpdateRsp.ClientInfo").get(0);
            XmlNode node = clientInfoNode.getChildren("updateVersion").get(0);
            clientInfo.setUpdateVersion(node.getText());

            node = clientInfoNode.getChildren("updateURL").get(0);
            clientInfo.setUpdateUrl(node.getText());
            
            node = clientInfoNode.getChildren("mustUpdate").get(0);
            // Boolean.valueOf yields true only for "true" in any letter case; any other text, or
            // null, gives false.
            clientInfo.setMustUpdate(Boolean.valueOf(node.getText()).booleanValue());

            node = clientInfoNode.getChildren("updateMessage").get(0);
            clientInfo.setUpdateMessage(node.getText());
            
            // Version, URL and message are saved to AppConfig, but mustUpdate is not. This runs
            // only if all four nodes were read, since an exception above skips it.
            AppConfig.setUpdateVersion(clientInfo.getUpdateVersion());
            AppConfig.setUpdateUrl(clientInfo.getUpdateUrl());
            AppConfig.setUpdateMessage(clientInfo.getUpdateMessage());
            AppConfig.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientInfo;
    }
    
    /**
     * 根据服务器返回结果记录错误
     */
    public static void logResponseCode(int responseCode) {
    	
		// Only 404 (offset 7007) and 500 (offset 7006) are reported; any other code is ignored.
		switch (responseCode) {
			case 404:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7007);
				ErrorReporter.getInstance().reportMessage(getContext(), new ErrorInfo("Service", errorCode, null), null, "CM_HttpResponseCode getResponseCode entered : responseCode = 404");
				break;
			}
			case 500:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7006);
				ErrorReporter.getInstance().reportMessage(getContext(), new ErrorInfo("Service", errorCode, null), null, "CM_HttpResponseCode getResponseCode entered : responseCode = 500");
				break;
			}
		}
    	
    }
    
    /**
     * 根据服务器返回结果记录错误
     */
    public static void logDownloadResponseCode(int responseCode, String resourceURL) {
    	
		// Reports 404, 500 and 302 with offsets 7020, 7019 and 7021 and includes the resource URL
		// in the message; other codes are ignored.
		switch (responseCode) {
			case 404:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7020);
				String errorMessage = "Download getResponseCode entered : responseCode = 404," + "resource url = " + resourceURL;
				ErrorReporter.getInstance().reportMessage(getContext(), new ErrorInfo("Service", errorCode, null), null, errorMessage);
				break;
			}
			case 500:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7019);
				String errorMessage = "Download getResponseCode entered : responseCode = 500," + "resource url = " + resourceURL;
				ErrorReporter.getInstance().reportMessage(getContext(), new ErrorInfo("Service", errorCode, null), null, errorMessage);
				break;
			}
			case 302:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7021);
				String errorMessage = "Download getResponseCode entered : responseCode = 302," + "resource url = " + resourceURL;
				ErrorReporter.getInstance().reportMessage(getContext(), new ErrorInfo("Service", errorCode, null), null, errorMessage);
				break;
			}
		}
    	
    }

    /**
     * 根据服务器返回结果记录错误
     */
    public static void logUpgradeResponseCode(int responseCode) {
    	
		// 404 and 500 go through reportError with offsets 7010 and 7009 and no context. 302
		// (offset 7011) goes through reportMessage with the stored context. Other codes are
		// ignored.
		switch (responseCode) {
			case 404:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7010);
				ErrorReporter.getInstance().reportError(errorCode, "Upgrade getResponseCode entered : responseCode = 404");
				break;
			}
			case 500:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7009);
				ErrorReporter.getInstance().reportError(errorCode, "Upgrade getResponseCode entered : responseCode = 500");
				break;
			}
			case 302:{
				String errorCode = com.obletec.bplusc.preferences.AppConfig.errorCodePrefix + (com.obletec.bplusc.preferences.AppConfig.errorCodeBase + 7011);
				ErrorReporter.getInstance().reportMessage(getContext(), new ErrorInfo("Service", errorCode, null), null, "Upgrade getResponseCode entered : responseCode = 302");
				break;
			}
		}
    	
    }
    
    /**
     * Adds the fixed client headers to every GET; the token headers follow only when a long token
     * exists.
     */
    public static void addGetHeaders(HttpGet request) {
    	request.addHeader("User-Agent", DeviceInfo.getUserAgent());
    	request.addHeader("client_version", DeviceInfo.getClientVersion());
    	request.addHeader("terminalUniqueId", SmsLoginHelper.getInstance().getSmsToken());
    	request.addHeader("cookie", DeviceInfo.getCookie());
    	
    	// nextInt(9000) returns 0 to 8999, so random is always a four-digit number from 1000 to
    	// 9999.
    	String random = String.valueOf(secureRandom.nextInt(9000) + 1000);
    	// The long token is looked up with this random value. When it is empty, none of cltk,
    	// x-random or x-user-id is added; when it is present, the same random value is sent in
    	// x-random alongside it.
    	if (!StringUtil.isEmpty(LoginPreferences.getLongToken(random))) { 
    		request.addHeader("cltk", LoginPreferences.getLongToken(random));
        	request.addHeader("x-random", random);
            request.addHeader("x-user-id", AppConfig.getUserId());
    	}
    }
    
    /**
     * Adds the same headers as addGetHeaders, so a header added to only one builder makes GET and
     * POST requests differ.
     */
    public static void addPostHeaders(HttpPost request) {
    	request.addHeader("User-Agent", DeviceInfo.getUserAgent());
    	request.addHeader("client_version", DeviceInfo.getClientVersion());
    	request.addHeader("terminalUniqueId", SmsLoginHelper.getInstance().getSmsToken());
    	request.addHeader("cookie", DeviceInfo.getCookie());

    	String random = String.valueOf(secureRandom.nextInt(9000) + 1000);
    	if (!StringUtil.isEmpty(LoginPreferences.getLongToken(random))) { 
    		request.addHeader("cltk", LoginPreferences.getLongToken(random));
        	request.addHeader("x-random", random);
            request.addHeader("x-user-id", AppConfig.getUserId());
    	}
    	
    }
}
