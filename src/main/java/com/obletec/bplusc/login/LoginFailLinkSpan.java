package com.obletec.bplusc.login;

import android.content.Context;

/**
 * Behaves exactly as OfflineSettingsLinkSpan. It is a separate type for the login-fail DNS link.
 */
final class LoginFailLinkSpan extends OfflineSettingsLinkSpan {

    LoginFailLinkSpan(Context context) {
        super(context);
    }
}
