/*
 * Turns a raw push message into navigation. handleMessage parses the JSON with GexinMessageParser.
 * A single item is routed by its cid and sn to a start method or saved to PushStore, and two or
 * more items go together to the multi-item screen. Each start method launches GexinWakeup with a
 * boolean flag extra naming the jump kind, plus the item data under "GexinItemData". The singleton
 * keeps the Context from its first getInstance call.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.book.PushStore;
import com.obletec.bplusc.daoframework.GexinPushInfo;
import com.obletec.bplusc.util.Logger;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class GexinJumpManager {
    
    public final String msgType = "3";
    private Context context;
    public static GexinJumpManager instance = null;
    
    private GexinJumpManager(Context context) {
        this.context = context;
    }
    
    /**
     * Lazily creates the shared instance without synchronization; later calls return it and ignore
     * their Context argument.
     */
    public static GexinJumpManager getInstance(Context context) {
        
        if (instance == null) {
            instance = new GexinJumpManager(context);
        }
        
        return instance;
    }
    
    public void handleMessage(String message) {
        GexinMessageParser parser = null;
        try {
            parser = new GexinMessageParser(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        LinkedList items = parser.getItems();
        if (items.size() == 0) {
            return;
        }
        if (items.size() == 1) {
            GexinPushInfo itemData = (GexinPushInfo) items.get(0);
            if ("1".equals(itemData.getCid())||"2".equals(itemData.getCid())) {
                Logger.debug("GexinSdkMsgReceiver", "startNewsReadPaper");
                startNewsReadPaper(itemData);
            } else if (msgType.equals(itemData.getSn())&&("5".equals(itemData.getCid())||"6".equals(itemData.getCid()))) {
                Logger.debug("GexinSdkMsgReceiver", "noticeLocalBookshelf");
                itemData.setNotifyId(String.valueOf(System.currentTimeMillis()));
                itemData.setChannel("0");
                PushStore.getInstance().save(itemData);

            } else if ("5".equals(itemData.getCid())||"6".equals(itemData.getCid())||    
                    "3".equals(itemData.getCid())) {
                Logger.debug("GexinSdkMsgReceiver", "startAbstractPaper");
                startAbstractPaper(itemData);
            }
            
        } else {
            startMultiNewsPaper(items);
        }

    }
    
    public void startNewsReadPaper(GexinPushInfo pushInfo) {
        Logger.info("tag", "startNewsReadPaper : url = " + pushInfo.getAppId());
        Intent it = new Intent(context, GexinWakeup.class);
        it.putExtra("jump_information", true);
        it.putExtra("URL", pushInfo.getAppId());
        it.putExtra("GexinItemData", pushInfo);
        it.putExtra("isBackNewsPaper", true);// 是否是在新闻阅读页中内部跳转，这里为真
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity, and
        // Android rejects starting an activity from a non-Activity context without it.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(it);
    }
    
    public void startAbstractPaper(GexinPushInfo pushInfo) {
        Logger.info("tag", "startAbstractPaper : url = " + pushInfo.getAppId());
        Intent it = null;

        it = new Intent(context, GexinWakeup.class);
        it.putExtra("jump_push_inf", true);
        it.putExtra("URL", pushInfo.getAppId());
        it.putExtra("GexinItemData", pushInfo);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(it);
    }
    
    public void startMultiNewsPaper(List items) {
        Intent intent = new Intent(context, GexinWakeup.class);
        intent.putExtra("JUMP_MUL_NEWSPAPER", true);
        intent.putExtra("GexinItemData", (Serializable) items);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
