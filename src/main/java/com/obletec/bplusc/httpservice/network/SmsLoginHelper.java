/*
 * Lazily created singleton that drives SMS-based login: it checks the SIM and operator, hashes the
 * IMSI, builds the login message and sends it to a port chosen by operator. sendLoginSms registers
 * a SmsSentReceiver once and posts a DelayedLoginTask that starts the token request a minute
 * later. The receiver writes the outcome back through setSendResult, the shared params map and the
 * phoneNumber and smsContent fields. The token, counter, random string and saved IMSI hash persist
 * in AppConfig. Other helpers report Wi-Fi state, reconcile it with NetworkState and send
 * arbitrary SMS through a callback library.
 */
package com.obletec.bplusc.httpservice.network;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginStateHelper;
import com.obletec.bplusc.login.SmsLoginManager;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.codec.Base64Codec;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceIdHelper;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.RunMode;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SmsLoginHelper {
    /**
     * 获取单例
     * @return 单例
     */
    public static SmsLoginHelper getInstance() {
        // Built on the first call; later calls return the same object, which the companion classes
        // also hold as owner.
        if (instance == null) {
            instance = new SmsLoginHelper();
        }
        return instance;
    }

    /**
     * Puts the send state at its idle values: no pending send, result -1 meaning no outcome yet,
     * and an empty params map.
     */
    private SmsLoginHelper() {
        wifiSsid = null;
        imsi = "";
        sendPending = false;
        sendResult = -1;
        sendTime = 0;
        params = new HashMap<String, String>();
        phoneNumber = null;
        smsContent = null;
        receiverRegistered = false;
    }

    /**
     * 监听信号强度变化
     */
    public void listenSignalStrength() {
        // Only signal-strength events are requested; they drive DeviceInfo.weakSignal.
        phoneListener = new SignalStrengthListener(this);
        ((TelephonyManager) DeviceInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
    }

    /**
     * check sim card or not
     * @return boolean
     */
    public boolean isSimReady() {
        boolean simReady = false;
        TelephonyManager tm = ((TelephonyManager) DeviceInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE));
        // A missing telephony service counts as not ready, and no error is reported.
        if (tm == null) {
            return simReady;
        } else {
            final int simState = tm.getSimState();
            Logger.info("PhoneState", "getSimState :" + simState);
            // Any state other than ready, such as absent or locked, is reported with the numeric
            // state appended and yields false.
            if (simState != TelephonyManager.SIM_STATE_READY) {
                // 错误上报
                String errorCode = ErrorCodes.codePrefix + (ErrorCodes.serviceCodeA + 1);
                String errorMessage = "sim state not ready" + simState;
                ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                        new ErrorInfo("Service", errorCode, null), null, errorMessage);
                return false;
            }
            simReady = true;
            // Refreshes the cached IMSI hash in the imsi field as a side effect; the return value
            // is discarded.
            getImsiMd5();
        }
        return simReady;
    }

    /**
     * 获取本机电话号码
     * @return 本机电话号码
     */
    public String getPhoneNumber() {
        String phoneNumber = "";
        // Returns "" when HttpUtils has no context yet, but null when the telephony service is
        // missing, so callers must handle both.
        if (HttpUtils.getContext() == null) {
            return phoneNumber;
        }
        TelephonyManager tm = (TelephonyManager) HttpUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            phoneNumber = null;
        } else {
            phoneNumber = tm.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * 根据IMSI的值，返回运营商的类型
     * @param isim imsi
     * @return 运营商的类型
     * <ul>
     * <li>1:中国移动 2:中国联通 3:中国电信 0:未知运营商</li>
     * </ul>
     */
    public int getSimType(String isim) {
        int operatorType = 0;
        // The argument is replaced by a fresh IMSI read, which is why callers pass null; each call
        // goes back to IsimReader.
        isim = getImsi();
        // A null IMSI, or one shorter than 15 characters, gives 0, the unknown type.
        if (isim == null || isim.length() < 15) {
            return operatorType;
        }
        // The first five characters pick the type; for example an IMSI beginning "46001" gives 2,
        // and an unlisted prefix stays 0.
        String operatorStr = isim.substring(0, 5);
        if ("46000".equals(operatorStr) || "46002".equals(operatorStr) || "46007".equals(operatorStr)) {
            operatorType = 1;
        } else if ("46001".equals(operatorStr) || "46006".equals(operatorStr)) {
            operatorType = 2;
        } else if ("46003".equals(operatorStr) || "46005".equals(operatorStr)) {
            operatorType = 3;
        }
        return operatorType;
    }

    /**
     * @param stoken S-token
     * @param counter counter
     * @return MD5 of stoken + DeviceId + counter, Base64 encoded
     */
    public String createToken(String stoken, int counter) {
        Logger.info("LoginModel", " PhoneState get Stoken");
        // The counter is appended as decimal text after the device ID, so stoken "s", device ID
        // "D" and counter 3 hash the string "sD3"; the 16-byte digest is then Base64-encoded.
        byte[] digest = md5Digest(stoken + DeviceInfo.getDeviceId() + counter);
        String token = Base64Codec.encode(digest, 0, digest.length);
        Logger.info("LoginModel", " PhoneState get Stoken + counter");
        return token;
    }

    /**
     * @param stoken S-token
     * @return MD5 of stoken + DeviceId, Base64 encoded
     */
    public String buildTokenNoCounter(String stoken) {
        Logger.info("LoginModel", " PhoneState get Stoken");
        // Same as createToken without the counter, so the result stays fixed for a given stoken
        // and device.
        byte[] digest = md5Digest(stoken + DeviceInfo.getDeviceId());
        String token = Base64Codec.encode(digest, 0, digest.length);
        Logger.info("LoginModel", " PhoneState get Stoken + counter");
        return token;
    }

    /**
     * Hashes the string's bytes in the platform default charset; null input returns null without
     * hashing.
     */
    private byte[] md5Digest(final String string) {
        byte[] digestBytes = null;
        if (string != null) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            digest.update(string.getBytes());
            digestBytes = digest.digest();
        }
        return digestBytes;
    }

    /**
     * Reads the IMSI and logs it; getImsiMd5 hashes whatever this returns.
     */
    private String logIsim() {
        String isim = getImsi();
        Logger.info("PhoneState", "getIsim :" + isim);
        return isim;
    }

    /**
     * 获取IMSI
     * @return IMSI
     */
    public String getImsi() {
        String isim = "";
        // Each call reads again through IsimReader; nothing is cached here.
        isim = IsimReader.readIsim(DeviceInfo.getContext());
        return isim;
    }

    /**
     * 获取保存的短信Token
     * @return Token
     */
    public String getSmsToken() {
        String smsToken = AppConfig.getStoredSmsToken();
        // Generating the device ID does not change the returned value, so an empty token is still
        // returned as "".
        if ("".equals(smsToken)) {
            // 在Token为空时生成device Id
            DeviceIdHelper.generate(DeviceInfo.getContext());
        }
        return smsToken;
    }

    /**
     * <p>
     * 判断SIM卡是否发生变化
     * </p>
     * @return boolean
     */
    public boolean isSimChanged() {
        // Compares the freshly computed hash with the one stored by updateSimState; when the IMSI
        // cannot be read, the device-ID fallback string is compared instead.
        String newSimInfo = getImsiMd5();
        if (newSimInfo.equals(getSavedImsi())) {
            Logger.info("PhoneState", "the sim card has not change");
            return false;
        }
        Logger.info("PhoneState", "the sim card has changed");
        return true;
    }

    /**
     * <p>
     * 存储SIM卡信息和状态
     * </p>
     */
    public void updateSimState() {
        // isSimReady already refreshes the hash, and it is computed again here for storage; when
        // the SIM is not ready nothing is saved and the previous value remains.
        if (isSimReady()) {
            AppConfig.setSavedImsi(getImsiMd5());
            AppConfig.commit();
        }
    }

    /**
     * <p>
     * 获取上次登陆的SIM卡信息
     * </p>
     * @return String
     */
    public String getSavedImsi() {
        return AppConfig.getSavedImsi();
    }

    public void saveSimInfo(String simInfo) {
        AppConfig.setSavedSimInfo(simInfo);
        AppConfig.commit();
    }

    public String getSavedRandom() {
        return AppConfig.getSavedRandom();
    }

    public void saveCounter(int value) {
        AppConfig.setSavedCounter(String.valueOf(value));
        AppConfig.commit();
    }

    public int getCounter() {
        // A saved value of 4 returns 5 and stores 5, and a negative saved value restarts at 1;
        // every call advances and commits the counter, so two reads use two different values.
        int savedCounter = StringUtil.parseIntSafe(AppConfig.getSavedCounter());
        int counter = (savedCounter >= 0) ? savedCounter : 0;
        AppConfig.setSavedCounter(String.valueOf(++counter));
        AppConfig.commit();
        return counter;
    }

    public String generateRandom() {
        // A random UUID with hyphens removed gives 32 hex characters, kept both in the field for
        // randomMode 1 and in AppConfig.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // 本次登录时随机串
        random = uuid;
        AppConfig.setSavedRandom(uuid);
        return uuid;
    }

    public String getRandom() {
        return random;
    }

    /**
     * 开始短信登录前调用：表示登录属性（短信开关、端口）已查询过
     */
    public void init(Context context) {
        // Only sets the flag; the context argument is not used.
        descriptionChecked = true;
    }

    /**
     * 登录属性是否已查询过（init之后为true）
     */
    public boolean isDescriptionChecked() {
        return descriptionChecked;
    }

    /**
     * 重置发送状态：等待发送新的登录短信，清除上次的发送结果和取Token次数
     */
    public void resetState() {
        // Marks a new send as pending and resets the result to -1 (no outcome) and the token
        // response count to 0.
        sendPending = true;
        sendResult = -1;
        retryCount = 0;
    }

    /**
     * 短信不能用于登录：没有就绪的SIM卡，或SIM卡与所在网络不属同一国家（漫游）
     */
    public boolean isSmsUnavailable() {
        // Short-circuits, so the operator check runs only when the SIM is ready.
        return !isSimReady() || isOperatorMismatch();
    }

    /**
     * 服务器下发的（加密的）短信登录Token，未取到时为""
     */
    public String getToken() {
        // Loads lazily from AppConfig while the field is null, so setToken(null) makes the next
        // call reload.
        if (token == null) {
            token = AppConfig.getEncryptedToken();
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    /**
     * 取Token的应答已到，记一次
     */
    public void onTokenResponse() {
        // Counts token responses since the last resetState or setRetryCount.
        retryCount++;
        Logger.info(logTag, "token response " + retryCount);
    }

    public void sendLoginSms(Context context) {
        // Marks the login as token-based and clears the manager's device ID and timestamp before
        // the new attempt.
        LoginModel.withToken = true;
        LoginStateHelper.setFlag(false);
        SmsLoginManager.getInstance().setLoginType("smsLogin");
        SmsLoginManager.getInstance().setDeviceId(null);
        SmsLoginManager.getInstance().setTimestamp(null);
        Analytics.startTimer("time_SMDirectLogin_withToken");
        // Operator type 1 uses cmccPort; in test run mode that static field is overwritten, so the
        // test port also stays in place for later calls.
        if (getSimType(null) == 1) {
            // 测试服务器端口号
            if (DeviceInfo.runMode == RunMode.TEST) {
                cmccPort = "106580809028421";
            }
            phoneNumber = cmccPort;
            params.put("operator", "cmcc");
        } else {
            // Types 2 and 3 select their own ports; for type 0 neither branch runs, so phoneNumber
            // and the operator entry keep earlier values, which are null on the first send.
            int type = SmsLoginHelper.getInstance().getSimType(null);
            if (type == 2) {
                phoneNumber = unicomPort;
                params.put("operator", "cucc");
            } else if (type == 3) {
                phoneNumber = telecomPort;
                params.put("operator", "ctcc");
            }
        }
        // The body is the 32-character IMSI hash followed by the random string: mode 1 reuses the
        // field set by an earlier generateRandom, while mode 2 makes and saves a fresh
        // 32-character one, giving 64 characters.
        if (randomMode == 1) {
            smsContent =  getImsiMd5() + random;
        } else if (randomMode == 2) {
            String tokenMd5 = generateRandom();
            smsContent = getImsiMd5() + tokenMd5;
        }
        try {
            Logger.info("PhoneState", " sendSms() sending message, to=:" + phoneNumber);
            // Port and content are recorded on the manager's SMS info before sending; the result
            // code is filled later by SmsSentReceiver or by the catch block.
            SmsLoginManager.getInstance().getSmsInfo().setPort(phoneNumber);
            SmsLoginManager.getInstance().getSmsInfo().setContent(smsContent);
            SmsLoginManager.getInstance().getSmsInfo().setDetail(null);
            sendTime = System.currentTimeMillis();
            Logger.info("devuser", "mSendSmsAckDelayTimer:" + sendTime);
            // The sent broadcast reaches the SmsSentReceiver registered next, which reads its
            // result code.
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(SENT_SMS_ACTION), 0);
            PendingIntent deliveredIntent = PendingIntent
                    .getBroadcast(context, 0, new Intent(DELIVERED_SMS_ACTION), 0);
            registerSentReceiver(context, SENT_SMS_ACTION);
            reportSendStart();
            SmsManager smsSender = SmsManager.getDefault();
            // Operator type 3 gets a text message; the other types get a data message to port 0
            // carrying the UTF-8 bytes of the content.
            if (SmsLoginHelper.getInstance().getSimType(null) == 3) {
                smsSender.sendTextMessage(phoneNumber, null, smsContent, sentIntent, deliveredIntent);
            } else {
                // After either send, a DelayedLoginTask is posted for 60 000 ms on a Handler bound
                // to the calling thread's Looper, so the caller needs a Looper thread such as the
                // main thread.
                smsSender.sendDataMessage(phoneNumber, null, (short) 0, smsContent.getBytes("UTF-8"),
                        sentIntent, deliveredIntent);
            }
            // 发送1分钟后启动Token服务
            new Handler().postDelayed(new DelayedLoginTask(this, context), 60 * 1000);
        } catch (Exception e) {
            // Any exception in the block records result code "9"; the delayed token task is posted
            // only when sending returns normally.
            SmsLoginManager.getInstance().getSmsInfo().setResultCode("9");
        }

        // 错误上报
        String errorCode = ErrorCodes.codePrefix + (ErrorCodes.serviceCodeB + 7);
        // The send report is filed whether or not sending threw, and it carries the port, IMSI
        // hash and random string.
        String errorMessage = "sendSms, to :" + phoneNumber + " isim :" + getImsiMd5() + "random:" + random;
        ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                new ErrorInfo("Service", errorCode, null), null, errorMessage);
    }

    private void registerSentReceiver(Context context, String sentSmsAction) {
        // Registers at most once per helper lifetime, using the first context given; later sends
        // reuse that receiver because the flag is never cleared.
        if (!receiverRegistered) {
            receiverRegistered = true;
            context.registerReceiver(new SmsSentReceiver(this, context), new IntentFilter(sentSmsAction));
        }
    }

    private void reportSendStart() {
        // Each branch calls getSimType again, rereading the IMSI; type 0 records no event.
        if (1 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "cmcc_register_SMDirect_sendMessage");
        } else if (2 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "unicom_register_SMDirect_sendMessage");
        } else if (3 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "telecom_register_SMDirect_sendMessage");
        }
    }

    final void reportSendSuccess() {
        // Uses the same per-operator selection as reportSendStart; SmsSentReceiver calls it on
        // success to record the plain event and a success-rate event valued "true".
        if (1 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "cmcc_register_SMDirect_sendMessage_success");
            Analytics.recordEvent(DeviceInfo.getContext(), "successRate"
                    + "_" + "cmcc_register_SMDirect_sendMessage_success", "true");

        } else if (2 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "unicom_register_SMDirect_sendMessage_success");
            Analytics.recordEvent(DeviceInfo.getContext(), "successRate" + "_"
                    + "unicom_register_SMDirect_sendMessage_success", "true");
        } else if (3 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "telecom_register_SMDirect_sendMessage_success");
            Analytics.recordEvent(DeviceInfo.getContext(), "successRate"
                    + "_" + "telecom_register_SMDirect_sendMessage_success", "true");
        }
    }

    final void reportSendFailure(String statusCode) {
        // A failure records only the success-rate event, valued with the broadcast result code
        // instead of "true".
        if (1 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "successRate"
                    + "_" + "cmcc_register_SMDirect_sendMessage_success", statusCode);

        } else if (2 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "successRate"
                    + "_" + "unicom_register_SMDirect_sendMessage_success", statusCode);
        } else if (3 == getSimType(null)) {
            Analytics.recordEvent(DeviceInfo.getContext(), "successRate"
                    + "_" + "telecom_register_SMDirect_sendMessage_success", statusCode);
        }
    }

    public void clearSendPending() {
        // Pairs with resetState, which sets the flag; this class only clears or reads it.
        sendPending = false;
    }

    public boolean isSendPending() {
        return sendPending;
    }

    public void sendSmsMessage(final String to, final String message, Context context) {
        // Without a context nothing is sent, and no toast can be shown.
        if (context == null) {
            return;
        }
        try {
            // 长短短信都通过回调方式发送
            sendSmsWithCallback(to, message, new SmsMultipartSendCallback(this, context));
        } catch (Exception e) {
            // Shows the failure toast only when the send call itself throws; later outcomes go to
            // SmsMultipartSendCallback.
            Toast.makeText(context, R.string.send_failed, Toast.LENGTH_LONG).show();
        }
    }

    void startSmsActivity(final String to, final String message) {
        // Opens the platform SMS compose screen prefilled with number and body, started from
        // CMActivity's current activity, which must exist.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", message);
        CMActivity.getCurrentActivity().startActivity(intent);
    }

    final void reportEvent(String event, String label) {
        EventTracker.getInstance().track(DeviceInfo.getContext(), event, label);
    }

    /**
     * 生成stoken的种子：解密后的短信登录Token
     * @return Token
     */
    public String getTokenSeed() {
        // Decrypts the stored token through AesCipherHelper; unlike getSendToken there is no
        // catch, so any exception from decryption reaches the caller.
        return AesCipherHelper.decryptWithPassword(AppConfig.getEncryptedToken(), "");
    }

    /**
     * 获得发送短信携带的Token
     * @return Token
     */
    public String getSendToken() {
        // When nothing is saved, "" is returned without decrypting; an exception during decryption
        // also yields "".
        String ret = AppConfig.getSavedRandom();
        if (!ret.equals("")) {
            try {
                ret =  AesCipherHelper.decryptWithPassword(ret, "");
            } catch (Exception e) {
                ret = "";
            }
        }
        return ret;
    }

    /**
     * 获得imsi的MD5值
     * @return imsi的MD5值
     */
    public String getImsiMd5() {
        String temp = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the IMSI returned by logIsim, in the platform default charset.
            digest.update(logIsim().getBytes());
            byte[] result = digest.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < result.length; i++) {
                // Bytes are signed, so negatives gain 256: byte -1 becomes 255 and prints "ff";
                // values below 16 get a leading zero, so 10 prints "0a", giving 32 lowercase hex
                // characters.
                int k = result[i];
                if (k < 0) {
                    k += 256;
                }
                if (k < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(k));
            }
            temp = sb.toString();
        } catch (Exception e) {
            // Any failure, including a null IMSI, is reported and falls through to the device-ID
            // fallback.
            String errorCode = ErrorCodes.codePrefix + (ErrorCodes.serviceCodeA + 2);
            ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                    new ErrorInfo("Service", errorCode, null), null, "get imsi failed");
            e.printStackTrace();
            temp = "";
        }
        // The result always lands in the imsi field, which getSimsi relies on; the fallback is the
        // device ID with hyphens removed.
        if (temp == null || temp.equals("")) {
            imsi = DeviceIdHelper.getDeviceId(DeviceInfo.getContext()).replaceAll("-", "");
        } else {
            imsi = temp;
        }
        return imsi;
    }

    public String getSimsi() {
        // Refreshes imsi before returning it, so the value equals what getImsiMd5 returns.
        getImsiMd5();
        return imsi;
    }

    /**
     * 获取wifi是否开启
     * @return wifi是否开启
     */
    public boolean isWifiEnabled() {
        // Stores the WifiManager in a field that isWifiConnected also overwrites.
        wifiManager = (WifiManager) DeviceInfo.getContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取wifi的连接状态
     * @return wifi连接状态
     */
    public boolean isWifiConnected() {
        // Starts true and drops to false at the first missing piece: no Wi-Fi NetworkInfo, a state
        // other than CONNECTED, no connection info, or a null SSID.
        boolean connectedState = true;
        connectivityManager = (ConnectivityManager) DeviceInfo.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        wifiManager = (WifiManager) DeviceInfo.getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiInfo == null) {
            connectedState = false;
        } else if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            WifiInfo wi = wifiManager.getConnectionInfo();
            if (wi == null) {
                connectedState = false;;
            } else {
                // The SSID is kept in wifiSsid as a side effect.
                wifiSsid = wi.getSSID();
                if (wifiSsid == null) {
                   connectedState = false;
                }
            }
        } else {
            connectedState = false;
        }
        return connectedState;
    }

    /**
     * 当前网络类型与wifi实际状态不一致时重新连接
     * @return 发起重新连接时返回false
     */
    public boolean ensureNetwork() {
        // The flag records whether a reconnection was requested; the method returns its inverse,
        // so true means the network type already matched the Wi-Fi state.
        boolean connectWiFiFlag = false;
        if (instance != null) {
            NetworkType type = NetworkState.getInstance().getNetworkType();
            switch (type) {
            // On the Wi-Fi type, reconnection is requested when Wi-Fi is off or not connected;
            // both mobile types request it when Wi-Fi is on and connected.
            case WIFI:
                if (!(instance.isWifiEnabled() && (instance.isWifiConnected()))) {
                    NetworkState.getInstance().requestConnection();
                    connectWiFiFlag = true;
                }
                break;
            case MOBILE_NET:
                if (instance.isWifiEnabled() && (instance.isWifiConnected())) {
                    NetworkState.getInstance().requestConnection();
                    connectWiFiFlag = true;
                }
                break;
            case MOBILE_WAP:
                if (instance.isWifiEnabled() && (instance.isWifiConnected())) {
                    NetworkState.getInstance().requestConnection();
                    connectWiFiFlag = true;
                }
                break;
            // Other types change nothing and return true, as does a missing instance.
            default:
                break;
            }
        }
        return !connectWiFiFlag;
    }

    /**
     * 使用回调的方式发送短信
     * @param phoneNo 手机号
     * @param smsContent 短信内容
     * @param callback 发送短信回调
     */
    public void sendSmsWithCallback(final String phoneNo, final String smsContent, final SmsSendCallback callback) {
        // Passes the app context, number, content and callback to a_2.a, then logs the number.
        cn.emagsoftware.sms.a_2.a(DeviceInfo.getContext(), phoneNo, smsContent, callback);
        Logger.info("CM_Wlan", "sendMessage phone number : " + phoneNo);
    }

    /**
     * 返回sim卡和当前注册网络的国家码(MCC)是否不一致
     * @return 一致返回false
     */
    public boolean isOperatorMismatch() {
        TelephonyManager tm = (TelephonyManager) DeviceInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only the first three characters of each operator string are compared, so "46000" against
        // "46001" gives false; a null or shorter string also gives false, so unknown operators
        // never count as a mismatch.
        String simOperator = tm.getSimOperator();
        String networkOperator = tm.getNetworkOperator();
        if (simOperator != null && networkOperator != null) {
            if (simOperator.length() >= 3 && networkOperator.length() >= 3) {
                return !simOperator.substring(0, 3).equals(networkOperator.substring(0, 3));
            }
        }
        return false;
    }

    /**
     * 短信不超过70个字符时使用回调的方式发送短信
     * @param phoneNo 手机号
     * @param smsContent 短信内容
     * @param context 上下文
     */
    public void sendShortSms(final String phoneNo, final String smsContent, Context context) {
        try {
            if (context == null) {
                return;
            }
            // Content longer than 70 characters is dropped without feedback; a null content throws
            // inside the try and shows the toast.
            if (smsContent.length() > 70) {
                return;
            } else {
                sendSmsWithCallback(phoneNo, smsContent, new SmsSingleSendCallback(this, context));
            }

        } catch (Exception e) {
            Toast.makeText(context, R.string.send_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gets the send result.
     * @return the send result
     */
    public int getSendResult() {
        // -1 means no outcome yet, 0 success and 1 failure, as set by resetState and
        // SmsSentReceiver.
        return sendResult;
    }

    /**
     * Sets the send result.
     * @param sendResult the new send result
     */
    public void setSendResult(int sendResult) {
        this.sendResult = sendResult;
    }

    private static SmsLoginHelper instance = null;

    /**
     * 1 makes sendLoginSms reuse the random field; 2 generates a new random string for each send.
     */
    public static int randomMode = 2;
    /**
     * Destination ports chosen by operator type in sendLoginSms; cmccPort is replaced in test run
     * mode.
     */
    public static String cmccPort = "10658421"; //移动端口
    public static String unicomPort = "106901958082"; //联通端口
    public static String telecomPort = "951312093958082"; //电信端口

    public static int defaultMode = 1;
    public static int sendState = 1;
    public static int receiveState = 1;
    
    private final String logTag = "PhoneState";
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Set by generateRandom and read by sendLoginSms in randomMode 1.
     */
    private String random;
    private boolean descriptionChecked = false;
    private String token;
    /**
     * Number of token responses counted by onTokenResponse, reset to 0 by resetState.
     */
    private int retryCount = 0;
    private WifiManager wifiManager;
    private String wifiSsid = null;
    private PhoneStateListener phoneListener;
    private ConnectivityManager connectivityManager;

    /**
     * Last IMSI hash, or device-ID fallback, computed by getImsiMd5.
     */
    private String imsi = "";
    private boolean sendPending = false;
    private int sendResult = -1;
    /**
     * Set to false by SmsSentReceiver on a failed send.
     */
    boolean sendOk;
    /**
     * Wall-clock milliseconds at which sendLoginSms last started sending.
     */
    public long sendTime = 0;

    /**
     * Filled by sendLoginSms with the operator and by SmsSentReceiver with phone, port and content
     * before reporting; entries persist across sends.
     */
    Map params = new HashMap();
    /**
     * Destination port and body of the last login SMS, read by SmsSentReceiver for its report.
     */
    String phoneNumber = null;
    String smsContent = null;

    /**
     * Guards registerSentReceiver so the receiver is registered only once.
     */
    private boolean receiverRegistered = false;
}
