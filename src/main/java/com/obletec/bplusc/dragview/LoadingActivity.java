/*
 * Ties the loading hint's animation to the activity lifecycle: it starts in onStart, stops in
 * onStop and is released in onDestroy. The launch itself goes to LoadingHandler, which after 600
 * ms starts the forwarded intent and finishes this activity.
 */
package com.obletec.bplusc.dragview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.view.LoadingHintView;
import com.solraren.client.R;

/**
 * Shows a loading hint and starts the intent passed in the "loadingIntent" extra after a short delay.
 */
public class LoadingActivity extends Activity {

    private LoadingHintView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_data_hint);
		hintView = (LoadingHintView) findViewById(R.id.loading_data_view_layout);
		hintView.setBackgroundColor(Color.parseColor("#f7efe6"));
		startDelayedLaunch();
	}

	private void startDelayedLaunch() {
		// Without this extra nothing is scheduled and the activity stays on the loading screen.
		final Intent launchIntent = (Intent) getIntent().getParcelableExtra("loadingIntent");
		if(launchIntent != null) {
			final Handler handler = new LoadingHandler(this, launchIntent);
			// The message carries no data; the handler launches on any message.
			handler.sendEmptyMessageDelayed(0, 600);
		}
	}

	/**
	 * Whatever animations a caller asks for, anim_out_none is used for both.
	 */
	@Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(R.anim.anim_out_none, R.anim.anim_out_none);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hintView.startLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();
		hintView.stopLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hintView.release();
	}
}
