/*
 * Singleton that drives push token registration and its retries. requestToken queues this object
 * on a PushTaskQueue, and sendItem remembers the item and hands it to PushDispatcher. Both report
 * back through onResult: command 100 goes to the token-save handler and 101 to the login handler.
 * Results update AppConfig's registered flag, upload statistics and reports, and on 7071 show an
 * ErrorDialog whose resend listener calls back into this manager.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.bplusc.daoframework.GexinPushInfo;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.nativerequest.saveAOIToken;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.ReportConfig;
import com.obletec.bplusc.util.StringUtil;

public class GexinTokenManager implements GexinCallback {

    private PushTaskQueue tokenRequester;
    private static GexinTokenManager instance = null;
    /**
     * Package-private so the resend listeners can read them. currentItem is the item last given to
     * sendItem and is cleared only by a 101 result of 0.
     */
    Context context;
    GexinPushInfo currentItem;
    
    private GexinTokenManager(Context context) {
        this.context = context;
        tokenRequester = new PushTaskQueue(context);
        AppConfig.init(context);
    }
    
    /**
     * Lazy and unsynchronized; the first Context is kept for good, and construction also runs
     * AppConfig.init with it.
     */
    public static GexinTokenManager getInstance(Context context) {
        
        if (instance == null) {
            instance = new GexinTokenManager(context);
        }
        
        return instance;
    }
    
    public void requestToken() {
        tokenRequester.enqueueMessage(this);
    }
    
    public void sendItem(GexinPushInfo item) {
        currentItem = item;//保存处理中的pushInfo对象
        PushDispatcher.getInstance(context).dispatch(item, this);
    }
    
    public void forwardToken(String token) {
        tokenRequester.enqueueWakeup(token);
    }
    
    @Override
    public void onResult(int resultCode, int command, Object params) {
        
        switch (command) {
            case 100: 
                handleSaveTokenResult(resultCode, params);
                break;
            case 101: 
                handleLoginResult(resultCode);
                break;
            default: 
                break;
        }
        
    }
    
    private void handleSaveTokenResult(int resultCode, Object params) {
        // Cleared first, so the uploadStats calls below never take the -2 result override.
        GexinSdkMsgReceiver.sendEnabled = false;
        String logInfo = "saveAOIToken resultCode:"+resultCode ;
        switch (resultCode) {
            
            // Marks the token unregistered and shows at most one ErrorDialog, whose retry calls
            // requestToken. Statistics use source 5 with no stored cid, or 1 with one.
            case 7071:
                AppConfig.setTokenRegistered(false);
                if (!ErrorDialog.isShowing(context)) {
                    ErrorDialog errorDialog = new ErrorDialog(context);//创建异常提示弹出框
                    errorDialog.show(true, "7071", new ResendTokenListener(this));
                }
                
                if (StringUtil.isEmpty(AppConfig.getGexinCid()))
                    GexinStatUploader.uploadStats(context, 5, resultCode);
                else
                    GexinStatUploader.uploadStats(context, 1, resultCode);
                break;
            // Success uses source 0 with a stored cid and 4 without. The codeBase + 3 report,
            // carrying the cid, is sent only for a valid token.
            case 0:  
                AppConfig.setTokenRegistered(true);
                if (!StringUtil.isEmpty(AppConfig.getGexinCid()))
                    GexinStatUploader.uploadStats(context, 0, resultCode);
                else
                    GexinStatUploader.uploadStats(context, 4, resultCode);
                
                if (isValidToken(params)) {
                    String tag = ReportConfig.tagPrefix + (ReportConfig.codeBase + 3);
                    logInfo += "_"+AppConfig.getGexinCid();
                    ErrorReporter.getInstance().report(tag, logInfo);
                }
                
                break;
            // Leaves the registered flag unchanged and uploads no statistics; it only reports
            // under codeBase + 4 for a valid token.
            case -1: 
                if(isValidToken(params)){
                    String tag = ReportConfig.tagPrefix + (ReportConfig.codeBase + 4);
                    ErrorReporter.getInstance().report(tag, logInfo);
                }
                break;  
            // Any other code marks the token unregistered. Statistics use source 1 for a valid
            // token and 5 otherwise, and the codeBase + 5 error report goes out only for a valid
            // token.
            default: 
                AppConfig.setTokenRegistered(false);
                if (isValidToken(params))
                    GexinStatUploader.uploadStats(context, 1, resultCode);
                else
                    GexinStatUploader.uploadStats(context, 5, resultCode);
                
                if (isValidToken(params)) {
                    String tag = ReportConfig.tagPrefix + (ReportConfig.codeBase + 5);
                    ErrorReporter.getInstance().reportError(tag, logInfo, "saveAOIToken", "", resultCode+"");
                }
                break; 
        }
        // Persists the flag changes; it runs after every branch.
        AppConfig.save();
    }
    
    /**
     * Valid only when params is a saveAOIToken whose cid differs from the fixed constant
     * GexinStatUploader falls back to, and whose msisdn is non-empty. Null is invalid.
     */
    private boolean isValidToken(Object params) { //是否是有效的令牌
        saveAOIToken token = null;
        if (params instanceof saveAOIToken) 
            token = (saveAOIToken) params;
        else 
            return false;
        
        return !"00000000000000000000000000000000".equals(token.getCid()) && 
               !TextUtils.isEmpty(token.getMsisdn());
    }
    
    private void handleLoginResult(int result) {
        
        switch (result) {
            case 0: 
               currentItem = null;
               break;
            // Offers a retry through ResendPendingListener, which resends currentItem; this is why
            // currentItem is kept until a 0 result.
            case 7071:
                if (!ErrorDialog.isShowing(context)) {
                    ErrorDialog errorDialog = new ErrorDialog(context);
                    errorDialog.show(true, "7071", new ResendPendingListener(this));
                }  
                break;
            default: 
                break;
        }
    }
}
