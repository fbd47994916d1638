/*
 * A bottom bar for the bookshelf arranging mode that inflates a layout holding a delete button and
 * a classify button, and forwards their clicks to one ArrangerListener. Every constructor stores
 * the context before calling initView, because initView inflates through it. setListener must run
 * before either button is tapped, since onClick calls the listener without a null check. The other
 * public methods only toggle the bar's visibility or the two buttons' enabled state together.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solraren.client.R;

public class ArrangerBookshelfBottomBar extends RelativeLayout
        implements View.OnClickListener {

    private ArrangerListener listener;

    private Button deleteButton;

    private Button classifyButton;

    public Context context;

    public ArrangerBookshelfBottomBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ArrangerBookshelfBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ArrangerBookshelfBottomBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater vi = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this RelativeLayout
        // and the findViewById calls below can reach them.
        vi.inflate(R.layout.arranger_bookshelf_bottom_bar_layout, this, true);

        deleteButton = (Button) findViewById(R.id.arranger_bookshelf_delete);
        classifyButton = (Button) findViewById(R.id.arranger_bookshelf_classify);

        deleteButton.setOnClickListener(this);
        classifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by the clicked view's id; clicks from any other view fall to the default case
        // and are ignored.
        switch (id) {
        case R.id.arranger_bookshelf_delete:
            this.listener.onDelete();
            break;
        case R.id.arranger_bookshelf_classify:
            this.listener.onClassify();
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
        this.setVisibility(View.VISIBLE);
    }

    public void enableButtons() {
        deleteButton.setEnabled(true);
        classifyButton.setEnabled(true);
    }

    public void disableButtons() {
        deleteButton.setEnabled(false);
        classifyButton.setEnabled(false);
    }
}
