/*
 * Builds a chapter from a reply element, reading its ids, neighbours and charge state as strings
 * or booleans, and its pages into pageList sorted by page index without duplicates. mergeFrom
 * folds in further parts of the same chapter. Lookups such as getPageInfo, hasPage and
 * getPageOffset search pageList linearly by index. release and recycle empty the page and image
 * lists but keep the chapter's metadata.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.book.ChapterSource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chapter for the book reader (reply of getChapterInfo2, getReloadChapterInfo,
 * subscribeContent2): its ids, neighbours, charge state and the pages loaded so far. The page
 * count is the chapter's whole count; pages arrive in parts and are merged by mergeFrom.
 */
public class ChapterInfo2Rsp implements Serializable {

    private String contentId;

    private String chapterId;

    public String chapterName;

    private String chapterTitle;

    public String chapterNum;

    private String prevChapterId;

    private String nextChapterId;

    private String productId;

    public String chargeMode;

    private String nextChargeMode;

    public String chargeFlag;

    public String price;

    public String nextPrice;

    public boolean needCharge;

    public boolean isLocked;

    public String cacheFlag;

    public String downloadAttribute;

    public String orderNum;

    private String contentVersion;

    private String contentUrl;

    private String fileUrl;

    private String imageUrl;

    private String imageSize;

    /**
     * Read from the reply, not counted from pageList, so it stays the whole chapter's count while
     * only some pages are loaded; it is 0 when absent or not a number.
     */
    private int pageCount;

    /**
     * The page the reply starts at; the reader reads it under three names.
     */
    public int index;

    public int pageIndex;

    public int currentPageIndex;

    /**
     * Image URLs as strings, in reply order across all ImageList elements.
     */
    public ArrayList imageList = new ArrayList();

    /**
     * This class adds only ChapterInfo2Rsp_PageInfo objects, and the page methods cast every
     * element to that type.
     */
    public ArrayList pageList = new ArrayList();

    /**
     * Set to online for every chapter built from a reply.
     */
    public ChapterSource source;

    public boolean needReload;

    public boolean reloaded;

    private boolean held;

    /**
     * Reads the reply element (Response.XxxRsp).
     */
    public ChapterInfo2Rsp(XmlNode node) {
        contentId = node.getChildText("contentId");
        chapterId = node.getChildText("chapterId");
        chapterName = node.getChildText("chapterName");
        chapterTitle = node.getChildText("chapterTitle");
        chapterNum = node.getChildText("chapterNum");
        prevChapterId = node.getChildText("prevChapterId");
        nextChapterId = node.getChildText("nextChapterId");
        productId = node.getChildText("productId");
        chargeMode = node.getChildText("chargeMode");
        nextChargeMode = node.getChildText("nextChargeMode");
        chargeFlag = node.getChildText("chargeFlag");
        price = node.getChildText("price");
        nextPrice = node.getChildText("nextPrice");
        // Only the exact text "true" gives true; "TRUE", "1" or a missing element give false.
        needCharge = "true".equals(node.getChildText("needCharge"));
        isLocked = "true".equals(node.getChildText("isLocked"));
        cacheFlag = node.getChildText("cacheFlag");
        downloadAttribute = node.getChildText("downloadAttribute");
        orderNum = node.getChildText("orderNum");
        contentVersion = node.getChildText("contentVersion");
        contentUrl = node.getChildText("contentUrl");
        fileUrl = node.getChildText("fileUrl");
        imageUrl = node.getChildText("imageUrl");
        imageSize = node.getChildText("imageSize");
        pageCount = toInt(node.getChildText("pageCount"));
        // One reply value feeds all three index fields, so pageIndex 3 sets index, pageIndex and
        // currentPageIndex to 3. After that they are separate fields and can drift apart.
        index = pageIndex = currentPageIndex = toInt(node.getChildText("pageIndex"));
        source = ChapterSource.online;
        // URLs from every ImageList element are appended in order, and duplicates are kept.
        for (XmlNode image : node.getChildren("ImageList")) {
            for (XmlNode url : image.getChildren("imageUrl")) {
                imageList.add(url.getText());
            }
        }
        // Pages go through addPage, so their reply order doesn't matter and a repeated pageIndex
        // keeps only the first page seen.
        for (XmlNode list : node.getChildren("PageList")) {
            for (XmlNode page : list.getChildren("Page")) {
                addPage(new ChapterInfo2Rsp_PageInfo(page));
            }
        }
    }

