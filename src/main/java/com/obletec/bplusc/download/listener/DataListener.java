package com.obletec.bplusc.download.listener;

/**
 * 下载内容处理的监听者
 */
public interface DataListener {
}
