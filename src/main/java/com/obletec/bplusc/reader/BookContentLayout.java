/*
 * Slides the reading page sideways over the chapter panel. offset is the page's translationX: 0
 * when the panel is shut, up to panelWidth when it is open. It changes through slideTo animations
 * or by following a drag. The panel is always laid out at panelWidth, and the listener hears only
 * when a slide reaches its end. Touches are intercepted on a drag from the left edge, or on the
 * page while the panel shows.
 */
package com.obletec.bplusc.reader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obletec.bplusc.preferences.AppConfig;

/**
 * Root layout of a reader: the chapter panel (first child) lies under the reading page (last
 * child), which slides right to show the panel, by a button or by dragging from the left edge.
 */
public class BookContentLayout extends FrameLayout {

    /** Width the page slides by: four fifths of the screen. */
    private final int panelWidth;

    /**
     * Current translationX of the page, kept between 0 and panelWidth by drags and slides.
     */
    private float offset;

    private boolean slideEnabled = true;

    /**
     * Set on the first layout pass and never cleared.
     */
    private boolean layoutDone;

    /**
     * The running or last slide; null until the first slide.
     */
    private ValueAnimator animator;

    private float downX;

    /**
     * The offset at ACTION_DOWN; a drag moves the page relative to it.
     */
    private float downOffset;

    /**
     * True once a move qualifies as a drag. It decides on release whether the page snaps to the
     * nearest side or just closes.
     */
    private boolean dragging;

    private ContentSlideListener slideListener;

    public BookContentLayout(Context context, int screenWidth) {
        super(context);
        // Example: a screen width of 1080 gives 1080 * 4 / 5 = 864 pixels.
        panelWidth = screenWidth * 4 / 5;
    }

    /** Fits the panel width and theme before the children are added. */
    public void initLayout() {
        refreshTheme();
    }

    public void setLayoutListener(ContentSlideListener listener) {
        slideListener = listener;
    }

    public void setSlideListener(ContentSlideListener listener) {
        setLayoutListener(listener);
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    private View page() {
        // With a single child, that child is the page and there is no panel.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View panel() {
        // The panel exists only when there are at least two children; it is always the first.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = panel();
        if (panel != null) {
            // The panel gets panelWidth, not the full width, so it fills exactly the strip the
            // page uncovers.
            panel.layout(0, 0, panelWidth, bottom - top);
        }
        // Reapplied after each layout so that a newly added page takes the current offset.
        applyOffset();
        layoutDone = true;
    }

    private void applyOffset() {
        View page = page();
        if (page != null) {
            page.setTranslationX(offset);
        }
    }

    public void openChapterPanel() {
        View panel = panel();
        if (panel != null) {
            // The panel may be hidden until first used, so it is shown before the page moves off
            // it.
            panel.setVisibility(View.VISIBLE);
        }
        slideTo(panelWidth);
    }

    public void closeMenu() {
        slideTo(0);
    }

    private void slideTo(final float target) {
        if (animator != null) {
            // Cancelling first stops an earlier slide from changing offset at the same time.
            animator.cancel();
        }
        // Starts from the current offset, so reversing a half-done slide continues from where the
        // page is, over 250 ms.
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
                // The listener hears only when the value equals the target, which happens on the
                // last frame; a slide cancelled midway reports nothing. Its argument is true for
                // an open panel and false for a shut one.
                if (offset == target && slideListener != null) {
                    slideListener.onSlideStateChanged(target > 0);
                }
            }
        });
        animator.start();
    }

    /** True when the chapter panel is open (or opening). */
    public boolean isShowing() {
        // Also true while the panel is closing, until offset reaches 0.
        return offset > 0;
    }

    public boolean isMenuOpen() {
        return isShowing();
    }

    public boolean isListVisible() {
        return isShowing();
    }

    /** The page may be dragged aside to the chapter panel (as LocalBookReader's setSlideEnabled). */
    public void setListVisible(boolean visible) {
        setSlideEnabled(visible);
    }

    /** True when the page stands still (no slide running). */
    public boolean isIdle() {
        return animator == null || !animator.isRunning();
    }

    public boolean isLayoutDone() {
        return layoutDone;
    }

    /** A drag from the left edge or on the open page moves the page. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without a panel, or with sliding turned off, touches go to the children untouched.
        if (!slideEnabled || panel() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offset;
                dragging = false;
                // A press is taken only while the panel shows and the press lands on the shifted
                // page. Example: offset 864 and x 900 are taken; x 500 stays with the panel.
                return isShowing() && downX > offset;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only if the press began in the left tenth of the width (108 px of
                // 1080) or the panel already shows, and the finger then moved more than 20 px
                // either way.
                dragging = (downX < getWidth() / 10f || isShowing()) && Math.abs(event.getX() - downX) > 20;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideEnabled || panel() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                panel().setVisibility(View.VISIBLE);
                // Follows the finger from downOffset and clamps the result to 0..panelWidth.
                // Example: downOffset 0, downX 50, x 1000 gives 950, clamped to 864.
                offset = Math.max(0, Math.min(panelWidth, downOffset + event.getX() - downX));
                applyOffset();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on the page without dragging closes the panel.
                if (!dragging) {
                    closeMenu();
                } else {
                    // Snaps to the nearer side: with panelWidth 864, a release at 500 (over 432)
                    // opens and one at 300 closes.
                    slideTo(offset > panelWidth / 2f ? panelWidth : 0);
                }
                dragging = false;
                return true;
            default:
                // Other actions are consumed so the rest of the gesture keeps arriving here.
                return true;
        }
    }

    public void refreshTheme() {
        // Night mode forces theme 5. An index that ThemeUtil rejects falls back to the colour at
        // index 0.
        int theme = AppConfig.isNightMode() ? 5 : AppConfig.getThemeIndex();
        setBackgroundColor(com.obletec.bplusc.reader.book.ThemePalettes.menuBackgroundColors[
                com.obletec.bplusc.reader.book.ThemeUtil.isValidTheme(theme) ? theme : 0]);
    }

    public void refresh() {
        refreshTheme();
        requestLayout();
    }

    /** The chapter changed: the panel is laid out again. */
    public void update() {
        requestLayout();
    }

    /** A new book is opened: the page is back in place with the panel shut. */
    public void resetLayout() {
        if (animator != null) {
            // Cancelled without notifying the listener, then the page jumps back to 0 with no
            // animation.
            animator.cancel();
        }
        offset = 0;
        applyOffset();
    }

    public void resetMenu() {
        resetLayout();
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
        }
        // The listener is dropped before the children are removed, so a slide in progress can no
        // longer report.
        slideListener = null;
        removeAllViews();
    }
}
