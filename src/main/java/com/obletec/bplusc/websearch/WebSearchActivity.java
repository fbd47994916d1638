/*
 * The online search screen. Typing requests suggestion tips; an empty box shows hot words and a
 * list of hot searches; running a search opens WebSearchResultPage and closes this screen. Network
 * results return to SearchResultHandler from HttpRequestTask ids 203 and 204. The hot XML is
 * cached per channel in preferences and replayed at start, so the screen fills before the network
 * answers. readStream writes hotWords and extraUrl straight into the activity, while parseTips and
 * parseEngines return lists for their caller. The search type picked in the popup (choiceType)
 * applies to typed, voice and popup-triggered searches alike.
 */
package com.obletec.bplusc.websearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.TitleBarClickListener;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchLauncher;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联网搜索界面：输入关键字时显示提示词(请求203)，未输入时显示热词和热门搜索(请求204，网络恢复时205)，
 * 搜索类型(全部6、书籍1、作者2)在弹出框中选择。Intent参数channel为进入搜索的频道。
 */
public class WebSearchActivity extends CMActivity implements TitleBarClickListener {

    /** 提示词 */
    static final String TIPS_URL = "http://wap.reader.example/rbc/p/t_searchtips.jsp?vt=9&kw=";

    /** 热词和热门搜索 */
    private static final String HOT_SUGGEST_URL = "http://wap.reader.example/rbc/p/t_searchhot.jsp?vt=9&channel=";

    /** 搜索结果 */
    private static final String SEARCH_URL = "http://wap.reader.example/rbc/p/t_search.jsp?&kw=";

    private static final String PREFS_NAME = "WebSearch";

    /**
     * Starts empty rather than null. It is updated when a tip request is sent and when startSearch
     * reads the box.
     */
    String keyword = "";

    String channel;

    /** 搜索类型：6 全部，1 书籍，2 作者 */
    String choiceType = "6";

    /**
     * Set by readStream from the first ExtraUrl node. A response with no ExtraUrl node leaves it
     * unchanged.
     */
    String extraUrl;

    /**
     * The hot-word request URL for this screen's channel, built once in onCreate.
     */
    String requestUrl;

    LinearLayout searchLayout;

    EditText searchInput;

    ImageView clearButton;

    ImageView voiceButton;

    /** 语音识别 */
    private VoiceSearchLauncher voiceSearch;

    private Button choiceButton;

    View loadingView;

    LinearLayout tipsContainer;

    ListView tipsList;

    ActivityTipsAdapter tipsAdapter;

    List tips = new ArrayList();

    int tipsCount = 0;

    ListView hotSuggestList;

    TextView hotSuggestView;

    TextView hotSuggestUrlView;

    private LinearLayout hotWordsLayout;

    List hotWords = new ArrayList();

    /** 热门搜索，每项SearchName和SearchUrl */
    List engines;

    /**
     * The backing list of engineAdapter. updateViews clears and refills it from engines, so the
     * adapter always keeps the same list object.
     */
    List engineItems = new ArrayList();

    private SimpleAdapter engineAdapter;

    PopupWindow popupWindow;

    HttpRequestTask httpTask;

    Handler resultHandler;

    private Handler inputHandler;

    /** 注册网络广播时会立即收到一次，跳过它 */
    boolean ignoreNetworkChange = true;

