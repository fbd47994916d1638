/*
 * Uploads one file as the multipart part named upload in an HTTP POST to a fixed collector
 * address. Each call builds a new Apache HttpClient with proxy-aware routing and timeouts. Success
 * means only a 200 status, and the response body is never read.
 */
package com.neusoft.track.upload;

import com.neusoft.track.util.TrackLog;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;

public class FileUploader {

	/**
	 * Returns false on any IOException or any status other than 200, so callers cannot tell the
	 * two apart.
	 */
	public static boolean uploadFile(String filePath) {
		String POST_URL = "http://collector.example:8100/ubiquitous.datacollector.web/execute.action";
		TrackLog.debug("PostFile", "POST_URL: " + POST_URL);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// 按系统代理设置（http.proxyHost）路由
			((DefaultHttpClient) httpClient).setRoutePlanner(new SystemDefaultRoutePlanner(null));
			//设置连接超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 6 * 1000);
			//设置socket读取超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 12 * 1000);
			
			HttpPost httpPost = new HttpPost(POST_URL);
			File file = new File(filePath);
			FileBody fileBody = new FileBody(file);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("upload", fileBody);
			httpPost.setEntity(entity);
			// A missing or unreadable file surfaces here as an IOException and yields false.
			HttpResponse response = httpClient.execute(httpPost);

			// 验证响应
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
