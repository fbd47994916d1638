/*
 * Coordinates book and chapter downloads through one shared controller whose Context is replaced
 * by every getInstance call that passes a non-null context. startDownloadWithHandler reads a
 * caller Bundle, stops with a toast when offline, and then picks a path from "DownloadType": a
 * single download, a preset download or a batch of chapters. Each path checks free storage, may
 * show a loading dialog, and sends a request object wired to the shared handler, so replies come
 * back through DownloadCallbackHandler. State carries across calls in fields such as
 * currentContent, requestBundle, chapterIds, bookId and the one-shot userBehaviour. The remaining
 * methods check local download records, delete preset packages, start chapter download threads,
 * open the chapter product screen, build the subscription request with SMS tokens, send download
 * acknowledgements and record analytics events.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.FascicleStore;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.download.ChapterDownloadThread;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadBehavior;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.presenter.AckRequest;
import com.obletec.bplusc.presenter.BatchRequest;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.PresetRequest;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.solraren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 下载内容控制类
 *
 */
public class DownloadContentController {
	/**
	 * The single shared controller, created lazily by getInstance; every caller gets this same
	 * object and its field state.
	 */
	public static DownloadContentController    instance;
	/** 是否正在下载中 */
	private static boolean                     isDownloading = false;
	static boolean                             downloadFlag  = false;
	/** 保存当前上下文 */
	static Context                             appContext;
	/** 保存回调对象 */
	Handler                                    callbackHandler;

	/**
	 * catalogId and fascicleId are sent by sendVerifyRequest; loadLoginInfo sets fascicleId to
	 * null on every call.
	 */
	private String                             catalogId;// 目录Id
	private String                             fascicleId;// 子目录Id

	/**
	 * productId is set from the ContentProductInfo in startChapterProductActivity and contentId in
	 * downloadBook; sendVerifyRequest sends both.
	 */
	private String                             productId; // 产品ID
	private String                             contentId; // 内容ID
	private String                             chapterId; // 章节ID
	/**
	 * Default page and block ids, passed to the product screen as PAGE_ID_TAG and BLOCK_ID_TAG.
	 */
	private String                             pageId  = "-99";
	private String                             blockId = "-1";
	/**
	 * count becomes -1 when loadLoginInfo takes its account-type "2"/"3" branch, and 1 otherwise.
	 */
	private int                                count;     // 订购数量
	/**
	 * counter, simsi and stoken are filled only for login types 2 and 5; any other login type sets
	 * them to 0, null and null.
	 */
	private int                                counter;   //动态密码使用次数
	private String                             simsi;     // 加密字符串
	private String                             stoken;		

	String                                     productName;
	LoadingDialog progressDialog;

	// 是否已经有订购的标志
	boolean                                    isHaveOrdered = true;
	String                                     bookId        = null;
	/**
	 * Read from the bundle as an enum ordinal; each download path copies it and then sets it to
	 * null, so one value goes into at most one request.
	 */
	private DownloadBehavior                   userBehaviour;
	/**
	 * Raw list taken from "datas"; its elements are cast to BookInfo, and download types 1 and 2
	 * read element 0, so it must be non-empty for them.
	 */
	private ArrayList                          dataList;
	/** 下载请求对象 */
	DownloadTask                                downloadRequest;
	/** 回调Handler */
	private Handler.Callback                   handlerCallback = new DownloadCallbackHandler(this);
	/**
	 * Every request object gets this handler, so its replies reach DownloadCallbackHandler for
	 * this controller. Handler(Callback) binds to the Looper of the thread that creates the
	 * controller, which is the thread that first calls getInstance.
	 */
	Handler                                    handler         = new Handler(handlerCallback);
	private SubscribeContentPresenter                       verifyRequest;
	/** 是否显示loading */
	boolean                                    showLoading   = true;
	/**
	 * Read from the "isFlexible" bundle entry on each online start; false when absent.
	 */
	boolean                                               isFlexible    = false;
	private DownloadTask                        imageRequest;
	private Bundle                             imageBundle;
	private PresetRequest                      presetRequest;

	String                                     contentType;
	/**
	 * Selects the preset callback for the single-download request.
	 */
	boolean                                    isPreset;     // 预置包
	private String                             accountType;
	boolean                                    networkFlag;
	DownloadDataManager                        downloadManager;

	/**
	 * Low-space reminder dialog, kept so showRemindDialog does not stack a second one while one is
	 * showing.
	 */
	ReaderDialog                               exitDialog;
	/**
	 * Chapter ids for the current batch; they are also passed to the product screen as
	 * "_chapters".
	 */
	ArrayList                                  chapterIds;
	int                                            state;
	/**
	 * -1 until set from the bundle; 1, 2 and 3 select the download path in
	 * startDownloadWithHandler.
	 */
	int                                             downloadType  = -1;
	/**
	 * Request bundle reused by downloadSingle and downloadByPresenter, and cleared before each use
	 * so no earlier keys leak into the next request.
	 */
	Bundle                                     requestBundle;
	/**
	 * Passed to the single-download DownloadTask only when isPreset is true.
	 */
	DownloadContentCallback                                 presetCallback = new ContentDeleteListener(this);
	/**
	 * Built on the first sendDownloadAck call with that call's data for its LoginRetryHandler,
	 * then reused for later acks.
	 */
	AckRequest ackRequest;
	/**
	 * Ids from the current batch that are not yet downloaded and still need to be requested.
	 */
	ArrayList<String>                           pendingChapters = null;
	public LoginTask                           loginListener = new ControllerStateTask(this);

