/*
 * Forwards the getDescriptions reply to the handler as a message with what code 29, the parsed
 * request parameter in arg1 and the response document in obj, but only while the presenter is
 * active.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DescriptionsPresenter
  extends AbsPresenter
{
  protected final String tag;

  public DescriptionsPresenter(Context context, Handler handler)
  {
    super(context, handler);
    this.tag = "GetDescriptionsPresenter";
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
      // A parameter that is not a decimal integer throws NumberFormatException before any message
      // is sent.
      msg.arg1 = Integer.valueOf(replaceParams);
      msg.obj = getResponseDocument();
      msg.what = 29;
      handler.sendMessage(msg);
    }
  }

  @Override
  public String getRequestName()
  { 
    return "getDescriptions";
  }
}
