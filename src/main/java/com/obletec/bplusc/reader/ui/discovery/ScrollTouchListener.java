/*
 * Drives load-more paging on the discovery scroll view. While dragging, it records the start Y
 * once and marks when the view reaches the bottom, showing the footer if items remain. On release
 * after an upward drag at the bottom, it renders the next ten items. Loads are limited to one per
 * second.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final MoreWonderfulActivity activity;
    ScrollTouchListener(MoreWonderfulActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Once the bottom is reached, later moves in this drag skip the check until the
                // finger lifts.
                if (!activity.atBottom) {

                    if (!activity.touchTracked) {
                        activity.touchStartY = (int) event.getY();
                        activity.touchTracked = true;
                    }

                    int allH = activity.scrollView.getChildAt(0).getMeasuredHeight();
                    int cScroll = v.getScrollY();
                    int svH = v.getHeight();

                    // Bottom means content height is at most viewport height plus scroll offset:
                    // 2000 <= 800 + 1200 counts as the bottom.
                    if (allH <= (svH + cScroll)) {
                        activity.atBottom = true;
                    } else {
                        activity.atBottom = false;
                    }

                    // The footer appears only while content is visible, the footer is hidden, and
                    // items remain past loadedIndex.
                    if (activity.atBottom && activity.hotContentLayout.getVisibility() == View.VISIBLE
                            && activity.loadingMoreLayout.getVisibility() == View.GONE
                            && activity.items != null && activity.loadedIndex < activity.items.size()) {
                        activity.showLoadingMore();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (activity.atBottom && activity.hotContentLayout.getVisibility() == View.VISIBLE
                        && activity.touchStartY - event.getY() > 0) {
                    if (activity.items != null && activity.loadedIndex < activity.items.size()) {
                        long currentTime = System.currentTimeMillis();
                        // 1 秒内重复触发时不加载，且保留当前触摸状态
                        if (currentTime - activity.lastLoadTime < 1000) {
                            activity.hideLoadingMore();
                            break;
                        }
                        activity.lastLoadTime = currentTime;
                        // The page size of ten is written here as a literal.
                        activity.appendItems(activity.loadedIndex, activity.loadedIndex + 10);
                    } else {
                        activity.hideLoadingMore();
                    }
                } else {
                    activity.hideLoadingMore();
                }
                activity.touchTracked = false;
                activity.atBottom = false;
                break;
        }
        // Returning false lets the scroll view handle the event, so normal scrolling goes on.
        return false;
    }

}
