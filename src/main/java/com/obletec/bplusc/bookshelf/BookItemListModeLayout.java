/*
 * Renders one bookshelf entry in list mode, as a normal book, folder, monthly entry, empty slot or
 * promotion, chosen by the bound data's item type. Child views are found once in initView, with
 * their sizes taken from the BookItemSizes singleton. bind stores the item and edit flag, then
 * hands off to one bind routine that sets visibility, text, badges and layout params. Because one
 * view can be bound again with different data, each routine sets every view it relies on instead
 * of trusting earlier state. Taps reach the BookItemListener only when the listener constructor
 * was used, and bindBook refreshes just the download progress area.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.bookshelf.folder.FolderBookItem;
import com.obletec.bplusc.bookshelf.folder.FolderImageHolder;
import com.obletec.bplusc.bookshelf.monthly.MonthlyBook;
import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;
import com.obletec.bplusc.controls.AsyncCoverLoader;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Acts as its own click and long-click handler, but it registers itself only from the listener
 * constructor, so the other constructors produce a view that ignores taps.
 */
public class BookItemListModeLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    private RelativeLayout listItemLayout;

    private ImageView shadowImage;

    private ImageView foregroundImage;

    private ImageView itemClickForeground;

    private ImageView bookIcon;

    private TextView selectImage;

    private ImageView superscriptImage;

    private ImageView listeningImage;

    private ImageView downloadIcon;

    private TextView bookNameText;

    private TextView authorText;

    private TextView progressText;

    private ImageView downloadProgressImage;

    private TextView downloadProgressText;

    private LocalDownloadProgressCircleView downloadProgressView;

    private RelativeLayout downloadProgressLayout;

    private RelativeLayout bookStoreLayout;

    private FolderImageHolder folderImage;

    /**
     * Data from the latest bind or bindBook call; it stays null until then, which the click
     * handlers check before calling the listener.
     */
    private BookItemData item;

    private Context context;

    /**
     * Created on first use by formatDecimal and reused for every later format call.
     */
    private DecimalFormat decimalFormat;

    private BookItemListener listener;

    /**
     * Edit state from the latest bind; it drives select badges, the listening icon and whether
     * monthly, promotion and empty slots show content.
     */
    private boolean editMode;

    /**
     * Set only by the boolean constructor; bindNormalBook applies it last, so the listening and
     * badge icons stay hidden whatever the book's flags.
     */
    private boolean hideExtras = false;

    public BookItemListModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BookItemListModeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * The only constructor that stores a listener and registers click handlers, so onClick and
     * onLongClick can call listener without a null check.
     */
    public BookItemListModeLayout(Context context, BookItemListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
        setClickListeners();
    }

    /**
     * hideExtras is assigned before initView, although it is read only later, in bindNormalBook;
     * no click handlers are registered here.
     */
    public BookItemListModeLayout(Context context, boolean isShelfFolderLayout) {
        super(context);
        this.context = context;
        hideExtras = isShelfFolderLayout;
        initView();
    }

    /**
     * Inflates the row into this view and then caches every child reference; it must finish before
     * any bind call, because all bind routines use these fields without null checks.
     */
    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.bookshelf_list_item, this, true);
        // The adjust steps run after inflation because each looks up its view in the freshly
        // inflated hierarchy and stores it in a field as a side effect.
        adjustShadowSize();
        adjustForegroundSize();
        adjustClickForegroundSize();
        adjustFolderImageSize();
        // initial item view.
        bookIcon = (ImageView) findViewById(R.id.book_icon);
        superscriptImage = (ImageView) findViewById(R.id.book_item_superscript);
        listeningImage = (ImageView) findViewById(R.id.listeningImage);
        selectImage = (TextView) findViewById(R.id.selectImage);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        bookNameText = (TextView) findViewById(R.id.book_name);
        authorText = (TextView) findViewById(R.id.book_author);
        progressText = (TextView) findViewById(R.id.book_progress);

        downloadProgressLayout = (RelativeLayout) findViewById(R.id.book_download_progress_layout);
        downloadProgressImage = (ImageView) findViewById(R.id.book_download_progress_img);
        downloadProgressText = (TextView) findViewById(R.id.book_download_progress_text);
        downloadProgressView = (LocalDownloadProgressCircleView) findViewById(R.id.book_download_progress_view);
        listItemLayout = (RelativeLayout) findViewById(R.id.book_shelf_list_item_layout);
        bookStoreLayout = (RelativeLayout) findViewById(R.id.book_store);
    }

    /**
     * 调整书影大小
     */
    private void adjustShadowSize() {
        // The shadow view is sized from the shadow dimensions, the same values later given to the
        // foreground and click overlay, so all three cover the same area.
        shadowImage = (ImageView) findViewById(R.id.book_shadow);
        ViewGroup.LayoutParams foregroundImageLayoutParams = shadowImage.getLayoutParams();
        foregroundImageLayoutParams.width = BookItemSizes.getInstance().getShadowWidth();
        foregroundImageLayoutParams.height = BookItemSizes.getInstance().getShadowHeight();
        shadowImage.setLayoutParams(foregroundImageLayoutParams);
    }

    private void adjustForegroundSize() {
        foregroundImage = (ImageView) findViewById(R.id.book_foreground);
        ViewGroup.LayoutParams foregroundImageLayoutParams = foregroundImage.getLayoutParams();
        foregroundImageLayoutParams.width = BookItemSizes.getInstance().getShadowWidth();
        foregroundImageLayoutParams.height = BookItemSizes.getInstance().getShadowHeight();
        foregroundImage.setLayoutParams(foregroundImageLayoutParams);
    }

    private void adjustClickForegroundSize() {
        itemClickForeground = (ImageView) findViewById(R.id.item_click_foreground);
        // The cast to RelativeLayout params relies on the click overlay's parent in the inflated
        // layout being a RelativeLayout, otherwise a ClassCastException is thrown.
        RelativeLayout.LayoutParams itemClickForegroundLayoutParams = (RelativeLayout.LayoutParams) itemClickForeground
                .getLayoutParams();
        itemClickForegroundLayoutParams.width = BookItemSizes.getInstance().getShadowWidth();
        itemClickForegroundLayoutParams.height = BookItemSizes.getInstance().getShadowHeight();
        itemClickForeground.setLayoutParams(itemClickForegroundLayoutParams);
    }

    private void adjustFolderImageSize() {
        folderImage = (FolderImageHolder) findViewById(R.id.folder);
        ViewGroup.LayoutParams layoutParams = folderImage.getLayoutParams();
        layoutParams.width = BookItemSizes.getInstance().getIconWidth();
        layoutParams.height = BookItemSizes.getInstance().getIconHeight();
        folderImage.setLayoutParams(layoutParams);
    }

    /**
     * Normal books use the regular icon size; this call undoes an earlier large size if the view
     * was last bound as a monthly or promotion item.
     */
    private void adjustBookIconSize() {
        bookIcon = (ImageView) findViewById(R.id.book_icon);
        ViewGroup.LayoutParams bookIconLayoutParams = bookIcon.getLayoutParams();
        bookIconLayoutParams.width = BookItemSizes.getInstance().getIconWidth();
        bookIconLayoutParams.height = BookItemSizes.getInstance().getIconHeight();
        bookIcon.setLayoutParams(bookIconLayoutParams);
    }

    /**
     * Called only by the monthly and promotion routines, which still ask the cover loader for the
     * regular icon width and height.
     */
    private void adjustBookIconLargeSize() {
        bookIcon = (ImageView) findViewById(R.id.book_icon);
        ViewGroup.LayoutParams bookIconLayoutParams = bookIcon.getLayoutParams();
        bookIconLayoutParams.width = BookItemSizes.getInstance().getLargeIconWidth();
        bookIconLayoutParams.height = BookItemSizes.getInstance().getLargeIconHeight();
        bookIcon.setLayoutParams(bookIconLayoutParams);
    }

    /**
     * Each layoutSelectImage variant reuses the existing params and sets ALIGN_BOTTOM and
     * ALIGN_RIGHT again, so every call replaces the anchor left by the previous one.
     */
    private void layoutSelectImageOnBookIcon() {
        selectImage = (TextView) findViewById(R.id.selectImage);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectImage.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        // Anchoring to the bottom-right of the book icon puts the select badge over the cover's
        // corner.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.book_icon);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.book_icon);
        selectImage.setLayoutParams(layoutParams);
    }

    private void layoutSelectImageOnFolder() {
        selectImage = (TextView) findViewById(R.id.selectImage);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectImage.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.folder);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.folder);
        selectImage.setLayoutParams(layoutParams);
    }

    /**
     * This variant uses the separate width and height dimensions, giving room for the wider text
     * shown when a folder has 100 or more selected books.
     */
    private void layoutSelectImageOnFolderLarge() {
        selectImage = (TextView) findViewById(R.id.selectImage);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectImage.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_2_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_2_height);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.folder);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.folder);
        selectImage.setLayoutParams(layoutParams);
    }

    /**
     * Called only from the listener constructor; the view itself answers both tap and long-press.
     */
    private void setClickListeners() {
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // With no bound item the long press is still consumed by returning true, so no other
        // long-click handling runs.
        return item != null ? listener.onItemLongClick(item) : true;
    }

    @Override
    public void onClick(View v) {
        // The icon's screen position goes to the listener with the item; if bookIcon were null the
        // array would stay at {0, 0}.
        int[] location = new int[2];

        if (bookIcon != null) {
            bookIcon.getLocationOnScreen(location);
        }
        // Taps made before any bind are ignored.
        if (item != null) {
            listener.onItemClick(item, location);
        }
    }

    // bind the book.
    public void bind(BookItemData item, boolean editMode) {
        // Both fields are stored before dispatch, since the bind routines read item and editMode
        // directly instead of taking parameters.
        this.item = item;
        this.editMode = editMode;

        // Item types 0 to 4 select the normal, folder, monthly, empty and promotion paths; each
        // path casts item to the class it expects, so the type value and the data class must
        // match.
        switch (item.itemType) {
            case 0:
                bindNormalBook();
                break;
            case 1:
                bindFolderItem();
                break;
            case 2:
                bindMonthlyItem();
                break;
            case 3:
                bindEmptyItem();
                break;
            case 4:
                bindPromotionItem();
                break;
            // An unknown type changes no child view, so the row keeps whatever the previous bind
            // showed.
            default:
                break;
        }
    }

    /**
     * The steps run in a fixed order: the cover, text, badge and listening icon are set first,
     * then the name position, download progress and select state, which may hide views shown by
     * earlier steps.
     */
    private void bindNormalBook() {
        showItemBackground();
        bookStoreLayout.setVisibility(View.GONE);
        bindBookCover();
        bindBookText();
        bindBookBadge();
        bindListeningIcon();
        updateNameLayout();
        updateDownloadProgress();
        bindSelectState();
        // This runs after bindBookBadge and bindListeningIcon so it can override the visibility
        // they set.
        if (hideExtras) {
            listeningImage.setVisibility(View.GONE);
            superscriptImage.setVisibility(View.GONE);
        }
    }

    /**
     * Folders hide the book badge, listening icon and download area, and always place the name at
     * the start because they never show the download icon.
     */
    private void bindFolderItem() {
        showItemBackground();
        bookStoreLayout.setVisibility(View.GONE);
        bindFolderCover();
        bindFolderText();
        // Hidden explicitly because a previous bind of this view as a book may have left the badge
        // visible.
        superscriptImage.setVisibility(View.GONE);
        listeningImage.setVisibility(View.GONE);
        alignNameAtStart();
        downloadProgressLayout.setVisibility(View.GONE);
        bindFolderSelectBadge();
    }

    /**
     * An empty slot hides the whole item layout and background; outside edit mode only the book
     * store layout stays visible.
     */
    private void bindEmptyItem() {
        hideItemBackground();
        if (editMode) {
            bookStoreLayout.setVisibility(View.GONE);
        } else {
            bookStoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the first cached monthly book, or a summary when there are several, and only when not
     * editing and the monthly cache holds at least one book; otherwise the cover and texts are
     * hidden.
     */
    private void bindMonthlyItem() {
        boolean iconLoaded = false;
        // The count check also protects the get(0) call below from an empty list.
        if (!editMode && MonthlyCache.getInstance().getCount() > 0) {
            adjustBookIconLargeSize();
            // The cache's book list is accessed without a type, so the first entry is cast to
            // MonthlyBook.
            MonthlyBook book_info = (MonthlyBook) MonthlyCache.getInstance().getBooks().get(0);
            // loadCover reports whether it handled the cover; when it returns false, a drawable
            // from BookCoverCache built from the cover value and book name is tried, and if that
            // is null too the icon keeps its previous image.
            iconLoaded = AsyncCoverLoader.getInstance().loadCover(book_info.cover, bookIcon,
                    BookItemSizes.getInstance().getIconWidth(), BookItemSizes.getInstance().getIconHeight());
            if (!iconLoaded) {
                Drawable d = BookCoverCache.getCover(book_info.cover, book_info.bookName);
                if (d != null) {
                    bookIcon.setImageDrawable(d);
                }
            }
            bookIcon.setVisibility(View.VISIBLE);
            shadowImage.setVisibility(View.VISIBLE);
            shadowImage.setBackgroundResource(R.color.afdab5);
            superscriptImage.setVisibility(View.VISIBLE);
            superscriptImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_item_monthly));
            bookNameText.setVisibility(View.VISIBLE);
            authorText.setVisibility(View.VISIBLE);
            int size = MonthlyCache.getInstance().getCount();
            // With exactly one book the name and title are shown; with two or more the next branch
            // shows a generic text and the count, so a count of 3 is formatted into
            // monthly_more_count.
            if (1 == size) {
                bookNameText.setText(StringUtil.formatDisplayText(book_info.bookName));
                authorText.setText(StringUtil.formatDisplayText(book_info.title));
            } else if (1 <= size) {
                bookNameText.setText(R.string.monthly_more_text);
                authorText.setText(String.format(getResources().getString(R.string.monthly_more_count), size));
            }
        } else {
            // In edit mode, or when the cache is empty, the entry stays as a blank row with its
            // background still shown.
            bookIcon.setVisibility(View.GONE);
            shadowImage.setVisibility(View.INVISIBLE);
            superscriptImage.setVisibility(View.GONE);
            bookNameText.setVisibility(View.GONE);
            authorText.setVisibility(View.GONE);
        }
        // These views are reset on both branches because monthly entries never show them.
        listeningImage.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        alignNameAtStart();
        downloadProgressLayout.setVisibility(View.GONE);
        selectImage.setVisibility(View.GONE);
        foregroundImage.setVisibility(View.GONE);
        folderImage.setVisibility(View.GONE);
        showItemBackground();
        bookStoreLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the same monthly-cache gate as bindMonthlyItem, but the cover, name and progress come
     * from the bound item's own book info.
     */
    private void bindPromotionItem() {
        boolean iconLoaded = false;
        if (!editMode && MonthlyCache.getInstance().getCount() > 0) {
            adjustBookIconLargeSize();
            // Type 4 items must be BookShelfItem instances, otherwise this cast throws.
            BookInfo book_info = ((BookShelfItem) item).bookInfo;
            iconLoaded = AsyncCoverLoader.getInstance().loadCover(book_info.coverUrl, bookIcon,
                    BookItemSizes.getInstance().getIconWidth(), BookItemSizes.getInstance().getIconHeight());
            if (!iconLoaded) {
                Drawable d = BookCoverCache.getCover(book_info.coverUrl, book_info.bookName);

                if (d != null) {
                    bookIcon.setImageDrawable(d);
                }
            }
            bookIcon.setVisibility(View.VISIBLE);
            shadowImage.setVisibility(View.VISIBLE);
            shadowImage.setBackgroundResource(R.color.afdab5);
            bookNameText.setText(StringUtil.formatDisplayText(book_info.bookName));
            bookNameText.setVisibility(View.VISIBLE);
            progressText.setText(StringUtil.formatDisplayText(book_info.readProgress));
            progressText.setVisibility(View.VISIBLE);
            superscriptImage.setVisibility(View.VISIBLE);
            superscriptImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_item_monthly));
        } else {
            bookIcon.setVisibility(View.GONE);
            shadowImage.setVisibility(View.INVISIBLE);
            superscriptImage.setVisibility(View.GONE);
            bookNameText.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
        listeningImage.setVisibility(View.GONE);
        alignNameAtStart();
        downloadProgressLayout.setVisibility(View.GONE);
        selectImage.setVisibility(View.GONE);
        foregroundImage.setVisibility(View.GONE);
        folderImage.setVisibility(View.GONE);
        // The author line is set INVISIBLE instead of GONE, so it still takes up its space in the
        // row.
        authorText.setVisibility(View.INVISIBLE);
        showItemBackground();
        bookStoreLayout.setVisibility(View.GONE);
    }

    /**
     * Normal, folder, monthly and promotion items restore the background and item layout, which
     * bindEmptyItem may have removed on an earlier bind.
     */
    private void showItemBackground() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.book_list_click_background));
        listItemLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the background drawable also removes its click feedback from empty slots.
     */
    private void hideItemBackground() {
        setBackgroundDrawable(null);
        listItemLayout.setVisibility(View.GONE);
    }

    /**
     * Covers are requested at the regular icon size, matching adjustBookIconSize just before.
     */
    private void bindBookCover() {
        adjustBookIconSize();
        BookShelfItem bookItem = (BookShelfItem) item;
        // When the loader does not handle the cover, the fallback from BookCoverCache is looked up
        // by content type and book name; a null result leaves the icon's previous image in place.
        boolean loadByService = AsyncCoverLoader.getInstance().loadCover(bookItem.bookInfo.coverUrl, bookIcon,
                BookItemSizes.getInstance().getIconWidth(), BookItemSizes.getInstance().getIconHeight());
        if (!loadByService) {
            // The fallback key here is contentType, not the cover URL used by the loader.
            Drawable d = BookCoverCache.getCover(bookItem.bookInfo.contentType, bookItem.bookInfo.bookName);
            if (d != null) {
                bookIcon.setImageDrawable(d);
            }
        }
        bookIcon.setVisibility(View.VISIBLE);
        shadowImage.setVisibility(View.VISIBLE);
        shadowImage.setBackgroundResource(R.color.e7e7e7);
        folderImage.setVisibility(View.GONE);
    }

    /**
     * At most one badge is shown: shelf type 6 always gets the probation badge; otherwise the
     * flags are checked in the order update, steal, probation, present type "1", present type "2".
     */
    private void bindBookBadge() {
        BookShelfItem bookItem = (BookShelfItem) item;
        // The shelf type wins over the flags, so a type-6 book with updateFlag "1" still shows the
        // probation badge.
        if (bookItem.shelfType == 6) {
            superscriptImage.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.book_item_probation));
            superscriptImage.setVisibility(View.VISIBLE);
        } else {
            // The flags are compared as the string "1" with equals on the constant, so a null flag
            // just falls through to the next check; a book with both updateFlag and stealFlag "1"
            // shows the update badge.
            if ("1".equals(bookItem.bookInfo.updateFlag)) {
                superscriptImage.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.book_item_update));
                superscriptImage.setVisibility(View.VISIBLE);
            } else if ("1".equals(bookItem.bookInfo.stealFlag)) {
                superscriptImage.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.book_item_steal));
                superscriptImage.setVisibility(View.VISIBLE);
            } else if ("1".equals(bookItem.bookInfo.probationFlag)) {
                superscriptImage.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.book_item_probation));
                superscriptImage.setVisibility(View.VISIBLE);
            } else if ("1".equals(bookItem.bookInfo.presentType)) {
                superscriptImage.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.book_item_present_book));
                superscriptImage.setVisibility(View.VISIBLE);
            } else if ("2".equals(bookItem.bookInfo.presentType)) {
                superscriptImage.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.book_item_recommend));
                superscriptImage.setVisibility(View.VISIBLE);
            } else {
                superscriptImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The listening icon appears only for content type "5", and never in edit mode.
     */
    private void bindListeningIcon() {
        BookShelfItem bookItem = (BookShelfItem) item;
        if ("5".equals(bookItem.bookInfo.contentType) && !editMode) {
            listeningImage.setVisibility(View.VISIBLE);
        } else {
            listeningImage.setVisibility(View.GONE);
        }
    }

    /**
     * Name and author are always shown; the progress line shows either the not-read text or the
     * now-reading prefix followed by a chapter name or progress value.
     */
    private void bindBookText() {
        BookShelfItem bookItem = (BookShelfItem) item;
        // 书名
        bookNameText.setText(StringUtil.formatDisplayText(bookItem.bookInfo.bookName));
        bookNameText.setVisibility(View.VISIBLE);

        // 作者
        authorText.setText(StringUtil.formatDisplayText(bookItem.bookInfo.author));
        authorText.setVisibility(View.VISIBLE);

        // 阅读进度
        progressText.setVisibility(View.VISIBLE);
        // A readPosition of -1 means not read, whatever readProgress holds.
        if (bookItem.bookInfo.readPosition == -1) {
            progressText.setText(context.getResources().getString(R.string.book_shelf_no_read));
        } else if ("1".equals(bookItem.bookInfo.contentType)) {
            if (StringUtil.isEmpty(bookItem.bookInfo.readProgress)) {
                if (!TextUtils.isEmpty(bookItem.bookInfo.chapterName)) {
                    progressText.setText(getResources().getString(R.string.book_shelf_now_read)
                            + StringUtil.formatDisplayText(bookItem.bookInfo.chapterName));
                } else {
                    progressText.setText(context.getResources().getString(R.string.book_shelf_no_read));
                }
            } else {
                progressText.setText(getResources().getString(R.string.book_shelf_now_read)
                        + StringUtil.formatDisplayText(bookItem.bookInfo.readProgress));
            }
        } else {
            // For other types the exact string "0.0%" counts as unread; a value such as "12.5%" is
            // shown after the now-reading prefix.
            if ("0.0%".equals(bookItem.bookInfo.readProgress) || StringUtil.isEmpty(bookItem.bookInfo.readProgress)) {
                progressText.setText(context.getResources().getString(R.string.book_shelf_no_read));
            } else {
                progressText.setText(getResources().getString(R.string.book_shelf_now_read)
                        + StringUtil.formatDisplayText(bookItem.bookInfo.readProgress));
            }
        }
    }

    /**
     * Puts the name next to the download icon only for shelf type 3 items whose content type is
     * "2", "5" or "6", or whose download state is 3, and whose file path is null or does not
     * contain "pre_"; all others are aligned at the start.
     */
    private void updateNameLayout() {
        BookShelfItem bookItem = (BookShelfItem) item;
        // The null check on filePath comes first, so contains is never called on null.
        if (bookItem.shelfType == 3
                && ("2".equals(bookItem.bookInfo.contentType) || "5".equals(bookItem.bookInfo.contentType)
                || "6".equals(bookItem.bookInfo.contentType) || 3 == bookItem.bookInfo.downloadState)
                && (null == bookItem.bookInfo.filePath || !bookItem.bookInfo.filePath.contains("pre_"))) {
            alignNameWithDownloadIcon();
        } else {
            alignNameAtStart();
        }
    }

    /**
     * Progress appears only for shelf type 3 items whose content type is not "2", "5" or "6"; in
     * every other case the layout ends hidden.
     */
    private void updateDownloadProgress() {
        // Hiding first means any state the switch does not handle leaves the progress area hidden.
        downloadProgressLayout.setVisibility(View.GONE);
        BookShelfItem bookItem = (BookShelfItem) item;
        // Bytes to MiB. For example, downloadedSize 5242880 gives 5.0.
        double total = Double.valueOf(String.valueOf(bookItem.bookInfo.downloadedSize)) / 1048576.0;
        // String.valueOf turns fileSize into text, so the checks below compare that text against
        // "-1", "" and "null", and any of these becomes 0.
        String downloadSize = String.valueOf(bookItem.bookInfo.fileSize);
        if ((downloadSize == null) || ("-1".equals(downloadSize)) ||
                "".equals(downloadSize) || "null".equals(downloadSize)) {
            downloadSize = "0.00";
        }
        // Like total, the file size is converted from bytes to MiB, so 10485760 gives 10.0.
        double now = Double.valueOf(downloadSize) / 1048576.0;
        // Both values are rounded to two decimals before formatting and before they are divided
        // for the circle.
        total = roundToTwoDecimals(total);
        now = roundToTwoDecimals(now);
        // The displayed text is downloadedSize then fileSize. For example, 5242880 and 10485760 bytes
        // show "5.00M/10.00M", and the circle gets 5.0 / 10.0 = 0.5.
        String nowString = formatDecimal(total);
        String totalString = formatDecimal(now);
        // downloadState is used as an ordinal into DownloadState, so it must lie within the enum's
        // range or this line throws ArrayIndexOutOfBoundsException.
        DownloadState state = DownloadState.values()[bookItem.bookInfo.downloadState];
        // Only shelf type 3 items show download progress; for all others the layout stays hidden
        // from the first line.
        if (bookItem.shelfType == 3) {
            switch (state) {
                // Waiting and failed states show the size text and an icon but no circle, while
                // starting and paused states also set the circle's progress.
                case DOWNLOAD_WAIT:
                    totalString = nowString + "M/" + totalString + "M";
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    downloadProgressImage.setVisibility(View.VISIBLE);
                    downloadProgressImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.local_download_wait));
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText(totalString);
                    downloadProgressView.setVisibility(View.GONE);
                    break;
                // The circle gets the ratio of the two rounded sizes, so 2.5 of 10.0 MiB gives
                // 0.25.
                case DOWNLOAD_STARTING:
                    totalString = nowString + "M/" + totalString + "M";
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    downloadProgressImage.setVisibility(View.VISIBLE);
                    downloadProgressImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.local_downloading));
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText(totalString);
                    downloadProgressView.setVisibility(View.VISIBLE);
                    downloadProgressView.setProgress((float) (total / now));
                    break;
                case DOWNLOAD_PAUSE:
                    totalString = nowString + "M/" + totalString + "M";
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    downloadProgressImage.setVisibility(View.VISIBLE);
                    downloadProgressImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.local_download_pause));
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText(totalString);
                    downloadProgressView.setVisibility(View.VISIBLE);
                    downloadProgressView.setProgress((float) (total / now));
                    break;
                // A failed download uses the same pause icon as a paused one, and the circle is
                // hidden.
                case DOWNLOAD_FAIL:
                    totalString = nowString + "M/" + totalString + "M";
                    downloadProgressLayout.setVisibility(View.VISIBLE);
                    downloadProgressImage.setVisibility(View.VISIBLE);
                    downloadProgressImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.local_download_pause));
                    downloadProgressText.setVisibility(View.VISIBLE);
                    downloadProgressText.setText(totalString);
                    downloadProgressView.setVisibility(View.GONE);
                    break;
                // A finished download hides the whole progress area.
                case DOWNLOAD_FINISH:
                    downloadProgressLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        // This check runs after the switch on purpose: content types "2", "5" and "6" never show
        // the progress area, even when the state set it visible.
        if ("2".equals(bookItem.bookInfo.contentType) || "5".equals(bookItem.bookInfo.contentType)
                || "6".equals(bookItem.bookInfo.contentType)) {
            downloadProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The badge text, visibility and foreground are reset first, so outside edit mode a row bound
     * earlier in edit mode shows no select state.
     */
    private void bindSelectState() {
        BookShelfItem bookItem = (BookShelfItem) item;
        // The text is cleared because folder rows write a count into the same badge view.
        selectImage.setText("");
        selectImage.setVisibility(View.GONE);
        foregroundImage.setVisibility(View.GONE);
        // In edit mode the badge is anchored to the book icon, replacing any folder anchor left by
        // an earlier folder bind.
        if (editMode) {
            layoutSelectImageOnBookIcon();
            if (bookItem.selected) {
                selectImage.setBackgroundDrawable(
                        ColorUtil.getDrawable(R.drawable.item_selected));
                foregroundImage.setVisibility(View.GONE);
            } else {
                selectImage.setBackgroundDrawable(
                        ColorUtil.getDrawable(R.drawable.item_unselected));
                // The foreground overlay is shown only on unselected books in edit mode.
                foregroundImage.setVisibility(View.VISIBLE);
            }
            selectImage.setVisibility(View.VISIBLE);
            // With the badge neither focusable nor clickable, taps on it fall through to this
            // view's own click handler.
            selectImage.setFocusable(false);
            selectImage.setClickable(false);
        }
    }

    /**
     * The folder holder draws the folder cover and the book icon is hidden, while the shadow keeps
     * the same color as normal books.
     */
    private void bindFolderCover() {
        FolderBookItem folderItem = (FolderBookItem) item;
        folderImage.bind(this.getContext(), folderItem);
        folderImage.setVisibility(View.VISIBLE);
        bookIcon.setVisibility(View.GONE);
        shadowImage.setVisibility(View.VISIBLE);
        shadowImage.setBackgroundResource(R.color.e7e7e7);
    }

    /**
     * The second line holds the folder's book count, so a folder with 7 books has 7 formatted into
     * local_bookshelf_folder_size.
     */
    private void bindFolderText() {
        FolderBookItem folderItem = (FolderBookItem) item;
        bookNameText.setVisibility(View.VISIBLE);
        bookNameText.setText(StringUtil.formatDisplayText(folderItem.folderInfo.getName()));
        authorText.setVisibility(View.VISIBLE);
        authorText.setText(String.format(getResources().getString(
                R.string.local_bookshelf_folder_size), folderItem.getBooks().size()));
        progressText.setVisibility(View.GONE);
    }

    /**
     * In edit mode, 1 to 99 selected books show the count, 100 or more show a fixed max-size text
     * on a wider badge, and 0 leaves the badge hidden.
     */
    private void bindFolderSelectBadge() {
        FolderBookItem folderItem = (FolderBookItem) item;
        selectImage.setText("");
        selectImage.setVisibility(View.GONE);
        foregroundImage.setVisibility(View.GONE);
        if (editMode) {
            // getSelectedBooks is queried on each bind, so the badge tracks the folder's current
            // selection.
            int nSelBooksInFolder = folderItem.getSelectedBooks().size();
            // A count of 42 takes this branch and shows "42" on the small badge.
            if (nSelBooksInFolder > 0 && nSelBooksInFolder < 100) {
                layoutSelectImageOnFolder();
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_item_selected_1));
                selectImage.setText(String.valueOf(nSelBooksInFolder));
            } else if (nSelBooksInFolder >= 100) {
                layoutSelectImageOnFolderLarge();
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_item_selected_2));
                selectImage.setText(getResources().getString(R.string.arranger_folder_bookitem_max_size));
            }
            // The horizontal padding is applied in edit mode even when the count is 0 and the
            // badge stays hidden.
            selectImage.setPadding(getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_text_padding), 0,
                    getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_text_padding), 0);
        }
    }

    /**
     * 下载过程对应的名称布局
     */
    private void alignNameWithDownloadIcon() {
        downloadIcon.setVisibility(View.VISIBLE);

        // Fresh params replace the old ones, so no rule or margin from an earlier layout survives;
        // the name sits to the right of the download icon, centered vertically, with a left
        // margin.
        RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linkParams.addRule(RelativeLayout.RIGHT_OF, R.id.download_icon);
        linkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linkParams.leftMargin = (int) getResources()
                .getDimension(R.dimen.bookshelf_list_bookName_marginLeft);
        bookNameText.setLayoutParams(linkParams);
    }

    /**
     * 靠左的对齐布局
     */
    private void alignNameAtStart() {
        downloadIcon.setVisibility(View.GONE);

        // Like alignNameWithDownloadIcon, new params drop the RIGHT_OF rule and the left margin,
        // putting the name back at the parent's left edge.
        RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bookNameText.setLayoutParams(linkParams);
    }

    /**
     * Returns the book id only for BookShelfItem data with shelf type 3; folders, other item
     * classes and an unbound view give null.
     */
    public String getBookId() {
        if (this.item instanceof BookShelfItem) {
            BookShelfItem bookItem = (BookShelfItem) this.item;
            if (bookItem.shelfType == 3) {
                return bookItem.bookInfo.bookId;
            }
        }
        return null;
    }

    /**
     * Rounds half up to two decimals; for example 2.345678 gives 2.35.
     */
    public double roundToTwoDecimals(double d) {
        // new BigDecimal(double) keeps the exact binary value, so 1.005, stored as slightly below
        // 1.005, rounds to 1.0 rather than 1.01.
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Formats with exactly two decimals, so 5.0 becomes "5.00"; the pattern uses the default
     * locale's symbols, so the decimal separator can differ by locale.
     */
    private String formatDecimal(double source) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.00");
        }
        return decimalFormat.format(source);
    }

    /**
     * Refreshes only the download progress area, leaving the cover, text and badges as they are;
     * the item must be a BookShelfItem, and editMode keeps its earlier value.
     */
    public void bindBook(BookShelfItem item) {
        this.item = item;
        updateDownloadProgress();
    }
}
