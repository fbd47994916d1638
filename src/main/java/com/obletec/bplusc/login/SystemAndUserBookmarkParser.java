/*
 * Reads a saved XML response file into two bookmark lists: SystemBookmark objects from a
 * GetSystemBookmarkRsp element and ShelfBookmark objects from a GetUserBookmarkRsp element. All
 * parsing runs in the constructor, which walks the document and, at each section's start tag,
 * hands the pull parser to the matching section method. That method consumes events up to the
 * section's end tag and returns, and the outer loop then carries on. Any exception stops parsing
 * and is only printed, so the getters return whatever was built up to that point.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obletec.bplusc.bookshelf.BookTimeParser;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.StringUtil;

public class SystemAndUserBookmarkParser implements Serializable {

	private final String userBookmarkTag = "GetUserBookmarkRsp";
	private final String systemBookmarkTag = "GetSystemBookmarkRsp";
	
	/**
	 * Stay null unless the matching section start tag is reached; a section that appears twice is
	 * replaced by its later copy.
	 */
	private List userBookmarks;
	private List systemBookmarks;

	/**
	 * A missing or unreadable file is caught here, and both lists then stay null.
	 */
	public SystemAndUserBookmarkParser(String filePath, Context context, Handler handler) {
		InputStream istream = null;
		InputStreamReader reader = null;
		XmlPullParser xpp = Xml.newPullParser();
		try{
			istream = new FileInputStream(filePath);
			reader = new InputStreamReader(istream);
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_TAG:
						String pullTag = xpp.getName();
						if(systemBookmarkTag.equals(pullTag)){
							parseSystemBookmarks(xpp);
						}else if(userBookmarkTag.equals(pullTag)){
							parseUserBookmarks(xpp);
						}
						break;
					default:
						break;
				}
				// Steps past the section's end tag once a section method returns, or past any
				// other event.
				eventType = xpp.next();
			}
		} catch(Exception e){
			e.printStackTrace();	
		}finally {
			try{
				if(istream != null)
					istream.close();
				if(reader != null)
					reader.close();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
			
	}

	private void parseSystemBookmarks(XmlPullParser xpp)
			throws IOException, XmlPullParserException {

		this.systemBookmarks = new ArrayList();
		com.obletec.bplusc.daoframework.SystemBookmark systemBookmark = null;
		// Moves from the section start tag to its first child tag, skipping whitespace; nextTag
		// throws if non-whitespace text comes first.
		xpp.nextTag();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				// Field tags are expected inside a ContentInfo element, which creates the object
				// they fill.
				if (name.equals("ContentInfo")) {
					systemBookmark = new com.obletec.bplusc.daoframework.SystemBookmark();
				} else if (name.equals("contentID")) {
					systemBookmark.setContentId(xpp.nextText());
				} else if (name.equals("contentName")) {
					systemBookmark.setContentName(xpp.nextText());
				} else if (name.equals("bigLogo")) {
					systemBookmark.setBigLogo(xpp.nextText());
				} else if (name.equals("smallLogo")) {
				} else if (name.equals("authorName")) {
					systemBookmark.setAuthorName(xpp.nextText());
				} else if (name.equals("bookmarkID")) {
					systemBookmark.setBookmarkId(xpp.nextText());
				} else if (name.equals("position")) {
					systemBookmark.setPosition(StringUtil.parseLong(xpp.nextText(),0L));
				} else if (name.equals("chapterName")) {
					systemBookmark.setChapterName(xpp.nextText());
				} else if (name.equals("chapterID")) {
					systemBookmark.setChapterId(xpp.nextText());
				} else if (name.equals("lastestChapter")) {
					// Skipping lastestChapter with its content keeps any nested chapterName or
					// chapterID from overwriting the current bookmark's fields.
					skipToEndTag(xpp, name);
				} else if (name.equals("contentType")) {
					systemBookmark.setContentType(xpp.nextText());
				} else if (name.equals("time")) {
					systemBookmark.setTime(BookTimeParser.parseTime(xpp.nextText()));
				} else if (name.equals("isUpdate")) {
					systemBookmark.setIsUpdate(xpp.nextText());
				} else if (name.equals("totalRecordCount")) {
				}
				break;
			case XmlPullParser.END_TAG:
				name = xpp.getName();
				// The finished bookmark gets the logged-in user's id, or the fixed offline id,
				// before it joins the list.
				if (name.equals("ContentInfo")) {
					if(LoginModel.isLoggedIn()){
						systemBookmark.setUserId(AppConfig.getUserId());
					}
					// before login ,set userId for offline user is 00001
					else{
						systemBookmark.setUserId("00001");
					}
					systemBookmarks.add(systemBookmark);
					systemBookmark = null;
				} else if (systemBookmarkTag.equals(name)) {
					return;
				}
				break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Same walk as parseSystemBookmarks, building ShelfBookmark objects and also reading isSteal.
	 */
	private void parseUserBookmarks(XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		this.userBookmarks = new ArrayList();
		com.obletec.bplusc.daoframework.ShelfBookmark userBookmark = null;
		xpp.nextTag();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (name.equals("ContentInfo")) {
					userBookmark = new com.obletec.bplusc.daoframework.ShelfBookmark();
				} else if (name.equals("contentID")) {
					userBookmark.setContentId(xpp.nextText());
				} else if (name.equals("contentName")) {
					userBookmark.setContentName(xpp.nextText());
				} else if (name.equals("bigLogo")) {
					userBookmark.setBigLogo(xpp.nextText());
				} else if (name.equals("smallLogo")) {
				} else if (name.equals("authorName")) {
					userBookmark.setAuthorName(xpp.nextText());
				} else if (name.equals("bookmarkID")) {
					userBookmark.setBookmarkId(xpp.nextText());
				} else if (name.equals("position")) {
					userBookmark.setPosition(StringUtil.parseLong(xpp.nextText(), 0L));
				} else if (name.equals("chapterName")) {
					userBookmark.setChapterName(xpp.nextText());
				} else if (name.equals("chapterID")) {
					userBookmark.setChapterId(xpp.nextText());
				} else if (name.equals("lastestChapter")) {
					skipToEndTag(xpp, name);
				} else if (name.equals("contentType")) {
					userBookmark.setContentType(xpp.nextText());
				} else if (name.equals("time")) {
					userBookmark.setTime(BookTimeParser.parseTime(xpp.nextText()));
				} else if (name.equals("isUpdate")) {
					userBookmark.setIsUpdate(xpp.nextText());
				} else if (name.equals("totalRecordCount")) {
				} else if (name.equals("isSteal")) {
					userBookmark.setIsSteal(xpp.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				name = xpp.getName();
				if (name.equals("ContentInfo")) {
					if(LoginModel.isLoggedIn()){
						userBookmark.setUserId(AppConfig.getUserId());
					}
					// before login ,set userId for offline user is 00001
					else{
						userBookmark.setUserId("00001");
					}
					userBookmarks.add(userBookmark);
					userBookmark = null;
				} else if (userBookmarkTag.equals(name)) {
					return;
				}
				break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Skips the element just opened by reading to the next end tag named endTag; for an empty
	 * lastestChapter element the first nextTag already lands on its end tag, so it returns at
	 * once.
	 */
	private void skipToEndTag(XmlPullParser xpp, String endTag)
			throws IOException, XmlPullParserException {
		String tag = endTag;
		xpp.nextTag();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.END_TAG:
				String name = xpp.getName();
				if (name.equals(tag)) {
					return;
				}
				break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Null until a GetSystemBookmarkRsp section has been reached in the file.
	 */
	public List getSystemBookmarks() {
		return systemBookmarks;
	}

	/**
	 * Null until a GetUserBookmarkRsp section has been reached.
	 */
	public List getUserBookmarks() {
		return userBookmarks;
	}

}
