/*
 * Timer task that, when it fires, posts an empty message to the page's timeout handler if one is
 * set, then hides the loading indicator.
 */
package com.obletec.bplusc.websearch;

import java.util.TimerTask;

class LoadTimeoutTask extends TimerTask
{
    final WebSearchResultPage page;

    LoadTimeoutTask(WebSearchResultPage param)
    {
        page = param;
    }

    @Override
    public void run()
    {
        if (page.timeoutHandler != null)
        {
            page.timeoutHandler.sendEmptyMessage(0);
        }
        page.hideLoading();
    }
}
