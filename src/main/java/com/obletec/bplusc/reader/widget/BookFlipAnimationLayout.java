/*
 * Stacks two plain coloured views in a FrameLayout: back in the theme's page colour and, on top,
 * front in its menu colour. setup, also reached through prepare, shows the layout and rotates it
 * 90 degrees about its left edge over 600 ms. When the turn ends it hides the layout and resets
 * the rotation, so the cover can be shown again. onTouchEvent consumes touches unless flipping is
 * enabled.
 */
package com.obletec.bplusc.reader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.book.ThemePalettes;

/**
 * Opening of a book: a page-coloured cover over the reading area that turns away once the first
 * page is ready. While it shows, touches stay on it unless flipping is enabled.
 */
public class BookFlipAnimationLayout extends FrameLayout {

    private final View front;

    private final View back;

    private boolean flipEnabled;

    public BookFlipAnimationLayout(Context context, boolean withBack) {
        super(context);
        // Night mode uses palette index 5; otherwise the configured theme index is used.
        int theme = AppConfig.isNightMode() ? 5 : AppConfig.getThemeIndex();
        // The range is checked only against pageBackgroundColors, and the same index is then used
        // for menuBackgroundColors.
        theme = theme >= 0 && theme < ThemePalettes.pageBackgroundColors.length ? theme : 0;
        back = new View(context);
        back.setBackgroundColor(ThemePalettes.pageBackgroundColors[theme]);
        back.setVisibility(withBack ? View.VISIBLE : View.GONE);
        addView(back);
        front = new View(context);
        front.setBackgroundColor(ThemePalettes.menuBackgroundColors[theme]);
        // Added last, so it draws above back.
        addView(front);
    }

    /** Shows the cover and turns it away; the layout is gone afterwards. */
    public void setup() {
        setVisibility(View.VISIBLE);
        showFront();
        // A pivot at x=0 hinges the turn on the left edge.
        setPivotX(0);
        animate().rotationY(-90).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                // Resetting after hiding means a later setup starts flat.
                setRotationY(0);
            }
        }).start();
    }

    public void prepare() {
        setup();
    }

    public void showFront() {
        front.setVisibility(View.VISIBLE);
    }

    public void hideBack() {
        back.setVisibility(View.GONE);
    }

    /** Lets touches through to the page. */
    public void setFlipEnabled(boolean enabled) {
        flipEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // true consumes the touch so nothing underneath gets it; with flipping enabled it returns
        // false and the touch passes on.
        return !flipEnabled;
    }

    public void release() {
        // Stops any running turn before the children are removed.
        animate().cancel();
        removeAllViews();
    }
}
