/*
 * Turns ListeningBookManager2's chapter events into PlayerService actions. Every start, load or
 * download event calls onTrackChanged; when the event carries no chapter, the player's current
 * chapter is used. Not-bought and forbidden replies share one path that parses the reply data into
 * service.productInfo and opens the chapter screen. Every error ends in the same short
 * network-error toast.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.Toast;

import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;
import com.solraren.client.R;

/**
 * PlayerService's listener on ListeningBookManager2: a started or loaded chapter refreshes the
 * notification, a chapter that must be bought opens the purchase screen, and the errors show the
 * network hint.
 */
class TrackChangeAdapter implements TrackListener {
	final PlayerService service;

	TrackChangeAdapter(PlayerService service) {
		this.service = service;
	}

	public void onChapterInfoLoaded(BookItem item) {
		service.onTrackChanged(item);
	}

	public void onLocalChapterStart(BookItem item, String chapterId) {
		service.onTrackChanged(item);
	}

	public void onOnlineChapterStart(BookItem item, String chapterId) {
		service.onTrackChanged(item);
	}

	public void onBookNameLoaded(String bookName) {
		// The event carries only a name, so the chapter to show is taken from the service's
		// player.
		service.onTrackChanged(service.getPlayer().getCurrentChapter());
	}

	public void onFileDownloaded(String path) {
		service.onTrackChanged(service.getPlayer().getCurrentChapter());
	}

	/**
	 * The reply of a chapter that is not bought carries the product to buy.
	 */
	public void onChapterNotBought(String status, Object data, String chapterId, BookItem item) {
		// String.valueOf turns a null payload into the text "null". Whenever the parser yields
		// null, the toast is shown instead of the chapter screen.
		service.productInfo = ContentProductInfoParser.parse(String.valueOf(data));
		if (service.productInfo != null) {
			service.openChapterActivity(item, chapterId);
		} else {
			showError();
		}
	}

	public void onChapterForbidden(String status, Object data, String chapterId, BookItem item) {
		onChapterNotBought(status, data, chapterId, item);
	}

	public void onTariffLimit(BookItem item, String chapterId) {
		showError();
	}

	public void onChapterInfoError(String status) {
		showError();
	}

	public void onRequestFailed(BookItem item, int request, String status) {
		showError();
	}

	public void onPlayError(BookItem item, String status) {
		showError();
	}

	private void showError() {
		// Uses the service as its context, so no activity has to be in front for the toast to
		// appear.
		Toast.makeText(service, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
	}
}
