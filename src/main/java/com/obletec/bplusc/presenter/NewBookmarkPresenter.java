/*
 * Posts the getNewBookmark reply to the handler under what code 37. When arg1 is 0 it first parses
 * the response file into system and user bookmark lists and places them as BookshelfData in the
 * message's data bundle. It then deletes the file and starts one track-log task per list.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.bookshelf.BookshelfData;
import com.obletec.bplusc.bookshelf.tracklog.ShelfBookmarkTrackLogTask;
import com.obletec.bplusc.bookshelf.tracklog.SystemBookmarkTrackLogTask;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.login.SystemAndUserBookmarkParser;
import com.obletec.bplusc.util.AppConstants;

import java.util.List;

public class NewBookmarkPresenter
  extends AbsPresenter
{
  public NewBookmarkPresenter(Context context, Handler handler)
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
      msg.arg1 = Integer.valueOf(replaceParams);
      msg.what = 37;
      // For any other arg1 the message goes out with no bookmark data.
      if (msg.arg1 == 0)
      {
        String filename = getResponseFilePath();
        SystemAndUserBookmarkParser parser = new SystemAndUserBookmarkParser(filename, HttpUtils.getContext(), handler);
        BookshelfData bookshelfdata = new BookshelfData();
        List mSystemList = parser.getSystemBookmarks();
        List mUserList = parser.getUserBookmarks();
        bookshelfdata.setEntries(mSystemList);
        bookshelfdata.setExtras(mUserList);  
        ((msg.getData())).putSerializable("new_bookmark_data", bookshelfdata);
        // The file is deleted once both lists are in memory. Message.getData creates the data
        // bundle lazily, so no setData call is needed.
        HttpUtils.deleteFile(filename);
        (new SystemBookmarkTrackLogTask(mSystemList)).execute(new String[] { (AppConstants.prefix + (AppConstants.baseId + 9)) });
        (new ShelfBookmarkTrackLogTask(mUserList)).execute(new String[] { (AppConstants.prefix + (AppConstants.baseId + 10)) });
      }
      handler.sendMessage(msg);
    }
  }

  @Override
  protected String getRequestName()
  {
    return "getNewBookmark";
  }
}
