/*
 * Holds one stream's bitrate as text and its url in a public field that setUrl also writes. There
 * is no url getter, so the field is read directly.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One audio stream of a listening-book chapter: its URL and bit rate.
 */
public class ChapterInfoRsp_Stream implements Serializable {

    public String url;

    private String bitrate;

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
