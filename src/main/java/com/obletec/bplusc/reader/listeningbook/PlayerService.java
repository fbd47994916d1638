/*
 * Runs audiobook playback as a started Android service. Commands arrive three ways: as intents in
 * onStart, as broadcasts from notification buttons and player status, and as headset, audio-focus
 * and phone-call events; all of them are forwarded to a ListenPlayer shared through the
 * PlayerManager singleton. onCreate puts this service's player, ClockTimer and callback adapters
 * into PlayerManager and ListeningBookManager2, and the adapters call back into package-private
 * methods here. On a track change, the track's fields are copied into this service and shown in a
 * foreground RemoteViews notification with play and next buttons and rounded album art. onDestroy
 * releases the media and reader sessions, unregisters the receivers and clears this state.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

import java.lang.reflect.Method;

public class PlayerService extends Service {
	/**
	 * Same id for startForeground, notify and cancel, so each update replaces the one status-bar
	 * entry and cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 60;
	/**
	 * Set in onCreate; onDestroy clears it only while it still refers to the service being
	 * destroyed.
	 */
	private static PlayerService instance = null;
	NotificationManager notificationManager;
	/**
	 * Created in onCreate and shared through PlayerManager.setClock; cancelled and released in
	 * releaseResources.
	 */
	private ClockTimer clock = null;
	Notification notification = null;
	RemoteViews statusBarViews = null;
	private PendingIntent playIntent = null;
	private PendingIntent prevIntent = null;
	private PendingIntent nextIntent = null;
	private PendingIntent toggleIntent = null;
	/**
	 * Built as "book-chapter" in onTrackChanged before the notification is created.
	 */
	private String notificationTitle = null;
	private String logoUrl = null;
	/**
	 * Result of ListeningBookManager2.resolveImage; the text "false" makes onTrackChanged use the
	 * bundled icon instead of a file.
	 */
	private String logoPath = null;
	private BookItem currentChapter;
	private long clockTime;
	BookItem currentTrack = null;
	/**
	 * Both chapter ids come from the current track; null or the text "null" in any case means
	 * there is no such chapter.
	 */
	String prefetchChapterId = null;
	String nextChapterId = null;
	private String bookName = null;
	private String chapterName = null;
	int errorCount = 0;
	ContentProductInfo productInfo = null;
	/**
	 * Only online tracks set this; only local tracks set remainTime, and the other field keeps its
	 * earlier value.
	 */
	private long fallbackTime = 0;
	private String productType = null; // 产品类型
	private String productCatalogId = null; // 产品catalogId
	private String productChapterId = null; // 产品章节Id
	Context appContext;
	BroadcastReceiver headsetReceiver, audioFocusReceiver;
	/**
	 * Registered for call-state changes in onCreate and detached with LISTEN_NONE in onDestroy.
	 */
	private PhoneStateListener phoneListener = new PhoneListener(this);
	/**
	 * Fetched from PlayerManager in onCreate and again on "bind_listener"; "stop" and
	 * "stopService" call onStop on each one that is non-null.
	 */
	PlaybackCallback playbackListener, pauseListener, stopListener;
	boolean autoPlay = true;
	/**
	 * SDK level parsed from the string constant; ensureNotificationView compares it with
	 * HONEYCOMB.
	 */
	private int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	/**
	 * Record whether a call or a focus loss caused the pause, so the matching resume restarts only
	 * a pause it caused itself; the "play" command clears both.
	 */
	boolean pausedByPhone = false;
	boolean pausedByFocus = false;
	/**
	 * Hold the bitmaps from loadAlbumArtRes so that releaseResources can recycle them.
	 */
	private Bitmap albumArt = null;
	private Bitmap roundedAlbumArt = null;

	private String authorName;

	private String contentId;

	private String pageId;

	private String blockId;

	/**
	 * Given to ListeningBookManager2 as its player listener in onCreate and again on the "start"
	 * command.
	 */
	private TrackListener trackListener = new TrackChangeAdapter(this);

	private boolean isLocal;

	private long remainTime;

	/**
	 * This service's own DefaultPlayer; syncPlayerState copies the reader session and media player
	 * of PlayerManager's current player into it.
	 */
	ListenPlayer player;
	ClockCallback clockHandler;
	private FocusListener stateListener = new StateListenerAdapter(this);

	private ClockCallback clockListener = new ClockAdapter(this);
	private PlaybackCallback controlListener = new ControlAdapter(this);
	private BroadcastReceiver notificationReceiver = new NotificationReceiver(this);

	/**
	 * Copies the product fields from productInfo, so productInfo must be set before this is
	 * called. It marks a running session as interrupted, turns off auto-next and opens the chapter
	 * product page. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
	 * service context.
	 */
	void openChapterActivity(BookItem chapterInfo, String catalogId) {
		if (ListeningBookManager2.getInstance().isListening()) {
			ListeningBookManager2.getInstance().setInterrupted(true);
		}
		productType = productInfo.getProductType();
		productChapterId = productInfo.getChapterId();
		productCatalogId = productInfo.getCatalogId();

		Intent intent = new Intent(appContext, ChapterProductRichInfo.class);
		ListeningBookManager2.getInstance().setAutoNext(false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("CONTENT_ID_TAG", chapterInfo.getContentId());
		intent.putExtra("CHAPTER_ID_TAG", catalogId);
		intent.putExtra("CONTENT_TYPE_TAG", "5");
		intent.putExtra("REQUEST_TAG", 14);
		intent.putExtra("BOOKNAME_TAG", chapterInfo.getBookName());
		intent.putExtra("CHAPTER_FETCHREMAINING_TAG", 0);
		intent.putExtra("PAGE_ID_TAG", chapterInfo.getPageId());
		intent.putExtra("BLOCK_ID_TAG", chapterInfo.getBlockId());
		intent.putExtra("CATALOG_ID_TAG", "5");
		intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
		appContext.startActivity(intent);
	}

	/**
	 * Null before onCreate and after onDestroy, so callers must check the result.
	 */
	public static PlayerService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		Logger.d("PlayerService", "Player Service onCreate");
		appContext = this;
		instance = this;

		registerHeadsetReceiver();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		PlayerManager.getInstance().init(DeviceInfo.getContext());
		ListeningBookManager2.getInstance().init(appContext);
		ListeningBookManager2.getInstance().setPlayerListener(trackListener);
		player = new DefaultPlayer();
		clock = new ClockTimer();
		registerFocusReceiver();
		player.setCallback(controlListener);
		clock.setListener(clockListener);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PlayerManager.getInstance().setClock(clock);
		PlayerManager.getInstance().setPlayer(player);
		playbackListener = PlayerManager.getInstance().getPlaybackListener();
		pauseListener = PlayerManager.getInstance().getPauseListener();
		stopListener = PlayerManager.getInstance().getStopListener();
		clockHandler = PlayerManager.getInstance().getClockHandler();
		stopListener = PlayerManager.getInstance().getStopListener();
		setStateListener(stateListener);
		registerActionReceiver();
	}

	/**
	 * Returns whatever setServiced on the older ListeningBookManager reports.
	 */
	boolean updateListenerFlag(boolean serviced) {
		return ListeningBookManager.getInstance(DeviceInfo.getContext()).setServiced(serviced);
	}

	private void setStateListener(FocusListener stateListener) {
		ListeningBookManager.getInstance(DeviceInfo.getContext()).setFocusListener(stateListener);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.trace("PlayerService", "PlayerService onStart");
		super.onStart(intent, startId);
		if (intent == null)
			return;
		String action = intent.getAction();
		Logger.d("PlayerService", "Player Service onStart - " + action);
		if (action.equals("changeclock")) {
			Logger.trace("PlayerService", "ACTION_CHANGE_TIMER");
			// The new timer value must be in the "time_clock" long extra; a missing extras bundle
			// throws here.
			clockTime = intent.getExtras().getLong("time_clock");
			clock.setTime(clockTime);
		} else if (action.equals("start")) {
			ListeningBookManager2.getInstance().setPlayerListener(trackListener);
			// Pushes state 1 into the control adapter, the same path the player's own callback
			// uses.
			controlListener.onStateChanged(1);
		} else if (action.equals("startclock")) {
			Logger.trace("PlayerService", "ACTION_START_CLOCK");
			clockHandler = PlayerManager.getInstance().getClockHandler();
			clock.setListener(clockListener);
		} else if (action.equals("stop")) {
			Logger.trace("PlayerService", "ACTION_STOP");
			if (playbackListener != null) {
				playbackListener.onStop();
			}
			if (pauseListener != null) {
				pauseListener.onStop();
			}
			if (stopListener != null) {
				stopListener.onStop();
			}
			stopSelfResult(startId);
		} else if (action.equals("bind_listener")) {
			Logger.trace("PlayerService", "ACTION_BIND_LISTENER");
			playbackListener = PlayerManager.getInstance().getPlaybackListener();
			pauseListener = PlayerManager.getInstance().getPauseListener();
			stopListener = PlayerManager.getInstance().getStopListener();
		} else if (action.equals("stopService")) {
			if (playbackListener != null) {
				playbackListener.onStop();
			}
			if (pauseListener != null) {
				pauseListener.onStop();
			}
			if (stopListener != null) {
				stopListener.onStop();
			}
			stopSelf();
		} else {
			syncPlayerState();
			if (action.equals("play")) {
				// Re-registers this player if PlayerManager lost it, for example after onDestroy
				// cleared it, before playback starts.
				if (PlayerManager.getInstance().player == null) {
					PlayerManager.getInstance().setPlayer(player);
				}
				Logger.trace("PlayerService", "ACTION_PLAY");
				pausedByPhone = false;
				pausedByFocus = false;
				player.play();
			} else if (action.equals("next")) {
				Logger.trace("PlayerService", "ACTION_NEXT");
				player.next();
			} else if (action.equals("prev")) {
				Logger.trace("PlayerService", "ACTION_PREV");
				player.prev();
			}
		}
	}

	/**
	 * Tells listeners of the detail page to refresh, shows a toast and requests chapter info for
	 * the reserved chapter; it always returns true. Product types "3" and "4" put the product name
	 * in the toast, but only while a ChapterProductRichInfo instance exists.
	 */
	private boolean onReserveSuccess(BookItem chapterInfo) {
		Intent intent = new Intent("com.solraren.client.BOUTIQUEMONTHDETAIL_NEW");
		sendBroadcast(intent);
		if (ChapterProductRichInfo.getInstance() != null
				&& ("3".equals(productType) || "4"
						.equals(productType))) {
			Toast.makeText(
					appContext,
					getString(R.string.boutique_reserve_success1) + ChapterProductRichInfo.getInstance().getProductName()
							+ getString(R.string.boutique_reserve_success2), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(appContext, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
		}
		ListeningBookManager2.getInstance().sendGetChapterInfo(chapterInfo, chapterInfo.getChapterId());
		return true;
	}

	/**
	 * Compares references and adopts PlayerManager's reader session and media player when they
	 * differ, so both players drive the same objects. PlayerManager must hold a player at this
	 * point. When that player is this service's own, only currentChapter changes.
	 */
	public void syncPlayerState() {
		if (player.getReaderSession() != PlayerManager.getInstance().getPlayer().getReaderSession()) {
			player.setReaderSession(PlayerManager.getInstance().getPlayer().getReaderSession());
		}
		if (player.getMediaPlayer() != PlayerManager.getInstance().getPlayer().getMediaPlayer()) {
			player.setMediaPlayer(PlayerManager.getInstance().getPlayer().getMediaPlayer());
		}
		currentChapter = PlayerManager.getInstance().getPlayer().getCurrentChapter();

	}

	/**
	 * Copies the track into fields so the notification and chapter navigation can work without
	 * going back to the track.
	 */
	private void loadTrackInfo(BookItem track) {
		currentTrack = track;
		contentId = track.getContentId();
		bookName = track.getBookName();
		logoUrl = track.getLogoUrl();
		pageId = track.getPageId();
		blockId = track.getBlockId();
		nextChapterId = track.getNextChapterId();
		prefetchChapterId = track.getPrefetchChapterId();
		chapterName = track.getChapterName();
		authorName = track.getAuthorName();
		isLocal = track.isLocal();
		if (isLocal) {
			remainTime = track.getRemainTime();
		} else {
			fallbackTime = track.getFallbackTime();
		}

	}

	@Override
	public void onDestroy() {
		Logger.d("PlayerService", "Player Service onDestroy");

		// PlayerManager's player is cleared first, so no other caller drives the player during
		// teardown.
		PlayerManager.getInstance().setPlayer((ListenPlayer) null);
		unregisterFocusReceiver();
		unregisterHeadsetReceiver();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		getPlayer().setCurrentChapter(null);
		setStateListener(null);
		// The media player and reader session are each stopped, released and detached only if
		// present, so neither is released twice.
		if (getPlayer().getMediaPlayer() != null) {
			getPlayer().getMediaPlayer().stop();
			getPlayer().getMediaPlayer().release();
			getPlayer().setMediaPlayer((OnlinePlayer) null);
		}
		if (getPlayer().getReaderSession() != null) {
			getPlayer().getReaderSession().stop();
			getPlayer().getReaderSession().release();
			getPlayer().setReaderSession((ReaderSession) null);
		}
		if (player != null) {
			if (player instanceof DefaultPlayer) {
				((DefaultPlayer) player).destroy();
			}
		}

		player = null;
		ListeningBookManager2.getInstance().setEnabled(true);
		ListeningBookManager2.getInstance().setInterrupted(false);
		ListeningBookManager2.getInstance().setAutoNext(false);
		PlayerManager.getInstance().active = false;
		PlayerManager.getInstance().setClock((ClockTimer) null);
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
		// The guard keeps a newer service's reference if this older instance is destroyed later.
		if (instance == this) {
			instance = null;
		}
		statusBarViews = null;
		pausedByPhone = false;
		pausedByFocus = false;
		releaseResources();
		Analytics.onEvent(appContext, "time_listeningbook", null);
		super.onDestroy();

	}

	/**
	 * Drops every reference the service holds, recycles bitmaps that are not yet recycled and
	 * unregisters the action receiver from registerActionReceiver. The focus receiver is
	 * unregistered only if it is still set, because unregisterFocusReceiver nulls it.
	 */
	private void releaseResources() {
		player = null;
		playbackListener = null;
		pauseListener = null;
		clockHandler = null;
		notification = null;
		notificationManager = null;
		trackListener = null;
		if (statusBarViews != null) {
			// Clears the layout's view children before the RemoteViews reference is dropped.
			statusBarViews.removeAllViews(R.layout.status_bar);
			statusBarViews = null;
		}
		if (albumArt != null && !albumArt.isRecycled()) {
			albumArt.recycle();
			albumArt = null;
		}
		if (roundedAlbumArt != null && !roundedAlbumArt.isRecycled()) {
			roundedAlbumArt.recycle();
			roundedAlbumArt = null;
		}
		stateListener = null;
		clockListener = null;
		controlListener = null;
		playIntent = null;
		prevIntent = null;
		nextIntent = null;
		toggleIntent = null;
		notificationTitle = null;
		logoUrl = null;
		logoPath = null;
		appContext = null;
		if (clock != null) {
			clock.cancel();
			clock.release();
			clock = null;
		}
		currentTrack = null;
		prefetchChapterId = null;
		nextChapterId = null;
		bookName = null;
		chapterName = null;
		authorName = null;
		contentId = null;
		pageId = null;
		blockId = null;
		productInfo = null;
		productType = null; // 产品类型
		productCatalogId = null; // 产品catalogId
		productChapterId = null; // 产品章节Id
		/**
		 * 解注册 广播
		 * 
		 */
		unregisterReceiver(notificationReceiver);
		notificationReceiver = null;
		// reset runs only when the manager has been initialised.
		if (ListeningBookManager2.isInitialized()) {
			ListeningBookManager2.getInstance().reset();
		}
		if (audioFocusReceiver != null) {
			unregisterFocusReceiver();
		}
	}

	/**
	 * A null track is ignored. Otherwise the track fields are loaded, the foreground notification
	 * is rebuilt, and the views are filled and shown. initNotification must run before
	 * ensureNotificationView, because that method writes into notification.contentView.
	 */
	final void onTrackChanged(BookItem currentTrack2) {
		Logger.trace("PlayerService", "PlayerService onTrackChangeNotifcation");
		BookItem currentTrack = currentTrack2;
		if (currentTrack == null)
			return;
		loadTrackInfo(currentTrack);
		this.notificationTitle = bookName + "-" + chapterName;

		initNotification();
		// All four broadcasts use request code 0 but different actions, so each is a separate
		// PendingIntent; registerActionReceiver listens for all four actions.
		playIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"action_notifaction_play_b+ccom.solraren.client"), 0);
		toggleIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"action_notifaction_b+ccom.solraren.client"), 0);
		nextIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"action_notifaction_next_b+ccom.solraren.client"), 0);
		prevIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"action_notifaction_pre_b+ccom.solraren.client"), 0);
		ensureNotificationView();
		statusBarViews
				.setImageViewResource(
						R.id.status_bar_play,
						getPlayer().isPlaying() ? R.drawable.listenbook_pause_notification
								: R.drawable.listenbook_play_notification);
		statusBarViews.setOnClickPendingIntent(R.id.status_bar_play,
				playIntent);
		
		statusBarViews.setTextViewText(R.id.status_bar_artist_name, authorName); 
		statusBarViews.setTextViewText(R.id.status_bar_track_name, bookName+"-"+chapterName);
		statusBarViews.setOnClickPendingIntent(R.id.status_bar_next,
				nextIntent);
		statusBarViews.setImageViewResource(R.id.status_bar_next,
				R.drawable.listenbook_next_notification);
		logoPath = ListeningBookManager2.getInstance().resolveImage(logoUrl);
		// Without a next chapter, online tracks show a disabled next button; local tracks keep the
		// normal icon because playNextChapter can still open a web page for them.
		if (nextChapterId == null || nextChapterId.equalsIgnoreCase("null")) {
			if (isLocal) {
				statusBarViews.setImageViewResource(R.id.status_bar_next,
						R.drawable.listenbook_next_notification);
			} else {
				statusBarViews.setImageViewResource(R.id.status_bar_next,
						R.drawable.listening_notifacation_next_disabled);
			}
		}
		if (!isLocal) {
			statusBarViews.setImageViewResource(R.id.status_bar_play,
					R.drawable.listenbook_pause_notification);
		}
		// resolveImage's "false" result selects the icon resource; any other value is decoded as a
		// file path.
		if (!logoPath.equalsIgnoreCase("false")) {
			loadAlbumArt(logoPath);
		} else {
			loadAlbumArtRes(R.drawable.icon);
		}
		notification.contentView = statusBarViews;
		updateNotification();
	}

	/**
	 * The content intent opens ListeningBookActivity with the current chapter's extras, or with no
	 * extras if there is no chapter. FLAG_UPDATE_CURRENT with the fixed request code replaces the
	 * extras of the existing PendingIntent. The notification is rebuilt through
	 * Notification.Builder, its flags are overwritten with ongoing-only, and startForeground shows
	 * it.
	 */
	private void initNotification() {
		Logger.trace("PlayerService", "PlayerService initNotification");
		Intent intent = new Intent(this, ListeningBookActivity.class);
		if (getPlayer().getCurrentChapter() != null) {
			intent.putExtra("CONTENT_ID_TAG", getPlayer().getCurrentChapter().getContentId());
			intent.putExtra("CHAPTER_ID_TAG", getPlayer().getCurrentChapter().getChapterId());
			intent.putExtra("CHAPTER_NAME_TAG", getPlayer().getCurrentChapter().getChapterName());
			intent.putExtra("CHAPTER_NUM_TAG", 0);
			intent.putExtra("BOOKNAME_TAG", getPlayer().getCurrentChapter().getBookName());
			intent.putExtra("BIG_LOGO_TAG", getPlayer().getCurrentChapter().getLogoUrl());
			intent.putExtra("RECENTLYREAD_FLAG", true);
			intent.putExtra("PAGE_ID_TAG", getPlayer().getCurrentChapter().getPageId());
			intent.putExtra("BLOCK_ID_TAG", getPlayer().getCurrentChapter().getBlockId());
			intent.putExtra("LISTENI_NOTIFACATION", true);
		}
		PendingIntent pendIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader,
				notificationTitle, System.currentTimeMillis());
		if (statusBarViews != null) {
			notification.contentView = statusBarViews;
		}
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(notificationTitle).setContentText(notificationTitle).setContentIntent(pendIntent).build();
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentIntent = pendIntent;
		this.startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * Returns PlayerManager's player, which may not be the player field and is null after
	 * PlayerManager's player is cleared.
	 */
	final ListenPlayer getPlayer() {
		return (PlayerManager.getInstance() != null) ? PlayerManager.getInstance().getPlayer() : null;
	}

	/**
	 * Creates the RemoteViews only once; later calls keep the existing views and their images. The
	 * notification must already exist. On HONEYCOMB or earlier, the play and next buttons are
	 * hidden.
	 */
	private void ensureNotificationView() {
		if (statusBarViews == null) {
			Logger.trace("PlayerService", "PLayerService contentView");
			statusBarViews = new RemoteViews(appContext.getPackageName(),
					R.layout.status_bar);
			loadAlbumArtRes(R.drawable.cmcc_mainmenu_mobilereader);
			statusBarViews.setTextViewText(R.id.status_bar_track_name, this.notificationTitle);
			statusBarViews.setTextViewText(R.id.status_bar_artist_name, "");
			statusBarViews.setImageViewResource(R.id.status_bar_next,
					R.drawable.listenbook_next_notification);
			statusBarViews.setImageViewResource(R.id.status_bar_play,
					R.drawable.listenbook_pause_notification);
			if(sdkVersion<=Build.VERSION_CODES.HONEYCOMB)
			{
				statusBarViews.setViewVisibility(R.id.status_bar_next, View.GONE);
				statusBarViews.setViewVisibility(R.id.status_bar_play, View.GONE);
			}
			notification.contentView = statusBarViews;
		}
	}

	/**
	 * Pauses only when a chapter is loaded and audio is playing, then sets pausedByPhone so
	 * onPhoneIdle resumes this pause alone.
	 */
	public void onPhoneRing() {
		Logger.trace("PlayerService", "PLayerService onPhoneRing");
		if (player != null && getPlayer().getCurrentChapter() != null && player.isPlaying()) {
			player.pause();
			pausedByPhone = true;
		}
	}

	/**
	 * Resumes only a pause made by onPhoneRing and only while a media player or reader session
	 * still exists; a pause by the user stays paused.
	 */
	public void onPhoneIdle() {
		Logger.trace("PlayerService", "PLayerService onPhoneIdle");
		if (player != null && getPlayer().getCurrentChapter() != null
				&& (getPlayer().getMediaPlayer() != null || getPlayer().getReaderSession() != null)
				&& pausedByPhone && !player.isPlaying()) {
			player.play();
			pausedByPhone = false;
		}
	}

	/**
	 * Asks the manager to prefetch the next chapter for the current track when a usable next id
	 * exists; with null or "null" it does nothing.
	 */
	public void prefetchNextChapter() {
		Logger.d("ListeningBook", "[PreFtech]>>\u5f00\u59cb\u9884\u53d6\u4e0b\u4e00\u7ae0");
		if (ListeningBookManager2.getInstance() != null
				&& nextChapterId != null && !nextChapterId.equalsIgnoreCase("null")) {
			ListeningBookManager2.getInstance().prefetchChapter(currentTrack, nextChapterId);
		}
	}

	/**
	 * Adopts PlayerManager's current chapter when it is a different object.
	 */
	final void refreshCurrentTrack() {
		if (PlayerManager.getInstance().getPlayer().getCurrentChapter() != currentTrack) {
			currentTrack = PlayerManager.getInstance().getPlayer().getCurrentChapter();
		}
	}

	/**
	 * Collapses the shade and adds a bookmark first, then stops if the manager refuses to switch.
	 * Without a next id, online tracks stop there and local ones open a web page only while
	 * prefetching. Otherwise readiness is cleared and the track's progress is set to 0 before
	 * playChapter loads the next chapter.
	 */
	final void playNextChapter() {
		collapseStatusBar(appContext);
		ListeningBookManager2.getInstance().addSystemBookmark(false);
		if (!ListeningBookManager2.getInstance().canSwitchChapter())
			return;
		if (nextChapterId == null || nextChapterId.equalsIgnoreCase("null")) {
			if (!isLocal) {
				return;
			} else {
				if (ListeningBookManager2.getInstance().isPrefetching()) {
					ListeningBookManager2.getInstance().openWebPage(contentId);
				}
				return;
			}
		} else {
			ListeningBookManager2.getInstance().setReady(false);
			currentTrack.setProgress(0);
			ListeningBookManager2.getInstance().playChapter(currentTrack,
					nextChapterId);
		}
	}

	/**
	 * Same steps as playNextChapter, but uses prefetchChapterId and does nothing when it is
	 * missing.
	 */
	final void playPrefetched() {
		collapseStatusBar(appContext);
		ListeningBookManager2.getInstance().addSystemBookmark(false);
		if (ListeningBookManager2.getInstance().canSwitchChapter()) {
			if (prefetchChapterId == null || prefetchChapterId.equalsIgnoreCase("null")) {
				return;
			} else {
				ListeningBookManager2.getInstance().setReady(false);
				currentTrack.setProgress(0);
				ListeningBookManager2.getInstance().playChapter(currentTrack,
						prefetchChapterId);
			}
		}
	}

	/**
	 * Failures are printed and ignored, including a NullPointerException once releaseResources has
	 * nulled notificationManager.
	 */
	public void updateNotification() {
		try {
			notificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the status-bar service through reflection: collapse up to API 16, collapsePanels
	 * afterwards. A missing method or denied permission is printed and ignored.
	 */
	private static void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Method collapse;
			if (Build.VERSION.SDK_INT <= 16) {
				collapse = statusBarService.getClass().getMethod("collapse");
			} else {
				collapse = statusBarService.getClass().getMethod(
						"collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One receiver handles the notification-button actions and the player status broadcasts;
	 * releaseResources unregisters it.
	 */
	private void registerActionReceiver() {

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("action_notifaction_play_b+ccom.solraren.client");
		commandFilter.addAction("action_notifaction_next_b+ccom.solraren.client");
		commandFilter.addAction("action_notifaction_pre_b+ccom.solraren.client");
		commandFilter.addAction("com.solraren.client.listeningbook.servicepalyedcomplete");
		commandFilter.addAction("action_notifaction_b+ccom.solraren.client");
		commandFilter.addAction("com.solraren.client.linsteningbook.finishliteningself");
		commandFilter.addAction("com.solraren.client.listeningbook.EXCEPTION");
		commandFilter.addAction("com.solraren.client.listeningbook.palyedcomplete");
		commandFilter.addAction("com.solraren.client.listeningbook.beginplay");
		commandFilter.addAction("com.solraren.client.listeningbook.playerstopseek");
		commandFilter.addAction("com.solraren.client.listeningbook.palyedcomplete");
		commandFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
		registerReceiver(notificationReceiver, commandFilter);
	}

	/**
	 * Crops to a square and masks it with a circle. A 200x100 bitmap gives clip = (200-100)/2 =
	 * 50, src 50,0,150,100, dst 0,0,100,100 and radius 50, so the centre square becomes a disc. A
	 * portrait 100x200 bitmap uses its top 100x100 square instead. Any exception, such as a null
	 * bitmap, returns null, and callers fall back to the unrounded image or icon.
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			float left;
			float top;
			float right;
			float bottom;
			float dst_left;
			float dst_top;
			float dst_right;
			float dst_bottom;
			float roundPx;
			if (bitmapWidth <= bitmapHeight) {
				top = 0;
				bottom = bitmapWidth;
				left = 0;
				right = bitmapWidth;
				dst_left = 0;
				dst_top = 0;
				dst_right = bitmapWidth;
				dst_bottom = bitmapWidth;
				// Integer division comes before the float conversion, so a width of 101 gives a
				// radius of 50.
				roundPx = bitmapWidth / 2;
				bitmapHeight = bitmapWidth;
			} else {
				float clip = (bitmapWidth - bitmapHeight) / 2;
				left = clip;
				right = bitmapWidth - left;
				top = 0;
				bottom = bitmapHeight;
				dst_left = 0;
				dst_top = 0;
				dst_right = bitmapHeight;
				dst_bottom = bitmapHeight;
				bitmapWidth = bitmapHeight;
				roundPx = bitmapHeight / 2;
			}
			output = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			final Rect dst = new Rect((int) dst_left, (int) dst_top,
					(int) dst_right, (int) dst_bottom);
			final RectF rectF = new RectF(dst);

			paint.setAntiAlias(true);
			// The canvas is cleared to transparent, the grey disc is drawn, and SRC_IN then keeps
			// only the bitmap pixels that fall inside the disc.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
		} catch (Exception e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	/**
	 * Works only after the views exist. If the file does not decode, the icon is loaded instead,
	 * with argument 2 on screens under 480 wide and 1 otherwise. The rounded image is used when
	 * rounding succeeds, and the raw bitmap when it does not.
	 */
	private void loadAlbumArt(String logoPath2) {
		if (statusBarViews != null) {
			Bitmap bm = BitmapFactory.decodeFile(logoPath2);
			if (bm == null) {
				if (DeviceInfo.getScreenWidth() < 480) {
					bm = BitmapLoader.loadResource(R.drawable.icon, 2,
							true, true);
				} else {
					bm = BitmapLoader.loadResource(R.drawable.icon, 1,
							true, true);
				}
			}
			Bitmap rounded = toRoundedBitmap(bm);
			if (rounded == null)
				statusBarViews.setImageViewBitmap(R.id.status_bar_album_art, bm);
			else statusBarViews.setImageViewBitmap(R.id.status_bar_album_art, rounded);
		}
	}

	/**
	 * Keeps both bitmaps in fields for releaseResources. If rounding fails, the icon resource is
	 * set directly, and only when the views exist.
	 */
	private void loadAlbumArtRes(int id) {
		if (DeviceInfo.getScreenWidth() < 480) {
			albumArt = BitmapLoader.loadResource(id, 2,
					true, true);
		} else {
			albumArt = BitmapLoader.loadResource(id, 1,
					true, true);
		}
		roundedAlbumArt = toRoundedBitmap(albumArt);
		if (statusBarViews != null) {
			if (roundedAlbumArt == null) {
				statusBarViews.setImageViewResource(R.id.status_bar_album_art, R.drawable.icon);
			} else
			statusBarViews.setImageViewBitmap(R.id.status_bar_album_art, roundedAlbumArt);
		}
	}


	/**
	 * Registers AudioFocusReceiver for four focus actions and passes the state adapter to
	 * ListeningBookManager again.
	 */
	private void registerFocusReceiver() {
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc");
		commandFilter.addAction("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc");
		commandFilter.addAction("action_audiofucusmanager_lostcom.solraren.client");
		commandFilter.addAction("action_audiofucusnamager_getcom.solraren.client");
		audioFocusReceiver = new AudioFocusReceiver(this);
		registerReceiver(audioFocusReceiver, commandFilter);
		setStateListener(stateListener);
	}

	/**
	 * Losing focus pauses playback and sets pausedByFocus; regaining focus resumes only that
	 * pause. The "get" action pauses without condition, closes any open player page and reader
	 * page, marks PlayerManager inactive and shows the play icon. Any other action changes
	 * nothing.
	 */
	void handleFocusIntent(Context context, Intent intent) {
		final String action = intent.getAction();

		if (action.equals("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc")) {

			if (getPlayer().isPlaying()) {
				Logger.d("PlayerService", "loss focus, pause");
				getPlayer().pause();
				pausedByFocus = true;
			}

		} else if (action.equals("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc")) {
			Logger.d("PlayerService", "regain focus, resume");
			if (!getPlayer().isPlaying() && pausedByFocus) {
				getPlayer().play();
				pausedByFocus = false;
			}
		} else if (action.equals("action_audiofucusnamager_getcom.solraren.client")) {
			getPlayer().pause();
			if (PlayerManager.getInstance().getPlayerPage() != null) {
				PlayerManager.getInstance().getPlayerPage().close();
				if (PlayerManager.getInstance().getReaderPage() != null) {
					PlayerManager.getInstance().getReaderPage().close();
				}
				PlayerManager.getInstance().active = false;
			}
			if (statusBarViews != null) {
				notification.contentView = statusBarViews;
				statusBarViews.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_play_notification);
				updateNotification();
			}
		}
	}

	/**
	 * The null check and reset make a second call harmless, as happens when both onDestroy and
	 * releaseResources reach here.
	 */
	private void unregisterFocusReceiver() {
		if (audioFocusReceiver != null) {
			unregisterReceiver(audioFocusReceiver);
			audioFocusReceiver = null;
		}

	}

	/**
	 * Listens for headset plug events and for audio becoming noisy; the null check stops a second
	 * registration.
	 */
	private void registerHeadsetReceiver() {
		/** Add headset plug unplug listener */
		IntentFilter headsetFilter = new IntentFilter();
		headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		headsetFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver(this);
			registerReceiver(headsetReceiver, headsetFilter);
		}

	}

	/**
	 * Unregisters at most once and nulls the field.
	 */
	private void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}

	}

	/**
	 * Stops any running reader: the paper reader stops speaking, and the book reader pauses and
	 * cancels its timer; each step runs only if its instance exists.
	 */
	public void stopReaders() {
		if (MnPaperReader.getInstance() != null){
			MnPaperReader.getInstance().stopSpeaking();
		}
		if(BookReader.getInstance() != null){
			BookReader.getInstance().pauseSpeaking2();
			BookReader.getInstance().cancelTimer();
		}
	}

	/**
	 * Pauses, removes the notification and stops the service, and logs the same analytics event
	 * that onDestroy sends.
	 */
	public void stopPlayback() {
		getPlayer().pause();
		notificationManager.cancel(NOTIFICATION_ID);
		stopSelf();
		Analytics.onEvent(appContext, "time_listeningbook", null);
	}

}
