package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solraren.client.R;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A full-screen translucent overlay that draws coin bitmaps at random positions. It consumes all
 * key and touch dispatch.
 */
public class FloatingCoinView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * 父对象
     */
    private Context context;
    
    int screenWidth = 0;
    
    private int screenHeight = 0;
    
    private SurfaceHolder holder;
    
    /**
     * 作画对象
     */
    private Paint paint = null;
    
    /**
     * 金币尺寸
     */
    int coinSize = 100;
    
    List<BitmapSprite> coins = new ArrayList<BitmapSprite>();
    
    private int coinCount = 7;
    
    Random random = new Random();
    
    private boolean running = true;
    
    private String message = "";
    
    CMTextView messageView = null;
    
    /**
     * Set to the newest instance by the constructor and cleared only by release.
     */
    private static FloatingCoinView instance = null;
    
    private Bitmap bitmap = null;
    
    private float bigCoinSize = 0;
    
    private float normalCoinSize = 0;
    
    private float smallCoinSize = 0;
    
    private Toast toast = null;
    
    private Handler handler = new BitmapAnimHandler(this); 
    
    /**
     * 广播接收者
     */
    private BroadcastReceiver receiver = new CloseReceiver(this);
    
    /**
     * 窗口布局对象
     */
    LinearLayout toastLayout;
    
    /**
     * 窗口管理对象
     */
    WindowManager windowManager;
    
    /**
     * 注册接收器
     */
    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("android.intent.action.PHONE_STATE");
        
        // Registration is skipped when context is null.
        if (context != null)
        {
            context.registerReceiver(receiver, filter);
        }
    }
    
    /**
     * 获取当前设备尺寸
     */
    private void readScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    
    /**
     * 往窗口中添加View
     * 
     * @param view 视图
     */
    private void addToWindow(View view)
    {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        
        wmParams.width = screenWidth;
        wmParams.height = screenHeight;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.y = 0;
        wmParams.x = 0;
        wmParams.alpha = 0.8f;
        wmParams.format = 1;
        
        windowManager.addView(view, wmParams);
    }
    
    /**
     * 获取当前屏幕尺寸
     */
    private void loadScreenMetrics()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }
    
    /**
     * 展示覆盖层
     */
    public void showProgress()
    {
        addToWindow(this);
    }
    
    /**
     * 关闭窗口
     */
    public void dismiss()
    {
        // running is cleared first, so onDraw returns before touching coins, which is nulled
        // below.
        running = false;
        if (coins != null)
        {
            for (int i = 0; i < coins.size(); i++)
            {
                BitmapSprite coin = coins.get(i);
                recycleBitmap(coin.bitmap);
            }
            coins.clear();
            coins = null;
        }
        
        invalidate();
        try
        {
            // A failed removeView is printed and ignored, so the rest of dismiss still runs.
            if (windowManager != null)
            {
                windowManager.removeView(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (bitmap != null)
        {
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
            bitmap = null;
        }
        windowManager = null;
        // showToast also unregisters the receiver.
        showToast();
    }
    
    /**
     * 设置消息内容
     * 
     * @param message
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    boolean isInBounds(BitmapSprite bitmap)
    {
        // True while the sprite's top is above the bottom screen edge.
        return bitmap.y < screenHeight;
    }
    
    private boolean containsCoin(BitmapSprite bitmap)
    {
        boolean result = false;
        if (coins.size() == 0)
        {
            return result;
        }
        for (int i = 0; i < coins.size(); i++)
        {
            BitmapSprite temp = coins.get(i);

            // Duplicates are decided by BitmapSprite.equals.
            if (temp.equals(bitmap))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Always measures to the screen size read at construction and ignores the parent's specs.
        setMeasuredDimension(screenWidth, screenHeight);
    }
    
    private void initCoins()
    {
        coinSize = context.getResources().getDimensionPixelSize(R.dimen.normal_coin_size);
        // The loop runs until coinCount coins are kept. A rejected duplicate just draws another
        // position.
        while (coins.size() < coinCount)
        {
            // The left edge is kept in [5, screenWidth - coinSize - 1]. For example, with a width
            // of 720 and coinSize 100 it falls in 5..619. screenWidth must exceed coinSize + 5, or
            // nextInt throws IllegalArgumentException. y can be any row up to screenHeight - 1, so
            // lower coins may be partly cut off.
            int x = random.nextInt(screenWidth - coinSize - 5) + 5;
            int y = random.nextInt(screenHeight);
            addCoin(x, y);
        }
    }
    
    void addCoin(int x, int y)
    {
        BitmapSprite coin = new BitmapSprite(this);
        int nextType = random.nextInt(3);
        Bitmap bitmap = loadCoinBitmap(nextType);
        coin.bitmap = bitmap;
        coin.x = x;
        coin.y = y;
        if (!containsCoin(coin))
        {
            coins.add(coin);
        }
    }
    
    /**
     * 加载金币图片
     * 
     * @param type 类型
     */
    private Bitmap loadCoinBitmap(int type)
    {
        int screenWidthPixels = DeviceInfo.getScreenWidth();
        
        Bitmap bitmap = null;
        // Each branch loads with a different second argument. The scale below divides the target
        // size by the loaded width, so the final width matches the dimension either way. For
        // example, a 60 px target on a 120 px bitmap gives a ratio of 0.5.
        if (screenWidthPixels < 480)
        {
            bitmap = BitmapLoader.loadBitmap(R.drawable.gold, 2, true, true);
        }
        else
        {
            bitmap = BitmapLoader.loadBitmap(R.drawable.gold, 1, true, true);
        }
        
        // addCoin passes 0..2, so the default case is reached only through other callers.
        switch (type)
        {
            case 0:
                bitmap = scaleBitmap(smallCoinSize / bitmap.getWidth(), bitmap);
                break;
            case 1:
                bitmap = scaleBitmap(normalCoinSize / bitmap.getWidth(), bitmap);
                break;
            case 2:
                bitmap = scaleBitmap(bigCoinSize / bitmap.getWidth(), bitmap);
                break;
            
            default:
                bitmap = scaleBitmap(normalCoinSize / bitmap.getWidth(), bitmap);
                break;
        }
        
        return bitmap;
    }
    
    private Bitmap scaleBitmap(float ratio, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        
        return bitmap;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        
    }
    
    /**
     * 释放资源
     */
    public void release()
    {
        running = false;
        
        try
        {
            if (windowManager != null)
            {
                windowManager.removeView(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        windowManager = null;
        
        if (coins != null)
        {
            coins.clear();
            coins = null;
        }
        if (paint != null)
        {
            paint = null;
        }
        if (messageView != null)
        {
            messageView = null;
        }
        if (toastLayout != null)
        {
            toastLayout.removeAllViews();
            toastLayout = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (toast != null)
        {
            toast = null;
        }
        if(instance != null)
        {
            instance = null;
        }
        if(receiver != null)
        {
            // showToast nulls receiver after unregistering, so a release after dismiss skips this
            // step.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
       
        this.setBackgroundDrawable(null);
    }
    
    public FloatingCoinView(Context context)
    {
        super(context);
        
        this.context = context;
        
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        
        readScreenSize();
        
        // These sizes must be loaded before initCoins. loadCoinBitmap divides them by the bitmap
        // width to get the scale.
        bigCoinSize = context.getResources().getDimension(R.dimen.big_coin_size);
        normalCoinSize = context.getResources().getDimension(R.dimen.normal_coin_size);
        smallCoinSize = context.getResources().getDimension(R.dimen.small_coin_size);
        
        setBackgroundColor(0xCC000000);
        
        // This must run before initCoins, whose random positions depend on screenWidth and
        // screenHeight.
        loadScreenMetrics();
        initCoins();
        running = true;
        
        instance = this;
        
        registerReceiver();
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        if (!running)
        {
            return;
        }
        for (int i = 0; i < this.coins.size(); i++)
        {
            BitmapSprite coin = coins.get(i);
            canvas.drawBitmap(coin.bitmap, coin.x, coin.y, paint);
        }
        // Each draw queues message 1 50 ms later. This stops only when running becomes false.
        handler.sendEmptyMessageDelayed(1, 50);
    }
    
    void recycleBitmap(Bitmap bitmap)
    {
        if (bitmap != null && (!bitmap.isRecycled()))
        {
            bitmap.recycle();
        }
    }
    
    /**
     * 展示完成提示
     */
    public void showToast()
    {
        setVisibility(View.VISIBLE);
        toastLayout = 
            (LinearLayout) LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        messageView = (CMTextView) toastLayout.findViewById(R.id.first_txt);
        // An empty message falls back to get_book_token_failure.
        if (StringUtil.isEmpty(message))
        {
            messageView.setContent(context.getResources().getString(R.string.get_book_token_failure));
        }
        else
        {
            messageView.setContent(message);
        }
        
        // 防止文本显示不完整的问题
        if (messageView.getTextWidth() 
                + context.getResources().getDimensionPixelSize(R.dimen.toast_margin) * 2 
                > screenWidth)
        {
            // The width is capped to the screen less both margins. For example, with a 720 screen,
            // a 20 margin and 800 px of text, the width is 680.
            messageView.setWidth(screenWidth 
                    - context.getResources().getDimensionPixelSize(R.dimen.toast_margin) * 2);    
        }
        else
        {
            messageView.setWidth(messageView.getTextWidth());
        }
        
        toast = new Toast(context);
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, which happens when context was null at construction.
        try
        {
            if (receiver != null)
            {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {        
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                dismiss();
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
        }
        
        return handle;
    }
    
    public static FloatingCoinView getFloatingView()
    {
        return instance;
    }
}
