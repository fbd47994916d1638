/*
 * Popup window that searches the books on the local shelf by name. The constructor inflates the
 * layout, wires the listeners and plays a shadow enter animation. When that animation ends,
 * SearchAnimationListener shows the search bar, schedules the keyboard and calls loadData to take
 * the list of deduplicated shelf books. Each edit goes through SearchTextWatcher into
 * refreshSearch, which filters that list into the shared results list, pads it to a multiple of
 * three and shows it in grid or list mode. clearState nulls most fields and dismisses the popup,
 * so nothing should use it after that call.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchLauncher;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.JSWebView;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索
 */
public class LocalSearchBarPopup extends BasePopupWindow implements TitleBarClickListener{
    

    
    private ImageButton backButton; // 后退
     ImageButton voiceButton; // 语音搜索
     ImageButton cleanButton; // 清空
     EditText searchEdit; // 搜索栏

    // 阴影和搜索布局
   private TextView shadowTop;
   private TextView shadowBottom;
    RelativeLayout searchLayout; // 搜索布局
    RelativeLayout localSearchLayout; // 搜索列表布局
    RelativeLayout searchContentLayout; // 搜索内容布局
     /**
      * SearchResultItemClickListener reads tapped items from this adapter whether the grid or the
      * list is showing.
      */
     LocalSearchGridViewAdapter gridAdapter;
    private BookItemListAdapter listAdapter;
    private GridView gridView;
    private ListView listView;
    private LinearLayout notSearchLayout; // 无搜索结果布局
    private TextView notSearchText; // 无搜索结果文字
    Button gotoBookstoreButton; // 回到书城按钮

    // 本地图书数据和搜索结果
    private List searchData;
    /**
     * The same list object is given to both adapters in createView and is rebuilt in place by
     * filterResults.
     */
    public List results;
    BookShelfDataProvider dataManager;

    public BookFileHelper downloadManager;

    /**
     * Count of real matches only, taken before the blank padding items are added, so the empty
     * check and the thresholds see true hits.
     */
    private int resultCount = 0;

     /**
      * Written by SearchTextWatcher, onVoiceSearchText and the clear button; it is null after
      * clearState.
      */
     String keyword = ""; // 搜索关键字
    // list和grid两种结果列表超过此条目数时调整布局
    public final int gridThreshold = 6;
    public final int listThreshold = 4;
   

    VoiceSearchLauncher voiceSearch; // 语音识别

     /**
      * Holds a contentId; updateBookInfos refreshes a book from the shelf only when the tapped
      * book's contentId equals this value, that is, on a repeat tap.
      */
     String lastKeyword = ""; // 上一次点击的图书ID
     /**
      * Set by updateResultView when it switches to the pinned layout; SearchTextWatcher restores
      * the default layout and clears this on the next non-empty edit.
      */
     boolean needsLayoutReset = false; // 是否需要布局动态调整

    // 在线搜索url
    private final String searchUrl = "http://wap.bookstore.example/rbc/p/t_search.jsp?";

    private final  String tag = "LocalSearchBarPopup";

    /**
     * 关闭搜索返回到主页
     */
     protected View.OnClickListener backListener = new CloseSearchClickListener(this);
        

    /**
         * 调用语音搜索
         */
         protected View.OnClickListener voiceListener = new VoiceSearchClickListener(this);

    /**
         * 清空输入框搜索内容
         */
         protected View.OnClickListener clearListener = new ClearSearchClickListener(this);
        

    /**
     * 搜索栏文本变化时进行本地图书模糊查询
     */
     protected TextWatcher textWatcher = new SearchTextWatcher(this);

    /**
     * 点击阴影区域
     */
    private View.OnClickListener shadowListener = new HintClickListener(this);

    /**
     * 进入书城按钮
     */
     protected View.OnClickListener bookstoreListener = new SearchClickListener(this);

    /**
     * 点击了要搜索的图书
     */
     protected AdapterView.OnItemClickListener itemClickListener = new SearchResultItemClickListener(this);

    /**
     * 构造方法
     */
    public LocalSearchBarPopup(Context context)
    {
        super(context);
        initVoiceSearch();
        initContent();
    }

