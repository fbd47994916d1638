/*
 * Acts as a registration EditText that clears its text when a touch is released over a strip at
 * its right edge, and adds a lock state. init loads the delete, user-name and line icons,
 * registers a RegisterDelTextWatcher and shows the delete icon at once. setDrawables picks the
 * right icon from the text length and the lock flag. It scales the left, right and top drawables
 * by screen width and caches the DisplayMetrics that the touch check reads. disable and enable
 * flip the lock, refresh the icons and toggle input; while the view is locked, onTouchEvent skips
 * the clear check.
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
public class RegisterEditTextWithDel extends EditText {

	private final String tag = "RegisterEditTextWithDel";

	Drawable deleteIcon;
	Drawable userNameIcon;
	private Drawable lineIcon;
	/**
	 * When true, setDrawables hides the default delete icon and onTouchEvent never clears the
	 * text.
	 */
	private boolean locked = false;
	private DisplayMetrics displayMetrics;
	
	/**
	 * context
	 */
	private Context context;

	/**
	 * Construction
	 * 
	 * @param context
	 */
	public RegisterEditTextWithDel(Context context) {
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
	public RegisterEditTextWithDel(Context context, AttributeSet attrs) {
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
	public RegisterEditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Get icons and init TextWatcher.
	 */
	private void init() {
		deleteIcon = context.getResources().getDrawable(R.drawable.edit_text_del_icon);
		userNameIcon = context.getResources().getDrawable(R.drawable.user_name);
		lineIcon = context.getResources().getDrawable(R.drawable.edit_line);
		this.addTextChangedListener(new RegisterDelTextWatcher(this));
		// Passing deleteIcon explicitly shows it even while the field is empty; later calls with a
		// null right fall back to the length-and-lock rule. This call also sets displayMetrics,
		// which the touch check needs.
		setDrawables(null, null, deleteIcon, null);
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
		//if bottom is null, use the line icon
		if(bottom == null) {
			bottom = this.lineIcon;
		}
		
		//if Delete icon is not set, we set delete icon only when the user input is not empty and not locked
		if(right == null) 
		{
			if(this.length() < 1 || this.locked)
			{
				right = null;
			}
			else 
			{
				right = deleteIcon;
			}
		}
		// Keeps the caller's left drawable, overwriting the resource icon loaded in init.
		this.userNameIcon  = left;
		displayMetrics = getResources().getDisplayMetrics();
		if(right != null)
		{
			// Right and left use the same steps: 1/2 up to 320 px, 2/3 below 720, intrinsic size
			// up to 800 and 3/2 above 800. A screen exactly 1440 px wide is then re-bounded at 2x,
			// so the later setBounds wins there. For example, a 40 px icon gets 60 px at 1080 and
			// 80 px at 1440.
			if(displayMetrics.widthPixels <= 320)
			{
				right.setBounds(0, 0, right.getIntrinsicWidth()*1/2, right.getIntrinsicHeight()*1/2);
			}
			else if(displayMetrics.widthPixels <720)
			{
				right.setBounds(0, 0, right.getIntrinsicWidth()*2/3, right.getIntrinsicHeight()*2/3);
			}
			else if ( displayMetrics.widthPixels <= 800)
			{
				right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
			}
			else if ( displayMetrics.widthPixels > 800)
			{
				right.setBounds(0, 0, right.getIntrinsicWidth()*3/2, right.getIntrinsicHeight()*3/2);
			} 
			
			if(displayMetrics.widthPixels == 1440)
			{
				right.setBounds(0, 0, right.getIntrinsicWidth()*2, right.getIntrinsicHeight()*2);
			}
		}
		
		if(left != null)
		{
			if(displayMetrics.widthPixels <= 320)
			{
				left.setBounds(0, 0, left.getIntrinsicWidth()*1/2, left.getIntrinsicHeight()*1/2);
			}
			else if(displayMetrics.widthPixels <720)
			{
				left.setBounds(0, 0, left.getIntrinsicWidth()*2/3, left.getIntrinsicHeight()*2/3);
			}
			else if ( displayMetrics.widthPixels <= 800)
			{
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
			}
			else if ( displayMetrics.widthPixels > 800)
			{
				left.setBounds(0, 0, left.getIntrinsicWidth()*3/2, left.getIntrinsicHeight()*3/2);
			} 
			if(displayMetrics.widthPixels == 1440)
			{
				left.setBounds(0, 0, left.getIntrinsicWidth()*2, left.getIntrinsicHeight()*2);
			}
		}
		
		if(top != null)
		{
			// Top tests the above-800 case before the 1440 case, so a 1440 px screen gets 3/2 for
			// the top drawable, and the final else covers 720 to 800 at intrinsic size.
			if(displayMetrics.widthPixels <= 320)
			{
				top.setBounds(0, 0, top.getIntrinsicWidth()*1/2, top.getIntrinsicHeight()*1/2);
			}
			else if(displayMetrics.widthPixels <720)
			{
				top.setBounds(0, 0, top.getIntrinsicWidth()*2/3, top.getIntrinsicHeight()*2/3);
			}
			else if ( displayMetrics.widthPixels > 800)
			{
				top.setBounds(0, 0, top.getIntrinsicWidth()*3/2, top.getIntrinsicHeight()*3/2);
			} 
			else if(displayMetrics.widthPixels == 1440)
			{
				top.setBounds(0, 0, top.getIntrinsicWidth()*2, top.getIntrinsicHeight()*2);
			}
			else
			{
				top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
			}
		}
		
		setCompoundDrawables(left, top, right, null);
	}

	/**
	 * 锁定：隐藏删除图标并禁用输入
	 * 
	 */
	public void disable()
	{
		// The flag is set before setDrawables so that its null right argument resolves to no
		// delete icon.
		locked = true;
		setDrawables(null,null, null, null);
		this.setEnabled(false);
	}
	
	/**
	 * 解锁：恢复删除图标并启用输入
	 */
	public void enable()
	{
		// The flag is cleared first so that setDrawables can bring the delete icon back, though
		// only when the field holds text.
		locked = false;
		setDrawables(null,null, null, null);
		this.setEnabled(true);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!locked) {
			this.clearTextOnDeleteTouch(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Clear text when delete pressed.
	 * 
	 * @param event
	 */
	private void clearTextOnDeleteTouch(final MotionEvent event) {
		// Only the release position counts; raw screen coordinates are compared with the view's
		// global visible rectangle.
		if (deleteIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Log.e(tag, "eventX = " + eventX + "; eventY = " + eventY);
			Rect rect = new Rect();
			this.getGlobalVisibleRect(rect);
			// Same right-edge hit zone as NewEditTextWithDel. The zone is not tested while
			// locked.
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
			// The top is pinned to screen y 45, so the zone runs from there to the visible bottom.
			// For example, on a 720 px screen with the right edge at 700, the zone spans x 570 to
			// 700.
			rect.top = 45;
			if (rect.contains(eventX, eventY)) {
				// Setting the text also notifies the registered text watcher.
				this.setText("");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#setPadding(int, int, int, int)
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}
}
