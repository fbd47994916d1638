/*
 * Shows a delete icon at the right edge of an EditText while it holds text, and clears the text
 * when a touch is released inside a strip at the view's right end. The constructors load the icons
 * and register a NewDelEditTextWatcher bound to this view. setDrawables picks the right icon and
 * scales each drawable by screen width through scaleDrawable. It also caches the DisplayMetrics
 * that clearTextOnDeleteTouch later reads to size the strip. onTouchEvent runs the clear check
 * first and then still passes every event on to EditText.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solraren.client.R;

/**
 * 自定义的EditText，提供删除输入文字功能
 * 
 */
public class NewEditTextWithDel extends EditText {

	private final String tag = "EditTextWithDel";

	private Drawable deleteIcon;
	
	Drawable leftIcon;
	
	DisplayMetrics displayMetrics;
	
	/**
	 * context
	 */
	private Context context;

	/**
	 * Construction
	 * 
	 * @param context
	 */
	public NewEditTextWithDel(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Construction
	 * 
	 * @param context
	 * @param attrs
	 */
	public NewEditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Construction
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public NewEditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Get icons and init TextWatcher.
	 */
	private void init() {
		// Both icons come from resources once per instance; deleteIcon must be non-null for
		// clearTextOnDeleteTouch to act at all.
		deleteIcon = context.getResources().getDrawable(R.drawable.edit_text_del_icon);
		leftIcon = context.getResources().getDrawable(R.drawable.user_name);
		this.addTextChangedListener(new NewDelEditTextWatcher(this));
		// The all-null call lets the right icon follow the current text length and sets
		// displayMetrics before any touch arrives, which clearTextOnDeleteTouch reads without a
		// null check.
		setDrawables(null, null, null, null);
	}
	
	/**
	 * Set drawables
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param setTextViewSamllPaddingCompoundDrawables
	 */
	public void setDrawablesWithFlag(Drawable left, Drawable top, Drawable right, Drawable bottom,
	        boolean setTextViewSamllPaddingCompoundDrawables) {
		setDrawables(left, top, right, bottom);
	}
	
	/**
	 * Set drawables
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setDrawables(Drawable left, Drawable top, Drawable right,
			Drawable bottom) {
		//if Delete icon is not set, we set delete icon only when the input text is not empty
		if(right == null) 
		{
			if(this.length() < 1)
			{
				right = null;
			}
			else 
			{
				right = deleteIcon;
			}
		}
		
		// Replaces the resource icon loaded in init with the caller's left drawable; after the
		// all-null call from init it is null.
		leftIcon  = left;
		
		displayMetrics = getResources().getDisplayMetrics();
		scaleDrawable(right);
		scaleDrawable(left);
		scaleDrawable(top);
		setCompoundDrawables(left, top, right, null);
	}

	/**
	 * Sets bounds to the intrinsic size times a factor chosen by screen width in pixels: 1/2 up to
	 * 320, 2/3 below 720, 1 up to 800, 3/2 below 1400 and 2 beyond. Multiplying before dividing
	 * keeps integer results close; for example a 48 px icon on a 1080 px screen gets 48*3/2 = 72
	 * px. setCompoundDrawables draws with these bounds, and a null drawable is skipped.
	 */
	private void scaleDrawable(Drawable drawable)
	{
		displayMetrics = getResources().getDisplayMetrics();
		if (drawable == null)
		{
			return;
		}
		else if(displayMetrics.widthPixels <= 320)
		{
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*1/2, drawable.getIntrinsicHeight()*1/2);
		}
		else if(displayMetrics.widthPixels <720)
		{
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*2/3, drawable.getIntrinsicHeight()*2/3);
		}
		else if(displayMetrics.widthPixels <= 800)
		{
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		else if ( displayMetrics.widthPixels < 1400)
		{
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*3/2, drawable.getIntrinsicHeight()*3/2);
		}
		else
		{
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*2, drawable.getIntrinsicHeight()*2);
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The clear check only inspects the event; the result returned is EditText's own.
		this.clearTextOnDeleteTouch(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Clear text when delete pressed.
	 * 
	 * @param event
	 */
	private void clearTextOnDeleteTouch(final MotionEvent event) {
		// Only the release position matters, so a press that starts elsewhere and is released over
		// the strip also clears.
		if (deleteIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
			// Raw coordinates are screen based, the same frame that getGlobalVisibleRect fills
			// below, so both sides of the test compare alike.
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Log.e(tag, "eventX = " + eventX + "; eventY = " + eventY);
			Rect rect = new Rect();
			this.getGlobalVisibleRect(rect);
			// The strip widens with the screen: 100 px up to 480, 130 up to 720, 150 up to 1080
			// and 200 beyond. For example, on a 1080 px screen with the view's right edge at 1040,
			// the strip spans x 890 to 1040.
			if(displayMetrics.widthPixels <= 480)
			{
				rect.left = rect.right - 100;
			}
			else if(displayMetrics.widthPixels <= 720)
			{
				rect.left = rect.right - 130;
			}
			else if(displayMetrics.widthPixels <= 1080)
			{
				rect.left = rect.right - 150;
			}
			else
			{
				rect.left = rect.right - 200;
			}
			
			// The top is pinned to screen y 45 rather than the view's own top, so the strip
			// reaches from there down to the view's visible bottom.
			rect.top = 45;
			if (rect.contains(eventX, eventY)) {
				// Setting the text also notifies the registered text watcher.
				this.setText("");
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setPadding(int, int, int, int)
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}
}
