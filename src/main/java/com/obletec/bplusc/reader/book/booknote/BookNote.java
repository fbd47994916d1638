package com.obletec.bplusc.reader.book.booknote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 笔记对象.
 * 
 * 
 */

public class BookNote implements Parcelable {


	/**
	 * Parcelable requires this public static CREATOR field for reading notes back from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new BookNoteCreator();
	
	/**
	 * 内容id.
	 */
	String contentId;

	/**
	 * 段id.
	 */

	String content;

	/**
	 * 章id.
	 */

	String chapterId;

	/**
	 * 章标题.
	 */

	String chapterTitle;

	/**
	 * 起始偏移量.
	 */
	int startOffset;

	/**
	 * 结束偏移量.
	 */
	int endOffset;
	/**
	 * 更新时间.
	 */
	String updateTime;
	/**
	 * 创建时间.
	 */

	String createTime;

	/**
	 * 笔记id.
	 */

	String noteId;
	/**
	 * 标签位置列表.
	 */
	List segments;

	/**
	 * 标签.
	 */

	String remark;

	/**
	 * 用户id.
	 */

	String userId;

	/**
	 * 默认构造器.
	 */
	public BookNote() {
	}

	/**
	 * 删除note时构造.
	 * 
	 * @param contentId
	 * @param chapterTitle
	 * @param startOffset
	 * @param endOffset
	 * @param noteId
	 * @param updateTime
	 * @param createTime
	 */
	public BookNote(String contentId, String chapterTitle, int startOffset,
			int endOffset, String noteId, String updateTime, String createTime) {
		// Used when deleting a note: content and chapterId stay null, so isEmpty() returns true
		// for such an object.
		this.contentId = contentId;
		this.chapterTitle = chapterTitle;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.noteId = noteId;
		this.updateTime = updateTime;
		this.createTime = createTime;
	}

	/**
	 * 创建note时构造.
	 * 
	 * @param contentId
	 * @param chapterTitle
	 * @param startOffset
	 * @param endOffset
	 * @param noteId
	 * @param updateTime
	 * @param segments
	 */
	public BookNote(String contentId, String chapterTitle, int startOffset,
			int endOffset, String noteId, String updateTime, List segments) {
		this.contentId = contentId;

		this.chapterTitle = chapterTitle;

		this.startOffset = startOffset;

		this.endOffset = endOffset;

		this.noteId = noteId;

		this.updateTime = updateTime;

		// The caller's list is stored as it is; this constructor leaves content null, so isEmpty()
		// is true.
		this.segments = segments;
	}

	/**
	 * 查note时构造.
	 * 
	 * @param contentId
	 * @param content
	 * @param chapterId
	 * @param chapterTitle
	 * @param startOffset
	 * @param endOffset
	 * @param createTime
	 * @param noteId
	 * @param updateTime
	 * @param userId
	 */
	public BookNote(String contentId, String content, String chapterId,
			String chapterTitle, int startOffset, int endOffset,
			String createTime, String noteId, String updateTime, String userId) {
		this.contentId = contentId;
		this.content = content;
		this.chapterId = chapterId;
		this.chapterTitle = chapterTitle;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.createTime = createTime;
		this.noteId = noteId;
		this.updateTime = updateTime;
		this.userId = userId;
	}

	/**
	 * 获取内容id.
	 * 
	 * @return 内容id
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * 设置内容id.
	 * 
	 * @param contentId 内容Id
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * 获取书签内容.
	 * 
	 * @return 内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置书签内容.
	 * 
	 * @param content 内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 获取章id.
	 * 
	 * @return 章id
	 */
	public String getChapterId() {
		return chapterId;
	}

	/**
	 * 设置章Id.
	 * 
	 * @param chapterId 章id
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * 获取章标题.
	 * 
	 * @return 章标题
	 */
	public String getChapterTitle() {
		return chapterTitle;
	}

	/**
	 * 设置章标题.
	 * 
	 * @param chapterTitle 章标题
	 */
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	/**
	 * 获取起始偏移量.
	 * 
	 * @return 起始偏移量
	 */
	public int getStartOffset() {
		return startOffset;
	}

	/**
	 * 设置起始偏移量.
	 * 
	 * @param startOffset 起始偏移量
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * 获取结束偏移量.
	 * 
	 * @return 结束偏移量
	 */
	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * 设置结束偏移量.
	 * 
	 * @param endOffset 结束偏移量
	 */
	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	/**
	 * 获得创建时间.
	 * 
	 * @return 创建时间
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * 设置创建时间.
	 * 
	 * @param createTime 创建时间
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * 获取笔记id.
	 * 
	 * @return 笔记id
	 */
	public String getNoteId() {

		return noteId;

	}

	/**
	 * 设置笔记id.
	 * 
	 * @param noteId 笔记id
	 */
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	/**
	 * 获取修改时间.
	 * 
	 * @return 修改时间
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * 设置修改时间.
	 * 
	 * @param updateTime 修改时间
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @param userId 用户id
	 */

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return 标签位置列表
	 */
	public List getSegments() {
		return segments;
	}

	/**
	 * 设置标签.
	 * 
	 * @param remark 标签
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 获取标签.
	 * 
	 * @return 标签
	 */
	public String getRemark() {
		return remark;
	}

	/** The noted text (content). */
	public String getSummary() { return getContent(); }

	/** The note written on it (remark). */
	public String getNoteText() { return getRemark(); }
	
	/**
	 * 检查是否为一个空的Booknote对象.
	 * 
	 * @return true表示为空的booknote
	 */
	public boolean isEmpty() {
		// True when content is null or has length 0, whatever the other fields hold.
		return !(content != null && content.length() > 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this fixed order and must be read back in the same order; segments
		// and remark are not written, so they are lost after parceling.
		dest.writeString(contentId);
		dest.writeString(content);
		dest.writeString(chapterId);
		dest.writeString(chapterTitle);
		dest.writeInt(startOffset);
		dest.writeInt(endOffset);
		dest.writeString(createTime);
		dest.writeString(noteId);
		dest.writeString(updateTime);
		dest.writeString(userId);
	}
}
