/*
 * Defines the string keys that the reading and share pages use as Intent extras. Several constants
 * are aliases of others, so a sender using one name and a receiver using the other still meet on
 * the same key. Changing a KEY_ value therefore changes its EXTRA_ aliases too.
 */
package com.obletec.bplusc.util;

/**
 * 阅读、分享页面之间传递数据的Intent键
 */
public class ReaderIntentKeys {

    /**
     * 预置书的书名
     */
    public static final String CONTENT_NAME_KEY = "CONTENT_NAME_TAG";
    /**
     * Alias; the actual extra key is the text CONTENT_NAME_TAG.
     */
    public static final String presetBookNameKey = CONTENT_NAME_KEY;

    // 分享页面的参数
    public static final String KEY_SOURCE_NAME = "sourceName";
    public static final String KEY_SOURCE_ID = "sourceId";
    public static final String KEY_SHARE_CHANNEL = "shareChannel";
    public static final String KEY_SHARE_CONTENT = "shareContent";
    public static final String KEY_BOOK_NAME = "bookName";
    public static final String KEY_BOOK_AUTHOR = "bookAuthor";
    public static final String KEY_BOOK_COVER = "bookCover";
    public static final String KEY_MEDIA_TYPE = "mediaType";
    public static final String KEY_EXTRA_ONE = "extraOne";
    public static final String KEY_EXTRA_TWO = "extraTwo";
    public static final String KEY_FCODE = "fcode";
    public static final String KEY_FCODE_RAW = "fcodeRaw";

    // 微信分享页面的参数
    public static final String EXTRA_SHARE_REQUEST = "shareRequest";
    /**
     * These three reuse share-page keys: a cover put under KEY_BOOK_COVER is read back by
     * EXTRA_BIG_LOGO, since both are bookCover.
     */
    public static final String EXTRA_BOOK_NAME = KEY_BOOK_NAME;
    public static final String EXTRA_BIG_LOGO = KEY_BOOK_COVER;
    public static final String EXTRA_CONTENT = KEY_SHARE_CONTENT;
    public static final String EXTRA_SHARE_OBJ = "shareObj";
    public static final String EXTRA_RT_ID = "rtId";
    public static final String EXTRA_PP_ID = "ppId";
    public static final String EXTRA_EXTRA_ID = "extraId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_EXTEND_INFO = "extendInfo";
    public static final String EXTRA_SHARE_CODE = "shareCode";
    public static final String EXTRA_SHARE_URL = "shareUrl";
    public static final String EXTRA_FROM_CROWD = "fromCrowd";
}
