/*
 * Holds the state of the book-reading screen, an activity that is also the reader callback. It
 * keeps the chapters around the reading position, the views and helpers that show and render
 * pages, and flags held in static fields so they are shared by every BookReader in the process.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.meb.PageRequester;
import com.obletec.bplusc.meb.model.BookMeta;
import com.obletec.bplusc.meb.model.ChapterDisplayInfo;
import com.obletec.bplusc.meb.model.PageFileInfo;
import com.obletec.bplusc.meb.request.RequestParams;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp_PageInfo;
import com.obletec.bplusc.reader.BookContentLayout;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.neusoft.reader.ui.pageflip.PageSlot;
import com.solraren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class BookReader extends CMActivity implements ReaderCallback
{
    /**
     * Static and starting true, so it is shared by every BookReader and keeps its value until code
     * changes it.
     */
    public static boolean firstOpen = true;

    /**
     * Static reference to a BookReader; stays null until something assigns it.
     */
    public static BookReader instance = null;

    LoginTask loginCallback;

    private Toast toast;

    String currentChapterId;

    private ChapterInfo2Rsp currentChapter;
    /**
     * Chapter slots; currentChapter2 is separate from the private currentChapter, so the two may
     * hold different responses.
     */
    ChapterInfo2Rsp prevChapter;
    ChapterInfo2Rsp currentChapter2;
    ChapterInfo2Rsp nextChapter;

    /**
     * Package-private, so other classes in this package can reach these directly.
     */
    ContentDisplayView contentView;
    BookNoteContent currentPage;
    HtmlPageRenderer pageRenderer;
    private KeyEventHandler keyHandler;
    ChapterListViewBook chapterListView;

    private String pageId;

    /**
     * A Java boolean field, so it starts false until set.
     */
    boolean isReady;

    cu_placeholder_removed_marker_do_not_use_unused_dummy_never_declared_so_ignore loadStatePlaceholderNeverUsed;
}
