/*
 * Builds a one-column discovery block from the first content of an item: an optional image, a hot
 * icon, title, description, view count and a colored content-type label. A play icon shows only
 * when there is an image. The image appears now if loadImage returns it cached; otherwise
 * PicTextImageCallback applies it when it arrives, and a placeholder holds its place meanwhile.
 * The block is tagged with its content for the shared click listener, and a block with no content
 * has a null view, which the activity skips.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.CMTextView;
import com.solraren.client.R;

/**
 * - Show a picture with title, description and optional icons
 */
public class PicTextBlock extends BaseBlock {

    private DiscoveryContent item = null;
    int imageWidth = 0;

    public PicTextBlock(Context mContext, DiscoveryItem discoveryItem) {
        super(mContext, discoveryItem);

        bindData();
        // A NullPointerException while binding is only logged, so the block is still created with
        // whatever fields were set before it.
        try {
            bindView();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void bindData() {
        imageWidth = defaultWidth;

        // Only the first content of the item is shown; later contents are ignored.
        if (discoveryItem != null && discoveryItem.getContents() != null && discoveryItem.getContents().size() > 0) {
            int i = 0;
            item = (DiscoveryContent) discoveryItem.getContents().get(i);
        }
    }

    private void bindView() {
        // A null root view tells addItemView in the activity to leave this block out.
        if (item == null) {
            rootView = null;
            return;
        }

        FrameLayout imageLayout = (FrameLayout) rootView.findViewById(R.id.image_layout);
        ImageView image = (ImageView) rootView.findViewById(R.id.discovery_block_one_column_pic_text_image);
        ImageView playIcon = (ImageView) rootView.findViewById(R.id.listen_icon);
        ImageView hotIcon = (ImageView) rootView.findViewById(R.id.discovery_block_one_column_pic_text_hot_icon);
        TextView title = (TextView) rootView.findViewById(R.id.discovery_block_one_column_pic_text_title_text);
        CMTextView desc = (CMTextView) rootView.findViewById(R.id.discovery_block_one_column_pic_text_description);
        TextView pageViewNum = (TextView) rootView.findViewById(R.id.discovery_block_one_column_pic_text_pageview_text);
        TextView contentType = (TextView) rootView.findViewById(R.id.discovery_block_one_column_pic_text_content_type_text);

        String url = item.getImageUrl();
        // With no image URL, both the image and its frame are hidden, and that hidden frame also
        // keeps the play icon hidden further down.
        if (!StringUtil.isEmpty(url)) {
            Bitmap bitmap = imageLoader.loadImage(image, url, new PicTextImageCallback(this));
            if (bitmap != null) {
                // The cached path and PicTextImageCallback both pass imageWidth and margin, so the
                // image has the same layout whether it loads now or later.
                setImageBitmap(image, bitmap, imageWidth, margin);
            } else {
                setImageLayout(image, imageWidth, margin);
            }

            image.setVisibility(View.VISIBLE);

            imageLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams llp =(RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
            // The frame gets the same width as the image; the height follows the content, with no
            // bottom margin.
            llp.width =  imageWidth;
            llp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            llp.setMargins(margin, margin, margin, 0);
            imageLayout.setLayoutParams(llp);

        } else {
            image.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }

        // The hot icon shows only for the flag string "1", ignoring case.
        if (!StringUtil.isEmpty(item.getHotFlag()) && item.getHotFlag().equalsIgnoreCase("1")) {
            hotIcon.setVisibility(View.VISIBLE);
        } else {
            hotIcon.setVisibility(View.GONE);
        }

        // Empty fields leave the text the layout already holds.
        if (!StringUtil.isEmpty(item.getTitle())) {
            title.setText(item.getTitle());
        }

        if (!StringUtil.isEmpty(item.getDescription())) {
            desc.setContent(item.getDescription());
        }

        if (!StringUtil.isEmpty(item.getPageViews())) {
            // The view count is shown as the raw value followed by a suffix from the resources.
            pageViewNum.setText(item.getPageViews() + context.getResources().getString(R.string.discovery_hot_content_page_view_text));
        }
        if (!StringUtil.isEmpty(item.getContentType())) {
            // -1 marks a value that failed to parse; in that case the label keeps its layout text
            // and color.
            int iType = -1;
            try {
                iType = Integer.parseInt(item.getContentType());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (iType != -1) {
                // The numeric type picks both the label color and its text, through base-class
                // helpers.
                contentType.setTextColor(context.getResources().getColor(getColorForType(iType)));
                contentType.setText(getTypeLabel(iType));
            }
        }
        // The play icon needs media type "5" and a visible image frame; it is never shown without
        // an image.
        if (!StringUtil.isEmpty(item.getMediaType()) && item.getMediaType().equalsIgnoreCase("5")
                && imageLayout.getVisibility() == View.VISIBLE) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        rootView.setTag(item);
        rootView.setOnClickListener(clickListener);
    }

    @Override
    protected void inflateView() {
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.discovery_block_one_column_pic_text, null);
        }
    }

}
