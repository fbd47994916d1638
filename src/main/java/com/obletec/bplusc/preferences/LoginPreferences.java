/*
 * Static access to the "Login" shared-preferences file, which holds account, tourist, token and
 * UI-flag values. init must run first: it opens the file and creates one shared editor, and every
 * setter that runs writes through that editor and calls commit. Most getters return an empty
 * string or false while prefs is null, but getIdentityId, getPassId and getUSessionId read prefs
 * directly. getLongToken and getTouristPwd return decrypted or re-encrypted values rather than the
 * stored text, and getLoginType derives a number from the guest and tourist fields.
 */
package com.obletec.bplusc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.httpservice.crypto.AesUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

/**
 * 用户信息偏好配置
 */
public class LoginPreferences {
    /**
     * Both fields are set only by init and are shared by every method. The editor is reused for
     * all writes.
     */
    protected static SharedPreferences prefs;
    protected static SharedPreferences.Editor editor;
    private static final String LOG_TAG = "LoginPreferences";

    /** 加载数据，即读取数据 */
    public static void init(Context context) {
        try {
            // If opening the file throws, the error is only logged and both fields keep their
            // previous values, which are null before a first successful init.
            prefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            editor = prefs.edit();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "load exception:" + e.toString());
        }
    }

    public static void setMsisdn(String name) {
        // 写入动作
        editor.putString("msisdn", name);
        // commit writes synchronously on the calling thread. This setter has no editor check, so
        // it needs a successful init beforehand.
        editor.commit();
    }

    public static String getMsisdn() {
        if (prefs == null)
            return "";
        return prefs.getString("msisdn", "");
    }

    public static void setCarrier(String name) {
        // 写入动作
        editor.putString("carrier", name);
        editor.commit();
    }

    public static String getCarrier() {
        if (prefs == null)
            return "";
        return prefs.getString("carrier", "");
    }

    public static void setPayMsisdn(String name) {
        editor.putString("paymsisdn", name);
        editor.commit();
    }

    public static String getPayMsisdn() {
        if (prefs == null)
            return "";
        return prefs.getString("paymsisdn", "");
    }

    public static void setNickName(String nickName) {
        editor.putString("nickName", nickName);
        editor.commit();
    }

    public static String getNickName() {
        if (prefs == null)
            return "";
        return prefs.getString("nickName", "");
    }

    public static void setAccountName(String accountName) {
        editor.putString("accountName", accountName);
        editor.commit();
    }

    public static String getAccountName() {
        if (prefs == null)
            return "";
        return prefs.getString("accountName", "");
    }

    /**
     * The stored token is decrypted with the current uid as the password, then encrypted again
     * with accountName followed by the uid as the key. For example, account "abc" and uid "42"
     * give the key "abc42". If that encryption throws, the empty string is returned.
     */
    public static String getLongToken(String accountName) {
        if (prefs == null) {
            return "";
        }
        // Only whether a token is present is logged, never the token itself.
        Logger.debug(LOG_TAG, "longToken present = " + !prefs.getString("longToken", "").equals(""));
        if (prefs.getString("longToken", "").equals("")) {
            return "";
        } else {
            String token = prefs.getString("longToken", "");
            token = AesCipherHelper.decryptWithPassword(token, AppConfig.getUid());
            String encrypted = "";
            try {
                // The concatenation changes only the local parameter and not the caller's value.
                accountName += AppConfig.getUid();
                encrypted = AesUtil.encryptToString(token, accountName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return encrypted;
        }
    }

    /**
     * Stored exactly as given. getLongToken decrypts it with the uid as the password, so the value
     * passed here must already be ciphertext made that way.
     */
    public static void setLongToken(String longToken) {
        editor.putString("longToken", longToken);
        editor.commit();
    }

    // /////////////////////////游客////////////////////////////////
    public static void setTouristAccount(String name) {
        editor.putString("touristAccount", name);
        editor.commit();
    }

    public static String getTouristAccount() {
        if (prefs == null)
            return "";
        return prefs.getString("touristAccount", "");
    }

    /**
     * Stored exactly as given. getTouristPwd decrypts it with the device id plus the device key,
     * so callers pass ciphertext made with that key.
     */
    public static void setTouristPwd(String password) {
        editor.putString("touristPwd", password);
        editor.commit();
    }

    public static String getTouristPwd() {

        if (prefs == null)
            return "";
        String password = prefs.getString("touristPwd", "");
        // An empty stored value returns "" without any decryption attempt.
        if (null == password || "".equals(password))
            return "";

        // The decryption password is the device id followed by the device key, in that order.
        StringBuffer sb = new StringBuffer(DeviceInfo.getDeviceId());
        sb.append(DeviceInfo.getDeviceKey());
        return AesCipherHelper.decryptWithPasswordChecked(password, sb.toString());
    }

    public static void setTouristAccountType(String type) {
        editor.putString("touristAccountType", type);
        editor.commit();
    }

    public static String getTouristAccountType() {
        if (prefs == null)
            return "";
        return prefs.getString("touristAccountType", "");
    }

    public static void setTouristCarrier(String carrier) {
        editor.putString("touristCarrier", carrier);
        editor.commit();
    }

    public static String getTouristCarrier() {
        if (prefs == null)
            return "";
        return prefs.getString("touristCarrier", "");
    }

    public static void setTouristBindAccount(String bindAccount) {
        editor.putString("touristBindAccount", bindAccount);
        editor.commit();
    }

    public static String getTouristBindAccount() {
        if (prefs == null)
            return "";
        return prefs.getString("touristBindAccount", "");
    }

    // 游客登录标志 true:游客登录 false:非游客登录
    public static void setGuestAccountFlag(boolean isGuest) {
        editor.putBoolean("guest_account_flag", isGuest);
        editor.commit();
    }

    public static boolean isGuestAccountFlag() {
        if (prefs == null)
            return false;
        return prefs.getBoolean("guest_account_flag", false);
    }

    public static void setIdentityId(String identityId) {
        editor.putString("identityId", identityId);
        editor.commit();
    }

    public static String getIdentityId() {
        // No null check on prefs here, so init must have run.
        return prefs.getString("identityId", "");
    }

    public static void setPassId(String passId) {
        editor.putString("passId", passId);
        editor.commit();
    }

    public static String getPassId() {
        return prefs.getString("passId", "");
    }

    public static void setUSessionId(String uSessionId) {
        editor.putString("uSessionId", uSessionId);
        editor.commit();
    }

    public static String getUSessionId() {
        return prefs.getString("uSessionId", "");
    }

    /**
     * Returns 0 for a non-guest, and 1 for a guest whose tourist account type is not "3". For type
     * "3", it returns 3 when the tourist carrier is "0" and 2 otherwise. For example, guest true,
     * type "3" and carrier "1" give 2. Before init, the guest flag reads false, so the result is
     * 0.
     */
    public static int getLoginType() {
        int loginType = 0;
        if (!isGuestAccountFlag()) { // 正式用户
            loginType = 0;
        } else {
            // 游客标志
            if (!"3".equals(LoginPreferences.getTouristAccountType())) {
                loginType = 1;
            } else {
                if ("0".equals(LoginPreferences.getTouristCarrier()))
                    loginType = 3;
                else
                    loginType = 2;
            }
        }
        return loginType;
    }

    public static void setPayTokenThirdParty(String payToken) {
        editor.putString("pay_token_third_party", payToken);
        editor.commit();
    }

    public static String getPayTokenThirdParty() {
        if (prefs == null)
            return "";
        return prefs.getString("pay_token_third_party", "");
    }

    /**
     * 记录书城涂鸦的显示状态
     * 
     * @param isDisplay
     */
    public static void setStoreScrawlShown(boolean isDisplay) {
        // This and the other two UI-flag setters return quietly when the editor is null, unlike
        // the setters above.
        if (editor == null) {
            return;
        }
        editor.putBoolean("book_store_scrawl_display", isDisplay);
        editor.commit();
    }

    /**
     * 查询书城涂鸦的显示状态
     */
    public static boolean isStoreScrawlShown() {
        // Defaults to false, so the flag reads as not shown until it is set.
        if (prefs == null)
            return false;
        return prefs.getBoolean("book_store_scrawl_display", false);
    }

    /**
     * 记录我的书架涂鸦的显示状态
     * 
     * @param isDisplay
     */
    public static void setShelfScrawlShown(boolean isDisplay) {
        if (editor == null) {
            return;
        }
        editor.putBoolean("book_shelf_scrawl_display", isDisplay);
        editor.commit();
    }

    /**
     * 查询我的书架涂鸦的显示状态
     */
    public static boolean isShelfScrawlShown() {
        if (prefs == null)
            return false;
        return prefs.getBoolean("book_shelf_scrawl_display", false);
    }

    public static void setAnimationBookshelfMenu(boolean isAnimation) {
        if (editor == null) {
            return;
        }
        editor.putBoolean("animation_bookshelf_menu", isAnimation);
        editor.commit();
    }

    /**
     * Defaults to false, and also returns false before init.
     */
    public static boolean isAnimationBookshelfMenu() {
        if (prefs == null)
            return false;
        return prefs.getBoolean("animation_bookshelf_menu", false);
    }
}
