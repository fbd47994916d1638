/*
 * Stands in for the content server's account requests: sign-in (a registered account with its
 * password, or a tourist), tourist accounts, registration, SMS codes, passwords and security
 * questions, the user's information and settings, and the client's update and plugins.
 */
package com.solraren.server;

import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.util.DeviceInfo;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

final class AccountReplies {

    /** Result codes the client knows: no such account, wrong password or code, name taken. */
    static final String NO_ACCOUNT = "2006";
    static final String WRONG_PASSWORD = "2010";
    static final String WRONG_CODE = "7110";
    static final String NAME_TAKEN = "7072";
    static final String WRONG_ANSWER = "7116";
    static final String NO_QUESTION = "7155";
    static final String NO_TICKET = "2049";
    static final String THIRD_PARTY_FAILED = "2051";
    /** The stand-in's own code: a push token that is no client id. */
    static final String NO_PUSH_TOKEN = "2001";

    private final Store store;
    /** The server settings getDescriptions hands out. */
    final Map<String, String> settings = new LinkedHashMap<String, String>();

    AccountReplies(Store store) {
        this.store = store;
        settings.put("pub_client_smstoken_switch", "0");
        settings.put("pub_client_sms_switch", "0");
        settings.put("pub_client_msg_push_switch", "0");
        settings.put("pub_reserve_bc_page_id", "{1,10658080}{2,10659057}{3,10655198}");
        settings.put("pub_share_bc_page_id", "share01");
    }

    void register(Map<String, Function<Request, Reply>> table) {
        table.put("authenticate4", this::authenticate);
        table.put("getToken", r -> signedIn(r) ? new Reply(r.name).el("token", "TK" + r.account.userId) : refuse(r));
        table.put("getUserInfo", this::userInfo);
        table.put("getDescriptions", this::descriptions);
        table.put("getLoginPage", this::loginPage);
        table.put("getTouristInfo", this::tourist);
        table.put("bindAccount", this::bind);
        table.put("getSMSVerifyCode", this::smsCode);
        table.put("register", this::registerAccount);
        table.put("resetPassword", this::resetPassword);
        table.put("chkAccountInUse", r -> new Reply(r.name).code(store.accounts.containsKey(r.who()) ? NAME_TAKEN : "0"));
        table.put("checkReaderUser", this::readerUsers);
        table.put("getMySecurityQuestion", this::question);
        table.put("validateMySecurityQuestion", this::validateAnswer);
        table.put("setMySecurityQuestion", this::setQuestion);
        table.put("modifyPassword", this::modifyPassword);
        table.put("miguUpgrade", this::upgrade);
        table.put("regUserByThirdParty", r -> !thirdPartyTokenValid(r) ? new Reply(r.name).code(THIRD_PARTY_FAILED)
                : new Reply(r.name).el("userId", store.newTourist().userId)
                .el("tokenId", "TP" + store.newId()).el("addTokenResult", "0"));
        table.put("saveAOIToken", this::pushToken);
        table.put("getVerifications", r -> new Reply(r.name).part("image/png", Store.png(40, 16, 0x808080)));
        table.put("getUserTicketInfo", r -> signedIn(r) ? new Reply(r.name).el("amount", r.account.tickets * 100) : refuse(r));
        table.put("submitMonthlyTicket", this::monthlyTicket);
        table.put("uploadTerminalInfo", this::terminal);
        table.put("checkUpdate", r -> clientInfo(new Reply(r.name)));
        table.put("getPluginList", this::plugins);
    }

    /**
     * The plugins: a voice (tts01), the two reading voices 0401 and 0402 (zips holding a folder
     * named by the id), the PDF reader 0203 and the video player 0202 (packages).
     */
    Reply plugins(Request r) {
        Reply x = new Reply(r.name).open("PluginList");
        String[][] plugins = { { "tts01", "Voice: Lan", "zip" }, { "0401", "Voice: female", "zip" },
                { "0402", "Voice: male", "zip" }, { "0203", "PDF reader", "apk" }, { "0202", "Video player", "apk" } };
        for (String[] p : plugins) {
            x.open("Plugin").el("pluginId", p[0]).el("pluginName", p[1])
                    .el("updateUrl", Pages.FILES + "/plugin/" + p[0] + "." + p[2]).close("Plugin");
        }
        return x.close("PluginList");
    }

