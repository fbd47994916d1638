/*
 * Routes presenter replies on the handler's thread. Successful chapter-info replies (what 2,
 * status "0") are parsed to find their chapter id, and those for a chapter other than
 * manager.chapterId are parked in prefetchCache instead of being handled.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;

/**
 * Receives the replies of ListeningBookManager2's presenters (what is the request, arg1 the
 * status). A chapter-info reply for another chapter than the one being played answers a prefetch
 * and is kept in prefetchCache until that chapter is played; every other reply goes to
 * handleResult.
 */
class ListeningHandler extends Handler {
	final ListeningBookManager2 manager;

	ListeningHandler(ListeningBookManager2 manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// The status is compared as text, so an arg1 of 0 becomes "0".
		String status = String.valueOf(msg.arg1);
		if (msg.what == 2 && "0".equals(status) && msg.obj instanceof ResponseData) {
			ChapterInfoRsp rsp = ChapterInfoParser.getInstance().parse((ResponseData) msg.obj);
			String chapterId = rsp == null ? null : rsp.getChapterId();
			// A reply whose parse gives no chapter id is handled normally, as is a reply for the
			// current chapter.
			if (chapterId != null && !chapterId.equals(manager.chapterId)) {
				manager.prefetchCache.put(chapterId, new PrefetchInfo(status, msg.what, msg.obj));
				return;
			}
		}
		manager.handleResult(status, msg.what, msg.obj);
	}
}
