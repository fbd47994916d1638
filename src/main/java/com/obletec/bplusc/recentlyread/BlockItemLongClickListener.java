/*
 * Opens the owner's options dialog on a long press and stores the pressed row in selectedPosition;
 * returning true consumes the press.
 */
package com.obletec.bplusc.recentlyread;

import android.view.View;
import android.widget.AdapterView;

class BlockItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final RecentlyReadMoreView owner;

	BlockItemLongClickListener(RecentlyReadMoreView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {
        owner.showOptionsDialog();
        owner.selectedPosition = pos;
				
		return true;
	}
}
