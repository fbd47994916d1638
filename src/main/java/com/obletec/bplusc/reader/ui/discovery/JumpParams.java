/*
 * Filled in by DiscoveryLoader from the first JumpParams node of a content; fields are null where
 * a child was missing.
 */
package com.obletec.bplusc.reader.ui.discovery;

/**
 * 发现内容的跳转数据：打开的地址或内容，以及点击上报用的参数
 */
public class JumpParams {
	public String url;

	/** 内容类型，报纸中"81"为图片报 */
	public String type;

	public String contentId;

	public String chapterId;

	/**
	 * 0 when chapterNum is missing or not a number.
	 */
	public int chapterNum;

	public String bigLogo;

	public String bookName;

	public String rtid;

	public String ppid;

	/** 上报参数，为空时不上报点击 */
	public String ln;
}
