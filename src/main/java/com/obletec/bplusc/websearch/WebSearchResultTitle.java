/*
 * Builds the search bar shown above the results. It inflates its layout into itself, keeps the
 * clear, voice and search buttons in step with the input, and asks for suggestion tips as the text
 * changes. Replies arrive on tipsHandler as message 203 and are parsed into the tips list that the
 * adapter shows. Tapping a tip, pressing search, getting a voice result or choosing a new type all
 * end in startSearch, which hides the tips and has the owning page open a newly built search URL
 * without cache. The page calls release from onDestroy to close the popup and drop queued tip
 * messages.
 */
package com.obletec.bplusc.websearch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;
import com.obletec.bplusc.bookshelf.TitleBarClickListener;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchLauncher;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页顶部的搜索栏：输入关键字再次搜索，输入时显示提示词，可选搜索类型。
 */
class WebSearchResultTitle extends LinearLayout implements ChoiceListener, TitleBarClickListener {

    /**
     * The owning page; it loads every search this bar starts.
     */
    final WebSearchResultPage page;

    /**
     * The same object as page, held as a Context for toasts, popups and voice search.
     */
    final Context context;

    /**
     * Updated on every search, every tip request and every type choice.
     */
    String keyword;

    /** 搜索类型：6 全部，1 书籍，2 作者 */
    private String choiceType = "6";

    EditText searchInput;

    ImageView clearButton;

    ImageView voiceButton;

    /** 语音识别 */
    private VoiceSearchLauncher voiceSearch;

    private Button choiceButton;

    private Button searchButton;

    /** 提示词区域 */
    LinearLayout hintView;

    private WebSearchTitleTipsAdapter tipsAdapter;

    /**
     * Replaced as a whole by each tip reply; its items are cast to String when one is clicked.
     */
    List tips = new ArrayList();

    /**
     * Size of the current tips list, updated together with it in tipsHandler.
     */
    int tipsCount = 0;

