/*
 * Computes and paints a rectangular border whose four sides each have their own style, color and
 * width, with rounded corners, on an Android Canvas. Construction fixes all geometry: radii are
 * clamped to half the box size, createBorderImpl makes one BorderImpl per side that has a style,
 * caculateCenter places the corner circle centers and the bounds of the straight segments, and
 * each prepare method hands its side's end points and lengths to that impl through setup. Every
 * paint call first resets the running lengths and the impls, then walks the right, left, top and
 * bottom sides in that order. Each walk feeds its impl outer/inner point pairs with the distance
 * travelled so far, then calls commitDraw. Each corner is split between its two sides in
 * proportion to their widths, and caculateRoundPoint finds matching points on the inner ellipse.
 */
package com.neusoft.html.elements.support.border;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.neusoft.html.elements.support.graphic.GraphicsObject;

/**
 * Drawing reads only the center, segment and length fields that initBorder fills in, so both
 * constructors finish by calling it; changing a public bounds, width or radius field afterwards
 * has no effect on output until those fields are recomputed.
 */
public class BorderObject implements GraphicsObject {

	/**
	 * Same value as Math.PI; used both for arc lengths (radius times degrees times PI / 180) and
	 * for the degree-to-radian step in caculateRoundPoint.
	 */
	public static final double PI = 3.141592653589793;

	/**
	 * Not read by any drawing method here; clear sets it to null.
	 */
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Outer edges of the box in canvas coordinates; every width is measured inward from these, and
	 * every corner center is offset inward from them by its radius.
	 */
	public float mLeft;
	public float mTop;
	public float mRight;
	public float mBottom;

	/**
	 * Per-side color and width; createBorderImpl forces a width to 0 when that side has no usable
	 * style, so the later geometry treats the side as having no thickness.
	 */
	public int mLColor;
	public float mLWidth;
	public int mTColor;
	public float mTWidth;
	public int mRColor;
	public float mRWidth;
	public int mBColor;
	public float mBWidth;
	
	/**
	 * Style per side; decides which BorderImpl subclass createBorderImpl builds, and null or NONE
	 * means the side is not drawn.
	 */
	public BorderStyle mLStyle;
	public BorderStyle mTStyle;
	public BorderStyle mRStyle;
	public BorderStyle mBStyle;
	

	/**
	 * Corner radii; both constructors clamp each one to at most half the box width and half the
	 * box height, so the two corners on any side together never exceed that side's length.
	 */
	public float mTL_Radius = 0;
	public float mTR_Radius = 0;
	public float mBL_Radius = 0;
	public float mBR_Radius = 0;

	/**
	 * One drawing helper per side, left null when the side is not drawn; every prepare, recover
	 * and draw method checks for null before using it.
	 */
	private BorderImpl mLeftBorder;
	private BorderImpl mTopBorder;
	private BorderImpl mRightBorder;
	private BorderImpl mBottomBorder;

	/**
	 * The context argument is not read; the object gets the fixed demo box from initDefault.
	 */
	public BorderObject(Context context) {

		initDefault();
	}

