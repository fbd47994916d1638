/*
 * Handles the getSMSVerifyCode reply: the handler gets the response file path under what code 33,
 * and when arg1 is 0 the file is first parsed for sessionId and passId. Both values are static, so
 * every instance shares them and they outlive any one presenter. getSessionId exposes the session
 * id to other code.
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

public class SmsVerifyCodePresenter extends AbsPresenter
{
  private static String passId;
  private static String sessionId = "";
  protected final String tag;

  public SmsVerifyCodePresenter(Context context, Handler handler)
  {
    super(context, handler);
    this.tag = "GetSMSVerifyCodePresenter";
  }

  @Override
  public void request(String replaceParams, Bundle bundle)
  {
    if (!active)
    {
      handler = null;
    }
    else if ((handler != null) && (replaceParams != null))
    {
      Message msg = Message.obtain();
      msg.arg1 = Integer.valueOf(replaceParams);
      msg.what = 33;
      msg.obj = getResponseFilePath();
      if (msg.arg1 == 0)
      {
        // Parsing runs before sendMessage, so the handler already sees the new session id.
        parseSessionFile(msg.obj.toString());
      }
      handler.sendMessage(msg);
    }
  }

  private void parseSessionFile(String path)
  {
    InputStream inputStream = null;
    XmlPullParser parser = Xml.newPullParser();
    InputStreamReader reader = null;
    try
    { 
      inputStream = new FileInputStream(path);
      reader = new InputStreamReader(inputStream);
      parser.setInput(reader);
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        switch (eventType)
        {
        // 2 is XmlPullParser.START_TAG. Tag names are matched case-sensitively here, unlike the
        // login page parser.
        case 2:
          String name = parser.getName();
          if (name.equals("sessionId"))
          {
            // A later sessionId tag overwrites an earlier one.
            sessionId = parser.nextText();
          }
          else if (name.equals("passId"))
          {
            passId = parser.nextText();
          }
          break;
        }
        eventType = parser.next();
      }
    } catch (Exception e){	
      // Failures are only printed. Values read before the error stay set, so one id can be updated
      // while the other keeps its previous value.
      e.printStackTrace();
    } finally{
      try {
       if (inputStream != null)
    	 inputStream.close();
       if (reader != null)
	     reader.close();
      } catch (Exception closeException) {
	     closeException.printStackTrace();
      }
    }
   }

  public static String getSessionId()
  {
    return sessionId;
  }

  @Override
  public String getRequestName()
  {
    return "getSMSVerifyCode";
  } 
}
