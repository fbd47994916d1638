package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Login task that calls startTts(true) once login is done */
class ReaderLoginTask extends LoginTask {
    final BookReader reader;

    ReaderLoginTask(BookReader reader) {
        this.reader = reader;
    }

    /**
     * Runs after login and calls startTts(true); a cancelled login has no handling here.
     */
    @Override
    public void execute() {
        reader.startTts(true);
    }
}
