/*
 * Handles parse-progress messages for a LocalBookPageLoader on the handler's thread. Each message
 * code becomes loader updates and toasts, plus a call to the loader's parseListener with the same
 * code. Codes 3 and 4 clear and set the loader's parseComplete flag, which HtmlChapterObserver
 * reads to decide whether reads may go past a chapter's end. Code 1 loads the first page only once
 * a parser exists. Any code other than 0, 1, 3 and 4 is reported as -1 and releases the loader.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solraren.client.R;

/**
 * 章节解析状态消息处理
 */
class ChapterParseHandler extends Handler {
    /**
     * 所属的本地书解析器
     */
    final LocalBookPageLoader chapterList;

    ChapterParseHandler(LocalBookPageLoader chapterList) {
        this.chapterList = chapterList;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages that arrive after the loader has lost its owner are dropped without any effect.
        if (this.chapterList.owner == null) {
            return;
        }
        switch (msg.what) {
        case 0:
            if (this.chapterList.parseListener != null) {
                this.chapterList.parseListener.onParseStateChanged(0);
            }
            break;
        case 1:
            // Without a parser there is nothing to load, so the listener is not told about code 1
            // either.
            if (this.chapterList.parser != null) {
                this.chapterList.loadFirstPage();
                if (this.chapterList.parseListener != null) {
                    this.chapterList.parseListener.onParseStateChanged(1);
                }
            }
            break;
        case 3:
            // 章节解析中
            this.chapterList.parseComplete = false;
            Toast.makeText(this.chapterList.context,
                    this.chapterList.context.getString(R.string.parsing_chapter),
                    Toast.LENGTH_SHORT).show();
            if (this.chapterList.parseListener != null) {
                this.chapterList.parseListener.onParseStateChanged(3);
            }
            break;
        case 4:
            // 章节解析完成
            this.chapterList.parseComplete = true;
            this.chapterList.onParseFinished();
            // The completion toast needs both a chapter list and a context; the flag and
            // onParseFinished still run without them.
            if (this.chapterList.chapters != null && this.chapterList.context != null) {
                Toast.makeText(this.chapterList.context,
                        this.chapterList.context
                                .getString(R.string.parsing_chapter_complete),
                        Toast.LENGTH_SHORT).show();
            }
            if (this.chapterList.parseListener != null) {
                this.chapterList.parseListener.onParseStateChanged(4);
            }
            break;
        default:
            // 解析失败
            if (this.chapterList.parseListener != null) {
                this.chapterList.parseListener.onParseStateChanged(-1);
                // Only epub and umd formats get an error toast, and only when a listener is
                // registered; other formats fail without a message.
                if (this.chapterList.format != null
                        && this.chapterList.format.equalsIgnoreCase("epub")) {
                    Toast.makeText(this.chapterList.context, this.chapterList.context
                            .getString(R.string.not_support_encrypt),
                            Toast.LENGTH_LONG).show();
                }
                else if (this.chapterList.format != null
                        && this.chapterList.format.equalsIgnoreCase("umd")) {
                    Toast.makeText(this.chapterList.context, this.chapterList.context
                            .getString(R.string.not_support_format),
                            Toast.LENGTH_LONG).show();
                }
            }
            // The loader is released for every unrecognised code, whether or not a listener is
            // set.
            this.chapterList.release();
        }
    }
}
