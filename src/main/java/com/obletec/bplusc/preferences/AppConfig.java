/*
 * Keeps one SharedPreferences file and its Editor in static fields that init fills. Every typed
 * getter passes through a null check that returns the caller's default until init has run, and
 * every setter goes through put, which writes through that same editor and applies the change at
 * once. Many public names are aliases that forward to a single getter or setter, so they share one
 * key. commit forces a synchronous disk write of changes put has already applied, and reloadFonts
 * relies on it. Values persist only once init or load has run.
 */
package com.obletec.bplusc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.reader.book.LocalFontManager;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;

/**
 * 应用配置：账号、升级、推送、书架及阅读器设置，保存在 "AppConfig" 偏好文件中。
 * 各 set 方法立即生效（apply），commit/save 同步写入磁盘。
 * 同一个值在不同调用处有两个名字时，只有一个实现，另一个名字委托给它。
 */
public class AppConfig {

    private static final String LOG_TAG = "AppConfig";

    /**
     * Both fields stay null until init succeeds; the readers and put test them, so calls made
     * before init fall back to defaults or are dropped.
     */
    protected static SharedPreferences prefs;
    protected static SharedPreferences.Editor editor;

    /** 数据库从旧版本(15)升级时置位，仅本次运行有效 */
    public static boolean isUpgradeFromOldVersion = false;

