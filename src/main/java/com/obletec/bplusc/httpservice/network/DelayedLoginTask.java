/*
 * Runnable that asks the LoginModel singleton to send its token request; sendLoginSms posts it one
 * minute after the login SMS is sent.
 */
package com.obletec.bplusc.httpservice.network;

import android.content.Context;

import com.obletec.bplusc.login.LoginModel;

class DelayedLoginTask implements Runnable {

    final SmsLoginHelper owner;
    final Context context;

    DelayedLoginTask(SmsLoginHelper helper, Context ctx) {
        owner = helper;
        context = ctx;
    }

    @Override
    public void run() {
        LoginModel.getInstance(context).sendTokenRequest();
    }
}
