/*
 * Replaces a SeekBar's thumb after inflation with a bitmap tip scaled to 36 × 25 dp, and offers a
 * static helper that swaps any SeekBar's progress drawable for a themed one. onFinishInflate
 * builds the tip through createTipDrawable and installs it, carrying the thumb offset over.
 * applyProgressDrawable keeps the old bounds so the new drawable draws in place at once.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.DisplayUtil;
import com.solraren.client.R;

public class SeekbarPlus extends SeekBar {
    
	Context context;
    
    public SeekbarPlus(Context context) {
        super(context);
        this.context = context;
    }

    public SeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SeekbarPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * The tip is installed only for instances inflated from XML, since onFinishInflate is not
     * called for views built in code.
     */
    @Override
    protected void onFinishInflate() 
    {
        //设置seek bar上面的提示图标
        initSeekTip();
        super.onFinishInflate();
    }
    
    /**
     * seek bar上面的提示图标
     * 
     */
    private void initSeekTip()
    {
        int width = DisplayUtil.dipToPixel(this.context, 36.0F);
        int height = DisplayUtil.dipToPixel(this.context, 25.0F);
        BitmapDrawable originalDrawable = this.createTipDrawable(context, R.drawable.paper_bottom_bar_seek_tip, width, height);
        // setThumb recomputes the thumb offset from the new drawable, so the current value is read
        // first and restored afterwards.
        int offset = this.getThumbOffset();
        if ( originalDrawable != null )
        {
            this.setThumb(originalDrawable);
            this.setThumbOffset(offset);
            this.invalidate();
        }
    }
    
    /**
     * 创建缩放后的提示图标BitmapDrawable
     * 
     * @param context 上下文对象
     * @param originalID    原始ID
     * @param width 宽
     * @param height    高
     * @return bitmap drawable
     */
    public BitmapDrawable createTipDrawable(Context context, int originalID, int width, int height)
    {
        // Screens under 480 px tall pass 2 instead of 1 as the loader's second argument; either
        // way the result is then scaled to the exact requested size.
        int screenHeight = DeviceInfo.getScreenHeight();
        Bitmap originalBitMap = screenHeight < 480 ? 
        		BitmapLoader.loadBitmap(originalID, 2, true, true) : 
        		BitmapLoader.loadBitmap(originalID, 1, true, true);
        Bitmap scaledTipBitmap = Bitmap.createScaledBitmap(originalBitMap, width, height, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaledTipBitmap);
        // Matching the display density keeps the drawable from being scaled again, so it draws at
        // width × height pixels.
        drawable.setTargetDensity(context.getResources().getDisplayMetrics());
        return drawable;   
    }
    
    /**
     * 根据不同主题设置Seekbar进度条颜色
     * @param mSeekbar
     * @param themeID
     */
    public static void applyProgressDrawable(SeekBar mSeekbar,int themeID)
    {
		// A fresh drawable has no bounds until the next layout; copying the old bounds lets it
		// draw correctly right away.
		Rect bounds= mSeekbar.getProgressDrawable().getBounds();
		mSeekbar.setProgressDrawable(ColorUtil.getSeekbarProgressDrawable(themeID));
		Drawable progressDrawable = mSeekbar.getProgressDrawable();
		if (progressDrawable != null) {
			progressDrawable.setBounds(bounds);
		}
		if (Build.VERSION.SDK_INT < 14) {
			int currentProgress = mSeekbar.getProgress();
			mSeekbar.setProgress(0);// 先置0再恢复原进度，以刷新进度条
			mSeekbar.setProgress(currentProgress);
		}
    }
}
