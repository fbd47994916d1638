/*
 * Implementers supply loadPage, and onTitleSelected forwards the url to it.
 */
package com.obletec.bplusc.reader.ui.discovery;

/**
 * 频道页标题的回调：点击左右标题时加载该标题(tag)对应的页面地址
 */
public interface ChannelMainCallbacks {

	void loadPage(String url);

	default void onTitleSelected(String url) {
		loadPage(url);
	}
}
