/*
 * Base activity that, on each setContentView, wraps the content in a SlidingView: a drag from the
 * left edge slides the activity away and finishes it, and a DragRightView serves as the side view.
 * It also adds slide-in transitions to starts and a slide-out to finish. Subclasses tune this
 * through canTouchable, animExit and onDraginFinished.
 */
package com.obletec.bplusc.dragview;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.widget.ReadingOverlay;
import com.solraren.client.R;

public class SupportActivity extends CMActivity {
    SlidingView mSlidingView;
    protected ReadingOverlay readerScrawl;
    
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Runs after the content is set, because attachToActivity takes the content root from the
		// window.
		addSlidingView();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		addSlidingView();
	}

    boolean needHideImm = true;
    
    public void hideMMtitle() {
	}

	private void addSlidingView() {
		if (animExit()) {
			final int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// Edge zones cover a third of the screen on each side, and a slow drag must travel a
			// quarter of the width to close: on a 1080 px screen the left zone is x < 360, the
			// right zone x > 720, and both thresholds are 270 px.
			final int edgeZone = (int) (screenWidth / 3f);
			
			mSlidingView = new SlidingView(this);
			mSlidingView.setSlidingEnabled(canTouchable());
			mSlidingView.setLeftThresholds(edgeZone, (int) (screenWidth * .25f));
			mSlidingView.setRightThresholds(screenWidth - edgeZone, (int) (screenWidth * .25f));
			mSlidingView.setUnderlayLayout(R.layout.sliding_left);
			mSlidingView.setSideView(new DragRightView(this));
			mSlidingView.attachToActivity(this);
			mSlidingView.setSlideCloseListener(new EndToFinishListener(this));
			mSlidingView.setDragListener(new DragHintListener(this));
			mSlidingView.setPageScrollListener(new SupportImeCallback(this));
			
			// When the touristLogin extra is true, no ReadingOverlay is created.
			boolean touristLogin = getIntent().getBooleanExtra(
                    "touristLogin", false);
            
			if(!touristLogin){
				readerScrawl = new ReadingOverlay(this, true);
				readerScrawl.refresh();
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(intent);
	}
	
	/**
	 * Starts with the system's default transition instead of anim_in.
	 */
	public void startActivityWithoutAnim(Intent intent){
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(intent);
	}

	/**
	 * Slides the new activity in unless its class name contains Dialog or BookOpenAnimation; an
	 * intent with no component always slides in.
	 */
	@Override
	public void overridePendingTransition(Intent intent) {
		ComponentName componentName = intent.getComponent();
		if (componentName == null) {
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out_none);
		}else{
			String clazz = componentName.getClassName();
			if(!TextUtils.isEmpty(clazz) && (clazz.contains("Dialog") || clazz.contains("BookOpenAnimation"))){
			}else{
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out_none);
			}
		}
	}

	@Override
	public void finish() {
		if (mSlidingView != null) {
			mSlidingView.setSlidingEnabled(false);
		}
		
		super.finish();
		if (animExit()) {
			overridePendingTransition(R.anim.anim_out_none, R.anim.anim_out);
		}
	}

	/**
	 * Used once the gesture has already moved the content off screen, so no exit transition is
	 * added.
	 */
	public void endToFinish() {
		super.finish();
	}

	/**
	 * Read once when the wrapper is built; false keeps the wrapper, but it ignores touches.
	 */
	protected boolean canTouchable(){
		return true;
	}

	/**
	 * Called when a drag is released past the right open threshold.
	 */
	protected void onDraginFinished(){
		
	}

	/**
	 * Returning false skips the sliding wrapper and the exit animation.
	 */
	protected boolean animExit() {
		return true;
	}

	/**
	 * Null until setContentView runs, or always when animExit returns false.
	 */
	protected SlidingView getSlidingView(){
		return mSlidingView;
	}
}
