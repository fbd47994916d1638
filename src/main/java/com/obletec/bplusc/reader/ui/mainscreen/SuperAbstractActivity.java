/*
 * Activity base that hosts switchable Page views in a content view supplied by the subclass and
 * stacks shared loading, Logion loading, cancel-retry and error overlays above them. showTab is
 * the central step. It adds the overlays on its first call, creates the page for a tab key through
 * createPage when needed, swaps the previous page's view out and the new one in beneath the
 * overlays, and moves the stop, save, pause, update and resume calls from the old page to the new
 * one. Activity lifecycle, context-menu and key events go to the current page. The overlay methods
 * toggle visibility and remember a LoadingHint listener that Back or a tab switch cancels.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.solraren.client.R;

import java.util.HashMap;

/**
 * Activity基类，在ContentView上追加加载、取消重试及异常错误提示视图
 */
public abstract class SuperAbstractActivity extends SupportActivity
{

    protected final HashMap pageMap = new HashMap(); // 所有的Page列表

    protected Page currentPage; // 当前Page

    protected Page previousPage; // 上一个活动Page

    /**
     * The subclass's createPage fills this map. showTab looks pages up with the tab HashMap as
     * key, so maps with equal contents find the same page.
     */
    protected HashMap pageMapByTab = new HashMap(); // 所有的Page的Tab的列表

    protected HashMap previousTab = new HashMap(); // 上一个活动的Page的Tab

    protected HashMap currentTab = new HashMap(); // 当前Page的Tab

    private LoadingHintView loadingHintView;

    private LogionLoadingHintView logionLoadingHintView;

    private LoadingCancelView cancelView;

    private TextView cancelTitle;

    private TextView cancelSubtitle;

    private TextView cancelHint;

    private Button cancelButton;

    private LinearLayout errorView;

    private ViewGroup.LayoutParams layoutParams;

    /**
     * True until the first showTab, which is when the overlays are added to the content view.
     */
    private boolean firstShow;

    /**
     * Cancel callback for the loading overlay currently shown. Back or a tab switch invokes it,
     * and it is cleared whenever either loading overlay is hidden.
     */
    private LoadingHint hintListener;

    private HashMap focusTabs = new HashMap(); // 各Page的焦点Tab列表

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        AppConfig.init(this);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        // The overlays are inflated without a parent and attached only on the first showTab;
        // before that, showing them just changes the visibility of detached views.
        loadingHintView = (LoadingHintView) layoutInflater.inflate(R.layout.loading_data_hint,
            null);
        logionLoadingHintView = (LogionLoadingHintView) layoutInflater.inflate(
            R.layout.logion_loading_data_hint, null);
        logionLoadingHintView.setBackgroundColor(ColorUtil.getColor(R.color.Loading_Background));

        cancelView = (LoadingCancelView) layoutInflater.inflate(R.layout.loading_data_cancel_view,
            null);
        cancelTitle = (TextView) cancelView.findViewById(R.id.loading_data_cancel_view1);
        cancelSubtitle = (TextView) cancelView.findViewById(R.id.loading_data_cancel_view3);
        cancelHint = (TextView) cancelView.findViewById(R.id.loading_data_cancel_view2);
        cancelButton = (Button) cancelView.findViewById(R.id.loading_data_cancel_button);

        errorView = (LinearLayout) layoutInflater.inflate(R.layout.loading_data_error_view, null);

        firstShow = true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (currentPage != null)
        {
            currentPage.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (currentPage != null)
        {
            currentPage.onPause();
            currentPage.setResumed(true);
        }

    }

