/*
 * Fetches a recommended book list over HTTP. After another component calls releaseSignal(), it
 * stores up to nine of those books as shelf bookmarks, but only when both the download store and
 * the bookmark store are empty. fetchRecBooks makes the blocking request, waits on the shared
 * static semaphore, marks recommendations as loaded in AppConfig, checks the shelf with
 * hasBooksOnShelf, and passes the response text to parseRecBooks. parseRecBooks builds
 * ShelfBookmark objects, starts a ShelfBookmarkTrackLogTask over them, and inserts whatever it
 * built. A refresh broadcast ends every fetch, whether or not anything was inserted.
 */
package com.obletec.bplusc.bookshelf.recommend;

import android.content.Intent;
import android.text.TextUtils;

import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.bookshelf.tracklog.ShelfBookmarkTrackLogTask;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐书单，书架为空时将其加入书架
 */
public class RecBookTask {

    /**
     * Starts with zero permits, so fetchRecBooks waits until releaseSignal() has run. A release
     * made earlier is kept and lets the next fetch pass at once. Because the semaphore is static
     * and shared, N concurrent fetches need N releases.
     */
    private static Semaphore releaseSignal = new Semaphore(0);

    /** 单次获取的书籍个数 **/
    private final int maxBooks = 9;
    
    /**
     * Field names read from the response. A missing field makes getString throw, and parsing then
     * ends with code 1002.
     */
    private final String contentListKey = "contentList";
    private final String contentIdKey = "contentID";
    private final String contentNameKey = "contentName";
    private final String chapterIdKey = "chapterID";
    private final String bigLogoKey = "bigLogo";
    private final String contentUrlKey = "contentUrl";
    private final String chapterNameKey = "chapterName";
    private final String authorKey = "author";
    private final String isSerialKey = "isSerial";
    private final String isPrePackFinishedKey = "isPrePackFinished";

    /**
     * Each call lets exactly one waiting or future fetchRecBooks call continue past its wait.
     */
    public static void releaseSignal() {
        releaseSignal.release();
        Logger.d("RecBookTask", "release");
    }

