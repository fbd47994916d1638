/*
 * A horizontal LinearLayout with no children of its own; callers add the buttons, which are laid
 * out left to right.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of buttons at the bottom of a reader's tools bar; panels open above it.
 */
public class BottomBar extends LinearLayout {

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
