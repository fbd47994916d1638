/*
 * Runs on the main thread after LoadDataTask: it sets the title and renders the first ten items.
 * It then shows the content with the update time, or the empty view when the list is empty.
 * Finally it closes the loading UI through handleLoadResult(true) and logs an analytics event.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;

import java.util.Map;

class UiUpdateHandler extends Handler {

    final MoreWonderfulActivity activity;
    UiUpdateHandler(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void handleMessage(Message msg) {
        // Restarting at index 0 makes addItemView clear the blocks left from the earlier load.
        activity.loadedIndex = 0;
        if (!StringUtil.isEmpty(activity.title)) {
            activity.setTitleBarText(activity.title);
            Logger.info("Haoyu", "setTitle : " + getClass());
        }

        // The views may already be null after clear(); the exception is caught so the loading UI
        // below is still closed.
        try {
            if (activity.items != null && activity.items.size() > 0) {
                activity.appendItems(activity.loadedIndex, activity.loadedIndex + 10);
                activity.updateTimeText();
                activity.emptyView.setVisibility(View.GONE);
                activity.updateTimeLayout.setVisibility(View.VISIBLE);
                activity.hotContentLayout.setVisibility(View.VISIBLE);
            } else {
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.updateTimeLayout.setVisibility(View.GONE);
                activity.hotContentLayout.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Runs even when no items were found, so the dialog or refresh indicator always closes.
        activity.handleLoadResult(true);
        if (activity.context != null) {
            Analytics.onEventWithParams(activity.context, "time_dicoveryPageLoad", (Map) null);
        }
    }
}
