package com.neusoft.html.elements.support.border;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Paints one side of a BorderObject in one style. BorderObject walks the side along its outer
 * edge and hands over each outer point with its inner point and the running length along the
 * outer edge. The side is built from the quadrilaterals between consecutive point pairs, collected
 * in paths, and commitDraw paints the paths in one go so neighbouring pieces leave no seams.
 */
public abstract class BorderImpl {

	protected int mColor;
	protected float mWidth;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Side index from setup: 0 left, 1 top, 2 right, 3 bottom.
	 */
	protected int mSide;
	/**
	 * Length of the whole side along the outer edge, corner shares included.
	 */
	protected float mLength;

	/**
	 * Painted in the side's color.
	 */
	protected Path mPath = new Path();
	/**
	 * Painted in a darker shade of the side's color.
	 */
	protected Path mShadePath = new Path();

	private boolean mHasLast;
	private float mLastLength;
	private float mLastOutX;
	private float mLastOutY;
	private float mLastInX;
	private float mLastInY;
	private float mOutX;
	private float mOutY;
	private float mInX;
	private float mInY;

	public BorderImpl(int color, float width) {
		mColor = color;
		mWidth = width;
		mPaint.setStyle(Paint.Style.FILL);
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public abstract BorderStyle getStyle();

	/**
	 * Takes the figures of the side. The styles here use the side index and the total length; the
	 * corner and end points are fixed by the points that draw receives.
	 */
	public void setup(int side, float radius, float length, float startArc,
			float endArc, float outStartX, float outStartY, float outEndX,
			float outEndY, float inStartX, float inStartY, float inEndX,
			float inEndY) {
		mSide = side;
		mLength = length;
	}

	/**
	 * Forgets the points and pieces of the last paint.
	 */
	public void recover() {
		mHasLast = false;
		mPath.reset();
		mShadePath.reset();
	}

	public boolean needDraw() {
		return mWidth > 0;
	}

	/**
	 * True for styles that need a point at every unit of length (dots and dashes).
	 */
	public boolean isPixelModel() {
		return false;
	}

	public void draw(Canvas canvas, float length, float outX, float outY,
			float inX, float inY) {
		mOutX = outX;
		mOutY = outY;
		mInX = inX;
		mInY = inY;
		if (mHasLast) {
			drawSegment(mLastLength, length);
		}
		mHasLast = true;
		mLastLength = length;
		mLastOutX = outX;
		mLastOutY = outY;
		mLastInX = inX;
		mLastInY = inY;
	}

	/**
	 * Adds the pieces for the segment from the last point pair to the current one, which lie at
	 * startLength and endLength along the side.
	 */
	protected abstract void drawSegment(float startLength, float endLength);

	public void commitDraw(Canvas canvas) {
		mPaint.setColor(mColor);
		canvas.drawPath(mPath, mPaint);
		mPaint.setColor(Color.argb(Color.alpha(mColor), Color.red(mColor) / 2,
				Color.green(mColor) / 2, Color.blue(mColor) / 2));
		canvas.drawPath(mShadePath, mPaint);
	}

	/**
	 * Adds to path the band of the current segment that lies from fraction from to fraction to of
	 * the way from the outer edge to the inner edge.
	 */
	protected void addBand(Path path, float from, float to) {
		path.moveTo(mLastOutX + (mLastInX - mLastOutX) * from, mLastOutY + (mLastInY - mLastOutY) * from);
		path.lineTo(mOutX + (mInX - mOutX) * from, mOutY + (mInY - mOutY) * from);
		path.lineTo(mOutX + (mInX - mOutX) * to, mOutY + (mInY - mOutY) * to);
		path.lineTo(mLastOutX + (mLastInX - mLastOutX) * to, mLastOutY + (mLastInY - mLastOutY) * to);
		path.close();
	}

	/**
	 * Adds a round dot of the border width, centred between the edges at fraction t of the way
	 * from the last point pair to the current one.
	 */
	protected void addDot(Path path, float t) {
		float lastX = (mLastOutX + mLastInX) / 2;
		float lastY = (mLastOutY + mLastInY) / 2;
		float x = (mOutX + mInX) / 2;
		float y = (mOutY + mInY) / 2;
		path.addCircle(lastX + (x - lastX) * t, lastY + (y - lastY) * t, mWidth / 2, Path.Direction.CW);
	}

	/**
	 * Left and top sides take the dark shade of inset, outset, groove and ridge on the outside.
	 */
	protected boolean isTopLeft() {
		return mSide == 0 || mSide == 1;
	}
}
