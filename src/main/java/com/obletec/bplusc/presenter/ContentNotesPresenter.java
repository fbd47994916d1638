/*
 * Posts the reply to a getContentNotes request to the handler: the response document goes in obj
 * and the numeric request parameter in arg1, under what code 91.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ContentNotesPresenter
  extends AbsPresenter
{
  public ContentNotesPresenter(Context context, Handler handler)
  {
    super(context, handler);
  }

  @Override
  public void request(String replaceParams, Bundle bundle)
  {

    // When the presenter is inactive it drops the handler reference and sends nothing.
    if(!active)
    { 
      handler = null;
    } 
    else if((handler != null) && (replaceParams != null))
    { 
      Message msg = Message.obtain();
      msg.obj = getResponseDocument();
      msg.what = 91;
      msg.arg1 = Integer.valueOf(replaceParams);  
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  { 
    return "getContentNotes";
  }
}
