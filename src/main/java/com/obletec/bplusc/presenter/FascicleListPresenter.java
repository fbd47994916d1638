/*
 * Delivers the getFascicleList reply to the handler under what code 23. Unlike the sibling
 * presenters, it carries the response document inside the caller's Bundle rather than in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class FascicleListPresenter
  extends AbsPresenter
{
  protected final String tag;

  public FascicleListPresenter(Context context, Handler handler)
  {
    super(context, handler);
    tag = "GetFascicleListPresenter";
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
      // The caller must pass a non-null bundle. The document is stored in it under "doc", and that
      // same bundle becomes the message data.
      bundle.putSerializable("doc", getResponseDocument());
      msg.setData(bundle);
      msg.arg1 = Integer.valueOf(replaceParams);
      msg.what = 23;
      handler.sendMessage(msg);
    }
  }

  @Override
  public String getRequestName()
  { 
    return "getFascicleList";
  }
}
