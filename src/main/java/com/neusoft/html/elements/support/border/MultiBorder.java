/*
 * Plain holder whose public fields give one box's outer edges, a radius shared by all corners and
 * a BorderImpl per side; nothing here checks them.
 */
package com.neusoft.html.elements.support.border;

/**
 * The border of one box as the layout gives it: the outer edge, one corner radius for all four
 * corners, and the style, color and width of each side.
 */
public class MultiBorder {

	public float mLeft;
	public float mTop;
	public float mRight;
	public float mBottom;

	public float mRadius;

	public BorderImpl mLeftBorder;
	public BorderImpl mTopBorder;
	public BorderImpl mRightBorder;
	public BorderImpl mBottomBorder;
}
