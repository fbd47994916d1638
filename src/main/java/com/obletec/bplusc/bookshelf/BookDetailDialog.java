/*
 * Builds and runs the pop-up for one bookshelf item. The constructor stores the item and the
 * caller's DismissCallback and creates the click listeners. onCreate then inflates the layout,
 * fills in the cover, title, author and progress, and wires the share, classify and delete rows.
 * Each listener calls back into the package-private helpers here, which open a ShareDialog or a
 * folder dialog, start a BookDeleteTask, and send tracking events. folderListener is shared by the
 * folder chooser and the delete path, which reaches it through DeleteDoneCallback.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.bookshelf.folder.FolderClassifyDialog;
import com.obletec.bplusc.bookshelf.folder.FolderSelectDialog;
import com.obletec.bplusc.controls.AsyncCoverLoader;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.DismissCallback;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架长按按钮时弹出的对话框
 */
public class BookDetailDialog extends Dialog {
    /**
     * Used for inflation, resources, tracking and the follow-up dialogs, which are built on this
     * context rather than on the dialog itself.
     */
    private Context context;

    private BookShelfItem bookItem;

    /**
     * The last ShareDialog opened, kept so showReaderDialog does not open another while that one
     * is still showing.
     */
    private ShareDialog bookInfoDialog;

    /**
     * Package-visible so DeleteDoneCallback can reach it; it is also handed to FolderSelectDialog.
     */
    DismissCallback folderListener;

    /**
     * Attribute name under which reportLongPress records the chosen action.
     */
    private final String clickBooksKey = "clickBooks";

    private final String deleteKey = "delete";

    private final String classifyKey = "classify";

    private final String shareKey = "share";

    /**
     * Created in the constructor before onCreate runs, so initContent can attach them to the rows
     * directly.
     */
    protected View.OnClickListener shareListener;

    protected View.OnClickListener classifyListener;

    protected View.OnClickListener deleteListener;

    protected View.OnClickListener cancelListener;

