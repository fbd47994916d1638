/*
 * Handles getPartContent replies by parsing the XML file named in the caller's bundle and sending
 * the result to the handler under what code 3. arg1 selects the parser: 2016 puts a
 * ContentProductInfoParser result in obj, and anything else puts a ResponseData into the bundle
 * under "doc". parsePartContent is public and returns null rather than throwing.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;
import com.obletec.bplusc.util.Logger;

public class PartContentPresenter
  extends AbsPresenter
{
  protected final String tag;

  public PartContentPresenter(Context context, Handler handler)
  {
    super(context, handler);
    this.tag = "GetPartContentPresenter";
  }

  @Override
  public void request(String replaceParams, Bundle bundle)
  {
    if (!this.active)
    {
      this.handler = null;
    }
    else if ((this.handler != null) && (replaceParams != null))
    {
      Message msg = Message.obtain();
      msg.arg1 = Integer.valueOf(replaceParams).intValue();
      // bundle must be non-null. A missing "isXML" entry reads as false, in which case nothing is
      // parsed or deleted and the bundle is sent as is.
      String filename = bundle.getString("filename");
      if (bundle.getBoolean("isXML"))
      {
        if (msg.arg1 != 2016)
          bundle.putSerializable("doc", parsePartContent(filename));
        else
          msg.obj = ContentProductInfoParser.parse(filename);
        // The file is removed after either parser has finished with it.
        HttpUtils.deleteFile(filename);
      }
      msg.setData(bundle);
      msg.what = 3;
      this.handler.sendMessage(msg);
    }
  }

  public ResponseData parsePartContent(String path)
  {
    ResponseData document = null;	
    // Returns null without opening anything when the inherited presenterContext or the path is
    // null. It also returns null when opening or parsing fails; that failure is logged.
    if (this.presenterContext == null)
      return document;
    StringBuilder pathBuilder = null;
    if (path != null)
      pathBuilder = new StringBuilder(path);

    if (pathBuilder != null)
    {
      FileInputStream inputStream = null;
      try {
        inputStream = new java.io.FileInputStream(new File(pathBuilder.toString()));
        DocumentParser documentParser = new DocumentParser();
        document = documentParser.parse(inputStream, pathBuilder.toString());
      }
      catch (Exception e){
       Logger.error("GetPartContentPresenter", "get doc from filename error : " + e.toString());
       
      }
      finally {
        if (inputStream != null)
          try {
            inputStream.close();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
    return document;
  }

  @Override
  public String getRequestName()
  {
    return "getPartContent";
  }
}
