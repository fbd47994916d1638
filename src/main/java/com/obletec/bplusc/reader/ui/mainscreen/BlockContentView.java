/*
 * Wraps a content view under a collapsible header to give pull-to-refresh. onInterceptTouchEvent
 * watches every gesture and claims it once a downward drag qualifies. onTouchEvent then grows the
 * header with the drag, and on release either starts a refresh through the callback or collapses
 * the header. setProgressVisible holds the header open, and its refreshing flag blocks new pulls
 * until onRefreshComplete or finishRefresh closes it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 下拉刷新容器：内容视图上方有一个刷新提示头。可滚动视图已在顶部时向下拖动，提示头随手指展开，
 * 拖过阈值后松手即调用BlockViewCallback.pullRefreshStart，刷新结束时由调用方执行onRefreshComplete收起提示头。
 */
public class BlockContentView extends LinearLayout
{
    /**
     * 可滚动视图在本次手势中已自己滚动过(由调用方置位)，此时不再开始下拉；按下时清除
     */
    public boolean mIsTouchView;

    /**
     * A pull starts only when canScrollVertically(-1) is false, that is when this view is at its
     * top.
     */
    private View scrollTarget;

    private BlockViewCallback callback;

    private LinearLayout header;

    private ProgressBar headerProgress;

    private TextView headerText;

    /**
     * Minimum downward travel in pixels before a move counts as a pull, so taps and small jitters
     * still reach the content.
     */
    private int touchSlop;

    /** 松手即刷新的下拉距离 */
    private int refreshDistance;

    /**
     * Y of the ACTION_DOWN; every pull distance is measured from it.
     */
    private float downY;

    /**
     * True from the qualifying move until UP or CANCEL; while true, this view handles the gesture
     * itself.
     */
    private boolean pulling;

    private boolean refreshing;

    public BlockContentView(Context context, View content, View scrollTarget, BlockViewCallback callback)
    {
        super(context);
        this.scrollTarget = scrollTarget;
        this.callback = callback;
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels; e.g. density 2.0 gives 120 px, and since the header follows half the
        // finger travel, the finger must move 240 px.
        refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerText.setText(R.string.pull_refresh_pull);
        header.addView(headerProgress);
        header.addView(headerText);
        header.setVisibility(View.GONE);
        // The header starts at height 0 and GONE; setHeaderHeight later changes this height.
        addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Each new gesture clears the caller's veto, so a later gesture can start a pull.
                mIsTouchView = false;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // All must hold: not refreshing, no veto, a callback present, a drag down past the
                // slop, and scrollTarget at its top.
                if (!refreshing && !mIsTouchView && callback != null && event.getY() - downY > touchSlop
                        && !scrollTarget.canScrollVertically(-1))
                {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true makes the framework cancel the child and send the rest of this gesture to
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!pulling)
        {
            return super.onTouchEvent(event);
        }
        // The header follows half the finger travel; e.g. a 300 px drag gives a 150 px header.
        int distance = (int) ((event.getY() - downY) / 2);
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(distance >= refreshDistance ? R.string.pull_refresh_release
                        : R.string.pull_refresh_pull);
                // Dragging back above the down point gives a negative distance, which is clamped
                // to 0 and hides the header.
                setHeaderHeight(Math.max(distance, 0));
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (distance >= refreshDistance && callback != null)
                {
                    setProgressVisible(true);
                    callback.pullRefreshStart();
                }
                else
                {
                    setHeaderHeight(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                setHeaderHeight(0);
                break;
            default:
                break;
        }
        return true;
    }

    private void setHeaderHeight(int height)
    {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
        // Height 0 also sets GONE, so a closed header takes no space.
        header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示或收起“正在刷新”提示头
     */
    public void setProgressVisible(boolean visible)
    {
        // refreshing stays true until a false call, reached through onRefreshComplete or
        // finishRefresh.
        refreshing = visible;
        if (visible)
        {
            headerProgress.setVisibility(View.VISIBLE);
            headerText.setText(R.string.pull_refresh_refreshing);
            // While refreshing, the header is held open at exactly the trigger height.
            setHeaderHeight(refreshDistance);
        }
        else
        {
            setHeaderHeight(0);
        }
    }

    /**
     * 刷新结束，收起提示头
     */
    public void onRefreshComplete(boolean success)
    {
        // success is ignored; either outcome just collapses the header.
        setProgressVisible(false);
    }

    public void finishRefresh(boolean success)
    {
        onRefreshComplete(success);
    }

    /**
     * 释放：移除子视图，不再回调
     */
    public void release()
    {
        removeAllViews();
        // With callback null, no new pull can start and no refresh is reported.
        callback = null;
        scrollTarget = null;
    }

    public void recycle()
    {
        release();
    }
}
