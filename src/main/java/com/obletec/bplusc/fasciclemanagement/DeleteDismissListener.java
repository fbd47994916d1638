/*
 * Deletion callback that clears the view's options dialog, then deletes the item at its recorded
 * selected position.
 */
package com.obletec.bplusc.fasciclemanagement;

class DeleteDismissListener implements DeleteListener {
	final FascicleDownloadView owner;
	DeleteDismissListener(FascicleDownloadView owner) {
		this.owner = owner;
	}
	@Override
	public void onDelete() {
		owner.optionsDialog = null;
		owner.deleteItem(owner.selectedPosition);
	}
}
