/*
 * Lays its children side by side, each one container wide, and lets the user drag horizontally
 * between them, snapping to a screen with a Scroller animation. onInterceptTouchEvent decides from
 * where a gesture starts and how far it moves whether to take it over. onTouchEvent then follows
 * the finger and picks a target screen on release, while computeScroll drives the animation. Each
 * scroll position feeds onScrollChanged, which scales and fades the first two children, and
 * scrollTo switches a hardware layer on while between screens. Screen changes are sent as messages
 * to the Handler given at construction.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nineoldandroids.view.ViewHelper;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.dragview.LayerTypeRunnable;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

/**
 * ScrollLayout container
 */
public class SlidingView extends ViewGroup
{

    /**
     * Animates snaps between screens; computeScroll applies its offsets frame by frame.
     */
    private Scroller scroller;
    /**
     * Index of the screen last snapped to or set; the resting scroll position is currentScreen *
     * screenWidth.
     */
    private int currentScreen;

    private float lastX;
    private float lastY;
    /**
     * Set when a gesture starts in the region allowed to begin a drag, or when it interrupts a
     * running snap. onTouchEvent moves the content only while this is true.
     */
    private boolean dragging;

    private ViewGroup leftView;
    private ViewGroup rightView;

    /**
     * Thresholds derived from the device screen width in onMeasure. For example, a 1080 px screen
     * gives third 360, two thirds 720, half 540, quarter 270 and three quarters 810.
     */
    private int thirdWidth;
    private int twoThirdsWidth;
    private int screenWidth;
    private int quarterWidth;
    private int threeQuarterWidth;
    private int halfWidth;

    public final int touchSlop = 12; // 触屏移动阀值-水平移动像素
    private int touchState = 0; // 触屏移动判断变量――0：第一步，用于判断是否在屏幕内部滑动。1：第二部，用于判断是否响应或拦截某一个View

    /**
     * Receives screen-change messages from postScreenChange; only the three-argument constructor
     * sets it.
     */
    private Handler handler = null;

