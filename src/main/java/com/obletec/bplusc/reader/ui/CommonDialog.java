/*
 * Gives ReaderDialog a second type name and adds no behavior of its own.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;

/**
 * 网页中弹出的提示框，与ReaderDialog相同。
 */
public class CommonDialog extends ReaderDialog {

    public CommonDialog(Context context, int theme, int style) {
        super(context, theme, style);
    }
}
