/*
 * Feeds local search results to a grid, where each entry's bookInfo fills a cell with a name, a
 * framed cover and a click foreground. getView inflates a cell once, sizes its frame and caches
 * its views in a GridItemViewHolder tag. setBookImage then asks AsyncCoverLoader for the cover and
 * falls back to BookCoverCache's default cover.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.controls.AsyncCoverLoader;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

import java.util.List;

/**
 * 本地搜索页面书籍GridView的Adapter
 * 
 */
public class LocalSearchGridViewAdapter extends BaseAdapter {
	/**
	 * 数据源
	 */
	private List books = null;
	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public LocalSearchGridViewAdapter(Context context, List books) {
		this.context = context;
		// The caller's list is kept by reference and unfiltered, so changes to it show up at the
		// next getCount or getView.
		this.books = books;
		AppConfig.init(context);
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GridItemViewHolder holder = null;

		BookInfo book = ((BookShelfItem) this.books.get(position)).bookInfo;
		// An entry without bookInfo yields a null view for that position.
		if (book == null) {
			view = null;
		} else {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.local_search_gridview_item,
						null);
				holder = new GridItemViewHolder(this);
				holder.bookName = (TextView) view.findViewById(R.id.book_name);
				holder.bookImage = (ImageView) view.findViewById(R.id.book_image);
				holder.bookImageFrame = (ImageView) view.findViewById(R.id.book_image_frame);
				holder.bookImageClickForeground = (ImageView) view
						.findViewById(R.id.book_image_click_foreground);

				// The frame is set to the image size plus the BookItemSizes padding on each axis,
				// and the cast requires its parent to be a FrameLayout. Sizing happens only at
				// inflation, so recycled cells keep the size they were given.
				FrameLayout.LayoutParams framelayoutParams = (FrameLayout.LayoutParams) holder.bookImageFrame
						.getLayoutParams();
				framelayoutParams.width = context.getResources().getDimensionPixelSize(
						R.dimen.local_search_book_image_width)
						+ BookItemSizes.getInstance().getPadding();
				framelayoutParams.height = context.getResources().getDimensionPixelSize(
						R.dimen.local_search_book_image_height)
						+ BookItemSizes.getInstance().getPadding();
				holder.bookImageFrame.setLayoutParams(framelayoutParams);

				view.setTag(holder);
			} else {
				holder = (GridItemViewHolder) view.getTag();
			}

			// An invisible book blanks the text, the cover and both backgrounds, so a recycled
			// cell shows nothing left over from an earlier book.
			if (book.visible) {
				holder.bookName.setText(book.bookName);
				holder.bookImageFrame.setBackgroundResource(R.color.e7e7e7);
				holder.bookImageClickForeground
						.setBackgroundResource(R.drawable.book_item_click_background);
				setBookImage(book, holder);
			} else {
				holder.bookName.setText(null);
				holder.bookImage.setImageDrawable(null);
				holder.bookImageFrame.setBackgroundResource(0);
				holder.bookImageClickForeground.setBackgroundResource(0);
			}

		}

		return view;
	}

	private void setBookImage(BookInfo book, GridItemViewHolder holder) {
		try {
			ImageView imageView = holder.bookImage;
			int imageWidth = context.getResources().getDimensionPixelSize(
					R.dimen.local_search_book_image_width);
			int imageHeight = context.getResources().getDimensionPixelSize(
					R.dimen.local_search_book_image_height);

			// When loadCover returns false, the default cover made from the book's id and name is
			// set at once.
			if (!AsyncCoverLoader.getInstance().loadCover(book.coverUrl, imageView, imageWidth,
					imageHeight)) {
				imageView.setImageDrawable(BookCoverCache.getDefaultCover(book.bookId,
						book.bookName));
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is only logged, leaving whatever image the view already held.
			Logger.error("xr", "[LocalSearchGridViewAdapter] setBookImage OutOfMemoryError");
		}
	}

	@SuppressWarnings("unchecked")
	public void setBooks(List books) {
		// Only swaps the reference; observers aren't notified here.
		this.books = books;
	}

}
