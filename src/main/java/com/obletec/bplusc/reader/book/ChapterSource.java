/*
 * Labels where a chapter's content was loaded from, for example online or cache.
 */
package com.obletec.bplusc.reader.book;

public enum ChapterSource {
    meb,
    online,
    download_chapter,
    cache_chapter
}