    public SlidingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        dragging = false;
        scroller = new Scroller(context);
        currentScreen = 0;
        initBackground();
    }

    public SlidingView(Context context, AttributeSet attrs, Handler handler)
    {
        this(context, attrs, 0);
        this.handler = handler;
        initBackground();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childLeft = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE)
            {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions must be EXACTLY, because each child is given the container's exact size
        // and screens are addressed as multiples of that width.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        // 测量子视图
        int count = getChildCount();

      for (int i = 0; i < count; i++)
        {
            View childView = getChildAt(i);
            // Each child receives the container's own specs, so every child is exactly one
            // container wide and lays out at the next multiple of that width.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Re-applies the scroll offset for the current screen so that a size change keeps that
        // screen in view.
        scrollTo(currentScreen * width, 0);
        // Child 0 and child 1 are the panels transformed in onScrollChanged; these casts require
        // both to be ViewGroups.
        leftView = (ViewGroup) getChildAt(0);
        rightView = (ViewGroup) getChildAt(1);
        // Thresholds and snap targets use the device screen width rather than the measured width;
        // the two agree when this view spans the full screen width.
        screenWidth = DeviceInfo.getScreenWidth();

        thirdWidth = screenWidth / 3;
        twoThirdsWidth = thirdWidth << 1;
        halfWidth = screenWidth >> 1;
        quarterWidth = screenWidth >> 2;
        threeQuarterWidth = quarterWidth * 3;
    }

    /**
     * The analytics event depends on the screen being left, taken before the move, and is logged
     * even when the target equals the current position and no scroll happens. Leaving screen 1
     * also silently refreshes the bookstore view of the LocalMainActivity instance.
     */
    public void smoothScrollToScreen(int screenIndex)
    {
        // 记录跳转行为
        if (this.currentScreen == 0)
        {
            Analytics.onEvent(ContextUtil.getContext(), "bookshelf_slideToBookstore");
        }
        else if (1 == this.currentScreen)
        {
            Analytics.onEvent(ContextUtil.getContext(), "bookstore_slideToBookshelf");
            LocalMainActivity.getInstance().getBookStoreView().silentRefresh();
        }

        if (getScrollX() != (screenIndex * screenWidth))
        {
            // The duration in milliseconds equals the distance in pixels, so a full 1080 px move
            // takes 1080 ms and a 200 px settle takes 200 ms.
            int delta = screenIndex * screenWidth - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
            // currentScreen and the posted message change before the animation runs, so the
            // handler sees the target screen immediately.
            this.currentScreen = screenIndex;
            postScreenChange();
            invalidate();
        }
    }

    private void postScreenChange()
    {
        // Sends what 111 with the new screen index in arg1.
        Message m = handler.obtainMessage();
        m.arg1 = currentScreen;
        m.what = 111;
        handler.sendMessage(m);
    }

    public void setCurrentScreen(int position)
    {
        // Clamps the index into 0 to childCount-1; for example, 5 with two children becomes 1. It
        // then jumps without animation and still posts a screen-change message.
        position = Math.max(0, Math.min(position, getChildCount() - 1));
        currentScreen = position;
        postScreenChange();
        scrollTo(position * screenWidth, 0);
    }

    public int getCurrentScreen()
    {
        return currentScreen;
    }

    @Override
    public void computeScroll()
    {
        // While the scroller runs, each frame scrolls to its current position and schedules
        // another redraw; once it finishes, no further redraw is requested.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int eventAction = event.getAction();
        float touchX = event.getX();
        switch (eventAction)
        {
            case MotionEvent.ACTION_DOWN:

                // Touching during a snap stops it where it is and lets the finger take over.
                if (!scroller.isFinished())
                {
                    scroller.abortAnimation();
                    dragging = true;
                }
                lastX = touchX;

                break;
            case MotionEvent.ACTION_MOVE:

                if (dragging)
                {
                    // A positive distance means the finger moved left, which raises scrollX toward
                    // screen 1.
                    int moveDistance = (int) (lastX - touchX);
                    lastX = touchX;
                    if (moveDistance != 0)
                    {
                        touchState = 1;
                    }
                    if (moveDistance < 0)
                    {
                        // A leftward step is applied only while scrollX is above 0, and a
                        // rightward step only while it is below screenWidth. The test is made
                        // before the step, so one large move can pass the edge by up to that step.
                        if (getScrollX() > 0)
                        {
                            scrollBy(moveDistance, 0);
                        }
                    }
                    else if (moveDistance > 0)
                    {
                        if (screenWidth - getScrollX() > 0)
                        {
                            scrollBy(moveDistance, 0);
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:

                // Snaps only if the gesture became a horizontal drag.
                if (touchState == 1 && dragging)
                {
                    // The target rounds scrollX with a bias that depends on the starting screen,
                    // so a drag past a quarter screen in either direction changes screen. On a
                    // 1080 px screen, starting from 0, scrollX 300 gives (300+810)/1080 = 1.
                    // Starting from 1, scrollX 780 gives (780+270)/1080 = 0.
                    int direction = getScrollX();
                  if (currentScreen == 0)
                    {
                        smoothScrollToScreen((direction + threeQuarterWidth) / screenWidth);

                  }
                  else if (1 == currentScreen)
                  {
                        smoothScrollToScreen((direction + quarterWidth) / screenWidth);
                  }
                  else
                  {
                      // Any other screen index uses plain rounding to the nearest screen.
                      smoothScrollToScreen((direction + halfWidth) / screenWidth);
                  }
                }

                touchState = 0;
                dragging = false;

                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                dragging = false;

                break;
            default:
                break;
        }
        // Consumes every event so that the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // While AppConfig locks sliding, no gesture is taken over and children receive all
        // touches.
        if (AppConfig.isSlidingLocked())
        {
            return false;
        }

        int action = event.getAction();
        // Once a drag has been claimed, further moves skip re-evaluation and keep returning true.
        if (action == MotionEvent.ACTION_MOVE && touchState != 0)
        {
            // 已经截获滚动
        }
        else
        {
            float touchX = event.getX();
            float touchY = event.getY();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    // A touch that lands during a running snap is claimed at once.
                    touchState = scroller.isFinished() ? 0 : 1;
                    // A drag may start only from the right third of screen 0 or the left third of
                    // screen 1. On a 1080 px screen that means x > 720 on screen 0 or x <= 360 on
                    // screen 1; other screens leave dragging unchanged.
                    if (0 == currentScreen)
                    {
                        if (touchX > twoThirdsWidth)
                        {
                            dragging = true;
                        }
                        else
                        {
                            dragging = false;
                        }
                    }
                    else if (1 == currentScreen)
                    {
                        if (touchX > thirdWidth)
                        {
                            dragging = false;
                        }
                        else
                        {
                            dragging = true;
                        }
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragging)
                    {
                        int xDiff = (int) Math.abs(touchX - lastX);
                        int yDiff = (int) Math.abs(touchY - lastY);
                        // The gesture is claimed only after moving more than 12 px horizontally
                        // and further horizontally than vertically, so vertical scrolling inside a
                        // panel stays with the child.
                        if (xDiff > touchSlop && xDiff > yDiff)
                        {
                            touchState = 1;
                        }
                    }
            }
        }

        // Returning true sends the rest of the gesture to onTouchEvent.
        return touchState != 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        super.onScrollChanged(x, y, oldx, oldy);
        TrackLog.debug("zh.d", "SlidingView onScrollChanged");
        // positionProgress runs from 0 on screen 0 to 1 on screen 1. At 0.5 the left panel is
        // scaled to 0.85, faded to alpha 0.8 and shifted right by 0.35 screen widths, while the
        // right panel, pivoting on its left edge at mid-height, is scaled to 0.9.
        float positionProgress = x * 1.0f / screenWidth;
        float scaleLeftPage = 1.0f - 0.3f * positionProgress;
        float scaleRightPage = 0.8f + 0.2f * positionProgress;
        float positionProgressReversed = 1.0f - positionProgress;
        if (leftView != null)
        {
            ViewHelper.setScaleX(leftView, scaleLeftPage);
            ViewHelper.setScaleY(leftView, scaleLeftPage);
            ViewHelper.setAlpha(leftView, 0.6f + (0.4f * positionProgressReversed));
            ViewHelper.setTranslationX(leftView, positionProgress * screenWidth * 0.7f);
        }
        if (rightView != null)
        {
            ViewHelper.setPivotX(rightView, 0.0f);
            ViewHelper.setPivotY(rightView, rightView.getHeight() / 2);
            ViewHelper.setScaleX(rightView, scaleRightPage);
            ViewHelper.setScaleY(rightView, scaleRightPage);
        }
    }

    /**
     * 初始化最底层的背景图
     */
    private void initBackground()
    {
        try
        {
            Bitmap bitmap;
            // Chooses the BitmapLoader decode arguments by screen width, under 480 px versus
            // wider.
            if (DeviceInfo.getScreenWidth() < 480)
            {

                bitmap = BitmapLoader
                    .decodeResource(R.drawable.sliding_view_background, 2, true, true);
            }
            else
            {
                bitmap = BitmapLoader.decodeResource(R.drawable.sliding_view_background,
                    1, true, true);
            }
            // setBackground exists only from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)

                setBackground(new BitmapDrawable(this.getResources(), bitmap));

            else
                setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));

        }

        catch (OutOfMemoryError e)
        {
            // A failed decode, including OutOfMemoryError, is printed and leaves the view without
            // this background.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


	/**
	 * Every scroll passes through here, including scroller frames and scrollBy, so the layer type
	 * follows the position.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		updateLayerType();
	}

	public void updateLayerType()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

			int layerType = View.LAYER_TYPE_NONE; //默认不开启
			// A hardware layer is used only while strictly between 0 and screenWidth, where the
			// panels are being transformed, and is dropped once the view rests at either end.
			if(getScrollX() != 0 && getScrollX() != screenWidth){
				layerType = View.LAYER_TYPE_HARDWARE; //开启
			}

			//进行更新
			if(layerType != getLayerType()){
				// The change is posted to the view's handler rather than applied inside the scroll
				// call, and only when it differs from the current layer type.
				getHandler().post(new LayerTypeRunnable(SlidingView.this, layerType));
			}
		}
	}

}
