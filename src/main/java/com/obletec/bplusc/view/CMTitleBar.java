/*
 * A title bar that inflates a fixed layout and reads twelve styled attributes: the title resource
 * plus flags for title alignment and which buttons start visible. The constructor reads the
 * attributes and inflates the layout. onFinishInflate then looks up the child views, loads the
 * title padding, applies the flags, and gives each button its own listener built with this bar.
 * Public setters later change the title, the back-button mode, each button's visibility, the
 * weather texts and image, the menu icon and the listening-icon rotation. Most setters do nothing
 * when their view is absent from the layout.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.util.ContextUtil;
import com.solraren.client.R;
import com.solraren.client.StyleableIds;

/**
 * 页面标题栏类，分别提供对标题栏按钮的可见性管理和点击事件
 */
public class CMTitleBar extends RelativeLayout {

    /** 标题文字控件 */
    private TextView      titleText;             
    
    /** 返回按钮控件 */
    private ImageView     backButton;            
    
    /** 天气按钮控件 */
    private LinearLayout  weatherButton;

    /** 听书按钮控件 */
    private LinearLayout  listeningButton;       
    
    /** 听书按钮图片控件 */
    private ImageView     listeningIcon;        
    
    /** 搜索按钮控件 */
    private ImageView     searchButton;         
    
    /** 设置按钮控件 */
    private ImageView     settingButton;         
    
    /** 书城按钮控件 */
    private LinearLayout  bookstoreButton;       
    
    /** 菜单按钮控件 */
    private ImageView     menuButton;         
    
    /** 目录按钮控件 */
    private ImageView     catalogButton;         
    
    /** WlanRegist按钮控件 */
    private TextView      wlanRegistText;
    
    /** 天气说明文字控件 **/
    private TextView      weatherDescriptionText;
    
    /** 天气地区文字 */
    private TextView      weatherAreaText;         
    
    /** 天气图片控件 */
    private ImageView      weatherImage;         
    
    /** 标题栏文字*/
    private int           titleResId;            
    
    /** 为真时不显示返回按钮，标题垂直居中*/
    private boolean           centerTitle;            

    /** 标题文字段距离左右边框处的补白 */
    private int           textPadding;           
    
    /** 拥有书架图标的返回按钮 */
    private boolean       showBookshelfBack;     
    
    /** 拥有箭头图标的返回按钮 */
    private boolean       showBackButton;       
    
    /** 天气按钮可见 */
    private boolean       showWeatherButton;     
    
    /** 听书按钮可见 */
    private boolean       showListeningButton;   
    
    /** 搜索按钮可见 */
    private boolean       showSearchButton;   
    
    /** 设置按钮可见 */
    private boolean       showSettingButton;   
    
    /** 书城按钮可见 */
    private boolean       showBookstoreButton;   
    
    /** 菜单按钮可见 */
    private boolean       showMenuButton;   
    
    /** 目录按钮可见 */
    private boolean       showCatalogButton;  
    
    /** WLAN一键注册按钮可见 */
    private boolean       showWlanButton; 
    
    /** 是否正在旋转 */
    private boolean       rotating;             
    
    /** 上下文对象 */
    Context context;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文对象
     */
    public CMTitleBar(Context context) {
        // When the bar is built in code, nothing inflates it from XML, so onFinishInflate is
        // invoked here to find the children and bind listeners. The two-argument constructor has
        // already run with null attrs, so every flag takes its default.
        this(context, null);
        onFinishInflate();
    }

