/*
 * Process-wide singleton holding one SMS login record as strings, split into three nested groups.
 * Callers fill it through setters, SmsAckManager reads the package-private nested fields directly
 * when saving, and clear resets everything.
 */
package com.obletec.bplusc.login;

import java.io.Serializable;

/**
 * 短信登录过程中要回报给服务器的信息：登录方式、设备号、时间戳，短信发送信息，取Token状态和登录会话状态。
 * SmsAckManager把它们存成文件并通过smsLoginInfoAck上报。
 */
public final class SmsLoginManager {

    private static SmsLoginManager instance;

    private String loginType;

    private String deviceId;

    private String timestamp;

    private SmsInfo smsInfo = new SmsInfo();

    private StateInfo stateInfo = new StateInfo();

    private SessionInfo sessionInfo = new SessionInfo();

    private SmsLoginManager() {
    }

    /**
     * Synchronized so that only one instance is ever created; the fields themselves are not
     * guarded.
     */
    public static synchronized SmsLoginManager getInstance() {
        if (instance == null) {
            instance = new SmsLoginManager();
        }
        return instance;
    }

    /** 清空全部记录 */
    public void clear() {
        loginType = null;
        deviceId = null;
        timestamp = null;
        // New objects replace the old ones, so a SmsInfo, StateInfo or SessionInfo fetched before
        // clear keeps its values and no longer belongs to the manager; fetch them again after
        // clearing.
        smsInfo = new SmsInfo();
        stateInfo = new StateInfo();
        sessionInfo = new SessionInfo();
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public SmsInfo getSmsInfo() {
        return smsInfo;
    }

    public StateInfo getStateInfo() {
        return stateInfo;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /** 登录短信：端口、内容、详情和发送结果 */
    public static class SmsInfo implements Serializable {
        /**
         * The fields are package-private and have only public setters, so their values can be read
         * only from inside this package.
         */
        String port;
        String content;
        String detail;
        String resultCode;

        public void setPort(String port) {
            this.port = port;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
    }

    /** 取Token的状态和结果码 */
    public static class StateInfo implements Serializable {
        /**
         * Saved under the keys tokenState and tokenResultCode.
         */
        String state;
        String resultCode;

        public void setState(String state) {
            this.state = state;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
    }

    /** 带Token登录的会话状态 */
    public static class SessionInfo implements Serializable {
        String tokenFlag;
        String token;
        /**
         * This field is separate from the manager's own loginType; the two are saved as
         * sessionLoginType and loginType.
         */
        String loginType;
        String message;
        String state;
        String resultCode;

        public void setTokenFlag(String tokenFlag) {
            this.tokenFlag = tokenFlag;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
    }
}
