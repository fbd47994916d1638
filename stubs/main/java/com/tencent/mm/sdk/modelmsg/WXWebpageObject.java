/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.modelmsg;

/** A web page link as message content. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    /**
     * The SDK's object also has extInfo.
     */
    public String webpageUrl;
}
