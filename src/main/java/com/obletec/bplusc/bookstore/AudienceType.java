package com.obletec.bplusc.bookstore;

/**
 * 频道类型
 */
enum AudienceType {
    /**
     * 出版社
     */
    PULISHING,
    /**
     * 男频
     */
    BOY,
    /**
     * 女频
     */
    GIRL
}
