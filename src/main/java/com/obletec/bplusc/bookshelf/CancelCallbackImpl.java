/*
 * Cancels the bookshelf's running sync task, if there is one, and drops both the task and the
 * loading dialog references held on the owner view.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelCallback;

class CancelCallbackImpl implements CancelCallback {
	final BookShelfView owner;

	CancelCallbackImpl(BookShelfView bookShelfView) {
		owner = bookShelfView;
	}

	public void cancel() {
		if (owner.syncTask != null) {
			owner.syncTask.stop();
			owner.syncTask = null;
		}
		owner.loadingDialog = null;
	}
}
