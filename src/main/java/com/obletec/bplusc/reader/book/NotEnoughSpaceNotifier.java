/*
 * A Runnable that shows the not-enough-space message through DeviceInfo.showMessage, using the
 * reader as context, so it can be posted to run later.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.util.DeviceInfo;
import com.solraren.client.R;

class NotEnoughSpaceNotifier implements Runnable {

	final private BookReader reader;
	
	NotEnoughSpaceNotifier( BookReader reader ) {
		this.reader = reader;
	}
	
	@Override
	public void run( ) {
		DeviceInfo.showMessage(reader
			.getString(R.string.download_notenough_space),
			reader);
	}

}
