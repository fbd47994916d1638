/*
 * Forwards the getPresentBookInfo reply to the handler under what code 73, with the response
 * document in obj and the parsed request parameter in arg1. An inactive presenter clears its
 * handler instead.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class PresentBookInfoPresenter
  extends AbsPresenter
{
  protected final String tag;

  public PresentBookInfoPresenter(Context context, Handler handler)
  {
    super(context, handler);
    this.tag = "GetPresentBookInfoPresenter";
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
      // parseInt throws NumberFormatException for non-numeric input.
      msg.arg1 = Integer.parseInt(replaceParams);
      msg.obj = getResponseDocument();
      msg.what = 73;
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  {
    return "getPresentBookInfo";
  }
}