    /**
     * Also used by ChapterInfo2Rsp_PageInfo. Integer.parseInt throws for null text too, so a
     * missing or non-numeric value becomes 0; "12" gives 12 and "12a" gives 0.
     */
    static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps pageList ordered by page index, one entry per index.
     */
    private void addPage(ChapterInfo2Rsp_PageInfo page) {
        int i = 0;
        // Skips pages with a smaller index. With indexes 0, 2, 5, a new page 3 stops at position 2
        // and is inserted there, giving 0, 2, 3, 5; a new page 2 finds an equal index and is
        // dropped.
        while (i < pageList.size() && ((ChapterInfo2Rsp_PageInfo) pageList.get(i)).getPageIndex() < page.getPageIndex()) {
            i++;
        }
        if (i == pageList.size() || ((ChapterInfo2Rsp_PageInfo) pageList.get(i)).getPageIndex() != page.getPageIndex()) {
            pageList.add(i, page);
        }
    }

    /**
     * Adds the pages of another reply for the same chapter that this one lacks.
     */
    public void mergeFrom(ChapterInfo2Rsp other) {
        // Nothing is merged when the other reply is missing, belongs to another chapter, or is
        // this object, since merging into itself would change pageList while iterating it. A
        // chapter whose own id is null never merges.
        if (other == null || other == this || chapterId == null || !chapterId.equals(other.chapterId)) {
            return;
        }
        for (Object page : other.pageList) {
            // Where both hold an index, this object's page is kept. Pages taken from the other
            // reply are the same objects, not copies.
            addPage((ChapterInfo2Rsp_PageInfo) page);
        }
    }

    public ChapterInfo2Rsp_PageInfo getPageInfo(int index) {
        for (Object page : pageList) {
            if (((ChapterInfo2Rsp_PageInfo) page).getPageIndex() == index) {
                return (ChapterInfo2Rsp_PageInfo) page;
            }
        }
        return null;
    }

    public ChapterInfo2Rsp_PageInfo getPage(int index) {
        return getPageInfo(index);
    }

    public boolean hasPage(int index) {
        return getPageInfo(index) != null;
    }

    public boolean isChapterLoaded(int index) {
        return hasPage(index);
    }

    /**
     * The index itself when that page is loaded, else -1.
     */
    public int getChapterIndexAt(int index) {
        return hasPage(index) ? index : -1;
    }

    /**
     * Gives 0 both for a missing page and for a page at offset 0, so hasPage tells the two apart.
     */
    public int getPageOffset(int index) {
        ChapterInfo2Rsp_PageInfo page = getPageInfo(index);
        return page == null ? 0 : page.offset;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getChapterCount() {
        return getPageCount();
    }

    public int getLastIndex() {
        return getPageCount();
    }

    /**
     * The content of the chapter's first page, null until it is loaded.
     */
    public String getChapterContent() {
        ChapterInfo2Rsp_PageInfo page = getPageInfo(0);
        return page == null ? null : page.getContent();
    }

    public String getContentId() {
        return contentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getPrevChapterId() {
        return prevChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public String getProductId() {
        return productId;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public String getNextChargeMode() {
        return nextChargeMode;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Marks the chapter as in use by the reader, so a cache keeps it.
     */
    public void setHeld(boolean held) {
        this.held = held;
    }

    /**
     * Drops the loaded pages and images.
     */
    public void release() {
        // Only the lists are cleared; ids, charge state, pageCount and the index fields stay.
        // hasPage then returns false for every index while getPageCount is unchanged.
        pageList.clear();
        imageList.clear();
    }

    public void recycle() {
        release();
    }
}
