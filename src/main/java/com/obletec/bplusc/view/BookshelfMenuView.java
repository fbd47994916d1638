/*
 * Builds a bookshelf bottom menu from parallel Integer arrays indexed by item position plus a
 * per-item visibility array. It inflates a switch, an animated RoundAnimLayout and a MenuGridView,
 * and opens or closes the menu by expanding or collapsing that layout, or on SDK 11 and below by
 * switching visibilities at once. Package-level helpers keep a back reference and read or write
 * its package-private fields: MenuAnimCallback positions and fades the content during animation
 * and finishes each open or close, MenuHandler turns messages 7 and 6 into the first-start and
 * new-feature tips, and the click listeners call showMenu and hideMenu. initViews runs from the
 * constructor before any other call, and after release showMenu and hideMenu return early because
 * menuGridView and animLayout are null.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.DeviceInfo;
import com.solraren.client.R;

import java.util.HashMap;
import java.util.Set;

/*
 * 书架菜单View
 */
public class BookshelfMenuView extends LinearLayout {

    /**
     * The three arrays are stored by reference, so setItemIcon and setItemText write into the same
     * array objects the caller passed in.
     */
    public BookshelfMenuView(Context context, Integer[] nos, Integer[] flags, Integer[] labels, HashMap visibilities) {
        super(context);

        this.context = context;
        this.itemNos = nos;
        this.itemFlags = flags;
        this.itemLabels = labels;

        // Sized to nos and filled with 1 for every item; the map below may override single
        // positions.
        this.itemVisibilities = new Integer[itemNos.length];
        for (int n = 0; n < itemNos.length; n++) {
            itemVisibilities[n] = 1;
        }

        if (visibilities != null && !visibilities.isEmpty()) {
            Set<Integer> keys = visibilities.keySet();
            for (Integer k : keys) {
                // Keys are positions into itemVisibilities, e.g. with 8 items and {2=0} the array
                // becomes 1,1,0,1,1,1,1,1. The raw map's keys and values are cast to Integer, so
                // other types throw ClassCastException, and a key of 8 or more throws
                // ArrayIndexOutOfBoundsException.
                itemVisibilities[k.intValue()] = (Integer)visibilities.get(k);
            }
        }

        // Must come after the visibility array is filled, because initViews hands it to the
        // adapter.
        initViews();
    }

    /**
     * Adds the handler that showMenu posts message 3 to; the five-argument constructor leaves
     * actionHandler null, and showMenu calls it unguarded, so a menu that will be opened must be
     * built here.
     */
    public BookshelfMenuView(Context context, Integer[] nos, Integer[] flags, Integer[] labels, boolean firstStart, HashMap visibilities, Handler handler) {
        this(context, nos, flags, labels, visibilities);
        this.actionHandler = handler;
        // showMenu stores true in this preference, so firstStart, and with it the first-start tip,
        // is armed only until the menu has been opened once.
        if (!LoginPreferences.isAnimationBookshelfMenu()) {
            this.firstStart = true;
        }
        this.actionHandler = handler;
    }

    // 是否正在执行动画
    public boolean isAnimating() {
        return this.animating;
    }

    // 展开后整个内容的高度
    public double getMenuHeight() {
        return this.menuHeight;
    }

