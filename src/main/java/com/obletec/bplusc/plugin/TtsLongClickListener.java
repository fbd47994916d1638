/*
 * On a long press of a voice-plugin row, shows a confirm dialog naming the plugin. Confirming
 * hands the row and a delete event to the activity; cancelling only closes the dialog.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * 长按语音插件条目：确认后删除插件，已安装的删除解压后的文件(事件2)，否则删除下载记录和安装包(事件1)
 */
class TtsLongClickListener implements View.OnLongClickListener {

    final TTSManagement activity;

    TtsLongClickListener(TTSManagement activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final RelativeLayout item = (RelativeLayout) v;
        final PluginInfoData data = (PluginInfoData) item.getTag();
        final ReaderDialog dialog = new ReaderDialog(activity, 0, 2);
        dialog.setTitleText(R.string.default_title_text);
        dialog.setMessageText(activity.getString(R.string.plug_in_delete_confirm, data.displayName));
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This is stored before the event call because onDownloadEvent receives only the
                // event code.
                activity.pendingItem = item;
                activity.onDownloadEvent(data.installed ? 2 : 1);
            }
        }).setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true consumes the press, so the row's ordinary click handler does not also
        // fire.
        return true;
    }
}
