/*
 * Builds the request Bundle for one book and hands it to the download controller singleton, which
 * decides between ordering and downloading.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.service.DownloadContentController;

import java.util.ArrayList;

/**
 * 请求下载一本书：交给下载控制器，由它按书的订购状态先鉴权订购再下载。
 */
public class DownloadRequester {
    private Context context;

    public DownloadRequester(Context context) {
        this.context = context;
    }

    /**
     * @param userBehaviour 用户发起下载的方式（DownloadBehavior的序号）
     * @param handler 结果回调，为null时控制器显示加载框
     */
    public void request(BookInfo book, int userBehaviour, Handler handler) {
        // The controller takes a list under "datas", so a single book is wrapped in a one-item
        // list.
        ArrayList list = new ArrayList();
        list.add(book);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", list);
        bundle.putString("contentType", book.contentType);
        bundle.putInt("DownloadType", 1);
        // Tells the controller whether the book is already ordered.
        bundle.putBoolean("is_have_ordered", book.ordered);
        bundle.putInt("user_behaviour", userBehaviour);
        DownloadContentController.getInstance(context).startDownloadWithHandler(bundle, handler);
    }
}
