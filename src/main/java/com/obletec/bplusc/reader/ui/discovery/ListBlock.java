/*
 * Builds a discovery block that lists an item's contents as a vertical column of text rows.
 * inflateView supplies an empty vertical LinearLayout as rootView. The constructor then runs
 * bindView, which needs that rootView already set and adds one full-width row per
 * DiscoveryContent, all sharing one click listener.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.List;

/**
 * - Show the contents as a list of titles, each row opening its content
 */
public class ListBlock extends BaseBlock {

    public ListBlock(Context mContext, DiscoveryItem discoveryItem) {
        super(mContext, discoveryItem);

        bindView();
    }

    private void bindView() {
        // The raw List is cast per element, so every entry must be a DiscoveryContent or the loop
        // throws ClassCastException.
        List contents = discoveryItem != null ? discoveryItem.getContents() : null;
        if (rootView == null || contents == null || contents.isEmpty()) {
            // With no view or nothing to show, rootView is cleared rather than left as an empty
            // layout.
            rootView = null;
            return;
        }
        LinearLayout layout = (LinearLayout) rootView;
        for (int i = 0; i < contents.size(); i++) {
            DiscoveryContent content = (DiscoveryContent) contents.get(i);
            TextView row = new TextView(context);
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled twice.
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_two_text_size_small));
            row.setTextColor(ColorUtil.getColor(R.color.content_text_color));
            row.setPadding(margin, margin, margin, margin);
            // A row with an empty title is still added and clickable, just without text.
            if (!StringUtil.isEmpty(content.getTitle())) {
                row.setText(content.getTitle());
            }
            // The tag carries the content, so the one shared clickListener can tell which row was
            // tapped.
            row.setTag(content);
            row.setOnClickListener(clickListener);
            layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void inflateView() {
        // Without a context no layout is made and rootView is left as it was.
        if (context != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            rootView = layout;
        }
    }
}
