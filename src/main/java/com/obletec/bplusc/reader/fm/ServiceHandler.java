/*
 * Dispatches messages for the radio service by msg.what: results parsed by programClient update
 * the program list or the favorite control, while other codes tear playback down or clear the
 * playing flag. The result cases act only while both programClient and the static
 * RadioFMService.instance are set, so replies arriving while either is null are dropped.
 */
package com.obletec.bplusc.reader.fm;

import android.os.Handler;
import android.os.Message;

import com.solraren.client.R;

class ServiceHandler extends Handler {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ServiceHandler(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (null == msg) {
            return;
        }
        String extra = null;
        switch (msg.what) {
        case 1: // 获得多次点播列表
            if ((null != RadioFMService.instance) && (null != this.service.programClient)) {
                // A null or empty list ends loading, shows a message and clears playUrl and
                // currentProgram, so ProgramChangeReceiver skips its checks afterwards; it returns
                // before the list is shown.
                this.service.programList = this.service.programClient.parsePrograms(msg);
                // 通知界面
                if ((null == this.service.programList) || (this.service.programList.size() <= 0)) {
                    this.service.setLoading(false);
                    this.service
                        .showMessage(this.service.getResources().getString(R.string.radio_fm_no_program));
                    this.service.playUrl = null;
                    this.service.currentProgram = null;
                    return;
                }
                this.service.showProgramList(false);
            }
            break;
        case 2: // 获取是否收藏
            if ((null != this.service.programClient) && (null != RadioFMService.instance)) {
                extra = this.service.programClient.parseResultCode(msg);
                if (null != this.service.getListener()) {
                    // Code "1" marks the program as favorited; any other value, null included,
                    // clears the favorite control.
                    if ("1".equals(extra)) {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, true);
                    } else {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, false);
                    }
                }
            }
            break;
        case 3: // 收藏
            if ((null != this.service.programClient) && (null != RadioFMService.instance)) {
                extra = this.service.programClient.parseResultCode(msg);
                // A null code shows only the generic failure message; "0" sets the favorite
                // control and reports success, and any other code reports failure without touching
                // the control.
                if (null == extra) {
                    this.service.showMessage(
                                    this.service.getResources().getString(R.string.radio_fm_operation_fail));
                    return;
                }
                if ("0".equals(extra)) {
                    if (null != this.service.getListener()) {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, true);
                    }
                    this.service.showMessage(
                                          this.service.getResources().getString(R.string.radio_fm_addfavorite_success));
                } else {
                    this.service.showMessage(
                                           this.service.getResources().getString(R.string.radio_fm_addfavorite_fail));
                }
            }
            break;
        case 4: // 取消收藏
            if ((null != this.service.programClient) && (null != RadioFMService.instance)) {
                extra = this.service.programClient.parseResultCode(msg);
                // Mirrors the add case, with the favorite control cleared on "0".
                if (null == extra) {
                    this.service.showMessage(
                                    this.service.getResources().getString(R.string.radio_fm_operation_fail));
                    return;
                }
                if ("0".equals(extra)) {
                    if (null != this.service.getListener()) {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, false);
                    }
                    this.service.showMessage(
                                   this.service.getResources().getString(R.string.radio_fm_cancelfavorte_success));
                } else {
                    this.service.showMessage(
                                           this.service.getResources().getString(R.string.radio_fm_cancelfavorte_fail));
                }
            }
            break;
        case 5: // 停止播放并关闭界面
            // 结束notification
            RadioNotificationManager.getInstance(this.service.getApplicationContext()).cancelNotification();
            // 播放器停止播放
            this.service.stopPlayer();
            this.service.cancelTimer();
            // 关闭界面
            if (null != RadioFMActivity.getInstance()) {
                RadioFMActivity.getInstance().finish();
            }
            break;
        case 6: // 设为未播放
            // Only the playing flag changes; the player itself is not paused or stopped here.
            this.service.setPlaying(false);
            break;
        default:
            break;
        }
    }

}
