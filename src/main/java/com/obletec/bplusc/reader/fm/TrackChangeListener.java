/*
 * When a program is selected, writes the channel name into the notification's track text, updates
 * its next button and reposts the notification so the change appears.
 */
package com.obletec.bplusc.reader.fm;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.solraren.client.R;

class TrackChangeListener implements OnProgramSelectedListener

{

	TrackChangeListener(RadioNotificationView radionotificationview) {
		view = radionotificationview;
	}

	public void onProgramSelected(RadioInfo channel) {
		view.setTextViewText(R.id.status_bar_track_name, channel.getRadioName());
		view.updateNextButton();
		RadioNotificationManager.getInstance(view.context).refreshNotification();
	}

	final RadioNotificationView view;
}
