/*
 * The grid that shows the menu content. It stores the slide state passed in by its owner, and
 * release detaches the adapter, listeners and child views once the menu is finished with.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 菜单内容网格。
 */
public class MenuGridView extends GridView {

    /** 菜单滑入或滑出的状态 */
    private InOutMode slideState = InOutMode.OUT;

    public MenuGridView(Context context) {
        super(context);
    }

    public MenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The value is only stored here. This class does not read it back.
     */
    public void setSlideState(InOutMode state) {
        this.slideState = state;
    }

    /**
     * Drops the adapter and listeners; the grid is not used again afterwards.
     */
    public void release() {
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
        setAdapter(null);
        // This removes the children without requesting a new layout pass, which is enough because
        // the grid is not used afterwards.
        removeAllViewsInLayout();
    }
}
