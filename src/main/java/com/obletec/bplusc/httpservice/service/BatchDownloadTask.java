/*
 * Turns a list of books and a list of chapter download entries into queued downloads on a
 * background thread, then shows a summary toast on the UI thread. runBatch matches each book to
 * its chapter entry, copies the download fields onto the book, flags every tenth book and the last
 * one as batch notification points, and starts each matched book through the controller's shared
 * downloadRequest. The number of books walked and whether a third argument was passed are kept in
 * fields, so showResult can read them after the background work ends.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批量下载任务
 * */
class BatchDownloadTask extends AsyncTask<ArrayList<?>, String, Integer> {

    /**
     * 当前数目
     * */
    private int processedCount = 0;

    /**
     * 关联对象
     * */
    final DownloadContentController controller;

    /**
     * 是否预置
     * */
    private boolean hasPreset;

    /**
     * 构造器
     * */
    BatchDownloadTask(final DownloadContentController downcontrol) {
        // The controller supplies the shared download request, the handlers and the progress
        // dialog used by both phases.
        controller = downcontrol;
    }

    @Override
    protected Integer doInBackground(final ArrayList<?>... arrayLists) {
        // Expects at least three lists: books, chapter entries, and a third whose only role is
        // being null or not; fewer elements make runBatch throw ArrayIndexOutOfBoundsException.
        return runBatch(arrayLists);
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // Runs on the UI thread once the whole batch has been queued.
        showResult(result);
    }

