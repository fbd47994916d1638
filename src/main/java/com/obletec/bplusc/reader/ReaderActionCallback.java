/*
 * Implementers receive either an action code or a cancellation from the panel.
 */
package com.obletec.bplusc.reader;

/**
 * Result of a reader panel: an action code, or cancel.
 */
public interface ReaderActionCallback {

    void onAction(int action);

    void onCancel();
}
