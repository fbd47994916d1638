/*
 * A title bar view that inflates a shared title layout and shows either one large title or a pair
 * of left and right titles. Each constructor first creates four lookup maps keyed by tab tag.
 * initView then fills them with title strings and page addresses for a magazine group and a
 * picture group, binds the buttons and titles, and attaches click listeners built with this view.
 * updateTitles chooses the layout from the channel and bottom tab tags. The bookstore button
 * methods also adjust the layout params of the single title or the search button.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.HashMap;

/**
 * 频道主页面的标题
 * */
public class ChannelMainPageTitle extends RelativeLayout
{
    /**
     * Because inflate attaches to this view, the returned root is this view itself.
     */
    private View rootView;

    Context context;

    private ImageView backButton; // 返回按钮
    private ImageView searchButton; // 搜索按钮
    private ImageView bookstoreButton; // 书城按钮

    private TextView singleTitle; // 单个标题
    private LinearLayout doubleTitleLayout; // 双标题ViewGroup

    TextView leftTitle; // 左标题
    TextView rightTitle; // 右标题

    /**
     * Raw maps, so values are cast to String on read; a missing key yields null.
     */
    private HashMap magazineTitles;
    private HashMap picTitles;
    private HashMap magazineUrls;
    private HashMap picUrls;

    public ChannelMainPageTitle(Context context)
    {
        super(context);
        // The maps must exist before initView, because fillTabData writes into them during
        // construction; all three constructors keep this order.
        magazineTitles = new HashMap();
        picTitles = new HashMap();
        magazineUrls = new HashMap();
        picUrls = new HashMap();
        initView(context);
    }

