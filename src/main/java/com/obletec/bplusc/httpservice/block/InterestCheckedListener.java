/*
 * Keeps the start-reading button in step with the interest checkboxes. On any checkbox change it
 * recomputes the activity's selection code, stores whether that code is non-empty in
 * interestSelected, and sets the button's text color, stroke color and highlight to match. It
 * writes straight into the activity's package-private fields, and startReading later relies on
 * interestSelected instead of recomputing the code.
 */
package com.obletec.bplusc.httpservice.block;

import android.widget.CompoundButton;

import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

/**
 * Change the style of button "开始阅读" on interest selection.
 * 
 */
class InterestCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final NewFunctionRemindPageActivity activity;
    InterestCheckedListener(NewFunctionRemindPageActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.debug(activity.tag, "checked button id is " + buttonView);
        // When selection is changed, reset the style of "开始阅读" button.
        if (activity.startReadingButton != null) {
            int textColor;
            // Any non-empty code from "1" to "7" counts as selected, and the flag and the
            // highlight are set together from the same branch.
            if (!activity.getInterestSelection().equals("")) {
                textColor = activity.getResources().getColor(R.color.white);
                activity.interestSelected = true;
                // Stroke color for the selected state.
                int strokeColor = activity.getApplicationContext().getResources()
                		.getColor(R.color.start_experience_background_color_normal);
                activity.startReadingButton.setStrokeColor(strokeColor);
            } else {
                textColor = activity.getResources().getColor(R.color.start_reading_button_text_color);
                activity.interestSelected = false;
                // Stroke color for the unselected state.
                int strokeColor = activity.getApplicationContext().getResources()
                		.getColor(R.color.start_experience_background_color);
                activity.startReadingButton.setStrokeColor(strokeColor);
            }
            activity.startReadingButton.setTextColor(textColor);
            activity.startReadingButton.setHighlighted(activity.interestSelected);
        }
    }
}
