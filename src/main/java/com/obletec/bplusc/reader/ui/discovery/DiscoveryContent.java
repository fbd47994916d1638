/*
 * Holds one discovery entry as strings plus its JumpParams. BaseBlock.handleItemClick parses
 * contentType and jumpType with Integer.parseInt, so a non-numeric jumpType opens nothing, and a
 * non-numeric contentType only drops the analytics label.
 */
package com.obletec.bplusc.reader.ui.discovery;

public class DiscoveryContent {
	/**
	 * 标题
	 */
	private String title;
	
	/**
	 * 简介
	 */
	private String description;
	
	/**
	 * 浏览人次
	 */
	private String pageView;
	
	/**
	 * 图片url
	 */
	private String picUrl;
	
	/**
	 * 是否是热门内容
	 */
	private String hot;
	
	/**
	 * 内容类型
	 */
	private String contentType;
	
	/**
	 * 跳转类型
	 */
	private String jumpType;
	
	/**
	 * 跳转数据
	 */
	private JumpParams jumpParams;

	/**
	 * 媒体类型(5为有声内容，显示播放图标)
	 */
	private String mediaType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The getter name differs from the field and setter names but returns the same pageView value.
	 */
	public String getPageViews() {
		return pageView;
	}

	public void setPageView(String pageView) {
		this.pageView = pageView;
	}

	/**
	 * Returns the value stored by setPicUrl.
	 */
	public String getImageUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * Returns the raw hot string set by setHot; it is not converted to a boolean.
	 */
	public String getHotFlag() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public JumpParams getJumpParams() {
		return jumpParams;
	}

	public void setJumpParams(JumpParams jumpParams) {
		this.jumpParams = jumpParams;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * The text is labeled HotContentData; jumpParams must be non-null here, because toString is
	 * called on it directly, whereas the other fields just print as "null".
	 */
	@Override
	public String toString() {
		return "HotContentData [title=" + title + ", description="
				+ description + ", pageView=" + pageView + ", picUrl="
				+ picUrl + ", isHot=" + hot + ", contentType="
				+ contentType + ", jumpType=" + jumpType + ", jumpParams="
				+ jumpParams.toString() + "]";
	}
	
}