    private BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_search_activity);
        channel = getIntent().getStringExtra("channel");
        // If the intent has no channel, Java string concatenation appends the text "null".
        requestUrl = HOT_SUGGEST_URL + channel;
        resultHandler = new SearchResultHandler(this);
        inputHandler = new InputMethodHandler(this);
        initViews();

        // 先显示上次的热门搜索
        String cached = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("hot_" + channel, null);
        // The cached XML feeds both parsers: readStream fills the hot words and extra URL, and
        // parseEngines fills the hot searches. Without a cache nothing is drawn until a network
        // result arrives.
        if (cached != null) {
            readStream(this, new ByteArrayInputStream(cached.getBytes()));
            engines = parseEngines(cached);
            updateViews();
        }
        if (NetworkState.getInstance().isAvailable()) {
            // Message 0 is sent only when no cached result could be shown.
            if (cached == null) {
                inputHandler.sendEmptyMessage(0);
            }
            // Request 204 is sent even when the cache was shown, so the list is refreshed from the
            // network whenever a network is available.
            httpTask = new HttpRequestTask(204, requestUrl, resultHandler);
            HttpRequestQueue.getInstance().add(httpTask);
        }
        // Registered after the first request. ignoreNetworkChange lets the receiver skip the
        // sticky broadcast that arrives immediately on registration.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Message 1 is sent 300 ms after creation, on every start.
        inputHandler.sendEmptyMessageDelayed(1, 300);
    }

    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.web_search_layout);
        searchInput = (EditText) findViewById(R.id.web_search_input);
        clearButton = (ImageView) findViewById(R.id.web_search_clear);
        voiceButton = (ImageView) findViewById(R.id.web_search_voice);
        choiceButton = (Button) findViewById(R.id.web_search_choice);
        loadingView = findViewById(R.id.web_search_loading);
        tipsContainer = (LinearLayout) findViewById(R.id.web_search_tips_container);
        tipsList = (ListView) findViewById(R.id.web_search_tips_list);
        hotSuggestList = (ListView) findViewById(R.id.web_search_hot_list);

        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // This activity is the callback, so recognized speech arrives in onVoiceSearchText.
        voiceSearch = new VoiceSearchLauncher(this, "WebSearchActivity", "");
        voiceSearch.setCallback(this);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceSearch.start();
            }
        });
        choiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoicePopup();
            }
        });

        tipsAdapter = new ActivityTipsAdapter(this);
        tipsList.setAdapter(tipsAdapter);
        tipsList.setOnItemClickListener(new TipsItemClickListener(this));

        // 第0行热词，第1行热门搜索的标题，之后每行一个热门搜索
        hotWordsLayout = new LinearLayout(this);
        hotWordsLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout hotSuggestRow = new LinearLayout(this);
        hotSuggestView = new TextView(this);
        hotSuggestView.setText(R.string.web_search_hot_suggest);
        hotSuggestRow.addView(hotSuggestView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both header rows are added before setAdapter. Item positions in the engine click
        // listener include them, so the first hot search is at position 2.
        hotSuggestList.addHeaderView(hotWordsLayout);
        hotSuggestList.addHeaderView(hotSuggestRow);
        // Binds each engine map's SearchName and SearchUrl values to the two text views of a row.
        engineAdapter = new SimpleAdapter(this, engineItems, R.layout.web_search_hot_item,
                new String[] {"SearchName", "SearchUrl"},
                new int[] {R.id.hotsuggest_searchname, R.id.hotsuggest_searchurl});
        hotSuggestList.setAdapter(engineAdapter);
        hotSuggestList.setOnItemClickListener(new SearchEngineItemClickListener(this));
    }

    /**
     * 弹出搜索类型选择框
     */
    private void showChoicePopup() {
        // A new popup is created on every click. The field keeps the latest one so onDestroy can
        // dismiss it.
        popupWindow = new PopupWindow(new SearchChoiceView(this),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new PopupTouchListener(this));
        popupWindow.showAsDropDown(choiceButton);
    }

    /**
     * 选择了搜索类型：记下类型，已输入关键字时按新类型搜索
     */
    final void startSearch(String selectedText, String type) {
        // The type is stored even when the box is empty, so the next typed or voice search uses
        // it. For example, picking author sets "2", and if the box holds "abc" the author search
        // starts at once.
        choiceType = type;
        choiceButton.setText(selectedText);
        keyword = searchInput.getText().toString();
        if (!StringUtil.isEmpty(keyword)) {
            performSearch(this, keyword);
        }
    }

    /**
     * 语音输入的文字：按所选搜索类型打开搜索结果
     */
    @Override
    public void onVoiceSearchText(String text) {
        performSearch(this, text);
    }

    /**
     * 输入变化后：有关键字时请求提示词，没有时收起提示
     */
    final void updateSearchState() {
        // The text is trimmed, so whitespace-only input hides the tips. With no network nothing is
        // requested and the old tips stay visible.
        String text = searchInput.getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            tipsContainer.setVisibility(View.GONE);
        } else if (NetworkState.getInstance().isAvailable()) {
            keyword = text;
            // Each change queues a new request 203 with the text URL-encoded. For example, "a b"
            // is sent as "a+b".
            HttpRequestQueue.getInstance().add(new HttpRequestTask(203, TIPS_URL + encode(text), resultHandler));
        }
    }

    /**
     * 用热词、热门搜索刷新界面
     */
    final void updateViews() {
        // The hot-word row is rebuilt from scratch on every call. Each button gets a width of 0
        // with weight 1, so four words take a quarter of the row each. Each button's index is
        // stored as its tag.
        loadingView.setVisibility(View.GONE);
        hotWordsLayout.removeAllViews();
        Button[] buttons = new Button[hotWords.size()];
        SearchButtonClickListener listener = new SearchButtonClickListener(this, buttons);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(this);
            buttons[i].setText((String) hotWords.get(i));
            buttons[i].setTag(i);
            buttons[i].setOnClickListener(listener);
            hotWordsLayout.addView(buttons[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // A null engines list leaves the hot-search list empty rather than failing.
        engineItems.clear();
        if (engines != null) {
            engineItems.addAll(engines);
        }
        engineAdapter.notifyDataSetChanged();
        // Posted so the runnable runs after the list has laid out its new rows.
        hotSuggestList.post(new HotSuggestLayoutRunnable(this));
    }

    /**
     * 保存热门搜索，没有网络时显示
     */
    final void cacheResult(String resultXml) {
        // Uses the same "hot_"+channel key that onCreate reads. commit writes synchronously.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("hot_" + channel, resultXml).commit();
    }

    /**
     * 提示词：&lt;Response&gt;&lt;Tip&gt;...&lt;/Tip&gt;...&lt;/Response&gt;
     */
    static List parseTips(String resultXml) {
        List result = new ArrayList();
        // If parsing fails, parse returns null and the result is an empty list; no exception is
        // thrown.
        ResponseData data = parse(new ByteArrayInputStream(resultXml.getBytes()));
        if (data != null) {
            for (XmlNode node : data.getNodes("*.Tip")) {
                result.add(node.getValue());
            }
        }
        return result;
    }

    /**
     * 热门搜索：&lt;SearchItem&gt;&lt;SearchName/&gt;&lt;SearchUrl/&gt;&lt;/SearchItem&gt;
     */
    final List parseEngines(String resultXml) {
        List result = new ArrayList();
        ResponseData data = parse(new ByteArrayInputStream(resultXml.getBytes()));
        if (data != null) {
            for (XmlNode node : data.getNodes("*.SearchItem")) {
                Map<String, String> item = new HashMap<String, String>();
                // A SearchItem without one of these children still adds a map, holding whatever
                // getChildText returns for the missing child.
                item.put("SearchName", node.getChildText("SearchName"));
                item.put("SearchUrl", node.getChildText("SearchUrl"));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 读出热词(HotWord)和附加地址(ExtraUrl)
     */
    static void readStream(WebSearchActivity activity, InputStream in) {
        ResponseData data = parse(in);
        if (data == null) {
            return;
        }
        // Cleared only after a successful parse, so an unreadable response keeps the previous
        // words.
        activity.hotWords.clear();
        for (XmlNode node : data.getNodes("*.HotWord")) {
            activity.hotWords.add(node.getValue());
        }
        ArrayList<XmlNode> extra = data.getNodes("*.ExtraUrl");
        // Only the first ExtraUrl node is used.
        if (!extra.isEmpty()) {
            activity.extraUrl = extra.get(0).getValue();
        }
    }

    private static ResponseData parse(InputStream in) {
        try {
            // Any parser exception is logged and turned into null. Every caller checks for that.
            return new DocumentParser().parse(in, "websearch");
        } catch (Exception e) {
            Logger.error("WebSearchActivity", "parse fail " + e);
            return null;
        }
    }

    /**
     * 搜索结果页面的地址
     */
    static String buildSearchUrl(String keyword, String type) {
        // Example: keyword "a b" with type "1" gives SEARCH_URL + "a+b&ot=1&it=1&st=1&vt=3".
        return SEARCH_URL + encode(keyword) + "&ot=1&it=1&st=" + type + "&vt=3";
    }

    static String encode(String text) {
        try {
            // UTF-8 is always available on Java, so the fallback that returns the raw text is not
            // expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 打开关键字的搜索结果页面并关闭搜索界面
     */
    static void performSearch(WebSearchActivity activity, String keyword) {
        Intent intent = new Intent(activity, WebSearchResultPage.class);
        intent.putExtra("Keyword", keyword);
        intent.putExtra("channel", activity.channel);
        // The URL is fixed here with the current choiceType, so changing the type later does not
        // affect a result page that is already open.
        intent.putExtra("URL", buildSearchUrl(keyword, activity.choiceType));
        activity.startActivity(intent);
        activity.finishSearch();
    }

    final void finishSearch() {
        // Message 2 is sent to inputHandler before the screen finishes.
        inputHandler.sendEmptyMessage(2);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Guarded and nulled, so a second pass through this code does not unregister twice.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        resultHandler = null;
        searchLayout = null;
        super.onDestroy();
    }
}
