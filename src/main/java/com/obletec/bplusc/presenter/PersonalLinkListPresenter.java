/*
 * Sends the getPersonalLinkList reply to the handler with what code 27, the response document in
 * obj and the request parameter, parsed by Integer.parseInt, in arg1, only while active.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class PersonalLinkListPresenter
  extends AbsPresenter
{
  protected final String tag;

  public PersonalLinkListPresenter(Context context, Handler handler)
  {
    super(context, handler);
    this.tag = "GetPersonalLinkListPresenter";
  }

  @Override
  public void request(String replaceParams, Bundle bundle)
  {
    if (!active)
    { 
      handler = null;
    }
    else if (handler != null && replaceParams != null)
    {
      Message msg = Message.obtain();
      // A non-numeric parameter throws NumberFormatException and no message is sent.
      msg.arg1 = Integer.parseInt(replaceParams);
      msg.obj = getResponseDocument();
      msg.what = 27;
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  { 
    return "getPersonalLinkList";
  }
}
