/*
 * Base for every screen: onCreate appends the screen to the static activityList and marks it
 * current, onResume marks it current again, and onDestroy removes it and clears current only if it
 * is still this screen. popAllActivity and popAllActivityExceptOne finish screens from copies of
 * the list. Title bar setters find the first CMTitleBar in the window's views on first use, cache
 * it until the content changes or the screen is destroyed, and do nothing when none exists. Title
 * bar callbacks are empty except back, which finishes the screen.
 */
package com.obletec.bplusc.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.NavigationClickListener;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面和当前界面，并管理界面中的标题栏(CMTitleBar)。
 * onCreate不设置内容，子类在super.onCreate之后仍可调用requestWindowFeature。
 */
public class CMActivity extends FragmentActivity implements NavigationClickListener {

    /** 已创建且未销毁的界面，按创建顺序 */
    public static List<CMActivity> activityList = new ArrayList<CMActivity>();

    /** 最近创建或回到前台的界面 */
    private static CMActivity currentActivity;

    /** 内容中的标题栏，首次使用时查找，内容改变后重新查找 */
    private CMTitleBar titleBar;

    /**
     * Can be null after the current screen is destroyed and before another screen is created or
     * resumed.
     */
    public static CMActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 关闭所有已打开的界面
     */
    public static void popAllActivity() {
        // A copy is walked, so activities that remove themselves meanwhile do not disturb the loop.
        for (CMActivity activity : new ArrayList<CMActivity>(activityList)) {
            // Screens already finishing are skipped so finish is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so the list is empty before these screens reach onDestroy, whose own
        // remove then finds nothing.
        activityList.clear();
    }

    /**
     * 关闭除当前界面外的所有界面
     */
    public void popAllActivityExceptOne() {
        // A copy again, since the loop removes entries from activityList itself.
        for (CMActivity activity : new ArrayList<CMActivity>(activityList)) {
            if (activity != this) {
                // Removed right away rather than in onDestroy, so the list holds only this screen
                // as soon as the loop ends.
                activityList.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass continues its own onCreate, which may already read it.
        currentActivity = this;
        // Appended, so activityList keeps creation order.
        activityList.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the screen that comes back to the foreground current again, for example after the
        // screen above it closes.
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        // Cleared only if still this screen; a newer screen that set itself current in onCreate or
        // onResume keeps it. Example: A opens B, then A is destroyed; current stays B.
        if (currentActivity == this) {
            currentActivity = null;
        }
        titleBar = null;
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after setContentView; dropping the cache makes the next getTitleBar search the new
        // views.
        titleBar = null;
    }

    /**
     * 释放界面持有的资源，子类在销毁时调用
     */
    protected void clear() {
        // Drops the cached bar so the next getTitleBar searches again.
        titleBar = null;
    }

    /**
     * 本应用的进程是否在前台
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list of running processes counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the process name against the package name exactly, so only the process named
            // after the package counts, and only when the system rates it foreground.
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动界面时的切换动画
     */
    public void overridePendingTransition(Intent intent) {
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out_none);
    }

    /**
     * 统计事件
     */
    public void startTrackOnEvent(String key, String event) {
        EventTracker.getInstance().onEvent(this, key, event);
    }

    /**
     * 开始计时事件
     */
    public void onKVEventStart(String eventID, String label) {
        // Starts the timed event with an empty parameter map.
        EventTracker.getInstance().onKVEventStart(this, eventID, label, new HashMap<String, String>());
    }

    /**
     * 结束计时事件
     */
    public void onKVEventEnd(String eventID, String label) {
        EventTracker.getInstance().onKVEventEnd(this, eventID, label);
    }

    /**
     * 内容中的第一个标题栏，没有时为null
     */
    protected CMTitleBar getTitleBar() {
        // When no bar is found the field stays null, so every call on such a screen searches the
        // whole view tree again.
        if (titleBar == null && getWindow() != null) {
            titleBar = findTitleBar(getWindow().getDecorView());
        }
        return titleBar;
    }

    private static CMTitleBar findTitleBar(View view) {
        // Depth-first in child order: the first bar reached wins, and a bar's own children are not
        // searched.
        if (view instanceof CMTitleBar) {
            return (CMTitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CMTitleBar bar = findTitleBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    public void setTitleBarText(int resId) {
        // getTitleBar fills titleBar as a side effect, so the field is non-null below; the same
        // guard makes every title bar setter a no-op on screens without a bar.
        if (getTitleBar() != null) {
            titleBar.setTitle(resId);
        }
    }

    public void setTitleBarText(String text) {
        if (getTitleBar() != null) {
            titleBar.setTitle(text);
        }
    }

    public void setTitleBarVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setBarVisibility(visibility);
        }
    }

    /**
     * @param style 0 无返回按钮，1 书架图标，2 箭头图标
     */
    public void setTitleBarBackStyle(int style) {
        if (getTitleBar() != null) {
            titleBar.setBackMode(style);
        }
    }

    public void setTitleBarSearchVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setSearchVisibility(visibility);
        }
    }

    public void setTitleBarSettingVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setSettingVisibility(visibility);
        }
    }

    public void setTitleBarMenuVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setMenuVisibility(visibility);
        }
    }

    public void setTitleBarBookStoreVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setBookstoreVisibility(visibility);
        }
    }

    public void setTitleBarListeningVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setListeningVisibility(visibility);
        }
    }

    public void setTitleBarWeatherVisibility(int visibility) {
        if (getTitleBar() != null) {
            titleBar.setWeatherVisibility(visibility);
        }
    }

    public void setTitleBarWeatherDescriptionArea(String area) {
        if (getTitleBar() != null) {
            titleBar.setWeatherArea(area);
        }
    }

    public void setTitleBarWeatherDescriptionInfo(String info) {
        if (getTitleBar() != null) {
            titleBar.setWeatherDescription(info);
        }
    }

    public void setTitleBarWeatherImage(String uri) {
        if (getTitleBar() != null) {
            titleBar.setWeatherImage(uri);
        }
    }

    /**
     * 听书按钮图标开始旋转
     */
    public void setTitleBarListeningStartAnimation() {
        if (getTitleBar() != null) {
            titleBar.startLoading();
        }
    }

    /**
     * 听书按钮图标停止旋转
     */
    public void setTitleBarListeningStopAnimation() {
        if (getTitleBar() != null) {
            titleBar.stopLoading();
        }
    }

    // Title bar buttons: nothing by default, screens override the ones they show.

    @Override
    public void onMenuClickListener() {
    }

    @Override
    public void onSearchClickListener() {
    }

    @Override
    public void onWlanRegistClickListener() {
    }

    @Override
    public void onSettingClickListener() {
    }

    @Override
    public void onBookStoreClickListener() {
    }

    @Override
    public void onListeningClickListener() {
    }

    @Override
    public void onWeatherClickListener() {
    }

    @Override
    public void onCatalogClickListener() {
    }

    /**
     * 返回按钮关闭当前界面
     */
    @Override
    public void onBackClickListener() {
        // Back finishes only this screen; the framework then shows the one below it, if any.
        finish();
    }
}
