/*
 * Hosts an activity's content, and optionally a side view, as children laid out side by side, and
 * lets the user drag them sideways from a screen edge. onInterceptTouchEvent decides whether a
 * gesture that starts in an edge zone becomes a drag. onTouchEvent then passes each movement to
 * performDrag, which scrolls within bounds fixed by the first movement. On release,
 * computeFlingTarget picks 0 or minus the width, smoothScrollTo animates there through the
 * Scroller, and computeScroll steps it until finishScroll reports a full close. Positions set by
 * drags and animation frames are turned into page offsets for the PageScrollListener and an alpha
 * for the background view.
 */
package com.obletec.bplusc.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ContentWraperView extends ViewGroup {
	/**
	 * When false, both touch handlers return false at once, so every touch goes to the children.
	 */
	private boolean slidingEnabled;
	/**
	 * Set when the current gesture is ruled out as a drag, either because the down was outside the
	 * edge zones or because the motion was mostly vertical; intercept then declines until the next
	 * down.
	 */
	private boolean isDragPending;
	/**
	 * True while this view owns the gesture; cleared by resetTouch and by up or cancel in
	 * onInterceptTouchEvent.
	 */
	private boolean isBeingDragged;
	/**
	 * Records at release whether scrollX was past openThreshold; finishScroll clears it when the
	 * animation does not end fully closed.
	 */
	private boolean isOverThreshold;
	/**
	 * Whether performDrag has already fixed minScrollX and maxScrollX for this gesture;
	 * onTouchEvent clears it on every up and cancel.
	 */
	private boolean boundsInitialized;
	/**
	 * Enables right-edge drags and the positive scroll range that reveals the side view.
	 */
	private boolean sideViewEnabled;
	private VelocityTracker velocityTracker;
	/**
	 * True from the start of a smooth scroll until finishScroll; a down arriving in that time is
	 * refused.
	 */
	private boolean isAnimating;
	private int activePointerId;
	/**
	 * Pixels the content must be moved right (negative scrollX) for a slow release to close it.
	 */
	private int closeThreshold;
	/**
	 * A touch with x below this can start a left-edge drag.
	 */
	private int edgeZone;
	/**
	 * Positive scrollX beyond which the side view hint counts as reached.
	 */
	private int openThreshold;
	/**
	 * A touch with x above this can start a right-edge drag when the side view is enabled.
	 */
	private int rightEdgeZone;
	private int minFlingDistance;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Clamp range for scrollX during the current drag, set by performDrag.
	 */
	private int minScrollX;
	private int maxScrollX;
	private float touchSlop;
	/**
	 * Reference x for the next movement delta; performDrag adds the sub-pixel remainder to it.
	 */
	private float lastX;
	private float initialX;
	private float initialY;
	private View backgroundView;
	private View sideView;
	private Scroller scroller;
	private SlideCloseListener slideCloseListener;
	private DragListener dragListener;
	private PageScrollListener pageScrollListener;
	static final int ALPHA_OPAQUE = 0xFF;
	private static final int INVALID_POINTER = -1;
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;
	/**
	 * Shared by every instance; gives the settle animation a quintic ease-out.
	 */
	private static final Interpolator SCROLL_INTERPOLATOR = new QuintOutInterpolator();

	public ContentWraperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ContentWraperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContentWraperView(Context context) {
		super(context);
		init();
	}

	/**
	 * Called by every constructor. Turns dp thresholds into pixels using screen density, so at
	 * density 2 the left edge zone is 300 px and the close threshold 600 px; setLeftThresholds and
	 * setRightThresholds replace these values.
	 */
	private void init() {
		setWillNotDraw(false);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);

		final float density = getContext().getResources().getDisplayMetrics().density;
		scroller = new Scroller(getContext(), SCROLL_INTERPOLATOR);

		final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
		minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);

		// Set threshold
		minFlingDistance = (int) (35 * density);
		edgeZone = (int) (150 * density);
		closeThreshold = (int) (300 * density);
		// Measured from the screen width rather than the view width: on a 1080 px screen at
		// density 3 this gives 1080 - 600 = 480.
		rightEdgeZone = getContext().getResources().getDisplayMetrics().widthPixels-(int) (200 * density);
		openThreshold = (int) (200 * density);

	}

	/**
	 * Removes every child first, including any side view added earlier, then adds the content
	 * sized MATCH_PARENT (-1) in both directions.
	 */
	public void setContent(View contentView) {
		removeAllViews();
		final ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(- 1, - 1);
		addView(contentView, defaultParams);
	}

	/**
	 * onPositionChanged sets the alpha of this view's background drawable, so the view must have a
	 * background.
	 */
	public void setBackgroundView(View backgroundView) {
		this.backgroundView = backgroundView;
	}

	/**
	 * Only stores the view; setSideViewEnabled(true) is what adds it as a child.
	 */
	public void setSideView(View sideView) {
		this.sideView = sideView;
	}

	/**
	 * Decides whether this view takes a gesture away from its children. A down in an edge zone
	 * leaves the gesture open, and a later move past the slop that is mostly horizontal and heads
	 * away from that edge starts the drag. From then on the method returns true, the children
	 * receive a cancel, and onTouchEvent gets the rest of the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if( ! slidingEnabled) { return false; }

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			// 系统回收控制权
			isBeingDragged = false;
			isDragPending = false;
			return false;
		}

		if(action != MotionEvent.ACTION_DOWN) {
			// 用户第一次触动事件已经取得控制权
			if(isBeingDragged) { return true; }
			// A drag was already ruled out for this gesture
			if(isDragPending) { return false; }
		}

		switch(action) {
			case MotionEvent.ACTION_DOWN:
				lastX = initialX = ev.getX();
				initialY = ev.getY();
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				// Dragging can only start from an edge zone
				if(isInEdgeZone(initialX)) {
					// Both flags are cleared so the move branch below can still start a drag.
					isDragPending = isBeingDragged = false;
				} else {
					// Outside the edge zones the whole gesture is left to the children.
					isDragPending = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				final int activePointerId = this.activePointerId;
				// 查找指定pointer
				if(activePointerId == INVALID_POINTER) { break; }

				// If the pointer cannot be read, x and y fall back to 0.
				float x = 0;
				float y;
				try {
					final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
					x = MotionEventCompat.getX(ev, pointerIndex);
					y = MotionEventCompat.getY(ev, pointerIndex);
				} catch(Exception e) {
					e.printStackTrace();
					y = 0;
				}

				final float dx = x - lastX;
				final float xDiff = Math.abs(dx);
				final float yDiff = Math.abs(y - initialY);

				// A drag needs horizontal travel past the slop that beats vertical travel and
				// moves away from its edge: with slop 16, a move of dx = +30 and dy = 10 at x =
				// 100 inside a 450 px left zone qualifies.
				if(xDiff > touchSlop && xDiff > yDiff && isEdgeSwipe(x, dx)) {
					isBeingDragged = true;
					setScrollState(SCROLL_STATE_DRAGGING);
					// Sets lastX one slop past the down point in the drag direction, so the first
					// delta in performDrag leaves out the slop and the content does not jump.
					lastX = dx > 0 ? initialX + touchSlop : initialX - touchSlop;
				} else if(yDiff > touchSlop) {
					// Vertical movement, leave the gesture to the children
					isDragPending = true;
				}

				if(isBeingDragged && isDragBlocked(x)) {
					// Blocking a drag has no effect here
				}
				break;
		}
		return isBeingDragged;
	}

	private boolean isDragBlocked(float x) {
		return false;
	}

	private void setScrollState(int state) {
	}

	/**
	 * Drives the drag once this view owns the gesture. Every event is added to the velocity
	 * tracker, and moves reach performDrag as deltas from lastX. On up, the release velocity and
	 * the travel since initialX choose where to settle. A second finger takes over tracking, and a
	 * pointer up re-reads lastX from the tracked pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if( ! slidingEnabled) {
			return false;
		}
		final int action = ev.getAction();

		// Created on demand; resetTouch recycles it and sets it to null.
		if(velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Returning false on a down during a settle animation means the rest of that
				// gesture is not delivered here.
				if(isAnimating) { return false; }
				activePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
				lastX = initialX = ev.getX();
				// A down reaches this method only when no child consumed it, so a drag starts at
				// once if the touch is in an edge zone.
				isBeingDragged = isInEdgeZone(initialX);
				break;

			case MotionEvent.ACTION_MOVE:
				if(isBeingDragged) {
					// findPointerIndex sets activePointerId to INVALID_POINTER when the pointer is
					// gone, and the next check relies on that.
					final int activePointerIndex = findPointerIndex(ev, activePointerId);
					if(activePointerId == INVALID_POINTER) { break; }
					final float x = MotionEventCompat.getX(ev, activePointerIndex);
					final float dx = x - lastX;
					lastX = x;
					performDrag(dx);
				}

				break;

			case MotionEvent.ACTION_UP:

				if(isBeingDragged) {

					// Stored before the animation so finishScroll knows whether the release was
					// past openThreshold.
					isOverThreshold = isPastOpenThreshold();

					if(isOverThreshold && dragListener != null) {
						dragListener.onDragFinished();
					}

					final VelocityTracker velocityTracker = this.velocityTracker;
					// Velocity in pixels per second, capped at maxFlingVelocity; a positive value
					// means the finger moved right.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

					final int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
					final int activePointerIndex = findPointerIndex(ev, activePointerId);
					if(activePointerId != INVALID_POINTER) {
						final float x = MotionEventCompat.getX(ev, activePointerIndex);
						final int totalDelta = (int) (x - initialX);
						smoothScrollTo(computeFlingTarget(initialVelocity, totalDelta), 0, initialVelocity);
					} else {
						// Without a tracked pointer the content returns to 0.
						smoothScrollTo(0, 0, initialVelocity);
					}
					activePointerId = INVALID_POINTER;

					resetTouch();
				}
				// The next gesture computes its drag bounds from its own first movement.
				boundsInitialized = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				if(isBeingDragged) {
					activePointerId = INVALID_POINTER;
					resetTouch();
				}
				boundsInitialized = false;
				break;

			// The new finger takes over, and lastX moves to it so the next delta does not jump.
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				lastX = x;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int activePointerIndex = findPointerIndex(ev, activePointerId);
				if(activePointerId != INVALID_POINTER) {
					final float x = MotionEventCompat.getX(ev, activePointerIndex);
					lastX = x;
				}
				break;
			}
		}

		return true;
	}

	/**
	 * Scrolls the content by the given horizontal movement, clamped to the drag bounds
	 * chosen by the first movement of the gesture.
	 */
	private void performDrag(float dx) {
		if( ! boundsInitialized) {
			// A first movement to the left with the side view enabled allows scrollX from 0 to the
			// width, revealing the side view; otherwise it ranges from minus the width to 0. With
			// width 1080 and a first dx of +20 the range is [-1080, 0].
			if( ! (dx > 0) && sideViewEnabled) {
				minScrollX = 0;
				maxScrollX = getMeasuredWidth();
			} else {
				minScrollX = - getMeasuredWidth();
				maxScrollX = 0;
			}
			boundsInitialized = true;
		}

		// scrollX moves opposite to the finger: dragging right by 20 from 0 gives -20.
		float scrollX = getScrollX() - dx;

		scrollX = Math.max(minScrollX, scrollX);
		scrollX = Math.min(maxScrollX, scrollX);

		final int iX = (int) scrollX;

		// Keeps the fraction dropped by the int cast: scrollX -20.6 gives iX -20 and adds -0.6 to
		// lastX, so the next delta carries it on.
		lastX += scrollX - iX;
		if(dragListener != null) {
			// The hint reads the scroll position from before this step's scrollTo.
			dragListener.onDragHintChanged(sideView, isPastOpenThreshold());
		}
		scrollTo(iX, getScrollY());
		onPositionChanged(iX);

		setScrollState(SCROLL_STATE_SETTLING);
	}

	/**
	 * Animates from the current scroll to (x, y). The duration is 4 × 1000 × distance / |velocity|
	 * ms, capped at 600, or 600 when there is no velocity. With width 1080 and dx -540 the ratio
	 * is 0.5 and distance is 540, so a velocity of 5000 px/s gives 4 × 108 = 432 ms.
	 */
	private void smoothScrollTo(int x, int y, int velocity) {

		if(getChildCount() == 0) {
			return;
		}

		int sx = getScrollX();
		int sy = getScrollY();
		int dx = x - sx;
		int dy = y - sy;
		// Nothing to animate; finishScroll clears isAnimating.
		if(dx == 0 && dy == 0) {
			finishScroll();
			return;
		}

		isAnimating = true;
		setScrollState(SCROLL_STATE_SETTLING);

		final int width = getMeasuredWidth();
		final int halfWidth = width / 2;
		final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / getMeasuredWidth());
		// distance runs from about 0.77 to 1.23 times halfWidth as the ratio goes from 0 to 1.
		final float distance = halfWidth + halfWidth * distortInterpolation(distanceRatio);

		int duration;
		velocity = Math.abs(velocity);
		if(velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageDelta = (float) Math.abs(dx) / getMeasuredWidth();
			final int pageDuration = (int) ((pageDelta + 1) * 100);
			duration = 600;
		}
		duration = Math.min(duration, 600);

		// Any running animation is dropped before the new one starts.
		scroller.abortAnimation();
		scroller.startScroll(sx, sy, dx, dy, duration);
		invalidate();
	}

	/**
	 * Maps t in [0, 1] to a sine between about -0.233 and 0.233, which is zero at t = 0.5.
	 */
	float distortInterpolation(float t) {
		// 0.4712389167638204 == 0.3f * PI / 2
		return (float) Math.sin((float) ((t - 0.5f) * 0.4712389167638204));
	}

	/**
	 * Called by the framework while drawing. Each call advances the Scroller, applies its position
	 * and invalidates to ask for the next frame; once the Scroller is done, finishScroll ends the
	 * animation.
	 */
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			if(oldX != x || oldY != y) {
				scrollTo(x, y);
				onPositionChanged(x);
			}

			invalidate();
			return;
		}

		finishScroll();
	}

	/**
	 * After a smooth scroll it reports a full close to the SlideCloseListener, otherwise clears
	 * isOverThreshold, then sends the idle state to the page listener. With no animation running
	 * it only clears isAnimating.
	 */
	private void finishScroll() {

		if(isAnimating) {
			// Done smooth animating, stop actions
			scroller.abortAnimation();
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();

			final int dx = Math.abs(oldX - x);
			final int dy = Math.abs(oldY - y);

			// Update scroll position
			if((dx > 0 && dx < 1) || (dy > 0 && dy < 1)) {
				scrollTo(x, y);
			}

			// Fully closed means scrollX is at or below minus the width, such as -1080 for a 1080
			// px view.
			if(isFullyClosed()) {
				if(slideCloseListener != null) {
					slideCloseListener.onSlideClosed();
				}
			} else {
				// Reset drag hints
				if(isOverThreshold) {
					isOverThreshold = false;
				}
			}

			if(pageScrollListener != null) {
				pageScrollListener.onScrollStateChanged(SCROLL_STATE_IDLE);
			}
		}

		isAnimating = false;
	}

	/**
	 * Splits a scroll x into page, fraction and pixel offset: -540 in a 1080 px view gives page 0,
	 * offset -0.5 and offsetPixels -540. The background alpha rises from 0 at minus the width to
	 * 255 at 0, so -540 gives 127. The view must have a nonzero width, because the page index
	 * divides by it.
	 */
	private void onPositionChanged(int position) {
		final int width = getWidth();
		final int page = position / width;
		final int positionOffset = position % width;
		final float offset = (float) positionOffset / width;

		// Update the content view background
		if(backgroundView != null) {
			backgroundView.getBackground().setAlpha((int) (ALPHA_OPAQUE * ((float) position / width + 1)));
		}

		dispatchPageScrolled(page, offset, positionOffset);
	}

	protected void dispatchPageScrolled(int position, float offset, int offsetPixels) {
		if(pageScrollListener != null) {
			pageScrollListener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	/**
	 * Takes the full size the parent offers and measures every child at exactly that size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int width = getDefaultSize(0, widthMeasureSpec);
		final int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		final int contentWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
		final int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
		final int count = getChildCount();
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(contentWidthSpec, contentHeightSpec);
		}
	}

	/**
	 * Places the children side by side from x = 0, so a side view added after the content sits at
	 * [width, 2·width) and a scrollX between 0 and width reveals it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int left = 0;
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			final int right = left + child.getMeasuredWidth();
			child.layout(left, 0, right, child.getMeasuredHeight());
			left = right;
		}
	}

	// Calculate based on action down position
	private int computeFlingTarget(int velocity, int totalDelta) {
		final int currentPosition = getScrollX();
		int targetPosition = 0;

		final boolean isQuickFling = Math.abs(totalDelta) > minFlingDistance && Math.abs(velocity) > minFlingVelocity;
		if(isQuickFling) {
			// Quick fling
			if(currentPosition < 0 && velocity > 0) {
				// When dragging to right side
				targetPosition = - getMeasuredWidth();
			}
		} else {
			// Slow drag
			if(currentPosition < 0 && Math.abs(currentPosition) > closeThreshold) {
				targetPosition = - getMeasuredWidth();
			}
		}

		return targetPosition;
	}

	/**
	 * When the pointer is missing from the event it also marks activePointerId invalid, and
	 * callers test that field rather than the returned index.
	 */
	private int findPointerIndex(MotionEvent ev, int id) {
		final int pointerIndex = MotionEventCompat.findPointerIndex(ev, id);
		if(pointerIndex == -1) {
			activePointerId = INVALID_POINTER;
		}
		return pointerIndex;
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	/**
	 * Resets the drag state and releases the velocity tracker
	 */
	private void resetTouch() {
		isBeingDragged = false;
		isDragPending = false;
		activePointerId = INVALID_POINTER;
		if(velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private boolean isFullyClosed() {
		return getScrollX() + getMeasuredWidth() <= 0;
	}

	/**
	 * The drag is restricted to the left edge zone, or the right edge zone when the side view is enabled.
	 *
	 * @param edge
	 *            The initial edge x to test
	 * @return true if the edge is draggable
	 */
	private boolean isInEdgeZone(float edge) {
		return edge < edgeZone || (sideViewEnabled && edge > rightEdgeZone);
	}

	/**
	 * Like isInEdgeZone, but the motion must also head away from that edge: rightward in the left
	 * zone, leftward in the right zone.
	 */
	private boolean isEdgeSwipe(float x, float dx) {
		return (dx > 0 && x < edgeZone) || (sideViewEnabled && dx < 0 && x > rightEdgeZone);
	}

	/**
	 * Only a pull toward the side view counts; a negative scrollX never does.
	 */
	private boolean isPastOpenThreshold() {
		return getScrollX() > openThreshold;
	}

	public void setSlideCloseListener(SlideCloseListener listener) {
		this.slideCloseListener = listener;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * Adds the side view as a child only while it has no parent. setContent removes every child,
	 * so it must run before this call for the side view to stay attached.
	 */
	public void setSideViewEnabled(boolean enabled) {
		this.sideViewEnabled = enabled;
		if(sideViewEnabled && sideView != null && sideView.getParent() == null) {
			final ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(- 1, - 1);
			if(sideView != null) {
				addView(sideView, defaultParams);
			}
		}
	}

	/**
	 * Every scroll, from drags, animation frames or elsewhere, also re-evaluates the layer type.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		updateLayerType();
	}

	/**
	 * Uses a hardware layer while the content is scrolled away, a software layer otherwise.
	 */
	public void updateLayerType() {
		if(Build.VERSION.SDK_INT >= 11) {
			int layerType = View.LAYER_TYPE_SOFTWARE;
			boolean isScrolling = getScrollX() != 0;
			if(isScrolling) {
				layerType = View.LAYER_TYPE_HARDWARE;
			}
			if(layerType != getLayerType()) {
				// The change is posted instead of applied during the scroll; getHandler() returns
				// a handler only while the view is attached to a window.
				getHandler().post(new LayerTypeRunnable(this, layerType));
			}
		}
	}

	/**
	 * Pixel values: edgeZone is an x coordinate and closeThreshold a distance the content is moved
	 * right.
	 */
	public void setLeftThresholds(int edgeZone, int closeThreshold) {
		this.edgeZone = edgeZone;
		this.closeThreshold = closeThreshold;
	}

	/**
	 * Pixel values: rightEdgeZone is an x coordinate from the left of the view, openThreshold a
	 * positive scroll distance.
	 */
	public void setRightThresholds(int rightEdgeZone, int openThreshold) {
		this.rightEdgeZone = rightEdgeZone;
		this.openThreshold = openThreshold;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Receives offsets during drags and animation frames, and the idle state when an animation
	 * ends.
	 */
	public void setPageScrollListener(PageScrollListener listener) {
		this.pageScrollListener = listener;
	}
}
