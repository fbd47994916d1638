/*
 * A plain data holder with two public string fields. Nothing in this class checks whether they are
 * null.
 */
package com.obletec.bplusc.view;

/**
 * 鉴权结果中的一个页面项：页面编号及其图书格式。
 */
public class PageEntry {
    public String pageId;

    public String bookFormat;
}
