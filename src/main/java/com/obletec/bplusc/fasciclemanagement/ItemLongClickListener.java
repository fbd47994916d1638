/*
 * A long press opens the options dialog and records the row index that the delete confirmation
 * later reads. Returning true consumes the press, so no click follows.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.book.model.BookInfo;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final FascicleDownloadView owner;
	ItemLongClickListener(FascicleDownloadView owner) {
		this.owner = owner;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		owner.showOptionsDialog((BookInfo)owner.downloadList.get(arg2));
		owner.selectedPosition = arg2;
		return true;
	}
}