    static boolean signedIn(Request r) {
        return r.account != null;
    }

    /** The reply to a request that needs a signed-in account. */
    static Reply refuse(Request r) {
        return new Reply(r.name).code("9009");
    }

    /** The offered update (ClientInfo), none when the client is up to date. */
    Reply clientInfo(Reply x) {
        return store.updateVersion == null ? x : x.open("ClientInfo").el("updateVersion", store.updateVersion)
                .el("updateURL", store.updateUrl).el("mustUpdate", store.mustUpdate)
                .el("updateMessage", "Version " + store.updateVersion + " is out.").close("ClientInfo");
    }

    /**
     * Sign-in: type 3 names an account (x-obletec-msisdn) and sends its password encrypted as the
     * client encrypts it; any other type signs in a tourist (the one named, else a new one). The
     * reply hands out a long token, with which the client signs in at its next start.
     */
    Reply authenticate(Request r) {
        Store.Account a = store.named(r.who());
        if ("3".equals(r.header("x-obletec-login-type"))) {
            if (a == null || a.tourist) {
                return new Reply(r.name).code(NO_ACCOUNT);
            }
            if (!passwordMatches(a, r.get("password"))) {
                return new Reply(r.name).code(WRONG_PASSWORD);
            }
        } else if (a == null || !a.tourist) {
            a = store.newTourist();
        }
        Reply x = new Reply(r.name);
        x.session = store.signIn(a);
        clientInfo(x).open("UserInfo").el("userID", a.userId).el("longToken", "LT" + a.userId)
                .el("msisdn", a.name).el("nickName", a.nickName)
                .el("accountName", a.name).el("carrier", "1").el("touristAccountType", a.tourist ? "1" : null)
                .el("paymsisdn", a.bound != null ? a.bound : a.tourist ? null : a.name).close("UserInfo")
                .el("token", "TK" + a.userId).el("identityid", a.name).el("passId", "P" + a.userId)
                .el("uSessionId", x.session).el("isSetSecurity", a.question != null ? "1" : "0")
                .el("authType", r.header("x-obletec-login-type")).el("isMiguUpgrade", upgradeOffered(a) ? "1" : "0");
        return a.tourist ? x.el("aesPassword", aesPassword(a)) : x;
    }

    /**
     * Whether the account is offered the upgrade: not yet upgraded, and named by a phone number
     * (UpgradeMiguAccount upgrades only a name of 11 characters or more), so no tourist.
     */
    static boolean upgradeOffered(Store.Account a) {
        return !a.tourist && !a.upgraded && a.name.length() >= 11;
    }

    /** The upgrade of the account (identityId): keeps the password it sends, encrypted as at sign-in. */
    Reply upgrade(Request r) {
        Store.Account a = named(r);
        if (a == null) {
            return new Reply(r.name).code(NO_ACCOUNT);
        }
        a.password = r.get("pwd");
        a.upgraded = true;
        return new Reply(r.name).el("identityId", a.name).el("passId", "P" + store.newId())
                .el("uSessionId", "U" + store.newId());
    }

    /** Saves the push client id of the account; the all-zero placeholder (no client id) is refused. */
    private Reply pushToken(Request r) {
        String token = r.get("token");
        if (token == null || token.matches("0+")) {
            return new Reply(r.name).code(NO_PUSH_TOKEN);
        }
        if (r.account != null) {
            r.account.pushToken = token;
        }
        return new Reply(r.name);
    }

    /**
     * Whether a third-party registration brings the tokens its service handed out: WeChat (type
     * 20) its current access token with that token's refresh token, Weibo (type 2) a live token.
     */
    private boolean thirdPartyTokenValid(Request r) {
        String token = String.valueOf(r.get("oauthToken"));
        if ("20".equals(r.get("thirdpartyType"))) {
            Store.WxToken t = store.wxTokens.get(String.valueOf(r.get("refreshToken")));
            return t != null && t.access.equals(token);
        }
        return !"2".equals(r.get("thirdpartyType")) || store.weiboTokens.containsKey(token);
    }

    /** A tourist's password as the client keeps it (LoginPreferences.getTouristPwd decrypts it). */
    static String aesPassword(Store.Account a) {
        return AesCipherHelper.encryptWithPassword(a.password, DeviceInfo.getDeviceId() + DeviceInfo.getDeviceKey());
    }

