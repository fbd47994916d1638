/*
 * Starts the LoadingHintView's animation when run, and does nothing while that view has no
 * animation.
 */
package com.obletec.bplusc.view;

class LoadingStartRunnable implements Runnable {
    final LoadingHintView view;

    LoadingStartRunnable(LoadingHintView view) {
        this.view = view;
    }

    public void run() {
        if (view.animation != null) {
            view.animation.start();
        }
    }
}
