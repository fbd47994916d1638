/*
 * Frame around the page flip widget, the chapter-end panel and the selection toolbar that renders
 * reader pages into PageBuffer bitmaps. Every layout setter, and initResources, writes the
 * HtmlViewer instance that getIntance returns, so all of them change the same engine state.
 * Readers tag a buffer with a BookNoteContent through drawPage, which paints the background, the
 * page, the chapter name and the progress. updatePageInfo names the page on screen, whose progress
 * text may carry a download mark. Text selection runs hitTest, then selectPage, then handleTouch
 * for each move, and clearSelection resets it whenever the page on screen changes.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageBuffer;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.solraren.client.R;

/**
 * The reading area of the online and local readers. It holds the page flip widget
 * (PageContentView), the chapter-end panel (BookBottomMrc) and the selection tools (ShareToolBar),
 * keeps the layout settings of the page engine (HtmlViewer) and draws pages, with the chapter name
 * above and the progress below, into the page buffers the flip widget shows.
 */
public class ContentDisplayView extends FrameLayout {

    /** Page flip animation: 0 none, 1 simulate, 2 slide, 3 translate. */
    public int animationType;

    /** Same as animationType, as the local reader names it. */
    public int pageEffect;

    /** 0 page mode, 1 scroll mode. */
    public int pageMode;

    /** Theme index 0..5 (5 is night). */
    public int currentTheme;

    /**
     * Pixels per dp; scales the 24 dp info bands, the 12 dp info text and the text offsets in
     * drawPage.
     */
    private float density;

    /**
     * Page size in pixels, handed to the engine on every applyMargins call.
     */
    private int width;

    private int height;

    /**
     * Margins in pixels, truncated to int in applyMargins; the vertical one also gets the 24 dp
     * band for the info lines.
     */
    private float verticalSpace;

    private float horizontalSpace;

    /**
     * Text size in pixels from the last setFontSize; setParagraphSpacing scales by it, so the font
     * size must be set first.
     */
    private float textSize;

    private boolean showChapterName = true;

    /**
     * Kept for handleTouch, which refuses a new ACTION_DOWN while locked.
     */
    private boolean inputLocked;

    /** Page shown on screen and its progress text. */
    private BookNoteContent currentPage;

    /**
     * Progress text of currentPage only; drawPage uses it instead of the computed text for that
     * page.
     */
    private String pageInfo = "";

    /** Selected range on the current page (display offsets) and the handle being dragged. */
    private int selectionStart = -1;

    /**
     * selectionEnd is exclusive; -1 in both means no selection.
     */
    private int selectionEnd = -1;

    /**
     * -1 idle, 0 moving the start, 1 moving the end.
     */
    private int dragHandle = -1;

    /**
     * Shared by setToolbarCallback and setContentListener, so the last call wins; the toolbar
     * relay reads it at click time.
     */
    private PageActionListener actionListener;

    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PageContentView pageView;

    private BookBottomMrc bottomMrc;

    private ShareToolBar shareToolBar;

