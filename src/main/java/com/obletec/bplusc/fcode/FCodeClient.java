/*
 * Fetches an F-code for a book. It POSTs to a fixed endpoint, putting the user id, book id and
 * device token in the query string, and parses the JSON reply into an FCodeInfo. fetchFCode builds
 * the URL, runs the request with 30-second connect and read timeouts, and logs the reply. It
 * returns null when the request throws, the JSON or status can't be read, or the status is neither
 * 0 nor 2.
 */
package com.obletec.bplusc.fcode;

import android.text.TextUtils;

import com.obletec.bplusc.login.AuthenticateXmlParser;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FCodeClient{
    
    private static final String TAG="MiGuXingUtils";
    
    public static String getFCodeUrl(){
        return "http://203.0.113.10:8081/sample_api/fcode/getFCode";
    }

    public static FCodeInfo fetchFCode(String bookId){
        String url=buildRequestUrl(bookId);
        HttpPost request=null;
        HttpResponse response=null;
        FCodeInfo fCodeInfo=null;
        try {
            request=new HttpPost(url);
            HttpParams httpParams=new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            ((DefaultHttpClient) httpClient).setRoutePlanner(new SystemDefaultRoutePlanner(null));
            response=httpClient.execute(request);
            String content=EntityUtils.toString(response.getEntity());
            Logger.d(TAG, "Response content: "+content);
            // The HTTP status code is never checked; only the status field inside the JSON decides
            // the result.
            fCodeInfo=parseFCode(content);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, "IOException e: "+e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "IOException e: "+e.getMessage());
        }
        return fCodeInfo;
    }
    
    private static String buildRequestUrl(String bookId){
        StringBuilder urlBuilder=new StringBuilder();
        urlBuilder.append(getFCodeUrl());
        urlBuilder.append("?userID=");
        urlBuilder.append(getUserId());
        urlBuilder.append("&bookID=");
        urlBuilder.append(bookId);
        urlBuilder.append("&token=");
        urlBuilder.append(DeviceInfo.getToken());
        String url=urlBuilder.toString();
        // 日志中不输出token
        int tokenStart=url.lastIndexOf("&token=")+"&token=".length();
        Logger.d(TAG, "Url: "+url.substring(0, tokenStart)+"***");
        return url;
    }
    
    private static String getUserId(){
        // Uses the stored identity id, and falls back to the authenticated MSISDN when that id is
        // null or empty.
        String userId=LoginPreferences.getIdentityId();
        if (TextUtils.isEmpty(userId)) {
            userId=AuthenticateXmlParser.getInstance().getMsisdn();
        }
        return userId;
    }
    
    private static FCodeInfo parseFCode(String content){
        FCodeInfo fCodeInfo=null;
        try {
            JSONObject json=new JSONObject(content);
            // Invalid JSON, or a missing or non-integer status, throws; the catch swallows it and
            // null is returned.
            int status=json.getInt("status");
            // 仅状态0和2时返回F码信息
            if (status == 0 || status == 2) {
                fCodeInfo=new FCodeInfo();
                fCodeInfo.setStatus(status);
                // If FCode or productID is missing, the exception is swallowed after fCodeInfo was
                // assigned, so the info is returned with only the fields set so far.
                fCodeInfo.setFCode(json.getString("FCode"));
                fCodeInfo.setProductId(json.getString("productID"));
            }
        } catch (Exception e) {
        }
        return fCodeInfo;
    }
    
}
