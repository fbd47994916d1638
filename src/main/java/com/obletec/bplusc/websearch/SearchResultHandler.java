/*
 * Applies HTTP replies to the activity. Code 203 carries search tips, and codes 204 and 205 carry
 * the search engine list. An arg1 of 0 means success, and obj then holds the response bytes. Tips
 * are parsed into activity.tips and the list adapter is refreshed. Engine data is cached, parsed
 * into activity.engines and used to rebuild the views. Once the activity's resultHandler is
 * cleared, messages are ignored.
 */
package com.obletec.bplusc.websearch;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solraren.client.R;

import java.io.ByteArrayInputStream;

class SearchResultHandler extends Handler {
	final WebSearchActivity activity;

	SearchResultHandler(WebSearchActivity webSearchActivity) {
		activity = webSearchActivity;
	}

	@Override
	public void handleMessage(Message message) {
		if (activity.resultHandler == null) {
			return;
		}

		try {
			processMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processMessage(Message message) {
		byte[] result;
		String resultString;

		switch (message.what) {
		case 203:
			if (message.arg1 == 0) { // 返回数据成功
				result = (byte[]) message.obj;
				// new String(result) decodes the bytes with the platform's default charset.
				resultString = String.copyValueOf(new String(result).toCharArray());
				activity.tips = activity.parseTips(resultString);
				// tipsCount is set right after tips, so the adapter's count matches the new list.
				activity.tipsCount = activity.tips.size();
				activity.tipsAdapter.notifyDataSetChanged();
				activity.tipsList.setAdapter(activity.tipsAdapter);
				// An empty tips result hides the whole tips container.
				if (activity.tipsCount == 0 && activity.tipsContainer != null){
    					activity.tipsContainer.setVisibility(View.GONE);
    				}
    			} else {
	    			Toast.makeText(activity.getApplicationContext(),
	    					R.string.no_tips, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 204:
    		case 205:
    			if (message.arg1 == 0) { // 返回数据成功
    				result = (byte[]) message.obj;
    				// A successful reply with no body changes nothing. Unlike code 203, a failed
    				// reply here shows no toast.
    				if (result != null) {
    					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(result);
						// The same bytes are used twice: once as a stream for readStream, then as
						// a string for caching and parsing.
						WebSearchActivity.readStream(activity, byteArrayInputStream);
    					String resultXml = String.copyValueOf(new String(result).toCharArray());
    					activity.cacheResult(resultXml);
    					activity.engines = activity.parseEngines(resultXml);
    					activity.updateViews();
    				}
    			}
    			break;
    		default:
    			break;
    		}
    	}
}
