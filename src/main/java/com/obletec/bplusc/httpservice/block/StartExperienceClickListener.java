/*
 * Closes the guide when the start button is clicked, using the same slide transition as
 * startReading. The activity uses it only for the button that is shown when the interest page is
 * absent.
 */
package com.obletec.bplusc.httpservice.block;

import android.os.Build;
import android.view.View;

import com.solraren.client.R;

/**
 * Common click listener for start experience button click.
 * 
 */
class StartExperienceClickListener implements View.OnClickListener {
	final NewFunctionRemindPageActivity activity;
	StartExperienceClickListener(NewFunctionRemindPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
			activity.overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.out_anim_right_to_left);
		}
	}
}
