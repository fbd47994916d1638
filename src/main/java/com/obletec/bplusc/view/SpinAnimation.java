package com.obletec.bplusc.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * 
 * 旋转动画
 * 
 */
public class SpinAnimation extends Animation
{
    private int duration;
    
    private int centerX;
    
    private int centerY;
    
    private float pivotX;
    
    private float pivotY;
    
    private boolean stop = false;

    public SpinAnimation(int duration)
    {
        this.duration = duration;
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        
        // Clearing stop here lets a cancelled instance run again once it is re-initialized.
        stop = false;
        
        centerX = width / 2;
        centerY = height / 2;
        pivotX = centerX;
        pivotY = centerY;
        setDuration(duration);
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Rotation advances in whole 30-degree steps, not smoothly: interpolatedTime 0.5 gives
        // rate 6, so 180 degrees. The full 360 is reached only at 1.0.
        int rate = (int) (360 * interpolatedTime / 30);
        float rotate = (float) (rate * 30);
        if (pivotX == 0 && pivotY == 0)
        {
            t.getMatrix().setRotate(rotate);
        }
        else
        {
            t.getMatrix().setRotate(rotate, pivotX, pivotY);
        }
    }
    
    @Override
    public void cancel()
    {
        setStartTime(Long.MIN_VALUE);
        stop = true;
    }
    
    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation)
    {
        // After cancel, returning false reports the animation as finished and applies no
        // transformation.
        if (stop)
        {
            return false;
        }
        
        return super.getTransformation(currentTime, outTransformation);
    }
    
}
