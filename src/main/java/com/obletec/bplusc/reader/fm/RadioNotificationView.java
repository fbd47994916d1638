/*
 * Builds the radio notification's RemoteViews. The constructor registers playback and programme
 * listeners with PlayerManager, and updateView fills in the icon, the name and the button
 * broadcasts. release removes the listeners again.
 */
package com.obletec.bplusc.reader.fm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.reader.listeningbook.PlaybackCallback;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.solraren.client.R;

public class RadioNotificationView extends RemoteViews {

    Context context;

    private PlaybackCallback playbackCallback;

    private OnProgramSelectedListener programListener;

    private PlayerManager playerManager;

    public RadioNotificationView(Context context) {
        // Registration happens per instance, so each view built must later be released.
        super(context.getPackageName(), R.layout.status_bar);
        playbackCallback = new PlaybackListener(this);
        programListener = new TrackChangeListener(this);
        this.context = context;
        playerManager = PlayerManager.getInstance();
        playerManager.addPlaybackCallback(playbackCallback);
        playerManager.addProgramSelectedListener(programListener);
    }

    public void updateView(RadioInfo radioInfo) {
        Resources resources = context.getResources();
        // The album art is a circular bitmap of a fixed drawable, sized from a dimension resource,
        // not an image from the programme.
        setImageViewBitmap(R.id.status_bar_album_art, ScheduleHelper.getInstance().loadCircleBitmap(resources, R.drawable.cmcc_mainmenu_mobilereader,
                (int)resources.getDimension(R.dimen.radio_notification_icon_width)));
        setTextViewText(R.id.status_bar_track_name, radioInfo.getName());
        
        // The play button is hidden on API level 11 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            setViewVisibility(R.id.status_bar_play, View.GONE);
        }
        
        // Both PendingIntents use request code 0 but differ by action, so each button keeps its
        // own broadcast for RadioFMService's receiver.
        setOnClickPendingIntent(R.id.status_bar_play, PendingIntent.getBroadcast(context, 0, new Intent("action_radio_notifaction_play_b+ccom.solraren.client"), 0));
        setOnClickPendingIntent(R.id.status_bar_next, PendingIntent.getBroadcast(context, 0, new Intent("action_radio_notifaction_next_b+ccom.solraren.client"), 0));
        // Next is hidden here, although updateNextButton still sets its icon.
        setViewVisibility(R.id.status_bar_next, View.GONE);
        updateNextButton();
    }
    
    /**
     * Shows the enabled next icon only while the service exists and hasNextPlay returns true.
     */
    final void updateNextButton() {
        if (RadioFMService.getInstance() != null && RadioFMService.getInstance().hasNextPlay()) {
            setImageViewResource(R.id.status_bar_next, R.drawable.listenbook_next_notification);
        } else {
            setImageViewResource(R.id.status_bar_next, R.drawable.listening_miniplayer_next_disabled);
        }
    }
    
    public void release() {
        playerManager.removePlaybackCallback(playbackCallback);
        playerManager.removeProgramSelectedListener(programListener);
    }

}
