/*
 * Sends the getFavorite reply to the handler as a message with what code 92, the response document
 * in obj and the numeric request parameter in arg1, but only while the presenter is active.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class FavoritePresenter
  extends AbsPresenter
{
  public FavoritePresenter(Context context, Handler handler)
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
      msg.obj = getResponseDocument();
      msg.what = 92;
      msg.arg1 = Integer.valueOf(replaceParams);
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  { 
    return "getFavorite";
  }
}
