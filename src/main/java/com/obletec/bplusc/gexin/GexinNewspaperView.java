/*
 * Full-screen list of several push items. A title bar sits above a scroll view whose white content
 * panel holds one row per item: big banners, small rows with or without a logo, and one-pixel
 * dividers. The constructor builds every row synchronously with bundled default logos, then
 * requests each item's own image. When a downloaded file path reaches setImage, it is matched back
 * to its row, and that row's first ImageView gets the decoded bitmap. Bitmaps decoded from
 * downloads are kept so onDestroy can recycle them; the other lifecycle callbacks do nothing.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.daoframework.GexinPushInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.view.CMTitleBar;
import com.solraren.client.R;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>Description: 集团报表</p>
 *
 */
public class GexinNewspaperView extends LinearLayout implements GexinViewLifecycle {

    private final String bigLogoTag = "big_logo";
    private final String smallLogoTag = "small_logo";
    private final String dividerTag = "divider";
    
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private Context context;
    
    private int screenWidth;
    private int screenHeight;
    
    /**
     * Read by index throughout; its order fixes the row order that findItemIndex relies on to map
     * downloads back to rows.
     */
    private List items;
    private Bitmap bigLogoBitmap;
    private Bitmap smallLogoBitmap;
    /**
     * Holds only bitmaps decoded from downloaded files; the cached default logos are never added
     * here.
     */
    private List bitmaps;
    private final String typeOne = "1";
    private final String typeTwo = "2";
    
    public GexinNewspaperView(Context context, List items) {
        super(context);
        
        // A null or empty list returns right after super, so the view gets no children.
        if (items == null || items.size() == 0) { 
            return;
        }
        
        this.context = context;
        this.items = items;

        // Order matters. initMetrics sets the screen size that buildLayout divides for padding and
        // sizes. loadImages must follow buildLayout, because download results are placed into the
        // rows of contentLayout.
        initMetrics();
        
        buildLayout();
        
        loadImages();
    }
    
    private void initMetrics() {
        
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        bitmaps = new LinkedList();
    }
    
    private void buildLayout() {
        
        // One thirty-second of the screen width, e.g. 22 px on a 720 px screen (720 / 32 = 22.5,
        // truncated).
        final int padding = screenWidth / 32;
        
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ColorUtil.getColor(R.color.gexin_newspaper_outside_background));
        
        addView(createTitleBar());
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(params);
        
        // ScrollView 子 View
        params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout scrollViewChild = new LinearLayout(context);
        scrollViewChild.setLayoutParams(params);
        scrollViewChild.setPadding(padding, padding, padding, padding);
        scrollViewChild.setOrientation(LinearLayout.VERTICAL);
        scrollViewChild.setBackgroundColor(ColorUtil.getColor(R.color.gexin_newspaper_outside_background));
        
        // ScrollView 子 View 子 View
        params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Left and right padding always apply. Top or bottom padding applies only when the first
        // or last item is a banner ("1"), so an end banner is inset while end small rows sit
        // flush.
        applyPadding(contentLayout, padding);
        
        Bitmap bitmap = null; 
        
        contentLayout.setBackgroundColor(ColorUtil.getColor(R.color.white));
        scrollViewChild.addView(contentLayout);
        
        scrollView.addView(scrollViewChild);
        addView(scrollView);
        
