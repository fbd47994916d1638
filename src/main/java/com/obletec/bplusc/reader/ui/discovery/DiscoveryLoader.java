/*
 * Construct with a cached file path, then call load() before getTitle or getItems; getItems is
 * null until load runs. load parses the file with DocumentParser into DiscoveryItem blocks, each
 * holding DiscoveryContent entries built by parseContent, with their JumpParams where present.
 * Document order is kept for blocks and contents.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取缓存的发现页数据(Contentdatafound.jsp的回应)：
 * Response.title 为页面标题；Response.BlockList.Block 为各区块(type 1广告、2图文、3列表、4宫格)，
 * 区块的 ContentList.Content 为内容(title, description, pageView, picUrl, hot, contentType, jumpType, mediaType,
 * JumpParams{url, type, contentId, chapterId, chapterNum, bigLogo, bookName, rtid, ppid, ln})。
 */
public class DiscoveryLoader {

    private final String path;

    private String title;

    private List items;

    public DiscoveryLoader(String path, Context context) {
        this.path = path;
    }

    /**
     * 解析文件；文件不可读时标题和区块为空
     */
    public void load() {
        // The list is replaced at the start, so a repeated load never appends, and it is empty
        // rather than null after any load.
        items = new ArrayList();
        // On an empty path or an unparsable file, title keeps its earlier value, which is null on
        // a first load.
        if (StringUtil.isEmpty(path)) {
            return;
        }
        ResponseData doc = new DocumentParser().parse(path);
        if (doc == null) {
            return;
        }
        // The wildcard matches a title one level below the root, such as Response.title, and the
        // first match wins.
        ArrayList<XmlNode> titles = doc.getNodes("*.title");
        if (!titles.isEmpty()) {
            title = titles.get(0).getText();
        }
        for (XmlNode blockNode : doc.getNodes("*.BlockList.Block")) {
            DiscoveryItem item = new DiscoveryItem();
            try {
                // A missing type (null) or a non-number such as "a" throws NumberFormatException
                // and becomes 0; "3" becomes 3.
                item.setType(Integer.parseInt(blockNode.getChildText("type")));
            } catch (NumberFormatException e) {
                item.setType(0);
            }
            List contents = new ArrayList();
            // Several ContentList children are joined, in document order, into one contents list.
            for (XmlNode list : blockNode.getChildren("ContentList")) {
                for (XmlNode node : list.getChildren("Content")) {
                    contents.add(parseContent(node));
                }
            }
            item.setContents(contents);
            items.add(item);
        }
    }

    /**
     * Each text field is copied exactly as getChildText returns it, with no defaults.
     */
    private DiscoveryContent parseContent(XmlNode node) {
        DiscoveryContent content = new DiscoveryContent();
        content.setTitle(node.getChildText("title"));
        content.setDescription(node.getChildText("description"));
        content.setPageView(node.getChildText("pageView"));
        content.setPicUrl(node.getChildText("picUrl"));
        content.setHot(node.getChildText("hot"));
        content.setContentType(node.getChildText("contentType"));
        content.setJumpType(node.getChildText("jumpType"));
        content.setMediaType(node.getChildText("mediaType"));
        // Only the first JumpParams child is used; without one, the content's jump params are
        // never set.
        ArrayList<XmlNode> jumps = node.getChildren("JumpParams");
        if (!jumps.isEmpty()) {
            XmlNode jumpNode = jumps.get(0);
            JumpParams jump = new JumpParams();
            jump.url = jumpNode.getChildText("url");
            jump.type = jumpNode.getChildText("type");
            jump.contentId = jumpNode.getChildText("contentId");
            jump.chapterId = jumpNode.getChildText("chapterId");
            try {
                // "12" gives 12, while a missing or non-numeric value gives 0.
                jump.chapterNum = Integer.parseInt(jumpNode.getChildText("chapterNum"));
            } catch (NumberFormatException e) {
                jump.chapterNum = 0;
            }
            jump.bigLogo = jumpNode.getChildText("bigLogo");
            jump.bookName = jumpNode.getChildText("bookName");
            jump.rtid = jumpNode.getChildText("rtid");
            jump.ppid = jumpNode.getChildText("ppid");
            jump.ln = jumpNode.getChildText("ln");
            content.setJumpParams(jump);
        }
        return content;
    }

    public String getTitle() {
        return title;
    }

    public List getItems() {
        return items;
    }
}
