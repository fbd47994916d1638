/*
 * Click handler that only closes the ReaderDialog it was given, used as a dialog button's action.
 */
package com.obletec.bplusc.reader.fm;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class PopupDismissListener implements android.view.View.OnClickListener {
    
        final ReaderDialog dialog;
        PopupDismissListener(ListenBookView listenbookview, ReaderDialog readerdialog)
        {
            host = listenbookview;
            dialog = readerdialog;
        }
        
        public void onClick(View view) {
            dialog.dismiss();
        }

		final ListenBookView host;

}
