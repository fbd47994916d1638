/*
 * Dismisses the owner's progress dialog when it runs, but skips this if the dialog has no window.
 */
package com.obletec.bplusc.reader.pdf;

class DialogDismisser implements Runnable {
	final DialogDismissingRunnable owner;

	DialogDismisser(DialogDismissingRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.dialog.getWindow() != null) {
			owner.dialog.dismiss();
		}
	}
}
