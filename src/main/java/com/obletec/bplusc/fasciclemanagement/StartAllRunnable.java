/*
 * Worker body that runs the view's startAllDownloads off the calling thread.
 */
package com.obletec.bplusc.fasciclemanagement;

class StartAllRunnable implements Runnable {
	final FascicleDownloadView owner;
	
	StartAllRunnable(FascicleDownloadView owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.startAllDownloads();
	}
}
