/*
 * On click, applies the left style to leftTitle and the right style to rightTitle, then reports
 * the view's String tag to the context, which must be a ChannelMainCallbacks.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.view.View;

class LeftTitleClickListener implements View.OnClickListener {

	final ChannelMainPageTitle title;

	LeftTitleClickListener(ChannelMainPageTitle title) {
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		title.styleLeftTitle(title.leftTitle);
		title.styleRightTitle(title.rightTitle);
		String tag = (String)v.getTag();
		((ChannelMainCallbacks)title.context).onTitleSelected(tag);
	}
}