        GexinPushInfo itemData = null;
        // The item's extra picks its row: "" gives a small row with no logo, "1" a banner with the
        // default big logo, and "2" a small row with the default small logo. Any other value adds
        // no row. Dividers follow small rows except after the last item, and never follow banners.
        for (int i = 0; i < items.size(); ++i) {
            itemData = (GexinPushInfo) items.get(i);
            if ("".equals(itemData.getExtra())) {
                contentLayout.addView(createSmallItemView(itemData, null));
                if (i < items.size() - 1) {
                    contentLayout.addView(createDivider());
                }
            } else if ("1".equals(itemData.getExtra())) {
                // big logo
                bitmap = getBigLogo();
                contentLayout.addView(createBigItemView(itemData, bitmap));
                
            } else if ("2".equals(itemData.getExtra())) {
                // small logo
                bitmap = getSmallLogo();
                contentLayout.addView(createSmallItemView(itemData, bitmap));
                if (i < items.size() - 1) {
                    contentLayout.addView(createDivider());
                }
            } 
        }

    }
    
    private LinearLayout createDivider() {
        
        // Seven eighths of the screen width, e.g. 720 - 90 = 630 px. Dividers have no children,
        // which is what lets findChildView skip them.
        int width = screenWidth - (screenWidth / 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 1);
        LinearLayout divider = new LinearLayout(context);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(ColorUtil.getColor(R.color.gexin_newspaper_outside_background));
        divider.setTag(dividerTag);
        
        return divider;
    }
    
    private void applyPadding(LinearLayout layout, int padding) {
        
        layout.setPadding(padding, 
                isFirstFullWidth() ? padding : 0, 
                padding, 
                isLastFullWidth() ? padding : 0);
    }
    
    private boolean isFirstFullWidth() {
        return ((GexinPushInfo)items.get(0)).getExtra().equals("1");
    }
    
    private boolean isLastFullWidth() {
        return ((GexinPushInfo)items.get(items.size() - 1)).getExtra().equals("1");
    }
    
    private RelativeLayout createTitleBar() {
        
        int height = (int) context.getResources().getDimension(R.dimen.top_title_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        
        CMTitleBar titleBar = new CMTitleBar(context);
        titleBar.setLayoutParams(params);
        titleBar.setTitle(context.getResources().getString(R.string.gexin_title));
        
        return titleBar;
    }
    
    /**
     * Only extras "1" and "2" trigger a download, matching the rows that show a logo; the item's
     * payload is used as the image URL.
     */
    private void loadImages() {
        
        GexinPushInfo itemData = null;
        for (int i = 0; i < items.size(); ++i) {
            itemData = (GexinPushInfo) items.get(i);
            if (typeOne.equals(itemData.getExtra()) || typeTwo.equals(itemData.getExtra())) {//类型为1或2的才显示图片
                loadImage(itemData.getPayload());
            }
        }
    }
    
    /**
     * Every request reports to the single imageHandler. setImage matches results by file path, so
     * it does not depend on request order.
     */
    private void loadImage(String imageUrl) {
        
        DownloadTask downloadPresenter = new DownloadTask(
                context, 
                imageHandler, 
                DownloadAction.DOWNLOAD_IMAGE_HTTP);
        Bundle params = new Bundle();
        params.putString("url", imageUrl); 
        downloadPresenter.sendRequest(params);
    }
    
    /**
     * Maps the file path to a row, decodes the file, and sets the bitmap on the row's first child
     * only when that child is an ImageView. That child is the banner image or a small row's logo;
     * a logo-less small row starts with its text block and is left alone. An unmatched path or a
     * failed decode changes nothing.
     */
    final void setImage(String imagePath) {
        
        int pos = findItemIndex(imagePath);
        
        if (pos != -1) {
            Bitmap bitmap = decodeBitmap(imagePath);
            View view = null;
            if (bitmap != null) {
                view = findChildView(pos, contentLayout).getChildAt(0);
                if (view != null && view instanceof ImageView) {
                    ((ImageView)view).setImageBitmap(bitmap);
                }
            }
        }
    }
    
    /**
     * Returns the pos-th child that has children of its own, so dividers do not count. Example:
     * with children small, divider, small, divider, banner, pos 2 lands on index 4.
     */
    private ViewGroup findChildView(int pos, ViewGroup parent) {
        
        // counts the non-empty children until pos is reached, then holds that child's index
        int result = 0;
        
        for (int i = 0; i < parent.getChildCount(); ++i) {
            ViewGroup view = (ViewGroup) parent.getChildAt(i);
            
            if (isEmptyGroup(view)) {
                continue;
            }
            
            if (result == pos) {
                result = i;
                break;
            } else {
                ++result;
            }
        }
        
        return (ViewGroup)(parent.getChildAt(result));
    }
    
    private boolean isEmptyGroup(ViewGroup group) {
        return group.getChildCount() == 0;
    }
    
    /**
     * Every result is appended, including null from an unreadable file, and recycleBitmaps skips
     * nulls. The list is recreated if recycleBitmaps already dropped it.
     */
    private Bitmap decodeBitmap(String imagePath) {
        
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        
        if (bitmaps == null) {
            bitmaps = new LinkedList();
        }
        bitmaps.add(bitmap);
        return bitmap;
    }
    
    /**
     * Finds the first item whose payload hashCode, as decimal text, occurs in the path, so
     * matching depends on the file path containing that number. Example: extras "2", "9", "1" put
     * the third item in row 1, because the "9" item made no row. The result is -1 when nothing
     * matches.
     */
    private int findItemIndex(String imagePath) {
        int index = -1;
        // counts the items before i that were given a row by buildLayout
        int row = 0;
        
        for (int i = 0; i < items.size(); ++i) {
            GexinPushInfo item = (GexinPushInfo) items.get(i);
            if (imagePath.contains(String.valueOf(item.getPayload().hashCode()))) {
                index = row;
                break;
            }
            if ("".equals(item.getExtra()) || typeOne.equals(item.getExtra()) || typeTwo.equals(item.getExtra())) {
                ++row;
            }
        }
        
        return index;
    }

    /**
     * Decoded once per view and reused by every banner. The second decodeResource argument is 2 on
     * screens narrower than 480 px and 1 otherwise; getSmallLogo applies the same rule.
     */
    private Bitmap getBigLogo() {
        
        if (bigLogoBitmap == null) {
            if (DeviceInfo.getScreenWidth() < 480) {
                bigLogoBitmap = BitmapLoader.decodeResource(
                        R.drawable.gexin_default_big_logo, 
                        2, 
                        true, 
                        true);
            } else {
                bigLogoBitmap = BitmapLoader.decodeResource(
                        R.drawable.gexin_default_big_logo, 
                        1, 
                        true, 
                        true);
            }
        }
        return bigLogoBitmap;
    }
    
    private Bitmap getSmallLogo() {
        
        if (smallLogoBitmap == null) {
            if (DeviceInfo.getScreenWidth() < 480) {
                smallLogoBitmap = BitmapLoader.decodeResource(
                        R.drawable.gexin_default_small_logo, 
                        2, 
                        true, 
                        true);
            } else {
                smallLogoBitmap = BitmapLoader.decodeResource(
                        R.drawable.gexin_default_small_logo, 
                        1, 
                        true, 
                        true);
            }
        }
        return smallLogoBitmap;
    }    
    
    /**
     * A null logo falls back to a small row, so a "1" item still gets a row. At 720 px the image
     * is 630 wide and 210 high, and the bottom strip is 52 (210 / 4). Children stack in add order,
     * so the title draws over the strip, which draws over the image.
     */
    private View createBigItemView(final GexinPushInfo pushInfo, Bitmap logo) {
        
        if (logo == null) {
            return createSmallItemView(pushInfo, logo);
        }
        
        int imageWidth = screenWidth - (screenWidth / 8);
        int imageHeight = imageWidth / 3;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        layout.setTag(bigLogoTag);
        layout.setOnClickListener(new GexinItemClickListener(context, pushInfo));
        
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView itemLogo = new ImageView(context);
        itemLogo.setLayoutParams(logoParams);
        itemLogo.setImageBitmap(logo);
        itemLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(itemLogo);
        
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight / 4);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ImageView textBg = new ImageView(context);
        textBg.setLayoutParams(params);
        textBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gexin_title_bg));
        layout.addView(textBg);
        
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView itemTitle = new TextView(context);
        itemTitle.setLayoutParams(params);
        itemTitle.setGravity(Gravity.BOTTOM);
        itemTitle.setTextColor(ColorUtil.getColor(R.color.white));
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        itemTitle.setText(pushInfo.getClientId());
        itemTitle.setSingleLine();
        itemTitle.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(itemTitle);
        
        return layout;
    }
    
    /**
     * Height comes from the gexin_item_height dimension, and a sixth of it pads the top and
     * bottom. The logo is square, with a side equal to the height minus both paddings: a height of
     * 90 gives padding 15 and a 60 px logo. The title shows two lines from getClientId, and the
     * description one line from getTaskId.
     */
    private View createSmallItemView(final GexinPushInfo pushInfo, Bitmap logo) {
        
        int height = (int) context.getResources().getDimension(R.dimen.gexin_item_height);
        int vPadding = height / 6;
        int hPadding = screenWidth / 40;
        int imageHeight = height - 2 * vPadding;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        LinearLayout smallLogoLayout = new LinearLayout(context);
        smallLogoLayout.setLayoutParams(params);
        smallLogoLayout.setOrientation(LinearLayout.HORIZONTAL);
        smallLogoLayout.setPadding(0, vPadding, 0, vPadding);
        smallLogoLayout.setTag(smallLogoTag);
        smallLogoLayout.setOnClickListener(new GexinItemClickListener(context, pushInfo));
        
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout itemLayout = new RelativeLayout(context);
        itemLayout.setLayoutParams(itemParams);
        
        itemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView itemTitle = new TextView(context);
        itemTitle.setLayoutParams(itemParams);
        itemTitle.setLines(2);
        itemTitle.setEllipsize(TextUtils.TruncateAt.END);
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        itemTitle.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
        itemTitle.setText(pushInfo.getClientId());
        
        itemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView itemDesc = new TextView(context);
        itemDesc.setLayoutParams(itemParams);
        itemDesc.setSingleLine();
        itemDesc.setEllipsize(TextUtils.TruncateAt.END);
        itemDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        itemDesc.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_Text));
        itemDesc.setText(pushInfo.getTaskId());
        
        
        // With a logo, it is added first so it becomes child 0, which setImage replaces, and the
        // text gets screenWidth / 40 left padding to clear it.
        if (logo != null) {
            itemLayout.setPadding(hPadding, 5, 0, 5); //调整标题文字的边距
            params = new LinearLayout.LayoutParams(imageHeight, LayoutParams.MATCH_PARENT);
            ImageView itemLogo = new ImageView(context);
            itemLogo.setLayoutParams(params);
            itemLogo.setImageBitmap(logo);
            smallLogoLayout.addView(itemLogo);
        } else {
            itemLayout.setPadding(0, 5, 0, 5);
        }
        itemLayout.addView(itemTitle);
        itemLayout.addView(itemDesc);
        smallLogoLayout.addView(itemLayout);

        return smallLogoLayout;
    }
    
    /**
     * Assigned during field initialization, which runs before the constructor body, so loadImages
     * can already pass it to every DownloadTask.
     */
    private Handler imageHandler = new ImageDownloadHandler(this);

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onStop() {
        
    }
    
    /**
     * Recycles each non-null decoded bitmap, then drops the list; the default logos are not in it.
     */
    private void recycleBitmaps() {
        
        Bitmap bm = null;
        for (int i = 0; i < bitmaps.size(); ++i) {
            bm = (Bitmap) bitmaps.get(i);
            if (bm != null) {
                bm.recycle();
            }
        }
        
        bitmaps = null;
    }

    @Override
    public void onDestroy() {
        recycleBitmaps();
    }

}
