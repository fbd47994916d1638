/*
 * A button that lets XML give explicit width and height to each of its four compound drawables.
 * readAttributes reads up to eight pixel sizes from StyleableIds.attrIdsSecondary into fields that
 * default to -1. It then resizes each existing compound drawable whose width and height were both
 * given, and reapplies all four drawables. The context-only constructor reads nothing, so all
 * sizes stay at -1 and the drawables keep their bounds.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.solraren.client.StyleableIds;

/**
 * 增加了可以设定Drawable尺寸属性的Button
 * 
 */
public class DrawablePlusButton extends Button {

    /** 左方图标资源高度 */
    private int leftHeight = -1;

    /** 左方图标资源宽度 */
    private int leftWidth = -1;

    /** 右方图标资源高度 */
    private int rightHeight = -1;

    /** 右方图标资源宽度 */
    private int rightWidth = -1;

    /** 上方图标资源高度 */
    private int topHeight = -1;

    /** 上方图标资源宽度 */
    private int topWidth = -1;

    /** 下方图标资源高度 */
    private int bottomHeight = -1;

    /** 下方图标资源宽度 */
    private int bottomWidth = -1;

    /**
     * @see android.widget.TextView#TextView(android.content.Context)
     */
    public DrawablePlusButton(Context context) {
        super(context);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet)
     */
    public DrawablePlusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0/* default Style */);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public DrawablePlusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * 读取xml中的初始参数
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute, with no default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdsSecondary, defStyle, 0);
        if (a != null) {
            int cnt = a.getIndexCount();
            for (int i = 0; i < cnt; ++i) {
                int attr = a.getIndex(i);
                // getIndex yields only attributes that are actually present, so unset sizes keep
                // -1. The index order here is left, right, top, bottom, with height before width,
                // which differs from the drawable order used below.
                switch (attr) {
                    case 0:
                        leftHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 1:
                        leftWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 2:
                        rightHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 3:
                        rightWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 4:
                        topHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 5:
                        topWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 6:
                        bottomHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 7:
                        bottomWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                }
            }
            
            // The array is ordered left, top, right, bottom, which matches the direction values
            // that setDrawableBounds switches on. Calling setCompoundDrawables afterwards makes
            // the button lay out with the new bounds.
            Drawable[] dra = getCompoundDrawables();
            cnt = dra.length;
            for (int i = 0; i < cnt; ++i) {
                Drawable d = dra[i];
                setDrawableBounds(d, i);
            }
            setCompoundDrawables(dra[0], dra[1], dra[2], dra[3]);
        }
        a.recycle();
    }

    /**
     * 设置Drawable的尺寸
     * 
     * @param d
     *            Drawable
     * @param direction
     *            Drawable的方向 0:LEFT; 1:TOP; 2:RIGHT; 3:BOTTOM
     */
    private void setDrawableBounds(Drawable d, int direction) {
        if (d != null) {
            int width = -1;
            int height = -1;
            switch (direction) {
                case 0:
                    width = leftWidth;
                    height = leftHeight;
                    break;
                case 1:
                    width = topWidth;
                    height = topHeight;
                    break;
                case 2:
                    width = rightWidth;
                    height = rightHeight;
                    break;
                case 3:
                    width = bottomWidth;
                    height = bottomHeight;
                    break;
            }

            // Both sizes must be set. For example, leftWidth 48 with leftHeight unset (-1) leaves
            // the left drawable's bounds unchanged. Bounds start at 0,0, so the drawable becomes
            // width × height pixels.
            if (width != -1 && height != -1) {
                d.setBounds(0, 0, width, height);
            }
        }
    }
}
