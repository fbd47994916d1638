/*
 * Builds one pipe-separated statistics record about push registration and passes its bytes, with
 * the current time in milliseconds as a string, to com.igexin.c.a_2.a().a. Field order follows the
 * comment above the message. Values come from AppConfig, DeviceInfo, the SMS login helper and the
 * send flags in GexinSdkMsgReceiver.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookTimeParser;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.igexin.sdk.aidl.ClientidInfo;

public class GexinStatUploader {
    
    public static void uploadStats(Context context, int sourceType, int resultCode) {

        // A null context falls back to CMActivity.getCurrentActivity(); if that is null too,
        // nothing is uploaded.
        Context activity = null;
        if (context == null) {
            activity = CMActivity.getCurrentActivity();
        } else {
            activity = context;
        }
        
        String time = BookTimeParser.formatTime(System.currentTimeMillis());
        
        String cid = AppConfig.getGexinCid();
        // A cid stored in AppConfig wins. Only when it is empty is one asked from
        // com.igexin.c.a_2.a(), and if that yields nothing, a fixed constant fills the field.
        if (StringUtil.isEmpty(cid)) {
            
            cid = null;
            if (com.igexin.c.a_2.a() != null) {
                
                ClientidInfo info = com.igexin.c.a_2.a().c(activity);
                if (info != null) {
                    cid = info.a();
                }
            }
            
            if (StringUtil.isEmpty(cid)) {
                cid = "00000000000000000000000000000000";
            }
        }
        
        String ptk = DeviceInfo.getPtk();
        String ctk = SmsLoginHelper.getInstance().getSmsToken();
        // loginType is -1 when logged out. The user type field maps AppConfig.getLoginType() 4 to
        // 1, -1 to 0 and any other value to 2, whatever the login state.
        int loginType = LoginModel.isLoggedIn() ? AppConfig.getLoginType() : -1;
        
        // The caller's resultCode survives only when sendPending is true and sendEnabled is false.
        // sendPending false gives -1, and both flags true gives -2.
        if (!GexinSdkMsgReceiver.sendPending) {
            resultCode = -1;
        } else if (GexinSdkMsgReceiver.sendEnabled && GexinSdkMsgReceiver.sendPending) {
            resultCode = -2;
        }
        
        // time|cid|ptk|token|ctk|imei|sourceType|loginType|resultCode|userType|messageCode
        String msg = time + "|" + 
                (cid) + 
                "|" + 
                ptk + 
                "|" + 
                AppConfig.getToken() + 
                "|" + 
                ctk + 
                "|" + 
                DeviceInfo.getImei() + 
                "|" + 
                sourceType + 
                "|" + 
                loginType + //登陆类型
                "|" + 
                resultCode + //注册结果
                "|" + 
                ((AppConfig.getLoginType() == -1 || AppConfig.getLoginType() == 4)?(AppConfig.getLoginType() == 4?1:0):2) + //用户类型
                "|" + 
                AppConfig.getMessageCode();//短信代码 
                
        // The upload is skipped silently when either value is null, and any exception from it is
        // only printed.
        if (com.igexin.c.a_2.a() != null && activity != null) {
            try {
                
                com.igexin.c.a_2.a().a(activity, System.currentTimeMillis()+"", msg.getBytes());
                
                Logger.debug("GexinSdkMsgReceiver", "gexinMessageUpload message =" + msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
