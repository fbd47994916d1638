/*
 * Closes the dialog when clicked, starts the PluginInfo activity with the PLUGIN_ID_TAG extra set
 * to a fixed id, then finishes the PlayManagerActivity so it is removed once the plugin screen
 * opens.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.PluginInfo;

class PluginLaunchListener implements
        android.view.View.OnClickListener {
    final PlayManagerActivity activity;
    final ReaderDialog dialog;

    PluginLaunchListener(PlayManagerActivity startActivity,
            ReaderDialog readerDialog) {
        activity = startActivity;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        Intent intentPlugin = new Intent(activity, PluginInfo.class);
        intentPlugin.putExtra("PLUGIN_ID_TAG", "0202");
        activity.startActivity(intentPlugin);
        activity.finish();
    }

}
