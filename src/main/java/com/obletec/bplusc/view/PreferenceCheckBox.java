package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.solraren.client.R;

/**
 * 调整CheckBox的CheckIcon图片大小，支持自定义icon大小
 *
 */
public class PreferenceCheckBox extends CheckBox {
	
	   
    public PreferenceCheckBox(Context context) {
    	
		super(context);
		
	}

	/**
    * Construction
    * 
    * @param context 上下文对象
    * @param attrs 属性集合
    * @param defStyle  定义风格
    */
    public PreferenceCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Construction
     * 
     * @param context  上下文对象
     * @param attrs 属性集合
     */
    public PreferenceCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 调整CheckIcon图片大小
     */
    public void initialize()
    {
        // Index 2 is the right drawable (the order is left, top, right, bottom). Only that slot is
        // resized, so call this after the drawables are set.
        Drawable[] drawables = getCompoundDrawables();
        if(drawables != null){
            setCheckIconBounds(drawables[2]);
        }
    }
    /**
     * set icon bounds
     *
     * @param icon - bitmap to set bounds
     */
    private void setCheckIconBounds(Drawable icon)
    {
        if(icon != null)
        {
            // A square icon whose pixel size comes from a dimension resource, so every density
            // gets the same configured size.
            int size = getResources().getDimensionPixelSize(R.dimen.preference_radio_button_check_icon_size);
            icon.setBounds(0, 0, size, size);
        }
    }
   
}
