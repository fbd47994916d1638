/*
 * Downloads images and byte ranges over HTTP for callers that hand in a NativeRequest plus an
 * ICallBack, one request per handler message. enqueue packs the request and callback into a
 * Message for the handler inherited from BaseRequestQueue, and handleMessage later unpacks it. For
 * image requests it first looks for a cached file named from a hash of the URL, otherwise fetch
 * sends a GET and either reads a range body into memory (readPartBody) or streams the body to a
 * cache file (saveImageFile). Results pass between these methods through shared instance fields
 * and resultBundle, which notifyCallback copies to the callback and then clears, so the code
 * relies on messages being handled one at a time.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;
import com.obletec.bplusc.presenter.nativerequest.ImageDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PartDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * 图片请求队列<br>
 * 功能简述:图片请求通过该队列派发<br>
 */
public class HttpImageDownQueue extends BaseRequestQueue {
    
    /**
     * Created on the first getInstance call; the constructor may also trim the image cache at that
     * point.
     */
    private static HttpImageDownQueue instance = null;
    /**
     * One HttpService is reused for every request; headers and timeouts are set on it before each
     * send.
     */
    private HttpService httpConnection = null;
    /**
     * Body of a range download, filled by readPartBody and returned under "bytes".
     */
    private byte[] imageBytes;
    /**
     * "0" means success and "-1" means failure; set by handleMessage and fetch before the callback
     * is notified.
     */
    private String resultCode;
    /**imageQueue要存放的结果*/
    private Bundle resultBundle;

    /**图片存放的路径*/
    private String imageSavePath;

    /** c文件 在服务器上的大小 */
    private String downloadSize;

    /** 请求传入的下载长度 */
    private int downloadLength;
    /**
     * Range part of the Content-Range header, for example "0-99" from "bytes 0-99/1000".
     */
    private String contentRange;

    /**当前请求的MsgType*/
    private DownloadAction requestMsgType;
    private final String logTag = "HttpImageDownQueue";
    /**
     * 构造函数
     */
    private HttpImageDownQueue() {
        super("IMAGE_QUEUE");  
        httpConnection = HttpServiceFactory.createHttpService(0, HttpUtils.getContext());
        resultBundle = new Bundle();
        // When the image directory holds more than 500 files, trimCache cuts it back to 500 before
        // any request runs.
        if (cachedFileCount() > 500){ 
            trimCache(StoragePaths.getImageDir());
        }
    }

    /**
     * 得到HttpImageDownQueue实例
     * 
     * @return HttpImageDownQueue单例
     */
    public static HttpImageDownQueue getInstance() {
        if (null == instance) {
            instance = new HttpImageDownQueue();
        }
        return instance;
    }

