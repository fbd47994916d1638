/*
 * Plain data for one table-of-contents entry. Parsers set href, title and startOffset, and
 * BookParser.finishChapters then sets length, chapterOffset, pageIndex and sortKey from the
 * chapter order.
 */
package com.obletec.bplusc.reader.parser.model;

/**
 * 目录项：一个章节的标题、位置及跳转信息。
 */
public class PageItem {

    /** epub章节文件（及锚点） */
    public String href;

    public String title;

    /** 章节在书中的位置 */
    public long chapterOffset;

    /** 章节在文件中的锚点 */
    public String anchor;

    /** 章节首页页码 */
    public long pageIndex;

    /** 章节内容的起始位置与长度 */
    public int startOffset;

    public int length;

    /** 排序关键字 */
    public int sortKey;

    public PageItem(String href, String title) {
        this.href = href;
        this.title = title;
    }
}
