/*
 * Shows the recently read list as a page of the main screen and reloads it from bookmarks. The
 * constructor builds the layout, wires the item click and long-click listeners, and calls
 * loadRecentlyRead. That method lists at once whatever mergeRecentList returns for null marks and,
 * when online, starts a NewBookmarkPresenter that is given handler. buildItems turns each merged
 * SystemBookmark into a BookInfo whose fields the adapter and BlockItemClickListener read with
 * other meanings. updateList switches between the list and the empty text. The flags
 * pullRefreshing and paused decide which loading hint appears, and onDestroy tears everything down
 * and nulls the fields.
 */
package com.obletec.bplusc.recentlyread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.fasciclemanagement.DeleteDialog;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.presenter.NewBookmarkPresenter;
import com.obletec.bplusc.reader.listeningbook.DurationFormatter;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainPageView;
import com.obletec.bplusc.reader.ui.mainscreen.BlockContentView;
import com.obletec.bplusc.reader.ui.mainscreen.BlockViewCallback;
import com.obletec.bplusc.reader.ui.mainscreen.LoadingHint;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.BookInfo;
import com.solraren.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the recently read list.
 */
public class RecentlyReadMoreView extends BaseMainPageView implements BlockViewCallback {

	private final int loadType = 0;

	private LayoutInflater inflater;

	private BlockContentView contentView;
	private LinearLayout contentLayout;
	private BlockListView listView;
	private TextView emptyView;
	private final String logTag = "RecentlyReadMore";

	boolean loading = false;
	boolean pendingLoad =false;
	/**
	 * Sent with every reader intent as PAGE_ID_TAG and BLOCK_ID_TAG.
	 */
	String pageId = "-15";
	String blockId = "-1";
	/**
	 * loadRecentlyRead shows loadingHint only when pullRefreshing is true and paused is false.
	 * refresh picks showLoadingHint over showLogionLoadingHintView when pullRefreshing is true.
	 * onPause and BlockItemClickListener set paused.
	 */
	boolean pullRefreshing = false;
	boolean paused = false;
	DownloadDataManager bookManager;

	/**
	 * The adapter receives this same list object, so buildItems clears and refills it in place.
	 */
	ArrayList bookItems = new ArrayList();
	/**
	 * Written by BlockItemLongClickListener with the long-pressed row position.
	 */
	int selectedPosition;

	RecentlyReadAdapter adapter;
	DeleteDialog optionsDialog;
	protected AdapterView.OnItemLongClickListener longClickListener = new BlockItemLongClickListener(this);
	NewBookmarkPresenter bookmarkLoader;
	/**
	 * Passed to each NewBookmarkPresenter; onDestroy removes its pending messages before nulling
	 * it.
	 */
	Handler handler = new RecentlyReadHandler(this);

	private LoadingHint loadingHint = new ReloadListener(this);
	private LoginTask loginLoadingHint = new RefreshTask(this);

	public RecentlyReadMoreView(SuperAbstractActivity activity, HashMap extras) {
		super(activity, activity);
		inflater = LayoutInflater.from(mParent);
		contentLayout = (LinearLayout) inflater.inflate(R.layout.bookstore_montly_pay_more, null);
		listView = (BlockListView) contentLayout.findViewById(R.id.bookstore_monthly_pay_more_list);
		contentView = new BlockContentView(mParent, contentLayout, listView, this);
		bookManager = DownloadDataManager.getInstance();
		
        try {
            // The flag is looked up by name, so on a platform without the field,
            // NoSuchFieldException is caught and the window flags stay unchanged.
            Field filed = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            int flag_needs_menu_key = filed.getInt(null);
            mParent.getWindow().addFlags(flag_needs_menu_key);
        } catch (NoSuchFieldException ex) {
            // field not available
        } catch (IllegalAccessException ex) {
        }
        
		resetFlags();

		// This must run before loadRecentlyRead, because updateList only toggles visibility once
		// listView and emptyView are found. The adapter is still null here, so the list gets it
		// from updateList.
		initListView();
		
	

		removeAllViews();
		addView(contentView);
		
		showCancelView();
		
		loadRecentlyRead();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		

	}

	@Override
	public void onPause() {
		super.onPause();
		if (listView != null) {
			listView.destroyDrawingCache();
		}
		
		// Both flags are set so that a later loadRecentlyRead does not show the loading hint.
		pullRefreshing = true;
		paused = true;
	
	}
	
