/*
 * A FrameLayout page that hands loading, cancel-retry and error overlay requests to its owning
 * SuperAbstractActivity, records whether it is resumed, and gives subclasses empty lifecycle hooks
 * to override. Every overlay call does nothing once mParent is null, which is the state clear()
 * leaves. The activity drives onResume, onPause and setResumed as pages switch. showCancelView
 * points the activity's shared cancel button at this page's refresh() through
 * RefreshClickListener, and touches are offered to children from the topmost down.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 业务层页面基类
 */
public abstract class BaseMainPageView extends FrameLayout implements Page
{

    protected static final int HANDLER_ONSTOP = -99;

    /**
     * Cached reference to the activity's shared cancel button. showCancelView sets it and clear()
     * releases it; it stays null until a cancel view has been shown.
     */
    private Button mButton;

    public BaseMainPageView(Context context, SuperAbstractActivity parentActivity)
    {
        super(context);
        mParent = parentActivity;
        // A new page counts as resumed until onPause or setResumed(false) says otherwise.
        mHasResumed = true;
       
        requestDisallowInterceptTouchEvent(true);
    }

    /**
     * 刷新页面
     */
    public void refresh()
    {

    }

    public Button getmButton()
    {
        return mButton;
    }

    /**
     * Owning activity that every overlay call is routed through. Calls are skipped when it is
     * null, which is the state after clear().
     */
    public SuperAbstractActivity mParent;

    public boolean requestFocusComb()
    {
        return requestFocus();
    }

    public void requestLayoutComb()
    {
        requestLayout();
    }

    /* @see android.app.Activity#onActivityResult(int, int, android.content.Intent) */
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2)
    {
    }

    public void showLoadingHint()
    {
        // Shows the loading overlay with no cancel listener, so pressing Back while it is up only
        // hides it.
        showLoadingHint(null);
    }

    /**
     * 展示加载数据显示控件
     */
    protected void showLoadingHint(LoadingHint listener)
    {
        if (mParent != null)
        {
            mParent.showLoadingHint(listener);
        }
    }

    protected void showLogionLoadingHintView()
    {
        showLogionLoadingHintView(null);
    }

    /**
     * 展示Logion加载视图
     */
    protected void showLogionLoadingHintView(LoadingHint listener)
    {

        if (mParent != null)
        {
            // Any exception thrown by the activity while showing this overlay is swallowed.
            try
            {
                mParent.showLogionLoadingHint(listener);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 隐藏加载数据显示控件
     */
    public void hideLoadingHint()
    {
        if (mParent != null)
        {
            mParent.hideLoadingHint();
        }
    }

 

    /**
     * 隐藏Logion加载视图
     */
    public void hideLogionLoadingHintView()
    {
        try
        {
            if (mParent != null)
            {
                mParent.hideLogionLoadingHint();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * 展示加载失败后 提供给用户的取消重试控件
     */
    protected void showCancelView()
    {
        if (mParent != null)
        {
            // All pages share one button instance. Each call replaces its click listener, so a
            // retry tap refreshes whichever page showed the cancel view last.
            mButton = mParent.getCancelButton();
            mButton.setOnClickListener(new RefreshClickListener(this));
            mParent.showCancelView();
        }
    }

    /**
     * 隐藏网络加载异常显示
     */
    public void hideCancelView()
    {
        if (mParent != null)
        {
            mParent.hideCancelView();
            // Hiding the cancel view also hides the error view, so one call clears both failure
            // states.
            mParent.hideErrorView();
        }
    }

    /**
     * 展示异常错误提示控件
     */
    protected void showErrorView()
    {
        if (mParent != null)
        {
            mParent.showErrorView();
        }
    }

    protected void hideErrorView()
    {
        if (mParent != null)
        {
            mParent.hideErrorView();
        }

    }

    /**
     * 获取Activity加载视图
     */
    protected View getLoadingHintView()
    {
        return (mParent != null ? mParent.getLoadingHintView() : null);
    }

    /**
     * 获取Logion加载视图
     * @return
     */
    protected View getLogionLoadingHintView()
    {
        return (mParent != null ? mParent.getLogionLoadingHintView() : null);
    }


    /*
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        return false;
    }

    /*
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    /**
     * 当前Activity恢复时的回调
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        mHasResumed = true;
    }

    /**
     * 当前Activity暂停时的回调
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
        mHasResumed = false;
    }

    /**
     * 保存页面相关变量
     */
    @Override
    public void savePageVariables()
    {
    }

    /**
     * 更新页面相关变量
     */
    @Override
    public void updatePageVariables(HashMap key)
    {
    }

    @Override
    public void setResumed(boolean resumed)
    {
        mHasResumed = resumed;
    }

    public boolean hasResumed()
    {
        return mHasResumed;
    }

    private boolean mHasResumed;

    /* 从最上层子视图开始分发，直到有子视图处理该事件
     * 
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Walks children from the last added, which is drawn on top, down to the first, and stops
        // at the first child that consumes the event. The page reports every event as handled, and
        // because super is never called its own onInterceptTouchEvent and onTouchEvent are not
        // reached on this path.
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            if (getChildAt(i).dispatchTouchEvent(event))
            {
                break;
            }
        }
        return true;
    }

    public void clear()
    {
        // Drops the shared button's background and the references to it and to the activity, so
        // later overlay calls on this page do nothing. It also removes all child views.
        if (mButton != null)
        {
            mButton.setBackgroundDrawable(null);
            mButton = null;
        }
        mParent = null;
        removeAllViews();
        setBackgroundDrawable(null);
    }

}
