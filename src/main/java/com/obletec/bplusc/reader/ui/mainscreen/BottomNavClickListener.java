/*
 * Handles a tap on a bottom-navigation tab, identified by the tapped view's tag string. It logs
 * the tap when tracking is enabled. Only when the tag differs from the navigation view's focusTab
 * does it store the tag, refresh the tab state and notify tabListener, so re-tapping the focused
 * tab changes nothing beyond the optional log.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

import com.obletec.bplusc.util.EventTracker;

class BottomNavClickListener implements View.OnClickListener
{
    final BottomNavigationView navigationView;
 
    BottomNavClickListener(BottomNavigationView bottomnavigationview)
    {
        super();
        navigationView = bottomnavigationview;
    }

    @Override
    public void onClick(View v)
    {
        String tag = v.getTag().toString();
        if (EventTracker.enabled)
        {
            navigationView.logTabClick(tag);
        }
        if (!navigationView.focusTab.equals(tag))
        {
            navigationView.focusTab = tag;
            navigationView.updateTabState(navigationView.focusTab);
            if (navigationView.tabListener != null)
            {
                navigationView.tabListener.onNavigate(tag);
            }
        }
    }
}
