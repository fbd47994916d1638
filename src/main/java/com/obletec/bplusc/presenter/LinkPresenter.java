/*
 * Passes the getLink reply to the handler with what code 28, the response document in obj and the
 * request parameter, parsed as an int, in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LinkPresenter
  extends AbsPresenter	
{
  protected final String tag;

  public LinkPresenter(Context context, Handler handler)
  {
    super(context, handler);
    this.tag = "GetLinkPresenter";
  }

  @Override
  public void request(String replaceParams, Bundle bundle)
  {
    // An inactive presenter clears its handler, so this call posts nothing.
    if (!active)
    { 
      handler = null;
    }
    else if ((handler != null) && (replaceParams != null))
    { 
      Message msg = Message.obtain();
      msg.arg1 = Integer.parseInt(replaceParams);
      msg.obj = getResponseDocument();
      msg.what = 28;
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  { 
    return "getLink";
  }
}
