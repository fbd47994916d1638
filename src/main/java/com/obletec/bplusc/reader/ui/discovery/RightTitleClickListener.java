/*
 * Mirrors LeftTitleClickListener with the two titles swapped, then reports the view's String tag
 * through the context as a ChannelMainCallbacks.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.view.View;

class RightTitleClickListener implements View.OnClickListener {

	final ChannelMainPageTitle title;

	RightTitleClickListener(ChannelMainPageTitle title) {
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		title.styleLeftTitle(title.rightTitle);
		title.styleRightTitle(title.leftTitle);
		String tag = (String)v.getTag();
		((ChannelMainCallbacks)title.context).onTitleSelected(tag);
	}
}
