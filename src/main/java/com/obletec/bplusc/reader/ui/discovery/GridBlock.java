/*
 * Lays out the item's contents as rows of COLUMNS equal-weight cells. Each cell has a square image
 * and a one-line title, and carries its DiscoveryContent as the tag for the shared clickListener.
 * Images come from imageLoader: a cached bitmap is drawn at once, otherwise onImageLoaded draws it
 * when the download ends.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.List;

/**
 * - Show the contents as a grid of pictures with titles, three to a row
 */
public class GridBlock extends BaseBlock implements ImageLoadListener {

    private static final int COLUMNS = 3;

    int imageWidth = 0;

    public GridBlock(Context mContext, DiscoveryItem discoveryItem) {
        super(mContext, discoveryItem);

        // Leaves a margin on both outer edges and between columns. For example, defaultWidth 720
        // and margin 20 give (720 - 80) / 3 = 213 after integer division.
        imageWidth = (defaultWidth - margin * (COLUMNS + 1)) / COLUMNS;
        bindView();
    }

    private void bindView() {
        List contents = discoveryItem != null ? discoveryItem.getContents() : null;
        // With no contents, rootView is set to null, so an empty block has no view. This relies on
        // inflateView having created rootView as a vertical LinearLayout.
        if (rootView == null || contents == null || contents.isEmpty()) {
            rootView = null;
            return;
        }
        LinearLayout layout = (LinearLayout) rootView;
        LinearLayout row = null;
        for (int i = 0; i < contents.size(); i++) {
            // A new row starts at every third item, so 7 contents make rows of 3, 3 and 1. A
            // single last cell gets the full row width, but its image stays imageWidth square.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(row);
            }
            row.addView(createCell((DiscoveryContent) contents.get(i)),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    private LinearLayout createCell(DiscoveryContent content) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        FrameLayout imageLayout = new FrameLayout(context);
        ImageView image = new ImageView(context);
        // The image is square, imageWidth on each side.
        imageLayout.addView(image, new FrameLayout.LayoutParams(imageWidth, imageWidth));
        cell.addView(imageLayout);
        setImageLayout(image, imageWidth, margin);
        if (!StringUtil.isEmpty(content.getImageUrl())) {
            // Passing this as the listener makes onImageLoaded fill the cell later when the bitmap
            // is not cached yet.
            Bitmap bitmap = imageLoader.loadImage(image, content.getImageUrl(), this);
            if (bitmap != null) {
                setImageBitmap(image, bitmap, imageWidth, margin);
            }
        }
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setSingleLine(true);
        title.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        if (!StringUtil.isEmpty(content.getTitle())) {
            title.setText(content.getTitle());
        }
        cell.addView(title);
        // The tag tells the shared clickListener which content was tapped.
        cell.setTag(content);
        cell.setOnClickListener(clickListener);
        return cell;
    }

    @Override
    public void onImageLoaded(ImageView image, Bitmap bitmap) {
        // A failed load leaves the image as setImageLayout prepared it.
        if (bitmap != null) {
            setImageBitmap(image, bitmap, imageWidth, margin);
        }
    }

    @Override
    protected void inflateView() {
        // Without a context, rootView is never set and bindView drops the block.
        if (context != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            rootView = layout;
        }
    }
}
