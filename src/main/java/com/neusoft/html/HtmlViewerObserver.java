package com.neusoft.html;

import com.neusoft.text.model.FrameAnchor;
import com.neusoft.text.model.TextSegment;

/**
 * Stands in for the Neusoft HTML layout engine: the source that feeds {@link HtmlViewer#loadContent}
 * with a chapter's text, one segment at a time.
 */
public interface HtmlViewerObserver {

    /**
     * @param aheadTurn true when reading towards the book's start
     * @return the next segment, or null at the end of the chapter
     */
    TextSegment onRequestContent(boolean aheadTurn);

    /**
     * Asked once a chapter is read, so the source can set where the chapter starts inside its
     * frame (an EPUB file holding several chapters).
     */
    void onLocateFrame(FrameAnchor anchor, String intersectCpt);
}