    PopupWindow popupWindow;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, here the UI
     * thread of onCreate, so adapter and visibility changes run on the UI thread.
     */
    private Handler tipsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 203, the code updateButtons gives HttpRequestTask, carries tip bytes;
            // other messages and null bodies are ignored.
            if (msg.what == 203 && msg.obj != null) {
                // The bytes are decoded with the platform default charset before parsing.
                tips = WebSearchActivity.parseTips(new String((byte[]) msg.obj));
                tipsCount = tips.size();
                tipsAdapter.notifyDataSetChanged();
                // An empty reply hides the tip area.
                if (tipsCount == 0) {
                    hintView.setVisibility(View.GONE);
                }
            }
        }
    };

    WebSearchResultTitle(WebSearchResultPage page, String keyword) {
        super(page);
        this.page = page;
        this.context = page;
        // A null keyword becomes an empty string, so the checks and setText below never see null.
        this.keyword = keyword == null ? "" : keyword;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(page).inflate(R.layout.web_search_result_title, this, true);
        searchInput = (EditText) findViewById(R.id.result_search_input);
        clearButton = (ImageView) findViewById(R.id.result_search_clear);
        voiceButton = (ImageView) findViewById(R.id.result_search_voice);
        choiceButton = (Button) findViewById(R.id.result_search_choice);
        searchButton = (Button) findViewById(R.id.result_search_button);
        hintView = (LinearLayout) findViewById(R.id.result_search_tips_container);
        ListView tipsList = (ListView) findViewById(R.id.result_search_tips_list);

        searchInput.setText(this.keyword);
        // Starting state: with no keyword, only the voice button shows and search is disabled;
        // with a keyword, the clear button takes the voice button's place.
        boolean empty = StringUtil.isEmpty(this.keyword);
        clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        voiceButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        searchButton.setEnabled(!empty);
        searchInput.addTextChangedListener(new SearchTextWatcher2(this));
        searchInput.setOnKeyListener(new SearchKeyListener2(this));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        voiceSearch = new VoiceSearchLauncher(context, "WebSearchResultTitle", "");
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
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the input as typed at click time, without trimming, unlike updateButtons.
                WebSearchResultTitle.this.keyword = searchInput.getText().toString();
                if (StringUtil.isEmpty(WebSearchResultTitle.this.keyword)) {
                    Toast.makeText(context, R.string.no_search_text, Toast.LENGTH_SHORT).show();
                } else {
                    startSearch(WebSearchResultTitle.this, WebSearchResultTitle.this.keyword);
                }
            }
        });
        tipsAdapter = new WebSearchTitleTipsAdapter(this);
        tipsList.setAdapter(tipsAdapter);
        tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the tips list as it stood at the adapter's last notify.
                startSearch(WebSearchResultTitle.this, (String) tips.get(position));
            }
        });
    }

    private void showChoicePopup() {
        // Each tap builds a new choice view and popup anchored below the type button, with this
        // view as the choice listener.
        SearchChoiceView choiceView = new SearchChoiceView(context);
        choiceView.setChoiceListener(this);
        popupWindow = new PopupWindow(choiceView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new DismissTouchListener(this));
        popupWindow.showAsDropDown(choiceButton);
    }

    /**
     * 选择了搜索类型，已输入关键字时按新类型搜索
     */
    @Override
    public void onChoiceSelected(ChapterLoadResult choiceResult) {
        // Any result other than BOOKBUTTON or AUTHORBUTTON, null included, falls back to the "6"
        // type and the all label.
        if (choiceResult == ChapterLoadResult.BOOKBUTTON) {
            choiceType = "1";
            choiceButton.setText(R.string.web_search_choice_book);
        } else if (choiceResult == ChapterLoadResult.AUTHORBUTTON) {
            choiceType = "2";
            choiceButton.setText(R.string.web_search_choice_author);
        } else {
            choiceType = "6";
            choiceButton.setText(R.string.web_search_choice_all);
        }
        // The popup closes before the search starts, so it does not stay over the loading page.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // A search re-runs only when the input is non-empty; otherwise the new type simply applies
        // to the next search.
        keyword = searchInput.getText().toString();
        if (!StringUtil.isEmpty(keyword)) {
            startSearch(this, keyword);
        }
    }

    /**
     * 语音输入的文字：填入搜索栏并打开它的搜索结果
     */
    @Override
    public void onVoiceSearchText(String text) {
        searchInput.setText(text);
        startSearch(this, text);
    }

    /**
     * 输入变化后：有关键字时可搜索并请求提示词，没有时收起提示
     */
    final void updateButtons() {
        // Trimmed, so input of only spaces disables search and hides the tips, and "  ab " asks
        // for tips for "ab".
        String text = searchInput.getText().toString().trim();
        searchButton.setEnabled(!StringUtil.isEmpty(text));
        if (StringUtil.isEmpty(text)) {
            hintView.setVisibility(View.GONE);
        } else if (NetworkState.getInstance().isAvailable()) {
            keyword = text;
            // The text is encoded with WebSearchActivity.encode before it is appended to TIPS_URL,
            // and the reply comes back to tipsHandler under code 203.
            HttpRequestQueue.getInstance().add(new HttpRequestTask(203,
                    WebSearchActivity.TIPS_URL + WebSearchActivity.encode(text), tipsHandler));
        }
    }

    /**
     * 在结果页中打开关键字的搜索结果
     */
    static void startSearch(WebSearchResultTitle title, String keyword) {
        // Static but works on the given title: it stores the keyword, hides the tips, and has the
        // page open the URL built from the keyword and the current choiceType, bypassing the
        // cache.
        title.keyword = keyword;
        title.hintView.setVisibility(View.GONE);
        title.page.openUrl(WebSearchActivity.buildSearchUrl(keyword, title.choiceType), true);
    }

    final void release() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // A null token removes every pending callback and message, so a tip reply still in the
        // queue cannot reach the adapter after release.
        tipsHandler.removeCallbacksAndMessages(null);
    }
}
