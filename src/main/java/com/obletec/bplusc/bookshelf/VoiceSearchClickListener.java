/*
 * Click handler for the voice button that starts voice search only while JSWebView.vs_OpenFlag is
 * false, and then records a bookstore_sound_search analytics event.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.JSWebView;

class VoiceSearchClickListener implements View.OnClickListener
{
	final LocalSearchBarPopup searchPopup;

	VoiceSearchClickListener(LocalSearchBarPopup searchPopup2)
	{
		this.searchPopup = searchPopup2;
	}

	@Override
	public void onClick(View v)
	{
		if (!JSWebView.vs_OpenFlag)
		{
			// The flag is set before starting, which blocks repeat starts until something clears
			// it; initContent clears it when a popup is built.
			JSWebView.vs_OpenFlag = true;
			searchPopup.voiceSearch.start();
			Analytics.onEvent(ContextUtil.appContext, "bookstore_sound_search");
			Logger.debug("Alex", "VoiceSearchFrom--LocalSearchPopWindow");
		}
	}
}
