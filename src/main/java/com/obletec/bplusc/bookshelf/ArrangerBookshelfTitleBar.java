/*
 * A title bar for the arranging mode that shows a formatted count of selected items and two
 * buttons: finish, and a toggle that switches between select-all and cancel. The toggle keeps its
 * state only in its own label: onClick compares the label with the select string to choose between
 * onSelectAll and onCancelSelect, then flips the label. initView, show and resetSelectState each
 * put the bar back to count 0 with the select label, so the toggle always starts as select-all
 * when the bar appears. setListener must run before any click, because onClick calls the listener
 * directly.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.client.R;

public class ArrangerBookshelfTitleBar extends RelativeLayout
        implements View.OnClickListener {

    private ArrangerListener listener;

    private Button finishButton;

    private Button selectButton;

    private TextView titleView;

    public Context context;

    public ArrangerBookshelfTitleBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ArrangerBookshelfTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ArrangerBookshelfTitleBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater vi = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children are added to this view and can be found
        // by id right after.
        vi.inflate(R.layout.arranger_bookshelf_title_bar_layout, this, true);

        this.finishButton = (Button) findViewById(R.id.arranger_bookshelf_finish);
        this.selectButton = (Button) findViewById(R.id.arranger_bookshelf_select);
        this.titleView = (TextView) findViewById(R.id.arranger_bookshelf_title);

        this.finishButton.setOnClickListener(this);
        this.selectButton.setOnClickListener(this);

        this.setTitleCount(0);
        this.setSelectText(this.getResources().getString(
                R.string.arranger_bookshelf_select));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.arranger_bookshelf_finish:
            this.listener.onFinish();
            break;
        case R.id.arranger_bookshelf_select:
            String text = (String) ((Button) v).getText();
            String _s = this.getResources().getString(
                    R.string.arranger_bookshelf_select);
            // Example: while the label shows the select string, a tap calls onSelectAll and
            // switches the label to the cancel string; the next tap calls onCancelSelect and
            // restores it. Any label other than the select string is treated as the cancel state.
            if (_s.equals(text)) {
                this.listener.onSelectAll();
                this.setSelectText(this.getResources().getString(
                        R.string.arranger_bookshelf_cancel));
            } else {
                this.listener.onCancelSelect();
                this.setSelectText(this.getResources().getString(
                        R.string.arranger_bookshelf_select));
            }
            break;
        default:
            break;
        }
    }

    public void setListener(ArrangerListener listener) {
        this.listener = listener;
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setTitleCount(0);
        this.setSelectText(this.getResources().getString(
                R.string.arranger_bookshelf_select));
        this.setVisibility(View.VISIBLE);
    }

    public void setTitleCount(int count) {
        String title = this.getResources().getString(
                R.string.arranger_bookshelf_title);
        // The title resource is used as a format string with the count as its only argument, so
        // setTitleCount(3) fills that argument with 3 and show passes 0.
        title = String.format(title, Integer.valueOf(count));
        this.titleView.setText(title);
    }

    public void setSelectText(String text) {
        this.selectButton.setText(text);
    }

    /**
     * 回到未选择的状态：数量为0，按钮显示全选
     */
    public void resetSelectState() {
        this.setTitleCount(0);
        this.setSelectText(this.getResources().getString(
                R.string.arranger_bookshelf_select));
    }
}
