/*
 * Draws a pill-shaped frame behind a TextView's text: an outlined rounded rectangle normally, or a
 * filled one when highlighted, with the text drawn on top by super.onDraw. While the view is
 * highlighted, a press or move switches the colour to a pressed-colour resource and redraws.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 启动页第三方登录区域上方提示环绕框
 * 
 */
public class StartExperienceTextView extends TextView {
	/**
	 * 是否高亮颜色
	 */
	private boolean isHighlighted = false;
	/**
	 * 线框粗细
	 */
	private int mLineWidth = 3;
	/**
	 * 线框颜色色值
	 */
	private int mLineColor = 0xFF909DA8;

	/**
	 * No redraw is requested here, so the change shows on the next draw.
	 */
	public void setHighlighted(boolean highlighted) {
		isHighlighted = highlighted;
	}

	public void setStrokeColor(int mLineColor) {
		this.mLineColor = mLineColor;
	}

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * Construction
	 * @param context 上下文
	 */
	public StartExperienceTextView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Construction
	 * @param context 上下文
	 * @param attrs 属性值
	 */
	public StartExperienceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		// The line width is read from resources on every draw, replacing the initial 3.
		mLineWidth = (int) context.getResources().getDimension(R.dimen.third_login_icon_area_tip_line_height);
		// 绘制的范围
		RectF rectF = new RectF(mLineWidth, mLineWidth, this.getWidth() - mLineWidth * 2, this.getHeight() - mLineWidth * 2);
		if (!isHighlighted) {
			paint.setColor(mLineColor);
			// 画笔的样式为空心
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(mLineWidth);
		} else if (isHighlighted) {
			// 实心填充
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mLineColor);
			paint.setAntiAlias(true);
			rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
		}

		// 画成圆角
		canvas.drawRoundRect(rectF, this.getHeight() / 2, this.getHeight() / 2, paint);

		// 画出形状后显示出文字
		super.onDraw(canvas);

	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && isHighlighted) {
			// The colour stays changed until setStrokeColor is called again, and the event still
			// goes on to TextView.
			this.setStrokeColor(this.context.getResources().getColor(R.color.start_experience_background_color_click));// 设置点击颜色
			this.invalidate();// 重绘
		}
		return super.onTouchEvent(event);
	}

}
