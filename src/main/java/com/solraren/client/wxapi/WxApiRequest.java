/*
 * Calls WeChat's OAuth web API off the main thread. Each request method stores a request type, the
 * reply Handler and the full URL in this object's fields, then starts a new thread running the
 * shared WxRequestTask. That task calls httpGet and posts the body back to the Handler, tagged
 * with the type's ordinal. The task reads those fields when it runs, so each request method sets
 * all three before starting its thread.
 */
package com.solraren.client.wxapi;

import android.os.Handler;

import com.obletec.bplusc.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WxApiRequest {
    
    WxRequestType requestType = null;
    /**
     * One task instance serves every request; it keeps a reference to this object and reads its
     * fields at run time.
     */
    Runnable task = new WxRequestTask(this);
    Handler handler;
    private String url;
    /**
     * Stays null in the shown code; the task passes it to httpGet, which reads this.url instead.
     */
    static String defaultInput = null;
    
    // The argument is not used; the request goes to the URL set by the request methods.
    public String httpGet(String url) {
        // Stays null if opening, connecting or reading throws; the exception is printed, not
        // rethrown, so the caller receives null.
        String result = null;
        BufferedReader reader = null;
        try {
            // HttpURLConnection: the platform's own org.apache.http SSL classes no longer fit
            // Apache's client, so it cannot reach an https URL
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            // Only the part before the query is logged; the query carries the app secret and tokens.
            int queryStart = this.url.indexOf('?');
            Logger.info("RequestOfMM", "GET request: "
                    + (queryStart >= 0 ? this.url.substring(0, queryStart) : this.url));
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // readLine strips line endings and they are not re-added, so a body of "{" and "}" on
            // two lines comes back as "{}", which is harmless for JSON replies.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    public void requestAccessToken(String code, Handler handler) {
        this.requestType = WxRequestType.ACCESS_TOKEN;
        this.handler = handler;
        // The code is appended as given, without URL encoding; grant_type=authorization_code asks
        // the server to exchange it for tokens.
        this.url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code";
        new Thread(this.task).start();;
    }
    
    public void requestRefreshToken(String refreshToken, Handler handler) {
        this.requestType = WxRequestType.REFRESH_TOKEN;
        this.handler = handler;
        // The refresh token is appended as given, without URL encoding.
        this.url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token&refresh_token="+refreshToken;
        new Thread(this.task).start();;
    }
    
    public void requestUserInfo(String accessToken, String openId, Handler handler) {
        this.requestType = WxRequestType.USERINFO;
        this.handler = handler;
        // lang=zh_CN asks for the user fields in Chinese.
        this.url = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openId+"&lang=zh_CN";
        new Thread(this.task).start();
    }
}