    @Override
    protected void onDestroy()
    {
        // Each page created for a tab gets onDestroy before clear() runs. This must happen first,
        // because clear() empties pageMapByTab and sets it to null.
        for (Object tabName : pageMapByTab.keySet()) {
            Page page = (Page) pageMapByTab.get(tabName);
            if (page != null) {
                page.onDestroy();
            }
        }

        clear();

        loadingHintView = null;
        logionLoadingHintView = null;
        cancelView = null;
        errorView = null;
        layoutParams = null;

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the focused tab of each page that registered a FocusTabHolder, under the key
        // "currentTab".
        HashMap saveFocus = getFocusTabs();
        if (saveFocus != null)
        {
            outState.putSerializable("currentTab", saveFocus);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    /*
     * 将菜单事件分发
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {

        if (null != currentPage)
        {
            // The current page adds its items first, then the activity's default handling runs.
            currentPage.onCreateContextMenu(menu, v, menuInfo);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    /*
     * 将菜单事件分发
     */
    public boolean onContextItemSelected(MenuItem item)
    {

        // The page's return value is ignored; the result comes from the superclass.
        if (null != currentPage)
            currentPage.onContextItemSelected(item);

        return super.onContextItemSelected(item);
    }

    /*
     * 返回键：加载提示可见时取消加载，否则关闭Activity
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // If a loading overlay is visible, Back cancels the load through hintListener, hides both
        // loading overlays and consumes the key. Otherwise Back calls finish() and the event still
        // falls through to the dispatch below, which goes to the current page when there is one.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (loadingHintView != null && loadingHintView.getVisibility() == View.VISIBLE
                || logionLoadingHintView != null && logionLoadingHintView.getVisibility() == View.VISIBLE)
            {
                if (hintListener != null)
                {
                    hintListener.onCancel();
                }
                hideLoadingHint();
                hideLogionLoadingHint();
                return true;
            }
            finish();
        }
        return currentPage != null ? currentPage.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    /**
     * 显示Tab下内容
     * 
     * @param newTab
     */
    public final void showTab(HashMap newTab)
    {
        if (getContentView() != null)
        {
            // The overlays are added after any existing children, so they sit above the page
            // views, which showTab inserts at index 0. Only the cancel view and its button start
            // visible.
            if (firstShow)
            {
                getContentView().addView(loadingHintView, layoutParams); // 最后一层增加Loading显示
                getContentView().addView(logionLoadingHintView, layoutParams);
                getContentView().addView(cancelView, layoutParams); // 最后一层增加取消重试显示
                getContentView().addView(errorView, layoutParams); // 最后一层增加异常错误显示

                cancelView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                loadingHintView.setVisibility(View.GONE);
                logionLoadingHintView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
        } // end if

        // Switching tabs cancels any pending load and hides the loading overlay before the new
        // page is shown.
        if (hintListener != null)
        {
            hintListener.onCancel();
        }
        hideLoadingHint();

        firstShow = false;

        previousTab = currentTab;
        currentTab = newTab;

        // 如果创建页面
        if (pageMapByTab.get(currentTab) == null)
        {
            // createPage is expected to store a page in pageMapByTab under this key; if it does
            // not, the error view is used as the current page below.
            createPage(currentTab);
        }

        previousPage = currentPage;
        currentPage = (Page) pageMapByTab.get(currentTab);
        if (currentPage == null)
        {
            currentPage = (Page) errorView;
        }

        // An ordinary page view is removed from the content view. The error view is only hidden,
        // because it stays attached as an overlay.
        View previousView = (View) previousPage;
        if (!(previousView instanceof LoadingErrorView))
        {
            getContentView().removeView(previousView);
        }
        else
        {
            hideErrorView();
        }

        // The instanceof test passes for any non-null page, so curView is null only when
        // currentPage is null.
        View curView = (View) (currentPage instanceof Page ? currentPage : null);

        if (curView != null)
        {
            if (!(curView instanceof LoadingErrorView))
            {
                // Index 0 keeps the page beneath the overlays.
                getContentView().addView(curView, 0);
            }
            else
            {
                showErrorView();
            }
        }

        // Tabs are compared by reference, so passing the same map object again only resumes the
        // current page, while an equal but distinct map goes through the full switch. On a switch,
        // the previous page is stopped, saves its state and is paused before the new page receives
        // the tab map and resumes.
        if (currentTab != previousTab)
        {
            stopPage(null, false);
            if (previousPage != null)
            {
                previousPage.savePageVariables();
                previousPage.onPause();
            }
            currentPage.updatePageVariables(newTab);
            currentPage.onResume();
        }
        else
        {
            currentPage.onResume();
        }

        getContentView().requestLayout();

    }

    /**
     * 停止页面
     * 
     * @param tabName
     * @param isCurPage
     */
    protected void stopPage(String tabName, boolean isCurPage)
    {

        // tabName is not consulted; isCurPage selects which page receives onStop.
        Page page = isCurPage ? currentPage : previousPage;
        if (page != null)
        {
            page.onStop();
        }
    }

    /**
     * 功能描述: 获取网络加载取消按钮
     */
    public Button getCancelButton()
    {
        return cancelButton;
    }

    /**
     * 展示加载数据显示控件
     */
    public void showLoadingHint(LoadingHint listener)
    {
        // Does nothing once clear() has released the overlays. Otherwise it hides the other
        // overlays, brings the plain loading overlay to the front, calls startLoading and stores
        // the listener for cancellation by Back or a tab switch.
        if (cancelView != null)
        {
            cancelView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            logionLoadingHintView.setVisibility(View.GONE);
            loadingHintView.setVisibility(View.VISIBLE);
            loadingHintView.bringToFront();
            loadingHintView.startLoading();

            this.hintListener = listener;
        } // end if
    }

    public void showLogionLoadingHint(LoadingHint listener)
    {

        // Requires the overlays created in onCreate that clear() has not yet released; unlike
        // showLoadingHint, it has no null guard.
        cancelView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        loadingHintView.setVisibility(View.GONE);

        logionLoadingHintView.setVisibility(View.VISIBLE);
        logionLoadingHintView.bringToFront();
        logionLoadingHintView.startLoading();

        this.hintListener = listener;
    }

    /**
     * 隐藏加载数据显示控件
     */
    public void hideLoadingHint()
    {
        if (loadingHintView != null)
        {
            loadingHintView.stopLoading();
            loadingHintView.setVisibility(View.GONE);
            // Clearing the listener here means a hidden load can no longer be cancelled by Back or
            // a tab switch.
            this.hintListener = null;
        } // end if
    }

    public void hideLogionLoadingHint()
    {
        if (logionLoadingHintView != null)
        {
            logionLoadingHintView.stopLoading();
            logionLoadingHintView.setVisibility(View.GONE);
            this.hintListener = null;

        } // end if
    }

    /**
     * 展示加载失败后 提供给用户的取消重试控件
     */
    public void showCancelView()
    {
        try
        {
            errorView.setVisibility(View.GONE);
            // The colours and the button background are re-read from ColorUtil each time the view
            // is shown.
            cancelView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
            cancelView.setVisibility(View.VISIBLE);

            cancelTitle.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
            cancelSubtitle.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));

            cancelButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.button_background));
            cancelButton.setVisibility(View.VISIBLE);

            cancelView.bringToFront();
            // The no-network hint is shown only when the network type is neither WIFI nor
            // MOBILE_NET.
            if (NetworkState.getInstance().getNetworkType() != NetworkType.WIFI
                    && NetworkState.getInstance().getNetworkType() != NetworkType.MOBILE_NET)
            {
                cancelHint.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
                cancelHint.setVisibility(View.VISIBLE);
            }
            else
            {
                cancelHint.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Any exception is printed, and the overlay may be left partly updated.
            e.printStackTrace();
        }
    }

