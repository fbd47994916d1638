/*
 * Stores the preset book list as one Java-serialized ArrayList in an app-private file.
 * loadPresetBooks reads it and returns an empty list when the file is missing or unreadable.
 * removePresetBooks loads the list, filters it by contentId and writes the whole list back. Both
 * methods are static synchronized, so one removal's read and write cannot interleave with another
 * load or removal.
 */
package com.obletec.bplusc.bookshelf.preset;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.GetPreSetBooks;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 预置书的存储：放在应用私有文件中的预置书列表。
 */
public class PresetBookStore {
    private static final String FILE_NAME = "preset_books";

    /**
     * 读出预置书列表；handler不为null时也把列表发给它（what为0）
     */
    public static synchronized ArrayList<GetPreSetBooks> loadPresetBooks(Context context, Handler handler) {
        ArrayList<GetPreSetBooks> books = new ArrayList<GetPreSetBooks>();
        File file = context.getFileStreamPath(FILE_NAME);
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                // A failed read leaves books as the empty list created above, so callers never get
                // null.
                books = (ArrayList<GetPreSetBooks>) in.readObject();
            } catch (Exception e) {
                Logger.error("PresetBookStore", "load failed: " + e);
            } finally {
                close(in);
            }
        }
        if (handler != null) {
            // The handler receives the list as msg.obj with what 0; it is the same object this
            // method returns.
            handler.sendMessage(Message.obtain(handler, 0, books));
        }
        return books;
    }

    /**
     * 从存储中移出这些预置书（按内容ID）
     */
    public static synchronized void removePresetBooks(Context context, List<GetPreSetBooks> removed) {
        if (removed == null || removed.isEmpty()) {
            return;
        }
        ArrayList<GetPreSetBooks> books = loadPresetBooks(context, null);
        // Walking backward keeps the remaining indexes valid after remove(i). The break stops
        // after the first match, so index i is never removed twice.
        for (int i = books.size() - 1; i >= 0; i--) {
            for (int j = 0; j < removed.size(); j++) {
                String id = books.get(i).contentId;
                // Books without a contentId are never removed.
                if (id != null && id.equals(removed.get(j).contentId)) {
                    books.remove(i);
                    break;
                }
            }
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(context.getFileStreamPath(FILE_NAME)));
            out.writeObject(books);
        } catch (Exception e) {
            Logger.error("PresetBookStore", "save failed: " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Shared closer for both stream types. It ignores null, so it can run in finally even when
     * opening the stream failed.
     */
    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // 已无可处理
            }
        }
    }
}