	/**
	 * 私有化构造函数
	 */
	private DownloadContentController() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; a null context keeps the
	 * stored one.
	 */
	public static synchronized DownloadContentController getInstance(Context context) {
		if (context != null) {
			appContext = context;
		}
		
		if(instance == null){
			instance = new DownloadContentController();
		}
		return instance;
	}

	/**
	 * 开始下载，不带回调句柄
	 * 
	 * @param bundle
	 *            调用者传入的参数包
	 */
	public void startDownload(Bundle bundle) {
		// Passing no handler forces the loading dialog on and marks the request as having no cloud
		// handler.
		startDownloadWithHandler(bundle, null);
	}

	/**
	 * 开始下载，可指定回调句柄
	 * 
	 * @param bundle
	 *            调用者传入的参数包
	 * @param callbackHandler
	 *            调用者指定的回调句柄。如果为null，则显示加载框
	 */
	@SuppressWarnings("unchecked")
	public void startDownloadWithHandler(Bundle bundle, Handler callbackHandler) {
		// sendResult posts only to this handler, and a null value makes each request's
		// "isCloudHandler" false.
		this.callbackHandler = callbackHandler;
		// Without a handler the dialog is always shown. With one, "is_have_dialog" (default false)
		// decides, but only while showLoading is still true. A path that skips the dialog sets
		// showLoading back to true, so the opt-out lasts for one request.
		if (null == callbackHandler) {
			showLoading = true;
		} else if (showLoading) {
			showLoading = bundle.getBoolean("is_have_dialog");
		}

		isHaveOrdered = bundle.getBoolean("is_have_ordered", true);

		// Reset before the network check, so currentContent is a fresh empty BookInfo even when
		// the method returns early.
		currentContent = new BookInfo();
		// When offline the toast is the only effect: no bundle fields are read and no request is
		// sent. The context falls back to HttpUtils when getInstance never received one.
		if (!NetworkState.getInstance().isNetworkAvailable()) {
			if (appContext == null) {
				appContext = HttpUtils.getContext();
			}
			String errMessage = DeviceInfo.getText("");
			Toast.makeText(appContext, errMessage, Toast.LENGTH_SHORT).show();
			return;
		} else {
			contentType = bundle.getString("contentType");
			dataList = (ArrayList) bundle.getSerializable("datas");
			downloadType = bundle.getInt("DownloadType", -1);
			// -1 means no behaviour. Any other value indexes DownloadBehavior.values(), so an
			// ordinal outside the enum throws ArrayIndexOutOfBoundsException.
			int behaviour = bundle.getInt("user_behaviour", -1);
			if (behaviour != -1) {
				userBehaviour = DownloadBehavior.values()[behaviour];
			} else {
				userBehaviour = null;
			}

			isPreset = bundle.getBoolean("IS_PRESET", false);
			isFlexible = bundle.getBoolean("isFlexible", false);

			if (downloadManager == null) {
				downloadManager = DownloadDataManager.getInstance();
			}

			// Values other than 1, 2 and 3 start no download, but the image request below still
			// runs.
			switch (downloadType) {
			case 1: // 单本下载
				downloadSingle();
				break;

			case 2: // 预置下载
				downloadByPresenter();
				break;
			case 3: // 下载选中章节
				// The range list may be null; downloadChapters then builds chapterIds from the
				// pending chapters.
				downloadChapters((ArrayList<String>) bundle.getSerializable("chapterIdRangeList"));
				break;
			default:
				break;
			}
			
			// The cover image is fetched whenever the device is online and a non-empty URL is
			// given, whatever the download type. The request gets a null handler, so no reply is
			// handled here.
			String imageUrl =  bundle.getString("imageUrl");
			if (imageUrl != null && !"".equals(imageUrl)) {
				imageRequest = new DownloadTask(appContext,null, DownloadAction.DOWNLOAD_IMAGE_HTTP);
				imageBundle = new Bundle();
				imageBundle.putString("url", imageUrl);
				imageRequest.sendRequest(imageBundle);
			}
		}
	}
	
