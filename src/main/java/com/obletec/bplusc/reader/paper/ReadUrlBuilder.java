/*
 * Builds reading page addresses. Type 1 appends a content id to the fixed content page; any other
 * type uses the value as it stands. Both results pass through DeviceInfo.formatUrl.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.util.DeviceInfo;

/**
 * 阅读相关网页的地址：附加tokenid(没有时timestamp)。
 */
public class ReadUrlBuilder {

    /** 内容页，后接内容ID */
    private static final String CONTENT_PAGE = "http://wap.reader.example/rbc/p/content.jsp?vt=3&bid=";

    /**
     * @param type 1 value为内容ID，得到该内容的内容页；其他 value已是页面地址
     */
    public static String build(int type, String value) {
        // Null input gives null, and callers such as MagazineReader take that as nothing to load.
        if (value == null) {
            return null;
        }
        if (type == 1) {
            return DeviceInfo.formatUrl(CONTENT_PAGE + value);
        }
        return DeviceInfo.formatUrl(value);
    }
}
