/*
 * A grid cell of the bookshelf that renders one BookItemData in one of five looks chosen by its
 * itemType: a normal book, a folder, a monthly entry, a bookstore entry or a single monthly book.
 * After inflation, onFinishInflate looks up the child views and sizes them from the BookItemSizes
 * singleton, then registers this view as its own click and long-click handler. bind stores the
 * item and the select mode, which every show and bind helper reads, and each look sets the
 * visibility of the views the other looks use. Clicks go to a BookItemListener along with the
 * cover's screen position, and bindBook redraws only the download progress.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.bookshelf.monthly.MonthlyBook;
import com.obletec.bplusc.bookshelf.monthly.MonthlyCache;
import com.obletec.bplusc.bookshelf.folder.FolderBookItem;
import com.obletec.bplusc.bookshelf.folder.FolderImageHolder;
import com.obletec.bplusc.controls.AsyncCoverLoader;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BookItemLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener  {
    
    /**
     * Must be set before the first click or long click on a bound item, because both handlers call
     * it without a null check.
     */
    private BookItemListener  listener;
    
    /**
     * Set by bind or bindBook; while it is null, clicks are skipped and long clicks are consumed.
     */
    private BookItemData    item;
	/**
	 * In select mode the bookstore and monthly cells are left blank, books show a selection badge
	 * on the cover, and folders show a count badge.
	 */
	private boolean selectMode;
	
	private LocalDownloadProgressView  coverView;
	private ImageView shadowView;
    private ImageView clickForegroundView;
    private ImageView foregroundView;
    private TextView nameView;
    private TextView selectImage;
    private ImageView superscriptView;
    private ImageView downloadIcon;
    private ImageView listeningIcon;
    private FolderImageHolder  folderView;
    
    /**
     * Created lazily in bindProgress and reused; the 0.00 pattern always prints two decimals, so
     * 5.0 becomes 5.00.
     */
    private DecimalFormat sizeFormat;

    public BookItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public BookItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BookItemLayout(Context context) {
        super(context);
    }
    
    /**
     * The constructors do no setup; child views exist only once inflation has finished, so lookups
     * and sizing happen here and this layout works only when inflated from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        this.initViews();
        this.setClickListeners();
    }

    /**
     * Each layout helper looks up its own view and overwrites its size from BookItemSizes: shadow,
     * foreground and click foreground span the whole item, the name gets the name size, and the
     * folder gets the cover size and top margin.
     */
    private void initViews() {
    	superscriptView = (ImageView) findViewById(R.id.book_item_superscript);
		selectImage = (TextView) findViewById(R.id.selectImage);
		listeningIcon = (ImageView) findViewById(R.id.listeningImage);
		coverView = (LocalDownloadProgressView) findViewById(R.id.book_icon);
    	
    	this.layoutShadow();
    	this.layoutForeground();
    	this.layoutClickForeground();
    	this.layoutName();
    	this.layoutDownloadIcon();
    	this.layoutFolder();
    }
    
    private void layoutShadow() {
    	this.shadowView = (ImageView) findViewById(R.id.book_shadow);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.shadowView.getLayoutParams();
        params.width = BookItemSizes.getInstance().getItemWidth();
        params.height = BookItemSizes.getInstance().getItemHeight();
        this.shadowView.setLayoutParams(params);
    }
    
    private void layoutForeground() {
    	this.foregroundView = (ImageView) findViewById(R.id.book_foreground);

        ViewGroup.LayoutParams params = this.foregroundView.getLayoutParams();
        params.width = BookItemSizes.getInstance().getItemWidth();
        params.height = BookItemSizes.getInstance().getItemHeight();
        this.foregroundView.setLayoutParams(params);
    }

    private void layoutClickForeground() {
        this.clickForegroundView = (ImageView) findViewById(R.id.item_click_foreground);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.clickForegroundView.getLayoutParams();
        params.width = BookItemSizes.getInstance().getItemWidth();
        params.height = BookItemSizes.getInstance().getItemHeight();
        this.clickForegroundView.setLayoutParams(params);
    }

	private void layoutName() {
        this.nameView = (TextView) findViewById(R.id.book_name);

        ViewGroup.LayoutParams params = this.nameView.getLayoutParams();
        params.height = BookItemSizes.getInstance().getNameHeight();
        params.width = BookItemSizes.getInstance().getNameWidth();
        this.nameView.setLayoutParams(params);
        
        this.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    private void layoutDownloadIcon() {
        this.downloadIcon = (ImageView) findViewById(R.id.download);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.downloadIcon.getLayoutParams();
        // Centres the icon vertically within the name row using half the height difference, e.g. a
        // name height of 40 px and an icon height of 24 px give (40 - 24) >> 1 = 8 px. It reads
        // the icon's height from its layout params, so that height must be a fixed pixel size in
        // the layout.
        params.topMargin = (BookItemSizes.getInstance().getNameHeight() - params.height) >> 1;
        this.downloadIcon.setLayoutParams(params);
    }

	private void layoutFolder() {
        this.folderView = (FolderImageHolder) findViewById(R.id.folder);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.folderView.getLayoutParams();
        params.width = BookItemSizes.getInstance().getCoverWidth();
        params.height = BookItemSizes.getInstance().getCoverHeight();
        params.topMargin = BookItemSizes.getInstance().getCoverTopMargin();
        this.folderView.setLayoutParams(params);
    }

	private void setClickListeners() {
    	this.setOnClickListener(this);
    	this.setOnLongClickListener(this);
    }

	/**
	 * itemType 0 and 4 need a BookShelfItem and 1 needs a FolderBookItem, because the helpers cast
	 * this.item to those types; 2 and 3 read nothing from the item. Any other value changes
	 * nothing, so the cell keeps whatever it showed before.
	 */
	public void bind(BookItemData item, boolean selectMode) {
		this.item = item;
		this.selectMode = selectMode;
		
		switch (item.itemType) {
		case 0:
			this.showNormalBook();
			break;
		case 1:
			this.showFolder();
			break;
		case 2:
			this.showMonthlyBook();
			break;
		case 3:
			this.showBookstoreItem();
			break;			
		case 4:
			this.showMonthlyBookInfo();
			break;	
		default:
			break;
		}
	}
	
	/**
	 * The select badge placed by bindSelectState is aligned to book_icon, which loadCover has just
	 * set to the full cover size.
	 */
	private void showNormalBook() {
		this.loadCover();
		this.bindSelectState();
		this.bindBookName();
		this.bindProgress();
		this.bindSuperscript();
		this.bindDownloadIcon();
		
		this.hideFolder();
		this.bindListeningIcon();
	}

	/**
	 * The cover is made INVISIBLE rather than GONE, so it still takes up its space while the
	 * FolderImageHolder draws the folder in the cover area.
	 */
	private void showFolder() {
		this.bindFolder();
		
		this.hideDownloadIcon();
		this.bindFolderSelectState();
		
		this.superscriptView.setVisibility(View.GONE);
		this.coverView.setVisibility(View.INVISIBLE);
		this.shadowView.setVisibility(View.VISIBLE);
		this.shadowView.setBackgroundResource(R.color.e7e7e7);
		this.listeningIcon.setVisibility(View.GONE);
	}
    
    /**
     * Outside select mode the bookstore entry shows a fixed drawable at full cover size with
     * progress 100 and empty texts. In select mode the cover is GONE and the shadow INVISIBLE,
     * which leaves an empty cell. In both cases the name and every badge are hidden.
     */
    private void showBookstoreItem() {
        if (!selectMode) {
            this.layoutCoverFull();
            this.coverView.setProgress(100.0f, "", "");
            this.coverView.setImageDrawable(this.getResources().getDrawable(
                    R.drawable.localbookshelf_item_bookstore));
            this.coverView.setVisibility(View.VISIBLE);
            this.shadowView.setBackgroundResource(R.color.e7e7e7);
            this.shadowView.setVisibility(View.VISIBLE);
        } else {
            this.coverView.setVisibility(View.GONE);
            this.shadowView.setVisibility(View.INVISIBLE);
        }

        this.hideFolder();
        
        this.nameView.setVisibility(View.INVISIBLE);
        this.hideDownloadIcon();
        
        this.superscriptView.setVisibility(View.GONE);
        this.selectImage.setVisibility(View.GONE);
        this.listeningIcon.setVisibility(View.GONE);
        this.foregroundView.setVisibility(View.GONE);
    }
    
	private void showMonthlyBook() {
        // Select mode or an empty MonthlyCache leads to the blank branch. Only the first cached
        // monthly book is drawn: with exactly one cached book its title is shown, and with two or
        // more the name shows the monthly_more_text string instead.
        if (!selectMode && MonthlyCache.getInstance().getCount() > 0) {
            this.layoutCoverCompact();
            MonthlyBook book = (MonthlyBook) MonthlyCache.getInstance().getBooks().get(0);
            // When the async loader returns false, the BookCoverCache drawable is set instead; if
            // that is null too, the cover keeps the image it already had.
            if (!AsyncCoverLoader.getInstance().load(book.cover, this.coverView, 
                    BookItemSizes.getInstance().getItemWidth(), BookItemSizes.getInstance().getItemHeight())) {
                Drawable cover = BookCoverCache.getCover(book.cover, book.title);
                if (cover != null) {
                    this.coverView.setImageDrawable(cover);
                }
            }
            // Progress is forced to 100 with empty texts, the same values bindProgress uses for
            // content types 2, 5 and 6.
            this.coverView.setProgress(100.0f, "", "");
            this.coverView.setVisibility(View.VISIBLE);
            this.shadowView.setBackgroundResource(R.color.afdab5);
            this.shadowView.setVisibility(View.VISIBLE);
            
            int count = MonthlyCache.getInstance().getCount();
            if (1 == count) {
                this.nameView.setText(book.title);
            } else {
                this.nameView.setText(R.string.monthly_more_text);
            }
            this.nameView.setVisibility(View.VISIBLE);
            this.superscriptView.setBackgroundResource(R.drawable.book_item_monthly);
            this.superscriptView.setVisibility(View.VISIBLE);
        } else {
            this.coverView.setVisibility(View.GONE);
            this.shadowView.setVisibility(View.INVISIBLE);
    
            this.nameView.setVisibility(View.INVISIBLE);
            this.superscriptView.setVisibility(View.GONE);
        }
    
        this.hideFolder();
        this.hideDownloadIcon();
        
        this.selectImage.setVisibility(View.GONE);
        this.listeningIcon.setVisibility(View.GONE);
        this.foregroundView.setVisibility(View.GONE);
	}
	
	private void showMonthlyBookInfo() {
        // Same layout as the monthly entry, but the cover and name come from this item's own
        // BookInfo, with the name passed through StringUtil.formatName. The cache is checked here
        // only for being non-empty.
        if (!selectMode && MonthlyCache.getInstance().getCount() > 0) {
            this.layoutCoverCompact();
            BookShelfItem bookItem = (BookShelfItem)this.item;
            BookInfo book = bookItem.bookInfo;
            if (!AsyncCoverLoader.getInstance().load(book.coverUrl, 
                    this.coverView, BookItemSizes.getInstance().getCoverWidth(), BookItemSizes.getInstance().getCoverHeight())) {
                Drawable cover = BookCoverCache.getCover(book.coverUrl, book.bookName);
                if (cover != null) {
                    this.coverView.setImageDrawable(cover);
                }
            }
            this.coverView.setProgress(100.0f, "", "");
            this.coverView.setVisibility(View.VISIBLE);
            this.shadowView.setBackgroundResource(R.color.afdab5);
            this.shadowView.setVisibility(View.VISIBLE);
            
            this.nameView.setText(StringUtil.formatName(book.bookName));
            this.nameView.setVisibility(View.VISIBLE);
            this.superscriptView.setBackgroundResource(R.drawable.book_item_monthly);
            this.superscriptView.setVisibility(View.VISIBLE);
        } else {
            this.coverView.setVisibility(View.GONE);
            this.shadowView.setVisibility(View.INVISIBLE);
    
            this.nameView.setVisibility(View.INVISIBLE);
            this.superscriptView.setVisibility(View.GONE);
        }
    
        this.hideFolder();
        this.hideDownloadIcon();
        
        this.selectImage.setVisibility(View.GONE);
        this.listeningIcon.setVisibility(View.GONE);
        this.foregroundView.setVisibility(View.GONE);
	}

	public void setListener(BookItemListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onLongClick(View v) {
		// With no bound item the long click is consumed by returning true without calling the
		// listener; otherwise the listener's return value decides.
		return (this.item != null) ? this.listener.onItemLongClick(this.item) : true;
	}

	@Override
    public void onClick(View v) {
	    /* 取封面在屏幕上的位置 */
		int[] location = new int[2];
		// location stays {0, 0} unless the clicked view is a BookItemLayout whose child at index 1
		// is a LocalDownloadProgressView, so this depends on the child order in the inflated
		// layout. The click is dropped when no item is bound.
		if (v instanceof BookItemLayout) {
			BookItemLayout layout = (BookItemLayout) v;
			View child = layout.getChildAt(1);
			if (child instanceof LocalDownloadProgressView) {
				child.getLocationOnScreen(location);
			}
		}
        if (this.item != null) {
        	this.listener.onItemClick(this.item, location);
        }
    }
	
	/**
     * 设置书籍封皮的布局为全图模式.
     */
    private void layoutCoverFull() {
        this.coverView = (LocalDownloadProgressView) findViewById(R.id.book_icon);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.coverView.getLayoutParams();
        params.width = BookItemSizes.getInstance().getCoverWidth();
        params.height = BookItemSizes.getInstance().getCoverHeight();
        params.topMargin = BookItemSizes.getInstance().getCoverTopMargin();
        this.coverView.setLayoutParams(params);
    }

    /**
     * 设置书籍封皮的布局为紧凑图模式.
     */
    private void layoutCoverCompact() {
        this.coverView = (LocalDownloadProgressView) findViewById(R.id.book_icon);
        
        // Compact mode is used only by the two monthly looks; normal books and the bookstore entry
        // use the full cover size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.coverView.getLayoutParams();
        params.width = BookItemSizes.getInstance().getCompactCoverWidth();
        params.height = BookItemSizes.getInstance().getCompactCoverHeight();
        params.topMargin = BookItemSizes.getInstance().getCompactCoverTopMargin();
        this.coverView.setLayoutParams(params);
    }

    /**
     * 在书籍封皮上显示选择框.
     */
	private void layoutSelectImageOnCover() {
        this.selectImage = (TextView) findViewById(R.id.selectImage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.selectImage.getLayoutParams();
        params.width = this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        params.height = this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        // addRule adds to the existing params, so the badge's bottom-right corner lines up with
        // the cover's bottom-right corner.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.book_icon);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.book_icon);
        this.selectImage.setLayoutParams(params);
	}

	/**
     * 在书籍文件夹上显示选择框.
     */
    private void layoutSelectImageOnFolder() {
        this.selectImage = (TextView) findViewById(R.id.selectImage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.selectImage.getLayoutParams();
        params.width = this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        params.height = this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_1_size);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.folder);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.folder);
        this.selectImage.setLayoutParams(params);
    }

    /**
     * 在书籍文件夹上显示大小选择框.
     */
    private void layoutSmallSelectImageOnFolder() {
        this.selectImage = (TextView) findViewById(R.id.selectImage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.selectImage.getLayoutParams();
        // This second badge size is used when a folder holds 100 or more books, whose label is the
        // max-size string instead of a number.
        params.width = this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_2_width);
        params.height = this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_2_height);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.folder);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.folder);
        this.selectImage.setLayoutParams(params);
    }

    private void showDownloadIcon() {
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    private void hideDownloadIcon() {
        this.downloadIcon.setVisibility(View.GONE);
        this.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }
    
    private void loadCover() {
        try {
            // The cover is always reset to full size first, because the same view may have been
            // left compact by an earlier monthly binding.
            this.layoutCoverFull();
            BookShelfItem item = (BookShelfItem) this.item;
            if (!AsyncCoverLoader.getInstance().load(item.bookInfo.coverUrl, this.coverView, 
                    BookItemSizes.getInstance().getCoverWidth(), BookItemSizes.getInstance().getCoverHeight())) {
                Drawable cover = BookCoverCache.getCover(item.bookInfo.contentType, item.bookInfo.bookName);
                if (cover != null) {
                    this.coverView.setImageDrawable(cover);
                }
            }
            this.coverView.setVisibility(View.VISIBLE);
            this.shadowView.setBackgroundResource(R.color.e7e7e7);
            this.shadowView.setVisibility(View.VISIBLE);
            
        } catch (OutOfMemoryError oom) {
            Logger.error("xr", "[BookItemLayout] setBookImageView OutOfMemoryError");    
        }
    }

    private void bindBookName() {
    	BookShelfItem item = (BookShelfItem) this.item;
        this.nameView.setText(item.bookInfo.bookName);
        this.nameView.setVisibility(View.VISIBLE);
    }

	private void bindFolder() {
		FolderBookItem item = (FolderBookItem) this.item;
        this.folderView.bind(this.getContext(), item);
        this.folderView.setVisibility(View.VISIBLE);
        this.nameView.setText(item.folderInfo.getName());
        this.nameView.setVisibility(View.VISIBLE);
	}

	private void hideFolder() {
        this.folderView.setVisibility(View.GONE);
	}

    /**
     * In select mode the badge sits on the cover and shows the selected or unselected drawable,
     * and foregroundView is visible only for unselected items. The badge is made non-focusable and
     * non-clickable, so it does not take the tap and this layout's own click handler receives it.
     */
    private void bindSelectState() {
    	BookShelfItem item = (BookShelfItem) this.item;
        this.selectImage.setText("");
        if (this.selectMode) {
            this.layoutSelectImageOnCover();
            this.selectImage.setVisibility(View.VISIBLE);
            if (item.selected) {
                this.selectImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_selected));
                this.foregroundView.setVisibility(View.GONE);
            } else {
                this.selectImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.item_unselected));
                this.foregroundView.setVisibility(View.VISIBLE);
            }
            this.selectImage.setFocusable(false);
            this.selectImage.setClickable(false);
        } else {
            this.selectImage.setVisibility(View.GONE);
            this.foregroundView.setVisibility(View.GONE);
        }
    }
    
	/**
	 * @Description: 绑定文件夹的选中状态.
	 */
	private void bindFolderSelectState() {
		FolderBookItem item = (FolderBookItem) this.item;
	    this.selectImage.setText("");
        this.selectImage.setVisibility(View.GONE);
        this.foregroundView.setVisibility(View.GONE);
	    // Badge and foreground were hidden above, so an empty folder (0 books) shows no badge.
	    // From 1 to 99 books the badge shows the count, e.g. 7 books gives "7"; at 100 or more it
	    // uses the second badge size with the max-size string. The horizontal padding is applied
	    // in every select-mode case, including the empty one.
	    if (this.selectMode) {
            // 选中图标逻辑
            int childCount = item.getBooks().size();

            if (childCount > 0 && childCount < 100) {            
                this.layoutSelectImageOnFolder();
                this.selectImage.setVisibility(View.VISIBLE);
                this.selectImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.folder_item_selected_1));
                this.selectImage.setText(String.valueOf(childCount));
            } else if (childCount >= 100) {            
                this.layoutSmallSelectImageOnFolder();
                this.selectImage.setVisibility(View.VISIBLE);
                this.selectImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.folder_item_selected_2));
                this.selectImage.setText(this.getResources().getString(R.string.arranger_folder_bookitem_max_size));
            }
            this.selectImage.setPadding(this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_text_padding),
                            0,
                            this.getResources().getDimensionPixelSize(R.dimen.arranger_bookshelf_select_image_text_padding), 
                            0);
	    }
	}

    private void bindListeningIcon() {
    	String bookKind = ((BookShelfItem) this.item).bookInfo.contentType;
        // Only content type 5 gets the listening icon, and never in select mode.
        if ("5".equals(bookKind) && !selectMode) {
            this.listeningIcon.setVisibility(View.VISIBLE);
        } else {
            this.listeningIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is shown only when shelfType is 3. It also needs content type 2, 5 or 6, or download
     * state 3, and a file path that is null or has no "pre_" in it.
     */
    private void bindDownloadIcon() {
    	BookShelfItem item = (BookShelfItem) this.item;
    	
        if (3 != item.shelfType) {
        	this.hideDownloadIcon();
        	return;
        }
        if (("2".equals(item.bookInfo.contentType)
                || "5".equals(item.bookInfo.contentType) // 有声书籍
                || "6".equals(item.bookInfo.contentType)
                || 3 == item.bookInfo.downloadState)
                && (null == item.bookInfo.filePath || !item.bookInfo.filePath.contains("pre_"))) {
            this.showDownloadIcon();
        } else {
            this.hideDownloadIcon();
        }
    }

    /**
     * The first match wins. shelfType 6 comes before every flag, and the update flag comes before the
     * steal, probation and present flags.
     */
    private void bindSuperscript() {
    	BookShelfItem item = (BookShelfItem) this.item;
        if (6 == item.shelfType) { //试读
            superscriptView.setBackgroundResource(R.drawable.book_item_probation);
            superscriptView.setVisibility(View.VISIBLE);
        } else if ("1".equals(item.bookInfo.updateFlag)) { //更新
            superscriptView.setBackgroundResource(R.drawable.book_item_update);
            superscriptView.setVisibility(View.VISIBLE);
        } else if ("1".equals(item.bookInfo.stealFlag)) { //偷窃
            superscriptView.setBackgroundResource(R.drawable.book_item_steal);
            superscriptView.setVisibility(View.VISIBLE);
        } else if ("1".equals(item.bookInfo.probationFlag)) { //试读
            superscriptView.setBackgroundResource(R.drawable.book_item_probation);
            superscriptView.setVisibility(View.VISIBLE);
        } else if ("1".equals(item.bookInfo.presentType)) { //赠阅
            superscriptView.setBackgroundResource(R.drawable.book_item_present_book);
            superscriptView.setVisibility(View.VISIBLE);
        } else if ("2".equals(item.bookInfo.presentType)) { //荐阅
            superscriptView.setBackgroundResource(R.drawable.book_item_recommend);
            superscriptView.setVisibility(View.VISIBLE);
        } else {
            superscriptView.setVisibility(View.GONE);
        }
    }

    /**
     * Works out a progress value and two texts and passes them to coverView.setProgress; bindBook
     * calls it alone to refresh a book that is already bound.
     */
    private void bindProgress() {
    	BookShelfItem item = (BookShelfItem) this.item;
        double size, downloadSize;
        // Sizes arrive in bytes and are shown in megabytes rounded half-up to two places. A
        // downloaded size of -1, an empty string or "null" (what String.valueOf gives for a null
        // reference) counts as 0. Example: fileSize 5242880 and downloadedSize 2621440 give 5.00
        // and 2.50, so a starting download gets progress 2.50 / 5.00 = 0.5 and the text
        // "5.00M/2.50M".
        double sizeTmp = Double.valueOf(String.valueOf(item.bookInfo.fileSize)) / (1024 * 1024) ;
        String downloadSizeTmp = String.valueOf(item.bookInfo.downloadedSize);
        if (null == downloadSizeTmp || "-1".equals(downloadSizeTmp) || "".equals(downloadSizeTmp) 
                || "null".equals(downloadSizeTmp)) {
            downloadSizeTmp = "0.00";
        }
        downloadSize = Double.valueOf(downloadSizeTmp) / (1024 * 1024);        
        
        // 解决0.00/25.06这样的问题
        size = new BigDecimal(sizeTmp).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        downloadSize = new BigDecimal(downloadSize).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        
        String sizeText = "";
        if (null == sizeFormat) {
            sizeFormat = new DecimalFormat("0.00");
        }
        sizeText = sizeFormat.format(size);
        String downloadedSizeText = sizeFormat.format(downloadSize);
        
        float progress = 1.0f;
        String process = null;
        String state = null;
        // downloadState is used as an ordinal of DownloadState, so it must lie within that enum's
        // range or the array lookup throws. Progress and texts come from this switch only for
        // shelfType 3; other shelves keep progress 1.0 with null texts.
        DownloadState ds = DownloadState.values()[item.bookInfo.downloadState];
        if (3 == item.shelfType) {
            switch (ds) {
                case DOWNLOAD_FINISH:
                    progress = 1.0f;
                    break;
                case DOWNLOAD_PAUSE:
                    progress = 0;
                    state = this.getResources().getString(R.string.download_state_pause);
                    process = sizeText + "M/" + downloadedSizeText + "M";
                    break;
                case DOWNLOAD_FAIL:
                    progress = 0;
                    state = this.getResources().getString(R.string.download_state_pause);
                    process = sizeText + "M/" + downloadedSizeText + "M";
                    break;
                case DOWNLOAD_WAIT:
                    progress = 0;
                    state = this.getResources().getString(R.string.download_state_waiting);
                    process = sizeText + "M/" + downloadedSizeText + "M";
                    break;
                case DOWNLOAD_STARTING:
                    progress = (float) (downloadSize / size);
                    state = this.getResources().getString(R.string.download_state_starting);
                    process = sizeText + "M/" + downloadedSizeText + "M";
                    break;
                default:
                    progress = 1.0f;
                    break;
            }
        }
        
        // Content types 2, 5 and 6 override everything above with 100 and empty texts. Otherwise,
        // a book that is not local and has not finished downloading gets progress 0 but keeps the
        // texts chosen above.
        if ("2".equals(item.bookInfo.contentType)
                || "5".equals(item.bookInfo.contentType) // 有声书籍
                || "6".equals(item.bookInfo.contentType)
                ) {
            progress = 100.0f;
            process = "";
            state = "";
        } else if (false == item.bookInfo.isLocal && DownloadState.DOWNLOAD_FINISH != ds) {
            progress = 0;
        }
        
        this.coverView.setProgress(progress, process, state);
    }

    /**
     * Replaces the bound item and redraws only the progress, leaving the cover, name and badges as
     * they were.
     */
    public void bindBook(BookShelfItem item) {
        this.item = item;
        this.bindProgress();
    }

	/**
	 * 下载中的书籍返回其标识, 其他item直接返回null.
	 */
	public String getBookName() {
		String nameString = null;
		// The returned value is bookInfo.contentId, and only for BookShelfItem entries with
		// shelfType 3; folders, other item types and other shelves give null.
		if (item instanceof BookShelfItem) {
			BookShelfItem shelfItem = (BookShelfItem) item;
			if (3 == shelfItem.shelfType) {
				nameString = shelfItem.bookInfo.contentId;
			}
		}

		return nameString;
	}
}
