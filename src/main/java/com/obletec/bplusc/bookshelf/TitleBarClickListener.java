/*
 * Receives the text recognized by a voice search.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 语音搜索的结果回调。
 */
public interface TitleBarClickListener {
    void onVoiceSearchText(String text);
}
