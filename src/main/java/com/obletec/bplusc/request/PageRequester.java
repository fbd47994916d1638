/*
 * Builds one chapter request per call and hands it to a new ChapterInfo2Presenter bound to the
 * stored context and handler. The book's contentId is fixed at construction, while chapterId is
 * replaced on every request, so getChapterId reports the latest one. cancel acts only on the
 * presenter from the most recent request. release cancels it and drops both the presenter and the
 * handler references.
 */
package com.obletec.bplusc.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.ChapterInfo2Presenter;

/**
 * Requests the chapters of one book from the content server (getChapterInfo2). Replies go to the
 * handler as the presenter sends them (what 14).
 */
public class PageRequester {

    /** Request for the chapter to show. */
    public static final int REQUEST_SHOW = 100;

    /** Request for the chapter before the one shown: its last page. */
    public static final int REQUEST_PREVIOUS = 101;

    private final Context context;

    private Handler handler;

    private final String contentId;

    private String chapterId;

    private ChapterInfo2Presenter presenter;

    public PageRequester(Context context, Handler handler, String contentId) {
        this.context = context;
        this.handler = handler;
        this.contentId = contentId;
    }

    /** Requests a chapter; requestCode is REQUEST_SHOW, REQUEST_PREVIOUS or 102 (the next one). */
    public void requestChapterData(String chapterId, int requestCode) {
        this.chapterId = chapterId;
        // A new presenter replaces the previous reference on every call, so a later cancel reaches
        // only this latest request.
        presenter = new ChapterInfo2Presenter(context, handler);
        Bundle bundle = new Bundle();
        bundle.putString("fetchRemaining", "1");
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        // Only REQUEST_PREVIOUS sends -1 for pageOrder and offset; REQUEST_SHOW, 102 or any other
        // code sends 0 for both.
        bundle.putInt("pageOrder", requestCode == REQUEST_PREVIOUS ? -1 : 0);
        bundle.putInt("offset", requestCode == REQUEST_PREVIOUS ? -1 : 0);
        presenter.execute(bundle);
    }

    public void requestChapter(String chapterId, int requestCode) {
        requestChapterData(chapterId, requestCode);
    }

    /** The chapter last requested. */
    public String getChapterId() {
        return chapterId;
    }

    public void cancel() {
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * Cancels first, then drops the references so the requester holds neither the presenter nor
     * the handler.
     */
    public void release() {
        cancel();
        presenter = null;
        handler = null;
    }
}
