/*
 * Shows no layout of its own, only a ReaderDialog over an untitled window. Each button hands this
 * activity and the dialog to its listener, PluginLaunchListener or VideoPlayClickListener, which
 * make the choice. Cancelling the dialog finishes the activity, so no empty screen is left behind.
 */
package com.obletec.bplusc.reader.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.obletec.bplusc.dragview.SupportActivity;
import com.solraren.client.R;

/**
 * 视频播放入口：URL附加项为视频地址。提示用户安装视频播放插件(0202)，或交给其他播放器播放，选择后关闭。
 */
public class PlayManagerActivity extends SupportActivity {

    /** 要播放的地址 */
    String playUrl;

    /** 启动时传入的视频地址 */
    String sourceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is added to the window, so it
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // sourceUrl is null when the intent has no "URL" extra.
        sourceUrl = getIntent().getStringExtra("URL");

        ReaderDialog dialog = new ReaderDialog(this, 0, 2);
        dialog.setTitleText(R.string.play_manager_title);
        dialog.setMessageText(R.string.play_manager_message);
        dialog.setPositiveButton(R.string.play_manager_install, new PluginLaunchListener(this, dialog))
                .setNegativeButton(R.string.play_manager_play, new VideoPlayClickListener(this, dialog));
        // Fires on back or an outside touch, not when a button calls dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
