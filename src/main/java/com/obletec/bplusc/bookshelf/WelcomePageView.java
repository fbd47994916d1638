/*
 * Full-screen welcome slideshow. The constructor loads image entries, builds one flipper page per
 * entry whose cached image loads, drops the rest from pageInfos so list indexes match flipper
 * children, and shows a placeholder when none remain. The flipper auto-advances every 3.5 s while
 * run() polls each second on a background thread and, once the last page shows, posts message 0 to
 * WelcomeHandler2, which ends the slideshow through the callback. Touch stops auto flipping,
 * flings page manually, and tapping a page's info strip opens its link; release() tears all of
 * this down.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.daoframework.ImageInfo;
import com.obletec.bplusc.book.WelcomeInfoManager;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.ExternalWebPage;
import com.obletec.bplusc.web.FilterWebView;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageView extends FrameLayout implements GestureDetector.OnGestureListener, Runnable
{

    public final int pageType = 1;

    private Context context;

    private LayoutInflater inflater;

    WelcomeCallbackBase callback;

    private GestureDetector gestureDetector;

    ViewFlipper flipper;

    private Thread flipThread;

    private int currentIndex;

    /**
     * Kept index-aligned with the flipper children by setupFlipper, since openCurrentPage and
     * onFling index it by the displayed child.
     */
    List pageInfos = new ArrayList();

    /**
     * True once the fallback image was added; onFling then calls the callback directly, and
     * release clears its background instead of recycling bitmaps.
     */
    private boolean placeholderShown;

    /**
     * Read by the polling thread's loop; setupFlipper clears it, while stopAutoFlip, the handler
     * and release set it to end the loop.
     */
    boolean stopped = false;

    /**
     * Set by any fling so the handler will not end the slideshow automatically afterwards.
     */
    Boolean flinged = false;
    /**
     * Bound to the looper of the thread that constructs the view, so handler code runs there
     * rather than on the polling thread.
     */
    Handler refreshHandler = new WelcomeHandler2(WelcomePageView.this);

    public WelcomePageView(Context context, WelcomeCallbackBase call)
    {
        super(context);

        this.context = context;
        this.callback = call;
        initViews();
        loadPageInfos();
        setupFlipper();

    }

    private void initViews()
    {

        inflater = LayoutInflater.from(context);

        flipper = new ViewFlipper(context);

        // 创建手势识别对象
        gestureDetector = new GestureDetector(context, this);

        // 启用长按功能
        gestureDetector.setIsLongpressEnabled(true);

        placeholderShown = false;
    }

    private void loadPageInfos()
    {
        pageInfos = WelcomeInfoManager.getInstance().queryAll();
    }

    private void setupFlipper()
    {
        setBackgroundColor(this.context.getResources().getColor(R.color.black));

        // When the list starts empty, this placeholder is the only child, and the later empty
        // check then skips adding a second one.
        if (pageInfos == null || pageInfos.isEmpty())
        {
            // 添加默认图
            addPlaceholderView();
        }

        // The currentIndex field doubles as the loop counter; each removal decrements it so the
        // next entry, shifted into the same slot, is not skipped: with three entries where the
        // second has no image, index 1 is removed, drops to 0, then increments back to 1 for the
        // former third entry.
        for (currentIndex = 0; pageInfos != null && currentIndex < pageInfos.size(); currentIndex++)
        {
            // 获取view的布局
            final View view = inflater.inflate(R.layout.flipper_view_item, null);
            // 此图片已下载在本地的路径
            String path = BookCoverCache.getCoverPath(((ImageInfo) pageInfos.get(currentIndex)).getImageUrl());
            // 无图片路径时移除该项
            if (path == null || "".equals(path))
            {
                pageInfos.remove(currentIndex--);
                continue;
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.welcome_first_picture);

            Bitmap bitmap = null;
            // 对于低端手机
            if (DeviceInfo.getScreenWidth() < 480)
            {
                bitmap = com.obletec.bplusc.util.BitmapLoader.loadBitmap(path, 2, true, true);
            }
            else
            {
                bitmap = com.obletec.bplusc.util.BitmapLoader.loadBitmap(path, 1, true, true);
            }
            // 当图片为空时，不再加载
            if (null == bitmap)
            {
                pageInfos.remove(currentIndex--);
                continue;
            }

            imageView.setImageBitmap(bitmap);

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.welcome_first_information);

            ImageView checkImageView = (ImageView) view.findViewById(R.id.welcome_first_check_decription);

            // Setting the listener makes the strip clickable, so setClickable(false) below must
            // come after it to disable taps on pages without a link.
            layout.setOnClickListener(new WelcomeItemClickListener(this));

            // 没有链接地址，将下方提示信息去掉
            if (TextUtils.isEmpty(((ImageInfo) pageInfos.get(currentIndex)).getLinkUrl()))
            {
                Logger.info("zh.d", "[WelcomePageView] initView() mImageInfoList.size=");
                checkImageView.setVisibility(View.INVISIBLE);
                layout.setClickable(false);
            }

            flipper.addView(view, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }

        // 如果图片资源都为空，则显示默认
        if (0 == flipper.getChildCount())
        {
            addPlaceholderView();
        }

        // With auto start on and the flipper not yet flipping, the check below passes at
        // construction and flipping starts with 3500 ms per page.
        flipper.setAutoStart(true);
        // 循环的时间
        flipper.setFlipInterval(3500);
        if (flipper.isAutoStart() && !flipper.isFlipping())
        {
            // 设置View切换的动画
            flipper.setOutAnimation(this.context, R.anim.out_welcome_anim_right_to_left);
            flipper.setInAnimation(this.context, R.anim.in_welcome_anim_left_to_right);
            // 开始动画进行切换
            flipper.startFlipping();
            // The polling thread starts with stopped cleared, so it keeps looping until
            // stopAutoFlip, the handler or release sets it.
            flipThread = new Thread(this);
            stopped = false;
            flipThread.start();
        }
        addView(flipper, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    private void addPlaceholderView()
    {
        placeholderShown = true;
        ImageView imageView = new ImageView(this.context);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.offline_loading_bg));
        flipper.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch stops automatic flipping and disables auto start; the polling thread keeps
        // running and still posts messages while the last page shows.
        if (flipper != null)
        {
            // 停止自动切换
            flipper.stopFlipping();
            flipper.setAutoStart(false);
        }
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean right = false;
        // Marked before any branch, so even a fling that only fires the callback blocks the
        // handler's automatic exit.
        flinged = true;
        // 没有可切换的图片时，滑动直接回调
        if ((flipper == null || flipper.getCurrentView() == null || placeholderShown) && callback != null)
        {
            callback.onWelcomeCallBack("1");
            return right;
        }

        // A start x greater than the end x is a right-to-left swipe, which moves forward; e.g. 300
        // to 100 gives 200 and shows the next page.
        if (e1.getX() - e2.getX() > 0)
        {
            // 已到尾部
            if (flipper.getCurrentView().equals(flipper.getChildAt((pageInfos.size() - 1))))
            {
                // A forward swipe on the last kept page, index pageInfos.size() - 1, ends the
                // welcome page instead of wrapping to the first page.
                callback.onWelcomeCallBack("1");
                return right;
            }

            flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
            flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
            flipper.showNext();
        }
        else if (e1.getX() - e2.getX() < 0)
        {
            // 已到头部
            if (flipper.getCurrentView().equals(flipper.getChildAt(0)))
            {
                // A backward swipe on the first page does nothing and returns false.
                return right;
            }

            flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
            flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
            flipper.showPrevious();
        }

        Logger.warn("xjq", "child displayed count " + flipper.getDisplayedChild() + " child count " + flipper.getChildCount());

        // Also reached when the start and end x are equal, in which case no page changed but true
        // is still returned.
        right = true;
        return right;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * 淡出动画效果
     */
    protected Animation createFadeOutAnimation()
    {
        // Fades from opaque to transparent over 1000 ms at a constant rate.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000);
        fadeOut.setInterpolator(new LinearInterpolator());
        return fadeOut;
    }

    @Override
    public void run()
    {
        // Polls once a second; while the last page is displayed, each pass posts another message 0
        // delayed 2500 ms, so several can be queued before the handler sets stopped.
        while (!stopped)
        {
            try
            {
                //当显示到最后一项，进入推荐页面
                if (flipper.getDisplayedChild() + 1 == flipper.getChildCount())
                {
                    Logger.info("liao", "run sendEmptyMessageDelayed excute");
                    if (refreshHandler != null)
                    {
                        refreshHandler.sendEmptyMessageDelayed(0, 1500 + 1000);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
        }
    }

    final void stopAutoFlip()
    {
        if (null == flipper)
        {
            return;
        }
        //停止view切换
        if (flipper.isFlipping())
        {
            // stopped is only set while the flipper is still flipping; after a touch has stopped
            // flipping, callers must set it themselves, as the handler does.
            stopped = true;
            flipper.setAutoStart(false);
            flipper.stopFlipping();
        }
    }

    final void openCurrentPage()
    {
        // The displayed child index is used directly into pageInfos, relying on the alignment kept
        // by setupFlipper.
        int currentIndex = flipper.getDisplayedChild();

        // 对特殊书城地址做特殊处理
        if (FilterWebView.isUrlValide(((ImageInfo) pageInfos.get(currentIndex)).getLinkUrl()))
        {
            // 应用内打开
            Intent intent = new Intent(context, CommonWebPage.class);
            intent.putExtra("URL", ((ImageInfo) pageInfos.get(currentIndex)).getLinkUrl());
            intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
            context.startActivity(intent);
        }
        else
        {
            // Links not accepted by FilterWebView.isUrlValide go to ExternalWebPage, which takes
            // the URL under LOADING_URL_TAG rather than URL.
            Intent webIntent = new Intent(context, ExternalWebPage.class);
            webIntent.putExtra("LOADING_URL_TAG", ((ImageInfo) pageInfos.get(currentIndex)).getLinkUrl());
            context.startActivity(webIntent);
        }

        callback.onWelcomeCallBack("1");
    }

    public void release()
    {
        // Flipping stops first so no page change runs while views and bitmaps are torn down.
        flipper.setAutoStart(false);
        flipper.stopFlipping();

        if (flipThread != null)
        {
            // Setting stopped lets the polling thread leave its loop on its next check; the thread
            // is not joined or interrupted.
            stopped = true;
            // 释放线程引用
            flipThread = null;
        }
        if (pageInfos != null)
        {
            // pageInfos is nulled here, so openCurrentPage and onFling must not run after release.
            pageInfos.clear();
            pageInfos = null;
        }

        // 先清除_pageView上的view
        this.removeAllViews();

        // 清除_flipper里的view
        if (flipper != null)
        {
            // 如果仅仅有占位图的情况,就不处理drawable
            if (placeholderShown)
            {
                // The placeholder's background comes from resources and is not a decoded page
                // bitmap, so it is only detached, not recycled.
                View placeholderImage = flipper.getChildAt(0);
                if (null != placeholderImage)
                {
                    // 释放占位图
                    placeholderImage.setBackgroundDrawable(null);
                }
            }
            else
            {
                // 收回内存,释放图片
                int count = flipper.getChildCount();
                // Each page's bitmap was decoded in setupFlipper; it is recycled unless it has
                // already been recycled.
                for (int ii = 0; ii < count; ++ii)
                {
                    View firstImageView = flipper.getChildAt(ii).findViewById(R.id.welcome_first_picture);

                    if ((null != firstImageView) && (((ImageView) firstImageView).getDrawable() != null))
                    {
                        Bitmap firstBitmap = ((BitmapDrawable) ((ImageView) firstImageView).getDrawable()).getBitmap();
                        // 释放图片
                        if ((null != firstBitmap) && !firstBitmap.isRecycled())
                        {
                            firstBitmap.recycle();
                        }
                    }
                }
            }

            // 同时去除_flipper所有的view
            flipper.removeAllViews();
            // 释放mFlipper的资源
            flipper.setBackgroundDrawable(null);

            flipper = null;
        }

        context = null;

        callback = null;

        inflater = null;

        gestureDetector = null;
        // 清空hadler资源
        if (refreshHandler != null)
        {
            // Removing queued message 0 entries keeps delayed posts from the polling thread from
            // firing after release.
            refreshHandler.removeMessages(0);
            refreshHandler = null;
        }

        System.gc();
    }

}
