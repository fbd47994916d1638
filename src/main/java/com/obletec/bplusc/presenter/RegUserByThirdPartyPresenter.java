/*
 * Runs the regUserByThirdParty call and reports it to the Handler with what 122, the code as an
 * int in arg1 and the getResult() value in obj. When the code is exactly "0", obj.toString() is
 * first read as the path of an XML file, and any tokenId element in it is saved as the third-party
 * pay token in LoginPreferences and committed through AppConfig. The token is stored before the
 * message is sent, so the handler can read it at once.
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

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.util.Logger;

public class RegUserByThirdPartyPresenter extends AbsPresenter {

	public RegUserByThirdPartyPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getServiceName() {
		return "regUserByThirdParty";
	}

	@Override
	public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 122;

            msg.arg1 = Integer.valueOf(successCode);
            // obj is set before the code check below, so the handler gets it for every code, not
            // only for success.
            msg.obj = getResult();

            // This test is on the text: "0" loads the token, while a code such as "00" gives arg1
            // 0 but skips the load.
            if (successCode.equals("0")) {
                String responseXmlFileName = msg.obj.toString();
                loadTokenXml(responseXmlFileName);
            }

            handler.sendMessage(msg);
        }
	}


    /**
     * Scans the XML file for tokenId start tags at any depth; each one found is stored and
     * committed at once, so with several tokenId elements the last one wins.
     */
    private void loadTokenXml(String fileName)
    {
        InputStream is = null;
        InputStreamReader isr = null;

        XmlPullParser parser = Xml.newPullParser();
        try
        {
            is = new FileInputStream(fileName);
            isr = new InputStreamReader(is);
            parser.setInput(isr);

            String tokenId = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = null;
                switch (eventType)
                {
                case XmlPullParser.START_TAG:

                    name = parser.getName();

                    // 存储tokenId
                    if (!name.equals("userId") && !name.equals("addTokenResult"))
                    {
                        if (name.equals("tokenId"))
                        {
                            // nextText() reads the element's text and leaves the parser on its end
                            // tag; the value is committed straight away, so a later parse error
                            // does not undo it.
                            tokenId = parser.nextText();
                            LoginPreferences.setPayTokenThirdParty(tokenId);
                            AppConfig.commit();
                            Logger.debug("RegUserByThirdPartyPresenter", "set tokenId");                           
                            // Logs only whether a token is now stored, not the token itself.
                            Logger.debug("stoken","payTokenTp set: " + (LoginPreferences.getPayTokenThirdParty() != null));
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (isr != null)
                {
                    isr.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
