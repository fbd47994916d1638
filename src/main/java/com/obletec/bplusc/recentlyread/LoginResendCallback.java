/*
 * Receives the outcome of the login error dialog. After a successful re-login it re-issues the
 * recently-read bookmark request. It cancels any running loader first, so that replies reaching
 * the host's handler come from only one loader.
 */
package com.obletec.bplusc.recentlyread;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.presenter.NewBookmarkPresenter;

class LoginResendCallback implements LoginResendListener
{
    final RecentlyReadHandler handler;
    final int what;

    LoginResendCallback(RecentlyReadHandler handler, int what)
    {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void resendRequest(boolean relogin)
    {
        if (relogin) {
            // Only a failed message with event code 37 is retried. It is skipped when pendingLoad
            // is already set from received data.
            if ((37 == what)
                    && !handler.host.pendingLoad) {

                if (null != handler.host.bookmarkLoader) {
                    handler.host.bookmarkLoader.cancel();
                    handler.host.bookmarkLoader = null;
                }

                handler.host.bookmarkLoader =
                        new NewBookmarkPresenter(handler.host.mParent,
                                handler.host.handler);
                // The bookmark request is sent with an empty bundle.
                Bundle bundle = new Bundle();
                handler.host.bookmarkLoader.request(bundle);

            }
        }

    }
}
