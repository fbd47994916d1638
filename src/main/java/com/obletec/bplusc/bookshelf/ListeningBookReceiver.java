/*
 * Maps audiobook-player and office-reader broadcasts onto the main activity. Play-info updates
 * refresh the listening callback and register it with PlayerManager. Start, stop and completion
 * events switch the title-bar listening animation on or off, and an office pause event records a
 * flag.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.reader.listeningbook.BookItem;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;

class ListeningBookReceiver extends BroadcastReceiver {
	
	final LocalMainActivity activity;
	
	ListeningBookReceiver(LocalMainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("action_update_playinfo_b+ccom.solraren.client".equals(action)) {
			// This runs only when a current item exists. The callback gets the update immediately
			// and is then registered, so later changes also reach it.
			if(activity.getListeningPlayer().getCurrentItem() != null){
				final BookItem temp = activity.getListeningPlayer().getCurrentItem();
				activity.listeningCallback.onPlayInfoUpdated(temp);
				PlayerManager.getInstance().addCallback(activity.listeningCallback);
			}
		} else if (action.equals("com.solraren.client.listeningbook.playerstopseek")) {
			// After a seek stops, the animation follows the real playing state instead of assuming
			// that playback resumed.
			if (activity.getListeningPlayer().isPlaying()) {
				activity.setTitleBarListeningStartAnimation();
			} else {
				activity.setTitleBarListeningStopAnimation();
			}
		} else if (action.equals("com.solraren.client.listeningbook.beginplay")) {
			activity.setTitleBarListeningStartAnimation();
		} else if ("office_onPause".equals(action)) {
			// The flag is false when the ONPAUSE extra is missing.
			activity.openOfficeReader = intent.getBooleanExtra("ONPAUSE", false);
		} else if (action.equals("com.solraren.client.listeningbook.servicepalyedcomplete")) {
			activity.setTitleBarListeningStopAnimation();
		}
	}

}
