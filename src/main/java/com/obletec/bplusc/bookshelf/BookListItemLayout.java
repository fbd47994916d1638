package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solraren.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * BookListItemLayout container the list item, which contains the three book item layout.
 */
public class BookListItemLayout extends FrameLayout {
	/**
	 * Book item data listener.
	 */
	private BookItemListener listener;
	
	/**
	 * Book item layout in the list item.
	 */
	public List itemLayouts;
	
	/**
	 * Constructor used when creating the list item.
	 */
	public BookListItemLayout(Context context, BookItemListener listener) {
		super(context);
		this.listener = listener;
		initLayout();
	}

	public BookListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public BookListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	
	/**
	 * Initialize container layout.
	 */
	public void initLayout() {
		// AbsListView params, because this row is handed to a list view as an item.
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		addContentLayout();
		
		addBottomDivider();
	}
	
	/**
	 * Add the bottom divide line under the list item.
	 */
	private void addBottomDivider() {
		// Drawn as a full-width 50 px strip pinned to the bottom, above a margin from
		// BookItemSizes.
		ImageView divider = new ImageView(getContext());
		divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookshelf_item_fg));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 50);
		params.bottomMargin = BookItemSizes.getInstance().getDividerBottomMargin() ;
		params.gravity = Gravity.BOTTOM;
		addView(divider, params);
	}
	
	/**
	 * Add the layout which hold the three book layout items.
	 */
	private void addContentLayout() {
		RelativeLayout topLayout = new RelativeLayout(getContext());
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
		
		params.leftMargin = BookItemSizes.getInstance().getRowHorizontalMargin();
		params.rightMargin = BookItemSizes.getInstance().getRowHorizontalMargin();
		addView(topLayout, params);

		// Create three book item layout.
		itemLayouts = new ArrayList();
		// Always exactly three slots, indexed 0 to 2. bindItem and hideItemsFrom rely on this
		// count.
		for (int count = 0; count < 3; count++) {
			addItemLayout(count,topLayout);
		}
	
	}
	
	/**
	 * index must be 0, 1 or 2. Any other value makes itemLayouts.get throw.
	 */
	public BookItemLayout bindItem(BookItemData data, int index, boolean editState) {
		BookItemLayout item = (BookItemLayout) itemLayouts.get(index);
		item.bind(data, editState);
		
		// empty items are hidden while editing
		if (data.itemType == 3 && editState)
			item.setVisibility(View.GONE);
		else
			item.setVisibility(View.VISIBLE);
		
		return item;
	}
	
	/**
	 * Hides slots pos through 2. For example, pos 1 leaves only the first slot visible, and pos 3
	 * or more hides nothing.
	 */
	public void hideItemsFrom(int pos) {
		for (int index = pos; index < 3; index++) {
			BookItemLayout item = (BookItemLayout) itemLayouts.get(index);
			item.setVisibility(View.GONE);
		}
	}
	
	/**
	 * add one book item layout to the list row.
	 */
	private void addItemLayout(int index, RelativeLayout top){
		// Inflated with a null root, so the XML root's layout params are dropped and the params
		// below apply instead.
		BookItemLayout item = (BookItemLayout) LayoutInflater.from(getContext()).inflate(R.layout.local_book_item_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BookItemSizes.getInstance().getItemWidth(),
		      LayoutParams.WRAP_CONTENT);
		
		// Each slot has a fixed width and is pinned left, centered or right, which spaces the
		// three evenly across the row.
		switch (index) {
	        case 0:
	            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	            break;
	        case 1:
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            break;
	        case 2:
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        	break;
	    }
		
		// listener is null when the row was built through an XML constructor.
		item.setListener(listener);
		itemLayouts.add(item);
		top.addView(item, params);
	}
}
