/*
 * Handles the user's choice to delete the selected recently-read item. It splits the item's id
 * into a content part and a bookmark part and logs them through ErrorReporter. A blank content id
 * is handled on the device: download progress is reset and the list is refreshed. Otherwise a
 * DeleteBookmarkPresenter is asked to delete the bookmark, and its reply reaches the host's
 * handler.
 */
package com.obletec.bplusc.recentlyread;

import android.os.Bundle;

import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.fasciclemanagement.DeleteListener;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.BookInfo;

class DeleteItemListener implements DeleteListener
{
    final RecentlyReadMoreView host;

    DeleteItemListener(RecentlyReadMoreView host)
    {
        this.host = host;
    }

    @Override
    public void onDelete()
    {
        // Drops the host's reference to the options dialog before acting on the choice.
        host.optionsDialog = null;

        // selectedPosition must still index the item the dialog was opened for. A null item ends
        // the call with no hint shown and no request sent.
        BookInfo book =
                (BookInfo) host.adapter.getItem(host.selectedPosition);
        if (book != null)
        {
            host.showLoadingHint();
            host.pullRefreshing = true;

            // bookId holds "contentId|bookmarkId"
            String[] bookIdArray = book.bookId.split("\\|");
            String mContentID = null;
            String mBookMarkid = null;
            int bookIdArrayLen = bookIdArray.length;
            // Split example: "abc|42" gives content "abc" and bookmark "42". "abc" or "abc|" gives
            // content "abc" and a null bookmark. "|42" gives content "" and bookmark "42", which
            // takes the local branch.
            if (1 <= bookIdArrayLen)
            {
                mContentID = bookIdArray[0];
            }

            if (2 <= bookIdArrayLen)
            {
                mBookMarkid = bookIdArray[1];
            }

            String timeName = AppConfig.servicePrefix
                    + (AppConfig.errorCodeBase + 4);
            String message = "delete listview item entered: mContentID="
                    + mContentID + ", mBookMarkid=" + mBookMarkid;
            ErrorReporter.getInstance().report(host.mParent,
                    new ErrorInfo("Service", timeName, null),
                    null, message);

            // Clearing the flag makes RecentlyReadHandler process the coming reply instead of
            // treating it as cancelled.
            host.loading = false;
            // no content id: handled locally
            if (StringUtil.isBlank(mContentID))
            {
                // No server call is made here, so the hints and cancel view are hidden directly
                // rather than by the handler.
                DownloadStore.getInstance().resetProgress(mBookMarkid);

                host.hideAllHints();
                host.hideCancelView();

                host.updateList(null);
            }
            // otherwise request deletion of the bookmark
            else
            {
                DeleteBookmarkPresenter loader =
                        new DeleteBookmarkPresenter(host.mParent,
                                host.handler);
                Bundle bundle = new Bundle();
                // Only the bookmark id is sent. The content id only chooses the branch and goes
                // into the log.
                bundle.putString("bookmarkId", mBookMarkid);

                loader.request(bundle);
            }
        }
    }
}
