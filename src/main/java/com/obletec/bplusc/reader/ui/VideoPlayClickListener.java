/*
 * Closes the dialog when clicked, copies the activity's sourceUrl into playUrl and sends an
 * ACTION_VIEW intent for it. It then finishes the activity whether or not the launch succeeded.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obletec.bplusc.util.Logger;

class VideoPlayClickListener implements
        android.view.View.OnClickListener {
    final PlayManagerActivity activity;
    final ReaderDialog dialog;

    VideoPlayClickListener(PlayManagerActivity startActivity,
            ReaderDialog readerDialog) {
        activity = startActivity;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        activity.playUrl = activity.sourceUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (activity.playUrl != null && activity.playUrl.toLowerCase().startsWith("http")) {
            intent.setDataAndType(Uri.parse(activity.playUrl), "video/*");
        } else if (activity.playUrl != null) {
            intent.setData(Uri.parse(activity.playUrl));
        }
        // A launch failure, such as no app accepting the intent, is logged and caught, so finish()
        // below still runs.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error("VideoPlayerActivity", "exception:" + e.toString());
            e.printStackTrace();
        }
        activity.finish();
    }
}
