/*
 * Routes taps on block item views to the owning block's handleItemClick, using the
 * DiscoveryContent stored as the view tag; views with no tag are ignored.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.view.View;

class BlockClickListener implements View.OnClickListener {

	final BaseBlock block;

	BlockClickListener(BaseBlock block) {
		super();
		this.block = block;
	}

	@Override
	public void onClick(View v) {
		DiscoveryContent data = (DiscoveryContent)v.getTag();
		if (data != null) {
			block.handleItemClick(data);
		}
	}
}
