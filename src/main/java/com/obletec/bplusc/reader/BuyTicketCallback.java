/*
 * Implementers get onConfirm or onCancel, depending on which button was pressed.
 */
package com.obletec.bplusc.reader;

/**
 * Buttons of MonthTicketDialog.
 */
public interface BuyTicketCallback {

    void onConfirm();

    void onCancel();
}
