/*
 * Stand-in for the statistics SDK (com.obletec.statistics), which no registry serves: only the
 * members the app calls. No event is recorded or sent.
 */
package com.obletec.statistics.event;

/** Common parameters of a statistics event. */
public class StatParams {

    private String userId;

    private String networkType;

    private String channelId;

    private String contentId;

    private String chapterId;

    private String pageId;

    private String blockId;

    private String position;

    private String extra;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The parameters as an event log line carries them. */
    @Override
    public String toString() {
        return "userId=" + userId + " networkType=" + networkType + " channelId=" + channelId
                + " contentId=" + contentId + " chapterId=" + chapterId + " pageId=" + pageId
                + " blockId=" + blockId + " position=" + position + " extra=" + extra;
    }
}
