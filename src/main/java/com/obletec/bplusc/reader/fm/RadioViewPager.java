/*
 * ViewPager that takes over a touch stream once a move is mostly horizontal and past the touch
 * slop, leaving all other gestures to the normal ViewPager logic.
 */
package com.obletec.bplusc.reader.fm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RadioViewPager extends ViewPager {

    private float downX,downY;
    
    /**
     * 15 pixels remains the threshold for the XML constructor; the code constructor replaces it
     * with the scaled system slop.
     */
    private int touchSlop = 15;
    
    public RadioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RadioViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            downX = event.getX();
            downY = event.getY();
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            float moveX = event.getX();
            float moveY = event.getY();
            // From a down at (0,0), a move to (20,5) is intercepted, since 20 > 5 and 20 > 15.
            if(Math.abs(moveX-downX)>Math.abs(moveY-downY) && Math.abs(moveX-downX) > touchSlop){
                return true;
            }
        }
        if(event.getAction()==MotionEvent.ACTION_UP){
            
        }
        return super.onInterceptTouchEvent(event);
    }
}
