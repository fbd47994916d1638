/*
 * Plain holder for one share's title, text, cover image URL, link and numeric type.
 */
package com.obletec.bplusc.reader.book;

/**
 * 分享所使用的参数
 */
class ShareParams {
    /**
     * 分享的标题
     */
    String title;

    /**
     * 分享的内容
     */
    String description;

    /**
     * 分享的封面图片地址
     */
    String imageUrl;

    /**
     * 分享链接
     */
    String link;

    int shareType;
}
