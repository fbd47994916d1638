/*
 * Plain holder for the listen-book edition's ids, chapter number, title and cover image, filled in
 * and read elsewhere in the reader.
 */
package com.obletec.bplusc.reader.book;

/**
 * The listen-book edition offered by the chapter-end panel.
 */
class ListeningBookInfo {
    String contentId;
    String chapterId;
    int chapterNum;
    String bookName;
    String bigLogo;
}
