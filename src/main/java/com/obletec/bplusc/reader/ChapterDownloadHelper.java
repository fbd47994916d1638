package com.obletec.bplusc.reader;

/**
 * Download of the chapters of the book being read. The online reader keeps one (downloadHelper)
 * but starts its downloads through DownloadContentController.
 */
public class ChapterDownloadHelper {
}
