/*
 * TextSegment subtype whose constructor passes a text, its start offset and a markup flag
 * unchanged to the parent.
 */
package com.obletec.bplusc.reader.content;

import com.neusoft.text.model.TextSegment;

/**
 * 解析器读出的一段章节内容：文本及其在书中的起始位置。
 */
public class ChapterContent extends TextSegment {

    public ChapterContent(String text, int startOffset, boolean markup) {
        super(text, startOffset, markup);
    }
}