	@Override
	public void onDestroy() {
		super.clear();

		Logger.logDebug(logTag, "zxc onDestroy()");
		removeAllViews();

		// The list drops the adapter before adapter.release nulls its items, so the list never
		// queries a released adapter.
		if (listView != null) {
			listView.destroyDrawingCache();
			listView.setAdapter(null);
			listView = null;
		}

		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		// Clearing the queue keeps late results from reaching this view after its fields are
		// nulled.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (contentView != null) {
			contentView.removeAllViews();
			contentView.release();
			contentView.setBackgroundDrawable(null);
			contentView = null;
		}

		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout.setBackgroundDrawable(null);
			contentLayout = null;
		}

		if (optionsDialog != null) {
			optionsDialog.dismiss();
			optionsDialog.release();
			optionsDialog = null;
		}

		if (bookItems != null) {
			bookItems.clear();
			bookItems = null;
		}

		inflater = null;
		bookManager = null;
		emptyView = null;
		pageId = null;
		blockId = null;
		longClickListener = null;
		setBackgroundDrawable(null);

		if (bookmarkLoader != null) {
			bookmarkLoader.cancel();
			bookmarkLoader = null;
		}

		// Force to GC
		System.gc();
	}

	private void resetFlags() {
		loading = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initListView() {
		listView = (BlockListView) contentLayout.findViewById(R.id.bookstore_monthly_pay_more_list);
		listView.setOnItemClickListener(new BlockItemClickListener(this));
		listView.setOnItemLongClickListener(longClickListener);
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		mParent.registerForContextMenu(listView);
		emptyView = (TextView) contentLayout.findViewById(R.id.data_empty);
	}

	public void showOptionsDialog(){
		
		// A new DeleteDialog is made for every long press; it sits at the bottom at 95% opacity
		// and dims what lies behind it by 25%.
		optionsDialog = null;
		optionsDialog = new DeleteDialog(mParent, new DeleteItemListener(this));
		Window window = optionsDialog.getWindow();
		WindowManager.LayoutParams wl = optionsDialog.getWindow()
				.getAttributes();
		wl.alpha = 0.95f;
		wl.dimAmount = 0.25f;
		window.setGravity(Gravity.BOTTOM);
		optionsDialog.getWindow().setAttributes(wl);
		optionsDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		optionsDialog.show();
		optionsDialog.setCanceledOnTouchOutside(true);
		
	}

	public void loadRecentlyRead() {
		hideAllHints();
		hideCancelView();

		// Rebuilding with null marks fills the list before any network request is made.
		updateList(null);
		if (NetworkState.getInstance().isConnected()) {
			if (pullRefreshing && !paused) {
				showLoadingHint(loadingHint);
			}

			loading = false;

			// Any earlier loader is cancelled first, so only the newest bookmark request runs.
			if (bookmarkLoader != null) {
				bookmarkLoader.cancel();
				bookmarkLoader = null;
			}

			bookmarkLoader = new NewBookmarkPresenter(mParent, handler);
			Bundle bundle = new Bundle();
			bookmarkLoader.start(bundle);

			String serviceUrl = AppConfig.serviceUrl + (AppConfig.serviceCode + 7);
			ErrorReporter.getInstance().reportMessage(mParent,
					new ErrorInfo("Service", serviceUrl, null), null,
					"send GetNewBookmark for systembookmark");
			Analytics.trackEvent("time_recentReadHomeLoad");
		}
		// The result is set to RESULT_CANCELED after every load, online or not.
		mParent.setResult(Activity.RESULT_CANCELED);
	}

	public void hideAllHints() {
		setProgressVisible(false);
		hideLoadingHint();
		hideLogionLoadingHintView();
	
	}

	@Override
	public void refresh() {
		// When offline, a toast reports the network error and the list is rebuilt without server
		// bookmarks.
		if (!NetworkState.getInstance().isConnected()) {
			hideAllHints();
			Toast.makeText(mParent, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			updateList(null);
		} else {
			hideLogionLoadingHintView();
			if (pullRefreshing) {
				showLoadingHint(loadingHint);
			} else {
				showLogionLoadingHintView(loadingHint);
			}
			// The flag is cleared after the hint is chosen, so only the first refresh after a
			// pause or an offline pull uses showLoadingHint.
			pullRefreshing = false;

			loading = false;

			if (bookmarkLoader != null) {
				bookmarkLoader.cancel();
				bookmarkLoader = null;
			}

			bookmarkLoader = new NewBookmarkPresenter(mParent, handler);
			Bundle bundle = new Bundle();
			bookmarkLoader.start(bundle);
			super.refresh();

		}
	}

	public void updateList(List marks) {
		try {
			// Errors while building are printed and ignored, so the visibility below still
			// reflects whatever items were added before the failure.
			buildItems(marks);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (listView != null && emptyView != null) {
			// An empty list hides the ListView and shows the no-history text. Otherwise the
			// adapter is attached again, which also covers the first build, when initListView had
			// no adapter to set.
			if (bookItems == null || bookItems.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(R.string.data_null_no_history);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
			}
		}
	}

	private void buildItems(List marks) {

		if (bookItems == null) {
			bookItems = new ArrayList();
		} else {
			bookItems.clear();
		}

		// marks is null when called from loadRecentlyRead and from the offline refresh.
		RecentlyReadManager manager = new RecentlyReadManager();
		List tmpList = manager.mergeRecentList(marks);

		// Convert each bookmark to a BookInfo item.
		for (int i = 0; i < tmpList.size(); i++) {
			BookInfo item = new BookInfo();
			SystemBookmark systemBook = (SystemBookmark)tmpList.get(i);
			// A null book id becomes "", which BlockItemClickListener treats as a local file
			// opened by path.
			if (systemBook.getBookId() == null) {
				systemBook.setBookId("");
			}
			item.bookId = systemBook.getBookId() + "|" + systemBook.getChapterId();
			item.summary = systemBook.getBookType();
			item.title = systemBook.getBookName();
			int type = StringUtil.toInt(systemBook.getBookType());
			int nPageNum = 0;
			if (5 == type) {
				// For listening books the page number is divided by 1000 before it is formatted as
				// a duration, so 125000 gives 125, and a null value gives 0.
				nPageNum = systemBook.getPageNumber() == null ? 0 : systemBook.getPageNumber().intValue();
				item.author = systemBook.getAuthorName() + "   "
						+ DurationFormatter.format(mParent, nPageNum / 1000);
			}
			else if (3 == type) {
				systemBook.setPageNumber(systemBook.getPageNumber());
				item.author = mParent.getString(R.string.book_mark_page_name_1) + systemBook.getPageNumber() + mParent.getString(R.string.book_mark_page_name_2);
			}
			else if (2 == type || 6 == type) {
				// Comics show the stored page number plus one, so 0 becomes page 1, and a null
				// page number shows 0.
				nPageNum = systemBook.getPageNumber() == null ? 0 : systemBook.getPageNumber().intValue() + 1;
				item.author = systemBook.getAuthorName() + " " + mParent.getString(R.string.book_mark_page_name_1) + nPageNum + mParent.getString(R.string.book_mark_page_name_2);
			}
			else {
				item.author = systemBook.getAuthorName();
			}
			// coverUrl and contentId hold the book id, publishDate the chapter id, publisher and
			// isbn the small and big logos, summary the type and status the author.
			item.coverUrl = systemBook.getBookId();
			item.contentId = systemBook.getBookId();
			item.publishDate = systemBook.getChapterId();
			// A null page number becomes the text "null", which the click listener fails to parse
			// and replaces with 0.
			item.category = String.valueOf(systemBook.getPageNumber());
			item.publisher = systemBook.getSmallLogo();
			item.isbn = systemBook.getBigLogo();
			item.pageCount=StringUtil.toInt(systemBook.getPageCount());
			
			item.status = systemBook.getAuthorName();
			item.updateTime = systemBook.getReadTime();

			bookItems.add(item);
			Logger.logDebug("devtrace", "<RecentlyReadMore> item name: " + systemBook.getBookName());
		}

		// The adapter is created once with bookItems, and later builds only notify it.
		if (adapter == null) {
			adapter = new RecentlyReadAdapter(mParent, bookItems, listView);
		} else {
			adapter.setItems(bookItems);
		}
	}

	/**
	 * context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds one item with id 0, the only id onContextItemSelected switches on.
		menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
	}

	/**
	 * context menu selected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = null;
		try {
			// A menuInfo of another type is logged and reported with service offset 2, and the
			// event is left unhandled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Logger.logError(logTag, "bad menuInfo", e);
			String serviceUrl2 = AppConfig.serviceUrl + (AppConfig.serviceCode + 2);
			ErrorReporter.getInstance().reportException(mParent,
					new ErrorInfo("Service", serviceUrl2, null), null, e);
			return false;
		}
		BookInfo selectedBookInfo = (BookInfo) adapter.getItem(info.position);
		switch (item.getItemId()) {
		case 0:
			return true;
		}

		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key returns false without reaching super. Back closes the activity and is still
		// passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			}
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeScreen();
		}

		return super.dispatchKeyEvent(event);
	}

	public void closeScreen() {
		hideAllHints();
		mParent.finish();
	}

	public void setProgressVisible(boolean value) {
		if (contentView != null) {
			contentView.setProgressVisible(value);
		}
	}

	@Override
	public void onStop() {
	}

	/**
	 * BlockViewCallback - pull to refresh
	 */
	@Override
	public void pullRefreshStart() {
		// The flag stays true when offline, so the next refresh uses showLoadingHint. When online,
		// it is cleared and a new bookmark load replaces any running one.
		pullRefreshing = true;

		if (!NetworkState.getInstance().isConnected()) {
			hideAllHints();
			Toast.makeText(mParent, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
		} else {
			pullRefreshing = false;

			loading = false;

			if (bookmarkLoader != null) {
				bookmarkLoader.cancel();
				bookmarkLoader = null;
			}

			bookmarkLoader = new NewBookmarkPresenter(mParent, handler);
			Bundle bundle = new Bundle();
			bookmarkLoader.start(bundle);

		}

	}

}
