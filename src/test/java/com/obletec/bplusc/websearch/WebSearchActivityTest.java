/*
 * Checks WebSearchActivity against ContentServer: opening it from the bookstore's search button,
 * hot words and hot searches, tips while typing, and clearing the input. It also covers voice
 * search, the search type popup and the hot words shown offline. Each test opens the screen with
 * channel "1", waits for its engine items, then acts on its views and reads the intent it starts.
 * Result URLs are RESULTS plus the encoded keyword and the ot, it, st and vt parameters, where st
 * is 6 for books and 2 for authors. Statics are reset around each test, and the app is settled
 * before the server stops.
 */
package com.obletec.bplusc.websearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.WebTestHost;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The web search screen: hot words and hot searches from the stand-in's t_searchhot.jsp, tips
 * from t_searchtips.jsp while typing, the search type, and the result page it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {

    /**
     * Prefix of every result URL; the encoded keyword and the fixed parameters follow it.
     */
    private static final String RESULTS = "http://wap.reader.example/rbc/p/t_search.jsp?&kw=";

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        WebTestHost.settle(app);
        resetStatics();
        AppHost.uninstall();
        server.stop();
    }

    private static void resetStatics() {
        WebTestHost.signOut();
        WebTestHost.setStatic(LocalMainActivity.class, "activeInstance", null);
        WebTestHost.setStatic(CMActivity.class, "currentActivity", null);
        CMActivity.activityList.clear();
    }

    /** The search screen as the bookstore's search button opens it, with its hot words loaded. */
    private WebSearchActivity open() {
        WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class,
                new Intent(app, WebSearchActivity.class).putExtra("channel", "1")).setup().get();
        // Waiting on engineItems ensures the hot-word reply has been handled before the test reads
        // any list.
        WebTestHost.idleUntil(() -> search.engineItems.size() > 0);
        return search;
    }

    private static Intent started(CMActivity activity) {
        // Idles first, so a start posted by a click has happened before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Presses a voice button and says the words: the phone's recognition service (installed here)
     * hands them back to the recognizer's listener, as the system does.
     */
    static void say(View voiceButton, String words) throws Exception {
        // With a service answering RecognitionService.SERVICE_INTERFACE registered, the app finds
        // a recognizer to start when the button is pressed.
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        ShadowPackageManager pm = shadowOf(voiceButton.getContext().getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        voiceButton.performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(words)));
        // Hands the words to the latest recognizer's listener as a single result; the idle that
        // follows lets the resulting start happen.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookstoreSearchShowsHotWordsAndAHotWordOpensItsResults() {
        LocalMainActivity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        AppHost.idle(app);
        // The bookstore's search button opens WebSearchActivity with channel "1".
        main.getBookStoreView().getView().findViewById(R.id.btn_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("channel"));

        WebSearchActivity search = open();

        // one button per hot word, in the first header row
        LinearLayout words = (LinearLayout) search.hotSuggestList.getAdapter().getView(0, null, search.hotSuggestList);
        // The header row has four children; the check reads child 1.
        assertEquals(4, words.getChildCount());
        assertEquals("The Salt Road", ((Button) words.getChildAt(1)).getText().toString());
        words.getChildAt(1).performClick();

        Intent results = started(search);
        assertEquals(WebSearchResultPage.class.getName(), results.getComponent().getClassName());
        assertEquals("The Salt Road", results.getStringExtra("Keyword"));
        // Spaces in the keyword become "+", and st=6 is the book search used by default.
        assertEquals(RESULTS + "The+Salt+Road&ot=1&it=1&st=6&vt=3", results.getStringExtra("URL"));
        // The search screen closes once it has opened the results.
        assertTrue(search.isFinishing());
    }

    @Test
    public void typingShowsTipsAndATipOpensItsResults() {
        WebSearchActivity search = open();
        assertEquals(View.VISIBLE, search.voiceButton.getVisibility());

        search.searchInput.setText("harbour");
        // Typing sends a tips request; tipsCount turns positive once its reply is shown.
        WebTestHost.idleUntil(() -> search.tipsCount > 0);

        // with text, the clear button replaces the voice button
        assertEquals(View.VISIBLE, search.clearButton.getVisibility());
        assertEquals(View.GONE, search.voiceButton.getVisibility());
        assertEquals(View.VISIBLE, search.tipsContainer.getVisibility());
        ListView tips = search.tipsList;
        // One tip comes back for "harbour", and choosing it searches that tip's full text.
        assertEquals(1, tips.getAdapter().getCount());
        View row = tips.getAdapter().getView(0, null, tips);
        assertEquals("The Quiet Harbour", ((TextView) row.findViewById(R.id.smart_tips_text)).getText().toString());
        tips.performItemClick(row, 0, 0);

        Intent results = started(search);
        assertEquals(RESULTS + "The+Quiet+Harbour&ot=1&it=1&st=6&vt=3", results.getStringExtra("URL"));
    }

    @Test
    public void voiceSearchOpensTheResultsForTheWordsSaid() throws Exception {
        WebSearchActivity search = open();

        say(search.voiceButton, "harbour");

        Intent results = started(search);
        assertEquals(WebSearchResultPage.class.getName(), results.getComponent().getClassName());
        assertEquals(RESULTS + "harbour&ot=1&it=1&st=6&vt=3", results.getStringExtra("URL"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void clearingTheTextHidesTipsAndBringsBackTheVoiceButton() {
        WebSearchActivity search = open();
        search.searchInput.setText("harbour");
        WebTestHost.idleUntil(() -> search.tipsCount > 0);

        // Clearing the input hides the tips list and brings the voice button back.
        search.clearButton.performClick();

        assertEquals(View.GONE, search.tipsContainer.getVisibility());
        assertEquals(View.GONE, search.clearButton.getVisibility());
        assertEquals(View.VISIBLE, search.voiceButton.getVisibility());
    }

    @Test
    public void searchTypeChosenInThePopupSearchesBooksOrAuthors() {
        WebSearchActivity search = open();
        search.searchInput.setText("Mei Wen");

        // The choice button opens the popup. Picking author searches at once with st=2, relabels
        // the button and closes the popup.
        search.findViewById(R.id.web_search_choice).performClick();
        PopupWindow popup = search.popupWindow;
        popup.getContentView().findViewById(R.id.author_button).performClick();

        Intent results = started(search);
        assertEquals(RESULTS + "Mei+Wen&ot=1&it=1&st=2&vt=3", results.getStringExtra("URL"));
        assertEquals(search.getString(R.string.web_search_choice_author),
                ((Button) search.findViewById(R.id.web_search_choice)).getText().toString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void aHotSearchOpensInTheWebPage() {
        WebSearchActivity search = open();

        // rows 0 and 1 are the hot words and the title; the hot searches follow
        ListView list = search.hotSuggestList;
        // Position 2 is the first hot search, after the hot-word row and the title row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);

        Intent page = started(search);
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals("http://wap.reader.example/rbc/p/t_search.jsp?kw=", page.getStringExtra("URL"));
        assertEquals("Books", page.getStringExtra("Keyword"));
        assertEquals("http://wap.reader.example/rbc/p/t_search.jsp?kw=", page.getStringExtra("ExtraUrl"));
        // A hot search opens in CommonWebPage, with its URL as both URL and ExtraUrl, keyword
        // "Books" and choice type "6".
        assertEquals("6", page.getStringExtra("ChoiceType"));
    }

    @Test
    public void offlineTheLastHotWordsAreShown() {
        // The first open loads the hot words online and is then closed, leaving them for the
        // offline open.
        open().finish();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class,
                new Intent(app, WebSearchActivity.class).putExtra("channel", "1")).setup().get();
        // With no network nothing is fetched, so a single idle is enough.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, search.hotWords.size());
        // Four hot words come from what the earlier open left, and one engine item is shown.
        assertEquals(1, search.engineItems.size());
    }
}