    public ContentDisplayView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        // Inflated before the findViewById calls, which would otherwise find nothing.
        LayoutInflater.from(context).inflate(R.layout.reader_content_view, this);
        pageView = (PageContentView) findViewById(R.id.reader_pagecontentview);
        bottomMrc = (BookBottomMrc) findViewById(R.id.reader_bottom_mrc);
        shareToolBar = (ShareToolBar) findViewById(R.id.reader_share_toolbar);
        shareToolBar.setActionListener(new ShareToolBarActionListener() {
            @Override
            public void onToolBarAction(ShareToolBarAction action) {
                if (actionListener != null) {
                    actionListener.onPageEvent(action);
                }
            }
        });
        // 12 dp text, e.g. 24 px at density 2.
        infoPaint.setTextSize(12 * density);
        // Night mode overrides the stored theme with index 5.
        currentTheme = AppConfig.isNightMode() ? 5 : AppConfig.getThemeIndex();
        verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
        // Fills textSize and the engine's text size before any paragraph spacing is set.
        setTextSize(AppConfig.getFontStyle());
        // Runs last, so the colors come from the final currentTheme.
        applyTheme();
    }

    /** Prepares the page engine with the stored settings before a reader builds its pages. */
    public static void initResources(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        HtmlViewer viewer = HtmlViewer.getIntance();
        // Sizes below 12 are raised: a stored 10 at density 3 gives 36 px.
        viewer.setTextSize(Math.max(12, AppConfig.getFontStyle()) * density);
        float ratio = AppConfig.getLineSpacingRatio();
        // A stored ratio of 0 or less falls back to 1.34.
        viewer.setLineSpacing(0, ratio > 0 ? ratio : 1.34f);
        viewer.setFontName(AppConfig.getFontFamily());
    }

    /** The readers size this view with LinearLayout params; its parent is a FrameLayout. */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only width and height carry over when converting; the other layout fields are dropped.
        super.setLayoutParams(params instanceof FrameLayout.LayoutParams ? params
                : new FrameLayout.LayoutParams(params.width, params.height));
    }

    public static void bindActivity(Activity activity) {
        initResources(activity);
    }

    public HtmlViewer getHtmlViewer() {
        // Every setter below writes this same instance.
        return HtmlViewer.getIntance();
    }

    public void setToolbarCallback(PageActionListener listener) {
        actionListener = listener;
    }

    public void setContentListener(PageActionListener listener) {
        actionListener = listener;
    }

    // ---- layout settings ----

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Pushes the new size and the margins to the engine together.
        applyMargins();
    }

    public void setPageSize(int width, int height) {
        setSize(width, height);
    }

    /** Text size in scaled pixels (12..35), kept for the next reading. */
    public void setFontSize(int size) {
        // The raw size is stored, before clamping.
        AppConfig.setTextSize(size);
        // Clamped to at least 12, then scaled: 14 at scaledDensity 2 gives 28 px.
        textSize = Math.max(12, size) * getResources().getDisplayMetrics().scaledDensity;
        HtmlViewer.getIntance().setTextSize(textSize);
    }

    public void setTextSize(int size) {
        setFontSize(size);
    }

    public void setFontFamily(String fontName) {
        HtmlViewer.getIntance().setFontName(fontName);
    }

    public void setFontName(String fontName) {
        setFontFamily(fontName);
    }

    /** Line height as a multiple of the text height. */
    public void setLineSpacingRatio(float ratio) {
        HtmlViewer.getIntance().setLineSpacing(0, ratio);
    }

    public void setLineSpacing(float ratio) {
        setLineSpacingRatio(ratio);
    }

    /** Space between paragraphs as a part of the text height. */
    public void setParagraphSpacing(float ratio) {
        // For example, ratio 0.5 with a 36 px text size sets 18 px between paragraphs.
        HtmlViewer.getIntance().setParagraphSpacing(ratio * textSize);
    }

    /** Margin above and below the text, in pixels. */
    public void setTopMargin(float space) {
        verticalSpace = space;
        // Both margins are recomputed each time, since the engine call sets all four sides
        // together.
        applyMargins();
    }

    public void setVerticalSpace(float space) {
        setTopMargin(space);
    }

    /** Margin left and right of the text, in pixels. */
    public void setBottomMargin(float space) {
        horizontalSpace = space;
        applyMargins();
    }

    public void setHorizontalSpace(float space) {
        setBottomMargin(space);
    }

    /** The chapter name line and the progress line take room above and below the text. */
    private void applyMargins() {
        // The 24 dp band holds the chapter name and progress lines; density 2 and a 20 px vertical
        // space give 68 px at the top and at the bottom.
        int info = (int) (24 * density);
        HtmlViewer viewer = HtmlViewer.getIntance();
        viewer.setPageSize(width, height);
        viewer.setMargins((int) horizontalSpace, (int) verticalSpace + info, (int) horizontalSpace,
                (int) verticalSpace + info);
    }

    public void setShowChapterName(boolean show) {
        showChapterName = show;
    }

    public void setThemeIndex(int theme) {
        // Values ThemeUtil rejects fall back to 0, so applyTheme only indexes the palettes with an
        // accepted value.
        currentTheme = ThemeUtil.isValidTheme(theme) ? theme : 0;
        applyTheme();
    }

    public void setTheme(int theme) {
        setThemeIndex(theme);
    }

    private void applyTheme() {
        // Text and info lines share the theme's text color; the view background uses the same page
        // color as drawPage.
        HtmlViewer.getIntance().setTextColor(ThemePalettes.textColors[currentTheme]);
        infoPaint.setColor(ThemePalettes.textColors[currentTheme]);
        setBackgroundColor(ThemePalettes.pageBackgroundColors[currentTheme]);
    }

    /** Switches the chapter list and page between page mode (0) and scroll mode (1). */
    public void applyPageMode(int mode) {
        pageMode = mode;
        // Copies animationType at this moment, so animationType must be set before this call.
        pageEffect = animationType;
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
        if (pageView != null) {
            // Forwarded so the flip widget applies the same lock.
            pageView.setInputLocked(locked);
        }
    }

    // ---- drawing ----

    /** Draws page into the buffer, which then stands for that page. */
    public void drawPage(PageBuffer buffer, BookNoteContent page, boolean fillData) {
        if (buffer == null) {
            return;
        }
        // The tag is what later redraws of this buffer draw.
        buffer.setTag(page);
        drawPage(buffer, fillData);
    }

    /** Draws again the page the buffer stands for, or a blank page when it stands for none. */
    public void drawPage(PageBuffer buffer, boolean redraw) {
        // Missing or recycled bitmaps are skipped, since a recycled bitmap cannot be drawn into.
        if (buffer == null || buffer.getBitmap() == null || buffer.getBitmap().isRecycled()) {
            return;
        }
        Bitmap bitmap = buffer.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        // Painted first, so a buffer with no page tag ends up as a blank page in the theme color.
        canvas.drawColor(ThemePalettes.pageBackgroundColors[currentTheme]);
        Object tag = buffer.getTag();
        if (tag instanceof BookNoteContent) {
            BookNoteContent page = (BookNoteContent) tag;
            page.draw(canvas);
            // The chapter name baseline sits 16 dp from the top and the progress baseline 8 dp
            // above the bottom, both inside the 24 dp bands.
            float top = 16 * density;
            if (showChapterName && page.getChapterName() != null) {
                canvas.drawText(page.getChapterName(), horizontalSpace, top, infoPaint);
            }
            // Page 3 of 12 gives "3/12"; a total of 0 gives an empty line.
            String progress = page.getTotalPages() > 0 ? page.getCurrentPage() + "/" + page.getTotalPages() : "";
            // The page on screen uses pageInfo, which may carry the download mark.
            canvas.drawText(page == currentPage ? pageInfo : progress, horizontalSpace,
                    bitmap.getHeight() - 8 * density, infoPaint);
        }
        // The dirty flag is cleared after drawing, and the flip widget is asked to repaint.
        buffer.setDirty(false);
        if (pageView != null) {
            pageView.invalidate();
        }
    }

    /**
     * renderBuffer, setPage and showPage only forward to the two drawPage forms.
     */
    public void renderBuffer(PageBuffer buffer, boolean redraw) {
        drawPage(buffer, redraw);
    }

    public void setPage(PageBuffer buffer, BookNoteContent page, boolean redraw) {
        drawPage(buffer, page, redraw);
    }

    public void setPage(PageBuffer buffer, boolean redraw) {
        drawPage(buffer, redraw);
    }

    public void showPage(PageBuffer buffer, BookNoteContent page, boolean reset) {
        drawPage(buffer, page, reset);
    }

    public void showPage(PageBuffer buffer, boolean reset) {
        drawPage(buffer, reset);
    }

    /** The local reader's page on screen. */
    public void setContent(BookNoteContent page, boolean redraw) {
        // No download flag is passed, so the progress line set through this call shows no mark.
        updatePageInfo(page, redraw, false, redraw);
    }

    /**
     * The page now on screen: its progress line shows the page in the chapter, and a download
     * mark when the chapter-end panel offers a download.
     */
    public void updatePageInfo(BookNoteContent page, boolean animate, Boolean download, boolean redraw) {
        currentPage = page;
        // Selection offsets belong to the old page, so they are dropped first.
        clearSelection();
        if (page == null) {
            pageInfo = "";
            return;
        }
        // Only the text is updated; it shows on screen at the next drawPage of that page's buffer.
        pageInfo = page.getTotalPages() > 0 ? page.getCurrentPage() + "/" + page.getTotalPages() : "";
        // Null and false both leave the mark out; true gives, e.g., "3/12" followed by two spaces
        // and the offered text.
        if (download != null && download) {
            pageInfo = pageInfo + "  " + getResources().getString(R.string.reader_download_offered);
        }
    }

    public void refresh() {
        // Reapplies the colors after a theme change and repaints both this view and the flip
        // widget.
        applyTheme();
        invalidate();
        if (pageView != null) {
            pageView.invalidate();
        }
    }

    // ---- chapter-end panel ----

    public void showMrcView() {
        // isPanelVisible on the panel reads this visibility.
        bottomMrc.setVisibility(View.VISIBLE);
    }

    public void hideMrcView() {
        bottomMrc.setVisibility(View.GONE);
    }

    // ---- text of the page, selection ----

    /** Text between two source offsets of the page on screen. */
    public String getText(int start, int end) {
        HtmlDocumentRsp document = currentPage != null ? currentPage.getPagination() : null;
        if (document == null) {
            return "";
        }
        // Both source offsets go through transformOffset before the text is read; a page with no
        // pagination gives an empty string.
        return document.getText(document.transformOffset(start, false), document.transformOffset(end, false));
    }

    /** All text of the page on screen. */
    public String getPageSummary() {
        return currentPage == null ? "" : getText(currentPage.getStartOffset(), currentPage.getEndOffset());
    }

    /** The selected text, copied to the clipboard. */
    void copySelection() {
        String text = getSelectedText();
        // An empty selection copies an empty string.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    String getSelectedText() {
        HtmlDocumentRsp document = currentPage != null ? currentPage.getPagination() : null;
        // Selection offsets are used as they are, without transformOffset, unlike getText.
        return document == null || selectionStart < 0 ? "" : document.getText(selectionStart, selectionEnd);
    }

    int getSelectionStart() {
        return selectionStart;
    }

    int getSelectionEnd() {
        return selectionEnd;
    }

    /** Which selection end lies under the point (0 start, 1 end), or -1. */
    public int hitTest(int x, int y) {
        MebPageEntry entry = currentPage != null ? currentPage.getPageEntry() : null;
        if (entry == null) {
            return -1;
        }
        int[] origin = new int[2];
        // x and y are screen coordinates; subtracting the view's on-screen origin gives view
        // coordinates.
        getLocationOnScreen(origin);
        int offset = entry.getOffsetAt(x - origin[0], y - origin[1]);
        if (offset < 0) {
            return -1;
        }
        // A first touch with no selection selects the one character there, shows the toolbar and
        // returns 1, so the end handle moves next.
        if (selectionStart < 0) {
            selectionStart = offset;
            selectionEnd = offset + 1;
            entry.setSelection(selectionStart, selectionEnd);
            showShareToolBar();
            return 1;
        }
        // The nearest end wins and ties go to the end: start 10, end 20 and offset 15 return 1.
        return Math.abs(offset - selectionStart) < Math.abs(offset - selectionEnd) ? 0 : 1;
    }

    /** Starts moving a selection end (see hitTest). */
    public void selectPage(int handle) {
        dragHandle = handle;
    }

    /** While a selection end is moved, takes the touches and stretches the selection. */
    public boolean handleTouch(MotionEvent event) {
        MebPageEntry entry = currentPage != null ? currentPage.getPageEntry() : null;
        // Returns false, handing the touch back to the caller, when no handle is moving, no page
        // is laid out, or a locked ACTION_DOWN arrives.
        if (dragHandle < 0 || entry == null || inputLocked && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        int offset = entry.getOffsetAt(event.getRawX() - origin[0], event.getRawY() - origin[1]);
        if (offset >= 0) {
            if (dragHandle == 0) {
                // At least one character stays selected: with end 20, an offset of 25 puts the
                // start at 19.
                selectionStart = Math.min(offset, selectionEnd - 1);
            } else {
                // Likewise the end stays past the start: start 10 and offset 4 give end 11.
                selectionEnd = Math.max(offset + 1, selectionStart + 1);
            }
            entry.setSelection(selectionStart, selectionEnd);
            if (pageView != null) {
                pageView.invalidate();
            }
        }
        // The drag ends on release or cancel, yet that last event is still consumed.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragHandle = -1;
        }
        return true;
    }

    private void showShareToolBar() {
        shareToolBar.setVisibility(View.VISIBLE);
    }

    public void clearSelection() {
        if (currentPage != null && currentPage.getPageEntry() != null) {
            currentPage.getPageEntry().setSelection(-1, -1);
        }
        // Resets the drag too, so handleTouch returns false until selectPage runs again.
        selectionStart = selectionEnd = dragHandle = -1;
        shareToolBar.setVisibility(View.GONE);
    }

    /** Removes the marks read-aloud and selection left on the page. */
    public void clearHighlight() {
        clearSelection();
        if (pageView != null) {
            // Repaints so the cleared marks leave the screen.
            pageView.invalidate();
        }
    }

    /** True when the touch lies on the selection tools. */
    public boolean isOnShareMenu(MotionEvent event) {
        // A hidden toolbar never takes the touch.
        if (shareToolBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        shareToolBar.getGlobalVisibleRect(rect);
        // Raw screen coordinates are compared with the toolbar's on-screen rectangle.
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** True when the touch lies between the chapter name line and the progress line. */
    public boolean isInContentArea(MotionEvent event) {
        float info = 24 * density;
        // getY is view-local; at density 2 the content area runs from 48 px to the height minus 48
        // px.
        return event.getY() > info && event.getY() < getHeight() - info;
    }

    public void release() {
        // Drops the listener and the page so this view no longer holds them after the reader ends,
        // and releases the panel's listener.
        actionListener = null;
        currentPage = null;
        if (bottomMrc != null) {
            bottomMrc.release();
        }
    }
}
