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
            if ((null != RadioFMService.instance) && (null != this.service.responseParser)) {
                this.service.programList = this.service.responseParser.parsePrograms(msg);
                // 通知界面
                if ((null == this.service.programList) || (this.service.programList.size() <= 0)) {
                    RadioFMService.setBuffering(this.service, false);
                    RadioFMService
                        .showToast(this.service, this.service.getResources().getString(R.string.radio_fm_no_program));
                    this.service.programUrl = null;
                    this.service.currentProgram = null;
                    return;
                }
                this.service.handleProgramList(false);
            }
            break;
        case 2: // 获取是否收藏
            if ((null != this.service.responseParser) && (null != RadioFMService.instance)) {
                extra = this.service.responseParser.parseResult(msg);
                if (null != this.service.getListener()) {
                    if ("1".equals(extra)) {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, true);
                    } else {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, false);
                    }
                }
            }
            break;
        case 3: // 收藏
            if ((null != this.service.responseParser) && (null != RadioFMService.instance)) {
                extra = this.service.responseParser.parseResult(msg);
                if (null == extra) {
                    RadioFMService.showToast(this.service, 
                                    this.service.getResources().getString(R.string.radio_fm_operation_fail));
                    return;
                }
                if ("0".equals(extra)) {
                    if (null != this.service.getListener()) {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, true);
                    }
                    RadioFMService.showToast(this.service,
                                          this.service.getResources().getString(R.string.radio_fm_addfavorite_success));
                } else {
                    RadioFMService.showToast(this.service,
                                           this.service.getResources().getString(R.string.radio_fm_addfavorite_fail));
                }
            }
            break;
        case 4: // 取消收藏
            if ((null != this.service.responseParser) && (null != RadioFMService.instance)) {
                extra = this.service.responseParser.parseResult(msg);
                if (null == extra) {
                    RadioFMService.showToast(this.service, 
                                    this.service.getResources().getString(R.string.radio_fm_operation_fail));
                    return;
                }
                if ("0".equals(extra)) {
                    if (null != this.service.getListener()) {
                        this.service.getListener().onControlStateChanged(ListenControl.favor, false);
                    }
                    RadioFMService.showToast(this.service,
                                   this.service.getResources().getString(R.string.radio_fm_cancelfavorte_success));
                } else {
                    RadioFMService.showToast(this.service,
                                           this.service.getResources().getString(R.string.radio_fm_cancelfavorte_fail));
                }
            }
            break;
        case 5: // 停止播放并关闭界面
            // 结束notification
            RadioNotificationManager.getInstance(this.service.getApplicationContext()).cancelNotification();
            // 播放器停止播放
            this.service.setPlayEnabled(false);
            this.service.cancelClock();
            // 关闭界面
            if (null != RadioFMActivity.getInstance()) {
                RadioFMActivity.getInstance().finish();
            }
            break;
        case 6: // 设为未播放
            RadioFMService.setPlaying(this.service, false);
            break;
        default:
            break;
        }
    }

}
