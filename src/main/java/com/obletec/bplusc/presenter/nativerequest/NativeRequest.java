/*
 * Turns a presenter's Bundle into one POST to the content server. setData fills the XML body, the
 * headers and the download fields, and the sender then reads getRequestURL, getXMLParam and
 * getReqHeader, which also adds the stored session cookie. Subclasses are only names: both the URL
 * path and the body's inner element come from the runtime class's simple name, so renaming a
 * subclass changes what is sent. getXMLParam stays null until setData has run.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;
import android.text.TextUtils;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.api.HttpMethod;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadBehavior;
import com.obletec.bplusc.preferences.AppConfig;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One request to the content server. The request name is the simple name of the subclass: the
 * URL is "/" + name and the body is {@code <Request><NameReq>...</NameReq></Request>}, one element
 * per Bundle key. The headers come from the Bundle's "headers" (or "hesders") map, with the
 * session cookie.
 */
public class NativeRequest implements Serializable, Cloneable {

    /**
     * Seeded with the clock at class load so ids keep rising across instances; incrementAndGet
     * keeps them distinct when requests are built on several threads. A seed of 1000 gives the
     * first request id 1001.
     */
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private long mReq_Id = lastId.incrementAndGet();

    /**
     * getClass() is the runtime subclass, so an addFavorite gets "/addFavorite"; downloadContent
     * may replace this with the Bundle's "url".
     */
    protected String requestURL = "/" + getClass().getSimpleName();

    private String xmlParam;

    private HashMap<String, String> reqHeader = new HashMap<String, String>();

    protected String customSuffix;

    private DownloadAction mDownloadType = DownloadAction.GENERALIZATION_HTTP;

    private BookInfo mDownloadData;

    private int behaviour = -1;

    private boolean cloudHandler;

    private boolean ordered;

    /**
     * Builds the headers and the XML body from the presenter's Bundle; a null Bundle gives an
     * empty body.
     */
    public void setData(Bundle bundle) {
        String name = getClass().getSimpleName();
        // Only the first letter is raised: "getToken" gives the tag GetTokenReq and
        // "batchDownloadChapter" gives BatchDownloadChapterReq.
        String tag = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Req";
        StringBuilder body = new StringBuilder("<Request><").append(tag).append('>');
        if (bundle != null) {
            Map headers = (Map) bundle.getSerializable("headers");
            if (headers == null) {
                headers = (Map) bundle.getSerializable("hesders");
            }
            if (headers != null) {
                // putAll adds to headers from any earlier setData call rather than replacing them.
                reqHeader.putAll(headers);
            }
            mDownloadData = (BookInfo) bundle.getSerializable("downloadData");
            behaviour = bundle.getInt("user_behaviour", -1);
            cloudHandler = bundle.getBoolean("isCloudHandler");
            ordered = bundle.getBoolean("isHaveOrdered");
            // Every other key, including downloadData, user_behaviour, isCloudHandler and
            // isHaveOrdered, is also written into the body, in the order the Bundle yields its
            // keys.
            for (String key : bundle.keySet()) {
                if (!"headers".equals(key) && !"hesders".equals(key)) {
                    appendElement(body, key, bundle.get(key), true);
                }
            }
        }
        xmlParam = body.append("</").append(tag).append("></Request>").toString();
    }

    /**
     * Writes a value as an element named after its key: a collection as one element per item, a
     * bean (such as a BookInfo) as an element holding its own plain fields.
     */
    private static void appendElement(StringBuilder body, String name, Object value, boolean nested) {
        if (name.length() == 0) {
            return;
        }
        // Each item becomes its own element with the same name and nested flag, so a chapterId
        // list of "a" and "b" gives two chapterId elements holding a and b; an empty collection
        // writes nothing.
        if (value instanceof Collection) {
            for (Object item : (Collection) value) {
                appendElement(body, name, item, nested);
            }
        } else if (value == null || value instanceof CharSequence || value instanceof Number
                || value instanceof Boolean || value instanceof Enum) {
            // A null value gives an empty element; other plain values go through htmlEncode, so
            // characters such as less-than or ampersand in user text cannot break the XML.
            body.append('<').append(name).append('>')
                    .append(value == null ? "" : TextUtils.htmlEncode(String.valueOf(value)))
                    .append("</").append(name).append('>');
        } else if (nested) {
            // Only a top-level value is expanded. Its fields are written with nested false, so a
            // field that itself holds a bean is dropped entirely, one level deep at most.
            body.append('<').append(name).append('>');
            // Walks from the value's class up to Object, so subclass fields come first and
            // inherited ones follow; static fields such as constants are skipped.
            for (Class c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        try {
                            // setAccessible lets private fields, such as those of bindAccounReq,
                            // be read without getters; a field that still cannot be read is logged
                            // and left out.
                            field.setAccessible(true);
                            appendElement(body, field.getName(), field.get(value), false);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            body.append("</").append(name).append('>');
        }
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getXMLParam() {
        return xmlParam;
    }

    /**
     * The caller's headers, and unless the caller sets one, the session cookie the server set
     * last (HttpQueueCallback keeps it), read when the request goes out.
     */
    public Map<String, String> getReqHeader() {
        String session = AppConfig.getJsessionId();
        // The key check is exact, so only a caller's "cookie" header blocks this. Once added,
        // later calls keep that first cookie even after the stored session changes.
        if (!TextUtils.isEmpty(session) && !reqHeader.containsKey("cookie")) {
            reqHeader.put("cookie", "JSESSIONID=" + session);
        }
        return reqHeader;
    }

    /**
     * Every request carries an XML body, so it is posted.
     */
    public HttpMethod getRequestType() {
        return HttpMethod.HTTP_POST;
    }

    public DownloadAction getRequestMsgType() {
        return mDownloadType;
    }

    public void setmDownloadType(DownloadAction type) {
        mDownloadType = type;
    }

    public long getmReq_Id() {
        return mReq_Id;
    }

    /**
     * Added to the name of the saved response file when not empty.
     */
    public String getCustomSuffix() {
        return customSuffix;
    }

    public BookInfo getmDownloadData() {
        return mDownloadData;
    }

    public void setmDownloadData(BookInfo data) {
        mDownloadData = data;
    }

    /**
     * The Bundle's "user_behaviour" ordinal; -1 (none) gives null.
     */
    public DownloadBehavior get_behaviour() {
        // Any non-negative value indexes values() directly, so it must be a valid DownloadBehavior
        // ordinal.
        return behaviour < 0 ? null : DownloadBehavior.values()[behaviour];
    }

    public boolean isCloudHandler() {
        return cloudHandler;
    }

    public boolean isOrdered() {
        return ordered;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly: the copy keeps the same request id and shares the
        // reqHeader map and download data with the original.
        return super.clone();
    }
}
