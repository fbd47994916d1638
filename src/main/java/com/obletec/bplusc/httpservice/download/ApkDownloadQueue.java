/*
 * Downloads APK files in HTTP byte ranges on one background HandlerThread, saving progress and
 * sending it to the app by broadcast. handleDownloadRequest runs on the caller's thread. It turns
 * start, pause, delete, pause-all and update requests into static volatile flags or into Handler
 * messages whose what is the URL's hashCode, so waiting starts can be found and removed. For each
 * range, sendDownloadRequest measures the partial file and sends a Range request.
 * saveDownloadStream then appends the body to that file and requeues at the front of the queue
 * until the Content-Range total is reached. Fields such as url, request, downloadData, totalSize
 * and savedSize carry the current download's state between these steps.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.solraren.client.httpservice.aidl.ICallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ApkDownloadQueue {
    /**
     * define the message for delete the download file.
     */
    private static final int DELETE_DOWNLOAD = 888888;

    /**
     * define the message to stop or pause download.
     */
    private static final int DOWNLOAD_PAUSE = 777777;

    /**
     * define the message , in this msg value , can stop all downloading task.
     */
    private static final int DOWNLOAD_PAUSE_ALL = 999999;

    /**
     * size of one range request.
     */
    private static final int SEPARATE_CACHE_SIZE = 100 * 8192;
    
    /**
     * downloadType, we will judge download action by this varible.
     */
    DownloadAction downloadType;

    /**
     * pause or not.
     */
    static volatile boolean paused = false;
    
    /**
     * pause all downloads or not.
     */
    static volatile boolean allPaused = false;

    /**
     * delete requested or not.
     */
    static volatile boolean deleteRequested = false;

    /**
     * http connection.
     */
    private HttpService httpConnection;

    /**
     * Handler thread.
     */
    private HandlerThread downloadThread;

    /**
     * Looper
     */
    private Looper looper;

    /**
     * Handler
     */
    private Handler handler;

    /**
     * the callback to reply to outside aidl.
     */
    ICallBack callBack;

    /**
     * request data.
     */
    downloadContent request;

    /**
     * downloadData.
     */
    BookInfo downloadData;

    /**
     * download url.
     */
    String url;

    /**
     * urls waiting or downloading.
     */
    private List<String> downloadingUrls;

    /**
     * hidden constructor function.
     */
    private ApkDownloadQueue() {
        // Built with the app context from HttpUtils. This one connection object is reused for
        // every range request, which is why sendDownloadRequest sets its headers and timeouts
        // again before each send.
        httpConnection = HttpServiceFactory.createHttpService(0, HttpUtils.getContext());
        // The handler created here uses messageCallback. That field is already assigned, because
        // instance field initializers run before the constructor body.
        initThread();
        // Holds the URLs queued or in progress, in arrival order. Its size decides whether a new
        // start is shown as waiting.
        downloadingUrls = new ArrayList<String>();
    }

    /**
     * the download instance.
     */
    private static ApkDownloadQueue instance = null;

    /**
     * total size.
     */
    long totalSize = 0;

    /**
     * file extension of the downloaded file.
     */
    String fileSuffix;
    
    /**
     * saved size
     */
    private long savedSize;

    /**
     * get instance.
     * 
     * @return HttpDownloadQueue
     */
    public static ApkDownloadQueue getInstance() {
        // Created lazily on the first call, which also starts the download thread. Later calls
        // return the same object and its thread.
        if (instance == null) {
            instance = new ApkDownloadQueue();

        }
        return instance;
    }

    /**
     * init the thread at the queue constructor.
     */
    private void initThread() {
        // start the handler thread.
        downloadThread = new HandlerThread("DOWNLOAD_THREAD");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists. Every message to handler is then processed on this one thread, in queue order.
        downloadThread.start();

        // get the thread looper.
        looper = downloadThread.getLooper();

        // initiate the handler to handle the message.
        handler = new Handler(looper, messageCallback);
    }

    /**
     * handle the message.
     */
    Handler.Callback messageCallback = new ApkDownloadCallback(this);
     
    /**
     * 
     * find the first unfinished item and take its sizes.
     * 
     * @return String target url.
     */
    private String findUnfinishedUrl() {
        // Walks the fascicle list in order and stops at the first item not marked finished. It
        // copies that item's saved size into savedSize and, when present, its size string into
        // totalSize; a null size string leaves totalSize at its previous value. Returns null when
        // the list is empty or every item is finished.
        String target = null;
        List<DownloadChapterItem> list = downloadData.fascicles;
        for (int i = 0; i < list.size(); i++) {
            DownloadChapterItem item = list.get(i);

            if (item.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
                /**
                 * find it here.
                 */
                target = item.url;
                if (item.totalSize != null) {
                    // A non-numeric size string makes Long.valueOf throw NumberFormatException.
                    totalSize = Long.valueOf(item.totalSize);
                }
                savedSize = item.downloadSize;
                break;
            }
        }
        return target;
    }
    

    /**
     * send download request.
     */
    final boolean sendDownloadRequest() {
        // Resumes from the length of any file already on disk for this URL, so the start offset
        // comes from the file rather than from saved records. Returns true only when the
        // connection reports a successful send.
        long downloadedSize = 0;//already downloaded size
        boolean isHttpOk = false;

        // Holds the instance lock for the whole measure-and-send sequence, so other code
        // synchronizing on this object waits until the shared connection's headers have been used.
        synchronized (this) {
            
            File localFile = findExistingApkFile();            
            if(localFile==null){
            	downloadData.downloadSize=(int)downloadedSize;
            }else{
	            downloadedSize = localFile.length();
	            downloadData.downloadSize=(int)downloadedSize;
	            // When the file already holds exactly totalSize bytes, no request is sent: the
	            // item is marked finished and false is returned. While totalSize is still 0, an
	            // empty file does not count as finished because of the downloadedSize>0 check.
	            if(downloadedSize>0&&downloadedSize==totalSize){
	                downloadData.filePath = StoragePaths.getRootPath() + "/Reader_solraren/APK/" + localFile.getName();
	                updateStatus(DownloadState.DOWNLOAD_FINISH);
	                return isHttpOk;
	            }
            }
        
            Logger.debug("HttpDownloadAPKQueue", "sendDownloadRequest start with  "+downloadedSize);
            Map<String, String> headers = new HashMap<String, String>();//set range to keep download with breakpoint
            // HTTP ranges include both ends. Example: a total of 1,000,000 with 500,000 saved
            // leaves 500,000 < 819,200, so the header is bytes=500000-. With 0 saved, or with the
            // total unknown, it is bytes=0-819200, which asks for 819,201 bytes.
            if(totalSize!=0&&totalSize-downloadedSize<SEPARATE_CACHE_SIZE){
            	headers.put("Range", "bytes=" + downloadedSize + "-"); 
            }else{
            	headers.put("Range", "bytes=" + downloadedSize + "-" + (downloadedSize+SEPARATE_CACHE_SIZE));
            }
            
            httpConnection.setConnectTimeout(30 * 1000);
            httpConnection.setReadTimeout(30 * 1000);
            httpConnection.setHeaders(headers);
            int i = 1;
            isHttpOk = false;
            // Up to three attempts. Only exceptions trigger a retry; a send that returns false
            // without throwing ends the loop at once. Between failed attempts the thread sleeps 4
            // seconds, which holds back every other queued message.
            for (i = 1; i <= 3; i++) {
                boolean F = false;
                try {
                    // The timeout exceptions are caught before IOException because both are its
                    // subclasses, and the compiler rejects a subclass catch placed after its
                    // superclass.
                    isHttpOk = httpConnection.send(url, HttpMethod.HTTP_GET, true);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    isHttpOk = false;
                    F = true;
                    // The error is reported only after the third failure. The code offset differs
                    // by exception type: 7003 here, 7004 for a connect timeout and 7005 for other
                    // I/O errors.
                    if (3 == i) {
                        String code = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7003);
                        ErrorReporter.getInstance().report(HttpUtils.getContext(),
                                new ErrorInfo("Service", code, null), null, e);
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    isHttpOk = false;
                    F = true;
                    if (3 == i) {
                        String code = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7004);
                        ErrorReporter.getInstance().report(HttpUtils.getContext(),
                                new ErrorInfo("Service", code, null), null, e);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isHttpOk = false;
                    F = true;
                    if (3 == i) {
                        String code = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
                        ErrorReporter.getInstance().report(HttpUtils.getContext(),
                                new ErrorInfo("Service", code, null), null, e);
                    }
                }
                if (!F) {
                    break;
                }
                // After the last failed attempt the item is marked failed, which also drops its
                // URL from downloadingUrls.
                if (i == 3) {
                    updateStatus(DownloadState.DOWNLOAD_FAIL);
                } else {
                    try {
                        Thread.sleep(4 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            try{
            // Logging the response code is best effort. Any exception it throws is swallowed, so
            // it cannot change the returned result.
            HttpUtils.logDownloadResponseCode(httpConnection.getResponseCode(), url);
            } catch(Exception e){
            }
            return isHttpOk;
        }
    }
    
    /**
     * Looks in the APK folder for a file whose name contains the hash of the current url and
     * returns the first match in listFiles order. Because it matches with contains, the suffix
     * does not matter. Returns null if the hash is null, the folder was just created, listFiles
     * gives null or nothing, or no name matches.
     */
    private File findExistingApkFile() {
        File apkFile=null;
        String urlHash = HttpUtils.hashOf(url);
        if(urlHash!=null){
            File APKFloder = new File(StoragePaths.getRootPath() + "/Reader_solraren/APK/");
            if (!APKFloder.exists()) {
                APKFloder.mkdirs();
            }else{
                File fileList[] = APKFloder.listFiles();
                if(fileList!=null&&fileList.length!=0){
                    for(File file:fileList){
                        if(file.getName().contains(urlHash)){
                            apkFile=file;
                            break;
                        }
                    }
                }
            }
        }
        return apkFile;
    }

    /**
     * save the download stream to file. after saving it , recursive to download
     * again.
     * 
     * @return boolean for the local result.
     */
    final boolean saveDownloadStream() {
        // Copies one ranged response body into the APK file, then either queues the next range or,
        // once the file reaches totalSize, moves on to the next item. Returns false when
        // Content-Range is absent, or when a read or write fails outside pause and delete.
        // Stopping, deleting and an unopenable output file return true.
        long downloadedSize = 0;
        long totalDownloaded = 0;
        long afterTime = 0;
        long totalTime = 0;
        double speed = 0.00;
        long beforeTime = 0;
        /**
         * result .
         */
        boolean result = true;

        /**
         * retrieve response headers.
         */
        String contentRange = httpConnection.getHeader("Content-Range");
        Logger.debug("HttpDownloadAPKQueue", "return download range form sever  :" + contentRange);

        if (contentRange != null && !"".equals(contentRange)) {
            String name;
            // The total size is the part after the slash. Example: "bytes 0-819200/5000000" gives
            // 5000000. A "*" or any other non-number there makes parseLong throw
            // NumberFormatException.
            totalSize = Long.parseLong(contentRange.substring(contentRange
                    .indexOf("/") + 1));

            
            // In fascicle mode the resume point is the chapter's saved size from
            // findUnfinishedUrl. Otherwise it is the file length that sendDownloadRequest stored
            // in downloadData.downloadSize.
            if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                downloadedSize = savedSize;
            }else{
            /**
             * otherwise continue from the size already saved locally.
             */
                downloadedSize=downloadData.downloadSize;
            }
            if(downloadedSize == totalSize){
                downloadData.totalSize = (int) totalSize;
                updateStatus(DownloadState.DOWNLOAD_FINISH);
                broadcastDownloadData(downloadData);
                result = true;
            }else{
            InputStream inputStream = httpConnection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            FileOutputStream fos = null;

            name = HttpUtils.hashOf(url)+ '.' + fileSuffix;

            File APKFloder = new File(StoragePaths.getRootPath() + "/Reader_solraren/APK/");
            if (!APKFloder.exists()) {
                APKFloder.mkdirs();
            }
            File file = new File(StoragePaths.getRootPath() + "/Reader_solraren/APK/"  + name);
            try {
                // Opened in append mode, so the new range lands after the bytes already on disk,
                // matching the Range start computed from the file length.
                fos = new FileOutputStream(file, true);
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                fos = null;
            }
            try {
                /*
                 * no output file, stop this round.
                 */
                if (fos == null) {
                    // If the file cannot be opened, the round ends with status 1 and true, and no
                    // further range is queued.
                    downloadData.status = 1;
                    request.setmDownloadData(downloadData);
                    bis.close();
                    inputStream.close();
                    return true;
                }
                byte[] bs = new byte[8192];
                int c = 0;
                beforeTime = System.currentTimeMillis();

                // Each pass reads up to 8192 bytes. The stop and delete flags are checked before
                // writing, so when a stop arrives only the chunk just read is dropped.
                while ((c = bis.read(bs, 0, 8192)) != -1) {
                    if (isDownloadStopped(url)) {
                        downloadData.status = 1;
                        request.setmDownloadData(downloadData);
                        fos.close();
                        bis.close();
                        inputStream.close();
                        // Only paused is cleared here; allPaused is left as it is.
                        paused = false;
                        return true;
                    }

                    // The delete flag is consumed here. The request object then carries the APK
                    // delete type and the partial file's path, and downloadType is switched to
                    // match.
                    if (consumeDeleteRequest()) {
                        // set the download type to Delete.
                        downloadData.status = 1;
                        downloadData.filePath = StoragePaths.getRootPath() + "/Reader_solraren/APK/"  + name;
                        request.setmDownloadType(DownloadAction.DOWNLOAD_APK_DELETE);
                        downloadType = DownloadAction.DOWNLOAD_APK_DELETE;
                        request.setmDownloadData(downloadData);
                        Logger.trace("dev_8","~~~~~~~~delete url and close stream ,starting...........");
                        fos.close();
                        bis.close();  
                        inputStream.close();
                        Logger.trace("dev_8","~~~~~~~~close stream,end!");
                        return true;
                    }

                    fos.write(bs, 0, c);
                    downloadedSize += c;

                    totalDownloaded += c;
                    afterTime = System.currentTimeMillis();
                    totalTime = afterTime - beforeTime;
                    // Speed is bytes per millisecond over the current window. Example: 8192 bytes
                    // in 10 ms gives 819.2. If no millisecond has passed yet, the division gives
                    // Infinity, which roundToTwoDecimals turns into 0.
                    speed = (double) totalDownloaded / totalTime;
                    if (speed > 0) {
                        speed = roundToTwoDecimals(speed);
                    }

                    // 传一个浮点数
                    downloadData.speed = String.valueOf(speed);

                    downloadData.totalSize = (int) totalSize;
                    downloadData.filePath = StoragePaths.getRootPath() + "/Reader_solraren/APK/"  + name;
                    downloadData.downloadSize = (int)downloadedSize;

                    // In fascicle mode, the chapter entry with this URL receives the new size,
                    // speed and path on every chunk.
                    if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                        syncRecordsByUrl(url);
                    }


                    updateStatus(DownloadState.DOWNLOAD_STARTING);
                    request.setmDownloadData(downloadData);
                    // Progress is broadcast about every 100 KiB. After 12 chunks the window holds
                    // 98,304 bytes; after 13 it holds 106,496, which crosses 102,400. At that
                    // point the window and its timer restart and a broadcast goes out.
                    if (totalDownloaded > 102400) {
                        totalDownloaded = 0;
                        beforeTime = System.currentTimeMillis();
                        if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                            syncRecordsByUrl(url);
                        }
                        downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal(); // status
                        request.setmDownloadData(downloadData);

                        if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                            downloadContent tempRequest = null;
                            BookInfo tempDownloadData = null;
                            try {
                                tempRequest = (downloadContent) request
                                        .clone();
                                tempDownloadData = (BookInfo) downloadData
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            tempRequest.setmDownloadData(tempDownloadData);
                            broadcastDownloadData(downloadData);
                        } else {
                            broadcastDownloadData(downloadData);
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                updateStatus(DownloadState.DOWNLOAD_FAIL);
                e.printStackTrace();
                result = false;
                return result;
            } catch (IOException e) {
                updateStatus(DownloadState.DOWNLOAD_FAIL);

                // Status is set to failed and the error is reported in every case. The return
                // value depends on downloadType: pause and delete return true, and any other type
                // returns false.
                switch (downloadType) {
                case DOWNLOAD_PAUSE:
                    /**
                     * if pause , then do not handle exception here..
                     */
                    result = true;
                    break;
                case DOWNLOAD_DELETE:
                    /**
                     * if delete then do not do exception handle here.
                     */
                    result = true;
                    break;
                default:
                    result = false;
                    break;
                }
                String code = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
                ErrorReporter.getInstance().report(HttpUtils.getContext(),
                        new ErrorInfo("Service", code, null), null, e);
                e.printStackTrace();
                return result;
            } finally {
                // The streams may already have been closed by an early return. A failure to close
                // is reported here, not thrown.
                try {
                    if (fos != null)
                        fos.close();
                    if (bis != null)
                        bis.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    String code = AppConfig.errorCodePrefix + (AppConfig.errorCodeBase + 7005);
                    ErrorReporter.getInstance().report(HttpUtils.getContext(),
                            new ErrorInfo("Service", code, null), null, e);
                    e.printStackTrace();
                }
            }            
            // A short file means more ranges remain. Example with totalSize 2,000,000: ranges
            // 0-819200 and 819201-1638401 each leave the file short and requeue, then 1638402-
            // completes it. The message goes to the front, so the next range runs before other
            // queued requests. Its what stays 0, so hasMessages on the URL's hash does not see it.
            if (downloadedSize<totalSize) {//check if finish download
                if (downloadData.status != DownloadState.DOWNLOAD_STARTING //
                        .ordinal()) {
                    downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal(); // status.
                }

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("download", request);
                msg.setData(bundle);
                msg.obj = callBack;
                // recursive to call it again.
                handler.sendMessageAtFrontOfQueue(msg);
            }else if(downloadedSize==totalSize){
                if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){/*reset*/
                    downloadedSize = 0;
                }
                // Exactly totalSize bytes hands off to sendNextDownloadMessage, which marks this
                // item finished. A file longer than totalSize matches neither branch and queues
                // nothing.
                sendNextDownloadMessage();
            }
            Logger.debug("HttpDownloadAPKQueue",downloadData.name+"   download size is: "+downloadedSize+"   total size is:"+totalSize);
        }
        }else{
            // Without Content-Range the total cannot be known, so nothing is read and false is
            // returned with status 1.
            downloadData.status = 1;
            result=false;
        }
        return result;
    }
    
    /**
     * Copies status, size, speed and path from downloadData into every chapter entry whose url
     * equals the given one. A null or empty url changes nothing. Entries are changed in place, so
     * assigning fascicles stores the same list back.
     */
    private void syncRecordsByUrl(String url) {
        if (url != null && !"".equals(url)) {
            List<DownloadChapterItem> items = downloadData.fascicles;
            for (int i = 0; i < items.size(); i++) {
                DownloadChapterItem singleItem = items.get(i);
                if (url
                        .equals(singleItem.url)) {
                    singleItem.status = downloadData.status;
                    singleItem.downloadSize = downloadData.downloadSize;
                    singleItem.speed = downloadData.speed;
                    singleItem.localPath = downloadData.filePath;
                }
            }
            downloadData.fascicles = items;
        }
    }

    
    /**
     * send next download message to download.
     * 
     * @return boolean set to the above method. . determine whether it finds it.
     */
    private boolean sendNextDownloadMessage() {
        // find next download mission from the download list.
        boolean result = false;
        /**
         * download over, set the download status.
         */
        updateStatus(DownloadState.DOWNLOAD_FINISH);
        // updateStatus above has already marked downloadData finished. Syncing therefore copies
        // that finished status into this chapter's entry, and findUnfinishedUrl skips it and
        // returns the next chapter. savedSize is cleared before the search.
        if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
            savedSize=0;
            syncRecordsByUrl(url);
            String nextUrl = findUnfinishedUrl();
            downloadContent tempRequest = null;
            BookInfo tempDownloadData = null;
            try {
                // The queued message carries clones of request and downloadData rather than the
                // live objects.
                tempRequest = (downloadContent) request.clone();
                tempDownloadData = (BookInfo) downloadData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            tempRequest.setmDownloadData(tempDownloadData);

            // if no other url to download.
            if (nextUrl == null) {
                // No unfinished chapter remains, so nothing is queued and false is returned.
                result = false;
            } else {
                /**
                 * send request again here..
                 */
                tempDownloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal(); // status.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("download", tempRequest);
                msg.setData(bundle);

                // Sent to the front of the queue, so the next chapter starts before any other
                // waiting request. This message has no callback in obj and a what of 0.
                handler.sendMessageAtFrontOfQueue(msg);
                downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();

                result = true;
            }
        } else {
            // Outside fascicle mode totalSize is reset to 0. The next download's Range header is
            // therefore bounded until its own Content-Range arrives.
            totalSize=0;
        }
        return result;
    }

    /**
     * round the number to 2 decimals.
     * 
     * @param number
     *            , double
     * @return double.
     */
    private double roundToTwoDecimals(double number) {
        // BigDecimal's double constructor rejects NaN and infinities with NumberFormatException,
        // so these become 0 first. Example: 1.23456 gives 1.23 and 0.8192 gives 0.82.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            number = 0;
        }
        BigDecimal bigDecimal = new BigDecimal(number);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * determine the download is stopped or not.
     * 
     * @param url
     *            , download url
     * @return boolean
     */
    private boolean isDownloadStopped(String url) {
        boolean isStopped = false;
        // Either flag stops the current download. Stopping also removes its URL from
        // downloadingUrls.
        isStopped = paused || allPaused;
        if (isStopped) {
            removeDownloadingUrl(downloadData.url);
        }
        return isStopped;
    }

    /** consume the delete request from outside. */
    final boolean consumeDeleteRequest() {
        boolean result = false;
        // Works as test-and-clear: one delete request yields true once, and later calls return
        // false until deleteRequested is set again.
        if (deleteRequested) {
            deleteRequested = false;
            result = true;
        }
        return result;
    }
    private void sendAllPauseMessage(){
        // Posted to the end of the queue, so it is processed after the messages already waiting.
        handler.sendEmptyMessage(DOWNLOAD_PAUSE_ALL);
    }

    /**
     * downloadAction the request to the local queue.
     * 
     * @param request
     *            , NativeRequest
     * @param callBack
     *            , ICallBack
     * @return boolean
     */
    public boolean handleDownloadRequest(NativeRequest request,
            ICallBack callBack) {
        // Runs on the caller's thread. Returns true only for pause, delete, pause-all and update
        // requests; a start that gets queued returns false, as does a rejected start.
        boolean sucess = false;
        downloadContent tempRequest;
        DownloadAction type=null;
        // Only downloadContent requests are handled; any other request leaves tempRequest and msg
        // null.
        if(request instanceof downloadContent){
            tempRequest = (downloadContent) request;
        }else{
            tempRequest = null;
        }
        
        Message msg = null;
        if (tempRequest != null) {
            type = tempRequest.getRequestMsgType();
            String RequestURL = tempRequest.getRequestURL();
            BookInfo downloadInfo = tempRequest.getmDownloadData();
            
            Logger.debug("HttpDownloadAPKQueue", "APK download request _downType is  "
                    + type);
            boolean isExist=false;
            if(downloadInfo !=null && downloadInfo.url !=null){
                // Queued start messages use the URL's hashCode as their what, so this tells
                // whether a start for the same URL is still waiting in the queue.
                isExist = handler.hasMessages(downloadInfo.url.hashCode());
            }

            switch (type) {
            // same as download type.
            case DOWNLOAD_APK:
                // A start is accepted when nothing is current, when the URL differs from the
                // current one, or while a pause is in effect. A repeat of the current URL while
                // not paused returns false without queuing. If other URLs are active, the item is
                // marked waiting and broadcast, and a duplicate still pending in the queue is
                // dropped.
                if (url == null
                        || !url.equalsIgnoreCase(downloadInfo.url)
                        || paused) {
                    /**
                     * the download again action .should set the begin status to start ,
                     * then change the status.
                     */
                    downloadInfo.status = DownloadState.DOWNLOAD_STARTING
                            .ordinal(); // status.
                    if(downloadingUrls.size()>0){
                        downloadInfo.status = DownloadState.DOWNLOAD_WAIT.ordinal();
                        tempRequest.setmDownloadData(downloadInfo);
                        broadcastDownloadData(downloadInfo);
                    }
                    if(isExist){
                        return sucess;
                    }
                } else {
                    return sucess;
                }
                break;
            // pause type.
            case DOWNLOAD_APK_PAUSE:
                Logger.trace("dev_2","httpDownloadQueue downloadHttpContent method ,pause case");
                Logger.trace("dev_2","downloadurl is " + RequestURL);
                Logger.trace("dev_2","DownloadData URL is " + downloadInfo.url);
                String tempNetState = NetworkState.getNetworkTypeName();
                // On a non-WIFI network that isMobileNetwork confirms, the pause is ignored and
                // false is returned before any state changes.
                if(tempNetState != null && !tempNetState.equals("WIFI")){
                    if(NetworkState.getInstance().isMobileNetwork(HttpUtils.getContext())){
                        return sucess;
                    }
                }
                downloadInfo.status = DownloadState.DOWNLOAD_PAUSE
                        .ordinal();
                // A start still waiting in the queue is simply removed. Otherwise the running copy
                // loop is told to stop through the paused flag, which it checks before each write.
                if(isExist){
                    handler.removeMessages(downloadInfo.url.hashCode());
                }else{
                    paused = true;
                    handler.sendEmptyMessage(DOWNLOAD_PAUSE);
                }
                tempRequest.setmDownloadData(downloadInfo);
                replyToCallBack(tempRequest, callBack);
                return true;
            // delete type.
            case DOWNLOAD_APK_DELETE:
                // Delete follows the same pattern: a waiting start is removed, and a delete for
                // the URL now downloading sets deleteRequested for the copy loop to consume. A
                // delete for any other URL changes nothing but still returns true.
                if(isExist){
                    handler.removeMessages(downloadInfo.url.hashCode());
                    Logger.trace("dev_9","_APK_data ID is "+downloadInfo.url.hashCode() + " isExist " + isExist);
                }else if(downloadInfo.url.equalsIgnoreCase(url)){
                    Logger.trace("dev_9","_APK_data ID is "+downloadInfo.url.hashCode() + " isExist " + isExist);
                    deleteRequested = true;
                    handler.sendEmptyMessage(DELETE_DOWNLOAD);
                }
                return true;
            case DOWNLOAD_APK_ALL_PAUSE:
                // allPaused is set before the message is posted, so the copy loop can see it
                // between reads without waiting for the message to be handled.
                allPaused = true;
                sendAllPauseMessage();
                return true;
            // update type.
            case DOWNLOAD_UPDATE:
                //clean saved file ,put state to starting
                String hash=HttpUtils.hashOf(downloadInfo.url)+'.'+"apk";
                // Removes the saved file named from the URL hash with an .apk suffix under
                // getApkPath, marks the item starting and posts pause-all. This case returns
                // before the message-building code below.
                File file = new File(StoragePaths.getApkPath() + "/" + hash);
                if (file.exists()){
                    file.delete();
                }
                downloadInfo.status= DownloadState.DOWNLOAD_STARTING.ordinal();
                sendAllPauseMessage();
                return true;
            default:
                // nothing to do.
                break;
            }
            // Reached only by DOWNLOAD_APK and unhandled types. The URL is recorded as active, and
            // a message keyed by its hashCode carries the request and callback to the download
            // thread.
            tempRequest.setmDownloadData(downloadInfo);

            addDownloadingUrl(downloadInfo.url);

            msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", tempRequest);
            msg.setData(bundle);
            msg.what = tempRequest.getmDownloadData().url.hashCode();
            msg.obj = callBack;
        }
        if (type == DownloadAction.DOWNLOAD_UPDATE) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }

        return sucess;
    }

    private void addDownloadingUrl(String url) {
        // Removing before adding keeps each URL listed once and moves a repeated one to the end.
        if (this.downloadingUrls.contains(url)) {
            this.downloadingUrls.remove(url);
        }
        this.downloadingUrls.add(url);
    }

    private void removeDownloadingUrl(String url) {
        // A URL that is not in the list is ignored.
        if (this.downloadingUrls.contains(url)) {
            boolean isDownloadFinished=this.downloadingUrls.remove(url);
            if(isDownloadFinished) Logger.trace("dev3", "remove downloadingUrl from downLoadList when download finished");
        }
    }

    void updateStatus(DownloadState status) {
        // Every status write goes through here and is then pushed into request. Fail, finish and
        // pause end the URL's active entry; starting keeps it. Finish also stamps finishTime and
        // sets downloadSize to totalSize cast to int.
        switch (status) {
        case DOWNLOAD_FAIL:
            downloadData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
            removeDownloadingUrl(downloadData.url);
            break;
        case DOWNLOAD_FINISH:
            downloadData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
            downloadData.finishTime = System.currentTimeMillis();
            downloadData.downloadSize = (int) totalSize;
            removeDownloadingUrl(downloadData.url);
            break;
        case DOWNLOAD_PAUSE:
            downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            removeDownloadingUrl(downloadData.url);
            break;
        case DOWNLOAD_STARTING:
            downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
            break;
        default:
            break;
        }
        request.setmDownloadData(downloadData);
    }

    void broadcastDownloadData(BookInfo bookInfo) {
        // Saves a snapshot keyed by the item's name through saveApkConfig and sends it in a
        // broadcast. A clone failure skips both. A null context still saves but sends nothing.
        Map<String, String> map = new HashMap<String, String>();
        BookInfo tempBookInfo;
        try {
            tempBookInfo = (BookInfo) bookInfo.clone();
        } catch (CloneNotSupportedException e) {
            return;
        }
        map.put("productId", tempBookInfo.productId);
        map.put("totalSize", String.valueOf(tempBookInfo.totalSize));
        map.put("localPath", tempBookInfo.filePath);
        map.put("status", String.valueOf(tempBookInfo.status));
        map.put("url", tempBookInfo.url);
        map.put("downloadSize", String.valueOf(tempBookInfo.downloadSize));
        HttpUtils.saveApkConfig(tempBookInfo.name, map);

        Bundle bundle = new Bundle();
        bundle.putSerializable("apk_download_data", tempBookInfo);
        Intent intent = new Intent("APK_DOWNLOAD_BROADCASTcom.solraren.client");
        intent.putExtras(bundle);
        if (HttpUtils.getContext() != null) {
            // setPackage limits delivery to receivers in the app's own package.
            intent.setPackage(HttpUtils.getContext().getPackageName());
            HttpUtils.getContext().sendBroadcast(intent);
        }
    }

    void replyToCallBack(NativeRequest request, ICallBack callBack) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("download", request);
        msg.setData(bundle);
        // Replies with the code string "0" and the request in the bundle. A null callback gets no
        // reply.
        if (callBack != null) {
            callBack.onResult("0", null, bundle);
        }
    }
}
