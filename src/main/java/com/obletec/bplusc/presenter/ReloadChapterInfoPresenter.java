/*
 * Sends the getReloadChapterInfo reply to the handler as a message with what code 13, the response
 * document in obj and the numeric request parameter in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ReloadChapterInfoPresenter
  extends AbsPresenter
{
  public ReloadChapterInfoPresenter(Context context, Handler handler)
  {
    super(context, handler);
  }

  @Override
  public void request(String replaceParams, Bundle bundle)
  { 
    if (!active)
    {  
      // When the presenter is inactive the handler is dropped, so nothing is sent while it stays
      // null.
      handler = null;
    }
    else{
      if ((handler != null) && (replaceParams != null))
      { 
        Message mseMsg = Message.obtain();
        mseMsg.obj = getResponseDocument();
        mseMsg.what = 13;
        mseMsg.arg1 = Integer.valueOf(replaceParams);
        handler.sendMessage(mseMsg);
      }
    }
  }

  @Override
  protected String getRequestName()
  { 
    return "getReloadChapterInfo";
  }
}
