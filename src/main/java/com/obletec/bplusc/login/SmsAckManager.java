/*
 * Stores the SMS login record as an XML properties file and uploads it. save writes
 * SmsLoginManager's fields, reload reads them back, send turns the file into request parameters,
 * and reset clears both memory and the file. Every path is ackDir plus a fixed file name, and the
 * name save picks depends on LoginModel.smsAckPending.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.SmsLoginInfoAckPresenter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 短信登录回执：把SmsLoginManager的记录存成smsDirectloginAck.xml，用smsLoginInfoAck上报（结果为消息116）。
 * 上一条回执还在上报时（LoginModel.smsAckPending）新记录存为smsDirectloginAck001.xml，上报成功后再接替。
 */
public final class SmsAckManager {

    private static final String TAG = "SmsAckManager";

    private static final String ACK_FILE = "smsDirectloginAck.xml";

    private static final String PENDING_ACK_FILE = "smsDirectloginAck001.xml";

    /** 回执文件所在目录（以"/"结尾） */
    public static String ackDir;

    static {
        // Any failure while resolving the data directory is caught, so class loading never fails.
        try {
            ackDir = StoragePaths.getDataDir();
        } catch (Exception e) {
            ackDir = "";
        }
    }

    private SmsAckManager() {
    }

    /** 清空内存中的记录并删除已上报的回执文件 */
    public static void reset() {
        SmsLoginManager.getInstance().clear();
        // Only the main file is deleted; the 001 file is left in place.
        new File(ackDir + ACK_FILE).delete();
    }

    /** 把SmsLoginManager的记录写入回执文件 */
    public static void save() {
        SmsLoginManager manager = SmsLoginManager.getInstance();
        // The keys written here are the same keys that reload and send read back.
        Properties props = new Properties();
        // put skips nulls because Properties rejects null values; a missing key later reads back
        // as null, so null fields survive the round trip.
        put(props, "loginType", manager.getLoginType());
        put(props, "deviceId", manager.getDeviceId());
        put(props, "timestamp", manager.getTimestamp());
        SmsLoginManager.SmsInfo sms = manager.getSmsInfo();
        put(props, "smsPort", sms.port);
        put(props, "smsContent", sms.content);
        put(props, "smsDetail", sms.detail);
        put(props, "smsResultCode", sms.resultCode);
        SmsLoginManager.StateInfo state = manager.getStateInfo();
        put(props, "tokenState", state.state);
        put(props, "tokenResultCode", state.resultCode);
        SmsLoginManager.SessionInfo session = manager.getSessionInfo();
        put(props, "tokenFlag", session.tokenFlag);
        put(props, "token", session.token);
        put(props, "sessionLoginType", session.loginType);
        put(props, "message", session.message);
        put(props, "state", session.state);
        put(props, "resultCode", session.resultCode);

        // When smsAckPending is true, the record goes to the 001 file and the main file is left
        // untouched.
        String fileName = LoginModel.smsAckPending ? PENDING_ACK_FILE : ACK_FILE;
        OutputStream out = null;
        try {
            out = new FileOutputStream(ackDir + fileName);
            // Written as UTF-8 XML; a write error is only logged, never rethrown.
            props.storeToXML(out, null, "UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "save ack failed: " + e);
        } finally {
            close(out);
        }
    }

    /** 从回执文件读回SmsLoginManager的记录，没有文件时清空 */
    public static void reload() {
        SmsLoginManager manager = SmsLoginManager.getInstance();
        // Cleared first, so that with no file or an unreadable one the record ends up empty rather
        // than stale.
        manager.clear();
        // load reads only the main file, never the 001 file.
        Properties props = load();
        if (props == null) {
            return;
        }
        manager.setLoginType(props.getProperty("loginType"));
        manager.setDeviceId(props.getProperty("deviceId"));
        manager.setTimestamp(props.getProperty("timestamp"));
        SmsLoginManager.SmsInfo sms = manager.getSmsInfo();
        sms.setPort(props.getProperty("smsPort"));
        sms.setContent(props.getProperty("smsContent"));
        sms.setDetail(props.getProperty("smsDetail"));
        sms.setResultCode(props.getProperty("smsResultCode"));
        SmsLoginManager.StateInfo state = manager.getStateInfo();
        state.setState(props.getProperty("tokenState"));
        state.setResultCode(props.getProperty("tokenResultCode"));
        SmsLoginManager.SessionInfo session = manager.getSessionInfo();
        session.setTokenFlag(props.getProperty("tokenFlag"));
        session.setToken(props.getProperty("token"));
        session.setLoginType(props.getProperty("sessionLoginType"));
        session.setMessage(props.getProperty("message"));
        session.setState(props.getProperty("state"));
        session.setResultCode(props.getProperty("resultCode"));
    }

    /** 上报回执文件，结果由handler以消息116收到；没有回执时不发请求 */
    public static void send(Context context, Handler handler) {
        Properties props = load();
        if (props == null) {
            Logger.info(TAG, "no sms login ack to send");
            return;
        }
        Bundle bundle = new Bundle();
        // Every stored key becomes a string extra of the same name; keys that save skipped for
        // null values are absent.
        for (String key : props.stringPropertyNames()) {
            bundle.putString(key, props.getProperty(key));
        }
        new SmsLoginInfoAckPresenter(context, handler).sendRequest(bundle);
    }

    private static Properties load() {
        File file = new File(ackDir + ACK_FILE);
        // A missing file and a parse error both return null, and callers treat either as having no
        // record.
        if (!file.exists()) {
            return null;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // loadFromXML expects the storeToXML format that save writes.
            props.loadFromXML(in);
        } catch (Exception e) {
            Logger.e(TAG, "read ack failed: " + e);
            return null;
        } finally {
            close(in);
        }
        return props;
    }

    private static void put(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    /**
     * Errors on close are printed and swallowed, so they never hide the result of the read or
     * write.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
