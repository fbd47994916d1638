/*
 * Forwards every tab tap to the navigation view's tabListener, including taps on the already
 * focused tab, and never changes focusTab itself. A repeat tap on a focused tab whose name matches
 * "TAB_TAG_BOOKSTORE", ignoring case, also sets the enabled flag before the listener is notified.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

class MainPageTabClickListener implements View.OnClickListener
{
    final MainPageBottomNavigationView navigation;

 
    MainPageTabClickListener(MainPageBottomNavigationView mainpagebottomnavigationview)
    {
        super();
        navigation = mainpagebottomnavigationview;
    }


    @Override
    public void onClick(View v)
    {
        String tag = v.getTag().toString();
        if (navigation.focusTab.equals(tag) && navigation.focusTab.equalsIgnoreCase("TAB_TAG_BOOKSTORE"))
        {
            navigation.enabled = true;
        }
        if (navigation.tabListener != null)
        {
            navigation.tabListener.onNavigate(tag);
        }

    }
}
