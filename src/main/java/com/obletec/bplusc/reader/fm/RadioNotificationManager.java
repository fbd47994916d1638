/*
 * Process-wide singleton that owns the ongoing radio notification, always posted under id 61.
 * showNotification builds it for a channel, with a tap intent back into RadioFMActivity and a
 * RadioNotificationView as its content. refreshNotification reposts the stored notification after
 * that view changes, and cancelNotification removes it. refreshNotification depends on
 * showNotification having run first.
 */
package com.obletec.bplusc.reader.fm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.solraren.client.R;

public class RadioNotificationManager {

	private Context context;

	private Notification notification;

	private NotificationManager notificationManager;

	private RadioNotificationView notificationView;

	private static final int NOTIFICATION_ID = 61;

	private RadioNotificationManager(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static RadioNotificationManager manager;

	/**
	 * The first caller's context is kept for the life of the process and later contexts are
	 * ignored, so that first context alone decides whether startForeground runs.
	 */
	public static RadioNotificationManager getInstance(Context ctx) {
		if (manager == null) {
			manager = new RadioNotificationManager(ctx);
		}

		return manager;
	}

	public void showNotification(RadioInfo channel) {

		// 点击执行的事件
		String albumChapterName = channel.getRadioName();
		Intent notificationIntent = new Intent(context, RadioFMActivity.class);
		notificationIntent.putExtra("CONTENT_ID_TAG", channel.getRadioId());
		notificationIntent.putExtra("BOOKNAME_TAG", channel.getRadioName());
		notificationIntent.putExtra("FromMini", true);
		// FLAG_UPDATE_CURRENT makes each call replace the extras of the existing pending intent,
		// so a tap opens the latest channel.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the icon, scrolling text and timestamp
		notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader,
				albumChapterName, System.currentTimeMillis());

		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(albumChapterName)
				.setContentText(albumChapterName).setContentIntent(contentIntent).build();
		notification.icon = R.drawable.icon;
		// This assignment replaces every flag the builder set with the ongoing flag alone.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentIntent = contentIntent;

		if (context instanceof Service) {
			((Service) context).startForeground(NOTIFICATION_ID, notification);
		}

		// The previous view is released before a new one is built for this channel.
		if (notificationView != null) {
			notificationView.release();
		}

		notificationView = new RadioNotificationView(context);
		notificationView.updateView(channel);
		notification.contentView = notificationView;
		notificationManager.notify(NOTIFICATION_ID, notification);

	}

	public void cancelNotification() {
		if (notificationView != null) {
			notificationView.release();
		}

		notificationManager.cancel(NOTIFICATION_ID);
	}

	public void refreshNotification() {
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
