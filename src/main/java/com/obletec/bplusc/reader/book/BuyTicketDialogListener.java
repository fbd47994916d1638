/*
 * Handles the month-ticket dialog. Confirming opens BuyMonthticket with the reader's content id
 * and page texts as extras and closes the dialog; cancelling only closes it.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.BuyTicketCallback;
import com.obletec.bplusc.reader.MonthTicketDialog;

class BuyTicketDialogListener implements BuyTicketCallback {

	final private BookReader reader;
	final MonthTicketDialog dialog;
	
	BuyTicketDialogListener( BookReader reader, MonthTicketDialog dialog ) { 
		this.reader = reader;
		this.dialog = dialog;
	}
	
	@Override
	public void onConfirm() {
        Intent intent = new Intent(reader, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("TICKETCODE", reader.pageTitle);
        intent.putExtra("PRICEDESC", reader.pageSubtitle);
        // The result comes back to the reader's onActivityResult under request code 527, so its
        // handler must check that same code.
        reader.startActivityForResult(intent, 527);     
        dialog.dismiss(); 
	}
	
	@Override
	public void onCancel() {
		dialog.dismiss();
	}

}