    /**
     * 构造方法
     * 
     * @param context
     *            上下文对象
     * @param attrs
     *            属性集
     */
    public CMTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // These are indices into StyleableIds.attrIdsPrimary: 11 supplies the title resource and
        // 0–10 the boolean flags, each defaulting to false when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdsPrimary);
        titleResId = a.getResourceId(11, R.string.cm_title_bar_defalt_text);
        centerTitle = a.getBoolean(0, false);
        showBookshelfBack = a.getBoolean(1, false);
        showBackButton = a.getBoolean(2, false);
        showWeatherButton = a.getBoolean(4, false);
        showListeningButton = a.getBoolean(5, false);
        showSearchButton = a.getBoolean(7, false);
        showSettingButton = a.getBoolean(3, false);
        showBookstoreButton = a.getBoolean(6, false);
        showMenuButton = a.getBoolean(8, false);
        showCatalogButton = a.getBoolean(9, false);
        showWlanButton = a.getBoolean(10, false);
        a.recycle();
        // attachToRoot is true, so the layout's views become children of this bar and findViews
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.cm_title_bar, this, true);
        setBackgroundColor(getResources().getColor(R.color.titlebar_bg_color));
        // rotating guards startLoading and stopLoading so each state change takes effect only
        // once.
        rotating = false;
    }

    /**
     * 组件加载完成时执行控制器事件绑定
     */
    @Override
    protected void onFinishInflate() {
        // Order matters: findViews fills the fields that the next steps use, and loadDimens sets
        // textPadding, which bindListeners needs when aligning the title.
        findViews();
        loadDimens();
        bindListeners();
    }

    /**
     * 查找组件
     */
    private void findViews() {
        // Any id missing from the layout leaves its field null. Most uses null-check, but the
        // loading and playing methods expect listeningIcon and menuButton to exist.
        titleText = (TextView) findViewById(R.id.titlebar_text);
        backButton = (ImageView) findViewById(R.id.titlebar_level_2_back_button);
        weatherButton = (LinearLayout) findViewById(R.id.titlebar_button_weather);
        listeningButton = (LinearLayout) findViewById(R.id.titlebar_button_listening);
        listeningIcon = (ImageView) findViewById(R.id.titlebar_button_listening_icon);
        searchButton = (ImageView) findViewById(R.id.titlebar_button_search);
        settingButton = (ImageView) findViewById(R.id.titlebar_button_setting);
        bookstoreButton = (LinearLayout) findViewById(R.id.titlebar_button_bookstore);
        menuButton = (ImageView) findViewById(R.id.titlebar_button_menu);
        catalogButton = (ImageView) findViewById(R.id.titlebar_button_catalog);
        wlanRegistText = (TextView) findViewById(R.id.titlebar_text_wlan_regist);
        weatherDescriptionText = (TextView) findViewById(R.id.titlebar_button_weather_description_info);
        weatherAreaText = (TextView) findViewById(R.id.titlebar_button_weather_description_area);
        weatherImage = (ImageView) findViewById(R.id.titlebar_button_weather_image);
    }

    /**
     * 加载尺寸参数
     */
    private void loadDimens() {
        // The padding is in pixels and is shared by bindListeners and setBackMode when positioning
        // the title.
        textPadding = getResources().getDimensionPixelSize(R.dimen.cm_title_bar_text_padding);
    }

    /**
     * 绑定控制
     */
    private void bindListeners() {
        // The title is set before the button checks, so it applies even when the layout has no
        // back button.
        setTitle(titleResId);
        if (backButton != null) {
            // Precedence: centerTitle wins over showBookshelfBack, which wins over showBackButton.
            // With centerTitle or no back flag, the back button's visibility is left as the layout
            // declares it, and the title gets vertical centering with right padding only.
            if (centerTitle) {
                titleText.setGravity(Gravity.CENTER_VERTICAL);
                titleText.setPadding(0, 0, textPadding, 0);
            } else if (showBookshelfBack) {
                backButton.setImageResource(R.drawable.title_bar_bookshelf);
                backButton.setVisibility(View.VISIBLE);
            } else if (showBackButton) {
                backButton.setImageResource(R.drawable.title_bar_back);
                backButton.setVisibility(View.VISIBLE);
            } else {
                titleText.setGravity(Gravity.CENTER_VERTICAL);
                titleText.setPadding(0, 0, textPadding, 0);
            }
            // The listener is attached even when the button stays hidden, so a later setBackMode
            // can show it without rebinding.
            backButton.setOnClickListener(new TitleBarBackListener(this));
        }
        if (weatherButton != null) {
            // Flags only make views visible. A false flag leaves whatever visibility the layout
            // declares, so a button shown in XML stays shown.
            if (showWeatherButton) {
                weatherButton.setVisibility(View.VISIBLE);
            }
            weatherButton.setOnClickListener(new TitleBarWeatherListener(this));
        }
        if (listeningButton != null) {
            if (showListeningButton) {
                listeningButton.setVisibility(View.VISIBLE);
            }
            listeningButton.setOnClickListener(new TitleBarListeningListener(this));
        }
        if (searchButton != null) {
            if (showSearchButton) {
                searchButton.setVisibility(View.VISIBLE);
            }
            searchButton.setOnClickListener(new TitleBarSearchListener(this));
        }
        if (settingButton != null) {
            if (showSettingButton) {
                settingButton.setVisibility(View.VISIBLE);
            }
            settingButton.setOnClickListener(new TitleBarSettingListener(this));
        }
        if (bookstoreButton != null) {
            if (showBookstoreButton) {
                bookstoreButton.setVisibility(View.VISIBLE);
            }
            bookstoreButton.setOnClickListener(new TitleBarBookStoreListener(this));
        }
        if (menuButton != null) {
            if (showMenuButton) {
                menuButton.setVisibility(View.VISIBLE);
            }
            menuButton.setOnClickListener(new TitleBarMenuListener(this));
        }
        if (catalogButton != null) {
            if (showCatalogButton) {
                catalogButton.setVisibility(View.VISIBLE);
            }
            catalogButton.setOnClickListener(new TitleBarCatalogListener(this));
        }
        if (wlanRegistText != null) {
            if (showWlanButton) {
                wlanRegistText.setVisibility(View.VISIBLE);
            }
            wlanRegistText.setOnClickListener(new TitleBarWlanRegistListener(this));
        }
    }

    /**
     * @param resId
     *            标题资源ID
     */
    public void setTitle(int resId) {
        // The id goes straight to TextView.setText, so an unknown resource id throws
        // Resources.NotFoundException.
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    /**
     * @param text
     *            标题文字
     */
    public void setTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * @param mode
     *            标题栏显示模式
     */
    public void setBarVisibility(int mode) {
        // The mode is passed directly to View.setVisibility, so callers give VISIBLE, INVISIBLE or
        // GONE; the per-button setters below take the same values.
        this.setVisibility(mode);
    }

    /**
     * @param mode
     *            返回按钮模式
     */
    public void setBackMode(int mode) {
        // Mode 0 and any unknown value hide the back button and give the title vertical centering
        // with right padding. Mode 1 shows the bookshelf icon and mode 2 the arrow; both fully
        // center the title with padding on both sides.
        if (backButton != null) {
            switch (mode) {
                case 0: {
                    backButton.setVisibility(View.GONE);
                    titleText.setGravity(Gravity.CENTER_VERTICAL);
                    titleText.setPadding(0, 0, textPadding, 0);
                }
                    break;
                case 1: {
                    backButton.setImageResource(R.drawable.title_bar_bookshelf);
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setPadding(textPadding, 0, textPadding, 0);
                    backButton.setVisibility(View.VISIBLE);
                }
                    break;
                case 2: {
                    backButton.setImageResource(R.drawable.title_bar_back);
                    titleText.setGravity(Gravity.CENTER);
                    titleText.setPadding(textPadding, 0, textPadding, 0);
                    backButton.setVisibility(View.VISIBLE);
                }
                    break;
                default: {
                    backButton.setVisibility(View.GONE);
                    titleText.setGravity(Gravity.CENTER_VERTICAL);
                    titleText.setPadding(0, 0, textPadding, 0);
                }
                    break;
            }
        }
    }

    /**
     * @param mode
     *            天气按钮可见性模式
     */
    public void setWeatherVisibility(int mode) {
        if (weatherButton != null) {
            weatherButton.setVisibility(mode);
        }
    }

    /**
     * @param mode
     *            听书按钮可见性模式
     */
    public void setListeningVisibility(int mode) {
        if (listeningButton != null) {
            listeningButton.setVisibility(mode);
        }
    }

    /**
     * @param mode
     *            搜索按钮可见性模式
     */
    public void setSearchVisibility(int mode) {
        if (searchButton != null) {
            searchButton.setVisibility(mode);
        }
    }

    /**
     * @param mode
     *            设置按钮可见性模式
     */
    public void setSettingVisibility(int mode) {
        if (settingButton != null) {
            settingButton.setVisibility(mode);
        }
    }

    /**
     * @param mode
     *            书城按钮可见性模式
     */
    public void setBookstoreVisibility(int mode) {
        if (bookstoreButton != null) {
            bookstoreButton.setVisibility(mode);
        }
    }

    /**
     * @param mode
     *            菜单按钮可见性模式
     */
    public void setMenuVisibility(int mode) {
        if (menuButton != null) {
            menuButton.setVisibility(mode);
        }
    }

    /**
     * @param mode
     *            目录按钮可见性模式
     */
    public void setCatalogVisibility(int mode) {
        if (catalogButton != null) {
            catalogButton.setVisibility(mode);
        }
    }
    
    /**
     * @param mode
     *            WLAN一键注册可见性模式
     */
    public void setWlanVisibility(int mode) {
        if (wlanRegistText != null) {
            wlanRegistText.setVisibility(mode);
        }
    }

    /**
     * 停止图标加载的动画
     */
    public void stopLoading() {
        // The flag makes repeated stop calls harmless and keeps a second animation from starting
        // over a running one.
        if (rotating) {
            rotating = false;
            listeningIcon.clearAnimation();
        }
    }

    /**
     * 开始图标加载的动画
     */
    public void startLoading() {
        if (!rotating) {
            rotating = true;
            // The animation is loaded with ContextUtil's context rather than this view's context.
            // The linear interpolator keeps the rotation at a constant speed.
            Animation operatingAnim = AnimationUtils.loadAnimation(ContextUtil.getContext(), R.anim.center_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            listeningIcon.startAnimation(operatingAnim);
        }
    }

    /**
     * 显示天气说明文字
     */
    public void setWeatherDescription(String weatherDescription) {
        if (this.weatherDescriptionText != null) {
            weatherDescriptionText.setText(weatherDescription);
        }
    }
    
    /**
     * 显示天气地区文字
     */
    public void setWeatherArea(String weatherArea) {
        if (this.weatherAreaText != null) {
            weatherAreaText.setText(weatherArea);
        }
    }

    /**
     * 显示天气图片
     */
    public void setWeatherImage(String uri) {
        // A null uri is ignored and the previous image remains; otherwise the string is parsed and
        // handed to ImageView.setImageURI.
        if (this.weatherImage != null && uri != null) {
            weatherImage.setImageURI(Uri.parse(uri));
        }
    }

    /**
     * 设置菜单按钮的播放状态图片
     */
    public void setPlaying(boolean playing) {
        // true shows the begin drawable and false the pause drawable. There is no null check, so
        // the layout must contain the menu button.
        if (playing) {
            menuButton.setImageResource(R.drawable.fascicle_list_begin);
        } else {
            menuButton.setImageResource(R.drawable.fascicle_list_pause);
        }
    }
}
