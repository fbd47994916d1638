/*
 * On message 777, starts the owner's pending webPageDialog task with the current request parameter
 * from RequestConfig. All other messages are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.config.RequestConfig;

class SearchTaskHandler extends Handler {
	final LocalLoginUtil owner;
	
	SearchTaskHandler(LocalLoginUtil owner) {
		super();
		this.owner = owner;
	}
	
	@Override
    public void handleMessage(Message msg) {
        if (msg.what == 777) {
            // Start the pending task unless it is already running
            if (owner.webPageDialog != null && AsyncTask.Status.RUNNING != owner.webPageDialog.getStatus()) {
                // AsyncTask.execute throws IllegalStateException for a task that has already run.
                // The catch then cancels the task, drops it, and clears and dismisses any progress
                // dialog.
                try {
                    owner.webPageDialog.execute(new String[] { RequestConfig.getInstance().requestParam });
                } catch (Exception e) {
                    if (owner.webPageDialog != null) {
                        owner.webPageDialog.cancel(true);
                        // With the field null, later 777 messages do nothing until a new task is
                        // assigned.
                        owner.webPageDialog = null;
                        if (owner.progressDialog != null) {
                            owner.progressDialog.setMessage("");
                            owner.progressDialog.dismiss();
                        }
                    }
                }
            }
        }
    }
}
