/*
 * Holds one shared copy of check-in data parsed from a JSON reply. SignTask fills and reads it,
 * and SignButtonClickListener takes checkInUrl from it. Every field is a string, so flags are
 * compared as text such as "true" or "0".
 */
package com.obletec.bplusc.bookstore;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInfo {
    private static SignInfo INSTANCE = new SignInfo();

    public String hasCheckIn = "";       //签到		true有签到   false未签到

    public String alreadyCheckedDays = "";	//已签到天数

    public String lotteryNeedCheckDays = "";	//已满足抽奖签到天数

    public String getBookToken = "";		//null 或 Token

    public String checkInPrompt = "";	//签到提示信息

    public String checkInUrl = "";		//签到请求链接。

    public String checkInStatus = "";	//0表示签到成功  1表示签到失败

    public String hasDraw = "";		//true有抽奖  false无抽奖

    public String lotteryPage = "";		//抽奖请求URL

    public String prize = "";			//奖品信息

    private SignInfo() {
    }

    public static SignInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 when every key is read and 2 on any JSON error, and SignTask passes this on as its
     * result code. Fields are set in order, so when a key is missing the earlier fields hold new
     * values and the rest keep their old ones.
     */
    public int parse(String jsonstr) {
        try {
            JSONObject jsonobj = new JSONObject(jsonstr);
            this.hasCheckIn = jsonobj.getString("hasCheckIn");
            this.alreadyCheckedDays = jsonobj.getString("alreadyCheckedDays");
            this.lotteryNeedCheckDays = jsonobj.getString("lotteryNeedCheckDays");
            this.getBookToken = jsonobj.getString("getBookToken");
            this.checkInPrompt = jsonobj.getString("checkInPrompt");
            this.checkInUrl = jsonobj.getString("checkInUrl");
            this.checkInStatus = jsonobj.getString("checkInStatus");
            this.hasDraw = jsonobj.getString("hasDraw");
            this.lotteryPage = jsonobj.getString("lotteryPage");
            this.prize = jsonobj.getString("prize");
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 0;
    }
}
