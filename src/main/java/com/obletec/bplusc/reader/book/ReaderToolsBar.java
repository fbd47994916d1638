/*
 * The bar is a RelativeLayout with the top bar pinned to the top, the bottom bar pinned to the
 * bottom and a panel container placed above the bottom bar. Every button is tagged with its
 * ChapterLoadResult and reports clicks to the menu listener by that type. At most one panel is
 * visible at a time: panel and panelType track it, showPanel adds it and hides the other panels,
 * and dismissPopup clears both fields. The bar hides by becoming INVISIBLE, and hiding always
 * dismisses the panel first. Colours come from ThemePalettes through an index chosen by night mode
 * or the stored theme.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.solraren.client.R;

/**
 * The tools bar of the online and local readers, laid over the page: a top bar (back, title, share,
 * comment, add to shelf, more), a bottom bar (contents, progress, font, brightness, read-aloud)
 * and one panel at a time above the bottom bar (progress, display settings, read-aloud...).
 * Buttons go to the ReaderMenuListener.
 */
public class ReaderToolsBar extends RelativeLayout {

    /** Comment button; marked when the book is bookmarked or in the shelf. */
    ReaderToolButton bookmarkButton;

    /** Add-to-shelf button; marked when the book is in the shelf. */
    ReaderToolButton shelfAction;

    /** Marked when the chapter is downloaded. */
    ReaderToolButton downloadIndicator;

    /**
     * Made GONE by showPanel when showTopBar is false, and made visible again by show.
     */
    private final LinearLayout topBar;

    private final TextView titleView;

    private final BottomBar bottomBar;

    /**
     * Holds every panel added through addPanel; only the one in panel is visible.
     */
    private final FrameLayout panelContainer;

    /**
     * The panel currently shown, or null; isPopupShowing also requires it and the bar to be
     * visible.
     */
    private View panel;

    /**
     * The type the panel was opened with; showPopup compares it to tell a second press on the same
     * button.
     */
    private ChapterLoadResult panelType;

    private ReaderMenuListener menuListener;

    private int screenWidth;

    private int screenHeight;

    /**
     * Starts from the stored setting; setNightMode overrides it and refresh reads it again.
     */
    private boolean nightMode = AppConfig.isNightMode();

    public ReaderToolsBar(Context context) {
        super(context);
        topBar = new LinearLayout(context);
        topBar.setId(R.id.reader_toolsbar_top);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // Top bar items appear in the order they are added: back, title, share, comment, shelf,
        // chapters, more.
        addMenuButton(ChapterLoadResult.LEAVEREADERPAGE, R.string.reader_menu_back);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 lets the title take whatever room the buttons leave.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addMenuButton(ChapterLoadResult.SHAREBUTTON, R.string.reader_menu_share);
        bookmarkButton = addMenuButton(ChapterLoadResult.BOOKMARKBUTTON, R.string.reader_menu_comment);
        shelfAction = addMenuButton(ChapterLoadResult.ADDTOBOOKSHELF, R.string.reader_menu_shelf);
        downloadIndicator = addMenuButton(ChapterLoadResult.CHAPTERANDBOOKMARK, R.string.reader_menu_chapters);
        addMenuButton(ChapterLoadResult.MOREBUTTON, R.string.reader_menu_more);
        LayoutParams topParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(topBar, topParams);

        bottomBar = new BottomBar(context);
        // The id is needed by the ABOVE rule that places the panel container.
        bottomBar.setId(R.id.reader_toolsbar_bottom);
        addToolButton(ChapterLoadResult.CONTENTSBUTTON, R.string.reader_menu_contents);
        addToolButton(ChapterLoadResult.PROGRESSBUTTON, R.string.reader_menu_progress);
        addToolButton(ChapterLoadResult.FONTSIZE, R.string.reader_menu_font);
        addToolButton(ChapterLoadResult.BRIGHTBUTTON, R.string.reader_menu_bright);
        addToolButton(ChapterLoadResult.TTSBUTTON, R.string.reader_menu_tts);
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);

