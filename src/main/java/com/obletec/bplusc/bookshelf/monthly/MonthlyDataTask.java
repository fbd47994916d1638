/*
 * Background task that fetches the user's monthly book list as JSON by POST, keyed by the terminal
 * id, and stores it in the file named by getMonthlyFile. doInBackground returns TRUE only when the
 * request, the parse and the write all finish without an exception. Any exception is logged and
 * gives FALSE. On TRUE, onPostExecute runs on the UI thread, reloads MonthlyCache from the new
 * file and broadcasts a shelf refresh.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 获取用户的包月书单（JSON），保存到本地后重新加载包月缓存并刷新书架。
 */
public class MonthlyDataTask extends AsyncTask<String, Void, Boolean> {
    /**
     * 包月数据文件，在应用数据目录（/data/data/包名）下
     */
    public static String getMonthlyFile() {
        // The parent of getFilesDir is the app data directory, so the file sits beside the files
        // directory rather than inside it.
        return DeviceInfo.getAppContext().getFilesDir().getParent() + "/monthly";
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = String.format("http://wap.obletec.com/rbc/p/VipMonthlyDataPage.jsp?vt=9&cm=%1$s",
                HttpUtils.getTerminalId());
        try {
            HttpPost httpPost = new HttpPost(url);
            // 连接超时和读取超时时间，各30秒
            HttpParams httpParameters = new BasicHttpParams();
            // Both limits are in milliseconds; a request that stalls longer throws and the task
            // returns FALSE.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            ((DefaultHttpClient) httpClient).setRoutePlanner(new SystemDefaultRoutePlanner(null));
            HttpUtils.addPostHeaders(httpPost);
            HttpResponse response = httpClient.execute(httpPost);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
            // 解析不了的内容不保存，保留原来的书单
            new VipMonthlyParser().parseMonthlyList(json);

            File file = new File(getMonthlyFile());
            file.getParentFile().mkdirs();
            // false overwrites the earlier list instead of appending to it.
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(json.getBytes("UTF-8"));
            out.close();
            return Boolean.TRUE;
        } catch (Exception e) {
            Logger.error("MonthlyDataTask", "monthly list not loaded: " + e);
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved.booleanValue()) {
            // This runs only on success, so a failed fetch leaves the cache with whatever it
            // loaded before.
            MonthlyCache.getInstance().loadData();
            Context context = DeviceInfo.getContext();
            // DeviceInfo.getContext can return null here; then only the cache reload happens.
            if (context != null) {
                context.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
            }
        }
    }
}
