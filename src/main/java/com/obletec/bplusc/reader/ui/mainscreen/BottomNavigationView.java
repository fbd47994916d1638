/*
 * Keeps parallel per-channel lists and rebuilds the tab row only when the channel changes.
 * setFocusTab is the entry point: on a first or changed channel, initData refills the tag, title,
 * icon and URL data through addTab, then buildTabs inflates one equal-weight item per tag. After
 * that, updateTabState recolours every tab against the focus tag. Clicks go to a
 * BottomNavClickListener built with this view. getTab and findView look up a tag's page address.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.EventTracker;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 频道页(ChannelMainActivity)的底部导航栏：按频道建立一排等宽的Tab，每个Tab对应一个页面地址。
 * 与MainPageBottomNavigationView一样，Tab以tag字符串标识，图标、标题和视图在平行列表的同一位置。
 */
public class BottomNavigationView extends LinearLayout implements FocusTabHolder
{
    /**
     * Used for inflating the tab items and for logging events.
     */
    private Context context;

    /** 当前频道 */
    private String channelTag;

    // 当前频道的Tab：tag、标题、普通图标、选中图标，以及对应的视图
    private ArrayList tags = new ArrayList();

    /**
     * String resource ids stored as Integer and cast back when the text is set.
     */
    private ArrayList titles = new ArrayList();

    /**
     * Drawable resource ids; index i belongs to tags index i, as in selectedIcons.
     */
    private ArrayList normalIcons = new ArrayList();

    private ArrayList selectedIcons = new ArrayList();

    /**
     * Rebuilt only by buildTabs, so together with textViews they match the last built row.
     */
    private ArrayList iconViews = new ArrayList();

    private ArrayList textViews = new ArrayList();

    /** Tab的tag到页面地址 */
    private HashMap urls = new HashMap();

    // 焦点Tab
    String focusTab;

    /**
     * Set by setTabListener and cleared by release.
     */
    MainPageTabListener tabListener;

    /**
     * One listener instance serves every tab; the tag string on the clicked layout identifies the
     * tab.
     */
    private OnClickListener tabClickListener = new BottomNavClickListener(this);

    public BottomNavigationView(Context context)
    {
        super(context);
        this.context = context;
    }

    public BottomNavigationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public void setTabListener(MainPageTabListener tabListener)
    {
        this.tabListener = tabListener;
    }

    /**
     * 切换到频道channelTag并选中其中的Tab bottomTabTag；频道变化时重建Tab
     */
    public void setFocusTab(String channelTag, String bottomTabTag, String topTabTag)
    {
        // String.valueOf turns a null channel into "null", so the comparison never throws. An
        // empty tag list forces a build even for the same channel.
        if (tags.isEmpty() || !String.valueOf(channelTag).equals(String.valueOf(this.channelTag)))
        {
            this.channelTag = channelTag;
            initData(channelTag);
            buildTabs();
        }
        // Stored even if no tab here has this tag; then nothing matches and every tab is drawn
        // unselected.
        focusTab = bottomTabTag;
        updateTabState(focusTab);
    }

    /**
     * 频道2为图片/漫画(cbc)，频道3为杂志(mbc)，其余频道用推荐、分类、排行三个Tab，页面与书城(BookStoreMainView)的同名Tab相同
     */
    private void initData(String channelTag)
    {
        // The view lists are not cleared here, so initData must be followed by buildTabs to keep
        // the indexes aligned.
        tags.clear();
        titles.clear();
        normalIcons.clear();
        selectedIcons.clear();
        urls.clear();
        if ("3".equals(channelTag))
        {
            addTab("TAB_TAG_MAGAZINE_FOCUS", R.string.title_magazine_focus, "http://portal.example/mbc/p/zzsy.jsp?vt=3");
            addTab("TAB_TAG_MAGAZINE_BRAND", R.string.title_magazine_brand, "http://portal.example/mbc/p/test_ppsy.jsp?vt=3");
            addTab("TAB_TAG_MAGAZINE_COLUMN", R.string.title_magazine_column, "http://portal.example/mbc/p/fashion.jsp?vt=3");
            addTab("TAB_TAG_CLASSIFICATION", R.string.title_magazine_classification, "http://portal.example/mbc/p/zzfly.jsp?vt=3");
            addTab("TAB_TAG_RANK", R.string.title_magazine_rank, "http://portal.example/mbc/p/phym.jsp?vt=3");
        }
        else if ("2".equals(channelTag))
        {
            addTab("TAB_TAG_RECOMMEND", R.string.title_pic_recommend, "http://portal.example/cbc/p/photo_pic.jsp?vt=3");
            addTab("TAB_TAG_MONTH", R.string.title_pic_month, "http://portal.example/cbc/p/baoyue_pic.jsp?vt=3");
            addTab("TAB_TAG_RANK", R.string.title_pic_rank, "http://portal.example/cbc/p/tp_ph.jsp?vt=3");
        }
        else
        {
            addTab("TAB_TAG_RECOMMEND", R.string.bottom_navigation_recommend_text, "http://wap.bookstore.example/rbc/p/zonghesy.jsp?vt=3&ftl_edition_id=");
            addTab("TAB_TAG_CLASSIFICATION", R.string.bottom_navigation_classification_text, "http://wap.bookstore.example/rbc/p/tsfl.jsp?vt=3");
            addTab("TAB_TAG_RANK", R.string.bottom_navigation_rank_text, "http://wap.bookstore.example/rbc/p/sort.jsp?vt=3");
        }
    }

