/*
 * Body of the worker thread started by WxApiRequest's request methods. It performs the GET, then
 * posts the reply text under the key "response" to the owner's Handler. Message.what carries the
 * request type's ordinal so WxResponseHandler can tell the three calls apart.
 */
package com.solraren.client.wxapi;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

class WxRequestTask implements Runnable {

    final WxApiRequest owner;
    
    WxRequestTask(WxApiRequest owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        // A failed request yields null, which is still put in the bundle, so the receiver gets a
        // null response string.
        String response = this.owner.httpGet(WxApiRequest.defaultInput);
        // The response body carries tokens, so only its length is logged.
        Logger.info("RequestOfMM", "response length = "
                + (response == null ? "null" : String.valueOf(response.length())));
        bundle.putString("response", response);
        message.what = this.owner.requestType.ordinal();
        message.setData(bundle);
        // sendMessage queues the message on the Handler's own thread, so parsing happens there and
        // not on this worker.
        this.owner.handler.sendMessage(message);
    }
}