	/**
	 * 构造下载对象
	 * 
	 * @param data
	 *            包含下载的所有参数的map
	 * @param type
	 *            内容类型
	 * @return
	 */
	public static BookInfo buildContent(HashMap data, int type) {
		// Builds a BookInfo from a map of string fields. It returns null when contentType stays
		// null, which happens for a type other than 1 or 2, or for type 1 when the map has no
		// "contentType".
		BookInfo retContent = new BookInfo();
		String authorName;
		String isSerial;
		String isFinish;
		String recordType;
		String fasciculeStatus;
		String bookType;
		String firstChapterId;
		retContent.contentId = (String) data.get("contentID");
		authorName = (String) data.get("authorName");
		// 目录id
		String categoryId = (String) data.get("catalogId");
		String subjectName = (String) data.get("contentName");
		isSerial = (String) data.get("isSerial");
		fasciculeStatus = (String) data.get("fasciculeStatus");
		recordType = (String) data.get("recordType");
		firstChapterId = (String) data.get("firstChapterId");
		isFinish = (String) data.get("isFinish");
		if (null == subjectName)
			subjectName = "";
		bookType = (String) data.get("");
		// 小图封面地址
		String coverImg = (String) data.get("smallLogo");
		// 计费方式
		String chargeMode = (String) data.get("chargeMode");
		// A non-empty chargeMode is parsed as an int, and non-numeric text throws
		// NumberFormatException; when it is empty or absent the BookInfo default stays.
		if (chargeMode != null && !"".equals(chargeMode)) {
			retContent.chargeMode = Integer.parseInt(chargeMode);
		}

		// Type 1 copies contentType and transactionId from the map, while type 2 fixes contentType
		// to "1" and copies no chapter or description fields.
		switch (type) {
		case 1:
			retContent.contentType = (String) data.get("contentType");
			retContent.transactionId = (String) data.get("transactionId");
			// Only content types 2 and 5 carry a chapter id and name from the map; other types get
			// a null chapterId.
			switch (StringUtil.toInt(retContent.contentType)) {
				case 2:
				case 5:
					retContent.chapterId = (String) data.get("chapterID");
					retContent.chapterName = (String) data.get("chapterName");
					break;
				default:
					retContent.chapterId = null;
					break;
			}

			retContent.description = (String) data.get("description");
			break;

		case 2:
			retContent.contentType = "1";
			break;
		}

		// 如果有子章节，名字用连接形式
		String displayName = subjectName;
		// Example: contentName "A", chapterName "C1" and authorName "B" give the displayName "A C1
		// ( B )", and without a chapter name it is "A  ( B )".
		if (null != retContent.chapterName) {
			displayName += " " + retContent.chapterName;
		}
		// 添加作者名
		if (null != authorName) {
			displayName += "  ( " + authorName + " )";
		}

		// The display and metadata fields are copied only when a content type was set; otherwise
		// the caller gets null.
		if (null != retContent.contentType) {
			retContent.displayName = displayName;
			retContent.downloadedSize = 0;
			// 其他
			retContent.bookName = subjectName;
			retContent.author = authorName;
			retContent.contentTag = bookType;
			retContent.extraTag = bookType;
			retContent.displayTag = bookType;
			retContent.smallLogo = coverImg;
			// 添加目录id
			retContent.catalogId = categoryId;
			// 添加连载标开状态
			retContent.isSerial = isSerial;
			// 期刊刊开状态
			retContent.fasciculeStatus = fasciculeStatus;
			// 作品完结状态
			retContent.isFinish = isFinish;
			retContent.recordType = recordType;
			// 第一章内容ID
			retContent.firstChapterId = firstChapterId;
		} else {
			retContent = null;
		}
		return retContent;
	}
	
