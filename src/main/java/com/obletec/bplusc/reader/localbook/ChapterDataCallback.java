/*
 * Single-method callback that LocalBookChapterList calls with the PageItem of the row that was
 * tapped.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.parser.model.PageItem;

/**
 * Told which chapter was picked in the chapter list.
 */
interface ChapterDataCallback {

    void onChapterSelected(PageItem pageItem);
}
