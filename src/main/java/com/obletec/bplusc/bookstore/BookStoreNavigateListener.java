/*
 * Reacts to bottom-navigation tab changes in the book store by either showing the matching content
 * or starting the login flow, then reports one analytics event for the tab. The recommend,
 * classification and rank tabs reuse the single webPage of BookStoreMainView: each loads its own
 * URL, scrolls to the top and calls switchTab with index 0, 1 or 2. Discovery and personal switch
 * to separate views instead. All state it touches belongs to the BookStoreMainView it is given.
 */
package com.obletec.bplusc.bookstore;

import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageTabListener;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.Logger;

/**
 * 监听底导航栏切换
 *
 */
class BookStoreNavigateListener implements MainPageTabListener {

    /**
     * The book store screen whose webPage, URLs and view-switching methods every branch drives.
     */
    final BookStoreMainView view;
    BookStoreNavigateListener(BookStoreMainView view){
        this.view = view;
    }

    @Override
    public void onNavigate(String tabTag) {
        String event = "";
        Logger.debug("BookStoreMainView", "OnNavigateListener() tabTag" + tabTag);

        // 离开个人页面时，重置未登录状态下的个人页面
        if (!"TAB_TAG_PERSONAL".equalsIgnoreCase(tabTag) && view.webPage.isPersonalUnLogin()) {
            view.webPage.setPersonalView();
        }

        if (tabTag.equalsIgnoreCase("TAB_TAG_RECOMMEND")) {
            event = "bookstore_enterRecommend";
            if (!LoginModel.isLoggedIn()) {
                LocalLoginUtil.getInstance(view.activity).startWithIntent(null, 1);
            } else {
                view.webPage.loadUrl(view.recommendUrl, false);
                view.webPage.scrollTo(0, 0);
                view.switchTab(0);
            }
        } else if (tabTag.equalsIgnoreCase("TAB_TAG_CLASSIFICATION")) {
            event = "bookstore_enterClass";
            if (!LoginModel.isLoggedIn()) {
                LocalLoginUtil.getInstance(view.activity).startWithIntent(null, 1);
            } else {
                view.webPage.loadUrl(view.tsflUrl, false);
                view.webPage.scrollTo(0, 0);
                view.switchTab(1);
            }
        } else if (tabTag.equalsIgnoreCase("TAB_TAG_RANK")) {
            event = "bookstore_enterRank";
            if (!LoginModel.isLoggedIn()) {
                LocalLoginUtil.getInstance(view.activity).startWithIntent(null, 1);
            } else {
                view.webPage.loadUrl(view.sortUrl, false);
                view.webPage.scrollTo(0, 0);
                view.switchTab(2);
            }
        } else if (tabTag.equalsIgnoreCase("TAB_TAG_FIND")) {
            event = "bookstore_enterDiscovery";
            // Offline, discovery and personal are shown without a login check; a logged-out user
            // is sent to login only when a network is available.
            if (NetworkState.getInstance().isNetworkAvailable()) {
                if (LoginModel.isLoggedIn()) {
                    view.showDiscoveryView();
                } else {
                    LocalLoginUtil.getInstance(view.activity).startWithIntent(null, 5);
                }
            } else {
                view.showDiscoveryView();
            }

        } else {
            event = "bookstore_enterPerson";
            if (NetworkState.getInstance().isNetworkAvailable()) {
                if (LoginModel.isLoggedIn()) {
                    Analytics.onEvent(view.activity,"person_click");
                    view.showPersonalView();
                } else {
                    LocalLoginUtil.getInstance(view.activity).startWithIntent(null, 4);
                }
            } else {
                Analytics.onEvent(view.activity,"person_click");
                view.showPersonalView();
            }

        }

        // Every branch assigns event, so the empty default is never what gets tracked.
        view.trackEvent(event);
    }

}
