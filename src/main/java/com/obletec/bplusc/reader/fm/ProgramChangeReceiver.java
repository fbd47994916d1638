/*
 * Re-evaluates the current program whenever its broadcast arrives, splitting on whether playUrl
 * contains "live". For live streams it asks ScheduleHelper.getTimeStatus about the program's end
 * time and either advances or reloads the list; for replays it stops once the program is no longer
 * available, otherwise advances.
 */
package com.obletec.bplusc.reader.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgramChangeReceiver extends BroadcastReceiver {

    final RadioFMService service;

    /**
     * Construct the class.
     * @param service   a RadioFMService instance
     */
    ProgramChangeReceiver(final RadioFMService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null != this.service.playUrl 
            && this.service.playUrl.contains("live")) { // 直播的情况
            if (null != this.service.currentProgram) {
                // 获取是否需要重播或拉取下一节目
                int status = ScheduleHelper.getInstance().getTimeStatus(this.service.currentProgram.getProgram());
                // 获取返回当前节目状态
                if (status == 1) {
                    this.service.updateControls();
                    this.service.advanceProgram();
                    this.service.updateCover();
                    this.service.notifyProgramSelected(this.service.currentProgram);
                } else if (status == 2) {
                    this.service.updateControls();
                    this.service.loadProgramList();
                    this.service.notifyProgramSelected(this.service.currentProgram);
                }
            }
        } else { // 回播时
            if (null != this.service.playUrl) {
                if (!this.service.isAvailableNow()) { // 节目结束
                    if (this.service.playing) {
                        this.service.stopPlayer();
                    }
                    // Clearing wasPlaying also keeps ConnectivityReceiver from resuming this
                    // stream when the network returns.
                    this.service.wasPlaying = false;
                    this.service.loadProgramList();
                } else {
                    // 判断播放当前节目还是下一个节目
                    if (null != this.service.currentProgram) {
                        this.service.advanceProgram();
                    }
                }
            }
        }
    }

}
