/*
 * Confirm button for the plugin dialog. It dismisses the dialog, then applies the plugin as the
 * reader's voice by reloading the saved voice speed and calling onVoiceSelected with the plugin
 * ID.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.preferences.AppConfig;

/** Confirm listener for the plugin dialog */
class PluginDownloadClickListener implements View.OnClickListener {
    final ReaderBroadcastReceiver receiver;
    final PluginDialog dialog;
    final String pluginId;

    PluginDownloadClickListener(ReaderBroadcastReceiver receiver, PluginDialog dialog, String pluginId) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Applying the voice needs a live reader instance, a loaded chapter and the ready flag. If
        // any is missing, the click only closes the dialog.
        if (BookReader.instance != null && BookReader.instance instanceof BookReader && receiver.reader.currentChapter2 != null && receiver.reader.isReady) {
            receiver.reader.voiceSpeed = AppConfig.getVoiceSpeed();
            receiver.reader.onVoiceSelected(pluginId);
        }
    }
}
