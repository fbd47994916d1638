/*
 * Handles messages sent to BookmarkSyncManager's handler. While the manager is not stopped, a
 * message with what 37, arg1 0 and data goes to handleResult. Any other message with what 37 ends
 * the round as a failure.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.solraren.client.R;

class SyncHandler extends Handler {
	final BookmarkSyncManager manager;

	SyncHandler(BookmarkSyncManager bookmarksyncmanager) {
		super();
		manager = bookmarksyncmanager;
	}

	@Override
	public void handleMessage(Message message) {
		if (!manager.stopped) {
			switch (message.what) {
			case 37:
				int result = message.arg1;
				if (result == 0 && message.getData() != null) {
					manager.handleResult(message.getData(), 37);
				} else {
					// An arg1 of -1 also shows a network-error toast. Every failure is broadcast
					// and reported with the code as text; for example, arg1 2 reports "2".
					if(result == -1){
						Toast.makeText(manager.context, manager.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
					}
					manager.sendResultBroadcast(false, -1);
					String errCode = AppConfig.errorPrefix
							+ (AppConfig.errorBase + 1);
					ErrorReporter.getInstance().reportError(manager.context,
							new ErrorInfo("Service", errCode, null),
							null, String.valueOf(result));
				}
				break;
			default:
				break;
			}
		}
	}

}