    /**
     * Runs on the queue's handler for each message that enqueue sent, and always ends in exactly
     * one notifyCallback call, whether from the invalid-URL exit, the cache hit, or the end of the
     * method.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle requestBundle = null;
        NativeRequest request = null;
        Logger.info("HttpImageDownQueue", "into ImageQueue callback");
        // The callback travels in msg.obj and the request in the data Bundle under "reqImage", as
        // enqueue stores them.
        ICallBack callback = (ICallBack) msg.obj;
        requestBundle = msg.getData();
        request = (NativeRequest) requestBundle.getSerializable("reqImage");
        // The request id is echoed back so the caller can match this result to its request.
        resultBundle.putLong("req_id", request.getmReq_Id());
        requestMsgType = request.getRequestMsgType();
        if (request instanceof downloadContent) {
            downloadContent downloadRequest = (downloadContent) request;
            switch (requestMsgType) {
            // For range downloads the request headers (such as Range) go onto the connection,
            // Range is echoed in the result, and the requested length later sizes readPartBody's
            // buffer.
            case DOWNLOAD_PART_CONTENT:
                Map<String, String> headers = downloadRequest.getReqHeader();
                httpConnection.setHeaders(headers);
                if (headers.size() > 0) {
                    resultBundle.putString("Range", headers.get("Range"));
                }
                downloadLength = downloadRequest.getmDownloadContentLength();
                break;
            default:
                break;
            }
        }
        try {
            String url = request.getRequestURL();
            // A malformed URL fails with "-1" before any network use.
            if (!HttpUtils.isValidUrl(url)) {
                resultCode = "-1";
                notifyCallback(resultCode, resultBundle, callback);
                return false;
            }
            if (request instanceof ImageDownloadContent) {
                downloadContent downloadRequest = (downloadContent) request;
                Map<String, String> headers = downloadRequest.getReqHeader();
                httpConnection.setHeaders(headers);
                // The extension comes from the URL's last dot and is dropped if longer than 5
                // characters, e.g. "a/img.png?w=2" gives ".png?w=2" (8 chars), so the cache name
                // then has no extension.
                String subfix = getFileExtension(url);
                if (subfix != null && subfix.length() > 5) {
                    subfix = null;
                }
                // The same URL always maps to the same cache path, so an existing file counts as a
                // finished download and no request is sent.
                imageSavePath = StoragePaths.getImageDir() + HttpUtils.hashKey(url, subfix);
                Logger.info(logTag, "ImageSavePath is:" + imageSavePath + "   url:" + url);
                File imgFile = new File(imageSavePath);
                if (imgFile.exists()) {
                    resultCode = "0";
                    resultBundle.putString("image_uri", url);
                    resultBundle.putString("image_path", imageSavePath);
                    boolean isSuccess = notifyCallback(resultCode, resultBundle, callback);
                    return isSuccess;
                }
            }
            // When fetch returns false it has already set resultCode to "-1", so only the success
            // path fills the bundle here.
            if (fetch(url)) {
                resultCode = "0";
                resultBundle.putString("image_uri", request.getRequestURL());
                resultBundle.putByteArray("bytes", imageBytes);
                resultBundle.putString("downloadSize", downloadSize);
                resultBundle.putString("image_path", imageSavePath);
                if (request instanceof PartDownloadContent) {
                    PartDownloadContent partDownload = (PartDownloadContent) request;
                    resultBundle.putString("Flag", partDownload.get_flag());
                }
            }
        } catch (ConnectException e) {
            resultCode = "-1";
            e.printStackTrace();
            Logger.info(logTag, "download iamge exception  :" + e.toString());
        } catch (ClientProtocolException e) {
            resultCode = "-1";
            e.printStackTrace();
            String errorCodeStr = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7017);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCodeStr, null), 
                null, e);
            Logger.info(logTag, "download iamge exception  :" + e.toString());
        } catch (SocketException e) {
            resultCode = "-1";
            e.printStackTrace();
            Logger.info(logTag, "download iamge exception  :" + e.toString());
        } catch (IOException e) {
            resultCode = "-1";
            e.printStackTrace();
            String errorCodeStr = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCodeStr, null), 
                null, e);
            Logger.info(logTag, "download iamge exception  :" + e.toString());
        } catch(NullPointerException e) {
            resultCode = "-1";
            e.printStackTrace();
            Logger.info(logTag, "download iamge exception  :" + e.toString());
        }
        // The catch blocks fall through to here, so failures still reach the callback with "-1".
        boolean isSuccess = notifyCallback(resultCode, resultBundle, callback);
        return isSuccess;
    }

    /**
     * 
     * 方法介绍:入队<br>
     * 功能详细描述:本地请求入队，处理完成后，通过callback回调<br>
     * 
     * @param req  本地请求
     * @param callback  回调接口
     * @return  true成功  false失败
     */
    public boolean enqueue(NativeRequest req, ICallBack callback) {
        if (req != null) {
            Logger.info("HttpImageDownQueue", "add to image queue : url :" + req.getRequestURL());
        }
        Logger.info("HttpImageDownQueue", "into HttpImageDownloadQueue");
        Message msg = Message.obtain();
        msg.obj = callback;
        Bundle data = new Bundle();
        data.putSerializable("reqImage", req);
        msg.setData(data);
        boolean result = false;
        // Only downloadContent requests are posted; null or other request types return false and
        // their callback is never called.
        if (req != null && req instanceof downloadContent) {
            Logger.info("HttpImageDownQueue", "request instance of downloadcontet");
            // Without a handler from the base queue, nothing is sent and enqueue returns false.
            if (handler != null) {
                result = handler.sendMessage(msg);
            }
        } else {
            Logger.info("queuedebug", "request instance of downloadcontet fail");
        }
        return result;
    }

