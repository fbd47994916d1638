/*
 * Immutable holder of the ticket amount in cents, set by the constructor and only read afterwards.
 */
package com.obletec.bplusc.reader;

/**
 * The user's tickets (reply of getUserTicketInfo): their amount in cents.
 */
public class TicketInfo {

    private final int amount;

    public TicketInfo(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
