/*
 * Drives the progress panel. Seek-bar moves either reload the chapter at a new position or, while
 * a relayout is pending, reset it. Panel buttons change chapter, return to the bookmark saved
 * before seeking, page up or down, or switch day and night mode. It shares chapterLoader,
 * fallbackChapterLoader, bookmark and needsRelayout with BookReader and with
 * ReaderToolbarListener, which clears the loaders and needsRelayout when it opens the progress
 * popup.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.content.BookPage;
import com.obletec.bplusc.util.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for the progress panel: seek bar, previous/next chapter,
 * reset, decrease/increase and day/night mode buttons.
 */
class ReaderNavigationListener implements ReaderActionListener {

    ReaderNavigationListener(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onActionValue(int progress, int style) {
        // ReaderToolbarListener clears needsRelayout when the progress popup opens; while it is
        // true, a seek calls loadChapterReset instead.
        if (!reader.needsRelayout) {

            if (reader.currentPage == null || !(reader.currentPage instanceof BookPage)) {

                // The current page's bookmark is captured unless fallbackChapterLoader is already
                // SEEKBAR, which keeps an earlier captured position; RESETBUTTON later returns to
                // that bookmark.
                if (ChapterLoadResult.SEEKBAR == reader.fallbackChapterLoader) {
                } else if(reader.currentPage != null){
                    reader.bookmark = reader.currentPage.getBookmark();
                }
                reader.chapterLoader = ChapterLoadResult.SEEKBAR;
                reader.loadChapterWithProgress(style);
            } else {

                // On a BookPage only the progress info is rebound and the popup refreshed, then
                // the method returns before the shared refresh below.
                reader.progressView.bindChapterInfo(reader.currentPage, true, false);
                if (reader.toolsBar != null) {
                    reader.toolsBar.refreshPopup();
                }
                return;
            }
        } else {
            reader.loadChapterReset(style);
        }

        if (reader.toolsBar != null) {
            reader.toolsBar.refreshPopup();
        }
    }

    @Override
    public void onChapterLoadResult(ChapterLoadResult l) {
        // chapterLoader is set for every result, including those the switch ignores.
        reader.chapterLoader = l;

        switch(l) {
        case RESETBUTTON:
            if (ChapterLoadResult.SEEKBAR == reader.fallbackChapterLoader)
                reader.loadChapterPreview(reader.bookmark.getPosition(), false, true);
            return;

        case NEXTBUTTON:
            Map nextChapterParams;
            nextChapterParams = new HashMap<>();
            nextChapterParams.put("clickContents", "nextChapter");
            Analytics.onEventWithParams(reader,
                    "bookReaderPage_clickContents", nextChapterParams, 0);
            // Without a BookPage the reader moves to the next chapter or the end; with a BookPage
            // this branch calls loadPreviousChapter.
            if (reader.currentPage == null || !(reader.currentPage instanceof BookPage)) {
                reader.nextChapterOrEnd();
            } else {
                reader.loadPreviousChapter();
            }

            if (reader.toolsBar != null) {
                reader.toolsBar.refreshPopup();
            }

            return;

        case PREBUTTON:
            Map previousChapterParams;
            previousChapterParams = new HashMap<>();
            previousChapterParams.put("clickContents", "preChapter");
            Analytics.onEventWithParams(reader,
                    "bookReaderPage_clickContents", previousChapterParams, 0);
            // The display offset, character offset and display page are set to 0, 0 and 1 before
            // loadPreviousChapter2 runs.
            reader.displayOffset = 0;
            reader.characterOffset = 0;
            reader.displayPage = 1;
            reader.loadPreviousChapter2();
            if (reader.toolsBar != null) {
                reader.toolsBar.refreshPopup();
            }
            return;

        case DECREASEBUTTON:
        case INCREASEBUTTON:
            reader.onPageButtonClick(l);
            return;

        case DAYMODEBUTTON:
            // The mode flips only while the page flip widget is idle: day goes to
            // setDayNightMode(1) and is logged as Night, and night goes to 2 and is logged as Day.
            if (reader.pageFlipWidget != null && reader.pageFlipWidget.isIdle())
            {
                boolean nightMode =
                        AppConfig.isNightMode();
                Map map_1 = new HashMap<>();
                if (!nightMode) {
                    map_1.put("dayNight_click",
                            "Night");
                    reader.pageFlipWidget.setDayNightMode(1);
                } else {
                    map_1.put("dayNight_click",
                            "Day");
                    reader.pageFlipWidget.setDayNightMode(2);
                }
                Analytics.onEventWithParams(reader,
                        "bookReaderPage_clickDayNight",
                        map_1, 0);
            }
            return;

        default:
            return;
        }
    }

    @Override
    public void onAction(int what) {
        // The action code is ignored; every action only refreshes the popup.
        if(reader.toolsBar !=null){
            reader.toolsBar.refreshPopup();
        }
    }
}
