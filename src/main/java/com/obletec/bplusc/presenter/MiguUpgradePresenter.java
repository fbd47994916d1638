/*
 * Runs the miguUpgrade call, then tells the Handler with what 121, the code as an int in arg1 and
 * the getResult() value in obj. On code 0 it first reads obj.toString() as the path of an XML file
 * and copies the identityId, passId and uSessionId elements into static fields. The file is read
 * before the message is sent, so the fields already hold the new values when the handler runs.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

public class MiguUpgradePresenter extends AbsPresenter {
    
	/**
	 * Static, so every instance shares these values; each successful parse overwrites them, and a
	 * tag missing from the file leaves its earlier value unchanged.
	 */
	private static String identityId;
	private static String passId;
	private static String uSessionId;
	public static void setIdentityId(String identityId) {
		MiguUpgradePresenter.identityId = identityId;
	}

	public static void setPassId(String passId) {
		MiguUpgradePresenter.passId = passId;
	}

	public static void setUSessionId(String uSessionId) {
		MiguUpgradePresenter.uSessionId = uSessionId;
	}

	public MiguUpgradePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "miguUpgrade";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;
        
        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 121;
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResult();
            // arg1 is checked as an int, so "0" and "00" both trigger the file read.
            if(msg.arg1 == 0){
            	loadSessionXml(msg.obj.toString());
            }
            handler.sendMessage(msg);
        }
    }

	/**
	 * Walks the XML file with a pull parser, storing the text of any identityId, passId or
	 * uSessionId start tag; tags may appear at any depth and in any order.
	 */
	private void loadSessionXml(String fileName)
	{
		InputStream is = null;
		InputStreamReader isr = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			is = new FileInputStream(fileName);
			isr = new InputStreamReader(is);
			parser.setInput(isr);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:

					name = parser.getName();

						if (name.equals("identityId")) {
							// nextText() reads the element's text and leaves the parser on its end
							// tag, and the next() at the bottom of the loop moves past it.
							setIdentityId(parser.nextText());
						}
						if (name.equals("passId")) {
							setPassId(parser.nextText());
						}
						if (name.equals("uSessionId")) {
							setUSessionId(parser.nextText());
						}
				}
				eventType = parser.next();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (is != null)
				{
					is.close();
				}
				if (isr != null)
				{
					isr.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
