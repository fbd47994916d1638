/*
 * First-use guide dialog: the constructor picks a hint string by kind from a string array and
 * shows it on a darkened window. A tap on the hint calls close, which fades the text out over 300
 * ms, then marks the animation done, dismisses, and notifies the AnimationEndListener. release
 * drops the listener and dismisses at once without the fade.
 */
package com.obletec.bplusc.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * Guide shown over a screen the first time it is used: a hint on a dimmed background, closed by a
 * tap, which fades it out. Kinds: readers 3 magazine, 4 book, 5 comic, 6 paper, 8 support page,
 * 9 web page; 10 shelf and 11 store scrawls; "1" and "2" the store and shelf tips.
 */
public class ProgressDialog2 extends Dialog {

    /** Guide flags stored in ScrawlCountInfo. */
    public static final String FLAG_SHOWN = "1";

    public static final String FLAG_NOT_SHOWN = "0";

    /**
     * The hint text is the dialog's whole content, so a tap anywhere on it closes the guide.
     */
    private final TextView hint;

    /**
     * This is false until the fade of close has finished; an immediate dismiss never sets it.
     */
    private boolean animationDone;

    private AnimationEndListener animationListener;

    public ProgressDialog2(Activity activity, int kind) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hint = new TextView(activity);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(18);
        hint.setPadding(48, 48, 48, 48);
        String[] hints = activity.getResources().getStringArray(R.array.reader_guide_hints);
        // The kind is clamped into the array's bounds: with 12 hints, kind 15 uses index 11 and
        // kind -1 uses index 0.
        hint.setText(hints[Math.max(0, Math.min(hints.length - 1, kind))]);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        setContentView(hint);
        // A translucent dark background replaces the default window background, so the screen
        // behind stays faintly visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public ProgressDialog2(Activity activity, String kind) {
        // Only "2" maps to 2; any other string, including null, maps to 1.
        this(activity, "2".equals(kind) ? 2 : 1);
    }

    /** Told when the guide has faded out. */
    public void setAnimationListener(AnimationEndListener listener) {
        animationListener = listener;
    }

    /**
     * This only stores the listener; the fade itself starts when close runs.
     */
    public void playAnimation(AnimationEndListener listener) {
        setAnimationListener(listener);
    }

    public boolean isAnimationDone() {
        return animationDone;
    }

    /** Fades the guide out and dismisses it. */
    public void close() {
        // The dismiss and the notification wait for the animation's end, so the listener runs
        // after the window is already gone.
        hint.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                dismiss();
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }
        }).start();
    }

    public void release() {
        // The listener is cleared first, so a fade still running when release is called ends
        // without notifying it.
        animationListener = null;
        if (isShowing()) {
            dismiss();
        }
    }
}
