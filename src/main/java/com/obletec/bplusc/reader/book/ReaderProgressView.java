/*
 * Shows the reader's bottom progress panel: a seek bar running from 0 to 100 that marks the page
 * position inside the current chapter, previous and next chapter buttons, a day/night icon, and a
 * popup with the chapter name and a percent. Callers pass a BookNoteContent to bindChapterInfo, or
 * to its aliases update and updateProgress. That call sets the bar, the popup text and the button
 * states, and showPopupAtBar then shows or hides the popup. The two chapter buttons and the icon
 * share one click listener and carry ChapterLoadResult tags. recycle drops the views and the
 * context, so the panel must not be used after it.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.util.EventTracker;
import com.solraren.client.R;

public class ReaderProgressView extends RelativeLayout {

    SeekBar progressBar;

    protected Button nextButton;
    protected Button prevButton;
    protected LinearLayout indicatorTitle;
    private TextView chapterNameView;
    private TextView progressView;

    /**
     * Read from AppConfig once in initViews; refreshDayNightIcon reads AppConfig again instead of
     * using this field.
     */
    private boolean isDayMode;
    private BookNoteContent chapterInfo;
    private LayoutInflater inflater;
    /**
     * Set by setProgressListener and nulled by recycle.
     */
    ReaderActionListener progressListener;
    private PopupWindow chapterPopup;
    private View popupContentView;

    private Context context;

    public ImageView dayNightButton;

    /**
     * Last disable state passed to bindChapterInfo; the controls are toggled only when a new call
     * changes it.
     */
    private boolean isBarDisabled = false;

    int pendingValue = 0;
    private final int animDuration = 300;

    public ReaderProgressView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ReaderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The Activity cast below needs an Activity context; any other Context fails there with a
        // ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        isDayMode = AppConfig.isDayMode();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search that layout.
        inflater.inflate(R.layout.reader_progress_layout, this);

        indicatorTitle = (LinearLayout) findViewById(
                R.id.localbook_indicatorbar_title);

        progressBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
        setupSeekBar();

        dayNightButton = (ImageView) findViewById(R.id.day_to_night);

        // Picks the icon from the mode read just above; refreshDayNightIcon repeats this choice
        // against the current setting.
        if (context != null && dayNightButton != null) {
            if (isDayMode) {
                dayNightButton.setBackgroundResource(R.drawable.day);
            } else {
                dayNightButton.setBackgroundResource(R.drawable.night);
            }
        }

        // The tag lets the shared clickListener tell this icon from the two chapter buttons tagged
        // below; clickListener is already set because field initializers run before the
        // constructor body that calls initViews.
        dayNightButton.setTag(ChapterLoadResult.DAYMODEBUTTON);
        dayNightButton.setOnClickListener(clickListener);

        prevButton = (Button) findViewById(R.id.prechapter_button);
        nextButton = (Button) findViewById(R.id.nextchapter_button);

        prevButton.setTag(ChapterLoadResult.PREBUTTON);
        nextButton.setTag(ChapterLoadResult.NEXTBUTTON);

        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);


        // Registered on the bar's view tree observer, so the listener is called on global layout
        // passes of the whole tree, once views have sizes.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ProgressLayoutListener(this));
    }

    protected void setIndicatorTopMargin(int viewHeight) {
        RelativeLayout.LayoutParams params = (
                RelativeLayout.LayoutParams) indicatorTitle.getLayoutParams();
        // Example: a viewHeight of 48 gives a top margin of 24; setting the params again makes the
        // change apply on the next layout.
        params.topMargin = viewHeight/2;
        indicatorTitle.setLayoutParams(params);
        invalidate();
    }

    protected void setupSeekBar() {
        // A max of 100 lets bindChapterInfo pass its percentage straight to setProgress.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
    }

    private void reportEvent(String event, String param) {
        EventTracker.getInstance().trackEvent(context, event, param);
    }

    /**
     * Only writes the popup's text; showing it is left to showPopupAtBar.
     */
    public void setProgressLabel(String progressLabel) {
        showProgressPopup(progressLabel);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Fills the panel from one chapter's state. The disable flag is applied first, and only when
     * it differs from the last call. With a null chapterInfo the method stops there, and the bar,
     * the label and the buttons keep their values. The button states set below override those that
     * disableControls just set, so on a disabled bar a chapter button is still enabled when its
     * neighbouring chapter exists.
     */
    public void bindChapterInfo(BookNoteContent chapterInfo, boolean forceNextButtonEnabled,
                                boolean disableBar) {
        this.chapterInfo = chapterInfo;

        if (isBarDisabled != disableBar) {
            if (disableBar)
            { disableControls();}
            else
            { enableControls();}
            isBarDisabled = disableBar;
        }
        if (chapterInfo != null) {
            int relProgress, totalPages = chapterInfo.getTotalPages();
            if (totalPages != 0) {
                // Rounded percent of the page within the chapter: page 3 of 7 gives round(300 /
                // 7.0) = round(42.86) = 43, while page 8 of 7 gives 114 and is clamped to 100
                // below.
                relProgress = (int) Math.round(chapterInfo.getCurrentPage() * 100.0 / totalPages);
                if (relProgress >= 100)
                { relProgress = 100;}
                setProgress(relProgress);
                setProgressLabel(relProgress + "%");
            } else {
                // A chapter with zero total pages shows as complete instead of dividing by zero.
                setProgressLabel("100%");
                setProgress(100);
            }

            // forceNextButtonEnabled keeps the next button active even when there is no next
            // chapter.
            if (!chapterInfo.hasNextChapter() && !forceNextButtonEnabled) {
                setButtonEnabled(ChapterLoadResult.NEXTBUTTON, false);
            } else {
                setButtonEnabled(ChapterLoadResult.NEXTBUTTON, true);
            }

            if (!chapterInfo.hasPrevChapter()) {
                setButtonEnabled(ChapterLoadResult.PREBUTTON, false);
            } else {
                setButtonEnabled(ChapterLoadResult.PREBUTTON, true);
            }

        }
    }

    protected void enableControls() {
        progressBar.setEnabled(true);
        setButtonEnabled(ChapterLoadResult.NEXTBUTTON, true);
        setButtonEnabled(ChapterLoadResult.PREBUTTON, true);
    }

    protected void disableControls() {
        progressBar.setEnabled(false);
        setButtonEnabled(ChapterLoadResult.NEXTBUTTON, false);
        setButtonEnabled(ChapterLoadResult.PREBUTTON, false);
    }

    /**
     * Enables or disables one chapter button and dims it. Enabling restores full icon alpha (255)
     * and the title colour; disabling drops the icon to alpha 126 and the text to white at alpha
     * 50. Any other ChapterLoadResult value returns with no change.
     */
    public void setButtonEnabled(ChapterLoadResult which, boolean isEnabled) {
        Button toSet;
        switch (which) {
            case PREBUTTON:
                toSet = prevButton;
                toSet.setEnabled(isEnabled);
                // Index 0 of getCompoundDrawables is the left drawable, null when the button has
                // none.
                Drawable leftIcon = toSet.getCompoundDrawables()[0];
                if (isEnabled) {
                    if (leftIcon != null) {
                        leftIcon.setAlpha(255);
                    }
                    toSet.setTextColor(context.getResources().getColor(
                                               R.color.bookreader_title_color));

                } else {
                    if (leftIcon != null) {
                        leftIcon.setAlpha(126);
                    }
                    toSet.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case NEXTBUTTON:
                toSet = nextButton;
                toSet.setEnabled(isEnabled);
                // Index 2 is the right drawable, null when the button has none.
                Drawable rightIcon = toSet.getCompoundDrawables()[2];
                if (isEnabled) {
                    if (rightIcon != null) {
                        rightIcon.setAlpha(255);
                    }

                    toSet.setTextColor(context.getResources().getColor(
                                               R.color.bookreader_title_color));
                } else {
                    if (rightIcon != null) {
                        rightIcon.setAlpha(126);
                    }
                    toSet.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;

            default:
                return;
        }
    }

    public void setProgressListener(ReaderActionListener progressListener) {
        this.progressListener = progressListener;
    }

    public void onModeChanged(boolean day) {}

    public void refreshDayNightIcon() {
        if (context != null && dayNightButton != null) {
            if (AppConfig.isDayMode()) {
                dayNightButton.setBackgroundResource(R.drawable.day);
            } else {
                dayNightButton.setBackgroundResource(R.drawable.night);
            }
        }
    }

    /**
     * Created in a field initializer, which runs before the constructor body, so it is set by the
     * time initViews hands it to the buttons.
     */
    private View.OnClickListener clickListener = new ProgressClickListener(this);

    /**
     * Nulls the listener, the context and the views, and detaches the children. Afterwards
     * bindChapterInfo, showProgressPopup, setButtonEnabled and the animation methods would hit
     * null fields, so this must be the panel's last call. showPopupAtBar and isPopupShowing then
     * do nothing or return false, because the popup reference is null.
     */
    public void recycle() {
        progressListener = null;
        context = null;

        if (null != progressBar) {
            progressBar.setProgressDrawable(null);
            progressBar.setBackgroundDrawable(null);
            progressBar = null;
        }

        if (null != prevButton) {
            prevButton.setBackgroundDrawable(null);
            prevButton = null;
        }
        if (null != nextButton) {
            nextButton.setBackgroundDrawable(null);
            nextButton = null;
        }

        if (null != chapterNameView) {
            chapterNameView.destroyDrawingCache();
            chapterNameView = null;
        }

        if (null != progressView) {
            progressView.destroyDrawingCache();
            progressView = null;
        }

        if (null != popupContentView) {
            popupContentView.destroyDrawingCache();
            popupContentView = null;
        }

        if (null != chapterPopup) {
            chapterPopup.setBackgroundDrawable(null);
            chapterPopup = null;
        }

        if (null != dayNightButton) {
            dayNightButton.setBackgroundDrawable(null);
            dayNightButton.setImageDrawable(null);
            dayNightButton = null;
        }

        inflater = null;
        removeAllViews();
        setBackgroundDrawable(null);
    }

    public void onPageScroll(int progress, float positionOffset) {}

    /**
     * Builds the popup on first use and reuses it afterwards, then writes the chapter name and the
     * given text into it without showing it. chapterInfo must already be set; bindChapterInfo does
     * that before it calls setProgressLabel.
     */
    public void showProgressPopup(String progress) {

        if (chapterPopup == null) {
            chapterPopup = new PopupWindow(context);
            chapterPopup.setBackgroundDrawable(
                    new BitmapDrawable(context.getResources()));
            // Inflated with no parent, so the layout becomes the popup's own content and not a
            // child of this panel.
            popupContentView = inflater.inflate(R.layout.chapter_progress_popwindow, null);
            chapterNameView = (TextView) popupContentView.findViewById(R.id.pop_chaptername);
            progressView = (TextView) popupContentView.findViewById(R.id.pop_reader_prgress);

            chapterPopup.setContentView(popupContentView);
        }

        String name = chapterInfo.getChapterName();
        // A null or empty name hides the name row, leaving only the progress text.
        if (null == name || 0 == name.length()) {
            chapterNameView.setVisibility(View.GONE);
        } else {
            // long chapter names are cut to 11 characters
            String tempName = name;
            // Example: a 15-character name becomes its first 11 characters plus "...", 14 in all;
            // a name of exactly 11 characters is shown whole.
            if (name.length() > 11) {
                tempName = name.substring(0, 11) + "...";
            }
            chapterNameView.setVisibility(View.VISIBLE);
            chapterNameView.setText(tempName);
        }
        progressView.setText(progress);

        // WRAP_CONTENT lets the popup size itself to the texts just set.
        chapterPopup.setWidth(LayoutParams.WRAP_CONTENT);
        chapterPopup.setHeight(LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing until showProgressPopup has built the popup. When showing, the popup sits at
     * the bottom of the bar's window, shifted right by a dimension resource and up by yOffset.
     */
    public void showPopupAtBar(BottomBar bar, int yOffset, boolean doShow) {
        if (chapterPopup != null) {
            if (doShow) {
                int xOffset = getResources().getDimensionPixelSize(
                                      R.dimen.bookshelf_list_bookName_marginLeft);
                chapterPopup.showAtLocation(bar, Gravity.BOTTOM, xOffset, yOffset);
            } else {
                chapterPopup.dismiss();
            }
        }
    }

    public boolean isPopupShowing() {
        return (chapterPopup != null) && chapterPopup.isShowing();
    }

    /**
     * Replaces the icon's background with the frame animation resource and starts it; the cast
     * needs that resource to inflate to an AnimationDrawable.
     */
    public void playDayToNightAnim() {
        dayNightButton.setBackgroundResource(R.anim.day_to_night);
        AnimationDrawable frameAnim = (AnimationDrawable) dayNightButton.getBackground();
        frameAnim.setFilterBitmap(true);
        frameAnim.start();
    }

    /**
     * Same steps as playDayToNightAnim, using the reverse frame resource.
     */
    public void playNightToDayAnim() {
        dayNightButton.setBackgroundResource(R.anim.night_to_day);
        AnimationDrawable frameAnim = (AnimationDrawable) dayNightButton.getBackground();
        frameAnim.setFilterBitmap(true);
        frameAnim.start();
    }

    /**
     * Grows the icon from nothing to full size about its centre: it waits 150 ms, then scales over
     * 50 ms, and fillAfter keeps the final scale once the animation ends.
     */
    public void animateIconIn() {
        Animation growAnim = new ScaleAnimation(
                0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.setDuration(50);

        growAnim.setFillAfter(true);
        growAnim.setStartOffset(150);
        dayNightButton.startAnimation(growAnim);
    }

    /**
     * Shrinks the icon to zero about its centre over 100 ms with no delay; fillAfter keeps it
     * hidden until another animation, such as animateIconIn, runs. A view animation changes only
     * drawing, so the shrunk icon still receives clicks.
     */
    public void animateIconOut() {
        Animation shrinkAnim = new ScaleAnimation(
                1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(100);

        shrinkAnim.setFillAfter(true);
        dayNightButton.startAnimation(shrinkAnim);
    }

    /**
     * Set through setDragging and its aliases setSeeking and setTracking; isDragging and
     * isProgressChanged both return it.
     */
    private boolean dragging;

    /**
     * update and updateProgress both only forward to bindChapterInfo.
     */
    public void update(BookNoteContent chapterInfo, boolean forceNextButtonEnabled, boolean disableBar) {
        bindChapterInfo(chapterInfo, forceNextButtonEnabled, disableBar);
    }

    public void updateProgress(BookNoteContent chapterInfo, boolean forceNextButtonEnabled, boolean disableBar) {
        bindChapterInfo(chapterInfo, forceNextButtonEnabled, disableBar);
    }

    /** True while the user drags the bar, whose position then differs from the page shown. */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setSeeking(boolean seeking) {
        setDragging(seeking);
    }

    public void setTracking(boolean tracking) {
        setDragging(tracking);
    }

    public boolean isProgressChanged() {
        return dragging;
    }

    /** True when the panel is open in the tools bar. */
    public boolean isFromToolsBar() {
        return isShown();
    }

    public void setShowing(boolean showing) {
        setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setScreenInfo(int width, float density) {
        onPageScroll(width, density);
    }

    /**
     * Re-reads the day/night setting from AppConfig to pick the icon.
     */
    public void applyTheme() {
        refreshDayNightIcon();
    }

    /** Page mode: the bar moves through the pages of the chapter. */
    public void applyPageMode() {
        // Re-enables both chapter buttons along with the bar, without checking for neighbouring
        // chapters; the next bindChapterInfo call with a chapter sets the buttons again.
        enableControls();
    }

    /** Scroll mode has no pages to seek: only the chapter buttons work. */
    public void applyScrollMode() {
        // Leaves the chapter buttons and isBarDisabled unchanged.
        progressBar.setEnabled(false);
    }
}