	/** 当前内容缓存 **/
	BookInfo currentContent;
	/**
	 * 下载单一的内容
	 */
	@SuppressWarnings("unchecked")
	private void downloadSingle() {

		// Uses only the first list element; when storage is short the method returns after the
		// reminder dialog and the failure ack.
		currentContent = ((BookInfo) dataList.get(0));
		if (!checkStorageSpace(currentContent)) {
			return;
		}

		if (showLoading) {
			showProgressDialog();
		} else {
			showLoading = true;
		}

		// 回调请求里面的接口 如果成功则回调
		if (isPreset) {
			// Preset downloads add presetCallback to the request; other downloads pass null.
			downloadRequest = new DownloadTask(appContext, handler, DownloadAction.GENERALIZATION_HTTP, presetCallback);
		} else {
			downloadRequest = new DownloadTask(appContext, handler, DownloadAction.GENERALIZATION_HTTP, null);
		}
		if (null != requestBundle) {
			requestBundle.clear();
		} else {
			requestBundle = new Bundle();
		}
		BookInfo downloadContent = null;
		try {
			// The request gets a clone, so later changes to currentContent do not reach it; if
			// cloning fails, "downloadData" is null.
			downloadContent = (BookInfo)currentContent.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The configured voice code rate is sent as a string.
		String voiceRescource = String.valueOf(AppConfig.getVoiceCodeRate());
		requestBundle.putString("voiceCodeRate", voiceRescource);
		requestBundle.putSerializable("downloadData", downloadContent);
		// Take the one-shot behaviour and clear it, sending -1 when none was given.
		DownloadBehavior behaviour = userBehaviour;
		userBehaviour = null;
		requestBundle.putInt("user_behaviour", behaviour == null ? -1 : behaviour.ordinal());
		requestBundle.putBoolean("isHaveOrdered", isHaveOrdered);
		requestBundle.putBoolean("isCloudHandler", callbackHandler != null);
		downloadRequest.sendRequest(requestBundle);
	}

	/**
	 * 使用PresetRequest对象进行预置和下载章节
	 */
	final void downloadByPresenter() {

		// Same pre-checks as downloadSingle, but the request is made by a PresetRequest instead of
		// a DownloadTask.
		currentContent = ((BookInfo) dataList.get(0));
		if(!checkStorageSpace(currentContent)){
			return;
		}
		if (showLoading) {
			showProgressDialog();
		} else {
			showLoading = true;
		}
		presetRequest = new PresetRequest(appContext, handler);
		if (null != requestBundle) {
			requestBundle.clear();
		} else {
			requestBundle = new Bundle();
		}
		BookInfo downloadContent = null;
		try {
			downloadContent = (BookInfo)currentContent.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Reads contentId from the clone, so this path needs the clone to succeed.
		requestBundle.putString("contentId", downloadContent.contentId);
		requestBundle.putSerializable("downloadData", downloadContent);
		DownloadBehavior behaviour = userBehaviour;
		userBehaviour = null;
		requestBundle.putInt("user_behaviour", behaviour == null ? -1 : behaviour.ordinal());
		requestBundle.putBoolean("isHaveOrdered", isHaveOrdered);
		requestBundle.putBoolean("isCloudHandler", callbackHandler != null);

		presetRequest.sendRequest(requestBundle);
	}

	/**
	 * 批量下载选中章节
	 * 
	 * @param cntIdList
	 * @return 始终返回false
	 */
	@SuppressWarnings("unchecked")
	boolean downloadChapters(ArrayList<String> cntIdList) {
		final String TAG = "downloadbatchchapter";
		// Logs the current call stack at debug level by building a RuntimeException that is never
		// thrown.
		Logger.debug(TAG, Log.getStackTraceString(new RuntimeException()));

		// Free space is checked against the first book only; a null or empty list skips the check.
		if (dataList != null && dataList.size() > 0) {
			// 判断存储空间
			BookInfo content = ((BookInfo) dataList.get(0));
			if (!checkStorageSpace(content)) {
				return false;
			}
		}

		if (showLoading) {
			showProgressDialog();
		} else {
			showLoading = true;
		}

		if (pendingChapters == null) {
			pendingChapters = new ArrayList<String>();
		}

		chapterIds = cntIdList;
		bookId = null;
		pendingChapters = new ArrayList<String>();
		// bookId becomes the contentId of the first book in the list.
		for (BookInfo book : (ArrayList<BookInfo>) dataList) {
			if (bookId == null) {
				bookId = book.contentId;
			}
			String chapterId = book.chapterId;
			String chargeMode = "" + book.chargeMode;
			contentType = book.contentType;
			// Books with a content type that already have a usable local record are skipped with a
			// toast: type 7 shows the newspaper message, and other types show the chapter name and
			// restart a download thread unless chargeMode is "0". Books with no content type, or
			// not downloaded yet, go to the pending list.
			if (contentType != null && !"".equals(contentType) && isContentDownloaded(book.contentId, book.chapterId, Integer.parseInt(contentType))) {
				if (contentType != null && !"".equals(contentType)) { // 固定章节内容，过滤掉已经下载的章节
					if (Integer.parseInt(contentType) == 7) {
						Toast.makeText(appContext, appContext.getString(R.string.newspaper_downloading), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(appContext, book.chapterName + " " + appContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT)
								.show();

						// 非免费内容再启动一次下载线程
						if (!"0".equals(chargeMode))	{
							startDownloadThread(book.contentId, book.chapterId, book.contentType);
						}
					}
				}
			} else {
				pendingChapters.add(chapterId); // 加到下载列表
			}
		}

		// 如果全部已经下载，就不用去查询了
		if (pendingChapters.size() <= 0) {
			dismissProgressDialog();
		} else {
			BatchRequest request = new BatchRequest(appContext, handler);
			Bundle bundle = new Bundle();
			bundle.putString("bookId", bookId);
			// A non-empty caller list is sent as given. Otherwise chapterIds is filled from the
			// pending ids in the same order, e.g. pending ["c2","c5"] gives chapterIds
			// ["c2","c5"], and the pending list is sent.
			if (chapterIds != null && chapterIds.size() > 0) {
				bundle.putSerializable("chapterId", chapterIds);
			} else {
				chapterIds = new ArrayList<String>();
				int index = 0;
				for (String id : pendingChapters) {
					chapterIds.add(index, id);
					index++;
				}
				bundle.putSerializable("chapterId", pendingChapters);
			}
			DownloadBehavior behaviour = userBehaviour;
			userBehaviour = null;
			bundle.putInt("user_behaviour", behaviour == null ? -1 : behaviour.ordinal());
			bundle.putString("voiceCodeRate", String.valueOf(AppConfig.getVoiceCodeRate()));
			bundle.putSerializable("datas", dataList);
			bundle.putBoolean("isHaveOrdered", isHaveOrdered);
			bundle.putBoolean("isCloudHandler", callbackHandler != null);
			request.sendRequest(bundle);

		}
		// Returns false on every path.
		return false;
	}

	/**
	 * Added to ErrorCodes.codeBase to form the error tag used when a preset file cannot be
	 * deleted.
	 */
	private static final int VALUE     = 7002;

	/**
	 * 删除预置包
	 * 
	 * @param bi
	 */
	final void deletePresetBook(BookInfo bi) {

		// The file is deleted first, then progress, the size and the store records keyed by
		// contentId are cleared whatever the delete result was.
		Boolean delfileResult = HttpUtils.deleteFile(bi.filePath);

		bi.progress = 0;
		bi.downloadedSize = 0;
		DownloadStore.getInstance().deleteByPath(bi.contentId);
		// 删除缓存
		FascicleStore.getInstance().deleteByKey(bi.contentId);

		if (!delfileResult) {
			// The tag is codePrefix followed by the sum codeBase + 7002, and the message records
			// the path and content id.
			String tag = ErrorCodes.codePrefix + (ErrorCodes.codeBase + VALUE);
			String msg = "DownloadContentController.deletePresetBook entered: " + "localPath = " + bi.filePath + ", "
					+ "contentID = " + bi.contentId;
			ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", tag, null), null, msg);
		}

	}

	/**
	 * 判断内容是否已经下载
	 * 
	 * @param contentId
	 * @param chapterId
	 * @param contentType
	 * @return
	 */
	boolean isContentDownloaded(String contentId, String chapterId, int contentType) {
		boolean result = false;
		BookInfo book = null;
		String selection = null;
		String[] selectionArgs = null;
		// Content types 1, 3 and 7 match the path column to the content id alone. Types 2, 5 and 6
		// also match the chapter id. Any other type passes a null selection and null arguments.
		switch (contentType) {
		case 1: {
			selection = DownloadDao.Properties.Path.columnName + "= ?";
			String[] args = { contentId };
			selectionArgs = args;
			break;
		}

		case 2:
		case 5:
		case 6: {
			selection = DownloadDao.Properties.Path.columnName + "= ? and " + DownloadDao.Properties.ChapterId.columnName + "= ?";
			String[] args = { contentId, chapterId };
			selectionArgs = args;
			break;
		}
		case 3: {
			selection = DownloadDao.Properties.Path.columnName + "= ?";
			String[] args = { contentId };
			selectionArgs = args;
			break;
		}
		case 7: {
			selection = DownloadDao.Properties.Path.columnName + "= ?";
			String[] args = { contentId };
			selectionArgs = args;
			break;
		}
		default:
			break;
		}
		if (downloadManager == null) {
			downloadManager = DownloadDataManager.getInstance();
		}

		// Only the first returned record is looked at.
		List datalist = downloadManager.queryTasksWithParts(selection, selectionArgs,null);
		if (null != datalist && datalist.size() > 0) {
			book = (BookInfo) datalist.get(0);
		}
		// Only book records count. A file path containing "pre_" marks a preset package, which is
		// deleted and reported as not downloaded so it gets downloaded again. Otherwise any file
		// or cache path means downloaded.
		if (null != book && book.isBook == true) {
			if (null != book.filePath && book.filePath.contains("pre_")) // 预置包
			{
				deletePresetBook(book);
				result = false;
			} else if (book.filePath != null || book.cachePath != null) { // 检查下载状态
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 章节是否已下载
	 * 
	 * @param chapterId
	 * @return
	 */
	private boolean isChapterDownloaded(String contentId, String chapterId, boolean isBook) {
		boolean result = false;
		// An empty chapter id counts as already downloaded.
		if (StringUtil.isEmpty(chapterId)) {
			result = true;
		} else {
			if (downloadManager == null) {
				downloadManager = DownloadDataManager.getInstance();
			}
			BookInfo book = downloadManager.getTaskWithParts(contentId);
			if (null != book) {
				if (isBook) { // 书籍需要检查章节文件
					// Finds the matching chapter. A null file path counts as downloaded. An
					// existing file counts only when the status is 3. A missing file drops that
					// chapter's record and returns false. No match also returns false.
					for (Object item : book.fascicles) {
						DownloadChapterItem info = (DownloadChapterItem) item;
						if (null != info.chapterId && info.chapterId.equals(chapterId)) {
							String filePath = info.filePath;
							if (filePath == null) {
								result = true;
								break;
							}

							File resultFile = null;
							resultFile = new File(filePath);
							if (resultFile.exists()) {
								if (info.status == 3) {
									result = true;
								}
							} else {
								// 文件不存在该章节清空并返回未下载
								FascicleStore.getInstance().deleteByKeys(contentId, chapterId);
							}
							break;
						}
					}

				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 显示提示框
	 * 
	 * @param message
	 *            提示框中显示的提示内容
	 */
	public void showRemindDialog(String message) {
		// A new dialog is built only when none is showing, so repeated low-space checks do not
		// stack dialogs.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = new ReaderDialog(appContext, 0, 1);
			View view = LayoutInflater.from(appContext).inflate(R.layout.bookstore_dialog, null);
			/**
			 * 设置Dialog标题文本
			 */
			TextView titleTextView = (TextView) view.findViewById(R.id.TitleText);
			titleTextView.setText(appContext.getResources().getString(R.string.book_reader_exit_remind));
			/**
			 * 设置Dialog内容文本
			 */
			TextView textView = (TextView) view.findViewById(R.id.DialogText);
			textView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
			textView.setPadding(0, 0, 0, 18);
			RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
			textView.setText(message);
			// The checkbox row is hidden and only the single OK button is shown; pressing it runs
			// DismissClickListener.
			linearLayout.setVisibility(View.GONE);
			/**
			 * 设置确定按钮
			 */
			Button positiveBtn = (Button) view.findViewById(R.id.single_btn_ok);
			positiveBtn.setVisibility(View.VISIBLE);
			exitDialog.setContentLayout(view);

			positiveBtn.setOnClickListener(new DismissClickListener(this));
			// Not cancelable, so the user must press OK to close it.
			exitDialog.setCancelable(false);
			exitDialog.show();
		}
	}

	/**
	 * 判断存储空间
	 * @param content
	 * @return
	 */
	public boolean checkStorageSpace(BookInfo content) {
		String message = appContext.getString(R.string.download_notenough_space);
		// 若SD卡空间不足5M或DATA空间不足20M，给出提示
		boolean hasFreeSpace = true;
		long minimumSpace;
		// The threshold is 5 * 1024 * 1024 = 5,242,880 bytes when an SD card is available, and 20
		// * 1024 * 1024 = 20,971,520 bytes otherwise; both fit in int arithmetic before widening
		// to long.
		if (StoragePaths.isSdcardAvailable()) {//使用sdcard下载
			minimumSpace = 5 * 1024 * 1024;
		}else{//使用Data下载
			minimumSpace = 20 * 1024 * 1024;
		}
		// When space is short, the reminder dialog is shown, false is returned and a failure ack
		// ("0", "2") is sent for a non-null content.
		if (StoragePaths.getAvailableSpace() < minimumSpace){	
			showRemindDialog(message);
			hasFreeSpace = false;			
			if(content != null){
				// When the first fascicle has a chapter id, its transaction and fascicle ids are
				// used; otherwise the book's transaction id and a null fascicle id are used. Both
				// branches send the book's chapterId.
				if(content.fascicles != null && content.fascicles.size() > 0 && content.fascicles.get(0).chapterId != null){
					sendDownloadAck("0", "2", content.downloadedSize, null, content.downloadTime, content.fascicles.get(0).transactionId,content.contentId,content.chapterId,content.fascicles.get(0).fascicleId);
				}else{
					sendDownloadAck("0", "2", content.downloadedSize, null, content.downloadTime, content.transactionId,content.contentId,content.chapterId,null);
				}
			}
		}
		return hasFreeSpace;
	}

	/**
	 * 发送消息给逻辑层，下载结束
	 * 
	 * @param result
	 *            成功或者失败标志
	 */
	void sendResult(BookInfo content, boolean result) {

		// The result goes out as message 20 with "success" and the BookInfo, and only when the
		// caller gave a handler; without one it is dropped.
		Bundle resultData = new Bundle();
		resultData.putBoolean("success", result);
		// 下载的bookinfo给逻辑层
		resultData.putSerializable("downloadData", content);
		Message req = Message.obtain();
		req.what = 20;
		req.setData(resultData);
		if (null != callbackHandler) {
			callbackHandler.sendMessage(req);
		}
	}

	/**
	 * 开始下载线程
	 * 
	 * @param contentType
	 *            内容类型
	 */
	void startDownloadThread(String contentId, String chapterId, String contentType) {
		// Any exception from creating or starting the thread is printed and swallowed, so the
		// caller cannot tell that the thread failed.
		try {
			ChapterDownloadThread thread = new ChapterDownloadThread(contentId, chapterId, contentType);
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 发送章节订购信息
	 * 
	 * @param requestTag
	 *            启动商品信息界面的标记
	 * @param productInfo
	 *            商品信息
	 */
	boolean startChapterProductActivity(int requestTag, Object productInfo) {
		// Stores the product name and id for a later sendVerifyRequest; the extras read
		// currentContent, so a download path must have set it first.
		ContentProductInfo info = (ContentProductInfo) productInfo;
		productName = info.getProductName();
		productId = info.getProductId();
		Intent intent = new Intent(appContext, ChapterProductRichInfo.class);
		intent.putExtra("CONTENT_ID_TAG", currentContent.contentId);
		intent.putExtra("CHAPTER_ID_TAG", currentContent.chapterId);
		// The content type sent to the product screen is fixed at "4", and the real download type
		// goes in "downloadType".
		intent.putExtra("CONTENT_TYPE_TAG", "4");
		intent.putExtra("downloadType", contentType);
		intent.putExtra("REQUEST_TAG", requestTag);
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("CONTENT_PRODUCT_INFO", info);
		intent.putExtra("CHARGEMODE", String.valueOf(currentContent.chargeMode));
		intent.putExtra("_type",downloadType);
		intent.putExtra("bookId", bookId);
		intent.putExtra("_chapters", chapterIds);
		// Inside LocalMainActivity the screen opens for a result with request code 15; any other
		// context needs FLAG_ACTIVITY_NEW_TASK, because Android requires it when an activity is
		// started from a non-Activity context.
		if (appContext instanceof LocalMainActivity) {
			((LocalMainActivity) appContext).startActivityForResult(intent, 15);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
		return true;
	}

	/**
	 * 加载登录信息并发送订购请求
	 */
	final void loadLoginInfo() {
		// With no chapter id and account type "2" or "3", the whole-book order uses chapter "-1"
		// and count -1; otherwise the current chapterId is kept and count is 1.
		if (chapterId == null && null != accountType
				&& (accountType.equalsIgnoreCase("2") || accountType
						.equalsIgnoreCase("3"))) {
			chapterId = "-1";
			fascicleId = null;
			count = -1;
			// Login type 2 builds the token from the SMS helper's seed and type 5 from the
			// third-party pay token, both with the current counter; any other type clears the
			// token fields.
			if (LoginModel.getInstance(appContext).getLoginType() == 2) {
				counter = SmsLoginHelper.getInstance().getCounter();
				simsi = SmsLoginHelper.getInstance().getSimsi();
				stoken = SmsLoginHelper.getInstance().createToken(
						SmsLoginHelper.getInstance().getTokenSeed(), counter);
			} else if (LoginModel.getInstance(appContext).getLoginType() == 5) {
				counter = SmsLoginHelper.getInstance().getCounter();
				simsi = SmsLoginHelper.getInstance().getSimsi();
				stoken = SmsLoginHelper.getInstance().createToken(
						LoginPreferences.getPayTokenThirdParty(), counter);
			} else {
				counter = 0;
				simsi = null;
				stoken = null;
			}
		} else {
			fascicleId = null;
			count = 1;
			if (LoginModel.getInstance(appContext).getLoginType() == 2) {
				counter = SmsLoginHelper.getInstance().getCounter();
				simsi = SmsLoginHelper.getInstance().getSimsi();
				stoken = SmsLoginHelper.getInstance().createToken(
						SmsLoginHelper.getInstance().getTokenSeed(), counter);
			} else if (LoginModel.getInstance(appContext).getLoginType() == 5) {
				counter = SmsLoginHelper.getInstance().getCounter();
				simsi = SmsLoginHelper.getInstance().getSimsi();
				stoken = SmsLoginHelper.getInstance().createToken(
						LoginPreferences.getPayTokenThirdParty(), counter);
			} else {
				counter = 0;
				simsi = null;
				stoken = null;
			}
		}

		// Each call ends by sending the subscription request with the fields set above.
		sendVerifyRequest();
	}

	/**
	 * 发送订购相关请求
	 */
	public void sendVerifyRequest() {
		// A new presenter is created on each call, and its reply comes back on the shared handler.
		verifyRequest = new SubscribeContentPresenter(appContext, handler);

		Bundle params = new Bundle();
		// 产品ID
		params.putString("productId", productId);
		// 内容ID
		params.putString("contentId", contentId);
		// 章节ID
		params.putString("chapterId", chapterId);
		// 订购子目录ID
		params.putString("fascicleId", fascicleId);
		// 订购目录ID
		params.putString("catalogId", catalogId);
		// 订购数量
		params.putInt("count", count);
		params.putInt("counter", counter);
		params.putString("simsi", simsi);
		// 加密字符串
		params.putString("stoken", stoken);

		// 动态密码
		String dynPwd = null;
		// 动态密码key
		String key = "";
		// One header entry carries LoginModel.getDymPwdKey(); the map is stored under the
		// "hesders" key, and "verifyCode" is always null.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put(key, LoginModel.getDymPwdKey());
		params.putSerializable("hesders", headers);
		params.putString("verifyCode", dynPwd);
		verifyRequest.sendRequest(params);
	}

	/**
	 * 显示进度框
	 */
	public void showProgressDialog() {
		// Builds and shows a dialog only when none exists; ClearViewListener runs when it is
		// dismissed.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(appContext, false);
			progressDialog.setMessage(appContext.getString(R.string.boutique_reserve_progress_info));
			progressDialog.setCancelable(false);
			progressDialog.setDismissCallback(new ClearViewListener(this));
			progressDialog.show();
		}
	}

	/**
	 * 关闭进度框
	 */
	public void dismissProgressDialog() {
		// The reference is cleared even when the dialog was not showing, so the next
		// showProgressDialog builds a fresh dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss2();
		}
		progressDialog = null;
	}

	/**
	 * 错误对话框未显示时显示之
	 * 
	 */
	public void checkLayoutData() {
		// Shows the error dialog only when none is already showing for this context;
		// NoRetryLoginListener handles the user's response.
		boolean layout = ErrorDialog.isDialogShowing(appContext);
		if (!layout) {
			ErrorDialog dialog = new ErrorDialog(appContext);
			dialog.show(true, "-1", new NoRetryLoginListener(this));
		}
	}

	/**
	 * 下载内容列表
	 * 
	 * @param id
	 *            内容ID
	 * @param chapterList
	 *            需要下载的章节
	 * @param content
	 */
	void startChapterListDownload(String id, List chapterList, BookInfo content) {
		// Clones the content, swaps in the chapter list and sums the chapter sizes. Example: sizes
		// "1000", "" and "2500" give 3500, because empty sizes are skipped.
		long downloadSize = 0;
		try {
			content = (BookInfo) content.clone();
			content.fascicles = chapterList;
			downloadRequest = new DownloadTask(appContext, handler, DownloadAction.DOWNLOAD_START_FASCICLE);
			String[] cnts = new String[chapterList.size()];
			for (int i = 0; i < chapterList.size(); i++) {
				DownloadChapterItem item = ((DownloadChapterItem) chapterList.get(i));
				cnts[i] = item.chapterId;
				String fileSize = item.size;
				// Each chapter item gets the content id, which changes the items in the list the
				// caller passed in.
				item.contentId = id;
				if (fileSize != null && !"".equals(fileSize)) {
					downloadSize += Long.parseLong(fileSize);
				}
			}
			// The long total is narrowed to int, so totals above Integer.MAX_VALUE wrap.
			content.totalSize = (int) downloadSize;
			Bundle bundle = new Bundle();
			bundle.putSerializable("downloadData", content);
			downloadRequest.sendRequest(bundle);
			if (isHaveOrdered) {
				Toast.makeText(appContext, appContext.getString(R.string.book_downloading_start), Toast.LENGTH_SHORT).show();
			}
			// One thread receives all the chapter ids in list order. Any exception, such as a
			// non-numeric size, ends the method with only a stack trace.
			ChapterDownloadThread thread = new ChapterDownloadThread(id, cnts);
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 下载指定的图书
	 * 
	 * @param content
	 *            存放需要下载的图书信息
	 */
	public void downloadBook(BookInfo content) {
		// Sets the shared currentContent and contentId, then checks the first fascicle, so
		// content.fascicles must be non-empty.
		currentContent = content;
		contentId = content.contentId;
		DownloadChapterItem chapter = content.fascicles.get(0);
		boolean exsit = isChapterDownloaded(contentId, chapter.chapterId, content.isBook);

		// For a chapter already on the device, the static isDownloading flag chooses between the
		// "downloading" and "already downloaded" toasts.
		if (exsit) {
			// 提示重复下载
			if (isDownloading) {
				Toast.makeText(appContext, appContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(appContext, appContext.getString(R.string.book_has_downloaded), Toast.LENGTH_SHORT).show();
			}
		} else {
			// 检验文件大小
			String fileSize = chapter.size;
			long size = StringUtil.toLong(fileSize);
			// A missing URL, or a size that StringUtil.toLong reads as 0, stops the download with
			// an error toast.
			if (null == chapter.downloadUrl || 0 == size) {
				Toast.makeText(appContext, R.string.download_resources_error, Toast.LENGTH_LONG).show();
				return;
			}
			if(currentContent.isBook){
				// contentType is parsed as an int here, and 7 selects the newspaper message.
				if(7 == Integer.parseInt(content.contentType)){
					Toast.makeText(appContext, appContext.getString(R.string.newspaper_downloading_start), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(appContext, appContext.getString(R.string.book_downloading_start), Toast.LENGTH_SHORT).show();
				}
			}
			
			// For content whose chargeMode is not 0, a thread starts with the chapter's id as its
			// first argument and null as its second.
			if (currentContent.chargeMode != 0)	{
				// 开启下载单个章节的容器下载
				startDownloadThread(chapter.chapterId, null, currentContent.contentType);
			}

			// The request carries a clone of the content; if cloning fails the bundle is sent
			// without "downloadData".
			downloadRequest = new DownloadTask(appContext, handler, DownloadAction.DOWNLOAD_START_FASCICLE);
			Bundle bundle = new Bundle();
			try {
				bundle.putSerializable("downloadData", (BookInfo) content.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			downloadRequest.sendRequest(bundle);
			// Records whether HttpUtils reports unfinished downloads.
			networkFlag = HttpUtils.hasUnfinishedDownloads();
			if (!networkFlag) {
			}
		}
	}

	/**
	 * 返回处理线程对象
	 * 
	 * @return handler对象
	 */
	public Handler getHandler() {
		// Lets other components post messages that DownloadCallbackHandler will process for this
		// controller.
		return handler;

	}

	/**
	 * 删除指定BookInfo对应的本地文件
	 * 
	 * @param downData
	 *            保存删除对象的内容
	 */
	public void deleteLocalFile(BookInfo downData) {
		// The store row is removed by rowId whether or not the file delete succeeded.
		String filePath = downData.filePath;
		int rowId = downData.rowId;
		HttpUtils.deleteFile(filePath);
		DownloadStore.getInstance().deleteById(Long.valueOf(rowId));
	}

	/**
	 * 发送下载结果确认
	 * 
	 * @param isSuccessful
	 *            成功失败标识
	 * @param isNormal
	 *            是否正常
	 * @param size
	 *            文件容量长度
	 * @param errorCode
	 *            错误代码
	 * @param time
	 *            下载花费的时间
	 * @param transactionId
	 *            事务ID
	 * @param contentId
	 *            内容ID
	 * @param chapterId
	 *            章节ID
	 * @param fascicleId
	 *            期数ID
	 */
	private void sendDownloadAck(String isSuccessful, String isNormal, long size, String errorCode, long time,
			String transactionId, String contentId, String chapterId, String fascicleId) {
		Bundle data = new Bundle();
		data.putString("isSuccessful", isSuccessful);
		data.putString("isNormal", isNormal);
		// Size and time are narrowed from long to int for the bundle.
		data.putInt("size", (int) size);
		data.putString("errorCode", errorCode);
		data.putInt("time", (int) time);
		data.putString("transactionId", transactionId);
		data.putString("contentId", contentId);
		data.putString("chapterId", chapterId);
		data.putString("fascicleId", fascicleId);
		Logger.info("DownloadContentAck", "isSuccessful = "
				+ isSuccessful + " isNormal = " + isNormal
				+ " size = " + size + " errorCode = "
				+ errorCode + " time = " + time
				+ " transactionId = " + transactionId
				+ " contentId = " + contentId
				+ " chapterId = " + chapterId
				+ " fascicleId =" + fascicleId);
		// The ack request is created once and reused, so the first call's data stays with its
		// LoginRetryHandler.
		if (null == ackRequest) {
			ackRequest = new AckRequest(appContext, new LoginRetryHandler(this,data));
		}
		ackRequest.sendRequest(data);

	}

	/**
	 * 记录书籍、月报、连环画的下载成功率
	 * 
	 * @param context
	 * @param contentType
	 * @param errorCode
	 */
	public static void recordSuccessRate(Context context, String contentType, String errorCode) {
		// A null context falls back to HttpUtils; a null or empty type records nothing.
		if (null == context)
			context = HttpUtils.getContext();

		if (null == contentType || contentType.equals(""))
			return;

		// Types 1, 2, 3 and 5 each map to their own analytics event with the error code as the
		// value; other types are ignored.
		if (contentType.equals("1")) {
			Analytics.onEvent(context, "successRate_bookDownload", errorCode);
		} else if (contentType.equals("2")) {
			Analytics.onEvent(context, "successRate_cartoonDownload", errorCode);
		} else if (contentType.equals("3")) {
			Analytics.onEvent(context, "successRate_magazineDownload", errorCode);
		} else if (contentType.equals("5")) {
			Analytics.onEvent(context, "successRate_listenDownload", errorCode);
		}
	}

	/**
	 * Added to ErrorCodes.codeBase to form the tag that logCallback reports.
	 */
	private static final int CALLBACK = 7001;

	private void logCallback(String errorCode) {
		// Reports the current contentId and the given return code under the tag codePrefix +
		// (codeBase + 7001).
		String tag = ErrorCodes.codePrefix + (ErrorCodes.codeBase + CALLBACK);
		String msg = "DownloadContentController.Callback() entered: mContentID=" + contentId
				+ ", MessageDef.BATCH_DOWNLOAD_CHAPTER" + "returnCode = " + errorCode;
		ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", tag, null), null, msg);
	}
}
