/*
 * Side panel for the right edge that inflates its own layout on a fixed background color.
 * setSlideUpHint swaps the hint text and turns the arrow image 180 degrees over 200 ms, but only
 * when the hint state changes.
 */
package com.obletec.bplusc.dragview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.client.R;

public class DragRightView extends FrameLayout {
	private boolean isArrowUp;
	private RotateAnimation upAnimation;
	private RotateAnimation downAnimation;
	public DragRightView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
		initViews();
    }

    public DragRightView(Context context, AttributeSet attrs){
        super(context, attrs);
		initViews();
    }

    public DragRightView(Context context){
        super(context);
		initViews();
    }
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.drag_right, this);
		setBackgroundColor(Color.parseColor("#f7efe6"));
        upAnimation = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// setFillAfter keeps the image at its end angle once the rotation finishes.
		upAnimation.setFillAfter(true);
		upAnimation.setDuration(200);
		
		downAnimation = new RotateAnimation(180,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setFillAfter(true);
		downAnimation.setDuration(200);
    }

	public void setSlideUpHint(boolean isup) {
		// A call with the current value does nothing, so the animation runs only on a change;
		// isArrowUp starts false, so a first call with false has no effect.
		if(isArrowUp != isup){
			TextView tv = (TextView) findViewById(R.id.text);
			ImageView iv = (ImageView) findViewById(R.id.iv);
			if(isup) {
				tv.setText(R.string.sliding_up_reader);
				iv.startAnimation(upAnimation);
			} else {
				tv.setText(R.string.sliding_continue_reader);
				iv.startAnimation(downAnimation);
			}
			isArrowUp = isup;
		}
	}
}
