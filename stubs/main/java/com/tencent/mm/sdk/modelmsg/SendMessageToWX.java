/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Shares a message to a WeChat chat or to the moments timeline. */
public final class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;

        /**
         * The SDK also defines WXSceneFavorite (2); this stub has only chat and timeline.
         */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wechat.scene", scene);
            bundle.putString("wechat.message.title", message.title);
            bundle.putString("wechat.message.description", message.description);
            bundle.putByteArray("wechat.message.thumbData", message.thumbData);
            // Only a web page object travels; the SDK's message carries other media object types
            // too, such as text and image.
            if (message.mediaObject instanceof WXWebpageObject) {
                bundle.putString("wechat.message.webpageUrl", ((WXWebpageObject) message.mediaObject).webpageUrl);
            }
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scene = bundle.getInt("wechat.scene");
            message = new WXMediaMessage();
            message.title = bundle.getString("wechat.message.title");
            message.description = bundle.getString("wechat.message.description");
            message.thumbData = bundle.getByteArray("wechat.message.thumbData");
            if (bundle.containsKey("wechat.message.webpageUrl")) {
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = bundle.getString("wechat.message.webpageUrl");
                message.mediaObject = page;
            }
        }
    }

    /** WeChat's answer to a share. */
    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
