/*
 * Carries the fields the file download kinds share. setData builds the body as usual, then may
 * swap the URL and reads the flexible flag, the content length and "Flag".
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

/**
 * downloadContent: the download authentication request, and the base of the file download
 * kinds, whose URL is the Bundle's "url" when given.
 */
public class downloadContent extends NativeRequest {

    private boolean flexible;

    private int contentLength;

    private String flag;

    @Override
    public void setData(Bundle bundle) {
        super.setData(bundle);
        if (bundle != null) {
            // A missing "url" keeps the default path, a slash plus the class name, such as
            // "/PartDownloadContent".
            if (bundle.getString("url") != null) {
                requestURL = bundle.getString("url");
            }
            flexible = bundle.getBoolean("isFlexible");
            // A missing key reads as 0.
            contentLength = bundle.getInt("contentLength");
            flag = bundle.getString("Flag");
        }
    }

    public boolean getIsFlexible() {
        return flexible;
    }

    public int getmDownloadContentLength() {
        return contentLength;
    }

    public String get_flag() {
        return flag;
    }
}