    /**
     * 开始执行HTTP请求
     * 
     * @throws IOException io错误
     */
    private boolean fetch(String url) throws IOException {
        // Both connect and read time out after 12 seconds.
        httpConnection.setConnectTimeout(12 * 1000);
        httpConnection.setReadTimeout(12 * 1000);
        boolean isOk = httpConnection.send(url, HttpMethod.HTTP_GET, true);
        // The response code is only logged, so a failure while reading it must not stop the
        // download.
        try {
            HttpUtils.logDownloadResponseCode(httpConnection.getResponseCode(), url);
        } catch(Exception e) {
            // 响应码仅作记录，读取失败时忽略
        }
        if (!isOk) {
            resultCode = "-1";
            return false;
        }
        // The body is read according to the request type; for other types nothing is read but true
        // is still returned. fetch ignores the helpers' return values.
        switch (requestMsgType) {
        case DOWNLOAD_PART_CONTENT:
            readPartBody();
            break;
        case DOWNLOAD_IMAGE_HTTP:
            saveImageFile(url);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * 读取HTTP body
     */
    private boolean readPartBody() throws IOException {
        // For "bytes 0-99/1000", the substring from after "bytes " up to the last "/" is "0-99",
        // and splitting the header on "/" gives "1000" as downloadSize.
        String contentRange = httpConnection.getHeader("Content-Range");
        if (contentRange != null) {
            this.contentRange = contentRange.substring(
                contentRange.lastIndexOf("bytes") + 6, contentRange.lastIndexOf("/"));
            String[] ranges = contentRange.split("/");
            if (ranges.length > 1) {
                downloadSize = ranges[1];
            }
        }
        InputStream is = null;
        byte[] buf = null;
        is = httpConnection.getInputStream();
        // The buffer size is the requested length if positive, else Content-Length; with neither,
        // imageBytes becomes null and no body is read.
        if (downloadLength > 0) {
            buf = new byte[downloadLength];
        } else {
            int cl = StringUtil.toInt(httpConnection.getHeader("Content-Length"));
            if (cl > 0) {
                buf = new byte[cl];
            } else {
                imageBytes = null;
                return false;
            }
        }
        imageBytes = buf;
        byte[] buf1 = new byte[8192];
        int sumLength = 0;
        int temp = 0;
        // Each chunk's length is added at the top of the next pass before remaining is computed,
        // and reads are capped at remaining so buf never overflows. With a length of 10000 the
        // reads ask for 8192 and then 1808 bytes. If the stream ends early, the tail of buf stays
        // zero and is still returned.
        while (temp != -1) {
            sumLength += temp;
            int remaining = buf.length - sumLength;
            if (remaining <= 0) {
                break;
            }
            temp = is.read(buf1, 0, Math.min(buf1.length, remaining));
            if (temp != -1) {
                System.arraycopy(buf1, 0, buf, sumLength, temp);
            }
        }
        is.close();
        // The return value is not used by fetch.
        return false;
    }

    /**
     * 保存图片至本地文件
     */
    private boolean saveImageFile(String url) throws IOException {
        InputStream is = null;
        is = httpConnection.getInputStream();
        String contentType = httpConnection.getHeader("Content-Type");
        String contentLength = httpConnection.getHeader("Content-Length");
        // The MIME subtype is kept only when it is "html". Any other subtype is replaced by the
        // URL extension, e.g. "image/jpeg" with a URL ending ".jpg" gives ".jpg". A missing
        // Content-Type also falls back to the URL, and results over 5 characters are dropped.
        String subfix = getMimeSubtype(contentType);
        if (subfix != null && !"html".equals(subfix)){
            subfix = getFileExtension(url);
        }
        if (subfix != null  && (subfix.equals("plain"))) {
            subfix = ".xml";
        }
        if (subfix == null){
            subfix = getFileExtension(url);
        }
        if (subfix != null && subfix.length() > 5) {
            subfix = null;
        }
        File downloadDir = new File(StoragePaths.getImageDir());
        if (!downloadDir.exists()) {
            Logger.debug(logTag, "imagedir isn't exists");
            if (downloadDir.mkdirs()) {
                Logger.debug(logTag, "create ImageDir success");
            } else {
                Logger.info(logTag, "create ImageDir fail");
            }
        }
        // The body goes to a temp file in the cache directory first, so a partial download never
        // sits under the cache name that handleMessage treats as a finished file.
        File downloadFile = File.createTempFile("_image", null, downloadDir);
        FileOutputStream fos = new FileOutputStream(downloadFile, false);
        InputStream input = is;
        byte buf[] = new byte[8 * 1024];
        int temp;
        while ((temp = input.read(buf)) != -1) {
            fos.write(buf, 0, temp);
        }
        fos.close();
        is.close();
        Logger.info(logTag, "image download finish , url :" + url);
        // Without Content-Length the file's own length is used, so whatever was read up to end of
        // stream passes the check below.
        if (contentLength == null || "".equals(contentLength)) {
            // 没有Content-Length时，读到流结束即为完整
            contentLength = String.valueOf(downloadFile.length());
        }
        if (contentLength != null && (!"".equals(contentLength))) {
            long filelength = downloadFile.length();
            long contentLen = Long.parseLong(contentLength);
            // On a length match the temp file is renamed to the hashed name with the extension. If
            // that fails it is renamed without one, and if both fail imageSavePath becomes null.
            // On a mismatch the temp file is deleted.
            if (filelength == contentLen) {
                boolean isok = downloadFile.renameTo(new File(StoragePaths.getImageDir()
                        + HttpUtils.hashKey(url, subfix)));
                 imageSavePath = StoragePaths.getImageDir() + HttpUtils.hashKey(url, subfix);
                if(!isok){
                    isok = downloadFile.renameTo(new File(StoragePaths.getImageDir()
                            + HttpUtils.hashKey(url, null)));
                    imageSavePath = StoragePaths.getImageDir()
                            + HttpUtils.hashKey(url, null);
                    if (!isok) {
                        Logger.error("imagedebug", "rename fail ! mImageSavePath : " + imageSavePath);
                        imageSavePath = null;
                    }
                }
                
            } else {
                // 下载不全
                downloadFile.delete();
                Logger.info(logTag, "contentLength != filelength,delete file  , url " + url);
            }
        }
        // Returns true whether or not the file was kept; fetch ignores the value.
        return true;
    }

    /**
     * 向callback回调数据
     * 
     * @param errorCode 错误码
     * @param data 数据
     * @param iCallBack 回调接口
     * @return 是否回调成功
     */
    protected boolean notifyCallback(String errorCode, Bundle data, ICallBack iCallBack) {
        // The bundle is cloned before the callback because the clear below would otherwise empty
        // the Bundle the callback received.
        Bundle tempbundle=(Bundle) data.clone();
        boolean result = false;
        if (iCallBack != null) {
            iCallBack.onResult(errorCode, null,tempbundle);
            result = true;
        }
        // 回调后清除本次结果数据
        if(resultBundle != null) {
            resultBundle.clear();
        }
        return result;
    }

    /**
     * http的Content-Type获取文件的后缀例如：jpg，png
     * 
     * @param contentType mimeType类型（例如image/jpg）
     * @return 文件后缀 （例如jpg）
     */
    private String getMimeSubtype(String contentType) {
        // Parameters after ";" are dropped and the part after "/" is returned, e.g.
        // "image/png;q=1" gives "png".
        String subfix = null;
        if (null != contentType) {
            if (contentType.contains(";")) {
                String[] types = contentType.split(";");
                subfix = types[0].split("/")[1];
            } else {
                subfix = contentType.split("/")[1];
            }
        }
        return subfix;
    }
    
    /**
     * 根据URL获取文件的后缀例如：.jpg，.png
     * 
     * @param url 请求地址
     * @return 文件后缀 （例如.jpg）
     */
    private String getFileExtension(String url){
        // Returns everything from the URL's last dot, dot included, e.g. "h/a.png" gives ".png". A
        // suffix containing downloadChargeTemplate is turned into ".gzip".
        String subfix = null;
        if (null != url && url.lastIndexOf(".") != -1) {
            subfix = url.substring(url.lastIndexOf("."));
            if(subfix != null && subfix.contains("downloadChargeTemplate")) {
                subfix = ".gzip";
            }
        }
        return subfix;
    }
    
    /**
     * 计算缓存文件中的条目个数
     *
     * @return int 缓存中的图片数量
     */
    private int cachedFileCount() {
        // A missing directory, or one that cannot be listed, counts as 0 files.
        String path = StoragePaths.getImageDir();
        File cacheDir = new File(path);
        if (cacheDir != null && cacheDir.isDirectory() && cacheDir.listFiles() != null) {
            return cacheDir.listFiles().length;
        } else {
           return 0;
        }
    }
    
    /**
     * 清理缓存中的部分图片
     * 
     * @param path 缓存路径
     */
    public static void trimCache(String path) {
        // Files are sorted with FileAgeComparator and the first length−500 are deleted, keeping
        // the last 500. With 503 files, indices 0 to 2 go, and with 500 or fewer nothing is
        // deleted.
        File cacheDir = new File(path);
        if (!cacheDir.exists()) return;
        if (cacheDir.isDirectory()){//只清理文件夹中的图片
            File[] images = cacheDir.listFiles();
            Arrays.sort(images, new FileAgeComparator());
            int s = images.length;
            for (int i=0; i < s - 500; i++) {
                images[i].delete();
            }
        }
    }
}
