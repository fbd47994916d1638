/*
 * Starts presenter 15 with an empty argument array, after showing progress. With no network
 * connection it only shows a long error toast.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginTask;
import com.solraren.client.R;

class ReaderNetworkCheckTask extends LoginTask {

	final private BookReader reader;
	
	ReaderNetworkCheckTask( BookReader reader ) {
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
			reader.showProgress();
			reader.startPresenter(15,
					new Object[] {});
		}
	}

}
