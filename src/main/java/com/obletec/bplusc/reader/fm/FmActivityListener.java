/*
 * Bridges service callbacks to the radio activity, forwarding state changes to its player view,
 * favorite buttons, loading indicator and toasts. Control clicks and program changes both end in
 * RadioFMActivity.handleControl with the enum ordinal, and toggles go through the login helper
 * with the activity's loginTask.
 */
package com.obletec.bplusc.reader.fm;

import android.widget.Toast;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.util.DeviceInfo;

import java.util.List;

class FmActivityListener implements RadioFMListener {

    final RadioFMActivity activity;

    /**
     * Construct the class.
     * @param activity  a RadioFMActivity instance
     */
    FmActivityListener(final RadioFMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onControlStateChanged(final ListenControl control, final boolean selected) {
        if (null != activity.playerView) {
            activity.playerView.setControlState(control, selected);
        }
    }

    @Override
    public void onFavoriteChanged(final boolean isFavorite) {
        // 设置是否已收藏
        if (isFavorite) {
            activity.enableFavorite();
        } else {
            activity.disableFavorite();
        }
    }

    @Override
    public void onControlClicked(final ListenControl control) {
        // Closing finishes the activity but does not return, so the close control is still passed
        // to handleControl afterwards.
        if (control == ListenControl.close) {
            activity.finish();
        }
        RadioFMActivity.handleControl(activity, control.ordinal());
    }

    @Override
    public void onProgramsLoaded(final List<RadioInfo> programs, final boolean again) {
        // 加载多次点播
        activity.playerView.setPrograms(programs, again);
    }

    @Override
    public void onProgramChanged(final RadioInfo program) {
        // The program is stored on the activity before handleControl runs, so it is already in
        // place when the program control is handled.
        activity.currentProgram = program;
        RadioFMActivity.handleControl(activity, ListenControl.program.ordinal());
    }

    @Override
    public void onTitleChanged(final String title) {
        activity.playerView.setTitle(title);
    }

    @Override
    public void onTimerSet(final ChapterLoadResult status, final long time) {
        activity.playerView.sendTimerEvent(status, time);
    }

    @Override
    public void onControlToggled(final ListenControl control, final boolean on) {
        // The requested state is stored even when offline, so a failed attempt still leaves
        // pendingToggle changed.
        activity.pendingToggle = on;
        // With a network, the activity's loginTask goes through LoginHelper.loginAndExecute;
        // without one only a short toast appears and nothing is executed.
        if (NetworkState.getInstance().isNetworkAvailable()) {
            LoginHelper.loginAndExecute(activity, activity.loginTask);
        } else {
            Toast.makeText(activity, DeviceInfo.getText(""), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onListNameChanged(final String listName) {
        Toast.makeText(activity, listName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoading(final boolean loading) {
        activity.showLoading(loading);
    }

    @Override
    public void onMessage(final String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

}