        panelContainer = new FrameLayout(context);
        LayoutParams panelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(ABOVE, R.id.reader_toolsbar_bottom);
        addView(panelContainer, panelParams);
        // This runs last because it colours the top bar, the bottom bar, the panel container and
        // the title.
        refreshTheme();
    }

    private ReaderToolButton addMenuButton(final ChapterLoadResult type, int text) {
        ReaderToolButton button = newButton(type, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    // The button's selected state goes with the click, so the listener learns, for
                    // example, whether the book is already in the shelf.
                    menuListener.onMenuButtonClick(type, v.isSelected());
                }
            }
        });
        topBar.addView(button);
        return button;
    }

    private void addToolButton(final ChapterLoadResult type, int text) {
        ReaderToolButton button = newButton(type, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onToolbarButtonClick(type);
                }
            }
        });
        // Equal weights give every bottom button the same width.
        bottomBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private ReaderToolButton newButton(ChapterLoadResult type, int text) {
        ReaderToolButton button = new ReaderToolButton(getContext());
        // The tag is what findViewWithTag matches in hideItem, refreshItem and
        // updateProgressButton.
        button.setTag(type);
        button.setText(text);
        // A transparent background lets the bar colour set by refreshTheme show through.
        button.setBackgroundColor(0);
        return button;
    }

    public void setMenuListener(ReaderMenuListener listener) {
        menuListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    // ---- showing and hiding the bar ----

    /** Shows the bar when hidden, hides it when shown. */
    public void toggle() {
        if (isHidden()) {
            show();
        } else {
            hide();
        }
    }

    private void show() {
        // The top bar is restored because showPanel may have left it GONE; no panel is reopened,
        // since hide dismissed it.
        setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        if (menuListener != null) {
            menuListener.onAutoPlayChanged(false);
        }
    }

    /** Hides the bar and its panel. */
    public void hide() {
        // The panel is dismissed first, so a later show never brings back an old panel.
        dismissPopup();
        // INVISIBLE rather than GONE keeps the bars laid out, so their bounds stay valid for
        // getTouchRect and containsPoint.
        setVisibility(View.INVISIBLE);
        if (menuListener != null) {
            menuListener.onAutoPlayChanged(true);
        }
    }

    public void hideWithoutAnimation() {
        hide();
    }

    public void dismissAnimated() {
        hide();
    }

    public void dismissImmediately() {
        hide();
    }

    /** A tap on the page between the bars hides the bar. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the end of a tap is acted on; returning true claims the whole gesture, so touches
        // on the bar never pass to views beneath it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && !containsPoint((int) event.getX(), (int) event.getY())) {
            hide();
        }
        return true;
    }

    public boolean isHidden() {
        // Both INVISIBLE and GONE count as hidden.
        return getVisibility() != View.VISIBLE;
    }

    public boolean isClosed() {
        return isHidden();
    }

    public boolean isCollapsed() {
        return isHidden();
    }

    public boolean isShowing() {
        return !isHidden();
    }

    public boolean isVisible() {
        return !isHidden();
    }

    // ---- panels ----

    /** Opens the panel of a button; a second press on the same button closes it. */
    public void showPopup(View view, ChapterLoadResult type) {
        // The type is compared, not the view, so another view with the same type closes the open
        // panel instead of replacing it.
        if (isPopupShowing() && panelType == type) {
            dismissPopup();
        } else {
            showPanel(view, type, true);
        }
    }

    public void showMorePopup(MoreView view, ChapterLoadResult type) {
        showPopup(view, type);
    }

    public void showPanel(View view, ChapterLoadResult type) {
        showPanel(view, type, true);
    }

    /** Shows the bar with this panel; showTopBar false leaves the top bar out. */
    public void showPanel(View view, ChapterLoadResult type, boolean showTopBar) {
        // The view must be in the container before the loop makes it the only visible child.
        addPanel(view);
        for (int i = 0; i < panelContainer.getChildCount(); i++) {
            View child = panelContainer.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
        panel = view;
        panelType = type;
        // This also shows a hidden bar, but unlike show it does not call onAutoPlayChanged.
        setVisibility(View.VISIBLE);
        topBar.setVisibility(showTopBar ? View.VISIBLE : View.GONE);
    }

    /** Opens the panel, or closes it when it is the one shown; read-aloud panels report the change. */
    public void togglePanel(View view, ChapterLoadResult type) {
        // The view is compared, not the type; the panel opens without the top bar.
        boolean close = isPopupShowing() && panel == view;
        if (close) {
            dismissPopup();
        } else {
            showPanel(view, type, false);
        }
        if (menuListener != null && type == ChapterLoadResult.TTSBUTTON) {
            // The first argument is true when the panel opened and false when it closed.
            menuListener.onTtsStateChanged(!close, 1);
        }
    }

    /** Adds a panel, hidden, so that it is laid out before it is first shown. */
    public void addPanel(View view) {
        // A view already in the container is left as it is; one held by another parent is moved
        // here first.
        if (view.getParent() != panelContainer) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // It stays GONE until showPanel makes it visible.
            view.setVisibility(View.GONE);
            panelContainer.addView(view);
        }
    }

    public void addPopupView(View view) {
        addPanel(view);
    }

    public void dismissPopup() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
            // A progress panel is called with offset 0 and false when dismissed; refreshProgress
            // makes the same call with true.
            if (panel instanceof ReaderProgressView) {
                ((ReaderProgressView) panel).showPopupAtBar(bottomBar, 0, false);
            }
        }
        // Both fields are cleared even when no panel was set.
        panel = null;
        panelType = null;
    }

    public void clearPanels() {
        dismissPopup();
        panelContainer.removeAllViews();
    }

    public boolean isPopupShowing() {
        // A panel counts as shown only when it is set, visible and the bar itself is visible.
        return panel != null && panel.getVisibility() == View.VISIBLE && !isHidden();
    }

    public boolean isPanelShown() {
        return isPopupShowing();
    }

    public boolean isPanelShowing() {
        return isPopupShowing();
    }

    /** The button whose panel is shown, or null. */
    public ChapterLoadResult getPopupType() {
        return isPopupShowing() ? panelType : null;
    }

    public ChapterLoadResult getCurrentAction() {
        return getPopupType();
    }

    public ChapterLoadResult getCurrentItem() {
        return getPopupType();
    }

    /** Hides the button of an item; NULL hides none. */
    public void hideItem(ChapterLoadResult type) {
        View item = findViewWithTag(type);
        if (item != null) {
            item.setVisibility(View.GONE);
        }
    }

    // ---- geometry ----

    /** The area of the bars and the panel, in this view's coordinates. */
    public Rect getTouchRect() {
        // The rect starts empty, and Rect.union sets an empty rect to the first bounds it is
        // given, so the bottom bar alone gives its own bounds.
        Rect rect = new Rect();
        if (topBar.getVisibility() == View.VISIBLE) {
            rect.union(topBar.getLeft(), topBar.getTop(), topBar.getRight(), topBar.getBottom());
        }
        rect.union(bottomBar.getLeft(), bottomBar.getTop(), bottomBar.getRight(), bottomBar.getBottom());
        if (isPopupShowing()) {
            rect.union(panelContainer.getLeft(), panelContainer.getTop(), panelContainer.getRight(),
                    panelContainer.getBottom());
        }
        return rect;
    }

    public boolean containsPoint(int x, int y) {
        // Only y is tested, since the bars and the container span the full width; the panel test
        // covers everything from the container's top down, including the bottom bar.
        return (topBar.getVisibility() == View.VISIBLE && y < topBar.getBottom())
                || y >= bottomBar.getTop() || (isPopupShowing() && y >= panelContainer.getTop());
    }

    /** Layout params for a view that takes the room between the bars (the chapter list). */
    public ViewGroup.LayoutParams getMenuLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    // ---- refresh ----

    public void setToolsEnabled(boolean enabled) {
        // Only the bottom bar's buttons change; the top bar is left as it is.
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            bottomBar.getChildAt(i).setEnabled(enabled);
        }
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        refreshTheme();
    }

    public void refreshTheme() {
        // Night mode always asks for index 5, and an index that isValidTheme rejects falls back to
        // 0; every palette array must have an entry at the chosen index.
        int theme = nightMode ? 5 : AppConfig.getThemeIndex();
        theme = ThemeUtil.isValidTheme(theme) ? theme : 0;
        topBar.setBackgroundColor(ThemePalettes.toolbarColors[theme]);
        bottomBar.setBackgroundColor(ThemePalettes.toolbarColors[theme]);
        panelContainer.setBackgroundColor(ThemePalettes.menuBackgroundColors[theme]);
        titleView.setTextColor(ThemePalettes.textColors[theme]);
    }

    public void updateTheme() {
        refreshTheme();
    }

    public void refresh() {
        // Unlike setNightMode, this reads night mode from AppConfig again.
        nightMode = AppConfig.isNightMode();
        refreshTheme();
    }

    public void refreshItem(ChapterLoadResult type) {
        View item = findViewWithTag(type);
        if (item != null) {
            item.invalidate();
        }
    }

    public void refreshPopup() {
        if (panel != null) {
            // Relayout only; a panel that is shown stays shown.
            panel.requestLayout();
        }
    }

    public void refreshState() {
        refresh();
        refreshPopup();
    }

    /** While the progress bar is dragged, the chapter and progress show above the bar. */
    public void refreshProgress() {
        // The offset is the height of the bottom bar plus the panel container, and nothing happens
        // when the panel is not a progress view.
        if (panel instanceof ReaderProgressView) {
            ((ReaderProgressView) panel).showPopupAtBar(bottomBar, bottomBar.getHeight() + panelContainer.getHeight(), true);
        }
    }

    /** The progress button shows whether its panel is open. */
    public void updateProgressButton() {
        View item = findViewWithTag(ChapterLoadResult.PROGRESSBUTTON);
        if (item != null) {
            // Selected only while the progress panel is the one shown, so this must be called
            // again after a panel opens or closes.
            item.setSelected(panelType == ChapterLoadResult.PROGRESSBUTTON && isPopupShowing());
        }
    }

    public void release() {
        // The listener is dropped first, then the panels are dismissed and removed, then the bars;
        // the bar shows nothing after this.
        menuListener = null;
        clearPanels();
        removeAllViews();
    }
}
