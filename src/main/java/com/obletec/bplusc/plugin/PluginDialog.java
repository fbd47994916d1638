package com.obletec.bplusc.plugin;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * 插件安装完成的提示框：提示文字，确定和取消两个按钮
 */
public class PluginDialog extends ReaderDialog {

    /**
     * The title is set here. Callers add the buttons through the chained setters, which return
     * this dialog.
     */
    public PluginDialog(Context context) {
        super(context, 0, 2);
        setTitleText(R.string.default_title_text);
    }

    public PluginDialog setConfirmListener(View.OnClickListener listener) {
        setPositiveButton(R.string.button_confirm, listener);
        return this;
    }

    public PluginDialog setCancelListener(View.OnClickListener listener) {
        setNegativeButton(R.string.button_cancel, listener);
        return this;
    }
}