    /**
     * The casts are unchecked, so lists of other element types fail only when an element is read.
     */
    protected Integer runBatch(final ArrayList<?>... arrayListArray) {
        // 需要添加到下载队列中的BookInfo列表
        ArrayList<BookInfo> bookInfoList = (ArrayList<BookInfo>) arrayListArray[0];

        // 章节信息列表
        ArrayList<BatchDownloadChapterInfo> chapterList = (ArrayList<BatchDownloadChapterInfo>) arrayListArray[1];

        // Any non-null third list marks the batch as preset: matched books are flagged persisted,
        // no per-book result is sent, and showResult may show its toast.
        hasPreset = arrayListArray[2] != null;

        // A fresh request is created for every batch, replacing any request the controller held
        // before.
        controller.downloadRequest = new DownloadTask(
                DownloadContentController.appContext,
                controller.handler,
                DownloadAction.DOWNLOAD_START);

        // Keys are contentId followed by chapterId; entries missing either id are left out, and a
        // later entry with the same key replaces an earlier one.
        HashMap<String, BatchDownloadChapterInfo> chapterMap = new HashMap<String, BatchDownloadChapterInfo>();
        for (BatchDownloadChapterInfo chapter : chapterList) {
            if (chapter.getContentId() != null && chapter.getChapterId() != null) {
                chapterMap.put(chapter.getContentId() + chapter.getChapterId(), chapter);
            }
        }

        for (BookInfo b : bookInfoList) {
            String contentId = b.contentId;
            String chapterId = b.chapterId;
            // Cleared for every book, so only the non-skipped book at index 0 ends up with it set.
            b.firstNotified = false;

            // Books with skipFlags keep whatever flushBatch and batchStart they already had, but
            // they still count toward processedCount.
            if (!b.skipFlags) {
                // 每10条及最后一条标记为批量通知点
                if ((processedCount % 10) == 0) {
                    // Positions follow list index, skipped books included: for 25 books, indices
                    // 0, 10 and 20 take this branch and index 24 takes the last-item branch, so
                    // four books are flush points.
                    b.flushBatch = true;
                    if (processedCount == 0) {
                        b.firstNotified = true;
                        b.batchStart = true;

                        // A single-book batch does not get showToast.
                        if (bookInfoList.size() != 1) {
                            b.showToast = true;
                        }
                    } else {
                        b.batchStart = false;
                    }
                } else if (processedCount == (bookInfoList.size() - 1)) {
                    b.flushBatch = true;// 末尾批处理
                    b.batchStart = false;
                } else {
                    b.flushBatch = false;
                    b.batchStart = false;
                }
            }
            // Incremented before matching, so books that find no chapter still count in the toast
            // total.
            processedCount++;
            BatchDownloadChapterInfo chapter;
            // Equal sizes mean no entry was dropped for a null id and no key repeated, so a map
            // lookup is used; otherwise the slower URL scan below runs.
            if (chapterMap.size() == chapterList.size()) {
                // 列表不重复时采用哈希表，效率高
                chapter = chapterMap.get(contentId + chapterId);
                if (chapter != null) {
                    b.downloadUrl = chapter.getDownloadUrl();
                    b.chapterUrl = chapter.getChapterUrl();
                    b.catalogId = chapter.getCatalogId();
                    b.persisted = hasPreset;
                    String contentType = chapter.getContentType();
                    if (contentType != null && !"".equals(contentType)) {
                        // Integer.parseInt throws NumberFormatException for non-numeric types;
                        // values 1, 2 and 5 map to the strings shown, and any other number leaves
                        // the book's contentType unchanged.
                        switch (Integer.parseInt(contentType)) {
                        case 1:
                            b.contentType = "2";
                            break;
                        case 2:
                            b.contentType = "6";
                            break;
                        case 5:
                            b.contentType = "5";
                            break;
                        default:
                            break;
                        }
                    }
                    b.total = String.valueOf(chapter.getTotal());
                } else {
                    // Books without a map entry are not queued and get no result callback.
                    continue;
                }
                // Preset batches skip the per-book callback and rely on the summary toast instead.
                if (!hasPreset && controller.callbackHandler != null) {
                    controller.sendResult(b, true);
                }
                // Recreated if it has been cleared, since start below needs a request object.
                if (controller.downloadRequest == null) {
                    controller.downloadRequest = new DownloadTask(
                            DownloadContentController.appContext,
                            controller.handler,
                            DownloadAction.DOWNLOAD_START);
                }
                Bundle args = new Bundle();
                // Each book travels in its own Bundle under the downloadData key.
                args.putSerializable("downloadData", b);

                controller.downloadRequest.start(args);
            } else {
                // Fallback match: the first chapter whose valid download URL contains both the
                // content id and the chapter id as substrings; a book with a null id never
                // matches.
                for (BatchDownloadChapterInfo currentchapter : chapterList) {

                    String downloadUrl = currentchapter.getDownloadUrl();
                    if (downloadUrl == null || !HttpUtils.isValidUrl(downloadUrl)) {
                        continue;
                    }
                    boolean isEquals = (contentId != null && chapterId != null
                            && downloadUrl.contains(contentId) && downloadUrl.contains(chapterId));
                    if (isEquals) {
                        b.downloadUrl = downloadUrl;
                        b.chapterUrl = currentchapter.getChapterUrl();
                        b.catalogId = currentchapter.getCatalogId();
                        b.persisted = hasPreset;
                        String contentType = currentchapter.getContentType();
                        if (contentType != null && !"".equals(contentType)) {
                            // Same content type mapping as in the map branch.
                            switch (Integer.parseInt(contentType)) {
                            case 1:
                                b.contentType = "2";
                                break;
                            case 2:
                                b.contentType = "6";
                                break;
                            case 5:
                                b.contentType = "5";
                                break;
                            default:
                                break;
                            }
                        }
                        b.total = String.valueOf(currentchapter.getTotal());
                        if (!hasPreset && controller.callbackHandler != null) {
                            controller.sendResult(b, true);
                        }
                        if (controller.downloadRequest == null) {
                            controller.downloadRequest = new DownloadTask(
                                    DownloadContentController.appContext,
                                    controller.handler,
                                    DownloadAction.DOWNLOAD_START);
                        }
                        Bundle args = new Bundle();
                        args.putSerializable("downloadData", b);
                        controller.downloadRequest.start(args);
                        // Stopping at the first match queues a book at most once.
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 显示下载提示
     */
    protected void showResult(final Integer result) {
        // The dialog is dismissed on every completion, even when no toast follows.
        controller.dismissProgressDialog();
        // Only preset batches that walked at least one book show a toast; the count shown is
        // processedCount, which includes books that found no chapter.
        if (hasPreset && processedCount > 0) {
            // A controller contentType of 7 selects the short message without a count; parseInt
            // throws if the type is non-numeric.
            if (controller.contentType == null || 7 != Integer
                    .parseInt(controller.contentType)) {
                Toast.makeText(
                        DownloadContentController.appContext,
                        DownloadContentController.appContext
                                .getString(R.string.add_book_success)
                                + DownloadContentController.appContext
                                .getString(R.string.add_book)
                                + processedCount
                                + DownloadContentController.appContext
                                .getString(R.string.downloading_start),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        DownloadContentController.appContext,
                        DownloadContentController.appContext
                                .getString(R.string.newspaper_downloading_start),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
