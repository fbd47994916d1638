/*
 * Handler that requests a book's notes when it is built and turns the XML reply into BookNote
 * objects. The presenter is given this handler, and its reply arrives in handleMessage on the
 * looper of the constructing thread. Each Note node becomes one note, and the whole list goes to
 * the listener in one call.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.GetUserNotesPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's notes of a book from the server (getUserNotes) and hands them to the listener
 * as BookNote objects. It starts on construction.
 */
public class BookNoteLoader extends Handler {

    private GetUserNotesPresenter presenter;

    private BookNoteListener listener;

    private final String contentId;

    public BookNoteLoader(Context context, String contentId, BookNoteListener listener) {
        this.contentId = contentId;
        this.listener = listener;
        presenter = new GetUserNotesPresenter(context, this);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // The request goes out inside the constructor, so the listener must be ready before
        // construction.
        presenter.sendRequest(bundle);
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies with an arg1 other than 0, a payload that is not ResponseData, or any reply
        // after cancel are dropped without calling the listener.
        if (listener == null || msg.arg1 != 0 || !(msg.obj instanceof ResponseData)) {
            return;
        }
        List notes = new ArrayList();
        for (XmlNode node : ((ResponseData) msg.obj).getNodes("Response.*.NoteList.Note")) {
            BookNote note = new BookNote(contentId, node.getChildText("content"), node.getChildText("chapterId"),
                    node.getChildText("chapterName"), toInt(node.getChildText("startOffset")),
                    toInt(node.getChildText("endOffset")), node.getChildText("createTime"),
                    node.getChildText("noteId"), node.getChildText("updateTime"), node.getChildText("userId"));
            // remark is not a constructor parameter, so it is set after the note is built.
            note.setRemark(node.getChildText("remark"));
            notes.add(note);
        }
        listener.onNotesLoaded(notes);
    }

    private static int toInt(String value) {
        try {
            // A missing or non-numeric value becomes 0: null and "12a" both throw
            // NumberFormatException here.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void cancel() {
        listener = null;
        if (presenter != null) {
            presenter.cancel();
        }
    }

    public void release() {
        cancel();
        presenter = null;
    }
}
