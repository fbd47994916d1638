/*
 * Builds the chapter panel in code: a title, a hidden detail line, two tab buttons and a list.
 * launch asks CatalogPresenter for the book's catalogue. The reply comes back through the handler
 * to onCatalog, which fills chapters and redraws the current tab with showTab. The notes tab reads
 * the notes from the hosting BookReader. A tap on a chapter builds a new reader intent from
 * launchIntent. The containing BookContentLayout decides isOpened.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.presenter.CatalogPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ThemePalettes;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter panel of the online reader, under the sliding page: the book's chapters (tab "0",
 * loaded from the server by launch) and the reader's notes (tab "1"). Choosing a chapter reopens
 * the reader there (onNewIntent), or opens it when the list stands alone (BookChapterList).
 */
public class ChapterListViewBook extends LinearLayout {

    /** The chapter list of the open book has been loaded. */
    public static boolean chaptersLoaded;

    /**
     * Shows BOOK_NAME_TAG from the launch intent.
     */
    private final TextView titleView;

    private final TextView detailView;

    private final ListView listView;

    /**
     * One pair per chapter: [0] is the chapter id, which may be null, and [1] is its name, in
     * catalogue order.
     */
    private final List<String[]> chapters = new ArrayList<String[]>();

    /**
     * Kept so refresh can reload and openItem can copy every extra into the new reader intent.
     */
    private Intent launchIntent;

    /**
     * The chapter to highlight. It is matched by id, so a null id never matches.
     */
    private String currentChapterId;

    private String tab = "0";

    private boolean loaded;

    /**
     * Set when a load fails and cleared by the next successful one.
     */
    private boolean refreshPending;

    private CatalogPresenter presenter;

