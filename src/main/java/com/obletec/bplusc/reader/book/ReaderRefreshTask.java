/*
 * Posted by ReaderToolbarListener.onTtsStateChanged to the reader's handler; when run, it requests
 * a layout pass of the book container if that container exists.
 */
package com.obletec.bplusc.reader.book;

class ReaderRefreshTask implements Runnable {

    @Override
    public void run() {
        if (listener.reader.bookContainerLayout != null) {
            listener.reader.bookContainerLayout.requestLayout();
        }
    }

    final ReaderToolbarListener listener;

    ReaderRefreshTask(ReaderToolbarListener readertoolbarlistener) {
        super();
        listener = readertoolbarlistener;
    }
}
