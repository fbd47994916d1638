/*
 * Login task that, when run, marks the host as pull-refreshing and asks it to refresh.
 */
package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.login.LoginTask;

class RefreshTask extends LoginTask
{
    final RecentlyReadMoreView host;

    RefreshTask(RecentlyReadMoreView host)
    {
        this.host = host;
    }

    @Override
    public void execute()
    {
        host.pullRefreshing = true;
        host.refresh();
    }
}