    /**
     * Blocks twice, first on the HTTP request (30 s connect, 30 s per read) and then on the
     * semaphore, so it must be called off the main thread. Returns 0, 1001 for an I/O failure,
     * 1000 for any other request failure, or 1003 if the wait is interrupted. When the shelf is
     * empty, the parseRecBooks result replaces any of these.
     */
    public Integer fetchRecBooks() {
        Integer errorCode = 0;
        String strRecBook = null;
        HttpPost httpPost = null;
        String url = String.format(
                "http://wap.obletec.com/rbc/p/ShelfRecDataPage.jsp?vt=9&cm=%1$s&ftl_edition_id=%2$s",
                HttpUtils.getTerminalId(), AppConfig.getEditionId());
        Logger.d("RecBookTask", "Url: " + url);
        try {
            httpPost = new HttpPost(url);
            // 连接超时和读取超时时间，各30秒
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            ((DefaultHttpClient) httpClient).setRoutePlanner(new SystemDefaultRoutePlanner(null));
            HttpUtils.addPostHeaders(httpPost);
            HttpResponse response = httpClient.execute(httpPost);
            // If anything up to here throws, strRecBook stays null and only errorCode records the
            // failure.
            strRecBook = EntityUtils.toString(response.getEntity());
            Logger.d("RecBookTask", "strRecBook: " + strRecBook);
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = 1001;
            Logger.d("RecBookTask", "IOException e: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 1000;
            Logger.d("RecBookTask", "IOException e: " + e.getMessage());
        }

        // 等待 releaseSignal() 放行后再处理结果
        try {
            // The wait happens even after a failed request. When interrupted, execution continues
            // without a permit.
            releaseSignal.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            errorCode = 1003;
            Logger.d("RecBookTask", "InterruptedException e: " + e.getMessage());
        }

        AppConfig.setRecBookLoaded(true);

        // If the shelf already has books, the fetched list is discarded and the request's own
        // error code is returned.
        boolean hasBooksOnBookShelf = hasBooksOnShelf();
        if (!hasBooksOnBookShelf) {
            errorCode = parseRecBooks(strRecBook);
        }
        sendRefreshBroadcast();
        return errorCode;
    }
    
    /**
     * Books parsed before a failure are kept, because the finally block inserts newBooks in every
     * case, even when the list is empty.
     */
    private int parseRecBooks(String strRecBook) {
        int errorCode = 0;
        List<ShelfBookmark> newBooks = new ArrayList<ShelfBookmark>();
        try {
            JSONObject jsonRecBook = new JSONObject(strRecBook);
            JSONArray jsonArray = jsonRecBook.getJSONArray(contentListKey);
            int bookCount = jsonArray.length();
            // Caps the count: a 12-entry list gives at most 9 books, a 5-entry list at most 5.
            bookCount = (bookCount > maxBooks) ? maxBooks : bookCount; 
            JSONObject jsonObject = null;
            String bookId = null;
            String bookName = null;
            String chapterId = null;
            String coverUrl = null;
            String contentUrl = null;
            String currentChapter = null;
            String author = null;
            String isSerial = null;
            String isPrePackFinished = null;
            for (int i = 0; i < bookCount; i++) {
                jsonObject = (JSONObject)jsonArray.get(i);
                bookId = jsonObject.getString(contentIdKey);
                bookName = jsonObject.getString(contentNameKey);
                chapterId = jsonObject.getString(chapterIdKey);
                coverUrl = jsonObject.getString(bigLogoKey);
                contentUrl = jsonObject.getString(contentUrlKey);
                currentChapter = jsonObject.getString(chapterNameKey);
                author = jsonObject.getString(authorKey);
                isSerial = jsonObject.getString(isSerialKey);
                isPrePackFinished = jsonObject.getString(isPrePackFinishedKey);
                ShelfBookmark book = new ShelfBookmark();
                // Every recommended book gets the same fixed type for both shelf and content type,
                // and the same package id.
                String strBookType = "1";
                String shelfRecPkgId = "77777";
                book.setShelfPackageId(shelfRecPkgId);
                // 缺少书籍ID、书名或章节ID时停止解析后续书籍
                if(!TextUtils.isEmpty(bookId)){
                    book.setBookId(bookId);
                }else {
                    // A break drops this entry and every later one but keeps earlier ones. If
                    // entry 3 has an empty name, only entries 0 to 2 are inserted.
                    break;
                }
                if(!TextUtils.isEmpty(bookName)){
                    book.setBookName(bookName);
                }else {
                    break;
                }
                book.setShelfType(strBookType);
                book.setContentType(strBookType);
                book.setCoverUrl(coverUrl);
                if(!TextUtils.isEmpty(chapterId)){
                    book.setChapterId(chapterId);
                }else {
                    break;
                }
                book.setChapterName(currentChapter);
                book.setUpdateTime(System.currentTimeMillis());
                book.setAuthor(author);
                book.setStatus("2");
                newBooks.add(book);
            }
            // The parentheses force numeric addition before concatenation. With a base of 100 the
            // suffix is 127, not 10027.
            String contentURLString = ErrorCodes.PREFIX + (ErrorCodes.BOOKSHELF_BASE + 27);
            // Receives the same list object that the finally block inserts, and reads it on a
            // background thread. It only starts if the loop finished without an exception.
            ShelfBookmarkTrackLogTask shelfBookmarkTrack = new ShelfBookmarkTrackLogTask(newBooks);
            shelfBookmarkTrack.execute(new String[]{contentURLString});
        } catch (JSONException e) {
            e.printStackTrace();
            errorCode = 1002;
            Logger.d("RecBookTask", "JSONException e: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 1000;
        } finally {
            ShelfBookmarkManager.getInstance().insertAll(newBooks);
        }
        return errorCode;
    }
    
    /**
     * 检查下载列表或书架书签中是否有书籍
     * @return true, 如果任一计数大于0或为-1
     */
    private boolean hasBooksOnShelf() {
        boolean hasBooksOnBookshelf = false;
        // A count of -1 counts as having books, just like a positive count. The bookmark store is
        // only queried when the download count is 0 or some other negative value.
        long downloadCount = DownloadStore.getInstance().count();
        Logger.d("RecBookTask", "downloadCount: " + downloadCount);
        if (0 < downloadCount || -1 == downloadCount) {
            hasBooksOnBookshelf = true;
        } else {
            long shelfBookmarkCount = ShelfBookmarkManager.getInstance().count2();
            Logger.d("RecBookTask", "shelfBookmarkCount: " + shelfBookmarkCount);
            if (0 < shelfBookmarkCount || -1 == shelfBookmarkCount) {
                hasBooksOnBookshelf = true;
            }
        }
        
        Logger.d("RecBookTask", "hasBooksOnBookshelf: " + hasBooksOnBookshelf);
        return hasBooksOnBookshelf;
    }
    
    /**
     * 发送刷新书架的广播
     */
    private void sendRefreshBroadcast() {
        // Sent after every fetch, whether or not books were inserted.
        Intent intent = new Intent("refresh_bookshelf_broadcast");
        DeviceInfo.getContext().sendBroadcast(intent);
    }
}
