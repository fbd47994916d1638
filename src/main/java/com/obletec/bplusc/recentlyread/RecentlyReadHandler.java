/*
 * Receives request results on the recently-read screen and decides how the host view reacts. A
 * reply that arrives while the host's loading flag is set was cancelled: it only refreshes the
 * list. Otherwise the status in arg1 is checked first. Network failure (-1), login error (7071)
 * and error codes with known messages each show feedback, refresh the list, report the error, and
 * stop. Only the remaining statuses reach the event switch. There, 37 merges the received
 * bookmarks, 38 removes the deleted item, and 39 clears the list.
 */
package com.obletec.bplusc.recentlyread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.bookshelf.BookmarkMerger;
import com.obletec.bplusc.bookshelf.BookshelfData;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorDetail;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.view.BookInfo;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RecentlyReadHandler extends Handler
{
    final RecentlyReadMoreView host;

    RecentlyReadHandler(RecentlyReadMoreView host)
    {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        // Tracked for every message, before any filtering.
        Analytics.trackEvent(DeviceInfo.getContext(),
                                "time_recentReadHomeLoad", (Map) null);

        final int eventCode = msg.what;
        // arg1 carries the request's result code; as text it is compared with codes such as "-1",
        // "7071" and "0".
        final String status = String.valueOf(msg.arg1);

        // ReloadListener sets loading when the user cancels. The reply's data is ignored and the
        // flag is reset, so the next reply is handled normally.
        if (host.loading) {

            host.hideAllHints();

            host.loading = false;

            host.updateList(null);
        }
        else
        {
            // Network failure. A long toast is shown, and the report includes an ErrorDetail
            // carrying the status.
            if ((status != null) && status.equalsIgnoreCase("-1"))
            {
                host.hideAllHints();

                Toast.makeText(DeviceInfo.getContext(),
                        R.string.network_error_hint,
                        Toast.LENGTH_LONG).show();
                host.updateList(null);

                String timeName = AppConfig.servicePrefix
                        + (AppConfig.errorCodeBase + 3);
                String message = "request status:" + status;

                ErrorReporter
                        .getInstance()
                        .report(
                                host.mParent,
                                new ErrorInfo("Service",
                                        timeName, null),
                                new ErrorDetail("", "", status), message);

            }
            else if ((status != null)
                    && status.equalsIgnoreCase("7071"))
            {
                // Login error. A dialog is shown only if none is already open. The callback gets
                // the event code so that a successful re-login can re-issue the request.
                host.hideAllHints();
                if (!ErrorDialog.isShowing(host.mParent))
                {
                    ErrorDialog dialog =
                            new ErrorDialog(host.getContext());
                    dialog.show(true, status,
                            new LoginResendCallback(this, eventCode));
                }
                host.updateList(null);

                String timeName = AppConfig.servicePrefix
                        + (AppConfig.errorCodeBase + 3);
                String message = "request status:" + status;

                ErrorReporter.getInstance().report(host.mParent,
                        new ErrorInfo("Service", timeName,
                                null), null, message);

                return;
            }
            else
            {
                host.hideAllHints();

                // Any status other than 0, 9009 or 3114 that DeviceInfo has message text for is
                // shown as a short toast, reported, and ends handling.
                if ((status != null)
                        && !status.equals("0")
                        && !status.equals("9009")
                        && !status.equals("3114")
                        && DeviceInfo.getErrorMessage(status) != null)
                {
                    Toast.makeText(
                            DeviceInfo.getContext(),
                            DeviceInfo.getErrorMessage(status),
                            Toast.LENGTH_SHORT).show();
                    host.updateList(null);

                    String timeName =
                            AppConfig.servicePrefix
                                    + (AppConfig.errorCodeBase + 3);
                    String message = "request status:" + status;

                    ErrorReporter.getInstance().report(host.mParent,
                            new ErrorInfo("Service", timeName,
                                    null), null, message);

                    return;
                }
                if (null != status)
                {
                    // 3114, or any status without message text, also ends here. So the switch is
                    // reached only for 0 or 9009 when DeviceInfo has a message for them.
                    if (status.equals("3114") || null == DeviceInfo.getErrorMessage(status))
                    {
                        host.updateList(null);
                        com.obletec.bplusc.util.ErrorReporter reporter = com.obletec.bplusc.util.ErrorReporter.getInstance();

                        String timeName =
                                AppConfig.servicePrefix
                                        + (AppConfig.errorCodeBase + 3);
                        String message = "request status:" + status;
                        ErrorInfo info = new ErrorInfo("Service", timeName,
                                null);
                        reporter.report(host.mParent,
                                info, null, message);
                        return;
                    }
                }
                switch (eventCode)
                {
                    // Bookmark list reply. remoteBookmarks starts empty, so a status other than 0
                    // still runs the merger but with no remote entries. pendingLoad records
                    // whether data arrived, which LoginResendCallback checks.
                    case 37:
                    {
                        List remoteBookmarks;
                        if (host.loading){
                            host.updateList(null);
                            break;
                        }

                        remoteBookmarks = new ArrayList();
                        if ((status != null)
                                && status.equals("0")) {
                            Bundle data = msg.getData();
                            // The reply carries the bookmark data under the key
                            // "new_bookmark_data".
                            BookshelfData receivedData = (BookshelfData) data
                                    .getSerializable("new_bookmark_data");

                            if (null == receivedData) {
                                host.pendingLoad = false;
                            } else {
                                host.pendingLoad = true;
                                remoteBookmarks = receivedData.getEntries();
                            }
                        }
                        host.hideCancelView();
                        host.setProgressVisible(true);

                        BookmarkMerger merger = new BookmarkMerger();
                        merger.mergeBooks(remoteBookmarks);

                        host.updateList(null);
                        break;
                    }
                    // Deletion reply. The first id segment is the key to delete. The item at
                    // selectedPosition is removed from bookItems, so the adapter and bookItems
                    // must share the same order.
                    case 38:
                    {
                        if(null != host.adapter)
                        {
                            BookInfo book = (BookInfo) host.adapter.getItem(host.selectedPosition);
                            if (book != null) {
                                String[] bookIdArray = book.bookId.split("\\|");
                                String mBookMarkid = bookIdArray[0];

                                SystemBookmarkManager.getInstance().deleteByKey(mBookMarkid);
                                host.bookItems.remove(host.selectedPosition);
                            }

                            host.updateList(null);
                        }
                        break;
                    }
                    // Clears the shared bookItems list and hands it back to the adapter before
                    // refreshing.
                    case 39:
                    {
                        if((host.bookItems != null) && (null != host.adapter))
                        {
                            host.bookItems.clear();
                            host.adapter.setItems(host.bookItems);
                            host.updateList(null);
                        }
                        break;
                    }
                    default:
                    {
                        host.updateList(null);
                        break;
                    }
                }
            }
        }
    }
}
