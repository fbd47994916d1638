/*
 * Runs the reader's retryLoading when the network is connected. Otherwise it only shows a long
 * network-error toast and retries nothing.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginTask;
import com.solraren.client.R;

class ReaderRetryTask extends LoginTask {

	final private BookReader reader;
	
	ReaderRetryTask( BookReader reader ) {
		this.reader = reader;
	}
	
	/** {@inheritDoc} */
	@Override
	public void execute() {
		if (!NetworkState.getInstance().isConnected()) {
			Toast.makeText(reader.context, reader
					.getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
		} else {
			reader.retryLoading();
		}
	}

}