    private void addTab(String tag, int titleResId, String url)
    {
        tags.add(tag);
        titles.add(titleResId);
        // Icons depend on the tag, not the channel: classification and rank have their own pairs,
        // and every other tag, magazine ones included, uses the recommend pair.
        if (tag.equals("TAB_TAG_CLASSIFICATION"))
        {
            normalIcons.add(R.drawable.bottom_navigation_classification_default);
            selectedIcons.add(R.drawable.bottom_navigation_classification_selected);
        }
        else if (tag.equals("TAB_TAG_RANK"))
        {
            normalIcons.add(R.drawable.bottom_navigation_rank_default);
            selectedIcons.add(R.drawable.bottom_navigation_rank_selected);
        }
        else
        {
            normalIcons.add(R.drawable.bottom_navigation_recommend_default);
            selectedIcons.add(R.drawable.bottom_navigation_recommend_selected);
        }
        // A repeated tag overwrites the URL but still adds a second entry to each list.
        urls.put(tag, url);
    }

    private void buildTabs()
    {
        iconViews.clear();
        textViews.clear();
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tags.size(); i++)
        {
            // Inflated without a parent, so the layout params are set by hand; equal weight 1.0
            // gives every tab the same share of the row.
            View itemView = inflater.inflate(R.layout.bottom_navigation_item, null);
            itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.bottom_navigation_layout);
            layout.setTag(tags.get(i));
            // Only the layout gets the click listener; the icon and text carry the tag too.
            layout.setOnClickListener(tabClickListener);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.bottom_navigation_item_imageview);
            iconView.setTag(tags.get(i));
            TextView textView = (TextView) itemView.findViewById(R.id.bottom_navigation_item_text);
            textView.setTag(tags.get(i));
            textView.setText((Integer) titles.get(i));
            iconViews.add(iconView);
            textViews.add(textView);
            addView(itemView);
        }
    }

    /**
     * 按焦点Tab刷新各Tab的图标和文字颜色
     */
    void updateTabState(String focusTabTag)
    {
        for (int i = 0; i < tags.size(); i++)
        {
            ImageView iconView = (ImageView) iconViews.get(i);
            TextView textView = (TextView) textViews.get(i);
            // Matching ignores case, and a null focus tag matches no tab.
            if (((String) tags.get(i)).equalsIgnoreCase(focusTabTag))
            {
                iconView.setImageDrawable(ColorUtil.getDrawable((Integer) selectedIcons.get(i)));
                textView.setTextColor(ColorUtil.getColor(R.color.booklist_title_click_color));
            }
            else
            {
                iconView.setImageDrawable(ColorUtil.getDrawable((Integer) normalIcons.get(i)));
                textView.setTextColor(ColorUtil.getColor(R.color.bottom_bar_text_color));
            }
        }
    }

    /**
     * Tab的页面地址，没有该Tab时为null
     */
    public String getTab(String tabTag)
    {
        return (String) urls.get(tabTag);
    }

    public String findView(String tabTag)
    {
        return getTab(tabTag);
    }

    @Override
    public String getFocusTab()
    {
        return focusTab;
    }

    /**
     * 统计Tab点击：事件为频道，标签为Tab
     */
    void logTabClick(String tabTag)
    {
        // E.g. channel "2" and tag TAB_TAG_RANK log event "channel_2_clickTab" with label
        // TAB_TAG_RANK.
        EventTracker.getInstance().onEvent(context, "channel_" + channelTag + "_clickTab", tabTag);
    }

    public void release()
    {
        // channelTag and focusTab are kept, but with tags empty the next setFocusTab rebuilds even
        // for the same channel.
        removeAllViews();
        tags.clear();
        titles.clear();
        normalIcons.clear();
        selectedIcons.clear();
        iconViews.clear();
        textViews.clear();
        urls.clear();
        tabListener = null;
    }
}