    public void initVoiceSearch()
    {
        voiceSearch = new VoiceSearchLauncher(context, "LocalVoiceSearch", "");
        // Recognized speech comes back through onVoiceSearchText below.
        voiceSearch.setCallback(this);
    }

    public void initContent()
    {
        // Resets the shared flag that VoiceSearchClickListener checks, so a voice search can be
        // started from this popup.
        JSWebView.vs_OpenFlag = false;
        View view = createView(context);
        setContentView(view);
        setFocusable(true);
        setClippingEnabled(false);
    }

    /**
     * 方法：创建搜索界面
     */
    private View createView(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.localbookshelf_popwindow_search, null);

        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        RelativeLayout shadowLayout = (RelativeLayout) view.findViewById(R.id.shadow);
        shadowTop = (TextView) view.findViewById(R.id.shadow1);
        // An alpha of 153 out of 255 makes the shadow about 60% opaque.
        shadowTop.getBackground().setAlpha(153);
        shadowBottom = (TextView) view.findViewById(R.id.shadow2);
        // Only the lower shadow area reacts to taps.
        shadowBottom.setOnClickListener(shadowListener);
        shadowBottom.getBackground().setAlpha(153);

        // 搜索栏
        backButton = (ImageButton) view.findViewById(R.id.back_arrowhead);
        voiceButton = (ImageButton) view.findViewById(R.id.voice_button);
        cleanButton = (ImageButton) view.findViewById(R.id.clean_button);
        searchEdit = (EditText) view.findViewById(R.id.search_text);
        backButton.setOnClickListener(backListener);
        voiceButton.setOnClickListener(voiceListener);
        cleanButton.setOnClickListener(clearListener);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setCursorVisible(true);

        // 搜索内容
        localSearchLayout = (RelativeLayout) view.findViewById(R.id.local_search);
        searchContentLayout = (RelativeLayout) view.findViewById(R.id.search_content_layout);
        downloadManager = new BookFileHelper(context);
        results = new ArrayList();
        dataManager = BookShelfDataProvider.getInstance();

        // gridView
        gridAdapter = new LocalSearchGridViewAdapter(context, results);
        gridView = (GridView) view.findViewById(R.id.offline_gridview);
        gridView.setAdapter(gridAdapter);
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(itemClickListener);
        // Both touch listeners hide the soft keyboard when the results are touched.
        gridView.setOnTouchListener(new SearchGridTouchListener(this, context));
        // Must come after the gridView lookup, because setOverScroll dereferences gridView.
        setOverScroll();

        // listView
        listView = (ListView) view.findViewById(R.id.offline_listview);

        listAdapter = new BookItemListAdapter(context, results);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnTouchListener(new SearchListTouchListener(this, context));

        // 无结果列表
        notSearchLayout = (LinearLayout) view.findViewById(R.id.not_search);
        notSearchText = (TextView) view.findViewById(R.id.not_search_Text);
        gotoBookstoreButton = (Button) view.findViewById(R.id.goto_bookstore_button);
        gotoBookstoreButton.setOnClickListener(bookstoreListener);

