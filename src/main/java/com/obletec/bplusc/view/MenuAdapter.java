/*
 * Turns four parallel Integer arrays, indexed by list position, into menu rows that each show a
 * thumbnail and a name. The constructor derives every size in pixels once from the screen metrics.
 * getView inflates or recycles a row and applies those sizes, the text and the backgrounds. It
 * then sets the row's look from its entry in itemTypes. The row count comes from nameResIds, so
 * thumbResIds, payloads and itemTypes need at least as many entries.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.neusoft.track.util.TrackLog;
import com.solraren.client.R;

class MenuAdapter extends BaseAdapter {
    /**
     * Type codes are matched by value in getView. Type 1 restores a row, 2 grays and disables it,
     * 3 enables it with the gray thumbnail, and 0 leaves it unchanged.
     */
    public static final Integer TYPE_HEADER = 0;
    public final Integer TYPE_ITEM = 1;
    public final Integer TYPE_SUBITEM = 2;
    public final Integer TYPE_FOOTER = 3;
    private Context context = null;
    private LayoutInflater inflater = null;
    private Integer[] thumbResIds = null;
    private Integer[] nameResIds = null;
    private Integer[] payloads = null;
    private Integer[] itemTypes = null;
    private View.OnClickListener clickListener = null;
    /**
     * Screen-relative divisors. On a 1080 by 1920 screen they give a 75 px thumbnail, 256 px rows,
     * a 123 px square frame, 37.6 px text and a 21 px text margin.
     */
    private final double widthDivisor = 14.4D;
    private final double heightDivisor = 7.5D;
    private final double titleDivisor = 15.6D;
    private final double smallDivisor = 51.1D;
    private final double largeDivisor = 91.4D;
    private double thumbWidth = 0D;
    private double thumbHeight = 0D;
    private double itemHeight = 0D;
    private double frameSize = 0D;
    private double textSize = 0D;
    private double textMargin = 0D;
    /**
     * Overwritten on each getView call with the holder of the row just bound; release clears it.
     */
    MenuViewHolder holder = null;

    public MenuAdapter(Context context, Integer[] thumbResIds, Integer[] nameResIds, Integer[] payloads,
            Integer[] itemTypes) {
        this.context = context;
        this.thumbResIds = thumbResIds;
        this.nameResIds = nameResIds;
        this.payloads = payloads;
        this.itemTypes = itemTypes;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        thumbWidth = displayMetrics.widthPixels / widthDivisor;
        // Thumbnails are square and sized from the screen width, while every other size follows
        // the screen height.
        thumbHeight = thumbWidth;
        itemHeight = displayMetrics.heightPixels / heightDivisor;
        frameSize = displayMetrics.heightPixels / titleDivisor;

        // Screens 500 px tall or less get text 2 px larger. At 480 px the size is 480 / 51.1 + 2,
        // about 11.4 px.
        if (displayMetrics.heightPixels > 500) {
            textSize = displayMetrics.heightPixels / smallDivisor;
        } else {
            textSize = displayMetrics.heightPixels / smallDivisor + (double) 2;
            TrackLog.info("testMenu", "testSize: " + textSize);
        }

        textMargin = displayMetrics.heightPixels / largeDivisor;
    }

    public double getItemHeight() {
        return itemHeight;
    }

    @Override
    public int getCount() {
        return nameResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return this.nameResIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The name resource id doubles as the row id.
        return this.nameResIds[position];
    }

    @Override
    public boolean isEnabled(int position) {
        // Only subitem rows, type 2, are disabled; every other type can be clicked.
        return !(TYPE_SUBITEM.intValue() == this.itemTypes[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rview = convertView;

        if (convertView == null) {
            rview = inflater.inflate(R.layout.menu_item, null);
            holder = new MenuViewHolder(MenuAdapter.this);
            holder.thumb = (ImageView) rview.findViewById(R.id.menu_thumb_image);
            holder.name = (TextView) rview.findViewById(R.id.menu_name);
            // The tag holds the payload at index 0 and the holder at index 1. Recycled rows read
            // the holder back from index 1.
            rview.setTag(new Object[] { payloads[position], holder });
        } else {
            holder = (MenuViewHolder) ((Object[]) convertView.getTag())[1];
        }

        ViewGroup.LayoutParams imageParams = holder.thumb.getLayoutParams();
        imageParams.width = (int) thumbWidth;
        imageParams.height = (int) thumbHeight;
        holder.thumb.setLayoutParams(imageParams);
        // -1 is MATCH_PARENT, so rows fill the list width and take the computed height.
        rview.setLayoutParams(new AbsListView.LayoutParams(-1, (int) itemHeight));
        FrameLayout fl = (FrameLayout) rview.findViewById(R.id.first_start_new_layout);
        // These casts require the layout to place the frame inside a RelativeLayout and the name
        // inside a LinearLayout; otherwise a ClassCastException follows.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fl.getLayoutParams();
        lp.height = (int) frameSize;
        lp.width = (int) frameSize;
        fl.setLayoutParams(lp);

        // The square frame shows only on the third row, and only while the first-start flag in
        // AppConfig is set.
        if (position == 2 && AppConfig.isShowFirstStartNew()) {
            fl.setVisibility(View.VISIBLE);
        } else {
            fl.setVisibility(View.GONE);
        }

        ViewUtils.setBackgroundCompat(holder.thumb, ColorUtil.getDrawable(thumbResIds[position]));
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.name.getLayoutParams();
        lParams.setMargins(0, (int) textMargin, 0, 0);
        holder.name.setLayoutParams(lParams);
        holder.name.setText(nameResIds[position]);
        holder.name.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        // The size is given in raw pixels, so the screen-derived value is used without scaling.
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        ViewUtils.setBackgroundCompat(rview, ColorUtil.getDrawable(R.drawable.menu_item_bg2));

        switch (itemTypes[position]) {
        case 1:
            resetItem(rview, position);
            break;
        case 2:
            disableItem(rview, position);
            break;
        case 3:
            enableItem(rview, position);
            break;
        case 0:
        default:
            break;
        }

        return rview;
    }

    /**
     * Tints the position's thumbnail with a semi-transparent gray drawn on top and grays the name.
     * It then disables the row and refreshes its drawable state.
     */
    public void disableItem(View convertView, int position) {
        PorterDuffColorFilter grayColorFilter = new PorterDuffColorFilter(
                Color.argb(125, 50, 50, 50), PorterDuff.Mode.SRC_ATOP);
        Drawable dr = ColorUtil.getDrawable(thumbResIds[position]);
        dr.setColorFilter(grayColorFilter);

        TextView nameView = (TextView) convertView.findViewById(R.id.menu_name);
        if (nameView != null) {
            nameView.setTextColor(ColorUtil.getColor(R.color.gray));
        }

        ImageView thumbView = (ImageView) convertView.findViewById(R.id.menu_thumb_image);
        if (thumbView != null) {
            ViewUtils.setBackgroundCompat(thumbView, dr);
        }

        convertView.setEnabled(false);
        convertView.refreshDrawableState();
    }

    /**
     * Sets the same gray-tinted thumbnail with the normal text color and re-enables the row. All
     * of this happens only when the row has a name view.
     */
    public void enableItem(View convertView, int position) {
        PorterDuffColorFilter grayColorFilter = new PorterDuffColorFilter(Color.argb(125, 50, 50, 50),
                PorterDuff.Mode.SRC_ATOP);
        Drawable dr = ColorUtil.getDrawable(thumbResIds[position]);
        dr.setColorFilter(grayColorFilter);
        TextView nameView = (TextView) convertView.findViewById(R.id.menu_name);

        if (nameView != null) {
            ImageView thumbView = (ImageView) convertView.findViewById(R.id.menu_thumb_image);
            ViewUtils.setBackgroundCompat(thumbView, dr);
            nameView.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
            convertView.setEnabled(true);
            convertView.refreshDrawableState();
        }
    }

    /**
     * Clears any color filter on the position's thumbnail drawable and re-enables the row.
     */
    public void resetItem(View convertView, int position) {
        Drawable dr = ColorUtil.getDrawable(thumbResIds[position]);
        dr.clearColorFilter();
        convertView.setEnabled(true);
        convertView.refreshDrawableState();
    }

    /**
     * After this every row method fails on the cleared arrays, so the adapter must be detached
     * from its list first.
     */
    public void release() {
        thumbResIds = null;
        nameResIds = null;
        payloads = null;
        itemTypes = null;

        if (holder != null) {
            holder.thumb = null;
            holder.name = null;
            holder = null;
        }

        context = null;
        clickListener = null;
    }
}
