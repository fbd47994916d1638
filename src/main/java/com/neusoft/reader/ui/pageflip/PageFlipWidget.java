/*
 * A View that shows the current page from the PageBufferPool and hands touches to a PageAnimation
 * picked by animationType. Touches must pass inputLocked and an optional PageFlipTouchFilter
 * before reaching the animation. The animation calls back through a WidgetFlipListener to redraw,
 * to ask pageListener whether a flip may start, and to turn taps in the regions from setPageRects
 * into flips. Page size, back colour and progress are kept here so rebuildAnimation can reapply
 * them to each new animation.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

public class PageFlipWidget extends View {
    public static final boolean SUPPORTS_LAYER_TYPE = Build.VERSION.SDK_INT >= 11;
    AnimationType animationType = AnimationType.ANIM_SLIDE;
    PageListener pageListener;
    private PageAnimation animation;
    private PageFlipTouchFilter touchHandler;
    private boolean inputLocked = false;
    private boolean flipDone = true;
    protected int pageWidth = 480;
    protected int pageHeight = 800;
    private float flipProgress = 0.0f;
    /**
     * One listener per widget, shared by every animation rebuildAnimation creates.
     */
    private PageFlipListener flipCallback = new WidgetFlipListener(this);
    private Context context;
    private int backColor = 0xFFAAAAAA;
    /**
     * Tap regions stay empty until setPageRects; an empty Rect contains no point, so taps flip
     * nothing before then.
     */
    Rect pageRect = new Rect(0, 0, 0, 0);
    Rect nextPageRect = new Rect(0, 0, 0, 0);
    Rect topRect = new Rect(0, 0, 0, 0);
    Rect bottomRect = new Rect(0, 0, 0, 0);
    Rect centerRect = new Rect(0, 0, 0, 0);

    public PageFlipWidget(Context context) {
        super(context);
        this.context = context;
        initAnimation();
    }

    public PageFlipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimation();
    }

    private void initAnimation() {
        setAnimationType(animationType);
    }

    public void setAnimationType(final AnimationType animationType) {
        // The constructors call this before any animation exists, so an animation exists once
        // construction ends; asking for the current type again keeps the current animation.
        if (this.animation == null
                || this.animation.getType() != animationType) {
            this.animationType = animationType;
            rebuildAnimation();
        }
    }

    public void setPageFlipListener(PageListener listener) {
        pageListener = listener;
    }

    public void setTouchFilter(PageFlipTouchFilter handler) {
        this.touchHandler = handler;
    }

    public void rebuildAnimation() {
        if (animation != null) {
            animation.release();
            animation = null;
        }
        // Hardware layer by default, software only for ANIM_SIMULATE; the default branch also
        // turns any other type into ANIM_SIMULATE.
        setHardwareLayer(PageFlipWidget.this);
        switch (animationType) {
            case ANIM_NONE:
                animation = new NoneAnimation(context, flipCallback);
                break;
            case ANIM_SLIDE:
                animation = new SlideAnimation(context, flipCallback);
                break;
            case ANIM_TRANSLAT:
                animation = new TranslateAnimation(context, flipCallback);
                break;
            case ANIM_SIMULATE:
            default:
                animationType = AnimationType.ANIM_SIMULATE;
                animation = new SimulateAnimation(context, flipCallback);
                setSoftwareLayer(PageFlipWidget.this);
        }
        // Reapply the widget's stored settings, since a fresh animation starts from its own
        // defaults.
        animation.setBackColor(backColor);
        animation.setPageSize(pageWidth, pageHeight);
        animation.setProgress(flipProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked input, or a touch filter rejecting the event, leaves the event to the default
        // View handling.
        if (animation == null || inputLocked) {
            return super.onTouchEvent(event);
        }
        if (touchHandler != null
                && !touchHandler.accept(PageFlipWidget.this, event)) {
            return super.onTouchEvent(event);
        }
        return animation.onTouch(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (animation.isRunning()) {
            animation.drawFrame(canvas);
        } else {
            drawCurrentPage(canvas);
        }
    }

    public void drawCurrentPage(Canvas canvas) {
        // isEmpty is checked first so that drawing before any buffer exists does not allocate one
        // through getBuffer; a missing or recycled bitmap draws nothing.
        PageBuffer pageBuffer = PageBufferPool.getInstance() != null && !PageBufferPool.getInstance().isEmpty() ? PageBufferPool
                .getInstance().getBuffer(PageSlot.CUR_PAGE) : null;
        Bitmap mBitmap = null;
        if (pageBuffer != null) {
            mBitmap = pageBuffer.getBitmap();
            if (mBitmap != null && !mBitmap.isRecycled()) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }
    }

    public void setDayNightMode(int duration) {
        if (animation != null) {
            // Starts the animation's cross-fade from the current page bitmap to the next one. The
            // fade lasts 900 ms, and duration is handed to the listener rather than timing the
            // fade.
            animation.startAutoFlip(duration);
        }
    }

    public boolean isFlipping() {
        return animation != null ? animation.isAutoFlipping() : false;
    }

    public void pauseAnimation() {
    }

    public void setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        if (animation != null) {
            animation.setPageSize(pageWidth, pageHeight);
        }
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        if (animation != null) {
            animation.setBackColor(backColor);
        }
    }

    public void setDebugMode(boolean debug) {
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    /**
     * Text selection takes the touches, so no page is flipped while it is on.
     */
    public void setSelectionMode(boolean selectionMode) {
        setInputLocked(selectionMode);
    }

    /**
     * Cleared when the reader allows a flip to start; the reader sets it again once the flip has
     * finished.
     */
    public void setFlipDone(boolean flipDone) {
        this.flipDone = flipDone;
    }

    public boolean isFlipDone() {
        return flipDone;
    }

    public void abortFlip() {
        if (animation != null) {
            animation.abortFlip();
        }
    }

    public void flipPage(PageSlot direction) {
        if (animation != null) {
            // Any flip in progress is finished and reported first, so the new flip starts from a
            // clean state.
            animation.abortFlip();
            animation.flipTo(direction);
        }
    }

    public void setPageRects(Rect topLeft, Rect bottomLeft, Rect topRight, Rect bottomRight) {
        // Builds five tap regions from four corner rectangles. Example: corners 100 px square on a
        // 480 by 800 page give center (100,100,380,700), left strip (0,0,100,800), right strip
        // (380,0,480,800), top (100,0,380,100) and bottom (100,700,380,800).
        centerRect.set(topLeft.right, topLeft.bottom, topRight.left, bottomRight.top);
        pageRect.set(topLeft.left, topLeft.top, bottomLeft.right, bottomLeft.bottom);
        nextPageRect.set(topRight.left, topRight.top, bottomRight.right, bottomRight.bottom);
        topRect.set(topLeft.right, topLeft.top, topRight.left, topRight.bottom);
        bottomRect.set(bottomLeft.right, bottomLeft.top, bottomRight.left, bottomRight.bottom);
    }

    public static void setSoftwareLayer(View v) {
        try {
            // Looked up by reflection so this also runs where View lacks setLayerType. There
            // findMethod returns null and nothing changes, and any invocation error is ignored.
            Method set = findMethod(View.class, "setLayerType", Integer.TYPE, Paint.class);
            if (set != null) {
                set.invoke(v, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            // ignore errors
        }
    }

    public static void setHardwareLayer(View v) {
        try {
            Method set = findMethod(View.class, "setLayerType", Integer.TYPE, Paint.class);
            if (set != null) {
                set.invoke(v, View.LAYER_TYPE_HARDWARE, null);
            }
        } catch (Exception e) {
            // ignore errors
        }
    }

    private static Method findMethod(Class targetClass, String name, Class ... params) {
        Method theMethod = null;
        try {
            theMethod = targetClass.getMethod(name, params);
        } catch (NoSuchMethodException ignore) {
        }
        return theMethod;
    }

    public void stopFlip() {
        if (animation != null) {
            // The animation drops any drag and disables itself, while the widget's own lock is
            // lifted so events reach the animation again.
            animation.lockTouch();
        }
        inputLocked = false;
    }

    public boolean isIdle() {
        return (animation == null || !animation.isRunning());
    }

    public void setFlipProgress(float flipProgress) {
        // Stored as well so a rebuilt animation gets the same value.
        this.flipProgress = flipProgress;
        if (animation != null) {
            animation.setProgress(flipProgress);
        }
    }

    public void recycle() {
        // Rects, animation, context and pageListener are dropped, so the widget must not handle
        // touches or draws afterwards.
        pageRect = null;
        nextPageRect = null;
        topRect = null;
        bottomRect = null;
        centerRect = null;
        if (animation != null) {
            animation.release();
            animation = null;
        }
        context = null;
        pageListener = null;
    }
}