        // 根据动画显示界面
        Animation shadowAnim = AnimationUtils.loadAnimation(context, R.anim.local_search_shadow_enter);
        Animation searchAnim = AnimationUtils.loadAnimation(context, R.anim.local_search_layout_enter);
        // The search bar's own animation starts only from SearchAnimationListener when the shadow
        // animation ends; if the shadow animation is null, that listener is never attached.
        if (shadowAnim != null)
        {
            shadowLayout.startAnimation(shadowAnim);
            startEnterAnimation(shadowAnim, searchAnim);

        }
        return view;
    }

    private void startEnterAnimation(Animation shadowAnim, Animation searchAnim)
    {

        SearchAnimationListener animListener = new SearchAnimationListener(this, searchAnim);
        shadowAnim.setAnimationListener(animListener);

    }

    /**
     * 方法：加载本地图书数据
     */
    final void loadData()
    {
        searchData = dataManager.getDeduplicatedBooks();
    }

    /**
     * 方法：退出搜索并释放引用
     */
    @Override
    public void clearState()
    {
        // Callbacks that run after this see these fields as null; onVoiceSearchText and
        // ShowKeyboardTask test for null before using them.
        keyword = null;
        searchEdit = null;
        backButton = null;
        voiceButton = null;
        cleanButton = null;
        context = null;
        voiceSearch = null;
        gridView = null;
        downloadManager = null;
        gridAdapter = null;
        results = null;

        this.dismiss();
    }

    /**
     * 方法：语音搜索进入后，把关键字赋值给输入框
     */
    @Override
    public void onVoiceSearchText(String word)
    {
    	if (searchEdit != null)
	    {
		    searchEdit.setText(word);
		    keyword = word;
	    }
    }

    /**
     * 方法：搜索
     */
    final void refreshSearch()
    {
        // Filtering must run first, because updateResultView reads resultCount and results as
        // filterResults leaves them.
        filterResults();
        updateResultView();
    }

    /**
     * 方法：筛选本地数据里图书名字如果包含关键字就属于搜索范围
     */
    private void filterResults()
    {
    	Logger.debug(tag, "refreshData");
	    // An empty or null keyword returns early and leaves results and resultCount as the
	    // previous search set them.
	    if (StringUtil.isEmpty(keyword))
	    {
		    return;
	    }
	    // Cleared in place because both adapters were given this same list.
	    results.clear();

	    matchEntries();

	    // The count is taken before padding; the blanks below then round the size up to a multiple
	    // of three, the grid's column count.
	    resultCount = results.size();

	    // 小于cols数的项，补为空项
	    if (results.size() % 3 == 1)
	    {
		    // Remainder 1 gets two blanks, so 4 matches become 6 items.
		    for (int i = 0; i < 2; i++)
		    {
			    BookShelfItem ubi = new BookShelfItem();
			    ubi.bookInfo = new BookInfo();
			    // Blank items are marked invisible; SearchResultItemClickListener opens only
			    // visible books, so tapping a blank does nothing.
			    ubi.bookInfo.visible = false;
			    results.add(ubi);
		    }
	    }
	    else if (results.size() % 3 == 2)
	    {
		    // Remainder 2 gets one blank, so 5 matches become 6 items; 6 matches get no padding.
		    BookShelfItem ubi = new BookShelfItem();
		    ubi.bookInfo = new BookInfo();
		    ubi.bookInfo.visible = false;
		    results.add(ubi);
	    }
    }

    private void matchEntries()
    {
    	// Case-insensitive substring match on the book name, so keyword "ab" matches "Lab Notes";
    	// items with a null name are skipped.
    	for (int i = 0; i < searchData.size(); i++)
	    {
		    BookShelfItem ubi = (BookShelfItem) searchData.get(i);
		    String name = ubi.bookInfo.bookName;
		    if (name != null)
		    {
			    if (name.toUpperCase().contains(keyword.toUpperCase()))
			    {
				    // Marks the match as openable for SearchResultItemClickListener.
				    ubi.bookInfo.visible = true;
				    results.add(ubi);
			    }
		    }
	    }
    }

    /**
     * 方法：搜索列表显示
     */
    public void updateResultView()
    {
    	if (resultCount > 0)
	    {
		    // The display mode is read from AppConfig on every call, so a grid or list switch
		    // takes effect on the next search.
		    if (AppConfig.isGridMode())
		    {
			    gridView.setVisibility(View.VISIBLE);
			    listView.setVisibility(View.GONE);
		    }
		    else
		    {
			    gridView.setVisibility(View.GONE);
			    listView.setVisibility(View.VISIBLE);
		    }
		    notSearchLayout.setVisibility(View.GONE);

		    // Only the shown view's adapter gets the new results, and setting the adapter again
		    // makes that view rebuild from them.
		    if (gridView.getVisibility() == View.VISIBLE)
		    {
			    gridAdapter.setBooks(results);
			    gridView.setAdapter(gridAdapter);
		    }
		    if (listView.getVisibility() == View.VISIBLE)
		    {
			    listAdapter.setItems(results);
			    listView.setAdapter(listAdapter);
		    }

		    // 布局动态调整
		    if (gridView.getVisibility() == View.VISIBLE && resultCount > gridThreshold || listView.getVisibility() == View.VISIBLE && resultCount > listThreshold)
		    {
			    // 设置加载结果view和回到书城按钮view各自布局
			    needsLayoutReset = true;
			    // Reached with 7 or more grid matches or 5 or more list matches: the results are
			    // placed between the search bar and the button, and the button is aligned to the
			    // bottom with its newer margins.
			    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    params.addRule(RelativeLayout.BELOW, R.id.search_layout);
			    params.addRule(RelativeLayout.ABOVE, R.id.goto_bookstore_button);
			    params.topMargin = (int) context.getResources().getDimension(R.dimen.search_result_margin_top);
			    searchContentLayout.setLayoutParams(params);
			    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.goto_bookstore_button_width_new),
			            (int) context.getResources().getDimension(R.dimen.goto_bookstore_button_height));
			    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    params2.topMargin = (int) context.getResources().getDimension(R.dimen.goto_bookstore_button_margin_top_new);
			    params2.bottomMargin = (int) context.getResources().getDimension(R.dimen.goto_bookstore_button_margin_bottom_new);
			    gotoBookstoreButton.setLayoutParams(params2);
		    }
	    }
	    else
	    {
		    // 无搜索结果
		    gridView.setVisibility(View.GONE);
		    listView.setVisibility(View.GONE);
		    notSearchLayout.setVisibility(View.VISIBLE);
		    // The keyword is shown in quotes between two string resources, so keyword abc reads as
		    // not_search_1 + "abc" + not_search_2.
		    String str = context.getResources().getString(R.string.not_search_1) + "\"" + keyword + "\"" + context.getResources().getString(R.string.not_search_2);
		    notSearchText.setText(str);
	    }
    }

    /**
     * 方法：保存搜索历史记录
     */
    final void saveHistory()
    {
        // History is one comma-separated string under the key "history" in the "history_strs"
        // preferences; a keyword is appended only if the duplicate check below finds no match.
        if (!(StringUtil.isEmpty(keyword)))
        {
            boolean breakFlag = true;
            SharedPreferences preferences = context.getSharedPreferences("history_strs", 0);
            String oldStrs = preferences.getString("history", "");
            String[] strs = oldStrs.split(",");
            int size = strs.length;
            if (size > 0 && size <= 4)
            {
                // With one to four stored entries, every entry is compared with the keyword.
                for (int i = size - 1; i > -1; i--)
                {
                    if (keyword.equals(strs[i]))
                    {
                        breakFlag = false;
                        break;
                    }
                }
            }
            else if (size >= 5)
            {
                // With five or more entries, only the last four are compared; for example, with
                // a,b,c,d,e stored, keyword a is appended again.
                for (int i = size - 1; i > size - 5; i--)
                {
                    if (keyword.equals(strs[i]))
                    {
                        breakFlag = false;
                        break;
                    }
                }
            }

            if (breakFlag)
            {
                StringBuilder newStrs = new StringBuilder(oldStrs);
                // Empty store: "" splits to one empty entry, so the first keyword is saved as "a,"
                // with a trailing comma.
                if (1 == size && "".equals(strs[0]))
                {
                    newStrs.append(keyword + ",");
                }
                else if (1 == size && !"".equals(strs[0]))
                {
                    // A single entry here still carries that trailing comma, so "a," plus b gives
                    // "a,b" without an extra comma.
                    newStrs.append(keyword);
                }
                else
                {
                    // Two or more entries: "a,b" plus c gives "a,b,c".
                    newStrs.append("," + keyword);
                }
                // commit writes synchronously before this method returns.
                preferences.edit().putString("history", newStrs.toString()).commit();

            }
            breakFlag = true;
        }
    }

    /**
     * 方法：对gridView的over scroll的处理
     */
    public void setOverScroll()
    {
    	// setOverScrollMode and OVER_SCROLL_NEVER exist from API level 9, so older platforms skip
    	// the call.
    	if (Build.VERSION.SDK_INT >= 9)
	    {
		    gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    }
    }
}
