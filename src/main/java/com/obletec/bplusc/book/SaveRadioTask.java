/*
 * Runs inside RadioStore.saveInTransaction's transaction: it saves or replaces one radio record,
 * then trims the table.
 */
package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.RadioInfo;

class SaveRadioTask implements Runnable {
    final RadioStore store;
    final RadioInfo radio;

    SaveRadioTask(RadioStore store, RadioInfo radio) {
        this.store = store;
        this.radio = radio;
    }

    @Override
    public void run() {
        store.save(radio);
        // Trimming after the save lets the new row count toward the cap.
        store.trimToMaxSize();
    }
}
