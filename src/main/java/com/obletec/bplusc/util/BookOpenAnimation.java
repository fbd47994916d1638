/*
 * Activity that shows a book cover full screen and animates it shrinking onto the shelf item's
 * rectangle, then finishes. The cover bitmap is read from the image directory file named by the
 * image_path extra. The target rectangle comes from an int array extra; with fewer than four
 * values, the screen finishes at once.
 */
package com.obletec.bplusc.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Closing a book opened from the shelf: its cover (image_path, a file in the image cache) shrinks
 * from the whole screen into the shelf item (bookshelf_item_location: x, y, width, height), then
 * the screen closes.
 */
public class BookOpenAnimation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        String image = getIntent().getStringExtra("image_path");
        Bitmap bitmap = image != null ? BitmapFactory.decodeFile(StoragePaths.getImageDir() + "/" + image) : null;
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
        } else {
            // A missing path or an undecodable file still shows a solid block, so the animation
            // has something to move.
            cover.setBackgroundColor(0xff8b5a2b);
        }
        root.addView(cover);
        setContentView(root);

        int[] location = getIntent().getIntArrayExtra("bookshelf_item_location");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (location == null || location.length < 4) {
            finish();
            return;
        }
        // Scaling from the top-left corner makes the translation place that corner exactly at (x,
        // y). Example: on a 1080x1920 screen, an item 270x480 gives a scale of 0.25 on both axes.
        cover.setPivotX(0);
        cover.setPivotY(0);
        cover.animate().translationX(location[0]).translationY(location[1])
                .scaleX((float) location[2] / dm.widthPixels).scaleY((float) location[3] / dm.heightPixels)
                .setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                        // Called after finish to suppress the default closing transition.
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }
}
