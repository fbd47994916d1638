/*
 * Once the content has slid fully closed, finishes the activity through endToFinish, which adds no
 * exit transition.
 */
package com.obletec.bplusc.dragview;

class EndToFinishListener implements SlideCloseListener {

	final SupportActivity activity;

	EndToFinishListener(SupportActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onSlideClosed() {
		activity.endToFinish();
	}
}