    /**
     * Compares the event's own x and y against the decor view's size widened by the window touch
     * slop, e.g. slop 16 and a 1080 px wide decor view make x below -16 or above 1096 count as
     * outside. ctx must be an Activity or the cast throws.
     */
    public boolean isOutsideWindow(Context ctx, MotionEvent evt) {
        boolean outside = false;
        int x = (int) evt.getX();
        int y = (int) evt.getY();
        ViewConfiguration vc = ViewConfiguration.get(ctx);
        int slop = vc.getScaledWindowTouchSlop();
        View decorView = ((Activity) ctx).getWindow().getDecorView();
        if (x < -slop || y < -slop || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop)) {
            outside = true;
        }
        return outside;
    }

    /**
     * Returns true only when the stored value really changes; a negative idx is not checked and
     * throws. It does not notify the adapter itself.
     */
    public boolean setItemState(int idx, int visibility) {
        if (this.itemVisibilities == null || idx >= this.itemVisibilities.length || this.itemVisibilities[idx] == visibility) {
            return false;
        } else {
            this.itemVisibilities[idx] = visibility;
            return true;
        }
    }

    /**
     * Order: stop animation and drop children, let the grid release its own state, then null the
     * arrays, context and listener, cancel both scale animators and clear the wave layout's
     * background. getMenuId and dispatchKeyEvent read fields cleared here, so they must not run
     * afterwards.
     */
    public void release() {
        clearAnimation();

        removeAllViews();

        if (this.menuGridView != null) {
            this.menuGridView.release();
            this.menuGridView = null;
        }

        this.itemNos = null;
        this.itemFlags = null;
        this.itemLabels = null;
        this.context = null;
        this.menuStateListener = null;

        if (this.menuAdapter != null) {
            this.menuAdapter = null;
        }

        this.firstStart = false;
        this.firstStartLayout = null;

        if (this.bookshelfLayout != null) {
            this.bookshelfLayout.removeAllViews();
            this.bookshelfLayout = null;
        }
        this.descText = null;

        if (this.scaleXAnimator != null) {
            this.scaleXAnimator.cancel();
            this.scaleXAnimator = null;
        }

        if (this.scaleYAnimator != null) {
            this.scaleYAnimator.cancel();
            this.scaleYAnimator = null;
        }

        if (this.animatorListener != null) {
            this.animatorListener = null;
        }
        this.animatorSet = null;

        if (this.animLayout != null) {
            ViewUtils.setBackgroundCompat(this.animLayout, null);
            this.animLayout = null;
        }
    }

    /**
     * Same contract as setItemState: true only on a real change.
     */
    public boolean setItemIcon(int i, int value) {
        // Checks i against itemNos and stores the value boxed; a negative i throws
        // ArrayIndexOutOfBoundsException.
        if (this.itemNos == null || i >= this.itemNos.length || this.itemNos[i].intValue() == value) {
            return false;
        } else {
            this.itemNos[i] = Integer.valueOf(value);
            return true;
        }
    }

    /**
     * Same pattern on itemFlags: with itemFlags[2] = 5, setItemText(2, 5) returns false and
     * setItemText(2, 7) stores 7 and returns true.
     */
    public boolean setItemText(int i, int value) {
        if (this.itemFlags == null || i >= this.itemFlags.length || this.itemFlags[i].intValue() == value) {
            return false;
        } else {
            this.itemFlags[i] = Integer.valueOf(value);
            return true;
        }
    }

    /**
     * The grid is made visible even when the menu is already open; only the rest of the opening
     * steps are skipped then.
     */
    public void showMenu() {
        if (this.menuGridView == null) {
            return;
        }
        this.menuGridView.setVisibility(View.VISIBLE);
        if (isMenuShown()) {
            return;
        }
        if (this.firstStartLayout != null) {
            this.firstStartLayout.setVisibility(View.GONE);
        }

        if (this.switchLayout != null) {
            this.switchLayout.setVisibility(View.VISIBLE);
        }

        this.switchImage.setBackgroundResource(R.drawable.menu_close);
        // Posts to actionHandler, so this throws if the menu was built with the five-argument
        // constructor.
        this.actionHandler.sendEmptyMessage(3);

        if (this.animLayout != null) {
            // SDK 11 and below get no expand animation: visibilities are flipped and
            // onLoadingChanged(true) is called by hand, so a waiting click and the tips are still
            // handled as after an animation.
            if (Build.VERSION.SDK_INT <= 11) {
                if (this.animLayout != null) {
                    this.animLayout.setVisibility(View.GONE);
                }

                if (this.contentLayout != null) {
                    this.contentLayout.setVisibility(View.VISIBLE);
                }

                if (this.bookshelfLayout != null) {
                    this.bookshelfLayout.setVisibility(View.VISIBLE);
                }

                // Gives the content the same colour that initViews sets as the wave colour.
                this.contentLayout.setBackgroundColor(this.context.getResources().getColor(R.color.menu_layout_background_color));
                this.menuAnimCallback.onLoadingChanged(true);
            } else {
                this.animLayout.startExpanding();
            }

            // Recorded on both paths, so later instances made with the seven-argument constructor
            // leave firstStart false.
            LoginPreferences.setAnimationBookshelfMenu(true);
        }
    }

    /**
     * Closing path: show the switch with the open icon, tell menuStateListener, then collapse
     * animLayout, or on SDK 11 and below hide the content and call onLoadingChanged(false) by
     * hand.
     */
    public void hideMenu() {
        if (!isMenuShown()) {
            return;
        }
        // A zero grid height means there is no laid-out menu to collapse, so the call is ignored.
        if (this.menuGridView.getHeight() == 0) {
            return;
        }
        if (!isMenuShown()) {
            return;
        }
        if (this.switchLayout != null) {
            this.switchLayout.setVisibility(View.VISIBLE);
        }

        if (this.firstStartLayout != null) {
            this.firstStartLayout.setVisibility(View.GONE);
        }

        this.switchImage.setBackgroundResource(R.drawable.menu_open);
        if (this.menuStateListener != null) {
            this.menuStateListener.onMenuHidden();
        }
        if (Build.VERSION.SDK_INT <= 11) {
            if (this.animLayout != null) {
                this.animLayout.setVisibility(View.GONE);
            }

            if (this.contentLayout != null) {
                this.contentLayout.setVisibility(View.GONE);
            }

            if (this.bookshelfLayout != null) {
                this.bookshelfLayout.setVisibility(View.VISIBLE);
            }

            this.menuAnimCallback.onLoadingChanged(false);
        } else if (this.animLayout != null) {
            this.animLayout.startCollapsing();
        }
    }

    // 点击菜单项后隐藏菜单
    public void hideMenuOnItemClick() {
        if (!isMenuShown()) {
            return;
        }
        if (this.menuGridView.getHeight() == 0) {
            return;
        }
        if (!isMenuShown()) {
            return;
        }
        if (this.switchLayout != null) {
            this.switchLayout.setVisibility(View.VISIBLE);
        }

        if (this.firstStartLayout != null) {
            this.firstStartLayout.setVisibility(View.GONE);
        }

        this.switchImage.setBackgroundResource(R.drawable.menu_open);
        if (this.menuStateListener != null) {
            this.menuStateListener.onMenuHidden();
        }
        if (Build.VERSION.SDK_INT <= 11) {
            if (this.animLayout != null) {
                this.animLayout.setVisibility(View.GONE);
            }

            if (this.contentLayout != null) {
                this.contentLayout.setVisibility(View.GONE);
            }

            if (this.bookshelfLayout != null) {
                this.bookshelfLayout.setVisibility(View.VISIBLE);
            }

            this.menuAnimCallback.onLoadingChanged(false);
        } else if (this.animLayout != null) {
            this.animLayout.collapse();
        }
    }

    public void hideSwitchLayout() {
        if (this.switchLayout != null) {
            this.switchLayout.setVisibility(View.GONE);
        }
    }

    public void showSwitch() {
        if (this.switchLayout != null) {
            this.switchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this after setItemState, setItemIcon or setItemText return true, since those only
     * change the arrays.
     */
    public void refreshMenu() {
        if (this.menuAdapter != null) {
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a grid position to its entry in the labels array, with no bounds check.
     */
    public int getMenuId(int index) {
        return this.itemLabels[index];
    }

    /**
     * A release less than 2 pixels from the press in x counts as a tap and returns false without
     * hiding, e.g. down at x = 100 and up at x = 101. Up at x = 130 hides the menu. Only x is
     * compared, so a purely vertical drag counts as a tap. A press outside the decor view plus
     * slop also hides.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownX = (int) event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            int upX = (int) event.getX();
            if (Math.abs(this.touchDownX - upX) < 2) {
                return false;
            }

            hideMenu();
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideWindow(this.context, event)) {
                hideMenu();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Volume keys adjust the suggested stream and show the system volume UI while the menu has
     * focus. The event still goes on to super, so normal handling also runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.adjustSuggestedStreamVolume(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener ln) {
        this.menuActionListener = ln;
    }

    /**
     * True as soon as the wave starts expanding, not only after the content is shown; false once
     * release has nulled animLayout.
     */
    public boolean isMenuShown() {
        return (this.animLayout != null && (this.animLayout.isExpanding() || this.contentLayout.isShown()));
    }

    /**
     * 初始化首次启动提示动画
     */
    final void showFirstStartTip() {
        firstStartArrowLayout.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);

        animatorSet = new com.nineoldandroids.animation.AnimatorSet();

        final TextPaint textPaint = descText.getPaint();
        final float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        final String text = context.getResources().getString(R.string.menu_bookshelf_first_show_tip);
        final float textWidth = textPaint.measureText(text);
        scaleXAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(descText, "scaleX", new float[]{
                0f, 1f
        });
        scaleXAnimator.setDuration(450L);
        scaleYAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(descText, "scaleY", new float[]{
                0f, 1f
        });
        scaleYAnimator.setDuration(150L);
        final int padding = (int) context.getResources().getDimension(R.dimen.fist_show_sign_prompt_margin);
        descText.setWidth((int) textWidth + padding * 2);
        animatorListener = new MenuTipAnimatorListener(this);
        animatorSet.addListener(animatorListener);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
    }

    // 为标签为90的菜单项显示新特性标记
    final void showNewFeatureTip() {
        // Walks the grid's current child views, so only items that already exist are marked. Each
        // tag must be an Object[] whose first element parses as an int.
        if (this.menuGridView != null) {
            Integer label = 0;
            for (int n = 0; n < this.menuGridView.getChildCount(); n++) {
                label = 0;
                View view = this.menuGridView.getChildAt(n);
                try {
                    Object[] data = (Object[]) view.getTag();
                    label = Integer.parseInt(data[0].toString());
                } catch (Exception e) {
                    // The first child with a bad tag stops the whole scan, leaving later children
                    // unmarked.
                    break;
                }
                if (label == 90) {
                    view.findViewById(R.id.first_start_new_layout).setVisibility(View.VISIBLE);
                    com.neusoft.track.util.TrackLog.info("testMenu", "position:" + n + " item label(90):" + label);
                }
            }
        }
    }

    /**
     * 开启新特性提示
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.neusoft.track.util.TrackLog.info("testOpenMenu", "firstStart:" + DeviceInfo.isFirstStart()
            + " getLoginType:" + LoginModel.getDefaultInstance().getLoginType());
        if (AppConfig.shouldShowNewFeatureTip()) {
            handler.sendEmptyMessageDelayed(6, 200);
        }
    }

    /**
     * Called directly with the position on tap by MenuItemClickListener, and with pendingAction by
     * MenuAnimCallback once an animation ends.
     */
    OnMenuItemClickListener menuActionListener;
    private Integer[] itemNos;
    private Integer[] itemFlags;
    private Integer[] itemLabels;
    private Integer[] itemVisibilities;
    /**
     * Package-private so MenuAnimCallback and the listeners can move, fade and test these views.
     */
    RoundAnimLayout animLayout;
    View contentLayout;
    private MenuGridView menuGridView;
    private MenuAdapter menuAdapter;
    private Handler actionHandler; // 处理界面状态的异步事件
    private ImageView switchImage;
    private ViewGroup switchLayout;
    // 记录按下的点的x坐标，如果抬起的时候的点跟按下时坐标很近（小于2个像素）就什么反应都没有
    int touchDownX;
    Context context;
    // 菜单变化状态监听器
    private MenuStateListener menuStateListener;
    // 是否正在执行动画
    boolean animating;
    /**
     * -1 means no click is waiting; MenuAnimCallback delivers any other value when loading changes
     * and then resets it to -1.
     */
    int pendingAction = -1;
    /**
     * Full expanded height in pixels, set in initViews from the row count.
     */
    double menuHeight;
    private GestureListener menuAnimCallback;
    /**
     * Receives messages 6 and 7 for the tips; created during construction on that thread's looper.
     */
    Handler handler = new MenuHandler(this);
    private View.OnTouchListener touchListener = new MenuTouchListener(this);
    private boolean hasShown;
    /**
     * Cleared by MenuHandler after the first-start tip has been shown, and by release.
     */
    boolean firstStart;
    ViewGroup bookshelfLayout;
    RelativeLayout firstStartLayout;
    TextView descText;
    LinearLayout firstStartArrowLayout;
    // 动画效果
    private com.nineoldandroids.animation.ObjectAnimator scaleXAnimator;
    private com.nineoldandroids.animation.ObjectAnimator scaleYAnimator;
    private com.nineoldandroids.animation.Animator.AnimatorListener animatorListener;
    /**
     * Built by showFirstStartTip and started by MenuHandler; null until then.
     */
    com.nineoldandroids.animation.AnimatorSet animatorSet;

    /**
     * Screen-size divisors for the switch icon: width / 8.7 gives its side, width / 15.2 its left
     * margin and height / 98.5 its top margin.
     */
    final private double widthDivisor = 8.7d;
    final private double marginDivisor = 15.2d;
    final private double heightDivisor = 98.5d;

    @SuppressWarnings("deprecation")
    private void initViews() {
        menuAdapter = new MenuAdapter(context, itemNos, itemFlags, itemLabels, itemVisibilities);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both layouts must contain every id looked up below, or the casts and calls fail.
        if (Build.VERSION.SDK_INT <= 11) {
            inflater.inflate(R.layout.bookshelf_menu_layout_low_version, this, true);
        } else {
            inflater.inflate(R.layout.bookshelf_menu_layout, this, true);
        }
        switchLayout = (ViewGroup)this.findViewById(R.id.menu_switch_layout);
        animLayout = (RoundAnimLayout)this.findViewById(R.id.menu_anim_layout);
        // The wave and content start hidden and are shown by showMenu; on low versions the content
        // is GONE, so it takes no space.
        animLayout.setVisibility(View.INVISIBLE);
        animLayout.setWaveColor(context.getResources().getColor(
                R.color.menu_layout_background_color));

        contentLayout = this.findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.INVISIBLE);
        if (android.os.Build.VERSION.SDK_INT <= 11) {
            contentLayout.setVisibility(View.GONE);
        }

        bookshelfLayout = (ViewGroup) this.findViewById(R.id.menu_bookshelf_layout);
        firstStartLayout = (RelativeLayout) this.findViewById(R.id.first_start_layout);
        firstStartArrowLayout = (LinearLayout) this.findViewById(R.id.first_start_arrow_down_layout);
        descText = (TextView) findViewById(R.id.bookshelf_desc_tv);
        descText.setText(R.string.menu_bookshelf_first_show_tip);

        menuGridView = (MenuGridView) this.findViewById(R.id.menu_conent_girdview);
        menuGridView.setAdapter(menuAdapter);

        menuGridView.setOnItemClickListener(new MenuItemClickListener(this));

        switchImage = (ImageView) this.findViewById(R.id.menu_switch_img);
        switchImage.setBackgroundResource(R.drawable.menu_open);
        switchLayout.setOnClickListener(new MenuSwitchClickListener(this));

        // Example on a 1080 x 1920 screen: 1080 / 8.7 ≈ 124.1 gives a 124 px square icon, 1080 /
        // 15.2 ≈ 71.05 gives a 71 px left margin, and 1920 / 98.5 ≈ 19.49 gives a 19 px top
        // margin. The icon's parent must be a RelativeLayout for the cast.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final double unit = dm.widthPixels / widthDivisor;
        final double margin = dm.widthPixels / marginDivisor;
        final double topMargin = dm.heightPixels / heightDivisor;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)switchImage.getLayoutParams();
        layoutParams.height = (int)unit;
        layoutParams.width = (int)unit;
        layoutParams.setMargins((int)margin, (int)topMargin, 0, 0);
        switchImage.setLayoutParams(layoutParams);

        contentLayout.setOnTouchListener(touchListener);
        menuAdapter.notifyDataSetChanged();

        menuAnimCallback = new MenuAnimCallback(this);
        animLayout.setListener(menuAnimCallback);

        // Four items per row, using integer division: 9 items give 8 / 4 + 1 = 3 rows, times the
        // adapter's item height. Zero items give -1 / 4 + 1 = 1 row, since Java truncates toward
        // zero.
        menuHeight = ((itemNos.length - 1) / 4 + 1) * menuAdapter.getItemHeight();
        animLayout.setLayoutHeight((int) menuHeight);

        // Long presses are handled only above SDK 11.
        if (Build.VERSION.SDK_INT > 11) {
            // 为书架菜单添加长按监听
            menuGridView.setOnItemLongClickListener(new MenuItemLongClickListener(this));
        }
    }
}
