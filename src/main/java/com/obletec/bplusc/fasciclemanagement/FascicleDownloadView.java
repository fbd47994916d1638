/*
 * Screen that lists the download tasks of one book, lets the user open, start, pause or delete
 * items, and starts or pauses all pending items at once. The constructor queries the store,
 * registers two broadcast receivers and builds the adapter before inflating the list, so the
 * adapter exists when it is attached. Download broadcasts arrive in DownloadStateReceiver, which,
 * like deleteItem and onResume, recounts item states to set the title bar and the downloadAllMode
 * and allFinished flags that toggleBatchDownload reads. Batch start and pause run on worker
 * threads and share static busy flags.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BottomDialog;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.downloadmanager.DownloadActionListener;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.CancelCallback;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.ViewFlags;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FascicleDownloadView extends FrameLayout implements DownloadActionListener {

	Context context;

	/**
	 * Options dialog opened on long click; DeleteDismissListener nulls it before deleting.
	 */
	DeleteDialog optionsDialog;
	LoadingDialog progressDialog;
	private BookInfo selectedData;
	/**
	 * Current rows as queried from the download store; replaced by refreshList and recounted by
	 * deleteItem and DownloadStateReceiver.
	 */
	List downloadList;
	/**
	 * Items deleted during this visit; filled by deleteItem and cleared in onStop.
	 */
	private List removedList;
	volatile  FascicleAdapter adapter;
	
	/**
	 * Static, so all instances share them. While a start run has batchDownloading set,
	 * toggleBatchDownload launches no pause run, and batchPausing blocks a start run the same way.
	 */
	private static volatile boolean batchDownloading;
	private static volatile boolean batchPausing;
	CMTitleBar titleBar ;
	
	/**
	 * Row index from the last long click, read when the delete dialog confirms.
	 */
	int selectedPosition;
	BookInfo bookData;
	
	private LayoutInflater inflater;
	private View contentView;
	private ListView listView;
	DownloadDataManager downloadManager;
	/**
	 * Failed download requests in the current batch start; reset by startAllDownloads and raised
	 * by FascicleMessageHandler.
	 */
	int failedCount;
	private final String comicType = "2" ;
	private final String listenType = "5";
	private final String imageType = "6";
	
	private final int defaultCount = 0;
	/**
	 * Raised for a paused item here, or for a paused or failed one by DownloadStateReceiver; no
	 * shown code sets it back to false.
	 */
	boolean hasPausedTask;
	/**
	 * Armed after a batch start so FascicleMessageHandler shows the unordered-book toast at most
	 * once per batch.
	 */
	boolean pendingUnorderToast = false;

	protected BroadcastReceiver playCompleteReceiver = null;
	
	/**
	 * True when the batch button should start everything, false when it should pause;
	 * toggleBatchDownload flips it on each press.
	 */
	boolean downloadAllMode;
	public boolean allFinished;
	/**
	 * Field initializers run before the constructor body, so these listeners, messageHandler and
	 * downloadReceiver already exist when initData runs.
	 */
	protected AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(this);
	
	private BottomDialog bookshelfItem = null;
	private AdapterView.OnItemClickListener itemClickListener =  new ItemClickListener(this);
	private CancelCallback itemMenu = new DownloadCancelListener(this);

	/**
	 * Order matters: initData builds the adapter that initViews attaches to the ListView. The
	 * context must be a FascicleActivity, since both methods cast it.
	 */
	public FascicleDownloadView(Activity context, BookInfo bookData) {
		super(context);
		this.context = context;
		this.bookData = bookData;

		initData();
		
		initViews();
		// Resetting the shared static flags lets this screen start a batch even if an earlier
		// instance left one set.
		batchDownloading = false;
		batchPausing = false;
	}

	private void initData() {
		// downloadReceiver is already non-null here because field initializers ran first.
		registerDownloadReceiver();	
		removedList = new ArrayList();
		// Must be set before queryDownloadList uses it.
		downloadManager = DownloadDataManager.getInstance();
		downloadList = queryDownloadList();
		// Also turns a null query result into an empty list, so the code below does not meet a
		// null list.
		checkPausedTasks();
		registerPlayCompleteReceiver();
		
		// An empty book finishes the activity, but construction continues, so the view is still
		// fully built.
		if(downloadList == null || downloadList.size() == 0) {
			((FascicleActivity) context).finish();
		}
		
		adapter = new FascicleAdapter(this.context, downloadList, true);
		adapter.setActionListener(this);
	}

	private void registerPlayCompleteReceiver() {
		IntentFilter playcompletefilter = new IntentFilter();
		// Either action triggers PlayCompleteReceiver, which refreshes the adapter.
		playcompletefilter.addAction("com.solraren.client.listeningbook.palyedcomplete");
		playcompletefilter.addAction("com.solraren.client.listeningbook.servicepalyedcomplete");
		playCompleteReceiver = new PlayCompleteReceiver(this);
		if (context != null) {
			context.registerReceiver(playCompleteReceiver, playcompletefilter);
		}
	}

	private void initViews() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.fascicle_download_list, null);
		addView(contentView);	
		titleBar = (CMTitleBar) contentView.findViewById(R.id._title_bar);
		listView = (ListView)contentView.findViewById(R.id.fascicle_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(longClickListener);
		((FascicleActivity) context).registerForContextMenu(listView);
		
		// hasPausedTask was computed in initData, which runs before this; the global flag is only
		// raised here, never cleared.
		if(hasPausedTask){
			ViewFlags.hasPausedDownload = true;
		}
	}
	
	/**
	 * Only DOWNLOAD_PAUSE counts here; failed items raise hasPausedTask only when a broadcast
	 * reports them.
	 */
	private void checkPausedTasks() {
		if(downloadList == null) {
			downloadList = new ArrayList();
		}
		for(int i=0;i<downloadList.size();i++){
			BookInfo data = (BookInfo) downloadList.get(i);
			if(data.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal()) {
				hasPausedTask = true;
			}
		}
	}
	
	/**
	 * Shows the delete options as a dimmed sheet at the bottom of the screen; confirming goes
	 * through DeleteDismissListener to deleteItem(selectedPosition).
	 */
	public void showOptionsDialog(BookInfo item) {
		optionsDialog = null;
		optionsDialog = new DeleteDialog(context, selectedData,
				new DeleteDismissListener(this));
		Window window = optionsDialog.getWindow();
		WindowManager.LayoutParams wl = optionsDialog.getWindow().getAttributes();
		// Window is 95% opaque with the background dimmed to a quarter; the FLAG_DIM_BEHIND added
		// below makes dimAmount take effect.
		wl.alpha = 0.95f;
		wl.dimAmount = .25f;
		window.setGravity(Gravity.BOTTOM);
		optionsDialog.getWindow().setAttributes(wl);
		optionsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		optionsDialog.show();
		optionsDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Returns false without calling super, so no key event reaches child views and every event is
	 * reported as unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	/**
	 * Runs on a StartAllRunnable thread in two passes: the first counts paused or failed items,
	 * the second restarts each of them and tags notification flags so only a few tasks touch the
	 * notification. Unordered items go through requestDownload with messageHandler; ordered ones
	 * get a start action.
	 */
	final void startAllDownloads() {
		List downloading = adapter.getItems();
		failedCount = 0;
		batchDownloading = true;
		// With nothing to download the busy flag is cleared at once, so the toggle is not blocked.
		if ((downloading == null) || (downloading.size() == 0)) {
			batchDownloading = false;
			return;
		}

		try {
			int pendingCount = 0;
			Iterator it = downloading.iterator();
			while(it.hasNext()) {
				BookInfo temp = (BookInfo)it.next();
				if ((temp.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
						|| (temp.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal())) {
					pendingCount++;
				}
			}
			int countIndex = 0;
			Iterator itr = downloading.iterator();
			while(itr.hasNext()) {
				BookInfo data = (BookInfo)itr.next();
				if ((data.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
						|| (data.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal())) {
					Logger.info("batchDownload", data.bookName+data.chapterName + " begin to download!");
					data.batchMode = true;
					data.batchFirst = false;
					// every tenth task updates the notification
					if (countIndex % 10 == 0) {
						data.updateNotice = true;
						if (countIndex == 0) {
							data.sendNotice = true;
							data.batchFirst = true;
							if (pendingCount != 1) {
								data.batchHasMore = true;
							}
						} else {
							data.sendNotice = false;
						}
					} else if (countIndex == (pendingCount -1)) {
						data.updateNotice = true;
						data.sendNotice = false;
					} else {
						data.updateNotice = false;
						data.sendNotice = false;
					}
					
					if(!data.ordered){
						DownloadManager.getInstance().requestDownload(this.context, data, messageHandler, 1);
					}
					else {
						DownloadManager.getInstance().sendAction(this.context, data, DownloadAction.DOWNLOAD_START);
					}
					countIndex++;
				}
			}
			
			// Set only after the loop completes; an exception skips it.
			pendingUnorderToast = true;
		} catch (Exception e) {
			//do nothing;
		}
		// Cleared even after an exception, so the toggle can launch a pause run again.
		batchDownloading = false;
	}
	
	/**
	 * Runs on a PauseAllRunnable thread and pauses every starting or waiting item. It uses the
	 * same two-pass count and notice tagging as startAllDownloads but without batchFirst. Each
	 * item is marked DOWNLOAD_PAUSE locally before the pause action is sent.
	 */
	final void pauseAllDownloads() {
		List downloading = adapter.getItems();
		batchPausing = true;
		try {
			int downloadingCount = 0;
			Iterator itt = downloading.iterator();
			while(itt.hasNext()) {
				BookInfo temp = (BookInfo)itt.next();
				if ((temp.downloadState ==  DownloadState.DOWNLOAD_STARTING.ordinal())
						|| (temp.downloadState ==  DownloadState.DOWNLOAD_WAIT.ordinal())){
					downloadingCount++;
				}
			}
			int countIndex = 0;
			Iterator it = downloading.iterator();
			while(it.hasNext()) {
				BookInfo data = (BookInfo) it.next();
				if ((data.downloadState ==  DownloadState.DOWNLOAD_STARTING.ordinal())
						|| (data.downloadState ==  DownloadState.DOWNLOAD_WAIT.ordinal())) {
					data.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
					if (countIndex % 10 == 0) {
						data.updateNotice = true;
						if (countIndex == 0) {
							data.sendNotice = true;
							if (downloadingCount != 1) {
								data.batchHasMore = true;
							}
						} else {
							data.sendNotice = false;
						}
					} else if (countIndex == (downloadingCount -1)) {
						data.updateNotice = true;
						data.sendNotice = false;
					} else {
						data.updateNotice = false;
						data.sendNotice = false;
					}
					if (data.sendNotice) {
						Logger.debug("batchTrace", data.chapterName + "send notice");
					} else {
						Logger.debug("batchTrace", data.chapterName + "donot send notice");
					}
					countIndex++;
					DownloadManager.getInstance().sendAction(this.context, data, DownloadAction.DOWNLOAD_PAUSE);
				}
			}
		} catch (Exception e) {
			//do nothing;
		}
		// Reset after exceptions too, since they are swallowed above.
		batchPausing = false;
	}
	
    /**
     * Shown when a finished item's file is missing. It reuses the bookstore dialog layout with its
     * checkbox hidden and offers a download button handled by DownloadClickListener and a cancel
     * button that only dismisses.
     */
    public void showDeleteDialog(final BookInfo data ,final int position) {
    	
    	View view = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);

		String title = context.getResources().getString(R.string.book_reader_exit_remind);
      
	    TextView titlle = (TextView) view.findViewById(R.id.TitleText);
		titlle.setText(title);
		
		TextView contentTextView = (TextView) view.findViewById(R.id.DialogText);
		contentTextView.setTextColor(ColorUtil.getColor(R.color.content_text_color));	

		
		RelativeLayout checkBoxParentLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
		contentTextView.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));
		checkBoxParentLayout.setVisibility(View.GONE);
		ReaderDialog builder = new ReaderDialog(context, 0, 2);	
		
		builder.setBodyView(view)
				.setPositiveButton(R.string.button_download,new DownloadClickListener(this, builder, data))
				.setNegativeButton(R.string.button_cancel, new DialogCancelListener(this, builder));
		builder.show();
	}    
  
	/**
	 * Maps contentType to a reader: comic and image types both open ComicReader, the listen type
	 * opens ListeningBookActivity, and any other type yields null, which ItemClickListener
	 * ignores. Each branch logs its own analytics event.
	 */
	final Intent buildReaderIntent(BookInfo data) {

		Intent intent = null;
		
		if(comicType.equals(data.contentType)){
			intent = new Intent(context,
					ComicReader.class);
			Analytics.onEvent(context,
					"bookshelf_clickBooks_enterReaderPage",
					"bookshelf_clickBooks_enterReaderPage_comicReader");
			
		} else if(imageType.equals(data.contentType)){
			intent = new Intent(context,
					 ComicReader.class);
			Analytics.onEvent(context,
					"bookshelf_clickBooks_enterReaderPage",
					"bookshelf_clickBooks_enterReaderPage_imageReader");
			
		} else if(listenType.equals(data.contentType)){
			intent = new Intent(context,
					ListeningBookActivity.class);
			intent.putExtra("fromBookShelf", true);
			intent.putExtra("isFromFascicle", true);
			Analytics.onEvent(context,
					"bookshelf_clickBooks_enterReaderPage",
					"bookshelf_clickBooks_enterReaderPage_listenReader");
		}

		if (intent != null) {
			intent.putExtra("CONTENT_ID_TAG", data.contentId);
			// Optional extras are skipped for an empty chapterId or bookName, a chapterNum of -1
			// and a null logo; a null chapterId or bookName is still put, because only the empty
			// string is excluded.
			if (!"".equals(data.chapterId)) {
				intent.putExtra("CHAPTER_ID_TAG", data.chapterId);
			}
			if (data.chapterNum != -1) {
				intent.putExtra("CHAPTER_NUM_TAG", data.chapterNum);
			}
			if (!"".equals(data.bookName)) {
				intent.putExtra("BOOKNAME_TAG", data.bookName);
			}
			if (data.bigLogo != null) {
				intent.putExtra("BIG_LOGO_TAG", data.bigLogo);
			}

			intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
		}
		return intent;

	}

	
	/**
	 * Selects rows whose Path column equals the book's contentId, ordered by the SortOrder column.
	 */
	private List queryDownloadList() {
		String whereClause = DownloadDao.Properties.Path.columnName + " = ? ";
		return downloadManager.queryTasks(whereClause, new String[]{ bookData.contentId }
		,DownloadDao.Properties.SortOrder.columnName ,false);
	}
	
	/**
	 * Removes one row everywhere: the adapter entry, the file on disk and the store record. It
	 * sends a delete action only for starting or waiting tasks. The data is read before removeItem
	 * because position refers to the list before removal.
	 */
	void deleteItem(int position) {
		BookInfo data = adapter.getData(position);
		adapter.removeItem(position);
		HttpUtils.deleteFile(data.filePath);
		long id = data.id;
		DownloadStore downloadStore = DownloadStore.getInstance();
		downloadStore.deleteById(id);
		if (data.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()
				|| data.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()) {
			DownloadManager.getInstance().sendAction(context, data, DownloadAction.DOWNLOAD_DELETE);
		}
		
		removedList.add(data);
		// Deleting the last row closes the activity, yet the recount below still runs.
		if((adapter.getItems().size()) == 0){
			((FascicleActivity) context).finish();
		}
		
		// failCount tallies finished items and waitingCount tallies starting or waiting ones.
		int failCount = 0;
		int waitingCount = 0;
		for(Object o : downloadList){
			BookInfo bookInfo = (BookInfo) o;
			if(bookInfo.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()){
				failCount++;
			}
			if(bookInfo.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal() 
					|| bookInfo.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()) {
				waitingCount++;
			}
		}
		
		// Example: two finished and one waiting gives 3 == 1 + 2 without all finished, so the
		// title bar stops playing and the next toggle pauses. Any paused item breaks the sum and
		// selects start mode. An empty list counts as all finished.
		if(downloadList.size() == (waitingCount + failCount))	{	
			if(downloadList.size() == failCount) {
				titleBar.setPlaying(true);
				allFinished = true;
			}
			else {
				allFinished = false;
				titleBar.setPlaying(false);
				downloadAllMode = false;
			}		
		}
		else {
			allFinished = false;
			titleBar.setPlaying(true);
			downloadAllMode = true;
		}
	}

	/**
	 * Re-registers the download receiver, reloads rows from the store, then recomputes the toggle
	 * state from them.
	 */
	@Override
	public void onResume() {
		registerDownloadReceiver();
		refreshList();
		updateSelectionState();
	}
	
	/**
	 * Any paused or failed item sets the title bar to playing and puts the toggle in start mode;
	 * otherwise it sets not playing and pause mode. When every item is finished, including on an
	 * empty list, allFinished is set and downloadAllMode is left as it was.
	 */
	private void updateSelectionState() {

		boolean hasDownLoadFail = false;
		allFinished = false;
		int finishCount = 0;
		
		for(Object o : downloadList){
			BookInfo bookInfo = (BookInfo) o;
			if(bookInfo.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal() 
					|| bookInfo.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal()){
				hasDownLoadFail = true;
			}
			
			if(bookInfo.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()){
				finishCount++;
			}
		}
		
		if(finishCount == downloadList.size()){
			allFinished = true;
			titleBar.setPlaying(true);
		}else{
			if(hasDownLoadFail) {
				titleBar.setPlaying(hasDownLoadFail);
				downloadAllMode = true;
			}
			if(!hasDownLoadFail) {
				titleBar.setPlaying(hasDownLoadFail);
				downloadAllMode = false;
			}
		}
	}
	
	/**
	 * A null query result leaves downloadList null and the adapter untouched; otherwise the
	 * adapter is refilled and reattached to redraw the list.
	 */
	private void refreshList() {
		downloadList = null;
		downloadList = queryDownloadList();
		if(downloadList != null) {
			adapter.clearItems();
			adapter.setItems(downloadList);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
		// Clears the per-visit deletion record and closes any showing progress dialog.
		removedList.clear();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss2();
		}
	}

	/**
	 * The null checks cover receivers that were never created; called from onDestroy.
	 */
	public void unregisterReceivers() {
	    if (downloadReceiver != null && context != null) {
		    context.unregisterReceiver(downloadReceiver);
	    }
		if (playCompleteReceiver != null && context != null) {
			context.unregisterReceiver(playCompleteReceiver);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceivers();
	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * view; startAllDownloads passes it to requestDownload.
	 */
	Handler messageHandler = new FascicleMessageHandler(this);
	
	/**
	 * Per-row start from the adapter: unordered items are requested without a handler, while
	 * ordered items are marked starting before the start action is sent.
	 */
	@Override
	public void onDownloadStart(int position, BookInfo item) {
		if(!item.ordered) {
			DownloadManager.getInstance().requestDownload(this.context, item, null, 1);
		} else {
			item.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
			DownloadManager.getInstance().sendAction(this.context, item, DownloadAction.DOWNLOAD_START);
		}
	}
	
	@Override
	public void onDownloadPause(int position, BookInfo item) {
		// State is set locally before the pause action is sent.
		item.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
		DownloadManager.getInstance().sendAction(this.context, item, DownloadAction.DOWNLOAD_PAUSE);
		
	}
	
	/**
	 * Called from both initData and onResume.
	 */
	public void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter("CLIENT_DOWNLOAD_BROADCASTcom.solraren.client");
		context.registerReceiver(downloadReceiver, filter);
	}

	private BroadcastReceiver downloadReceiver = new DownloadStateReceiver(this);
	
	/**
	 * A start run launches only while no pause run is active, and a pause run only while no start
	 * run is active and the network is up; without network a toast is shown. downloadAllMode flips
	 * in every branch, even when no thread is started.
	 */
	public void toggleBatchDownload() {
		if (downloadAllMode) {
			if (!batchPausing) {
				Thread thread = new Thread(new StartAllRunnable(this));
				thread.setName("FASCICLEVIEW_BATCH_DOWNLOAD_ALL_START");
				thread.start();
			}
		} else {
			if (NetworkState.getInstance().isNetworkAvailable()) {
				if (!batchDownloading) {
					Thread thread = new Thread(new PauseAllRunnable(this));
					thread.setName("FASCICLEVIEW_BATCH_DOWNLOAD_ALL_PAUSE");
					thread.start();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
		}
		downloadAllMode = !downloadAllMode;   // 这里比较特殊，点击后直接就转变了状态
	}

}
