/*
 * Closes the title's popup window when a touch lands outside it and drops the reference, always
 * returning false so the event is not consumed.
 */
package com.obletec.bplusc.websearch;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener
{
    final WebSearchResultTitle title;

    DismissTouchListener(WebSearchResultTitle param)
    {
        title = param;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
			title.popupWindow.dismiss();
			title.popupWindow = null;
		}
		return false;
	}

}
