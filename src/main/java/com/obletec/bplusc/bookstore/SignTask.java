/*
 * Sends one check-in HTTP POST off the main thread, parses the reply into the shared SignInfo and
 * shows the outcome on the main thread. doInBackground runs sendRequest, and its code reaches
 * onResult through onPostExecute: 0 means success, 1 an I/O error, 2 a JSON error and 4 an empty
 * URL. For SIGN requests onResult picks a lottery, success or failure dialog. For INFO requests it
 * shows a network toast or schedules a message to the book store view.
 */
package com.obletec.bplusc.bookstore;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookstore.sign.LotteryDialog;
import com.obletec.bplusc.bookstore.sign.SignFailureDialog;
import com.obletec.bplusc.bookstore.sign.SignSuccessDialog;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.io.IOException;
import java.security.SecureRandom;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SignTask extends AsyncTask {
    /**
     * Set by the constructor; it decides which branch of onResult runs.
     */
    private SignRequestType type = SignRequestType.INFO;
    private String requestUrl = "";
    /**
     * Kept so onResult can log the raw reply; it stays empty when no response was read.
     */
    private String responseBody = "";

    public SignTask(SignRequestType type) {
        super();
        this.type = type;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params must be a String array whose first element is the URL, or the cast fails;
        // SignButtonClickListener passes new String[]{url}.
        return this.sendRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onResult((Integer) result);
    }

    protected Integer sendRequest(String... params) {
        this.requestUrl = params[0];
        if (StringUtil.isEmpty(requestUrl)) {
            return 4;
        }
        this.requestUrl = DeviceInfo.buildRequestUrl(this.requestUrl);
        Log.i("signRequest", requestUrl);
        try {
            HttpPost post = new HttpPost(this.requestUrl);
            BasicHttpParams params2 = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params2, 15000);// 连接时间15秒
            HttpConnectionParams.setSoTimeout(params2, 15000);// 响应时间15秒
            DefaultHttpClient client = new DefaultHttpClient(params2);
            client.setRoutePlanner(new SystemDefaultRoutePlanner(null));
            client.getParams().setParameter("http.protocol.allow-circular-redirects", true);
            post.addHeader("User-Agent", DeviceInfo.getUserAgent());
            String client_version = DeviceInfo.getClientVersion();
            post.addHeader("client_version", client_version);
            String smsToken = SmsLoginHelper.getInstance().getSmsToken();
            post.addHeader("terminalUniqueId", smsToken);
            // nextInt(9000) yields 0 to 8999, so adding 1000 gives a value from 1000 to 9999. That
            // value is passed to getLongToken and also sent as x-random.
            String random = String.valueOf(new SecureRandom().nextInt(9000) + 1000);// 从1000-9999
            // The cltk, x-random and x-user-id headers are added only when getLongToken returns a
            // non-empty value for this random number.
            if (!StringUtil.isEmpty(LoginPreferences.getLongToken(random))) {
                String ciphertext = LoginPreferences.getLongToken(random);
                post.addHeader("cltk", ciphertext);
                post.addHeader("x-random", random);
                String userID = AppConfig.getUserId();
                post.addHeader("x-user-id", userID);
            }
            // Any network or read failure, including the 15-second timeouts set above, lands in
            // the IOException handler and returns 1 before SignInfo is touched.
            responseBody = EntityUtils.toString(client.execute(post)
                    .getEntity());
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
        return SignInfo.getInstance().parse(responseBody);
    }

    protected void onResult(Integer what) {
        com.neusoft.track.util.TrackLog.info("userSign", responseBody == null ? "" : responseBody);
        // The sign view's pending dialog is dismissed first. Each link in the chain is
        // null-checked because the book store or sign view may not exist.
        if (LocalMainActivity.getInstance().getBookStoreView() != null
                && LocalMainActivity.getInstance().getBookStoreView().getSignView() != null
                && LocalMainActivity.getInstance().getBookStoreView().getSignView().getDialog() != null) {
            LocalMainActivity.getInstance().getBookStoreView().getSignView().getDialog().dismiss();
        }
        // Any non-zero code on a SIGN request shows the plain failure dialog and skips the status
        // checks below.
        if (what != 0 && type == SignRequestType.SIGN) {
            Dialog dialog = new SignFailureDialog(CMActivity.getCurrentActivity(),
                    R.style.SIGN_Dialog_Fullscreen);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        if (type == SignRequestType.SIGN) {
            // A checkInStatus of "0" shows the lottery dialog when hasDraw is "true" and the
            // success dialog otherwise. "1" uses the three-argument failure dialog, and any other
            // value uses the plain one.
            if ("0".equalsIgnoreCase(SignInfo.getInstance().checkInStatus)) {
                if ("true".equalsIgnoreCase(SignInfo.getInstance().hasDraw)) {
                    Dialog dialog = new LotteryDialog(CMActivity.getCurrentActivity(),
                            R.style.SIGN_Dialog_Fullscreen);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    Dialog dialog = new SignSuccessDialog(CMActivity.getCurrentActivity(),
                            R.style.SIGN_Dialog_Fullscreen);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            } else if ("1".equalsIgnoreCase(SignInfo.getInstance().checkInStatus)) {
                Dialog dialog = new SignFailureDialog(CMActivity.getCurrentActivity(),
                        R.style.SIGN_Dialog_Fullscreen, 1);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                Dialog dialog = new SignFailureDialog(CMActivity.getCurrentActivity(),
                        R.style.SIGN_Dialog_Fullscreen);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        } else {
            // INFO results do not look at the code. Offline, a toast is shown; otherwise a "true"
            // hasCheckIn in SignInfo sends message 11 to the book store handler after 5 seconds.
            if(!NetworkState.getInstance().isNetworkAvailable()){
                if (CMActivity.getCurrentActivity() != null) {
                    Toast.makeText(CMActivity.getCurrentActivity(), R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                }
            } else if ("true".equalsIgnoreCase(SignInfo.getInstance().hasCheckIn) && LocalMainActivity.getInstance().getBookStoreView() != null&&LocalMainActivity.getInstance().getBookStoreView().getHandler()!=null){
                LocalMainActivity.getInstance().getBookStoreView().getHandler().sendEmptyMessageDelayed(11, 5000);
            }
        }
    }
}
