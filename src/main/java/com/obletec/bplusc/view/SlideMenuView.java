package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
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

import com.solraren.client.R;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.DeviceInfo;

/**
 * 
 * 自定义菜单视图
 * 
 */
public class SlideMenuView extends LinearLayout
{
    /**
     * 菜单按钮
     */
    private ImageView menuButton;
    
    /**
     * 菜单布局加载对象
     */
    protected LayoutInflater inflater;
    
    /**
     * 菜单矩阵对象
     */
    private MenuGridView menuGrid;
    
    /**
     * 菜单状态
     */
    private MenuAdapter state;
    
    /**
     * 菜单关闭动画
     */
    private com.nineoldandroids.animation.ObjectAnimator closeAnimator;
    
    /**
     * 菜单打开动画
     */
    private com.nineoldandroids.animation.ObjectAnimator openAnimator;
    
    private boolean isAnimating;
    
    /**
     * 动画持有者
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener slideHolder;
    
    private com.nineoldandroids.animation.ObjectAnimator slideAnimator;
    
    private com.nineoldandroids.animation.ObjectAnimator fadeAnimator;
    
    private com.nineoldandroids.animation.Animator.AnimatorListener alphaHolder;
    
    private com.nineoldandroids.animation.AnimatorSet animatorSet;
    
    private com.nineoldandroids.animation.ObjectAnimator hideAnimator;
    
    /**
     * 引导布局
     */
    private RelativeLayout tipLayout;
    
    /**
     * 菜单项的标示数组
     */
    private Integer[] iconIds;
    
    private Integer[] selectedIconIds;
    
    private Integer[] pressedIconIds;
    
    /**
     * 上下文
     */
    private Context context;
    
    /**
     * 记录菜单状态
     */
    public boolean isOpen;
    
    private ViewGroup contentContainer;
    
    private TextView titleView;
    
    /**
     * 菜单布局容器
     */
    private LinearLayout menuContainer;
    
    /**
     * 菜单关闭监听器
     */
    private MenuCloseListener listener;
    
    /**
     * 事件管理器
     */
    private Handler handler;

    /**
     * X position of the latest ACTION_DOWN, compared on ACTION_UP.
     */
    int touchStartX;
    
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (DeviceInfo.shouldShowTip())
        {
            // Both hints are posted 200 ms after attach, and both may be queued together.
            handler.sendEmptyMessageDelayed(5, 200);
        }
        
        if (AppConfig.shouldShowGuide())
        {
            handler.sendEmptyMessageDelayed(6, 200);
        }
    }
    
    /**
     * 判断是否是点击了外部区域
     * 
     * @param context
     * @param event
     */
    public boolean isOutsideTouch(Context context, MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decor = ((Activity) context).getWindow().getDecorView();
        // Point (x, y) is treated as outside when it lies beyond the decor view widened by the
        // touch slop on every side. For example, with a slop of 16 and a width of 720, x = 736 is
        // still inside and x = 737 is outside. context must be an Activity, or the cast throws
        // ClassCastException.
        return x < -slop || y < -slop || x > (decor.getWidth() + slop) || y > (decor.getHeight() + slop);
    }
    
    /**
     * 菜单打开时，点击菜单以外的区域则隐藏菜单
     */
    public boolean dismissOnTouch(MotionEvent event, Context context)
    {
        if (isOpen)
        {
            // The bounds tests are strict, so a touch exactly on an edge matches neither branch.
            // An UP outside hides the menu and returns true. Every other event returns false.
            if (event.getX() > getLeft() && event.getX() < getRight() && event.getY() > getTop() && event.getY() < getBottom() && event.getAction() == MotionEvent.ACTION_DOWN)
            {
                setVisibility(View.VISIBLE);
                isOpen = true;
            }
            else if ((event.getY() < getTop() || event.getY() > getBottom() || event.getX() < getLeft() || event.getX() > getRight()) && event.getAction() == MotionEvent.ACTION_UP)
            {
                setVisibility(View.GONE);
                isOpen = false;
                return true;
            }
        }
        return false;
    }
    
    public void closeMenu()
    {
        // The tip is hidden on every call, even when the menu is already closed.
        if (tipLayout != null)
        {
            tipLayout.setVisibility(View.GONE);
        }
        
        // Nothing closes until the grid has been laid out (height 0). isOpen is cleared before
        // animating, so a repeat call does nothing. The listener fires only when a close actually
        // happens.
        if (isOpen && menuGrid.getHeight() != 0)
        {
            isOpen = false;
            int sdkLevel = Build.VERSION.SDK_INT;
            // At API 11 and below the grid is only hidden, and the button background is not reset
            // to menu_open.
            if (sdkLevel <= 11)
            {
                menuGrid.setVisibility(View.GONE);
            }
            else
            {
                final com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
                
                fadeAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(menuContainer, "alpha", new float[]{1f, 0f});
                fadeAnimator.setDuration(500);
                fadeAnimator.setTarget(menuGrid);
                menuGrid.setSlideState(InOutMode.IN);
                
                // The values span 0 to the grid's current height, which the check above keeps
                // non-zero.
                slideAnimator.setFloatValues(new float[]{0f, menuGrid.getHeight()});
                slideAnimator.setTarget(menuContainer);
                
                set.play(fadeAnimator).with(slideAnimator);
                
                set.start();
                
                menuButton.setBackgroundResource(R.drawable.menu_open);
            }
            
            if (listener != null)
            {
                listener.onMenuClosed();
            }
        }
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchStartX = (int) event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int newTouchX = (int) event.getX();
            // An UP that moved less than 2 px horizontally from the last DOWN returns false and
            // leaves the menu open. Vertical movement is ignored.
            if (Math.abs(touchStartX - newTouchX) < 2)
            {
                return false;
            }
            closeMenu();
        }
        // A DOWN outside the decor bounds closes the menu at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(context, event))
        {
            closeMenu();
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                audioManager.adjustSuggestedStreamVolume(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                Integer.MIN_VALUE,// 使用默认音频流
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
            }
            
        }
        
        // Volume keys are adjusted once, on key down, and still passed on to super.
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * 释放资源
     */
    public void release()
    {
        // Every field is nulled, so closeMenu, onTouchEvent and dispatchKeyEvent must not run
        // after this.
        clearAnimation();
        removeAllViews();
        if (menuGrid != null)
        {
            menuGrid.release();
            menuGrid = null;
        }
        
        inflater = null;
        iconIds = null;
        selectedIconIds = null;
        pressedIconIds = null;
        context = null;
        listener = null;
        
        if (hideAnimator != null)
        {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        
        if (slideAnimator != null)
        {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        
        if (fadeAnimator != null)
        {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        
        if (alphaHolder != null)
        {
            alphaHolder = null;
        }
        
        if (state != null)
        {
            state = null;
        }
        
        isAnimating = false;
        
        tipLayout = null;
        
        if (contentContainer != null)
        {
            contentContainer.removeAllViews();
            contentContainer = null;
        }
        
        titleView = null;
        
        if (openAnimator != null)
        {
            openAnimator.cancel();
            openAnimator = null;
        }
        
        if (closeAnimator != null)
        {
            closeAnimator.cancel();
            closeAnimator = null;
        }
        
        if (slideHolder != null)
        {
            slideHolder = null;
        }
        
        animatorSet = null;
        
        if (menuButton != null)
        {
            menuButton.setBackgroundResource(0);
        }
        if (handler != null)
        {
            // Queued messages 5 and 6 are dropped before the handler is nulled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    
    protected SlideMenuView()
    {
        // A null Context is passed on, and no fields are set here.
        super(null);
    }
}
