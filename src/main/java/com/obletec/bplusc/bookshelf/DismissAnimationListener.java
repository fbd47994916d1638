/*
 * Finishes the folder popup's close once the list's exit animation ends. It shows the adapter
 * header again, broadcasts a shelf refresh, drops the popup's view and listener references, and
 * posts the actual dismiss.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {
	final LocalFolderPopupWindow owner;

	DismissAnimationListener(LocalFolderPopupWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.folderAdapter.setHeaderHidden(false);
		owner.sendRefreshBroadcast();
		// The context is cleared only after the broadcast, because sendRefreshBroadcast sends
		// through it.
		owner.context = null;
		owner.shadowTop = null;
		owner.shadowBottom = null;
		owner.titleView = null;
		owner.shadowClickListener = null;
		owner.adapterCallback = null;
		
		// Dismiss on the next loop pass, after the animation callback has returned
		Handler broadHandler = new Handler();
		broadHandler.post(new DismissRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
