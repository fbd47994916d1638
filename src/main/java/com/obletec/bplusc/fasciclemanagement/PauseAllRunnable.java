/*
 * Worker body that runs the view's pauseAllDownloads off the calling thread.
 */
package com.obletec.bplusc.fasciclemanagement;

class PauseAllRunnable implements Runnable {
	final FascicleDownloadView owner;
	PauseAllRunnable(FascicleDownloadView owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.pauseAllDownloads();		
	}
}