    public ChannelMainPageTitle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        magazineTitles = new HashMap();
        picTitles = new HashMap();
        magazineUrls = new HashMap();
        picUrls = new HashMap();
        initView(context);
    }

    public ChannelMainPageTitle(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        magazineTitles = new HashMap();
        picTitles = new HashMap();
        magazineUrls = new HashMap();
        picUrls = new HashMap();
        initView(context);
    }

    private void initView(Context context)
    {
        // The context is stored before fillTabData, which reads string resources through it.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.common_main_page_title_layout, this);
        fillTabData();
        bindViews();
    }

    private void fillTabData()
    {
        // TAB_TAG_RANK is a key in both the magazine and picture groups, so the same tag maps to a
        // different title and address in each.
        magazineTitles.put("TAB_TAG_MAGAZINE_FOCUS",
                context.getResources().getString(R.string.title_magazine_focus));
        magazineTitles.put("TAB_TAG_MAGAZINE_BRAND",
                context.getResources().getString(R.string.title_magazine_brand));
        magazineTitles.put("TAB_TAG_MAGAZINE_COLUMN",
                context.getResources().getString(R.string.title_magazine_column));
        magazineTitles.put("TAB_TAG_CLASSIFICATION",
                context.getResources().getString(R.string.title_magazine_classification));
        magazineTitles.put("TAB_TAG_RANK", context.getResources().getString(R.string.title_magazine_rank));

        picTitles.put("TAB_TAG_RECOMMEND", context.getResources().getString(R.string.title_pic_recommend));
        picTitles.put("TAB_TAG_MONTH", context.getResources().getString(R.string.title_pic_month));
        picTitles.put("TAB_TAG_RANK", context.getResources().getString(R.string.title_pic_rank));

        magazineUrls.put("TAB_TAG_MAGAZINE_FOCUS",
                "http://portal.example/mbc/p/zzsy.jsp?vt=3");
        magazineUrls.put("TAB_TAG_MAGAZINE_BRAND",
                "http://portal.example/mbc/p/test_ppsy.jsp?vt=3");
        magazineUrls.put("TAB_TAG_MAGAZINE_COLUMN",
                "http://portal.example/mbc/p/fashion.jsp?vt=3");
        magazineUrls.put("TAB_TAG_CLASSIFICATION",
                "http://portal.example/mbc/p/zzfly.jsp?vt=3");
        magazineUrls.put("TAB_TAG_RANK",
                "http://portal.example/mbc/p/phym.jsp?vt=3");

        picUrls.put("TAB_TAG_RECOMMEND",
                "http://portal.example/cbc/p/photo_pic.jsp?vt=3");
        picUrls.put("TAB_TAG_MONTH",
                "http://portal.example/cbc/p/baoyue_pic.jsp?vt=3");
        picUrls.put("TAB_TAG_RANK",
                "http://portal.example/cbc/p/tp_ph.jsp?vt=3");
    }

    /**
     * 绑定界面元素
     * 
     * */
    private void bindViews()
    {
        backButton = (ImageView) rootView.findViewById(R.id.titlebar_level_2_back_button);
        searchButton = (ImageView) rootView.findViewById(R.id.titlebar_button_search);
        bookstoreButton = (ImageView) rootView.findViewById(R.id.titlebar_button_bookstore);
        singleTitle = (TextView) rootView.findViewById(R.id.single_title);
        leftTitle = (TextView) rootView.findViewById(R.id.double_title_left_text);
        rightTitle = (TextView) rootView.findViewById(R.id.double_title_right_text);
        doubleTitleLayout = (LinearLayout) rootView.findViewById(R.id.double_title_layout);

        // Each listener is given this title view rather than the activity.
        backButton.setOnClickListener(new BackClickListener(this));
        searchButton.setOnClickListener(new SearchClickListener(this));
        bookstoreButton.setOnClickListener(new BookstoreClickListener(this));
        leftTitle.setOnClickListener(new LeftTitleClickListener(this));
        rightTitle.setOnClickListener(new RightTitleClickListener(this));
    }

    // 根据频道的标签、标题的url地址更新标题
    public void updateTitles(String channelTag, String bottomTabTag, String topTabTag, String channelTitle)
    {
        // For channel "3", the column and classification tabs show one large title. The brand tab
        // pairs the brand title with the monthly picture title, and the rank tab pairs the two
        // rank titles. Any other tab, null included, pairs the focus title with the recommend
        // title. Each paired title stores its page address as the view's tag; for example,
        // "TAB_TAG_RANK" sets the left title to the magazine rank text and tags it with the
        // magazine rank address.
        if ("3".equals(channelTag))
        {
            if ("TAB_TAG_MAGAZINE_COLUMN".equals(bottomTabTag)
                    || "TAB_TAG_CLASSIFICATION".equals(bottomTabTag))
            {
                singleTitle.setText((String) (magazineTitles.get(bottomTabTag)));
                singleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_two_text_size_big));
                singleTitle.setVisibility(View.VISIBLE);
                doubleTitleLayout.setVisibility(View.GONE);
            }
            else if ("TAB_TAG_MAGAZINE_BRAND".equals(bottomTabTag))
            {
                leftTitle.setText((String) (magazineTitles.get("TAB_TAG_MAGAZINE_BRAND")));
                leftTitle.setTag((String) (magazineUrls.get("TAB_TAG_MAGAZINE_BRAND")));
                rightTitle.setText((String) (picTitles.get("TAB_TAG_MONTH")));
                rightTitle.setTag((String) (picUrls.get("TAB_TAG_MONTH")));
                styleLeftTitle(leftTitle);
                styleRightTitle(rightTitle);
                singleTitle.setVisibility(View.GONE);
                doubleTitleLayout.setVisibility(View.VISIBLE);
            }
            else if ("TAB_TAG_RANK".equals(bottomTabTag))
            {
                leftTitle.setText((String) (magazineTitles.get("TAB_TAG_RANK")));
                leftTitle.setTag((String) (magazineUrls.get("TAB_TAG_RANK")));
                rightTitle.setText((String) (picTitles.get("TAB_TAG_RANK")));
                rightTitle.setTag((String) (picUrls.get("TAB_TAG_RANK")));
                styleLeftTitle(leftTitle);
                styleRightTitle(rightTitle);
                singleTitle.setVisibility(View.GONE);
                doubleTitleLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                leftTitle.setText((String) (magazineTitles.get("TAB_TAG_MAGAZINE_FOCUS")));
                leftTitle.setTag((String) (magazineUrls.get("TAB_TAG_MAGAZINE_FOCUS")));
                rightTitle.setText((String) (picTitles.get("TAB_TAG_RECOMMEND")));
                rightTitle.setTag((String) (picUrls.get("TAB_TAG_RECOMMEND")));
                styleLeftTitle(leftTitle);
                styleRightTitle(rightTitle);
                singleTitle.setVisibility(View.GONE);
                doubleTitleLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // A null or empty channelTitle keeps the previous single title text, while size and
            // visibility are still reset.
            if (!StringUtil.isEmpty(channelTitle))
            {
            	singleTitle.setText(channelTitle);
			}
            singleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_two_text_size_big));
            singleTitle.setVisibility(View.VISIBLE);
            doubleTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The left title gets the big size and title bar color, while styleRightTitle gives the right
     * one the small size and title text color, so the left stands out.
     */
    final void styleLeftTitle(TextView leftTitle)
    {
        leftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_two_text_size_big));
        leftTitle.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
    }

    final void styleRightTitle(TextView rightTitle)
    {
        rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_two_text_size_small));
        rightTitle.setTextColor(context.getResources().getColor(R.color.titlebar_text_color));
    }

    /**
     * 显示书城按钮
     * */
    public void showBookstoreButton()
    {
        if (null != bookstoreButton)
        {
            bookstoreButton.setVisibility(View.VISIBLE);
            if (null != singleTitle)
            {
                // The cast requires singleTitle's parent to be a FrameLayout; the left margin is
                // set to one title bar button width.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) singleTitle.getLayoutParams();
                lp.setMargins((int) context.getResources().getDimension(R.dimen.cm_title_bar_button_width), 0, 0, 0);
                singleTitle.setLayoutParams(lp);
            }
        }

    }

    /**
     * 隐藏书城按钮
     * */
    public void hideBookstoreButton()
    {
        if (null != bookstoreButton)
        {
            bookstoreButton.setVisibility(View.GONE);
            if (null != searchButton)
            {
                // LayoutParams here is RelativeLayout's, so the search button must sit directly in
                // a RelativeLayout; the rule pins it to the right edge once the bookstore button
                // is gone.
                LayoutParams lp = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                searchButton.setLayoutParams(lp);
            }
        }
    }
}
