package com.obletec.bplusc.login;

import android.content.Context;

import com.obletec.bplusc.bookshelf.OfflineSettingsSpan;

/**
 * Behaves exactly as OfflineSettingsSpan. It is a separate type for the login-fail DNS link.
 */
final class LoginFailLinkSpan extends OfflineSettingsSpan {

    LoginFailLinkSpan(Context context) {
        super(context);
    }
}
