/*
 * ListView subclass that adds no behavior. The three constructors only pass their arguments on, so
 * the view can be built in code or inflated from XML, with or without a default style.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 页面区块中使用的列表控件。
 */
public class BlockListView extends ListView {

    public BlockListView(Context context) {
        super(context);
    }

    public BlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
