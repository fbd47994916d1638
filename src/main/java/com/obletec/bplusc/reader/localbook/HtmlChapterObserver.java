/*
 * Feeds the text of one chapter to the HTML viewer on demand and positions frame anchors inside
 * epub content. Each successful read advances the shared readOffset of its LocalBookPageLoader, so
 * the next request continues where the previous one stopped.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.content.ChapterContent;
import com.obletec.bplusc.reader.parser.epub.EpubParser;
import com.obletec.bplusc.reader.parser.model.PageItem;
import com.neusoft.html.HtmlViewerObserver;
import com.neusoft.text.model.FrameAnchor;
import com.neusoft.text.model.TextSegment;

/**
 * HTML格式电子书阅读适配器
 */
class HtmlChapterObserver implements HtmlViewerObserver {

    /**
     * 电子书本适配器
     */
    final LocalBookPageLoader chapterList;

    /**
     * 电子书章节信息
     */
    final PageItem chapterInfo;

    /**
     * 构造函数
     * 
     * @param chapterInfo
     */
    HtmlChapterObserver(LocalBookPageLoader chapterList, PageItem chapterInfo) {
        super();
        this.chapterList = chapterList;
        this.chapterInfo = chapterInfo;
    }

    /**
     * @param aheadTurn
     * @return 读取到的内容
     */
    @Override
    public TextSegment onRequestContent(boolean aheadTurn) {
        boolean isParseComplete = this.chapterList.parseComplete;
        ChapterContent cnt = null;
        // 解析未完成，或读取位置还未到达本章末尾时，继续读取
        if (!isParseComplete
                || (this.chapterList.readOffset < (this.chapterInfo.startOffset + this.chapterInfo.length))) {
            cnt = this.chapterList.parser.readContent(this.chapterList.readOffset, aheadTurn);
            if (cnt != null) {
                // 记录最新的文本读取位置
                this.chapterList.readOffset = cnt.getStartOffset() + cnt.getLength();
            }
        }
        return cnt;
    }

    /**
     * @param anchor
     * @param intersectCpt
     */
    @Override
    public void onLocateFrame(FrameAnchor anchor, String intersectCpt) {
        // Only an epub parser can turn the intersecting chapter into a frame offset; for other
        // parsers, or a null anchor or chapter, the anchor is left unchanged.
        if (this.chapterList.parser instanceof EpubParser) {
            if ((anchor != null) && (intersectCpt != null)) {
                float offset = ((EpubParser) this.chapterList.parser)
                        .getFrameOffset(intersectCpt);
                anchor.setOffset(offset);
            }
        }
    }
}
