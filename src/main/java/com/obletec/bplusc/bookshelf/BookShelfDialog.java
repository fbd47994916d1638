/*
 * Tip dialog whose window is pinned by its top-left corner to the anchor view's screen position,
 * or left at the default position when no anchor is set.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * 书架上的提示框：设置离线下载后提示下载的书会出现在书架上，显示在锚点视图的位置。
 */
public class BookShelfDialog extends Dialog {
    private View anchor;

    public BookShelfDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before the first show, because onCreate reads the anchor only once.
     */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features can no longer change once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tip = new TextView(getContext());
        // 12dp of padding in pixels, e.g. 36 at density 3.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        tip.setBackgroundResource(R.color.white);
        tip.setTextColor(getContext().getResources().getColor(R.color.black));
        tip.setText(R.string.offline_download_shelf_tip);
        setContentView(tip);
        // Touching outside closes the tip without any button.
        setCanceledOnTouchOutside(true);

        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // TOP|LEFT makes x and y absolute offsets from the screen's top-left instead of from
            // the centre.
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = location[0];
            lp.y = location[1];
            getWindow().setAttributes(lp);
        }
    }
}
