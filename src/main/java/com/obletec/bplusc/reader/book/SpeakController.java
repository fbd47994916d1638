/*
 * Tracks the read-aloud position within a page's text, so speech can restart mid-page. Each text
 * getter hands out a slice of the page's laid-out text and records in textStart where that slice
 * began. onProgress then adds the synthesizer's offset within the slice to get an offset into the
 * whole page. The next page's text comes from the listener's readMoreData.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.reader.AnimationEndListener;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.solraren.client.R;

/**
 * Text cursor of read-aloud: which page is spoken, how far, and the text to hand to the
 * synthesizer (the whole page, the rest of it after a pause, the next page).
 */
public class SpeakController {

    private final Context context;

    /** The page whose text is loaded. */
    public BookNoteContent pageContent;

    /** The page being spoken. */
    public BookNoteContent speakingPage;

    /** Where speaking got to in the page's text, and where the text last handed out starts. */
    private int position;

    private int textStart;

    private AnimationEndListener listener;

    public SpeakController(Context context) {
        this.context = context;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    public void setSpeakListener(AnimationEndListener listener) {
        setAnimationEndListener(listener);
    }

    public void loadPageContent(BookNoteContent page) {
        pageContent = page;
    }

    /** Speaking starts on this page, from its beginning. */
    public void setPage(BookNoteContent page) {
        pageContent = page;
        speakingPage = page;
        position = 0;
        textStart = 0;
    }

    public void bindContent(BookNoteContent page) {
        setPage(page);
    }

    /**
     * Returns the entry's span of its document's text, from the entry's offset for its content
     * length. A null page, or a page without an entry, gives an empty string.
     */
    private static String textOf(BookNoteContent page) {
        MebPageEntry entry = page != null ? page.getPageEntry() : null;
        if (entry == null) {
            return "";
        }
        return entry.getDocument().getText(entry.getOffset(), entry.getOffset() + entry.getContentLength());
    }

    public String getFullPageText(BookNoteContent page) {
        // The handed-out text starts at 0, so later progress offsets are already page offsets.
        textStart = 0;
        return textOf(page);
    }

    public String getStartText(BookNoteContent page) {
        return getFullPageText(page);
    }

    /** The page's text from where speaking stopped. */
    public String getTextFromPosition(BookNoteContent page) {
        String text = textOf(page);
        // The clamp makes a position past a shorter page give an empty string rather than throw.
        // Example: after progress 120 on the full page, this returns text from 120, and a later
        // progress of 30 sets position to 150.
        textStart = Math.min(position, text.length());
        return text.substring(textStart);
    }

    public String getResumeText(BookNoteContent page) {
        return getTextFromPosition(page);
    }

    /** The text of the page after the one spoken, asked from the listener. */
    public String getNextBlockText(BookNoteContent page) {
        // This is empty without a listener, or when readMoreData yields no laid-out page.
        return listener != null ? textOf(listener.readMoreData()) : "";
    }

    public String getNextText(BookNoteContent page) {
        return getNextBlockText(page);
    }

    /** The synthesizer got to beginPos of the text last handed out. */
    void onProgress(int beginPos) {
        // beginPos counts from the start of the text last handed out, so adding textStart turns it
        // into a page offset.
        position = textStart + beginPos;
    }

    /** Online voices need the network, which is down. */
    public void showNetworkPrompt() {
        Toast.makeText(context, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_SHORT).show();
    }

    public void reset() {
        pageContent = null;
        speakingPage = null;
        position = 0;
        textStart = 0;
    }

    public void release() {
        reset();
        // Dropping the listener makes getNextBlockText return empty until a listener is set again.
        listener = null;
    }
}
