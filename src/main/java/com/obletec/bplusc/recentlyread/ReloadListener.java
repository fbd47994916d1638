/*
 * Cancel handler for the loading hint. It sets the host's loading flag, which makes
 * RecentlyReadHandler ignore the next reply's data, and hides the progress.
 */
package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.reader.ui.mainscreen.LoadingHint;

class ReloadListener implements LoadingHint
{
    final RecentlyReadMoreView host;

    ReloadListener(RecentlyReadMoreView host)
    {
        this.host = host;
    }

    @Override
    public void onCancel()
    {
        host.loading = true;
        host.setProgressVisible(false);
    }
}
