/*
 * ListActivity counterpart of SupportActivity with the same edge zones and close threshold, but
 * the side view opens at 40% of the screen width and no ReadingOverlay is created. Starts and
 * finishes follow the same class-name rule, but pass 0 where SupportActivity uses anim_out_none,
 * and startActivityForResult keeps the default transition.
 */
package com.obletec.bplusc.dragview;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solraren.client.R;

public class SupportListActivity extends ListActivity {
	SlidingView slidingView;

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initSlidingView();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initSlidingView();
	}

boolean needHideImm = true;
	
    private void initSlidingView() {
        if(animExit()) {

            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final int edgeZone = (int) (screenWidth / 3f);

            slidingView = new SlidingView(this);
            slidingView.setSlidingEnabled(canTouchable());
            slidingView.setLeftThresholds(edgeZone, (int)(screenWidth * .25f));
            // The side view counts as open past 40% of the width, such as 432 px on a 1080 px
            // screen.
            slidingView.setRightThresholds(screenWidth - edgeZone, (int)(screenWidth * .4f));
            slidingView.setUnderlayLayout(R.layout.sliding_left);
            slidingView.setSideView(new DragRightView(this));
            slidingView.attachToActivity(this);
            slidingView.setSlideCloseListener(new SupportListCallback(this));
            slidingView.setDragListener(new SupportListViewCallback(this));
            slidingView.setPageScrollListener(new SupportListImeCallback(this));
        }
    }

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		final ComponentName componentName = intent.getComponent();
		if(componentName == null) {
			overridePendingTransition(R.anim.anim_in, 0);
		} else {
			final String clazz = componentName.getClassName();
			// Slides in when the class name is empty or contains neither Dialog nor
			// BookOpenAnimation.
			if(TextUtils.isEmpty(clazz) || ! (clazz.contains("Dialog") || clazz.contains("BookOpenAnimation"))) {
				overridePendingTransition(R.anim.anim_in, 0);
			}
		}
	}

	@Override
	public void finish() {
		// Turns sliding off before finishing, then plays anim_out when animExit is true.
		if(slidingView != null) {
			slidingView.setSlidingEnabled(false);
		}

		super.finish();
		if(animExit()) {
            overridePendingTransition(0, R.anim.anim_out);
		}
	}

	/**
	 * Finishes without adding the exit transition.
	 */
	public void endToFinish() {
		super.finish();
	}

	/**
	 * Returning false keeps the wrapper, but it ignores every touch.
	 */
	protected boolean canTouchable() {
		return true;
	}

	protected void onDraginFinished() {
	}

	/**
	 * Returning false skips the wrapper entirely, along with the exit animation.
	 */
	protected boolean animExit() {
		return true;
	}
}