    /**
     * arg1 carries the reply status and obj the reply. Both go to onCatalog on this view's thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onCatalog(msg.arg1, msg.obj);
        }
    };

    public ChapterListViewBook(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Hidden at first; the hosting screen shows it.
        setVisibility(View.GONE);
        titleView = new TextView(context);
        addView(titleView);
        detailView = new TextView(context);
        // Stays hidden until showBookDetail toggles it.
        detailView.setVisibility(View.GONE);
        addView(detailView);
        LinearLayout tabs = new LinearLayout(context);
        addTab(tabs, "0", R.string.reader_list_chapters);
        addTab(tabs, "1", R.string.reader_list_notes);
        addView(tabs);
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a note removes it from the book (BookReader.removeNote).
                if (!"1".equals(tab) || !(getContext() instanceof BookReader)) {
                    return false;
                }
                BookReader reader = (BookReader) getContext();
                // The position indexes getNotes directly, because the notes tab lists the notes in
                // that same order.
                reader.removeNote((BookNote) reader.getNotes().get(position));
                return true;
            }
        });
        // Height 0 with weight 1 lets the list fill whatever the title, detail and tabs leave.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The flag is static, so every new panel resets it before its own load.
        chaptersLoaded = false;
    }

    private void addTab(LinearLayout tabs, final String name, int text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(name);
            }
        });
        tabs.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Loads the chapters of the book the intent names (CONTENT_ID_TAG, BOOK_NAME_TAG...). */
    public void launch(Intent intent) {
        launchIntent = intent;
        titleView.setText(intent.getStringExtra("BOOK_NAME_TAG"));
        currentChapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        // An earlier request is cancelled so its late reply cannot replace the new book's
        // chapters.
        if (presenter != null) {
            presenter.cancel();
        }
        presenter = new CatalogPresenter(getContext(), handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", intent.getStringExtra("CONTENT_ID_TAG"));
        // FASCICLE_ID_TAG is sent as the catalogId.
        bundle.putString("catalogId", intent.getStringExtra("FASCICLE_ID_TAG"));
        presenter.sendRequest(bundle);
    }

    private void onCatalog(int status, Object reply) {
        // On failure the chapters already shown stay, and only refreshPending is set.
        if (status != 0 || !(reply instanceof ResponseData)) {
            refreshPending = true;
            return;
        }
        chapters.clear();
        // "*" accepts any reply element name between Response and ChapterList.
        for (XmlNode node : ((ResponseData) reply).getNodes("Response.*.ChapterList.Chapter")) {
            String id = node.getChildText("chapterId");
            // chapterId is read first, with chapterID as the fallback; when both are missing the
            // id is null.
            chapters.add(new String[] { id != null ? id : node.getChildText("chapterID"),
                    node.getChildText("chapterName") });
        }
        loaded = true;
        chaptersLoaded = true;
        refreshPending = false;
        // Redraws whichever tab is current; if the notes tab is showing, the new chapters appear
        // only after switching back.
        showTab();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True while the page slides aside over the list (BookReader leaves the touches alone
     * meanwhile); the list is made visible under the page whenever it may be dragged out.
     */
    public boolean isOpened() {
        if (!(getParent() instanceof BookContentLayout)) {
            return false;
        }
        BookContentLayout layout = (BookContentLayout) getParent();
        // True only while a slide animation runs with the page off its rest position, so it is
        // false once the panel is fully open.
        return layout.isShowing() && !layout.isIdle();
    }

    /** A load failed and is to be tried again (refresh). */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void refresh() {
        if (launchIntent != null) {
            // Reloads from the first intent; does nothing before launch was called.
            launch(launchIntent);
        }
    }

    public void setCurrentChapter(String chapterId, String chapterName) {
        currentChapterId = chapterId;
        // The adapter is rebuilt so the list scrolls to the new chapter.
        showTab();
    }

    /** Shows tab "0" (chapters) or "1" (notes). */
    public void select(String tab) {
        this.tab = tab;
        showTab();
    }

    public void refreshTab(String tab) {
        // A tab that is not showing is left alone; it is rebuilt when selected.
        if (tab.equals(this.tab)) {
            showTab();
        }
    }

    public void refreshBookmarkList() {
        refreshTab("1");
    }

    /**
     * Each call builds a new adapter from scratch. In the chapters tab, selected ends at the last
     * chapter whose id matches.
     */
    private void showTab() {
        List<String> items = new ArrayList<String>();
        int selected = -1;
        if ("0".equals(tab)) {
            for (int i = 0; i < chapters.size(); i++) {
                items.add(chapters.get(i)[1]);
                if (chapters.get(i)[0] != null && chapters.get(i)[0].equals(currentChapterId)) {
                    selected = i;
                }
            }
        } else if (getContext() instanceof BookReader && ((BookReader) getContext()).getNotes() != null) {
            for (Object note : ((BookReader) getContext()).getNotes()) {
                items.add(((BookNote) note).getContent());
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        if (selected >= 0) {
            // setSelection scrolls the list to the chapter; it does not mark the row as checked.
            listView.setSelection(selected);
        }
    }

    /** A chapter reopens the reader at it. */
    private void openItem(int position) {
        // Taps in the notes tab, before launch, or past the end of the list are ignored.
        if (!"0".equals(tab) || launchIntent == null || position >= chapters.size()) {
            return;
        }
        Intent intent = new Intent(getContext(),
                getContext() instanceof ReaderCallback ? getContext().getClass() : BookReader.class);
        intent.putExtras(launchIntent);
        // Every extra of the launch intent is copied, and then the chapter id of the tapped row
        // replaces the old one.
        intent.putExtra("CHAPTER_ID_TAG", chapters.get(position)[0]);
        intent.putExtra("CHAPTER_NUM_TAG", 0);
        // With CLEAR_TOP and SINGLE_TOP, a reader already on top gets the intent in onNewIntent
        // instead of a new reader being created. Any screens above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getContext() instanceof ReaderCallback) {
            ((ReaderCallback) getContext()).setLaunchIntent(intent);
        }
        ((Activity) getContext()).startActivity(intent);
    }

    /** Shows or hides the book's name, author and chapter count above the tabs. */
    public void showBookDetail() {
        // A second call hides the detail line again.
        if (detailView.getVisibility() == View.VISIBLE) {
            detailView.setVisibility(View.GONE);
            return;
        }
        String author = launchIntent != null ? launchIntent.getStringExtra("AUTHOR_NAME_TAG") : null;
        // The author falls back to an empty string, and the count is the number of chapters loaded
        // so far, 0 before the reply.
        detailView.setText(getResources().getString(R.string.reader_list_detail, author != null ? author : "",
                chapters.size()));
        detailView.setVisibility(View.VISIBLE);
    }

    /** List mode follows the theme: 0..4 day themes, 5 night. */
    public void setListMode(int mode) {
        setThemeIndex(mode);
    }

    public void setThemeIndex(int theme) {
        // An index outside the palette length falls back to 0; the same index is used for
        // textColors.
        int index = theme >= 0 && theme < ThemePalettes.menuBackgroundColors.length ? theme : 0;
        setBackgroundColor(ThemePalettes.menuBackgroundColors[index]);
        titleView.setTextColor(ThemePalettes.textColors[index]);
        detailView.setTextColor(ThemePalettes.textColors[index]);
    }

    public void setNightMode(boolean night) {
        // false changes nothing; a day theme has to be set through setThemeIndex.
        if (night) {
            setThemeIndex(5);
        }
    }

    public void recycle() {
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
        // Drops catalogue replies already queued, so onCatalog does not run after recycling.
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        recycle();
        // Unlike recycle, this also removes the child views, so the panel cannot be shown again.
        removeAllViews();
    }
}
