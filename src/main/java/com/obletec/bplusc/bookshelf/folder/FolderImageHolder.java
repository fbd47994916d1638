/*
 * Thumbnail for a folder: a vertical layout of two equally weighted rows, each holding two equally
 * weighted ImageViews, filled with the covers of the folder's first four books. init builds the
 * grid once and stores the views in the covers array. bind fills them again on every rebind. It
 * asks AsyncCoverLoader for each cover and falls back to BookCoverCache's default cover when the
 * image is not yet available locally.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookShelfItem;
import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.controls.AsyncCoverLoader;

import java.util.List;

/**
 * 文件夹的缩略图：两行两列显示文件夹中前四本书的封面。
 */
public class FolderImageHolder extends LinearLayout {
    private static final int COLUMNS = 2;

    /**
     * Views are stored row by row: indexes 0 and 1 are the top row, 2 and 3 the bottom row.
     */
    private ImageView[] covers = new ImageView[COLUMNS * COLUMNS];

    public FolderImageHolder(Context context) {
        super(context);
        init(context);
    }

    public FolderImageHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int index = 0;
        for (int row = 0; row < COLUMNS; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (int col = 0; col < COLUMNS; col++) {
                ImageView cover = new ImageView(context);
                cover.setScaleType(ImageView.ScaleType.FIT_XY);
                // Width 0 with weight 1 splits the row equally between the two covers.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(2, 2, 2, 2);
                rowLayout.addView(cover, params);
                covers[index++] = cover;
            }
            addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * 显示文件夹中前四本书的封面，不足四本的位置留空
     */
    public void bind(Context context, FolderBookItem folder) {
        List books = folder.getBooks();
        ViewGroup.LayoutParams holderParams = getLayoutParams();
        // Each cell's target size is half the holder's layout size. MATCH_PARENT (-1) gives 0 and
        // WRAP_CONTENT (-2) gives -1, and either value makes the loader decode at full size.
        int width = holderParams != null ? holderParams.width / COLUMNS : 0;
        int height = holderParams != null ? holderParams.height / COLUMNS : 0;
        for (int i = 0; i < covers.length; i++) {
            ImageView cover = covers[i];
            if (i < books.size()) {
                BookInfo book = ((BookShelfItem) books.get(i)).bookInfo;
                // load returns false when the cover must still be downloaded, so the default cover
                // shows until the download result replaces it.
                if (!AsyncCoverLoader.getInstance().load(book.coverUrl, cover, width, height)) {
                    Drawable d = BookCoverCache.getDefaultCover(book.contentType, book.bookName);
                    cover.setImageDrawable(d);
                }
                cover.setVisibility(VISIBLE);
            } else {
                cover.setImageDrawable(null);
                // INVISIBLE keeps the empty cell's space so the grid stays two by two. The
                // drawable is cleared so a reused view shows no old cover.
                cover.setVisibility(INVISIBLE);
            }
        }
    }
}
