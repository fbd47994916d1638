/*
 * Turns the getPluginList reply into a handler message with what code 93. The response file is
 * parsed into obj with PluginListParser only when arg1 is 0.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.parser.PluginListParser;

public class PluginListPresenter
  extends AbsPresenter
{
  public PluginListPresenter(Context context, Handler handler)
  {
    super(context, handler);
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
      msg.arg1 = Integer.parseInt(replaceParams);
      msg.what = 93;

      String filename = getResponseFilePath();  
      if (msg.arg1 == 0)
      {
        msg.obj = PluginListParser.parse(filename);
      }
      handler.sendMessage(msg);

      // The file is deleted for every arg1 after sending. The handler receives only the parsed
      // object, never the path.
      HttpUtils.deleteFile(filename);
    }
  }
  @Override
  protected String getRequestName()
  { 
    return "getPluginList";
  }
}
