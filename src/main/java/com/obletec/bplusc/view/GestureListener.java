/*
 * Receives gesture updates with the down point, previous point, offset and direction, plus changes
 * to the loading and touch-lock states.
 */
package com.obletec.bplusc.view;

public interface GestureListener
{
    public void onGestureUpdate(float downX, float downY, float preX, float preY, float offset, boolean reverse);

    public void onLoadingChanged(boolean prev);

    public void onTouchLockChanged(boolean locked);

}
