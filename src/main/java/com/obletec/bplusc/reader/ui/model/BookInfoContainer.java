package com.obletec.bplusc.reader.ui.model;

/**
 * 持有BookInfo的一方；BookInfo构造时记下它，可为null。
 */
public interface BookInfoContainer {
}
