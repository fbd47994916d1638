/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat is never present here, so the service does nothing more.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Shares a message to a WeChat chat or to the moments timeline. */
public final class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;

        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;
    }
}
