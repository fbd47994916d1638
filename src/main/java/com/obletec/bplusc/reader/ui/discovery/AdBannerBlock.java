/*
 * Builds a full-width banner block from the first content of a discovery item: it shows the image,
 * or a placeholder sized to one fifth of the width, and a play icon when the media type is "5".
 * The block is tagged with its content and wired to the shared click listener. If the item has no
 * content, the view is dropped.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

/**
 * - Show a wide banner picture
 */
public class AdBannerBlock extends BaseBlock {

    /**
     * Only the first element of the item's contents is ever used; the rest are ignored.
     */
    private DiscoveryContent adItem = null;
    int imageWidth = 0;

    public AdBannerBlock(Context mContext, DiscoveryItem discoveryItem) {
        super(mContext, discoveryItem);

        bindData();
        bindView();
    }

    private void bindData() {
        // The banner always spans the block's default width.
        imageWidth = defaultWidth;

        if (discoveryItem != null && discoveryItem.getContents() != null && discoveryItem.getContents().size() > 0) {
            int i = 0;
            adItem = (DiscoveryContent) discoveryItem.getContents().get(i);
        }
    }

    private void bindView() {
        // A null root view tells the activity's addItemView to skip this block entirely.
        if (adItem == null) {
            rootView = null;
            return;
        }

        ImageView image = (ImageView) rootView.findViewById(R.id.discovery_block_ad_banner);
        ImageView playIcon = (ImageView) rootView.findViewById(R.id.listen_icon);

        if (!StringUtil.isEmpty(adItem.getImageUrl())) {
            // If the image is cached, loadImage returns it now; otherwise AdImageCallback applies
            // it later, and the placeholder layout holds its place meanwhile.
            Bitmap bitmap = imageLoader.loadImage(image, adItem.getImageUrl(), new AdImageCallback(this));
            if (bitmap != null) {
                // Unlike the placeholder, a loaded banner is laid out with a zero margin.
                setImageBitmap(image, bitmap, imageWidth, 0);
            } else {
                setImageLayout(image, imageWidth, margin);
            }
        } else {
            setImageLayout(image, imageWidth, margin);
        }

        // The media type is compared as the literal string "5", ignoring case; null or empty hides
        // the icon.
        if (!StringUtil.isEmpty(adItem.getMediaType()) && adItem.getMediaType().equalsIgnoreCase("5")) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        // The tag carries the content object so the shared click listener can tell which item was
        // tapped.
        rootView.setTag(adItem);
        rootView.setOnClickListener(clickListener);
    }

    @Override
    protected void inflateView() {
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.discovery_block_ad_banner, null);
        }
    }

    @Override
    protected void setImageLayout(ImageView image, int widthMax, int margin) {

        // The default padding insets the placeholder drawable inside the frame.
        int image_padding_left = (int) context.getResources().getDimension(R.dimen.discovery_block_default_image_padding_left);
        int image_padding_top = (int) context.getResources().getDimension(R.dimen.discovery_block_default_image_padding_top);
        image.setImageResource(R.drawable.discovery_hot_content_icon_default);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
        lp.width = widthMax;
        // The height is one fifth of the width, so a 500 px banner gets a 100 px tall placeholder.
        lp.height = (int) (widthMax * 0.2);
        lp.setMargins(margin, margin, margin, margin);
        image.setPadding(image_padding_left, image_padding_top, image_padding_left, image_padding_top);
        image.setLayoutParams(lp);
    }

}
