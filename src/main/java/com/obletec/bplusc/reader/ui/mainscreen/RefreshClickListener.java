/*
 * Click listener that calls refresh() on the page it was built with. BaseMainPageView attaches it
 * to the shared cancel button so that a retry tap reloads that page.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final BaseMainPageView pageView;

    RefreshClickListener(BaseMainPageView basemainpageview)
    {
        super();
        pageView = basemainpageview;
    }

    @Override
    public void onClick(View v)
    {
        pageView.refresh();
    }
}