    /** 加载配置 */
    public static void init(Context context) {
        // A failure here is only logged. If getSharedPreferences throws, both fields stay as they
        // were; if only edit throws, reads work but every write is dropped.
        try {
            // MODE_PRIVATE keeps the file private to this app; calling init again replaces both
            // fields with the same file and a fresh editor.
            prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            editor = prefs.edit();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "load exception:" + e.toString());
        }
    }

    /**
     * Second name for init, so there is only one loading path.
     */
    public static void load(Context context) {
        init(context);
    }

    /**
     * True once the preferences are obtained, even if the editor failed, so it does not promise
     * that writes will stick.
     */
    public static boolean isInitialized() {
        return prefs != null;
    }

    /**
     * Second name for isInitialized.
     */
    public static boolean isLoaded() {
        return isInitialized();
    }

    /** 同步写入磁盘 */
    public static void commit() {
        // Without an editor there is nothing to flush. Because put has already applied each
        // change, this call only blocks until the file is on disk; the boolean result of commit is
        // ignored.
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Second name for commit.
     */
    public static void save() {
        commit();
    }

    /**
     * Each typed reader returns def before init; for example, getBrightness gives 128 and
     * isGridMode gives true on a fresh start.
     */
    private static String getString(String key, String def) {
        return prefs == null ? def : prefs.getString(key, def);
    }

    private static int getInt(String key, int def) {
        return prefs == null ? def : prefs.getInt(key, def);
    }

    private static float getFloat(String key, float def) {
        return prefs == null ? def : prefs.getFloat(key, def);
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    /** 写入一个值并立即生效；String 为 null 时删除该项 */
    private static void put(String key, Object value) {
        // Before init, or if init got no editor, the write is silently dropped.
        if (editor == null) {
            return;
        }
        // Dispatch is by runtime type: Boolean, Integer and Float go to their typed puts, and
        // every other value, null included, reaches the String cast, so only a String or null may
        // be passed there.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // After a null is written, the next getter sees its default again; for example,
            // getUserId returns null.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background; commit
        // is the way to wait for the write.
        editor.apply();
    }

    // ///////////////////////// 用户与登录 ////////////////////////////////

    /** 当前用户ID，未登录过为null */
    public static String getUserId() {
        return getString("userId", null);
    }

    public static void setUserId(String userId) {
        put("userId", userId);
    }

    /**
     * getAccountId, getLoginId and getUid all read the userId key, so one setUserId changes all
     * three.
     */
    public static String getAccountId() {
        return getUserId();
    }

    public static String getLoginId() {
        return getUserId();
    }

    /** 长令牌以用户ID加密，故用同一个值解密 */
    public static String getUid() {
        return getUserId();
    }

    /**
     * The value comes from DeviceInfo, not from the preferences file, so it is available even
     * before init.
     */
    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    /** 登录方式：-1 无网，1 CMWAP，2 短信，3 用户名密码，4 游客，5 第三方 */
    public static int getLastLoginType() {
        // With nothing stored this returns -1, which the list above maps to no network.
        return getInt("lastLoginType", -1);
    }

    public static void setLastLoginType(int loginType) {
        put("lastLoginType", loginType);
    }

    /**
     * Second name for getLastLoginType; both read lastLoginType.
     */
    public static int getLoginType() {
        return getLastLoginType();
    }

    /**
     * The default is an empty string, unlike getUserId's null, so an absence check here must test
     * for emptiness.
     */
    public static String getUserName() {
        return getString("userName", "");
    }

    public static void setUserName(String userName) {
        put("userName", userName);
    }

    /**
     * Second name for getUserName.
     */
    public static String getUserAccount() {
        return getUserName();
    }

    public static String getPassword() {
        return getString("password", "");
    }

    public static void setPassword(String password) {
        put("password", password);
    }

    /**
     * Second name for getPassword.
     */
    public static String getUserPassword() {
        return getPassword();
    }

    public static boolean isRememberPassword() {
        // Returns true when nothing has been stored.
        return getBoolean("rememberPassword", true);
    }

    public static String getDynamicAccount() {
        // The default is an empty string, while getDynamicPassword defaults to null.
        return getString("dynamicAccount", "");
    }

    /** 动态密码，未设置为null */
    public static String getDynamicPassword() {
        return getString("dynamicPassword", null);
    }

    public static void setDynamicPassword(String password) {
        put("dynamicPassword", password);
    }

    /**
     * Returns false until setDynamicLoginEnabled(true) is stored.
     */
    public static boolean isDynamicLoginEnabled() {
        return getBoolean("dynamicLoginEnabled", false);
    }

    public static void setDynamicLoginEnabled(boolean enabled) {
        put("dynamicLoginEnabled", enabled);
    }

    public static String getVisitorAccount() {
        // getVisitorAccount and getTouristMsisdn both read the visitorMsisdn key that
        // setVisitorMsisdn writes.
        return getString("visitorMsisdn", "");
    }

    /** 服务器返回的游客手机号码 */
    public static void setVisitorMsisdn(String msisdn) {
        put("visitorMsisdn", msisdn);
    }

    public static String getTouristMsisdn() {
        return getString("visitorMsisdn", "");
    }

    /**
     * setMsisdn and getBoundMsisdn share the msisdn key, which is separate from the visitor
     * number.
     */
    public static void setMsisdn(String msisdn) {
        put("msisdn", msisdn);
    }

    public static String getBoundMsisdn() {
        return getString("msisdn", "");
    }

    public static boolean hasBoundMsisdn() {
        // True when StringUtil.isEmpty does not accept the stored bound number.
        return !StringUtil.isEmpty(getBoundMsisdn());
    }

    public static int getThirdPartyType() {
        // The default 0 matches none of the types listed at setThirdPartyType.
        return getInt("thirdPartyType", 0);
    }

    /** 第三方登录类型：1 QQ，2 新浪微博，20 微信 */
    public static void setThirdPartyType(int type) {
        put("thirdPartyType", type);
    }

    /** 第三方授权令牌，未设置为null */
    public static void saveToken(String token) {
        // Writes the thirdPartyToken key that getToken and getThirdPartyToken read back; passing
        // null removes it.
        put("thirdPartyToken", token);
    }

    public static String getToken() {
        return getString("thirdPartyToken", null);
    }

    public static String getThirdPartyToken() {
        return getToken();
    }

    public static String getEncryptedToken() {
        // Reads encryptedToken; setEncodeToken writes a different key, encodeToken, which this
        // getter does not read.
        return getString("encryptedToken", "");
    }

    public static void setEncryptedToken(String token) {
        put("encryptedToken", token);
    }

    public static void setEncodeToken(String token) {
        put("encodeToken", token);
    }

    public static String getStoredSmsToken() {
        return getString("smsToken", "");
    }

    public static void setAesPassword(String aesPassword) {
        put("aesPassword", aesPassword);
    }

    public static String getCatalogTimestamp() {
        return getString("catalogTimestamp", "");
    }

    public static String getMessageCode() {
        return getString("messageCode", "");
    }

    public static void setAccountLogin(boolean accountLogin) {
        put("accountLogin", accountLogin);
    }

    public static void setAuthPending(boolean pending) {
        put("authPending", pending);
    }

    /**
     * Returns false until setNeedLogin(true) is stored.
     */
    public static boolean isNeedLogin() {
        return getBoolean("needLogin", false);
    }

    public static void setNeedLogin(boolean needLogin) {
        put("needLogin", needLogin);
    }

    public static void setSkipAutoLogin(boolean skip) {
        put("skipAutoLogin", skip);
    }

    /** 鉴权失败次数，以字符串保存 */
    public static String getAuthFailCount() {
        // A caller that needs a number must parse this string; the default "0" can be parsed as it
        // is.
        return getString("authFailCount", "0");
    }

    public static void setAuthFailCount(String count) {
        put("authFailCount", count);
    }

    public static void setUserChangedFlag(boolean changed) {
        put("userChanged", changed);
    }

    public static boolean isUserChangedFlag() {
        return getBoolean("userChanged", false);
    }

    public static void setJsessionId(String jsessionId) {
        put("jsessionId", jsessionId);
    }

    public static String getJsessionId() {
        // The session id defaults to an empty string when none has been stored.
        return getString("jsessionId", "");
    }

    public static void setPageId(String pageId) {
        put("pageId", pageId);
    }

    public static void setBookFormat(String bookFormat) {
        put("bookFormat", bookFormat);
    }

    public static String getEditionId() {
        return getString("editionId", "");
    }

    public static void setTicketAmount(int amount) {
        put("ticketAmount", amount);
    }

    // ///////////////////////// 短信登录 ////////////////////////////////

    public static String getSavedImsi() {
        // SMS-login values such as the IMSI, random and counter are all kept as strings.
        return getString("savedImsi", "");
    }

    public static void setSavedImsi(String imsi) {
        put("savedImsi", imsi);
    }

    public static void setSavedSimInfo(String simInfo) {
        put("savedSimInfo", simInfo);
    }

    public static String getSavedRandom() {
        return getString("savedRandom", "");
    }

    public static void setSavedRandom(String random) {
        put("savedRandom", random);
    }

    /**
     * Second name for getSavedRandom.
     */
    public static String getRandom() {
        return getSavedRandom();
    }

    public static String getSavedCounter() {
        return getString("savedCounter", "");
    }

    public static void setSavedCounter(String counter) {
        put("savedCounter", counter);
    }

    public static void setImeiChecked(boolean checked) {
        put("imeiChecked", checked);
    }

    public static void setImeiChanged(boolean changed) {
        put("imeiChanged", changed);
    }

    // ///////////////////////// 支付手机号绑定 ////////////////////////////////

    /** 是否有保存的绑定信息 */
    public static boolean hasPayBindInfo() {
        return getBoolean("payBindFlag", false);
    }

    public static void setPayBindFlag(boolean flag) {
        put("payBindFlag", flag);
    }

    /**
     * setBindPayFlag is a second name for setPayBindFlag; both write payBindFlag, which
     * hasPayBindInfo reads.
     */
    public static void setBindPayFlag(boolean flag) {
        setPayBindFlag(flag);
    }

    public static boolean isPayPhoneBound() {
        // Returns false until setPayPhoneBound or setBindPayMsisdn stores true.
        return getBoolean("payPhoneBound", false);
    }

    public static void setPayPhoneBound(boolean bound) {
        put("payPhoneBound", bound);
    }

    /**
     * Despite its name, this stores the payPhoneBound boolean through setPayPhoneBound.
     */
    public static void setBindPayMsisdn(boolean bound) {
        setPayPhoneBound(bound);
    }

    /** 绑定的支付号码与登录返回的一样存在 LoginPreferences 中 */
    public static void setPayPhoneNumber(String number) {
        // The number goes to LoginPreferences, not to this class's file, so no getter here sees
        // it.
        LoginPreferences.setPayMsisdn(number);
    }

    public static void setBindStateChanged(boolean changed) {
        put("bindStateChanged", changed);
    }

    // ///////////////////////// 升级 ////////////////////////////////

    public static String getUpdateVersion() {
        // Defaults to an empty string; getLatestVersion returns the same value.
        return getString("updateVersion", "");
    }

    public static void setUpdateVersion(String version) {
        put("updateVersion", version);
    }

    public static String getLatestVersion() {
        return getUpdateVersion();
    }

    /** 升级地址，未保存为null */
    public static String getUpdateUrl() {
        return getString("updateUrl", null);
    }

    public static void setUpdateUrl(String url) {
        put("updateUrl", url);
    }

    public static void setUpdateMessage(String message) {
        put("updateMessage", message);
    }

    public static String getUpdateMessage() {
        return getString("updateMessage", "");
    }

    /**
     * Reads mustUpdate, written by setMustUpdate, and returns false when it is unset.
     */
    public static boolean isMandatoryUpdate() {
        return getBoolean("mustUpdate", false);
    }

    public static void setMustUpdate(boolean mustUpdate) {
        put("mustUpdate", mustUpdate);
    }

    /** 当前新版本是否已提示过升级 */
    public static boolean isUpdatePrompted() {
        return getBoolean("updateSign", false);
    }

    /**
     * Writes the updateSign flag that isUpdatePrompted reads.
     */
    public static void setUpdateSign(boolean sign) {
        put("updateSign", sign);
    }

    public static void setUpdateChecked(boolean checked) {
        put("updateChecked", checked);
    }

    public static void setUpdateState(String state) {
        put("updateState", state);
    }

    public static void setUpgradeShown(boolean shown) {
        put("upgradeShown", shown);
    }

    public static void setCurrentVersion(String version) {
        put("currentVersion", version);
    }

    // ///////////////////////// 启动、欢迎页、签到 ////////////////////////////////

    public static String getChannelId() {
        // Unlike most string getters here, the default is null.
        return getString("channelId", null);
    }

    public static void setChannelId(String channelId) {
        put("channelId", channelId);
    }

    /** 用户兴趣（渠道），未选择为"" */
    public static String getUserChannel() {
        return getString("userChannel", "");
    }

    public static void setUserChannel(String channel) {
        put("userChannel", channel);
    }

    /**
     * Second name for getUserChannel.
     */
    public static String getInterestPreference() {
        return getUserChannel();
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        put("firstLaunch", firstLaunch);
    }

    public static boolean isStatisticsEnabled() {
        // Returns true when nothing has been stored.
        return getBoolean("statisticsEnabled", true);
    }

    public static boolean isShortcutCreated() {
        return getBoolean("shortcutCreated", false);
    }

    public static void setShortcutCreated(boolean created) {
        put("shortcutCreated", created);
    }

    public static int getWelcomeShowCount() {
        // Returns 0 until a count has been stored; setWelcomeShowCount replaces the value rather
        // than adding to it.
        return getInt("welcomeShowCount", 0);
    }

    public static void setWelcomeShowCount(int count) {
        put("welcomeShowCount", count);
    }

    public static void setWelcomeImageIndex(int index) {
        put("welcomeImageIndex", index);
    }

    /** 登录页（闪屏）图片的链接 */
    public static void setLoginImageLink(String link) {
        put("loginImageLink", link);
    }

    /**
     * Reads loginImageLink, the key setLoginImageLink writes.
     */
    public static String getWelcomeLinkUrl() {
        return getString("loginImageLink", "");
    }

    /** 已下载的登录页图片ID，"-1"表示需重新下载 */
    public static String getLoginImageId() {
        return getString("loginPageId", "");
    }

    public static void setLoginPageId(String id) {
        // Writes the loginPageId key that getLoginImageId reads.
        put("loginPageId", id);
    }

    public static void setLoginPageEnabled(boolean enabled) {
        put("loginPageEnabled", enabled);
    }

    public static boolean isLoginPageExpired() {
        // Returns false when nothing has been stored.
        return getBoolean("loginPageExpired", false);
    }

    public static String getSignDate() {
        return getString("signDate", "");
    }

    public static void setSignDate(String date) {
        put("signDate", date);
    }

    /** 已签到过的用户ID，以"@"分隔 */
    public static String getPreUserId() {
        return getString("preUserId", "");
    }

    public static void setPreUserId(String userIds) {
        // Stores the whole "@"-joined string as given, so appending is up to the caller: "a@b"
        // plus c must be passed as "a@b@c".
        put("preUserId", userIds);
    }

    /**
     * Second name for getPreUserId.
     */
    public static String getSignedUserIds() {
        return getPreUserId();
    }

    public static void setSignInfo(String signInfo) {
        put("signInfo", signInfo);
    }

    public static void setReadType(String readType) {
        put("readType", readType);
    }

    public static void setExitFlag(boolean exit) {
        put("exitFlag", exit);
    }

    public static void setResumeFlag(boolean resume) {
        put("resumeFlag", resume);
    }

    public static boolean isNeedRestart() {
        return getBoolean("needRestart", false);
    }

    public static void setNeedRestart(boolean needRestart) {
        put("needRestart", needRestart);
    }

    /**
     * isRestartPending and setRestartPending are second names for the needRestart key.
     */
    public static boolean isRestartPending() {
        return isNeedRestart();
    }

    public static void setRestartPending(boolean pending) {
        setNeedRestart(pending);
    }

    public static boolean isWifiOnly() {
        // Returns false when nothing has been stored.
        return getBoolean("wifiOnly", false);
    }

    public static void setAutoDownload(boolean autoDownload) {
        put("autoDownload", autoDownload);
    }

    public static boolean isAutoDownload() {
        // Reads autoDownload, written by setAutoDownload, and returns false when it is unset.
        return getBoolean("autoDownload", false);
    }

    public static void setShareEnabled(boolean enabled) {
        put("shareEnabled", enabled);
    }

    public static void setDialogCheckboxChecked(boolean checked) {
        put("dialogCheckboxChecked", checked);
    }

    /** 短信唤醒：只执行一次 */
    public static boolean isWakeupPending() {
        // Defaults to true, so checks report pending until setWakeupPending(false) or
        // setShowWakeup(false) is stored.
        return getBoolean("wakeupPending", true);
    }

    public static void setWakeupPending(boolean pending) {
        put("wakeupPending", pending);
    }

    /**
     * shouldShowWakeup and setShowWakeup are second names for the wakeupPending key.
     */
    public static boolean shouldShowWakeup() {
        return isWakeupPending();
    }

    public static void setShowWakeup(boolean show) {
        setWakeupPending(show);
    }

    public static boolean isWakeupHandled() {
        // Reads dialogCheckboxChecked, the key setDialogCheckboxChecked writes, and returns false
        // when it is unset.
        return getBoolean("dialogCheckboxChecked", false);
    }

    /**
     * Second name for isWakeupHandled.
     */
    public static boolean isWakeupSuppressed() {
        return isWakeupHandled();
    }

    // ///////////////////////// 推送 ////////////////////////////////

    /** 个推 clientid */
    public static String getClientId() {
        return getString("clientId", "");
    }

    public static void setClientId(String cid) {
        put("clientId", cid);
    }

    /**
     * getCid, setCid and getGexinCid all go through the clientId key.
     */
    public static String getCid() {
        return getClientId();
    }

    public static void setCid(String cid) {
        setClientId(cid);
    }

    public static String getGexinCid() {
        return getClientId();
    }

    public static boolean isPushEnabled() {
        // Returns true when nothing has been stored.
        return getBoolean("pushEnabled", true);
    }

    /** 推送令牌是否已保存到服务器 */
    public static void setPushTokenSaved(boolean saved) {
        put("pushTokenSaved", saved);
    }

    /**
     * Second name for setPushTokenSaved.
     */
    public static void setTokenRegistered(boolean registered) {
        setPushTokenSaved(registered);
    }

    /** 令牌未保存时，网络变化也要重新发送 */
    public static boolean isNeedSendInRefresh() {
        // Inverts the saved flag: with nothing stored it returns true, and after
        // setPushTokenSaved(true) it returns false.
        return !getBoolean("pushTokenSaved", false);
    }

    // ///////////////////////// 书架 ////////////////////////////////

    /** 封面（宫格）模式，否则为列表模式 */
    public static boolean isGridMode() {
        // Defaults to true, so a fresh install shows the cover grid; isCoverStyle returns the same
        // value.
        return getBoolean("gridMode", true);
    }

    public static void setGridMode(boolean gridMode) {
        put("gridMode", gridMode);
    }

    public static boolean isCoverStyle() {
        return isGridMode();
    }

    public static boolean isArrangeMode() {
        // Returns false when nothing has been stored.
        return getBoolean("arrangeMode", false);
    }

    public static void setArrangeMode(boolean arrangeMode) {
        put("arrangeMode", arrangeMode);
    }

    public static boolean isBookshelfEditing() {
        // Returns false until setBookshelfEditing(true) is stored.
        return getBoolean("bookshelfEditing", false);
    }

    public static void setBookshelfEditing(boolean editing) {
        put("bookshelfEditing", editing);
    }

    public static int getBookshelfType() {
        // Returns 0 when nothing has been stored.
        return getInt("bookshelfType", 0);
    }

    public static void setFolderOpen(boolean open) {
        put("folderOpen", open);
    }

    /**
     * Reads bookShelfRefreshed, written by setBookShelfRefreshed.
     */
    public static boolean isShelfDataLoaded() {
        return getBoolean("bookShelfRefreshed", false);
    }

    public static void setBookShelfRefreshed(boolean refreshed) {
        put("bookShelfRefreshed", refreshed);
    }

    /**
     * Reads bookShelfSynced, written by setBookShelfSynced.
     */
    public static boolean isStartupSynced() {
        return getBoolean("bookShelfSynced", false);
    }

    public static void setBookShelfSynced(boolean synced) {
        put("bookShelfSynced", synced);
    }

    public static void setBookmarkSynced(boolean synced) {
        put("bookmarkSynced", synced);
    }

    public static void setRefreshMonthly(boolean refresh) {
        put("refreshMonthly", refresh);
    }

    /**
     * Reads recBookLoaded, written by setRecBookLoaded.
     */
    public static boolean isRecommendLoaded() {
        return getBoolean("recBookLoaded", false);
    }

    public static void setRecBookLoaded(boolean loaded) {
        put("recBookLoaded", loaded);
    }

    /**
     * The value is stored under eyeProtect; isEyeProtectEnabled and getEyeProtectMode return the
     * same value.
     */
    public static boolean isEyeProtectionOn() {
        return getBoolean("eyeProtect", false);
    }

    public static void setEyeProtectionOn(boolean on) {
        put("eyeProtect", on);
    }

    public static boolean isEyeProtectEnabled() {
        return isEyeProtectionOn();
    }

    public static boolean getEyeProtectMode() {
        return isEyeProtectionOn();
    }

    public static boolean isMenuSwitchDisabled() {
        return getBoolean("menuSwitchDisabled", false);
    }

    /**
     * Reads guideEnabled, which defaults to false, so the guide stays off until
     * setGuideEnabled(true) is stored.
     */
    public static boolean shouldShowGuide() {
        return getBoolean("guideEnabled", false);
    }

    public static void setGuideEnabled(boolean enabled) {
        put("guideEnabled", enabled);
    }

    /** 菜单"显示方式"项的新功能标记，用过一次后清除 */
    public static void setDisplayStyleFlag(boolean flag) {
        put("displayStyleFlag", flag);
    }

    /**
     * Defaults to true, so the tip shows until setDisplayStyleFlag(false) is stored;
     * isShowFirstStartNew returns the same value.
     */
    public static boolean shouldShowNewFeatureTip() {
        return getBoolean("displayStyleFlag", true);
    }

    public static boolean isShowFirstStartNew() {
        return shouldShowNewFeatureTip();
    }

    public static boolean isSlidingLocked() {
        // Returns false when nothing has been stored.
        return getBoolean("slidingLocked", false);
    }

    public static boolean isListenNoticeShown() {
        return getBoolean("listenNoticeShown", false);
    }

    public static void setListenNoticeShown(boolean shown) {
        put("listenNoticeShown", shown);
    }

    public static int getStatusBarHeight() {
        // Returns 0 when no height has been stored.
        return getInt("statusBarHeight", 0);
    }

    // ///////////////////////// 发现频道 ////////////////////////////////

    public static String getDiscoveryDataPath() {
        // The discovery path, update time and hint date are all kept as strings and default to
        // empty.
        return getString("discoveryDataPath", "");
    }

    public static void setDiscoveryDataPath(String path) {
        put("discoveryDataPath", path);
    }

    public static String getDiscoveryUpdateTime() {
        return getString("discoveryUpdateTime", "");
    }

    public static void setDiscoveryUpdateTime(String time) {
        put("discoveryUpdateTime", time);
    }

    public static String getDiscoveryHintDate() {
        return getString("discoveryHintDate", "");
    }

    public static void setDiscoveryHintDate(String date) {
        put("discoveryHintDate", date);
    }

    public static boolean isDiscoveryHintShown() {
        // Returns false until setDiscoveryHintShown(true) is stored.
        return getBoolean("discoveryHintShown", false);
    }

    public static void setDiscoveryHintShown(boolean shown) {
        put("discoveryHintShown", shown);
    }

    // ///////////////////////// 阅读器（在线书与本地书共用） ////////////////////////////////

    public static boolean isNightMode() {
        // Reads the nightMode flag; isDayMode is its negation, so the two are never true at once.
        return getBoolean("nightMode", false);
    }

    public static void setNightMode(boolean nightMode) {
        put("nightMode", nightMode);
    }

    public static boolean isDayMode() {
        return !isNightMode();
    }

    public static void setNightModeLevel(int level) {
        put("nightModeLevel", level);
    }

    /** 主题 0-4，5 为夜间 */
    public static int getThemeIndex() {
        // With nothing stored this returns 0, the first of the day themes; getTheme returns the
        // same value.
        return getInt("themeIndex", 0);
    }

    public static void setThemeIndex(int index) {
        put("themeIndex", index);
    }

    public static int getTheme() {
        return getThemeIndex();
    }

    public static int getListLayout() {
        return getThemeIndex();
    }

    /** 版式：1 紧凑，2 默认，3 宽松，4 自定义 */
    public static int getStyleIndex() {
        // With nothing stored this returns 2, the default layout in the list above; getStyleId is
        // a second name for it.
        return getInt("styleIndex", 2);
    }

    public static int getStyleId() {
        return getStyleIndex();
    }

    /** 翻页效果：0 无，1 仿真，2 平滑，3 平移 */
    public static int getPageMode() {
        // With nothing stored this returns 2, the smooth effect.
        return getInt("pageMode", 2);
    }

    public static void setPageMode(int mode) {
        put("pageMode", mode);
    }

    /**
     * setFlipAnimation and setPageEffect write pageMode through setPageMode, and getPageEffect and
     * getEffectIndex read it back.
     */
    public static void setFlipAnimation(int animation) {
        setPageMode(animation);
    }

    public static void setPageEffect(int effect) {
        setPageMode(effect);
    }

    public static int getPageEffect() {
        return getPageMode();
    }

    public static int getLineStyle() {
        return getPageMode();
    }

    public static int getEffectIndex() {
        return getPageMode();
    }

    public static boolean isScrollMode() {
        // Returns false when nothing has been stored.
        return getBoolean("scrollMode", false);
    }

    /** 字号，0 表示未设置 */
    public static int getTextSize() {
        // Readers must treat 0 as "fall back to a computed size" rather than as a real size.
        return getInt("textSize", 0);
    }

    public static void setTextSize(int size) {
        put("textSize", size);
    }

    public static int getFontStyle() {
        return getTextSize();
    }

    /** 字体名，系统字体为"normal" */
    public static String getFontName() {
        // With nothing stored this returns "normal", the system font.
        return getString("fontName", "normal");
    }

    public static void setFontName(String fontName) {
        put("fontName", fontName);
    }

    /**
     * getFontFamily, getFontType and setFontType are second names for the fontName key.
     */
    public static String getFontFamily() {
        return getFontName();
    }

    public static String getFontType() {
        return getFontName();
    }

    public static void setFontType(String fontType) {
        setFontName(fontType);
    }

    /** 保存字体设置并重新加载本地字体 */
    public static void reloadFonts() {
        // commit runs first so the font settings are on disk before the font manager reloads.
        commit();
        // The directory is fixed here and not taken from any stored setting.
        LocalFontManager.getInstance().loadLocalFonts("/sdcard/Reader_solraren/Fonts/");
    }

    /** 行距倍数，-1 表示未设置 */
    public static float getLineSpacing() {
        // Readers must check for -1 before using the value as a multiplier.
        return getFloat("lineSpacing", -1.0f);
    }

    public static void setLineSpacing(float spacing) {
        put("lineSpacing", spacing);
    }

    /**
     * getLineSpacingRatio and setLineSpacingRatio share the lineSpacing key.
     */
    public static float getLineSpacingRatio() {
        return getLineSpacing();
    }

    public static void setLineSpacingRatio(float ratio) {
        setLineSpacing(ratio);
    }

    public static float getFontScaleValue() {
        return getLineSpacing();
    }

    /** 段距，-1 表示未设置 */
    public static float getParagraphSpacing() {
        // Readers must check for -1 before using the value.
        return getFloat("paragraphSpacing", -1.0f);
    }

    public static void setParagraphSpacing(float spacing) {
        put("paragraphSpacing", spacing);
    }

    public static float getLineSpacingValue() {
        return getParagraphSpacing();
    }

    /** 上下边距，-1 表示未设置 */
    public static float getVerticalSpace() {
        // Readers must check for -1 before using the value.
        return getFloat("verticalSpace", -1.0f);
    }

    public static void setVerticalSpace(float space) {
        put("verticalSpace", space);
    }

    /**
     * Second name for getVerticalSpace.
     */
    public static float getVerticalSpaceValue() {
        return getVerticalSpace();
    }

    public static void setTopMargin(float margin) {
        setVerticalSpace(margin);
    }

    /** 左右边距，-1 表示未设置 */
    public static float getHorizontalSpace() {
        // Readers must check for -1 before using the value.
        return getFloat("horizontalSpace", -1.0f);
    }

    public static void setHorizontalSpace(float space) {
        put("horizontalSpace", space);
    }

    /**
     * Second name for getHorizontalSpace.
     */
    public static float getHorizontalSpaceValue() {
        return getHorizontalSpace();
    }

    public static void setBottomMargin(float margin) {
        setHorizontalSpace(margin);
    }

    /** 自定义版式四个滑块的档位 */
    public static void setLineSpacingIndex(int index) {
        // Each slider has its own int key; the set…Level names below only forward to these
        // setters.
        put("lineSpacingIndex", index);
    }

    public static void setFontSizeLevel(int level) {
        setLineSpacingIndex(level);
    }

    public static void setParagraphSpacingIndex(int index) {
        put("paragraphSpacingIndex", index);
    }

    public static void setLineSpacingLevel(int level) {
        setParagraphSpacingIndex(level);
    }

    public static void setVerticalSpaceIndex(int index) {
        put("verticalSpaceIndex", index);
    }

    public static void setParagraphSpacingLevel(int level) {
        setVerticalSpaceIndex(level);
    }

    public static void setHorizontalSpaceIndex(int index) {
        put("horizontalSpaceIndex", index);
    }

    public static void setMarginLevel(int level) {
        setHorizontalSpaceIndex(level);
    }

    /** 颜色槽 0-3：背景、文字、链接、提示，-1 表示用默认色 */
    public static int getColorSlot0() {
        // Each slot has its own key, so one slot can be reset to -1 without touching the others.
        return getInt("colorSlot0", -1);
    }

    public static int getColorSlot1() {
        return getInt("colorSlot1", -1);
    }

    public static int getColorSlot2() {
        return getInt("colorSlot2", -1);
    }

    public static int getColorSlot3() {
        return getInt("colorSlot3", -1);
    }

    /**
     * getBgColor, getTextColor, getLinkColor and getHintColor read slots 0 to 3 in that order.
     */
    public static int getBgColor() {
        return getColorSlot0();
    }

    public static int getTextColor() {
        return getColorSlot1();
    }

    public static int getLinkColor() {
        return getColorSlot2();
    }

    public static int getHintColor() {
        return getColorSlot3();
    }

    /** 阅读亮度 30-255 */
    public static int getBrightness() {
        // The default 128 lies inside that range; setBrightness does not clamp, so callers must
        // keep to it.
        return getInt("brightness", 128);
    }

    public static void setBrightness(int brightness) {
        put("brightness", brightness);
    }

    public static int getBrightnessValue() {
        return getBrightness();
    }

    /** 屏幕常亮时间(毫秒)，-1 或 Integer.MAX_VALUE 为一直常亮 */
    public static int getScreenLightTime() {
        // With nothing stored this returns -1, the always-on case.
        return getInt("screenLightTime", -1);
    }

    public static void setScreenLightTime(int time) {
        put("screenLightTime", time);
    }

    /**
     * Second name for getScreenLightTime.
     */
    public static int getScreenTimeout() {
        return getScreenLightTime();
    }

    public static void setScreenLocked(boolean locked) {
        put("screenLocked", locked);
    }

    public static boolean isLandscape() {
        // Returns false when nothing has been stored.
        return getBoolean("landscape", false);
    }

    public static void setLandscape(boolean landscape) {
        put("landscape", landscape);
    }

    public static boolean isVolumeKeyPaging() {
        // Defaults to true; setVolumeKeyFlip writes this same volumeKeyPaging key directly.
        return getBoolean("volumeKeyPaging", true);
    }

    public static boolean isVolumeKeyFlip() {
        return isVolumeKeyPaging();
    }

    public static void setVolumeKeyFlip(boolean flip) {
        put("volumeKeyPaging", flip);
    }

    public static boolean isMenuHidden() {
        return getBoolean("menuHidden", false);
    }

    public static int getScrollY() {
        // Returns 0 when nothing has been stored.
        return getInt("scrollY", 0);
    }

    /** 护眼：蓝光过滤与亮度百分比，日间/夜间背景色；默认值即恢复默认设置时的值 */
    public static int getBlueFilter() {
        // With nothing stored, getBlueFilter gives 40 and getEyeBrightness gives 30.
        return getInt("blueFilter", 40);
    }

    public static void setBlueFilter(int percent) {
        put("blueFilter", percent);
    }

    public static int getEyeBrightness() {
        return getInt("eyeBrightness", 30);
    }

    public static void setEyeBrightness(int percent) {
        put("eyeBrightness", percent);
    }

    public static int getDayModeBackground() {
        // The default integers are passed straight through; nothing in this class interprets them.
        return getInt("dayModeBackground", 1291845632);
    }

    public static void setDayModeBackground(int color) {
        put("dayModeBackground", color);
    }

    public static int getNightModeBackground() {
        return getInt("nightModeBackground", 452931584);
    }

    public static void setNightModeBackground(int color) {
        put("nightModeBackground", color);
    }

    public static int getChargeMode() {
        // Returns 0 when nothing has been stored.
        return getInt("chargeMode", 0);
    }

    public static void setChargeMode(int mode) {
        put("chargeMode", mode);
    }

    public static boolean isSpecialChargeModeEnabled() {
        // Returns false when nothing has been stored; no setter for this key is shown.
        return getBoolean("specialChargeMode", false);
    }

    // ///////////////////////// 语音朗读与听书 ////////////////////////////////

    /** 首次朗读 */
    public static boolean isFirstTtsUse() {
        // Defaults to true until false is stored through setFirstTtsUse or setFirstTtsRead; both
        // names share the firstTts key.
        return getBoolean("firstTts", true);
    }

    public static void setFirstTtsUse(boolean first) {
        put("firstTts", first);
    }

    public static boolean isFirstTtsRead() {
        return isFirstTtsUse();
    }

    public static void setFirstTtsRead(boolean first) {
        setFirstTtsUse(first);
    }

    public static int getVoiceSpeed() {
        // Defaults to 50; getTtsSpeed and setTtsSpeed share this voiceSpeed key.
        return getInt("voiceSpeed", 50);
    }

    public static void setVoiceSpeed(int speed) {
        put("voiceSpeed", speed);
    }

    public static int getTtsSpeed() {
        return getVoiceSpeed();
    }

    public static void setTtsSpeed(int speed) {
        setVoiceSpeed(speed);
    }

    /** 发音人：1 在线，10 本地女声，11 本地男声 */
    public static int getVoiceType() {
        // With nothing stored this returns 1, the online speaker in the list above; getTtsVoice
        // and setTtsVoice share this key.
        return getInt("voiceType", 1);
    }

    public static void setVoiceType(int type) {
        put("voiceType", type);
    }

    public static int getTtsVoice() {
        return getVoiceType();
    }

    public static void setTtsVoice(int type) {
        setVoiceType(type);
    }

    public static boolean isOnlineVoice() {
        // onlineVoice is a boolean separate from voiceType, so storing voiceType 1 does not change
        // it, nor does this flag change voiceType.
        return getBoolean("onlineVoice", false);
    }

    public static void setOnlineVoice(boolean online) {
        put("onlineVoice", online);
    }

    /**
     * isTtsOnline and setTtsOnline are second names for the onlineVoice key.
     */
    public static boolean isTtsOnline() {
        return isOnlineVoice();
    }

    public static void setTtsOnline(boolean online) {
        setOnlineVoice(online);
    }

    /** 听书码率，-1 表示未设置 */
    public static void setDownloadCodeRate(int codeRate) {
        put("downloadCodeRate", codeRate);
    }

    public static int getVoiceCodeRate() {
        // Reads the downloadCodeRate key that setDownloadCodeRate writes; getListenBitrate is a
        // second name for it.
        return getInt("downloadCodeRate", -1);
    }

    public static int getListenBitrate() {
        return getVoiceCodeRate();
    }

    // ///////////////////////// 错误与事件上报码：前缀 + (基数 + 序号) ////////////////////////////////

    public static final String errorCodePrefix = "errorCodePrefix";
    public static final String servicePrefix = "servicePrefix";
    public static final int errorCodeBase = 0;
    public static final String errorPrefix = "errorPrefix";
    public static final int errorBase = 0;
    public static final String operCodePrefix = "operCodePrefix";
    public static final int operCodeBase = 0;
    public static final String baseUrl = "baseUrl";
    public static final int BOOK_SHLEF_URL = 0;
    public static final String REGISTER_ACTIVITY_ID = "REGISTER_ACTIVITY_ID";
    public static final int REGISTER_ACITONID_PRE = 0;
    public static final String serviceUrl = "serviceUrl";
    public static final int serviceCode = 0;
    public static final String BOOKSHELF = "BOOKSHELF";
    public static final int HISTORY_BOOK_SHELF_BLOCK_BEGIN_READER = 0;
}