    /**
     * 展示异常错误提示控件
     */
    public void showErrorView()
    {
        // Showing the error view also stops and hides the loading overlay, clears its listener and
        // hides the cancel view.
        hideLoadingHint();
        cancelView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
    }

    /**
     * 隐藏取消重试显示
     */
    public void hideCancelView()
    {
        if (cancelView != null)
        {
            cancelView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

        } // end if
    }

    /**
     * 隐藏错误提示控件
     */
    public void hideErrorView()
    {
        if (errorView != null)
        {
            errorView.setVisibility(View.GONE);
        } // end if
    }

    /**
     * 功能描述: 根据故事树来创建Page
     * 
     * @param storyKey
     */
    protected abstract void createPage(final HashMap storyKey);

    /**
     * 功能描述: 获取ContentView
     * 
     * @return ContentView
     */
    protected abstract ViewGroup getContentView();

    public void putFocusTab(String tabName, FocusTabHolder focusTabHolder)
    {
        // Registers one holder per page name; a later call with the same name replaces it.
        focusTabs.put(tabName, focusTabHolder);
    }

    public HashMap getFocusTabs()
    {
        // Builds a fresh map from name to focus tab on every call, skipping null holders, so
        // callers can keep or serialize it without touching focusTabs.
        HashMap focusTabResult = new HashMap();
        for (Object tabName : focusTabs.keySet())
        {
            FocusTabHolder curHolder = (FocusTabHolder) focusTabs.get(tabName);
            if (curHolder != null)
            {
                focusTabResult.put(tabName, curHolder.getFocusTab());
            }
        }
        return focusTabResult;
    }

    /**
     * 功能描述:获取加载视图
     */
    public View getLoadingHintView()
    {
        return loadingHintView;
    }

    /**
     * 功能描述:获取加载视图
     */
    public View getLogionLoadingHintView()
    {
        return logionLoadingHintView;
    }

    @Override
    public void clear()
    {
        // Releases every overlay and empties the page and tab maps. Afterwards showTab and the
        // show methods depend on the released fields, while the hide methods and showLoadingHint
        // are null-guarded.
        this.hintListener = null;
        if (loadingHintView != null)
        {
            loadingHintView.release();
            loadingHintView.destroyDrawingCache();
            loadingHintView = null;
        }
        if (logionLoadingHintView != null)
        {
            logionLoadingHintView.release();
            logionLoadingHintView = null;
        }
        if (cancelView != null)
        {
            cancelView.release();
            cancelView = null;
        }
        if (errorView != null)
        {
            errorView.removeAllViews();
            errorView.setBackgroundDrawable(null);
            errorView = null;
        }
        cancelTitle = null;
        cancelSubtitle = null;
        cancelHint = null;
        if (cancelButton != null)
        {
            cancelButton.setBackgroundDrawable(null);
            cancelButton = null;
        }
        layoutParams = null;

        currentPage = null;
        previousPage = null;

        // pageMap is final, so it is emptied but kept; the other maps are also set to null.
        if (pageMap != null)
        {
            pageMap.clear();
        }
        if (pageMapByTab != null)
        {
            pageMapByTab.clear();
            pageMapByTab = null;
        }
        if (previousTab != null)
        {
            previousTab.clear();
            previousTab = null;
        }
        if (currentTab != null)
        {
            currentTab.clear();
            currentTab = null;
        }
        if (focusTabs != null)
        {
            focusTabs.clear();
            focusTabs = null;
        }

        super.clear();
    }

}
