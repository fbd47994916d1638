/*
 * Draws a filled colour shape behind a RelativeLayout's children, with a curved top edge that
 * sweeps up from below the view to its top when expanding and back down when collapsing.
 * startExpanding and startCollapsing reset a simulated clock and request a redraw. computeScroll,
 * run as part of drawing, advances that clock by 25 ms per frame and calls updateWave, which
 * rebuilds clipPath for the current time. draw then paints that path before super.draw. The
 * optional GestureListener hears lock changes at the start, the curve's middle point and progress
 * on each frame, and a loading change when a run ends.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Round animation overlay layout
 */
public class RoundAnimLayout extends RelativeLayout{	
	//方向变量为真时，圆形从中心向外扩展；当方向变量为假时，圆形回缩至中心
    private boolean expanding;
    private long startTime = 0;
    private long currentTime = 0;
    
    private boolean finished;
    private int duration; 
    private float timeSpan;
    
    private Path clipPath = new Path();
    private int waveColor;
    private Paint paint;
    private float radius;
    private float offset;
    private float waveMaxHeight;
    private float velocity;
    private float curvature;
    
    private int viewHeight;
    private int viewWidth;
        
    private boolean initialized;
    
    private GestureListener listener;
    
    public RoundAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.expanding = false;
        this.finished = true;
        this.waveColor = 0xffcccccc;
        // duration is still 0 here, so timeSpan stays 0 until updateWave recomputes it on its
        // first run.
        this.timeSpan = this.duration;
        this.initialized = false;
        initPaint();
    }
    
	/**
	 * @param context
	 * @param attrs
	 */
	public RoundAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.expanding = false;
        this.finished = true;
        this.waveColor = 0xffcccccc; 
        this.timeSpan = this.duration;
        this.initialized = false;
        initPaint();
	}

	/**
	 * @param context
	 */
	public RoundAnimLayout(Context context) {
		super(context);
        this.expanding = false;
        this.finished = true;
        this.waveColor = 0xffcccccc;
        this.timeSpan = this.duration;
        this.initialized = false;
        initPaint();
	}
	
	@Override
    public void draw(Canvas canvas) {
        // Painting before super.draw keeps the shape underneath the child views. While a run is
        // active the path is filled; once it has finished, an expanded view is flooded with the
        // colour and a collapsed one draws nothing.
        drawWave(canvas);
        super.draw(canvas);
    }
	
	
	/**
	 * 已更新的帧数
	 */
	int frameCount = 0;
	
	/**
	 * 绘制动画
	 * @param canvas-用于绘制图形的画布
	 */
    private void drawWave(Canvas canvas) {    
        if (!finished) 
        {
            paint.setColor(waveColor);
            canvas.drawPath(clipPath, paint);
        }
        else if(expanding)
        {
        	canvas.drawColor(waveColor);
        }    
    }
    
    /**
	 * Initiate painting attributes 
	 */
    private void initPaint()
    {
    	this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	this.paint.setColor(this.waveColor);
    	this.paint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * 设置扩展区域的颜色
     * @param waveColor - 颜色色值
     */
    public void setWaveColor(int waveColor) {
        // Takes effect on the next frame, since drawWave reapplies the colour to the paint each
        // time.
        this.waveColor = waveColor;
    }
    
    /**
     * 设置扩展区域的高度
     * @param viewHeight- 高度值
     */
    public void setLayoutHeight(int viewHeight)
    {
    	// Writes into the existing layout params, so the view must already have them, as it does
    	// after inflation or addView.
    	getLayoutParams().height = viewHeight;
    }
    
    /**
	 * Update the round wave
	 */
    private void updateWave()
    {
    	// The geometry and motion constants are computed once, from the size at the first frame
    	// and the duration of the first run; later runs reuse them.
    	if(!this.initialized)
        {
    		this.initialized = true;
    		this.viewHeight = this.getHeight();
            this.viewWidth = this.getWidth();
            // radius = width·sin45° gives a circle whose chord spans the full width; offset =
            // radius·(1 − sin45°) ≈ 0.29·radius is how far the arc's top rises above its ends. For
            // example, width 1000 gives a radius of about 707 and an offset of about 207.
            this.radius = (float)(this.viewWidth * Math.sin(Math.PI/4.0));
            this.offset = (float)(this.radius - this.radius * Math.sin(Math.PI/4.0));
            // Starting the ends this far down puts even the arc's top exactly at the bottom edge
            // when the run begins.
            this.waveMaxHeight = this.viewHeight + this.offset; 
            this.timeSpan = this.duration; 
            // With curvature = −2H/T² and velocity = 2H/T, the expression below reduces to offSet
            // = H(1 − t/T)², which eases out from H at t = 0 to 0 at t = T. For example, H = 1807,
            // T = 400 and t = 200 give about 451.
            this.curvature = (-2.0f * this.waveMaxHeight) / (this.timeSpan * this.timeSpan);
            this.velocity = -1.0f *(this.curvature) * (timeSpan);
        }
    	
    	float middle = (float)(this.viewWidth / 2);
    	
    	int m = this.viewWidth;
    	// Each branch samples n = width/2 points at x = width·i/(n−1) using integer division, so
    	// the first sample is at 0 and the last exactly at width. Sample n/2 is kept as (x1, y1),
    	// the point sent to the listener.
    	int n = m/2;
    	float x1;
    	float y1;   	
    	    	
    	float deltaTime = (currentTime - startTime);
    	if(!this.expanding)
    	{
    		// Collapsing runs the same curve backwards by feeding in the remaining time instead of
    		// the elapsed time.
    		deltaTime = this.duration - deltaTime;
    	}
    	//从左下角开始绘制路径
    	this.clipPath.reset();
        // The path starts bottom-left, follows the sampled edge from left to right, then goes to
        // the bottom-right and closes, so the region below the edge is what gets filled.
        this.clipPath.moveTo(0, this.viewHeight);
                
        int offSet = (int)(this.waveMaxHeight - ((this.velocity)*deltaTime + 0.5 * this.curvature * deltaTime * deltaTime));
        // Because half the width equals radius·sin45°, this arc meets y = offSet at both side
        // edges, and its top lies offset higher.
        float circleCenterY = (float)(offSet + this.radius * Math.sin(Math.PI/4.0));
        x1 = 0;
        y1 = 0;
        
        // At the end of the rise the edge is a straight line along the top.
        if(offSet == 0)
        {
        	for(int i = 0;i < n;i++)
            {
            	float x = (float)((this.viewWidth * i) / (n - 1));
            	
            	this.clipPath.lineTo(x,  0);
            	
	            if(i == n/2)
	            {
	            	x1 = x;
	                y1 = 0;
	            }
            }
        	y1 = 0;
        }
        else if(offSet < this.offset)
        {
        	// circle through (0, offSet), (viewWidth, offSet) and (middle, 0)
        	float leftY = offSet;
        	float rightX = this.viewWidth;
        	float rightY = offSet;
        	float topX = middle;
        	
        	// Each linear equation comes from equating the squared distances from the centre (x,
        	// y) to two of the three points, and the solution below is Cramer's rule. This flatter
        	// circle takes over once the regular arc's top would pass y 0, so the top stays at 0
        	// while the ends keep rising.
        	float a = 2.0f * (rightX - 0);
        	float b = 2.0f * (rightY - leftY);
        	float c = rightX * rightX + rightY * rightY - 0 * 0 - leftY * leftY;
        	float d = 2.0f * (topX - rightX);
        	float e = 2.0f * (0 - rightY);
        	float f = topX * topX + 0 * 0 - rightX * rightX - rightY * rightY;
        	
        	float x = (b * f - e * c)/(b * d - e * a); 
        	float y = (d * c - f * a)/(b * d - e * a); 
        	
        	float circleRadius = (float)Math.sqrt((x - 0) * (x - 0) + (y - leftY) * (y - leftY));
        	
        	for(int i = 0;i < n;i++)
            {
            	float x0 = (float)((this.viewWidth * i) / (n - 1));
            	
            	float y0 = 0;
            	
            	y0 = (float)(-1 * Math.sqrt(circleRadius * circleRadius - (x0-x) * (x0-x)) + y);
            	// Clamping keeps the edge inside the view wherever the circle would leave it.
            	if(y0 < 0)
            	{
            		y0 = 0;
            	}
            	else if(y0 > this.viewHeight)
            	{
            		y0 = this.viewHeight;
            	}
            	
            	this.clipPath.lineTo(x0,  y0);      	            	
            	if(i == n/2)
                {
                	x1 = x0;
                    y1 = y0;
                 }
            }
        }
        else
        {
        	for(int i = 0;i < n;i++)
            {
	            float x = (float)((this.viewWidth * i) / (n - 1));
	            
	            float y = (float)(-1 * Math.sqrt(this.radius * this.radius - (x-middle) * (x-middle)) + circleCenterY);

	            if(y < 0)
	            {
	            	y = 0;
            	}
            	else if(y > this.viewHeight)
            	{
            		y = this.viewHeight;
            	}
	            
	            this.clipPath.lineTo(x, y);
	            
	            if(i == n/2)
                {
                	x1 = x;
                    y1 = y;
                }
            }
        }
        this.clipPath.lineTo(this.viewWidth, this.viewHeight);
        this.clipPath.close();  
    
        if(this.listener != null)
        {
        	// Progress follows deltaTime, so it rises to 100 while expanding and falls to 0 while
        	// collapsing.
        	float percent = deltaTime * 100.0f/duration;
        	this.listener.onGestureUpdate(x1, y1, x1, y1, percent, this.expanding);
        }
    	frameCount++;
    }
    
    /**
	 * Start to expand the circle
	 */
    public void startExpanding()
    {
    	// Resetting both times to 0 restarts the clock; at 25 ms per frame, a 400 ms expansion
    	// takes 16 updated frames. The listener is told that the touch lock is on before the first
    	// frame.
    	startTime = 0;
    	currentTime = startTime;
    	duration = 400;
    	finished = false;
    	expanding = true;
    	clearAnimation();
    	setVisibility(VISIBLE);
    	if(this.listener != null)
        {
    		this.listener.onTouchLockChanged(this.expanding);
        }
    	postInvalidate();
    }
    
    /**
	 * Start to collapse the circle
	 */
    public void startCollapsing()
    {
    	startTime = 0;
    	currentTime = startTime;
    	// 300 ms gives 12 frames, and the view stays visible until computeScroll hides it at the
    	// end.
    	duration = 300;
    	finished = false;
    	expanding = false;
    	if(this.listener != null)
        {
        	this.listener.onTouchLockChanged(this.expanding);
    	}
    	postInvalidate();
    }
   
	@Override
	public void computeScroll() {
		// The clock is frame based, not wall-clock: each call adds 25 ms whatever the real
		// interval, and the last update lands exactly on duration before the next call ends the
		// run.
		if (!finished) {
			if (currentTime - startTime < duration) {
				currentTime = currentTime + 25;
				this.updateWave();
				postInvalidateOnAnimation();
			} else {
				finished = true;
				// Only a collapse hides the view; an expanded one stays visible and draw floods it
				// with the colour.
				if(!this.expanding)
				{
					clearAnimation();
    	    		setVisibility(INVISIBLE);					
				}
				
				if(this.listener != null)
	            {
	            	this.listener.onLoadingChanged(this.expanding);
	            }
			}
		}
	}
    
	
	/**
	 * Set GestureListener
	 * @param listener GestureListener
	 */
    public void setListener(GestureListener listener)
    {
    	this.listener = listener;
    }
    
    /**
     * Get the current layout status
     * 
     * @return if the layout is expanding the status is TRUE otherwise FALSE 
     */
    public boolean isExpanding()
    {
    	return expanding;
    }

	/**
	 * Switches to the collapsed state at once without animating; finished and the clock are left
	 * as they are. Listeners get points on the bottom edge with zero progress, then the loading
	 * change; if no run is active, draw paints nothing afterwards.
	 */
	public void collapse() 
	{
		expanding = false;
		if(this.listener != null)
        {
			this.listener.onTouchLockChanged(this.expanding);
        	this.listener.onGestureUpdate(0, viewHeight, getWidth()/2, viewHeight, 0, expanding);
        	this.listener.onLoadingChanged(expanding);
        }
		postInvalidateOnAnimation();
	}
}