    /** Whether the client's encrypted password is the account's (kept plain or as sent). */
    static boolean passwordMatches(Store.Account a, String cipher) {
        if (cipher == null) {
            return false;
        }
        if (cipher.equals(a.password)) {
            return true;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(
                    (DeviceInfo.getVersion() + DeviceInfo.getDeviceCode()).getBytes());
            return cipher.equals(AesCipherHelper.encrypt(a.password, key));
        } catch (Exception e) {
            return false;
        }
    }

    /** The user's information: each leaf becomes an entry of UserInfoParser's table. */
    Reply userInfo(Request r) {
        if (!signedIn(r)) {
            return refuse(r);
        }
        Store.Account a = r.account;
        a.visits++;
        return new Reply(r.name).open("UserInfo").el("userId", a.userId).el("nickName", a.nickName)
                .el("downloadCodeRate", "64").el("bindPayMsisdn", a.bound != null ? a.bound : a.tourist ? "" : a.name)
                .el("orderFlag", a.paid ? "1" : "0").el("hasNewMsg", "0").el("visitCount", a.visits)
                .close("UserInfo");
    }

    /** The asked settings, all of them when none is named. */
    Reply descriptions(Request r) {
        Reply x = new Reply(r.name);
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (r.all("keys").isEmpty() || r.all("keys").contains(e.getKey())) {
                x.el(e.getKey(), e.getValue());
            }
        }
        return x;
    }

    Reply loginPage(Request r) {
        Reply x = new Reply(r.name).open("getLoginPage").el("image", Pages.FILES + "/welcome/1.png")
                .el("imageId", "1").el("imageLink", Pages.bookPage("400001")).close("getLoginPage").open("ImageInfoList");
        for (int i = 1; i <= 2; i++) {
            x.open("GetLoginPage").el("image", Pages.FILES + "/welcome/" + i + ".png").el("imageId", i)
                    .el("imageLink", Pages.bookPage("40000" + i)).el("descrption", "Welcome " + i).close("GetLoginPage");
        }
        return x.close("ImageInfoList");
    }

    /** A new tourist account, with its password. */
    Reply tourist(Request r) {
        Store.Account a = store.newTourist();
        return new Reply(r.name).open("AccountInfoList").open("AccountInfo").el("accountName", a.name)
                .el("accountType", "1").el("carrier", "1").close("AccountInfo").close("AccountInfoList")
                .el("aesPassword", aesPassword(a));
    }

    /**
     * Binds the signed-in account to a phone number, given the code sent to that number; later
     * replies name the number. Answers the account's password as the client keeps it.
     */
    Reply bind(Request r) {
        if (!signedIn(r)) {
            return refuse(r);
        }
        String phone = r.get("accountName");
        String code = store.smsCodes.get(phone);
        if (code == null || !code.equals(r.get("verifyCode"))) {
            return new Reply(r.name).code(WRONG_CODE);
        }
        r.account.bound = phone;
        return new Reply(r.name).el("aesPassword", aesPassword(r.account));
    }

    /** Sends a code to the phone (kept by the store, ContentServer.smsCode). */
    Reply smsCode(Request r) {
        String phone = r.who();
        if (phone == null) {
            return new Reply(r.name).code(WRONG_PASSWORD);
        }
        String session = store.newId();
        String code = String.valueOf(100000 + Math.abs(phone.hashCode() + session.hashCode()) % 900000);
        store.smsCodes.put(phone, code);
        store.smsCodes.put("session:" + session, phone);
        return new Reply(r.name).el("sessionId", session).el("passId", "P" + session);
    }

    /** The phone number a code was sent to, when the request's code is the one sent. */
    private String codeOwner(Request r) {
        String phone = store.smsCodes.get("session:" + r.get("sessionId"));
        return phone != null && store.smsCodes.get(phone).equals(r.get("verifyCode")) ? phone : null;
    }

    Reply registerAccount(Request r) {
        String name = Request.decode(r.get("nickname", r.who() == null ? "" : r.who()));
        if (name.isEmpty() || store.accounts.containsKey(name)) {
            return new Reply(r.name).code(NAME_TAKEN);
        }
        if (r.get("sessionId") != null && codeOwner(r) == null) {
            return new Reply(r.name).code(WRONG_CODE);
        }
        Store.Account a = new Store.Account(name, r.get("password"), "8" + "0000000" + store.newId(), false);
        store.accounts.put(name, a);
        return new Reply(r.name).el("userId", a.userId);
    }

    Reply resetPassword(Request r) {
        String phone = codeOwner(r);
        if (phone == null) {
            return new Reply(r.name).code(WRONG_CODE);
        }
        Store.Account a = store.accounts.get(phone);
        if (a == null) {
            return new Reply(r.name).code(NO_ACCOUNT);
        }
        if (r.get("password") != null) {
            a.password = r.get("password");
        }
        return new Reply(r.name);
    }

    /** Whether each phone number (plain or encrypted) has an account: state 1 registered, 0 not. */
    Reply readerUsers(Request r) {
        Reply x = new Reply(r.name).open("UserList");
        java.util.List<String> names = new java.util.ArrayList<String>(r.all("msisdnList"));
        if (names.isEmpty() && r.who() != null) {
            names.add(r.who());
        }
        for (String name : names) {
            Store.Account a = store.accounts.get(name);
            for (Store.Account each : store.accounts.values()) {
                if (a == null && name.equals(encryptedMsisdn(each.name))) {
                    a = each;
                }
            }
            x.open("User").el("userId", a == null ? "" : a.userId).el("state", a == null ? "0" : "1").close("User");
        }
        return x.close("UserList");
    }

    /** A phone number as ResetPasswordMain sends it (AES, key MD5 of the client's MSISDN key). */
    static String encryptedMsisdn(String msisdn) {
        try {
            return AesCipherHelper.encrypt(msisdn,
                    MessageDigest.getInstance("MD5").digest("MSISDN_KEY_PLACEHOLDER".getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    private Store.Account named(Request r) {
        Store.Account a = store.named(r.who());
        return a != null ? a : r.account;
    }

    Reply question(Request r) {
        Store.Account a = named(r);
        if (a == null) {
            return new Reply(r.name).code(NO_ACCOUNT);
        }
        return a.question == null ? new Reply(r.name).code(NO_QUESTION) : new Reply(r.name).el("question", a.question);
    }

    Reply validateAnswer(Request r) {
        Store.Account a = named(r);
        if (a == null) {
            return new Reply(r.name).code(NO_ACCOUNT);
        }
        return a.answer != null && a.answer.equals(r.get("answer")) ? new Reply(r.name).el("desc", "")
                : new Reply(r.name).code(WRONG_ANSWER).el("desc", "The answer does not match.");
    }

    Reply setQuestion(Request r) {
        if (!signedIn(r)) {
            return refuse(r);
        }
        if (!passwordMatches(r.account, r.get("password"))) {
            return new Reply(r.name).code(WRONG_PASSWORD);
        }
        r.account.question = r.get("question");
        r.account.answer = r.get("answer");
        return new Reply(r.name);
    }

    /** A new password, given the old one or the security answer. */
    Reply modifyPassword(Request r) {
        Store.Account a = named(r);
        if (a == null) {
            return new Reply(r.name).code(NO_ACCOUNT);
        }
        boolean known = passwordMatches(a, r.get("oldPassword"))
                || (a.answer != null && a.answer.equals(r.get("answer")));
        if (!known) {
            return new Reply(r.name).code(WRONG_PASSWORD);
        }
        a.password = r.get("newPassword");
        return new Reply(r.name);
    }

    /** Gives one of the account's monthly tickets to a book. */
    Reply monthlyTicket(Request r) {
        if (!signedIn(r)) {
            return refuse(r);
        }
        Store.Book book = store.books.get(r.get("contentId", ""));
        if (book == null) {
            return new Reply(r.name).code(BookReplies.NO_CONTENT);
        }
        if (r.account.tickets == 0) {
            return new Reply(r.name).code(NO_TICKET);
        }
        r.account.tickets--;
        return new Reply(r.name).el("title", "Monthly ticket").el("message",
                book.name + " got your ticket; " + r.account.tickets + " left.");
    }

    /** Answers the IMEI the terminal last reported, then keeps the new one. */
    Reply terminal(Request r) {
        String last = store.lastImei != null ? store.lastImei : r.get("imei");
        store.lastImei = r.get("imei", store.lastImei);
        return new Reply(r.name).el("lastImei", last);
    }
}