    /**
     * Only stores state; no views exist until the dialog is first shown and onCreate runs.
     */
    public BookDetailDialog(Context context, BookShelfItem bookItem, DismissCallback folderListener) {
        super(context);
        shareListener = new ShareClickListener(this);
        classifyListener = new ClassifyClickListener(this);
        deleteListener = new DeleteClickListener(this);
        cancelListener = new CancelClickListener(this);
        this.context = context;
        this.bookItem = bookItem;
        this.folderListener = folderListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {

        // A tap outside the window closes the dialog without any tracking call.
        setCanceledOnTouchOutside(true);
        initKeyListener();
        initContent();
    }

    private void initKeyListener(){

        setOnKeyListener(new BookDetailKeyListener(this));
    }

    private void initContent() {

        // params fixes the content to the full screen width in pixels, while the window is widened
        // to its parent and wraps its height.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's own layout params are dropped and params
        // decides the width instead.
        View item = inflater.inflate(R.layout.local_book_detial_dialog, null);
        ImageView shareImageView = (ImageView)item.findViewById(R.id.share_image);
        ImageView folderImageView = (ImageView)item.findViewById(R.id.folder_image);
        ImageView imageView = (ImageView)item.findViewById(R.id.image);
        LinearLayout shareLayout = (LinearLayout)item.findViewById(R.id.share_layout);
        LinearLayout folderLayout = (LinearLayout)item.findViewById(R.id.folder_layout);

        // 当前网络未开启时也隐藏“分享”
        if(isEmptyValue(bookItem.bookInfo.contentType) || !NetworkState.getInstance().isNetworkAvailable()){
            // An empty or null contentType hides the row too; the check runs once, so a network
            // that returns later does not bring the row back.
            shareLayout.setVisibility(View.GONE);
        }
        // Items with shelfType 1 or 6 get no classify entry at all.
        if(bookItem.shelfType == 1 || bookItem.shelfType == 6){
            folderLayout.setVisibility(View.GONE);
        }

        // The share icon's intrinsic size is scaled by screen width in pixels: up to 320 halves
        // it, 321 to 719 takes two thirds, 720 to 800 keeps it, and above 800 takes three halves.
        // For example, a 45 px icon on a 480 px screen gives 45*2/3 = 30.
        Drawable sourceDrawable = ColorUtil.getDrawable(R.drawable.share_image);
        if(dm.widthPixels <= 320){
            ViewGroup.LayoutParams lp = shareImageView.getLayoutParams();
            lp.height = sourceDrawable.getIntrinsicHeight() / 2;
            lp.width = sourceDrawable.getIntrinsicWidth() / 2;
            shareImageView.setLayoutParams(lp);
            // The share icon's own params object is set on all three views, so they end up the
            // same size.
            folderImageView.setLayoutParams(lp);
            imageView.setLayoutParams(lp);
        }else if(dm.widthPixels < 720){
            ViewGroup.LayoutParams lp = shareImageView.getLayoutParams();
            lp.height = sourceDrawable.getIntrinsicHeight() * 2 / 3;
            lp.width = sourceDrawable.getIntrinsicWidth() * 2 / 3;
            shareImageView.setLayoutParams(lp);
            folderImageView.setLayoutParams(lp);
            imageView.setLayoutParams(lp);
        }else if(dm.widthPixels > 800){
            ViewGroup.LayoutParams lp = shareImageView.getLayoutParams();
            lp.height = sourceDrawable.getIntrinsicHeight() * 3 / 2;
            lp.width = sourceDrawable.getIntrinsicWidth() * 3 / 2;
            shareImageView.setLayoutParams(lp);
            folderImageView.setLayoutParams(lp);
            imageView.setLayoutParams(lp);
        }else{
            ViewGroup.LayoutParams lp = shareImageView.getLayoutParams();
            lp.height = sourceDrawable.getIntrinsicHeight();
            lp.width = sourceDrawable.getIntrinsicWidth();
            shareImageView.setLayoutParams(lp);
            folderImageView.setLayoutParams(lp);
            imageView.setLayoutParams(lp);
        }

        // 无标题，背景透明
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Content is set only after the feature request, because the framework rejects
        // requestFeature once content exists.
        setContentView(item, params);

        TextView author = (TextView) item.findViewById(R.id.author);
        author.setTextColor(ColorUtil.getColor(R.color.gray));
        TextView bookName = (TextView) item.findViewById(R.id.bookname);
        bookName.setTextColor(ColorUtil.getColor(R.color.black));

        ImageView bookCover = (ImageView) item.findViewById(R.id.picture);
        // UNSPECIFIED specs let the cover measure at its natural size, and the same specs go to
        // the loader.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bookCover.measure(widthSpec, heightSpec);
        // When loadCover returns false, a default cover built from the content type and book name
        // is shown instead.
        if (!AsyncCoverLoader.getInstance().loadCover(bookItem.bookInfo.coverUrl, bookCover, widthSpec, heightSpec)) {
            bookCover.setImageDrawable(BookCoverCache.getDefaultCover(bookItem.bookInfo.contentType, bookItem.bookInfo.bookName));
        }

        // 进度相关处理
        LinearLayout progressLayout = (LinearLayout)item.findViewById(R.id.progress_layout);
        TextView progressTitle = (TextView)item.findViewById(R.id.progress_title);
        progressTitle.setTextColor(ColorUtil.getColor(R.color.gray));
        TextView progressText = (TextView)item.findViewById(R.id.progress_text);

        // 移除
        TextView tvRemove = (TextView) item.findViewById(R.id.delete);
        tvRemove.setTextColor(ColorUtil.getColor(R.color.black));

        // 分类到
        TextView tvClassify = (TextView) item.findViewById(R.id.classify);
        tvClassify.setTextColor(ColorUtil.getColor(R.color.black));

        // 分享
        TextView tvShare = (TextView) item.findViewById(R.id.share);
        tvShare.setTextColor(ColorUtil.getColor(R.color.black));

        shareLayout.setOnClickListener(shareListener);
        // 分类到
        if (bookItem.shelfType == 1) {
            // For shelfType 1 the whole folder layout is already hidden above.
            tvClassify.setVisibility(View.GONE);
        } else {
            tvClassify.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the row was hidden above; a GONE view gets no taps.
        folderLayout.setOnClickListener(classifyListener);
        // 移除
        LinearLayout deleteLayout = (LinearLayout)item.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(deleteListener);

        // 作者
        author.setVisibility(View.VISIBLE);
        author.setText(StringUtil.toDisplayText(bookItem.bookInfo.author));

        // 书名
        bookName.setVisibility(View.VISIBLE);
        bookName.setText(StringUtil.toDisplayText(bookItem.bookInfo.bookName));

        // 进度
        if(bookItem.bookInfo.readPosition == -1){
            // A readPosition of -1 shows "not read", whatever readProgress holds.
            progressText.setText(context.getResources().getString(R.string.book_shelf_no_read));
        }else if("1".equals(bookItem.bookInfo.contentType)){
            // For contentType "1", an empty readProgress falls back to the chapter name, and to
            // the not-read text only when that is empty too.
            if(StringUtil.isEmpty(bookItem.bookInfo.readProgress)){
                if(!TextUtils.isEmpty(bookItem.bookInfo.chapterName)){
                    progressText.setText(StringUtil.toDisplayText(bookItem.bookInfo.chapterName));
                }else{
                    progressText.setText(context.getResources().getString(R.string.book_shelf_no_read));
                }
            }else{
                progressText.setText(StringUtil.toDisplayText(bookItem.bookInfo.readProgress));
            }
        }else if("0.0%".equals(bookItem.bookInfo.readProgress) || StringUtil.isEmpty(bookItem.bookInfo.readProgress)){
            // Other types treat exactly "0.0%" like an empty progress; "0%" or "0.00%" would be
            // shown as text.
            progressText.setText(context.getResources().getString(R.string.book_shelf_no_read));
        }else{
            progressText.setText(StringUtil.toDisplayText(bookItem.bookInfo.readProgress));
        }
        // Every branch above sets the text, so the progress row always shows something.
        progressLayout.setVisibility(View.VISIBLE);
    }

    private boolean isEmptyValue(String value) {
        return StringUtil.isEmpty(value);
    }

    final void showReaderDialog() {
        // A new ShareDialog is opened only when none exists or the last one has closed, so
        // repeated calls do not stack copies.
        if (null == bookInfoDialog || !bookInfoDialog.isShowing()) {
            bookInfoDialog = new ShareDialog(context, null, null, null, "1", bookItem.bookInfo.contentId,
                    bookItem.bookInfo.chapterId, bookItem.bookInfo.chapterName, bookItem.bookInfo.bookName,
                    bookItem.bookInfo.author, bookItem.bookInfo.coverUrl, bookItem.bookInfo.contentType, null, null);
            bookInfoDialog.show();
        }
    }

    /**
     * 显示分类dialog
     */
    final void showFolderDialog(){
        // With no records in BookShelfDao, the book goes straight to FolderClassifyDialog as a
        // one-item list; otherwise FolderSelectDialog gets the item and folderListener.
        if (BookShelfDao.getInstance().getRecords().size() == 0) {
            List<BookShelfItem> books = new ArrayList<BookShelfItem>();
            books.add(bookItem);
            new FolderClassifyDialog(context, books, 1).show();
        }else {
            new FolderSelectDialog(context, bookItem, folderListener).show();
        }
    }

    /**
     * 删除该书籍
     */
    final void deleteBook(){
        // DeleteDoneCallback forwards to folderListener, so that listener must be set by the time
        // the delete finishes.
        new BookDeleteTask(context, new DeleteDoneCallback(this)).delete(bookItem);
    }

    /**
     * 发送埋点
     */
    final void reportClick(String action, String typeDesrc) {
        // typeDesrc is passed through unchanged; the click listeners here all send an empty
        // string.
        EventTracker.getInstance().trackEvent(context, action, typeDesrc);
    }

    final void reportLongPress(String des) {
        // Each call builds a fresh one-entry map, e.g. {clickBooks=delete}.
        Map<String, String> eventAttrs = new HashMap<String, String>();
        eventAttrs.put(clickBooksKey, des);
        Analytics.onEvent(context,
                "bookshelf_longPressBook", eventAttrs, 0);
    }

}
