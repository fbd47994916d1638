/*
 * Delivers the getMySecurityQuestion reply to the handler under what code 80, carrying the
 * response document in obj and the parsed request parameter in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SecurityQuestionPresenter
  extends AbsPresenter
{
  public SecurityQuestionPresenter(Context context, Handler handler)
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
      // Reached only with a live handler and a non-null parameter. A non-numeric parameter throws
      // NumberFormatException below.
      Message msg = Message.obtain();
      msg.what = 80;
      msg.arg1 = Integer.valueOf(replaceParams);
      msg.obj = getResponseDocument();
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  {  
    return "getMySecurityQuestion";
  }
}
