/*
 * Binds the BookInfo rows built by RecentlyReadMoreView into recently_read_block_item views.
 * getView inflates a row only when none is recycled and keeps the row's child views in a
 * ViewHolder stored as the view's tag. bindView then fills in the title, author, progress text,
 * read time, cover and badges from that holder. The title's maximum width is recomputed on every
 * bind from the screen width and dimension resources. The items list is the owner's bookItems
 * list; setItems swaps it and release empties it.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.controls.AsyncCoverLoader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.BookInfo;
import com.solraren.client.R;

import java.util.ArrayList;

/**
 * Adapter for the recently read list.
 */
public class RecentlyReadAdapter extends BaseAdapter {
	private final String logTag = "RecentlyReadBlockAdapter";

	protected LayoutInflater inflater;
	protected Context context;
	protected ArrayList items;
	/**
	 * These pixel sizes are read once in the constructor, and bindView subtracts them from the
	 * screen width to cap the title width.
	 */
	private int frontIconX;
	private int textX;
	private int iconWidth;
	private int rightPadding;

	public RecentlyReadAdapter(Context context, ArrayList items, ListView listView) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		iconWidth = (int) this.context.getResources().getDimension(R.dimen.ListItem_networkIcon_width);
		frontIconX = (int) this.context.getResources().getDimension(R.dimen.ListItem1_frontIcon_x);
		textX = (int) this.context.getResources().getDimension(R.dimen.ListItem1_Text1_x);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookInfo item = (BookInfo) items.get(position);

		ViewHolder holder;
		// Only a fresh row needs inflating and view lookups, because a recycled row already
		// carries its holder as its tag.
		if (view == null) {
			// attachToRoot is false because the ListView adds the returned row itself.
			view = inflater.inflate(R.layout.recently_read_block_item, parent, false);

			holder = new ViewHolder(this);
			holder.item = item;
			holder.container = view.findViewById(R.id.vg1);
			holder.textName = (TextView) view.findViewById(R.id.recently_read_block_item_content_name);
			holder.authorName = (TextView) view.findViewById(R.id.recently_read_block_item_author_name);
			holder.chapterName = (TextView) view.findViewById(R.id.recently_read_block_item_chapter_name);
			holder.readTime = (TextView) view.findViewById(R.id.recently_read_block_item_read_time);
			holder.icon = (ImageView) holder.container.findViewById(R.id.recently_read_block_item_icon);
			holder.iconNew =(ImageView) view.findViewById(R.id.recently_read_block_item_iconnew);
			holder.listenIcon=(ImageView) view.findViewById(R.id.recently_read_block_item_listenbook_icon);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The tag must be set before bindView, which reads the holder back from the view.
		view.setTag(holder);
		bindView(view, item);
		// Clears a pressed state that a recycled row may still show from an earlier touch.
		view.setPressed(false);

		return view;
	}

	protected void bindView(View view, BookInfo item) {
		ViewHolder holder;
		holder = (ViewHolder) view.getTag();
		String bookName ="";
		String bookCh ="";
		if(item.title != null){
			bookName = item.title;
		}
		if(item.author != null){
			bookCh = item.author;
		}
		holder.textName.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
		holder.textName.setText(bookName);
		String tc= item.summary;
		// summary holds the book type, and type "5" marks a listening book, which shows the listen
		// icon.
		if(tc.equalsIgnoreCase("5")) {
			holder.listenIcon.setVisibility(View.VISIBLE);
		}else{
			holder.listenIcon.setVisibility(View.GONE);
		}
		holder.authorName.setText(item.status);// 作者
		// item.author holds the progress text built by buildItems, such as a page or a duration,
		// with the author name prefixed for some types.
		holder.chapterName.setText(bookCh);// 章节
		long readTime = item.updateTime;
		// a read time in the future is not shown
		String readTimeText = readTime > System.currentTimeMillis() ? "" : StringUtil.formatTime(readTime);
		holder.readTime.setText(readTimeText);
		Logger.logDebug(logTag, "contentName: " + bookName);

		// isbn holds the big logo; when loadCover returns false, a default cover chosen from the
		// type and title is set instead.
		if (!AsyncCoverLoader.getInstance().loadCover(item.isbn, holder.icon,
			context.getResources().getDimensionPixelSize(R.dimen.ListItem_image_above_width),
			context.getResources().getDimensionPixelSize(R.dimen.ListItem_image_above_height))) {
			holder.icon.setImageDrawable(BookCoverCache.getDefaultCover(item.summary, item.title));
		}

			int currentScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int textNameMaxwidth = 0;

			// A pageCount of 1 shows the update badge, and the title then loses two icon blocks of
			// width instead of one. For example, on a 1080 px screen with iconWidth 40, frontIconX
			// 10 and textX 20, the cap is 1080 - 140 = 940 px, against 1010 px without the badge,
			// less rightPadding in both cases.
			if(item.pageCount==1){ //为1 加 新
				holder.iconNew.setVisibility(View.VISIBLE);
				holder.iconNew.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.book_item_update));
				textNameMaxwidth = currentScreenWidth - ((iconWidth + frontIconX+ textX)*2) - rightPadding;
			}else{
				textNameMaxwidth = currentScreenWidth - (iconWidth + frontIconX+ textX) - rightPadding;
				holder.iconNew.setVisibility(View.GONE);
			}

			holder.textName.setMaxWidth(textNameMaxwidth);		
		

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so rows have no stable id.
		return position;
	}

	/**
	 * buildItems passes the same bookItems list it has just refilled, so this mostly triggers a
	 * redraw.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * onDestroy detaches the adapter from the list before calling this; no row may be requested
	 * afterwards, since getCount and getView read items.
	 */
	public void release() {
		inflater = null;
		context = null;
		if (items != null) {
			items.clear();
			items = null;
			this.notifyDataSetChanged();
		}
	}

}
