/*
 * Builds a request bundle, hands it to the matching presenter together with a fresh ResultHandler,
 * and lets that handler relay the reply to the caller's GexinCallback on the main thread. The
 * singleton keeps the context given on its first creation.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.daoframework.GexinPushInfo;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.RecommendMsgClickPresenter;
import com.obletec.bplusc.presenter.SaveAOITokenPresenter;
import com.obletec.bplusc.util.StringUtil;

/**
 * 推送请求分发：保存个推令牌(saveAOIToken，命令100)，记录推送消息的点击(recommendMsgClick，命令101)。
 * 结果在主线程交给GexinCallback.onResult(结果码, 命令, 数据)。
 */
public class PushDispatcher {
    private static PushDispatcher instance = null;
    private Context context;

    private PushDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized PushDispatcher getInstance(Context context) {
        if (instance == null) {
            // Later calls with another context still get the first instance and its first context.
            instance = new PushDispatcher(context);
        }
        return instance;
    }

    /**
     * 保存令牌：个推的cid和当前帐号的手机号，没有cid时用全0令牌
     */
    public void dispatch(GexinCallback callback) {
        String cid = AppConfig.getClientId();
        if (StringUtil.isEmpty(cid)) {
            cid = "00000000000000000000000000000000";
        }
        Bundle params = new Bundle();
        params.putString("token", cid);
        params.putString("msisdn", com.neusoft.track.g.d.f());
        new SaveAOITokenPresenter(context, new ResultHandler(callback)).sendRequest(params);
    }

    /**
     * 记录用户点击的推送消息
     */
    public void dispatch(GexinPushInfo item, GexinCallback callback) {
        // A null item sends nothing, so the callback is never called.
        if (item == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("recommendId", item.getRecommendId());
        new RecommendMsgClickPresenter(context, new ResultHandler(callback)).sendRequest(params);
    }

    /**
     * 请求可能从后台线程发出，结果回到主线程
     */
    private static class ResultHandler extends Handler {
        private final GexinCallback callback;

        ResultHandler(GexinCallback callback) {
            // Bound to the main looper, so onResult runs on the main thread whatever thread posts
            // the reply.
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                // Maps arg1 to the result code, what to the command and obj to the data; a null
                // callback drops the reply.
                callback.onResult(msg.arg1, msg.what, msg.obj);
            }
        }
    }
}
