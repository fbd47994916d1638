/*
 * Serializes ChapterInfo2Rsp objects with Java object streams into one file per chapter, at
 * chapters/contentId/chapterId under the cache directory, and reads them back. saveChapterCache
 * writes and getChapter deserializes. hasChapter only checks that the file exists, not that it can
 * still be read.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Chapters of online books kept on storage when the reader closes, so they open again offline:
 * one file per book and chapter under the cache directory.
 */
public class BookChapterCache {

    private static File file(String contentId, String chapterId) {
        return new File(StoragePaths.getCacheDirPath(), "chapters/" + contentId + "/" + chapterId);
    }

    /** Keeps the chapters the reader holds (null ones are skipped). */
    public static void saveChapterCache(String contentId, ChapterInfo2Rsp... chapters) {
        if (contentId == null) {
            return;
        }
        for (ChapterInfo2Rsp chapter : chapters) {
            if (chapter == null || chapter.getChapterId() == null) {
                continue;
            }
            File file = file(contentId, chapter.getChapterId());
            // Creates the book's directory on the first save; saving the same chapter again
            // overwrites its file.
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(chapter);
            } catch (Exception e) {
                // A failed write leaves no partial file behind, so hasChapter does not report it.
                file.delete();
            }
        }
    }

    /** The chapter kept, or null. */
    public static ChapterInfo2Rsp getChapter(String contentId, String chapterId) {
        File file = file(contentId, chapterId);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ChapterInfo2Rsp) in.readObject();
        } catch (Exception e) {
            // Any read or cast failure gives null, the same as a missing file.
            return null;
        }
    }

    public static boolean hasChapter(String contentId, String chapterId) {
        return contentId != null && chapterId != null && file(contentId, chapterId).exists();
    }
}
