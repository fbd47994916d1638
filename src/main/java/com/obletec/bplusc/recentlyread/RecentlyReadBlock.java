/*
 * A single-entry view of the recent reading list. It shows the first record from
 * RecentlyReadManager with its cover, title, chapter or progress, author, read time and update
 * marker, and it paints a blurred band of the cover as its own background. onFinishInflate finds
 * the child views, attaches listeners and loads the list; refresh reloads it. The left layout
 * carries the shown SystemBookmark as its tag, which ItemClickListener uses to open a reader and
 * ItemLongClickListener uses to open a detail dialog whose dismissal calls refresh. The helper
 * listener classes read this block's package-private fields directly.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookDetailDialog;
import com.obletec.bplusc.bookshelf.BookShelfItem;
import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.controls.AsyncCoverLoader;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.reader.listeningbook.BitmapBlur;
import com.obletec.bplusc.reader.listeningbook.DurationFormatter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.ViewUtils;
import com.solraren.client.R;

import java.util.List;

public class RecentlyReadBlock extends LinearLayout {

    private ImageView bookIcon;

    /**
     * The hosting context cast to CMActivity; the listeners start activities and build dialogs
     * through it.
     */
    CMActivity activity;

    private FrameLayout entryLayout;

    private ImageView newIcon;

    private TextView contentNameView;

    private TextView chapterNameView;

    private TextView authorView;

    /**
     * Shared download manager; ItemClickListener looks up tasks in it to choose between readers.
     */
    DownloadDataManager contentManager;

    private TextView readTimeView;

    private RelativeLayout leftLayout;

    /**
     * Current detail dialog, replaced by showBookDialog and set to null by its dismiss listener.
     */
    BookDetailDialog popupDialog;

    /**
     * Highlight images toggled by LeftAreaTouchListener and RightAreaTouchListener while their
     * areas are pressed.
     */
    ImageView leftClickArea;

    ImageView rightClickArea;
    
    private ImageView listeningImage;

    /**
     * Every constructor casts the context to CMActivity, so the block can only be created inside a
     * CMActivity; any other context throws ClassCastException.
     */
    public RecentlyReadBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (CMActivity) context;
        contentManager = DownloadDataManager.getInstance();
    }

    public RecentlyReadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (CMActivity) context;
        contentManager = DownloadDataManager.getInstance();
    }

    public RecentlyReadBlock(Context context) {
        super(context);
        activity = (CMActivity) context;
        contentManager = DownloadDataManager.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        // Views must be found before bindListeners, which attaches listeners to them and
        // immediately fills them from the recent list.
        super.onFinishInflate();
        findViews();
        bindListeners();
    }

    private void findViews() {
        bookIcon = (ImageView) findViewById(R.id.recently_read_block_book_icon);
        entryLayout = (FrameLayout) findViewById(R.id.recently_read_block_entry_layout);

        newIcon = (ImageView) findViewById(R.id.recently_read_block_new_icon);
        contentNameView = (TextView) findViewById(R.id.recently_read_block_content_name);
        chapterNameView = (TextView) findViewById(R.id.recently_read_block_chapter_name);
        authorView = (TextView) findViewById(R.id.recently_read_block_author);
        readTimeView = (TextView) findViewById(R.id.recently_read_block_read_time);
        leftLayout = (RelativeLayout) findViewById(R.id.recently_read_block_layout_left);

        leftClickArea = (ImageView) findViewById(R.id.recently_read_block_click_area_left);

        rightClickArea = (ImageView) findViewById(R.id.recently_read_block_click_area_right);
        
        listeningImage = (ImageView) findViewById(R.id.recently_read_block_listeningImage);
        
    }

    private void bindListeners() {
        // clickListener and longClickListener are field initializers that run during construction,
        // so they are already set when inflation finishes.
        leftLayout.setOnClickListener(clickListener);
        leftLayout.setOnLongClickListener(longClickListener);
        leftLayout.setOnTouchListener(new LeftAreaTouchListener(this));

        bindEntryListeners();

        // The list is loaded here, so the block is filled as soon as it is inflated; refresh
        // repeats the same load.
        RecentlyReadManager manager = new RecentlyReadManager();
        List all = manager.getAllRecentList();

        showRecords(all);
    }

    /**
     * Called by BookDialogDismissListener after the detail dialog closes, so the block reflects
     * the list as it stands at that point.
     */
    public void refresh() {
        RecentlyReadManager manager = new RecentlyReadManager();
        List all = manager.getAllRecentList();

        showRecords(all);
    }

    private void showRecords(List mSystemBookmarkList) {
        // An empty list hides the block entirely; otherwise only the first record is shown, and
        // the listening image is updated after binding.
        if (mSystemBookmarkList.size() == 0) {
            this.setVisibility(View.GONE);
        } else {
            SystemBookmark rc = (SystemBookmark) mSystemBookmarkList.get(0);
            bindItem(rc);
            this.setVisibility(View.VISIBLE);
            
            //判断是否是听书
            updateListeningVisibility(rc);
        }
    }
    
    /**
     * A null record leaves the listening image as it was; type "5" shows it, and any other type,
     * including null, hides it.
     */
    private void updateListeningVisibility(SystemBookmark rc) {
        if(null != rc) {
            String contentType = rc.getContentType(); //根据contentType进行判断
            if ("5".equals(contentType)) {
                listeningImage.setVisibility(View.VISIBLE);
            } else {
                listeningImage.setVisibility(View.GONE);
            }
        }
    }

    private void bindEntryListeners() {

        // The touch listener returns false, so MoreClickListener still receives the tap on the
        // same layout.
        entryLayout.setOnTouchListener(new RightAreaTouchListener(this));

        entryLayout.setOnClickListener(new MoreClickListener(this));
    }

    private void bindItem(SystemBookmark rc) {
        // The tag is how ItemClickListener and ItemLongClickListener learn which record was
        // tapped.
        leftLayout.setTag(rc);
        setBookIcon(rc);
        setContentName(rc);
        setChapterName(rc);
        setAuthorName(rc);
        setReadTime(rc);

        // Only an update flag of exactly "1" shows the new marker; null or any other value hides
        // it.
        if ("1".equals(rc.getUpdateFlag())) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }

        invalidate();
    }

    private void setBookIcon(SystemBookmark rc) {
        int iconWidth = getResources().getDimensionPixelSize(
                R.dimen.bookshelf_header_recently_read_block_book_icon_width);
        int iconHeight = getResources()
                .getDimensionPixelSize(R.dimen.bookshelf_header_recently_read_block_height);
        bookIcon.setTag(R.id.recently_read_block_book_icon, R.id.recently_read_block_book_icon);
        AsyncCoverLoader coverLoader = AsyncCoverLoader.getInstance();
        // If the loader reports failure, a default cover for the type and name is set, so the blur
        // below has a drawable to work from.
        boolean suc = coverLoader.loadCover(rc.getBigLogo(), bookIcon, iconWidth, iconHeight);
        if (!suc) {
            bookIcon.setImageDrawable(BookCoverCache.getDefaultCover(rc.getContentType(), rc.getContentName()));
        }
        
        // The background is built from whatever drawable the icon holds at this moment; setCover
        // repeats the same steps for a bitmap passed in.
        Bitmap srcBmp = drawableToBitmap(bookIcon.getDrawable());
        Bitmap newBmp = null;
        if (srcBmp != null) {
            // Crops a full-width band that starts at 25% of the height and is 40% of the height
            // tall; for a 200 px cover that is rows 50 through 129.
            newBmp = Bitmap.createBitmap(srcBmp, 0, (int) (srcBmp.getHeight() * 0.25), srcBmp.getWidth(), (int) (srcBmp.getHeight() * 0.4));
        }
        if (newBmp != null) {
            // The band is copied into a mutable RGB_565 bitmap before BitmapBlur is applied, and
            // the result becomes the whole block's background.
            Bitmap mBlurBackgound = newBmp.copy(Bitmap.Config.RGB_565, true);
            mBlurBackgound = BitmapBlur.blur(mBlurBackgound, 15, true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    mBlurBackgound);
            ViewUtils.setBackgroundCompat(this, bitmapDrawable);
        }
    }
    
    /**
     * Returns a BitmapDrawable's own bitmap without copying and renders a NinePatchDrawable into a
     * new bitmap at its intrinsic size. It returns null for any other drawable, or for a
     * BitmapDrawable with no bitmap, and then setBookIcon sets no background.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable instanceof NinePatchDrawable) {
            // Non-opaque nine-patches use ARGB_8888 to keep transparency; opaque ones use the
            // smaller RGB_565.
            Bitmap bitmap1 = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap1);
            // Bounds are set to the intrinsic size before drawing so the drawable fills the new
            // bitmap exactly.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            bitmap = bitmap1;
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void setContentName(SystemBookmark rc) {

        // An empty or missing name clears the text so the previous record's title does not remain.
        if (!StringUtil.isEmpty(rc.getContentName())) {
            contentNameView.setText(rc.getContentName());
            Logger.debug("RecentlyRead", "setContentNameLayout: " + rc.getContentName());
        } else {
            contentNameView.setText("");
            Logger.debug("RecentlyRead", "setContentNameLayout: NOTHING");
        }
    }

    private void setChapterName(SystemBookmark rc) {

        // The line depends on the content type: 2 and 6 add a one-based page number, 3 adds the
        // stored number as is, 5 adds the formatted play time, and any other type shows the
        // chapter name alone.
        String showName = "";
        int bookType = StringUtil.toInt(rc.getContentType());
        switch (bookType) {
            case 2:
            case 6:
                // The stored number is treated as zero-based here, so 4 is shown as page 5 and a
                // null number as page 1.
                int icHeader = (rc.getChapterNum() == null ? 0 : rc.getChapterNum().intValue()) + 1;
                showName = rc.getChapterName() + " " + this.activity.getString(R.string.book_mark_page_name_1) + icHeader
                        + this.activity.getString(R.string.book_mark_page_name_2);
                break;
            case 3:
                showName = this.activity.getString(R.string.book_mark_page_name_1) + rc.getChapterNum()
                        + this.activity.getString(R.string.book_mark_page_name_2);
                break;
            case 5:
                // for listening books the stored position is a play time in milliseconds
                long curTime = rc.getPosition();
                // Integer division drops the remainder, so 95999 ms becomes 95 seconds.
                String timeStr = DurationFormatter.format(activity, curTime/1000);
                showName = rc.getChapterName() + "   " + timeStr;
                break;
            default:
                showName = rc.getChapterName();
                break;
        }

        // An empty result clears the view rather than leaving old text.
        if (StringUtil.isEmpty(showName)) {
            chapterNameView.setText("");
            Logger.debug("RecentlyRead", "setChapterNameLayout: NOTHING");
        } else {
            chapterNameView.setText(showName);
            Logger.debug("RecentlyRead", "setChapterNameLayout: " + showName);
        }

        // Redraws the parent so the new text shows; any exception from the cast or the call is
        // swallowed, and the text already set stays.
        try {
            ((View) chapterNameView.getParent()).invalidate();
        } catch (Exception e) {
        }
    }

    private void setAuthorName(SystemBookmark rc) {
        if (!StringUtil.isEmpty(rc.getAuthorName())) {
            authorView.setText(rc.getAuthorName());
            Logger.debug("RecentlyRead", "setAuthorNameLayout: " + rc.getAuthorName());
        } else {
            authorView.setText("");
            Logger.debug("RecentlyRead", "setAuthorNameLayout NOTHING");
        }

        try {
            ((View) authorView.getParent()).invalidate();
        } catch (Exception e) {
        }
    }

    private void setReadTime(SystemBookmark rc) {
        long date = rc.getReadTime();
        // A read time later than the current clock is shown as an empty string instead of a date.
        String text = date > System.currentTimeMillis() ? "" : StringUtil.formatDate(date);
        readTimeView.setText(text);

        try {
            ((View) readTimeView.getParent()).invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * One instance serves every record shown, because the record is read from the view tag at
     * click time.
     */
    private OnClickListener clickListener = new ItemClickListener(this);

    private OnLongClickListener longClickListener = new ItemLongClickListener(this);

    public void showBookDialog(SystemBookmark rc) {
        popupDialog = null;

        BookShelfItem info = createDialogInfo(rc);
        // The dismiss listener refreshes this block and clears popupDialog.
        popupDialog = new BookDetailDialog(activity, info, new BookDialogDismissListener(this));
        Window peekWindow = popupDialog.getWindow();
        // The dialog sits at the bottom, is 95% opaque, dims the screen behind it by 0.25, and
        // closes on a touch outside it.
        WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
        params.alpha = 0.95f; // 透明度
        params.dimAmount = 0.25f; // 黑暗度
        peekWindow.setGravity(Gravity.BOTTOM);
        peekWindow.setWindowAnimations(R.style.mystyle);
        popupDialog.getWindow().setAttributes(params);
        popupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupDialog.show();
        popupDialog.setCanceledOnTouchOutside(true);
    }

    private BookShelfItem createDialogInfo(SystemBookmark rc) {
        BookShelfItem item = new BookShelfItem();
        // The record becomes a shelf item of type 1 with a fresh BookInfo holding its identity,
        // author, cover, type, name, chapter and extra fields; a null chapter number becomes 0.
        item.shelfType = 1;
        item.bookInfo = new BookInfo();
        item.bookInfo.bookId = rc.getBookId();
        item.bookInfo.contentId = rc.getContentId();
        item.bookInfo.author = rc.getAuthorName();
        item.bookInfo.coverUrl = rc.getBigLogo();
        item.bookInfo.contentType = rc.getContentType();
        item.bookInfo.bookName = rc.getContentName();

        item.bookInfo.chapterId = rc.getChapterId();
        item.bookInfo.chapterName = rc.getChapterName();
        item.bookInfo.extra = rc.getExtra();

        item.bookInfo.chapterNum = rc.getChapterNum() == null ? 0 : rc.getChapterNum().intValue();

        return item;
    }

    /**
     * Applies the same crop and blur as setBookIcon to a given bitmap, which must be tall enough
     * that 40% of its height is at least one pixel, such as 3 px.
     */
    public void setCover(Bitmap srcBmp) {
        Bitmap newBmp = Bitmap.createBitmap(srcBmp, 0, (int) (srcBmp.getHeight() * 0.25), srcBmp.getWidth(), (int) (srcBmp.getHeight() * 0.4));
        if (newBmp != null) {
            Bitmap mBlurBackgound = newBmp.copy(Bitmap.Config.RGB_565, true);
            mBlurBackgound = BitmapBlur.blur(mBlurBackgound, 15, true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    mBlurBackgound);
            ViewUtils.setBackgroundCompat(this, bitmapDrawable);
        }
    }
    
    /**
     * Tears the block down by emptying and dropping its child views; afterwards the view fields
     * are null, so refresh and bindItem must not run again.
     */
    public void release() {
        contentNameView = null;
        chapterNameView = null;
        authorView = null;
        readTimeView = null;
        if (bookIcon != null) {
            bookIcon.setBackgroundDrawable(null);
            bookIcon = null;
        }
        if (entryLayout != null) {
            entryLayout.removeAllViews();
            entryLayout.setBackgroundDrawable(null);
            entryLayout = null;
        }
        if (newIcon != null) {
            newIcon.setBackgroundDrawable(null);
            newIcon = null;
        }
        if (leftLayout != null) {
            leftLayout.removeAllViews();
            leftLayout.setBackgroundDrawable(null);
            leftLayout = null;
        }
        if (leftClickArea != null) {
            leftClickArea.setBackgroundDrawable(null);
            leftClickArea = null;
        }
        if (rightClickArea != null) {
            rightClickArea.setBackgroundDrawable(null);
            rightClickArea = null;
        }
        // The background is expected to be the blurred BitmapDrawable from setBookIcon or
        // setCover; its bitmap is recycled and can no longer be drawn, so the background is
        // cleared right after.
        BitmapDrawable drawable = (BitmapDrawable) this.getBackground();
        if (drawable != null ) {
            drawable.getBitmap().recycle();
        }
        this.removeAllViews();
        this.setBackgroundDrawable(null);
    }
}
