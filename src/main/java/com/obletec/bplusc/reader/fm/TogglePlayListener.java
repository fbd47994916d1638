/*
 * Dialog button action that either clears every saved radio from RadioStore or saves the program
 * page's current program, then refreshes the ListenBookView and closes the dialog. pausing, fixed
 * when the listener is built, chooses clearing over saving.
 */
package com.obletec.bplusc.reader.fm;

import android.view.View;

import com.obletec.bplusc.book.RadioStore;
import com.obletec.bplusc.reader.ui.ReaderDialog;

class TogglePlayListener implements android.view.View.OnClickListener {

	TogglePlayListener(ListenBookView listenbookview, boolean flag,
			ReaderDialog readerdialog) {
		host = listenbookview;
		pausing = flag;
		dialog = readerdialog;
	}

	public void onClick(View view) {
		RadioStore store = RadioStore.getInstance();
		if (pausing) {
			store.deleteAll();
		} else {
			store.saveInTransaction(host.programAdapter.getCurrentProgram());
		}
		host.refresh();
		dialog.dismiss();
	}

	final boolean pausing;
	final ReaderDialog dialog;
	final ListenBookView host;

}
