/*
 * Lays out a string set through setContent by itself: layoutLines splits it into lines no wider
 * than maxWidth and sizes the view to fit, and onDraw draws each stored line at its own baseline.
 * setMaxWidth must come before setContent, because the split reads maxWidth only when setContent
 * runs.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class of the plain text View description.
 */
public class SimpleTextView extends TextView
{
	private List lines = new ArrayList();
    private String text;
    /**
     * Stays 0 until setMaxWidth is called; with 0, any non-empty text is split into one character
     * per line.
     */
    private int maxWidth;
    
	/**
	 * Constructor.
	 * 
	 * @param context 上下文对象
	 * @param attrs 属性集合
	 */
    public SimpleTextView(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    }

    @Override
	public void setTextColor (int color)
	{
		super.setTextColor(color);
	}

    @Override
	public void setTextSize (int unit, float size)
	{
    	super.setTextSize(unit, size);
	}
    
	/**
	 * 
	 * @param text input string
	 */
	public void setContent(String text)
	{
		this.text = text;
		layoutLines();
	}
	
	@Override
	public void setMaxWidth(int maxPixels)
	{
		super.setMaxWidth(maxPixels);
		this.maxWidth = maxPixels;
	}
	
    private void layoutLines()
    {
        try 
        { 
        	int line = 1;
        	//文本为空时按空串处理
        	if(text == null)
        	{
        		text = "";
        	}
        	lines.clear();
        	Paint paint = getPaint();
        	float textWidth = paint.measureText(text);
        	float lineHeight = getLineHeight();
        	// Text narrower than the limit stays on one line and the view shrinks to its measured
        	// width, rounded up; for example 83.2 px becomes 84.
        	if(textWidth < maxWidth)
        	{
        		lines.add(text);
        		setWidth((int)Math.ceil(textWidth));
        	}
        	else
        	{
            	String outString = text;
            	int offset = 0;
            	int length = text.length();
            	line = 0;
            	while(offset < length)
            	{
            		// breakText counts how many leading characters fit within maxWidth; forcing at
            		// least 1 keeps the loop moving when a single character is wider than the
            		// limit.
            		int count = paint.breakText(outString, true, maxWidth, null);
            		if(count <= 0)
            		{
            			count = 1;
            		}
            		offset += count;
            		lines.add(outString.substring(0, count));
            		outString = outString.substring(count);
            		line ++;
            	}
            	setWidth(maxWidth);      		
        	}
        	// The height is the line count times the line height, rounded up; for example 3 lines
        	// at 40 px give 120.
        	setHeight((int)Math.ceil(line * lineHeight));
    		
        	postInvalidate();
        } 
        catch (Exception e) 
        { 
        	e.printStackTrace();
        }
    } 

    @Override
    public void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	Paint paint = getPaint();
    	float startX = 0;
    	Paint.FontMetrics metrics = paint.getFontMetrics();
    	float lineHeight = getLineHeight();
    	String line;
    	int lineCount = lines.size();
    	for(int i = 0;i < lineCount; i++)
    	{
    		line = (String)lines.get(i);

    		
        	// Each baseline sits descent above the bottom of its line slot; for example, a line
        	// height of 40 and a descent of 8 put the baselines at 32, 72 and 112.
        	float baseY = (i + 1) * lineHeight -  metrics.descent;
    		canvas.drawText(line, startX, baseY, paint);
    	}
    }

}
