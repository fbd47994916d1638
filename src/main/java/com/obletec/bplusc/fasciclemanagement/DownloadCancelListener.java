/*
 * Cancel callback for a FascicleDownloadView download. It only shows a short toast with the
 * download_cancel string, using the host view's context.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.widget.Toast;

import com.obletec.bplusc.view.CancelCallback;
import com.solraren.client.R;

class DownloadCancelListener implements CancelCallback {
	final FascicleDownloadView host;

	DownloadCancelListener(FascicleDownloadView host) {
		this.host = host;
	}

	public void cancel() {
		Toast.makeText(host.context, host.context.getResources().getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
	}
}