	/**
	 * All four sub-borders of the MultiBorder are dereferenced, so none may be null; its single
	 * mRadius is copied to all four corners before clamping.
	 */
	public BorderObject(MultiBorder multiBorder) {
		this.mLeft = multiBorder.mLeft;
		this.mTop = multiBorder.mTop;
		this.mRight = multiBorder.mRight;
		this.mBottom = multiBorder.mBottom;
		this.mLColor = multiBorder.mLeftBorder.getColor();
		this.mLStyle = multiBorder.mLeftBorder.getStyle();
		this.mLWidth = multiBorder.mLeftBorder.getWidth();

		this.mTColor = multiBorder.mTopBorder.getColor();
		this.mTStyle = multiBorder.mTopBorder.getStyle();
		this.mTWidth = multiBorder.mTopBorder.getWidth();

		this.mRColor = multiBorder.mRightBorder.getColor();
		this.mRStyle = multiBorder.mRightBorder.getStyle();
		this.mRWidth = multiBorder.mRightBorder.getWidth();

		this.mBColor = multiBorder.mBottomBorder.getColor();
		this.mBStyle = multiBorder.mBottomBorder.getStyle();
		this.mBWidth = multiBorder.mBottomBorder.getWidth();

		this.mTL_Radius = multiBorder.mRadius;
		this.mTR_Radius = multiBorder.mRadius;
		this.mBL_Radius = multiBorder.mRadius;
		this.mBR_Radius = multiBorder.mRadius;
		
		// Clamp example: a box from 30 to 450 wide and 30 to 410 high gives half width 210 and
		// half height 190, so a requested radius of 300 drops to 210 and then to 190. A radius of
		// 0 skips the check.
		if (mTL_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mTL_Radius > l_v) {
				mTL_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mTL_Radius > l_h) {
				mTL_Radius = l_h;
			}
		}
		if (mTR_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mTR_Radius > l_v) {
				mTR_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mTR_Radius > l_h) {
				mTR_Radius = l_h;
			}
		}
		if (mBL_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mBL_Radius > l_v) {
				mBL_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mBL_Radius > l_h) {
				mBL_Radius = l_h;
			}
		}
		if (mBR_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mBR_Radius > l_v) {
				mBR_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mBR_Radius > l_h) {
				mBR_Radius = l_h;
			}
		}

		// Must follow the field copies and clamping, because center placement and length
		// calculation read the final widths and radii.
		initBorder();
	}

	/**
	 * density and offset are not used. recover comes first so each pass starts its running lengths
	 * at zero; the sides are then drawn right, left, top, bottom, each ending in its impl's
	 * commitDraw.
	 */
	@Override
	public void paint(float density, float offset, Canvas canvas) {
		recover();

		drawRightBorder(canvas);
		drawLeftBorder(canvas);
		drawTopBorder(canvas);
		drawBottomBorder(canvas);

	}

	/**
	 * Only drops the paint reference; the per-side impls and computed geometry stay in place.
	 */
	@Override
	public void clear() {
		mPaint = null;
	}

	/**
	 * Fixed demo values: a 420 by 380 box with 2 px dashed sides. With half width 210 and half
	 * height 190, none of the radii 20, 40, 60 and 80 is reduced by the clamp below.
	 */
	private void initDefault() {

		mLeft = 30;
		mTop = 30;
		mRight = 450;
		mBottom = 410;

		mLStyle = BorderStyle.DASHED;
		mTStyle = BorderStyle.DASHED;
		mBStyle = BorderStyle.DASHED;
		mRStyle = BorderStyle.DASHED;

		mLWidth = 2;
		mTWidth = 2;
		mBWidth = 2;
		mRWidth = 2;

		mLColor = Color.RED;
		mTColor = Color.BLUE;
		mBColor = Color.GREEN;
		mRColor = Color.RED;

		mTL_Radius = 20;
		mTR_Radius = 40;
		mBL_Radius = 60;
		mBR_Radius = 80;

		// Same clamp as in the MultiBorder constructor: each positive radius is limited first to
		// half the width, then to half the height.
		if (mTL_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mTL_Radius > l_v) {
				mTL_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mTL_Radius > l_h) {
				mTL_Radius = l_h;
			}
		}
		if (mTR_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mTR_Radius > l_v) {
				mTR_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mTR_Radius > l_h) {
				mTR_Radius = l_h;
			}
		}
		if (mBL_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mBL_Radius > l_v) {
				mBL_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mBL_Radius > l_h) {
				mBL_Radius = l_h;
			}
		}
		if (mBR_Radius > 0) {
			float l_v = (this.mRight - this.mLeft) / 2.0f;
			if (mBR_Radius > l_v) {
				mBR_Radius = l_v;
			}
			float l_h = (this.mBottom - this.mTop) / 2.0f;
			if (mBR_Radius > l_h) {
				mBR_Radius = l_h;
			}
		}

		initBorder();
	}

	/**
	 * Order matters: createBorderImpl may zero widths, caculateCenter reads those widths, and each
	 * prepare method reads the center and segment fields caculateCenter sets.
	 */
	private void initBorder() {
		createBorderImpl();

		caculateCenter();

		prepareLeft();
		prepareRight();
		prepareTop();
		prepareBottom();
	}

	/**
	 * A side gets an impl only when its width is positive and its style is neither null nor NONE;
	 * otherwise its width is set to 0 so the corner splits and inner offsets ignore it.
	 */
	private void createBorderImpl() {

		if (mLWidth > 0 && mLStyle != null && mLStyle != BorderStyle.NONE) {
			mLeftBorder = createBorderImpl(mLStyle, mLColor, mLWidth);
		} else {
			mLWidth = 0;
		}
		if (mRWidth > 0 && mRStyle != null && mRStyle != BorderStyle.NONE) {
			mRightBorder = createBorderImpl(mRStyle, mRColor, mRWidth);
		} else {
			mRWidth = 0;
		}
		if (mTWidth > 0 && mTStyle != null && mTStyle != BorderStyle.NONE) {
			mTopBorder = createBorderImpl(mTStyle, mTColor, mTWidth);
		} else {
			mTWidth = 0;
		}
		if (mBWidth > 0 && mBStyle != null && mBStyle != BorderStyle.NONE) {
			mBottomBorder = createBorderImpl(mBStyle, mBColor, mBWidth);
		} else {
			mBWidth = 0;
		}
	}

	/**
	 * Resets the four running lengths to zero and calls recover on each existing impl, so repeated
	 * paint calls start each side from its beginning.
	 */
	private void recover() {

		l_drawed_Length = 0;
		t_drawed_Length = 0;
		r_drawed_Length = 0;
		b_drawed_Length = 0;
		
		if(mTopBorder!= null){
			mTopBorder.recover();
		}
		if(mBottomBorder!= null){
			mBottomBorder.recover();
		}
		if(mRightBorder!= null){
			mRightBorder.recover();
		}
		if(mLeftBorder!= null){
			mLeftBorder.recover();
		}
	}

	/**
	 * Walks the top side left to right: the top-left corner arc, the straight middle, then the
	 * top-right arc, passing each outer point together with its matching inner point and the
	 * length walked so far.
	 */
	public void drawTopBorder(Canvas canvas) {
		if (mTopBorder != null && mTopBorder.needDraw()) {

			// Because lt_out_center_x is mLeft + mTL_Radius, outCenterX equals the top-left radius
			// and is used as the radius of the circular outer arc.
			float outCenterX = lt_out_center_x - mLeft;
			float outCenterY = lt_out_center_y - mTop;
			double angleX = lt_out_center_x;
			double angleY = lt_out_center_y;

			// Radii of the inner ellipse around the inner center. They are 0 when caculateCenter
			// left the inner center at the inner corner, and the corner radius minus the width
			// when it moved the inner center onto the outer one.
			float inCenterX = lt_inner_center_x - mLeft - mLWidth;
			float inCenterY = lt_inner_center_y - mTop - mTWidth;
			double inCirCenterX = lt_inner_center_x;
			double inCirCenterY = lt_inner_center_y;

			float startX = t_out_startX;

			float x = lt_out_center_x;
			
			// With no radius the corner is a single outer point at (mLeft, mTop) paired with the
			// inner corner, which gives a diagonal seam between the two sides.
			if (outCenterX <= 0 || outCenterY == 0) {
				t_drawed_Length += 0;
				mTopBorder.draw(canvas, t_drawed_Length, x, lt_out_center_y,
						lt_inner_center_x, lt_inner_center_y);

			} else {
				
				float drawedLength = t_drawed_Length;
				// Share of the 90 degree corner that belongs to the top, in proportion to its
				// width. Example: T=2, L=6 gives 22.5, raised by one to 23.5, so this arc starts
				// at 66.5 degrees while the left arc runs from 67.5 down to 0; the two ranges
				// overlap by one degree.
				float degrees = (90 * mTWidth) / (mTWidth + mLWidth);
				if(degrees > 0 && degrees < 90){
					degrees += 1;
					if (degrees > 90) {
						degrees = 90;
					}
				}
				// Steps one degree at a time. Degree 0 is the leftmost point of the circle and 90
				// the topmost, so this runs from the split point up to where the arc meets the top
				// edge.
				for (float i = 0; i < degrees; i++) {
					float degree = 90 - degrees + i;
					float angle = (float) Math.toRadians(degree);
					float pX = (float) (angleX - outCenterX * Math.cos(angle));
					float pY = (float) (angleY - outCenterX * Math.sin(angle));
					
					// The length is the arc length of i degrees added to the snapshot taken before
					// the loop, not a running sum. Example: radius 20 adds about 0.349 per degree,
					// about 15.71 after 45 degrees.
					t_drawed_Length = (float) (drawedLength + i * PI * outCenterX / 180);

					float innerX = 0;
					float innerY = 0;
					
					// While the outer point is still left of the inner center, the inner point
					// lies on the inner ellipse along the same ray. Past it, the inner point is
					// straight below on the line mTop + mTWidth.
					if (pX <= lt_inner_center_x) {
						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY,
								degree, true, true);
						innerX = (float) ip[0];
						innerY = (float) ip[1];
					} else {
						innerX = pX;
						innerY = lt_inner_center_y - inCenterY;
					}
					mTopBorder.draw(canvas, t_drawed_Length, pX, pY, innerX,
							innerY);
				}

				// Emits the exact end of the arc at 90 degrees, which the loop's whole-degree
				// steps would skip when degrees is fractional, and leaves x at that point as the
				// cursor for the straight part.
				float degree = 90 - degrees + degrees;
				float angle = (float) Math.toRadians(degree);
				float pX = (float) (angleX - outCenterX * Math.cos(angle));
				float pY = (float) (angleY - outCenterX * Math.sin(angle));
				
				t_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);
				float innerX = 0;
				float innerY = 0;

				if (pX <= lt_inner_center_x) {
					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, degree,
							true, true);
					innerX = (float) ip[0];
					innerY = (float) ip[1];
				} else {
					innerX = pX;
					innerY = lt_inner_center_y - inCenterY;
				}
				mTopBorder.draw(canvas, t_drawed_Length, pX, pY, innerX, innerY);
				x = pX;
			}

			// top_center 	
			if (x < tcenter_startX) {
				
				// Straight stretch between the arc end and tcenter_startX, which exists when the
				// left width reaches further right than the corner center. Pixel-model impls get a
				// point every pixel with the inner point fixed at the inner center; otherwise only
				// the end point is sent.
				if (mTopBorder.isPixelModel()) {
					float startx = lt_out_center_x + 1;
					for (float i = startx; i < tcenter_startX; i++) {
						float y = tcenter_startY;
						float inX = lt_inner_center_x;
						t_drawed_Length += i - x;
						mTopBorder.draw(canvas, t_drawed_Length, i, y, inX,
								lt_inner_center_y);
						x = i;
					}
				}
				float i = tcenter_startX;
				float y = tcenter_startY;
				float inX = lt_inner_center_x;
				t_drawed_Length += i - x;
				mTopBorder.draw(canvas, t_drawed_Length, i, y, inX,
						lt_inner_center_y);
				x = i;

			}
			// The middle of the side: outer points on mTop and inner points on tcenter_endY,
			// directly below. The length grows by the x distance covered.
			if (x < tcenter_endX) {
				
				if (mTopBorder.isPixelModel()) {
					for (float i = tcenter_startX; i < tcenter_endX; i++) {
						float y = tcenter_startY;
						float y1 = tcenter_endY;
						t_drawed_Length += i - x;
						mTopBorder.draw(canvas, t_drawed_Length, i, y, i, y1);

						x = i;
					}
				}
				float i = tcenter_endX;
				float y = tcenter_startY;
				float y1 = tcenter_endY;
				t_drawed_Length += i - x;
				mTopBorder.draw(canvas, t_drawed_Length, i, y, i, y1);

				x = i;
			}

			//top_right
			
			outCenterX = mRight - rt_out_center_x;
			// Now set up for the top-right corner. outCenterX is the top-right radius, measured
			// inward from mRight.
			outCenterY = rt_out_center_y - mTop;

			angleX = rt_out_center_x;
			angleY = rt_out_center_y;

			startX = t_out_endX;

			inCenterX = mRight - mRWidth - rt_inner_center_x;
			inCenterY = rt_inner_center_y - mTop - mTWidth;

			inCirCenterX = rt_inner_center_x;
			inCirCenterY = rt_inner_center_y;
			
			// Without a radius at top-right, the walk only continues straight to the corner x,
			// pairing it with the top-right inner center.
			if (outCenterX <= 0 || outCenterY == 0) {
				if (x < rt_out_center_x) {
					if (mTopBorder.isPixelModel()) {
						float startx = tcenter_endX;
						
						for (float i = startx; i < rt_out_center_x; i++) {
							float y = tcenter_startY;
							float ix = rt_inner_center_x;
							float iy = rt_inner_center_y;
							t_drawed_Length += i - x;
							mTopBorder.draw(canvas, t_drawed_Length, i, y, ix,
									iy);
							x = i;
						}
					}
					float i = rt_out_center_x;
					float y = tcenter_startY;
					float ix = rt_inner_center_x;
					float iy = rt_inner_center_y;
					t_drawed_Length += i - x;
					mTopBorder.draw(canvas, t_drawed_Length, i, y, ix, iy);
				}

			} else {
				if (x < rt_out_center_x) {
					if (mTopBorder.isPixelModel()) {
						float startx = tcenter_endX;
						for (float i = startx; i < rt_out_center_x; i++) {
							float y = tcenter_startY;
							float ix = rt_inner_center_x;
							float iy = rt_inner_center_y;
							t_drawed_Length += i - x;
							mTopBorder.draw(canvas, t_drawed_Length, i, y, ix,
									iy);
							x = i;
						}
					}
					float i = rt_out_center_x;
					float y = tcenter_startY;
					float ix = rt_inner_center_x;
					float iy = rt_inner_center_y;
					t_drawed_Length += i - x;
					mTopBorder.draw(canvas, t_drawed_Length, i, y, ix, iy);
				}
				
				float drawedLength = t_drawed_Length;
				// Same width-proportional split as on the left, with the right width; the extra
				// degree again overlaps the right side's arc by one degree.
				float degrees = (90 * mTWidth) / (mTWidth + mRWidth);
				if(degrees > 0 && degrees < 90){
					degrees += 1;
					if (degrees > 90) {
						degrees = 90;
					}
				}
				for (float i = 0; i < degrees; i++) {
					// Runs from 90, the topmost point, down toward the split point; adding cos
					// moves the points right of the center.
					float degree = 90 - i;
					float angle = (float) Math.toRadians(degree);
					float pX = (float) (angleX + outCenterX * Math.cos(angle));
					float pY = (float) (angleY - outCenterX * Math.sin(angle));
					
					t_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);
					float innerX = 0;
					float innerY = 0;

					// The inner ellipse is queried with the negated degree and left=false, which
					// puts the ray's slope into the upper-right quadrant as caculateRoundPoint
					// expects.
					if (pX >= rt_inner_center_x) {

						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY,
								-degree, false, true);
						innerX = (float) ip[0];
						innerY = (float) ip[1];
					} else {
						innerX = pX;
						innerY = rt_inner_center_y - inCenterY;
					}
					mTopBorder.draw(canvas, t_drawed_Length, pX, pY, innerX,
							innerY);
				}

				float degree = 90 - degrees;
				float angle = (float) Math.toRadians(degree);
				float pX = (float) (angleX + outCenterX * Math.cos(angle));
				float pY = (float) (angleY - outCenterX * Math.sin(angle));
				
				t_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);
				float innerX = 0;
				float innerY = 0;

				if (pX >= rt_inner_center_x) {

					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY,
							-degree, false, true);
					innerX = (float) ip[0];
					innerY = (float) ip[1];

				} else {
					innerX = pX;
					innerY = rt_inner_center_y - inCenterY;
				}
				mTopBorder.draw(canvas, t_drawed_Length, pX, pY, innerX, innerY);
			}
			// Called once after every point of the side has been passed to draw.
			mTopBorder.commitDraw(canvas);
		}
	}

	/**
	 * Bottom side, walked left to right like the top, but the arcs open downward (sin is added to
	 * y) and inner points sit on mBottom - mBWidth.
	 */
	public void drawBottomBorder(Canvas canvas) {
		if (mBottomBorder != null && mBottomBorder.needDraw()) {
			// outCenterX is the bottom-left radius, because lb_out_center_x is mLeft + mBL_Radius.
			float outCenterX = lb_out_center_x - mLeft;
			float outCenterY = mBottom - lb_out_center_y;
			double angleX = lb_out_center_x;
			double angleY = lb_out_center_y;

			float startx = b_out_startX;
			float x = lb_out_center_x;

			float inCenterX = lb_inner_center_x - mLeft - mLWidth;
			float inCenterY = mBottom - mBWidth - lb_inner_center_y;
			double inCirCenterX = lb_inner_center_x;
			double inCirCenterY = lb_inner_center_y;

			if (outCenterX == 0 || outCenterY == 0) {
				b_drawed_Length += 0;
				mBottomBorder.draw(canvas, b_drawed_Length, x,
						lb_out_center_y, lb_inner_center_x, lb_inner_center_y);

			} else {
				float drawedLength = b_drawed_Length;
				// Bottom share of the bottom-left corner. Example: B=2, L=2 gives 45, raised to
				// 46, so this arc covers 44 to 90 degrees while the left side covers 0 to 45.
				float degrees = (90 * mBWidth) / (mBWidth + mLWidth);
				if(degrees>0 && degrees < 90){
					degrees += 1;
					if (degrees > 90) {
						degrees = 90;
					}
				}
				for (float i = 0; i < degrees; i++) {
					float degree = 90 - degrees + i;
					float angle = (float) Math.toRadians(degree);
					float pX = (float) (angleX - outCenterX * Math.cos(angle));
					// Degree 90 gives (center x, center y + radius), the lowest point of the arc,
					// where the straight bottom edge begins.
					float pY = (float) (angleY + outCenterX * Math.sin(angle));
					
					b_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);

					float innerX = 0;
					float innerY = 0;
					// The negated degree with left=true and top=false picks the lower-left
					// quadrant of the inner ellipse; right of the inner center, the inner point
					// drops straight to mBottom - mBWidth.
					if (pX <= lb_inner_center_x) {
						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY,
								-degree, true, false);
						innerX = (float) ip[0];
						innerY = (float) ip[1];
					} else {
						innerX = pX;
						innerY = lb_inner_center_y + inCenterY;
					}
					mBottomBorder.draw(canvas, b_drawed_Length, pX, pY, innerX,
							innerY);
				}

				float degree = 90 - degrees + degrees;
				float angle = (float) Math.toRadians(degree);
				float pX = (float) (angleX - outCenterX * Math.cos(angle));
				float pY = (float) (angleY + outCenterX * Math.sin(angle));
				
				b_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);
				float innerX = 0;
				float innerY = 0;
				if (pX <= lb_inner_center_x) {
					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, -degree,
							true, false);
					innerX = (float) ip[0];
					innerY = (float) ip[1];
				} else {
					innerX = pX;
					innerY = lb_inner_center_y + inCenterY;
				}
				mBottomBorder.draw(canvas, b_drawed_Length, pX, pY, innerX, innerY);
				x = pX;
			}

			//bottom_center
			
			if (x < bcenter_startX) {
				
				// Straight catch-up to bcenter_startX along y = mBottom, with the inner point held
				// at the bottom-left inner center.
				if (mBottomBorder.isPixelModel()) {
					float startxx = lb_out_center_x + 1;
					for (float i = startxx; i < bcenter_startX; i++) {
						float y = bcenter_endY;
						float ix = lb_inner_center_x;
						float iy = lb_inner_center_y;
						b_drawed_Length += i - x;
						mBottomBorder.draw(canvas, b_drawed_Length, i, y, ix, iy);
						x = i;
					}
				}
				float i = bcenter_startX;
				float y = bcenter_endY;
				float ix = lb_inner_center_x;
				float iy = lb_inner_center_y;
				b_drawed_Length += i - x;
				mBottomBorder.draw(canvas, b_drawed_Length, i, y, ix, iy);
				x = i;
			}
			if (x < bcenter_endX) {
				
				if (mBottomBorder.isPixelModel()) {
					// Middle of the bottom: the outer point is on mBottom and the value passed as
					// the inner y is bcenter_startY, which is mBottom - mBWidth.
					float startxx = bcenter_startX;
					for (float i = startxx; i < bcenter_endX; i++) {
						float y = bcenter_endY;
						float ix = bcenter_startY;
						b_drawed_Length += i - x;
						mBottomBorder.draw(canvas, b_drawed_Length, i, y, i, ix);
						x = i;
					}
				}

				float i = bcenter_endX;
				float y = bcenter_endY;
				float ix = bcenter_startY;
				b_drawed_Length += i - x;
				mBottomBorder.draw(canvas, b_drawed_Length, i, y, i, ix);
				x = i;
			}

			//bottom_right
			outCenterX = mRight - rb_out_center_x;
			// Bottom-right corner; both offsets are measured inward from mRight and mBottom.
			outCenterY = mBottom - rb_out_center_y;

			angleX = rb_out_center_x;
			angleY = rb_out_center_y;

			startx = b_out_endX;

			inCenterX = mRight - mRWidth - rb_inner_center_x;
			inCenterY = mBottom - mBWidth - rb_inner_center_y;

			inCirCenterX = rb_inner_center_x;
			inCirCenterY = rb_inner_center_y;
			
			// Without a radius the walk only extends straight to rb_out_center_x; the inner point
			// is the bottom-right inner center.
			if (outCenterX <= 0 || outCenterY == 0) {
				if (x < rb_out_center_x) {
					if (mBottomBorder.isPixelModel()) {
						float startxx = bcenter_endX;
						for (float i = startxx; i < rb_out_center_x; i++) {
							float y = bcenter_endY;
							float ix = rb_inner_center_x;
							float iy = rb_inner_center_y;
							b_drawed_Length += i - x;
							mBottomBorder.draw(canvas, b_drawed_Length, i, y, ix,
									iy);
							x = i;
						}
					}

					float i = rb_out_center_x;
					float y = bcenter_endY;
					float ix = rb_inner_center_x;
					float iy = rb_inner_center_y;
					b_drawed_Length += i - x;
					mBottomBorder.draw(canvas, b_drawed_Length, i, y, ix, iy);
				}
			} else {
				if (x < rb_out_center_x) {
					if (mBottomBorder.isPixelModel()) {
						float startxx = bcenter_endX;
						for (float i = startxx; i < rb_out_center_x; i++) {
							float y = bcenter_endY;
							float ix = rb_inner_center_x;
							float iy = rb_inner_center_y;
							b_drawed_Length += i - x;
							mBottomBorder.draw(canvas, b_drawed_Length, i, y, ix,
									iy);
							x = i;
						}
					}

					float i = rb_out_center_x;
					float y = bcenter_endY;
					float ix = rb_inner_center_x;
					float iy = rb_inner_center_y;
					b_drawed_Length += i - x;
					mBottomBorder.draw(canvas, b_drawed_Length, i, y, ix, iy);
				}

				float drawedLength = b_drawed_Length;
				// Bottom share of the bottom-right corner, split against the right width.
				float degrees = (90 * mBWidth) / (mBWidth + mRWidth);
				if (degrees > 0 && degrees < 90) {
					degrees += 1;
					if (degrees > 90) {
						degrees = 90;
					}
				}
				for (float i = 0; i < degrees; i++) {
					// Goes from 90 (lowest point) down toward the split point; cos and sin are
					// both added, so the points lie below and to the right of the center.
					float degree = 90 - i;

					float angle = (float) Math.toRadians(degree);
					float pX = (float) (angleX + outCenterX * Math.cos(angle));
					float pY = (float) (angleY + outCenterX * Math.sin(angle));
					
					b_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);
					float innerX = 0;
					float innerY = 0;

					// The positive degree with left=false and top=false selects the lower-right
					// quadrant of the inner ellipse.
					if (pX >= rb_inner_center_x) {
						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY, degree,
								false, false);
						innerX = (float) ip[0];
						innerY = (float) ip[1];
					} else {
						innerX = pX;
						innerY = rb_inner_center_y + inCenterY;
					}
					mBottomBorder.draw(canvas, b_drawed_Length, pX, pY, innerX,
							innerY);
				}
				
				float degree = 90 - degrees;

				float angle = (float) Math.toRadians(degree);
				float pX = (float) (angleX + outCenterX
						* Math.cos(angle));
				float pY = (float) (angleY + outCenterX
						* Math.sin(angle));
				
				b_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);
				float innerX = 0;
				float innerY = 0;

				if (pX >= rb_inner_center_x) {

					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, degree,
							false, false);
					innerX = (float) ip[0];
					innerY = (float) ip[1];
				} else {
					innerX = pX;
					innerY = rb_inner_center_y + inCenterY;
				}
				mBottomBorder.draw(canvas, b_drawed_Length, pX, pY, innerX,
						innerY);
			}
			mBottomBorder.commitDraw(canvas);
		}
	}

	/**
	 * Left side, walked top to bottom: the top-left arc from the split point to the leftmost
	 * point, the straight middle, then the bottom-left arc. The cursor is y instead of x.
	 */
	public void drawLeftBorder(Canvas canvas) {
		if (mLeftBorder != null && mLeftBorder.needDraw()) {
			float outCenterX = lt_out_center_x - mLeft;
			float outCenterY = lt_out_center_y - mTop;
			double angleX = lt_out_center_x;
			double angleY = lt_out_center_y;

			float inCenterX = lt_inner_center_x - mLeft - mLWidth;
			float inCenterY = lt_inner_center_y - mTop - mTWidth;
			double inCirCenterX = lt_inner_center_x;
			double inCirCenterY = lt_inner_center_y;

			float startY = l_out_startX;
			float y = lt_out_center_y;
			
			if (outCenterX <= 0 || outCenterY == 0) {

				l_drawed_Length += 0;
				mLeftBorder.draw(canvas, l_drawed_Length, lt_out_center_x, y,
						lt_inner_center_x, lt_inner_center_y);

			} else {
				
				float drawedLength = l_drawed_Length;
				// Left share of the top-left corner. Unlike the top side, it gets no extra degree,
				// so it spans exactly 0 to 90L/(T+L).
				float degrees = (90 * mLWidth) / (mTWidth + mLWidth);
				for (float i = 0; i < degrees; i++) {
					// Counts down from the split point to 0, the leftmost point of the circle, so
					// the walk heads downward along the arc.
					float degree = degrees - i;
					float angle = (float) Math.toRadians(degree);
					float pX = (float) (angleX - outCenterX * Math.cos(angle));
					float pY = (float) (angleY - outCenterX * Math.sin(angle));
					
					l_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);

					float innerX = 0;
					float innerY = 0;
					// Above the inner center the inner point lies on the inner ellipse; below it,
					// on the vertical line x = mLeft + mLWidth at the same y.
					if (pY <= lt_inner_center_y) {

						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY, degree,
								true, true);
						innerX = (float) ip[0];
						innerY = (float) ip[1];

					} else {
						innerX = lt_inner_center_x - inCenterX;
						innerY = pY;
					}
					mLeftBorder.draw(canvas, l_drawed_Length, pX, pY, innerX,
							innerY);
				}

				// Always 0 degrees: the leftmost point, where the straight edge starts. y takes
				// that point's y.
				float degree = degrees - degrees;
				float angle = (float) Math.toRadians(degree);
				float pX = (float) (angleX - outCenterX * Math.cos(angle));
				float pY = (float) (angleY - outCenterX * Math.sin(angle));
				
				l_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);

				float innerX = 0;
				float innerY = 0;

				if (pY <= lt_inner_center_y) {

					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, degree,
							true, true);
					innerX = (float) ip[0];
					innerY = (float) ip[1];

				} else {
					innerX = lt_inner_center_x - inCenterX;
					innerY = pY;
				}
				mLeftBorder.draw(canvas, l_drawed_Length, pX, pY, innerX, innerY);
				y = pY;

			}

			// left_center
			if (y < lcenter_startY) {
				
				// Straight stretch down to lcenter_startY, which exists when the top width pushes
				// the inner center below the outer arc center; the inner point stays at the
				// top-left inner center.
				if (mLeftBorder.isPixelModel()) {
					float starty = y + 1;
					for (float i = starty; i < lcenter_startY; i++) {
						float x = lcenter_startX;
						float ix = lt_inner_center_x;
						float iy = lt_inner_center_y;
						
						l_drawed_Length += i - y;

						mLeftBorder.draw(canvas, l_drawed_Length, x, i, ix, iy);
						
						y = i;
					}
				}
				float i = lcenter_startY;
				float x = lcenter_startX;
				float ix = lt_inner_center_x;
				float iy = lt_inner_center_y;
				
				l_drawed_Length += i - y;

				mLeftBorder.draw(canvas, l_drawed_Length, x, i, ix, iy);
				
				y = i;
			}
			// Middle of the left side: outer x is mLeft and inner x is mLeft + mLWidth at the same
			// y, and the length grows by the y distance covered.
			if (y < lcenter_endY) {
				
				if (mLeftBorder.isPixelModel()) {
					float starty = lcenter_startY;
					for (float i = starty; i < lcenter_endY; i++) {
						float x = lcenter_startX;
						float x1 = lcenter_endX;
						
						l_drawed_Length += i - y;

						mLeftBorder.draw(canvas, l_drawed_Length, x, i, x1, i);
						
						y = i;
					}
				}
				float i = lcenter_endY;
				float x = lcenter_startX;
				float x1 = lcenter_endX;
				
				l_drawed_Length += i - y;

				mLeftBorder.draw(canvas, l_drawed_Length, x, i, x1, i);
				
				y = i;
			}
			// left_bottom
			outCenterX = lb_out_center_x - mLeft;
			// Bottom-left corner: the radius is measured inward from mLeft and the vertical offset
			// from mBottom.
			outCenterY = mBottom - lb_out_center_y;
			angleX = lb_out_center_x;
			angleY = lb_out_center_y;

			startY = l_out_endX;
			
			inCenterX = lb_inner_center_x - mLeft - mLWidth;
			inCenterY = mBottom - mBWidth - lb_inner_center_y;
			inCirCenterX = lb_inner_center_x;
			inCirCenterY = lb_inner_center_y;
			
			// Straight run down to the bottom-left arc center, with the inner point held at the
			// bottom-left inner center.
			if (y < lb_out_center_y) {
				
				if (mLeftBorder.isPixelModel()) {
					float startyy = y + 1;
					for (float i = startyy; i < lb_out_center_y; i++) {
						float x = lcenter_startX;
						float ix = lb_inner_center_x;
						float iy = lb_inner_center_y;
						
						l_drawed_Length += i - y;

						mLeftBorder.draw(canvas, l_drawed_Length, x, i, ix, iy);
						
						y = i;
					}
				}
				float i = lb_out_center_y;
				float x = lcenter_startX;
				float ix = lb_inner_center_x;
				float iy = lb_inner_center_y;
				
				l_drawed_Length += i - y;

				mLeftBorder.draw(canvas, l_drawed_Length, x, i, ix, iy);
				
				y = i;
			}
			if (outCenterX <= 0 || outCenterY <= 0) {

				if (y < lb_out_center_y) {
					float x = lb_out_center_x;
					float i = lb_out_center_y;
					float ix = lb_inner_center_x;
					float iy = lb_inner_center_y;
					
					l_drawed_Length += i - y;

					mLeftBorder.draw(canvas, l_drawed_Length, x, i, ix, iy);
					y = i;
				}

			} else {
				float drawedLength = l_drawed_Length;
				// Left share of the bottom-left corner, split against the bottom width, again with
				// no extra degree.
				float degrees = (90 * mLWidth) / (mBWidth + mLWidth);
				for (float i = 0; i < degrees; i++) {
					// Starts at 0 (the leftmost point) and moves down: sin is added to y.
					float angle = (float) Math.toRadians(i);
					float pX = (float) (angleX - outCenterX * Math.cos(angle));
					float pY = (float) (angleY + outCenterX * Math.sin(angle));
					
					l_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);

					float innerX = 0;
					float innerY = 0;

					// Below the inner center the inner point comes from the lower-left quadrant of
					// the inner ellipse (negated angle, top=false); above it, from the line x =
					// mLeft + mLWidth.
					if (pY >= lb_inner_center_y) {
						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY, -i, true,
								false);
						innerX = (float) ip[0];
						innerY = (float) ip[1];
					} else {
						innerX = lb_inner_center_x - inCenterX;
						innerY = pY;
					}
					mLeftBorder.draw(canvas, l_drawed_Length, pX, pY, innerX,
							innerY);
				}

				// Final point exactly at the split angle, which the whole-degree loop does not
				// reach when degrees is fractional.
				float angle = (float) Math.toRadians(degrees);
				float pX = (float) (angleX - outCenterX * Math.cos(angle));
				float pY = (float) (angleY + outCenterX * Math.sin(angle));
				
				l_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);

				float innerX = 0;
				float innerY = 0;
				if (pY >= lb_inner_center_y) {
					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, -degrees,
							true, false);
					innerX = (float) ip[0];
					innerY = (float) ip[1];
				} else {
					innerX = lb_inner_center_x - inCenterX;
					innerY = pY;
				}
				mLeftBorder.draw(canvas, l_drawed_Length, pX, pY, innerX, innerY);

			}
			mLeftBorder.commitDraw(canvas);
		}
	}

	/**
	 * Right side, walked top to bottom, mirroring the left: points lie right of the arc centers,
	 * and inner points sit on mRight - mRWidth.
	 */
	public void drawRightBorder(Canvas canvas) {
		if (mRightBorder != null && mRightBorder.needDraw()) {
			float outCenterX = mRight - rt_out_center_x;
			float outCenterY = rt_out_center_y - mTop;
			double angleX = rt_out_center_x;
			double angleY = rt_out_center_y;

			float inCenterX = mRight - mRWidth - rt_inner_center_x;
			float inCenterY = rt_inner_center_y - mTop - mTWidth;
			double inCirCenterX = rt_inner_center_x;
			double inCirCenterY = rt_inner_center_y;

			float startY = r_out_startX;
			float y = rt_out_center_y;
			
			if (outCenterX <= 0 || outCenterY == 0) {

				r_drawed_Length += 0;
				mRightBorder.draw(canvas, r_drawed_Length, rt_out_center_x, y,
						rt_inner_center_x, rt_inner_center_y);

			} else {

				float drawedLength = r_drawed_Length;
				// Right share of the top-right corner. Example: T=2, R=6 gives 67.5 degrees, so
				// the top side's arc starts at 21.5 after its extra degree, overlapping this range
				// by one degree.
				float degrees = 90 * mRWidth / (mTWidth + mRWidth);
				for (float i = 0; i < degrees; i++) {
					// Counts down from the split point to 0, the rightmost point, where the
					// straight edge starts.
					float degree = degrees - i;
					float angle = (float) Math.toRadians(degree);
					float pX = (float) (angleX + outCenterX * Math.cos(angle));
					float pY = (float) (angleY - outCenterX * Math.sin(angle));
					
					r_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);
					
					float innerX = 0;
					float innerY = 0;

					// The negated degree with left=false and top=true gives the upper-right
					// quadrant of the inner ellipse; below the inner center, inner x is mRight -
					// mRWidth.
					if (pY <= rt_inner_center_y) {

						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY, -degree,
								false, true);
						innerX = (float) ip[0];
						innerY = (float) ip[1];

					} else {
						innerX = rt_inner_center_x + inCenterX;
						innerY = pY;
					}

					mRightBorder.draw(canvas, r_drawed_Length, pX, pY, innerX,
							innerY);
				}

				float degree = degrees - degrees;
				float angle = (float) Math.toRadians(degree);
				float pX = (float) (angleX + outCenterX * Math.cos(angle));
				float pY = (float) (angleY - outCenterX * Math.sin(angle));
				
				r_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);

				float innerX = 0;
				float innerY = 0;
				if (pY <= rt_inner_center_y) {

					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, -degree,
							false, true);
					innerX = (float) ip[0];
					innerY = (float) ip[1];

				} else {
					innerX = rt_inner_center_x + inCenterX;
					innerY = pY;
				}

				mRightBorder.draw(canvas, r_drawed_Length, pX, pY, innerX, innerY);
				y = pY;

			}

			// right_center
			if (y < rcenter_startY) {
				
				// Straight stretch down to rcenter_startY along x = mRight, with the inner point
				// held at the top-right inner center.
				if (mRightBorder.isPixelModel()) {
					float starty = y + 1;
					for (float i = starty; i < rcenter_startY; i++) {
						float x = rcenter_endX;
						float ix = rt_inner_center_x;
						float iy = rt_inner_center_y;
						r_drawed_Length += i - y;
						mRightBorder.draw(canvas, r_drawed_Length, x, i, ix, iy);
						y = i;
					}
				}
				float i = rcenter_startY;
				float x = rcenter_endX;
				float ix = rt_inner_center_x;
				float iy = rt_inner_center_y;
				r_drawed_Length += i - y;
				mRightBorder.draw(canvas, r_drawed_Length, x, i, ix, iy);
				
				y = i;
			}
			// Middle of the right side: outer x is mRight and inner x is mRight - mRWidth at the
			// same y.
			if (y < rcenter_endY) {
				
				if (mRightBorder.isPixelModel()) {
					float starty = rcenter_startY;
					for (float i = starty; i < rcenter_endY; i++) {
						float x = rcenter_endX;
						float x1 = rcenter_startX;
						r_drawed_Length += i - y;
						mRightBorder.draw(canvas, r_drawed_Length, x, i, x1, i);
						
						y = i;
					}
				}
				float i = rcenter_endY;
				float x = rcenter_endX;
				float x1 = rcenter_startX;
				r_drawed_Length += i - y;
				mRightBorder.draw(canvas, r_drawed_Length, x, i, x1, i);
				
				y = i;
			}
			
			// right_bottom

			outCenterX = mRight - rb_out_center_x;
			// Bottom-right corner setup; the straight run below reaches rb_out_center_y first,
			// then the arc starts.
			outCenterY = mBottom - rb_out_center_y;
			angleX = rb_out_center_x;
			angleY = rb_out_center_y;

			startY = r_out_endX;

			inCenterX = mRight - mRWidth - rb_inner_center_x;
			inCenterY = mBottom - mBWidth - rb_inner_center_y;
			inCirCenterX = rb_inner_center_x;
			inCirCenterY = rb_inner_center_y;
			
			if (y < rb_out_center_y) {
				
				if (mRightBorder.isPixelModel()) {
					float startyy = y + 1;
					for (float i = startyy; i < rb_out_center_y; i++) {
						float x = rcenter_endX;
						float ix = rb_inner_center_x;
						float iy = rb_inner_center_y;
						
						r_drawed_Length += i - y;
						mRightBorder.draw(canvas, r_drawed_Length, x, i, ix, iy);
						
						y = i;
					}
				}
				float i = rb_out_center_y;
				float x = rcenter_endX;
				float ix = rb_inner_center_x;
				float iy = rb_inner_center_y;
				
				r_drawed_Length += i - y;
				mRightBorder.draw(canvas, r_drawed_Length, x, i, ix, iy);
				
				y = i;
			}
			if (outCenterX <= 0 || outCenterY <= 0) {

				if (y < rb_out_center_y) {
					float x = rb_out_center_x;
					float i = rb_out_center_y;
					float ix = rb_inner_center_x;
					float iy = rb_inner_center_y;
					r_drawed_Length += i - y;
					mRightBorder.draw(canvas, r_drawed_Length, x, i, ix, iy);
					y = i;
				}
			} else {
				float drawedLength = r_drawed_Length;
				// Right share of the bottom-right corner, split against the bottom width.
				float degrees = (90 * mRWidth) / (mBWidth + mRWidth);
				for (float i = 0; i < degrees; i++) {
					// Starts at 0 (the rightmost point) and moves down: both cos and sin are
					// added.
					float angle = (float) Math.toRadians(i);
					float pX = (float) (angleX + outCenterX * Math.cos(angle));
					float pY = (float) (angleY + outCenterX * Math.sin(angle));
					
					r_drawed_Length = (float) (drawedLength + i * PI
							* outCenterX / 180);
					
					float innerX = 0;
					float innerY = 0;

					// The positive angle with left=false and top=false picks the lower-right
					// quadrant of the inner ellipse.
					if (pY >= rb_inner_center_y) {
						double[] ip = caculateRoundPoint(inCirCenterX,
								inCirCenterY, inCenterX, inCenterY, i, false,
								false);
						innerX = (float) ip[0];
						innerY = (float) ip[1];
					} else {
						innerX = rb_inner_center_x + inCenterX;
						innerY = pY;
					}
					mRightBorder.draw(canvas, r_drawed_Length, pX, pY, innerX,
							innerY);
					
				}

				float angle = (float) Math.toRadians(degrees);
				float pX = (float) (angleX + outCenterX * Math.cos(angle));
				float pY = (float) (angleY + outCenterX * Math.sin(angle));
				
				r_drawed_Length = (float) (drawedLength + degrees * PI
						* outCenterX / 180);
				
				float innerX = 0;
				float innerY = 0;

				if (pY >= rb_inner_center_y) {
					double[] ip = caculateRoundPoint(inCirCenterX,
							inCirCenterY, inCenterX, inCenterY, degrees,
							false, false);
					
					innerX = (float) ip[0];
					innerY = (float) ip[1];
				} else {
					innerX = rb_inner_center_x + inCenterX;
					innerY = pY;
				}
				mRightBorder.draw(canvas, r_drawed_Length, pX, pY, innerX, innerY);

			}
			mRightBorder.commitDraw(canvas);
		}
	}

	// Intersection of the ray from the ellipse center at the given angle with
	// the ellipse; left/top pick the quadrant for the axis-aligned cases.
	static double[] caculateRoundPoint(double centerX, double centerY,
			double xRadius, double yRadius, double degree, boolean left,
			boolean top) {
		// Starts with the center as the result, which is what is returned when either radius is
		// not positive; a zero inner radius therefore collapses the inner corner to a point.
		double ddd[] = new double[2];
		ddd[0] = centerX;
		ddd[1] = centerY;
		if (xRadius <= 0 || yRadius <= 0) {
			return ddd;
		}

		// The vertical and horizontal rays are handled directly, because tan is unbounded at 90
		// degrees. top and left choose which end of the axis to return. The comparisons are exact,
		// so only those exact degree values take these paths.
		if (degree == 90 || degree == 270 || degree == -90) {
			ddd[0] = centerX;

			if (top) {
				ddd[1] = centerY - yRadius;
			} else {
				ddd[1] = centerY + yRadius;
			}

			return ddd;
		} else if (degree == 0 || degree == 180 || degree == -180) {

			ddd[1] = centerY;
			if (left) {
				ddd[0] = centerX - xRadius;
			} else {
				ddd[0] = centerX + xRadius;
			}
			return ddd;
		}

		// Converts degrees to radians; the ray through the center has slope k = tan, and b makes y
		// = kx + b pass through (centerX, centerY).
		double adddd = degree / 180 * PI;

		double k = Math.tan(adddd);

		double b = centerY - k * centerX;

		// Substituting the line into the ellipse equation gives ia*x^2 + 2*half*ia*x + c = 0; half
		// is half the linear coefficient divided by ia, so the roots are -half plus or minus root.
		double ia = yRadius * yRadius + xRadius * xRadius * k * k;
		double half = (2 * xRadius * xRadius * (b - centerY) * k - 2
				* yRadius * yRadius * centerX)
				/ (2 * ia);
		// Square root of the discriminant after dividing through by ia. Example: center (50,50),
		// radii 20, degree 45: k=1, b=0, ia=800, half=-50, root is about 14.14.
		double root = Math.sqrt((xRadius * xRadius * yRadius * yRadius
				- yRadius * yRadius * centerX * centerX - xRadius * xRadius
				* (b - centerY) * (b - centerY))
				/ ia + half * half);
		double midX = -half;

		double x;
		// left takes the smaller root. In the example, x = 50 - 14.14 = 35.86, and y on the line
		// is also 35.86: the point 20 units up and left of the center.
		if (left) {
			x = -root + midX;
		} else {
			x = root + midX;
		}

		double y = k * x + b;

		ddd[0] = x;
		ddd[1] = y;

		return ddd;
	}

	/**
	 * Places the outer center of each corner arc at the box corner offset inward by the radius,
	 * and the inner center at the corner offset by the two adjoining widths.
	 */
	public void caculateCenter() {
		lt_out_center_x = mLeft + mTL_Radius;
		lt_out_center_y = mTop + mTL_Radius;

		lt_inner_center_x = mLeft + mLWidth;
		lt_inner_center_y = mTop + mTWidth;

		// When the radius exceeds both adjoining widths, the inner center is moved onto the outer
		// center so the inner curve is concentric. Example: mLeft=mTop=30, radius 20, widths 2:
		// the outer center is (50,50), the inner center moves from (32,32) to (50,50), and the
		// inner radii become 18.
		if (lt_inner_center_x < lt_out_center_x
				&& lt_inner_center_y < lt_out_center_y) {
			lt_inner_center_x = lt_out_center_x;
			lt_inner_center_y = lt_out_center_y;
		}

		lb_out_center_x = mLeft + mBL_Radius;
		lb_out_center_y = mBottom - mBL_Radius;

		lb_inner_center_x = mLeft + mLWidth;
		lb_inner_center_y = mBottom - mBWidth;

		// Same rule for bottom-left; here the inner center lies inside the arc when its y is
		// greater than the outer center's y.
		if (lb_inner_center_x < lb_out_center_x
				&& lb_inner_center_y > lb_out_center_y) {
			lb_inner_center_x = lb_out_center_x;
			lb_inner_center_y = lb_out_center_y;
		}

		rt_out_center_x = mRight - mTR_Radius;
		rt_out_center_y = mTop + mTR_Radius;

		rt_inner_center_x = mRight - mRWidth;
		rt_inner_center_y = mTop + mTWidth;

		// Top-right mirror: the inner x must exceed the outer x and the inner y must be smaller
		// before the two centers are merged.
		if (rt_inner_center_x > rt_out_center_x
				&& rt_inner_center_y < rt_out_center_y) {
			rt_inner_center_x = rt_out_center_x;
			rt_inner_center_y = rt_out_center_y;
		}

		rb_out_center_x = mRight - mBR_Radius;
		rb_out_center_y = mBottom - mBR_Radius;

		rb_inner_center_x = mRight - mRWidth;
		rb_inner_center_y = mBottom - mBWidth;

		// Bottom-right: both inner coordinates must exceed the outer ones before the centers are
		// merged.
		if (rb_inner_center_x > rb_out_center_x
				&& rb_inner_center_y > rb_out_center_y) {
			rb_inner_center_x = rb_out_center_x;
			rb_inner_center_y = rb_out_center_y;
		}

		// center

		tcenter_startX = lt_out_center_x >= lt_inner_center_x ? lt_out_center_x
				: lt_inner_center_x;
		// The straight top segment runs from the further-right and to the nearer-left of each
		// corner's two centers, so it never reaches into either corner region.
		tcenter_endX = rt_out_center_x <= rt_inner_center_x ? rt_out_center_x
				: rt_inner_center_x;
		tcenter_startY = mTop;
		tcenter_endY = mTop + mTWidth;

		lcenter_startX = mLeft;
		lcenter_endX = mLeft + mLWidth;
		// The left segment spans from the lower of the two top-left centers to the higher of the
		// two bottom-left centers, between x = mLeft and mLeft + mLWidth.
		lcenter_startY = lt_out_center_y >= lt_inner_center_y ? lt_out_center_y
				: lt_inner_center_y;
		lcenter_endY = lb_out_center_y <= lb_inner_center_y ? lb_out_center_y
				: lb_inner_center_y;

		// The right segment lies between mRight - mRWidth and mRight; its y range is chosen the
		// same way as the left segment's.
		rcenter_startX = mRight - mRWidth;
		rcenter_endX = mRight;
		rcenter_startY = rt_out_center_y >= rt_inner_center_y ? rt_out_center_y
				: rt_inner_center_y;
		rcenter_endY = rb_out_center_y <= rb_inner_center_y ? rb_out_center_y
				: rb_inner_center_y;

		// The bottom segment's x range mirrors the top's; its y range is from mBottom - mBWidth to
		// mBottom.
		bcenter_startX = lb_out_center_x >= lb_inner_center_x ? lb_out_center_x
				: lb_inner_center_x;
		bcenter_endX = rb_out_center_x <= rb_inner_center_x ? rb_out_center_x
				: rb_inner_center_x;
		bcenter_startY = mBottom - mBWidth;
		bcenter_endY = mBottom;

	}

	/**
	 * Left-side results of caculateLeft: total length, the lengths of the two corner parts, the
	 * running length used while painting, and the outer and inner start and end points passed to
	 * setup.
	 */
	float l_Length = 0;
	float lt_Length = 0;
	float lb_Length = 0;
	float l_drawed_Length = 0;
	float l_out_startX = 0;
	float l_out_startY = 0;
	float l_out_endX = 0;
	float l_out_endY = 0;
	float l_inner_startX = 0;
	float l_inner_startY = 0;
	float l_inner_endX = 0;
	float l_inner_endY = 0;

	// side index passed to setup: 0 left, 1 top, 2 right, 3 bottom
	private void prepareTop() {
		// caculateTop must run after caculateCenter, since it reads the corner centers and segment
		// bounds.
		if (mTopBorder != null) {
			caculateTop();
			float length = t_Length;
			float outStartX = t_out_startX;
			float outStartY = t_out_startY;
			float outEndX = t_out_endX;
			float outEndY = t_out_endY;
			float inStartX = t_inner_startX;
			float inStartY = t_inner_startY;
			float inEndX = t_inner_endX;
			float inEndY = t_inner_endY;
			// Builds a new impl with the same style, color and width before setup; the other three
			// sides call setup on the instance made in createBorderImpl.
			mTopBorder = createBorderImpl(mTStyle, mTColor, mTWidth);
			mTopBorder.setup(1, mTL_Radius, length,
					tl_Length, tr_Length, outStartX, outStartY, outEndX,
					outEndY, inStartX, inStartY, inEndX, inEndY);
		}
	}

	/**
	 * Side index 2; passes the top-right radius, the corner where the right side's walk begins.
	 */
	private void prepareRight() {
		if (mRightBorder != null) {
			caculateRight();
			float length = r_Length;
			float outStartX = r_out_startX;
			float outStartY = r_out_startY;
			float outEndX = r_out_endX;
			float outEndY = r_out_endY;
			float inStartX = r_inner_startX;
			float inStartY = r_inner_startY;
			float inEndX = r_inner_endX;
			float inEndY = r_inner_endY;
			mRightBorder.setup(2, mTR_Radius, length,
					rt_Length, rb_Length, outStartX, outStartY, outEndX,
					outEndY, inStartX, inStartY, inEndX, inEndY);
		}
	}

	/**
	 * Side index 3; passes the bottom-left radius, the corner where the bottom walk begins.
	 */
	private void prepareBottom() {
		if (mBottomBorder != null) {
			caculateBottom();
			float length = b_Length;
			float outStartX = b_out_startX;
			float outStartY = b_out_startY;
			float outEndX = b_out_endX;
			float outEndY = b_out_endY;
			float inStartX = b_inner_startX;
			float inStartY = b_inner_startY;
			float inEndX = b_inner_endX;
			float inEndY = b_inner_endY;
			mBottomBorder.setup(3, mBL_Radius,
					length, bl_Length, br_Length, outStartX, outStartY, outEndX,
					outEndY, inStartX, inStartY, inEndX, inEndY);
		}
	}

	/**
	 * Side index 0; passes the top-left radius together with the lengths of the left side's two
	 * corner parts.
	 */
	private void prepareLeft() {
		if (mLeftBorder != null) {
			caculateLeft();

			float length = l_Length;
			float outStartX = l_out_startX;
			float outStartY = l_out_startY;
			float outEndX = l_out_endX;
			float outEndY = l_out_endY;
			float inStartX = l_inner_startX;
			float inStartY = l_inner_startY;
			float inEndX = l_inner_endX;
			float inEndY = l_inner_endY;
			mLeftBorder.setup(0, mTL_Radius, length,
					lt_Length, lb_Length, outStartX, outStartY, outEndX,
					outEndY, inStartX, inStartY, inEndX, inEndY);

		}
	}

	/**
	 * Total length along the outer edge: the straight stretch before the top-left arc center, the
	 * left's share of that arc, the middle, the stretch before the bottom-left arc, and that arc's
	 * share. Example with the defaults: 0 + 15.71 + 300 + 0 + 47.12, about 362.83.
	 */
	private void caculateLeft() {
		float outCenterX = lt_out_center_x - mLeft;
		float outCenterY = lt_out_center_y - mTop;
		// The start point is where the left's share of the top-left arc begins, at 90L/(T+L)
		// degrees, which matches where drawLeftBorder's arc starts.
		double adddd[] = caculateRoundPoint(lt_out_center_x, lt_out_center_y,
				outCenterX, outCenterY, 90 * mLWidth / (mTWidth + mLWidth),
				true, true);

		float lt_x = (float) adddd[0];
		float lt_y = (float) adddd[1];
		l_out_startX = lt_x;
		l_out_startY = lt_y;

		l_Length = 0;
		lt_Length = 0;
		lb_Length = 0;

		// Without a radius only the straight difference is counted; caculateRoundPoint has already
		// returned the corner center as the start point.
		if (outCenterX == 0 || outCenterY == 0) {
			l_Length += lcenter_startY - lt_out_center_y;
		} else {
			l_Length += lcenter_startY - lt_out_center_y;
			// A quarter circle is PI/2 times the radius, scaled by the left's width share.
			// Example: radius 20 with L=T=2 gives 15.71.
			lt_Length = (float) (PI / 2 * outCenterX
					* mLWidth / (mTWidth + mLWidth));
			l_Length += lt_Length;
		}

		// The straight middle, from lcenter_startY to lcenter_endY; 300 for the defaults (from y
		// 50 to 350).
		l_Length += lcenter_endY - lcenter_startY;

		float lb_outCenterX = lb_out_center_x - mLeft;
		float lb_outCenterY = mBottom - lb_out_center_y;
		// 180 minus the share, with left=true and top=false, gives the split point below the
		// leftmost point of the bottom-left arc.
		double lb_adddd[] = caculateRoundPoint(lb_out_center_x,
				lb_out_center_y, lb_outCenterX, lb_outCenterY, 180 - 90
						* mLWidth / (mBWidth + mLWidth), true, false);

		float lb_x = (float) lb_adddd[0];
		float lb_y = (float) lb_adddd[1];
		l_out_endX = lb_x;
		l_out_endY = lb_y;
		if (lb_outCenterX == 0 || lb_outCenterY == 0) {
			l_Length += lb_out_center_y - lcenter_endY;
		} else {
			l_Length += lb_out_center_y - lcenter_endY;
			lb_Length = (float) (PI / 2 * lb_outCenterX
					* mLWidth / (mBWidth + mLWidth));
			l_Length += lb_Length;
		}

		// The inner start and end use the same angles on the inner ellipses; they become the
		// corner points when the inner radii are 0.
		float inCenterX = lt_inner_center_x - mLeft - mLWidth;
		float inCenterY = lt_inner_center_y - mTop - mTWidth;
		double inAdddd[] = caculateRoundPoint(lt_inner_center_x,
				lt_inner_center_y, inCenterX, inCenterY, 90 * mLWidth
						/ (mTWidth + mLWidth), true, true);

		float innerX = (float) inAdddd[0];
		float innerY = (float) inAdddd[1];

		l_inner_startX = innerX;
		l_inner_startY = innerY;

		float lb_inCenterX = lb_inner_center_x - mLeft - mLWidth;
		float lb_inCenterY = mBottom - mBWidth - lb_inner_center_y;
		double lb_inAdddd[] = caculateRoundPoint(lb_inner_center_x,
				lb_inner_center_y, lb_inCenterX, lb_inCenterY, 180 - 90
						* mLWidth / (mBWidth + mLWidth), true, false);

		float lb_innerX = (float) lb_inAdddd[0];
		float lb_innerY = (float) lb_inAdddd[1];

		l_inner_endX = lb_innerX;
		l_inner_endY = lb_innerY;
		 // After the total is fixed, each corner length also absorbs the straight stretch between
		 // its outer and inner centers, so setup receives the whole corner part; l_Length already
		 // counted that stretch.
		 if(lt_inner_center_y > lt_out_center_y)lt_Length += lt_inner_center_y - lt_out_center_y;
		 if(lb_inner_center_y < lb_out_center_y)lb_Length += lb_out_center_y - lb_inner_center_y;
	}

	/**
	 * Top-side counterparts of the left fields, filled by caculateTop.
	 */
	float t_Length = 0;
	float tl_Length = 0;
	float tr_Length = 0;
	float t_drawed_Length = 0;
	float t_out_startX = 0;
	float t_out_startY = 0;
	float t_out_endX = 0;
	float t_out_endY = 0;
	float t_inner_startX = 0;
	float t_inner_startY = 0;
	float t_inner_endX = 0;
	float t_inner_endY = 0;

	/**
	 * Same scheme as caculateLeft, along x: start and end lie at the top's split points on the
	 * top-left and top-right arcs, and the corner parts are weighted by mTWidth.
	 */
	private void caculateTop() {
		float outCenterX = lt_out_center_x - mLeft;
		float outCenterY = lt_out_center_y - mTop;
		
		double adddd[] = caculateRoundPoint(lt_out_center_x, lt_out_center_y,
				outCenterX, outCenterY, 90 * mLWidth / (mTWidth + mLWidth),
				true, true);

		float lt_x = (float) adddd[0];
		float lt_y = (float) adddd[1];
		t_out_startX = lt_x;
		t_out_startY = lt_y;

		t_Length = 0;
		tl_Length = 0;
		tr_Length = 0;

		// Here the zero test uses <= 0 for both offsets; the straight difference is added either
		// way.
		if (outCenterX <= 0 || outCenterY <= 0) {
			t_Length += tcenter_startX - lt_out_center_x;
		} else {
			t_Length += tcenter_startX - lt_out_center_x;
			tl_Length = (float) (PI / 2 * outCenterX
					* mTWidth / (mTWidth + mLWidth));
			t_Length += tl_Length;
		}

		t_Length += tcenter_endX - tcenter_startX;

		float rt_outCenterX = mRight - rt_out_center_x;
		float rt_outCenterY = rt_out_center_y - mTop;
		// 180 minus the right's share, with left=false, gives the top's split point on the
		// top-right arc.
		double rt_adddd[] = caculateRoundPoint(rt_out_center_x,
				rt_out_center_y, rt_outCenterX, rt_outCenterY, 180 - 90
						* mRWidth / (mTWidth + mRWidth), false, true);

		float rt_x = (float) rt_adddd[0];
		float rt_y = (float) rt_adddd[1];
		t_out_endX = rt_x;
		t_out_endY = rt_y;
		if (rt_outCenterX <= 0 || rt_outCenterY == 0) {
			t_Length += rt_out_center_x - tcenter_endX;
		} else {
			t_Length += rt_out_center_x - tcenter_endX;
			tr_Length = (float) (PI / 2 * rt_outCenterX
					* mTWidth / (mTWidth + mRWidth));
			t_Length += tr_Length;
		}

		float inCenterX = lt_inner_center_x - mLeft - mLWidth;
		float inCenterY = lt_inner_center_y - mTop - mTWidth;
		double inAdddd[] = caculateRoundPoint(lt_inner_center_x,
				lt_inner_center_y, inCenterX, inCenterY, 90 * mLWidth
						/ (mTWidth + mLWidth), true, true);

		float innerX = (float) inAdddd[0];
		float innerY = (float) inAdddd[1];

		t_inner_startX = innerX;
		t_inner_startY = innerY;

		float rt_inCenterX = mRight - mRWidth - rt_inner_center_x;
		float rt_inCenterY = rt_inner_center_y - mTop - mTWidth;
		double rt_inAdddd[] = caculateRoundPoint(rt_inner_center_x,
				rt_inner_center_y, rt_inCenterX, rt_inCenterY, 180 - 90
						* mRWidth / (mTWidth + mRWidth), false, true);

		float rt_innerX = (float) rt_inAdddd[0];
		float rt_innerY = (float) rt_inAdddd[1];

		t_inner_endX = rt_innerX;
		t_inner_endY = rt_innerY;

		 // As on the left, the straight stretches between outer and inner centers along x are
		 // added into the corner lengths.
		 if(lt_inner_center_x > lt_out_center_x)tl_Length += lt_inner_center_x - lt_out_center_x;
		 if(rt_inner_center_x < rt_out_center_x)tr_Length += rt_out_center_x - rt_inner_center_x;
	}

	/**
	 * Right-side counterparts, filled by caculateRight.
	 */
	float r_Length = 0;
	float rt_Length = 0;
	float rb_Length = 0;
	float r_drawed_Length = 0;
	float r_out_startX = 0;
	float r_out_startY = 0;
	float r_out_endX = 0;
	float r_out_endY = 0;
	float r_inner_startX = 0;
	float r_inner_startY = 0;
	float r_inner_endX = 0;
	float r_inner_endY = 0;

	/**
	 * Mirrors caculateLeft along the right edge; the corner parts are weighted by mRWidth against
	 * the top and bottom widths.
	 */
	private void caculateRight() {
		float outCenterX = mRight - rt_out_center_x;
		float outCenterY = rt_out_center_y - mTop;
		// The angle 180 minus the share, with left=false, gives the right's split point on the
		// top-right arc, matching drawRightBorder's starting degree.
		double adddd[] = caculateRoundPoint(rt_out_center_x, rt_out_center_y,
				outCenterX, outCenterY, 180 - 90 * mRWidth
						/ (mTWidth + mRWidth), false, true);

		float lt_x = (float) adddd[0];
		float lt_y = (float) adddd[1];
		r_out_startX = lt_x;
		r_out_startY = lt_y;

		r_Length = 0;
		rt_Length = 0;
		rb_Length = 0;

		if (outCenterX <= 0 || outCenterY == 0) {
			r_Length += rcenter_startY - rt_out_center_y;
		} else {
			r_Length += rcenter_startY - rt_out_center_y;
			rt_Length = (float) (PI / 2 * outCenterX
					* mRWidth / (mTWidth + mRWidth));
			r_Length += rt_Length;
		}

		r_Length += rcenter_endY - rcenter_startY;

		float rb_outCenterX = mRight - rb_out_center_x;
		float rb_outCenterY = mBottom - rb_out_center_y;
		// The plain share angle with left=false and top=false lands in the lower-right quadrant,
		// where the right side's part of the bottom-right arc ends.
		double rb_adddd[] = caculateRoundPoint(rb_out_center_x,
				rb_out_center_y, rb_outCenterX, rb_outCenterY, 90 * mRWidth
						/ (mBWidth + mRWidth), false, false);

		float rb_x = (float) rb_adddd[0];
		float rb_y = (float) rb_adddd[1];
		r_out_endX = rb_x;
		r_out_endY = rb_y;
		if (rb_outCenterX == 0 || rb_outCenterY == 0) {
			r_Length += rb_out_center_y - rcenter_endY;
		} else {
			r_Length += rb_out_center_y - rcenter_endY;
			rb_Length = (float) (PI / 2 * rb_outCenterX
					* mRWidth / (mBWidth + mRWidth));
			r_Length += rb_Length;
		}

		float inCenterX = mRight - mRWidth - rt_inner_center_x;
		float inCenterY = rt_inner_center_y - mTop - mTWidth;
		double inAdddd[] = caculateRoundPoint(rt_inner_center_x,
				rt_inner_center_y, inCenterX, inCenterY, 180 - 90
						* mRWidth / (mTWidth + mRWidth), false, true);

		float innerX = (float) inAdddd[0];
		float innerY = (float) inAdddd[1];

		r_inner_startX = innerX;
		r_inner_startY = innerY;

		float rb_inCenterX = mRight - mRWidth - rb_inner_center_x;
		float rb_inCenterY = mBottom - mBWidth - rb_inner_center_y;
		double rb_inAdddd[] = caculateRoundPoint(rb_inner_center_x,
				rb_inner_center_y, rb_inCenterX, rb_inCenterY, 90 * mRWidth
						/ (mBWidth + mRWidth), false, false);

		float rb_innerX = (float) rb_inAdddd[0];
		float rb_innerY = (float) rb_inAdddd[1];

		r_inner_endX = rb_innerX;
		r_inner_endY = rb_innerY;
		 // Straight stretches along y between the right corners' outer and inner centers are added
		 // into rt_Length and rb_Length.
		 if(rt_inner_center_y > rt_out_center_y)rt_Length += rt_inner_center_y - rt_out_center_y;
		 if(rb_inner_center_y < rb_out_center_y)rb_Length += rb_out_center_y - rb_inner_center_y;
	}

	/**
	 * Bottom-side counterparts, filled by caculateBottom.
	 */
	float b_Length = 0;
	float bl_Length = 0;
	float br_Length = 0;
	float b_drawed_Length = 0;
	float b_out_startX = 0;
	float b_out_startY = 0;
	float b_out_endX = 0;
	float b_out_endY = 0;
	float b_inner_startX = 0;
	float b_inner_startY = 0;
	float b_inner_endX = 0;
	float b_inner_endY = 0;

	/**
	 * Mirrors caculateTop along the bottom edge; the corner parts are weighted by mBWidth against
	 * the left and right widths.
	 */
	private void caculateBottom() {
		float outCenterX = lb_out_center_x - mLeft;
		float outCenterY = mBottom - lb_out_center_y;
		// The left's split point on the bottom-left arc is also where the bottom side's part of
		// that arc begins.
		double adddd[] = caculateRoundPoint(lb_out_center_x, lb_out_center_y,
				outCenterX, outCenterY, 180 - 90 * mLWidth
						/ (mBWidth + mLWidth), true, false);

		float lt_x = (float) adddd[0];
		float lt_y = (float) adddd[1];
		b_out_startX = lt_x;
		b_out_startY = lt_y;

		b_Length = 0;
		bl_Length = 0;
		br_Length = 0;

		if (outCenterX == 0 || outCenterY == 0) {
			b_Length += bcenter_startX - lb_out_center_x;
		} else {
			b_Length += bcenter_startX - lb_out_center_x;
			bl_Length = (float) (PI / 2 * outCenterX
					* mBWidth / (mBWidth + mLWidth));
			b_Length += bl_Length;
		}

		b_Length += bcenter_endX - bcenter_startX;

		float rb_outCenterX = mRight - rb_out_center_x;
		float rb_outCenterY = mBottom - rb_out_center_y;
		double rb_adddd[] = caculateRoundPoint(rb_out_center_x,
				rb_out_center_y, rb_outCenterX, rb_outCenterY, 90 * mRWidth
						/ (mBWidth + mRWidth), false, false);

		float rb_x = (float) rb_adddd[0];
		float rb_y = (float) rb_adddd[1];
		b_out_endX = rb_x;
		b_out_endY = rb_y;
		if (rb_outCenterX == 0 || rb_outCenterY == 0) {
			b_Length += rb_out_center_x - bcenter_endX;
		} else {
			b_Length += rb_out_center_x - bcenter_endX;
			br_Length = (float) (PI / 2 * rb_outCenterX
					* mBWidth / (mBWidth + mRWidth));
			b_Length += br_Length;
		}

		float inCenterX = lb_inner_center_x - mLeft - mLWidth;
		float inCenterY = mBottom - mBWidth - lb_inner_center_y;
		double inAdddd[] = caculateRoundPoint(lb_inner_center_x,
				lb_inner_center_y, inCenterX, inCenterY, 180 - 90
						* mLWidth / (mBWidth + mLWidth), true, false);

		float innerX = (float) inAdddd[0];
		float innerY = (float) inAdddd[1];

		b_inner_startX = innerX;
		b_inner_startY = innerY;

		float rb_inCenterX = mRight - mRWidth - rb_inner_center_x;
		float rb_inCenterY = mBottom - mBWidth - rb_inner_center_y;
		double rb_inAdddd[] = caculateRoundPoint(rb_inner_center_x,
				rb_inner_center_y, rb_inCenterX, rb_inCenterY, 90 * mRWidth
						/ (mBWidth + mRWidth), false, false);

		float rb_innerX = (float) rb_inAdddd[0];
		float rb_innerY = (float) rb_inAdddd[1];

		b_inner_endX = rb_innerX;
		b_inner_endY = rb_innerY;
		 // Straight stretches along x between the bottom corners' outer and inner centers are
		 // added into the corner lengths.
		 if(lb_inner_center_x > lb_out_center_x)bl_Length += lb_inner_center_x - lb_out_center_x;
		 if(rb_inner_center_x < rb_out_center_x)br_Length += rb_out_center_x - rb_inner_center_x;
	}

	// top_left, top_right, bottom_left, bottom_right
	// center_top, center_left, center_right, center_bottom
	float lt_out_center_x, lt_out_center_y;
	/**
	 * Corner centers from caculateCenter: outer centers for the arcs along the box edge, inner
	 * centers for the inner curve or sharp inner corner.
	 */
	float lt_inner_center_x, lt_inner_center_y;

	float lb_out_center_x;
	float lb_out_center_y;
	float lb_inner_center_x;
	float lb_inner_center_y;

	float rt_out_center_x;
	float rt_out_center_y;
	float rt_inner_center_x;
	float rt_inner_center_y;

	float rb_out_center_x;
	float rb_out_center_y;
	float rb_inner_center_x;
	float rb_inner_center_y;

	/**
	 * Bounds of the four straight segments, each between the corner regions at its two ends; all
	 * are set in caculateCenter.
	 */
	float tcenter_startX;
	float tcenter_startY;
	float tcenter_endX;
	float tcenter_endY;
	float lcenter_startX;
	float lcenter_startY;
	float lcenter_endX;
	float lcenter_endY;

	float rcenter_startX;
	float rcenter_startY;
	float rcenter_endX;
	float rcenter_endY;
	float bcenter_startX;
	float bcenter_startY;
	float bcenter_endX;
	float bcenter_endY;

	/**
	 * Maps a style to its impl class, returning null for null or NONE and a solid impl for any
	 * other constant not listed.
	 */
	private BorderImpl createBorderImpl(BorderStyle style, int color, float width) {
		BorderImpl impl = null;
		if (style != null && style != BorderStyle.NONE) {
			switch (style) {
			case DOTTED:
				impl = new DottedBorder(color, width);
				break;
			case DASHED:
				impl = new DashedBorder(color, width);
				break;
			case SOLID:
				impl = new SolidBorder(color, width);
				break;
			case DOUBLE:
				impl = new DoubleBorder(color, width);
				break;
			case GROOVE:
				impl = new GrooveBorder(color, width);
				break;
			case RIDGE:
				impl = new RidgeBorder(color, width);
				break;
			case INSET:
				impl = new InsetBorder(color, width);
				break;
			case OUTSET:
				impl = new OutsetBorder(color, width);
				break;
			default:
				impl = new SolidBorder(color, width);
				break;
			}
		}
		return impl;
	}

}
