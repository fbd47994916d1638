/*
 * Builds, in code, a vertical panel of a title, a loading hint and a ListView of chapters, and
 * relays a tapped row through ChapterDataCallback. setCatalog replaces the chapters, hides the
 * hint and scrolls to the current chapter; clearChapters brings the hint back for the next load.
 * Paging moves in blocks of PAGE_SIZE rows tracked by currentIndex. openChapter and showMenu act
 * only when the hosting context implements ReaderCallback; a chapter is handed over as an Intent
 * keyed with LocalBookReader's names.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.book.ThemePalettes;
import com.obletec.bplusc.reader.parser.model.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list that slides in beside a local book: the book's name and its chapters, the
 * current one highlighted. A chapter that is picked is sent to the reader as an intent from
 * "LocalBookChapterListBlock" with its href, title and chapterOffset.
 */
public class LocalBookChapterList extends LinearLayout {

    /** Rows a page of the list holds when it is paged. */
    private static final int PAGE_SIZE = 10;

    final Context context;

    /**
     * Never null: the initializer, setCatalog and clearChapters all put an empty list in place of
     * null.
     */
    List<PageItem> chapters = new ArrayList<PageItem>();

    PageItem currentChapter;

    /**
     * Starts with theme 0's colour and is replaced on every setTheme.
     */
    int textColor = ThemePalettes.textColors[0];

    /**
     * Derived from the first chapter: a catalog whose first entry has an href counts as EPUB, and
     * an empty catalog does not.
     */
    boolean isEpub;

    /** Set when the list was closed while it was loading. */
    boolean isClosed;

    /** The page of the list shown, PAGE_SIZE rows a page. */
    int currentIndex;

    private TextView nameView;

    private TextView loadingView;

    private ListView listView;

    private ChapterListAdapter adapter;

    /**
     * Initialised before the constructor body runs, so the click listener installed there can
     * already use it.
     */
    private ChapterDataCallback chapterCallback = new ChapterDataListener(this);

    public LocalBookChapterList(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        nameView.setTextSize(18);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setPadding(24, 24, 24, 24);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadingView = new TextView(context);
        loadingView.setText(com.solraren.client.R.string.parsing_chapter);
        loadingView.setPadding(24, 24, 24, 24);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        adapter = new ChapterListAdapter(this, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into chapters. This holds as long
                // as the rows show the chapters in order with no extra rows.
                chapterCallback.onChapterSelected(chapters.get(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Gives the panel its starting colours before the reader applies its own theme.
        setTheme(0);
    }

    public void setBookName(String bookName) {
        nameView.setText(bookName);
    }

    /**
     * Shows the chapters of the book.
     */
    public void setCatalog(List<PageItem> catalog) {
        // A null catalog becomes an empty list, so size, get and indexOf never meet null.
        chapters = catalog == null ? new ArrayList<PageItem>() : catalog;
        isEpub = !chapters.isEmpty() && chapters.get(0).href != null;
        stopLoading();
        adapter.notifyDataSetChanged();
        // currentChapter may have been set before the chapters arrived; scrolling again brings it
        // into view now that it is in the list.
        showCurrentChapter();
    }

    public void clearChapters() {
        chapters = new ArrayList<PageItem>();
        currentChapter = null;
        loadingView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Highlights the chapter being read.
     */
    public void setCurrentChapter(PageItem chapter) {
        // Identity check: passing the same PageItem again does nothing, while an equal but
        // distinct object still repaints and scrolls.
        if (chapter != currentChapter) {
            currentChapter = chapter;
            adapter.notifyDataSetChanged();
            showCurrentChapter();
        }
    }

    /**
     * Colours of the reading theme (0 to 5).
     */
    public void setTheme(int theme) {
        // theme indexes both palettes directly, so a value outside their bounds throws.
        setBackgroundColor(ThemePalettes.menuBackgroundColors[theme]);
        textColor = ThemePalettes.textColors[theme];
        nameView.setTextColor(textColor);
        loadingView.setTextColor(textColor);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the chapter to the reader and closes the list.
     */
    void openChapter(PageItem pageItem) {
        Intent intent = new Intent();
        intent.putExtra(LocalBookReader.fromKey, LocalBookReader.localBookChapterListBlockKey);
        intent.putExtra(LocalBookReader.hrefKey, pageItem.href);
        intent.putExtra(LocalBookReader.titleKey, pageItem.title);
        intent.putExtra(LocalBookReader.chapterOffsetKey, (int) pageItem.chapterOffset);
        // In a host that is not a ReaderCallback the tap does nothing, and the list stays open.
        if (context instanceof ReaderCallback) {
            ((ReaderCallback) context).turnToChapterFromList(intent);
            ((ReaderCallback) context).closeChapterList();
        }
    }

    /**
     * Hides the loading hint.
     */
    void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Closes the list and goes back to the reader.
     */
    void showMenu() {
        if (context instanceof ReaderCallback) {
            ((ReaderCallback) context).onChapterListBack();
        }
    }

    void showNextPage() {
        selectPage(currentIndex + 1);
    }

    void showPreviousPage() {
        selectPage(currentIndex - 1);
    }

    void selectPage(int index) {
        // Pages rounded up. Example: 25 chapters give (25 + 9) / 10 = 3 pages, so selectPage(5) is
        // clamped to 2 and scrolls to row 20.
        int pages = (chapters.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // With no chapters, pages is 0 and the clamp gives max(0, -1) = 0, so the list just
        // scrolls to row 0.
        currentIndex = Math.max(0, Math.min(index, pages - 1));
        listView.setSelection(currentIndex * PAGE_SIZE);
    }

    private void showCurrentChapter() {
        // indexOf matches with equals; a current chapter not in the list leaves both the scroll
        // and currentIndex unchanged.
        int index = chapters.indexOf(currentChapter);
        if (index >= 0) {
            // Example: row 23 gives page 23 / 10 = 2, and the list scrolls to row 23 itself rather
            // than to the page's first row.
            currentIndex = index / PAGE_SIZE;
            listView.setSelection(index);
        }
    }
}
