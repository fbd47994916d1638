/*
 * Shows a compact player bar for the last or current audio-book chapter or radio station, with a
 * title, a four-bar peak-meter animation, and play/pause and next controls. On construction it
 * restores the play mode and saved chapter or station details, then binds the player's live
 * chapter if one exists. It registers its listener and callback objects with PlayerManager and
 * ListeningBookManager2, inflates the layout and registers a broadcast receiver. A playMode of 1
 * takes the book path (progress bar, next chapter through ListeningBookManager2), and any other
 * value takes the radio path through RadioFMService. release must be the last call, because it
 * unregisters everything and nulls context and most fields.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.book.RadioStore;
import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.fm.ListenControl;
import com.obletec.bplusc.reader.fm.OnProgramSelectedListener;
import com.obletec.bplusc.reader.fm.RadioFMActivity;
import com.obletec.bplusc.reader.fm.RadioFMService;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

public class MiniPlayerView extends RelativeLayout {

	/**
	 * Static, so one flag is shared by every instance; initViews clears it when there is nothing
	 * to show.
	 */
	public static boolean miniVisible = false;

	private String listenUrl, blockId, coverUrl;

	private ImageView cover1, cover2, cover3, cover4;
	/**
	 * Boxed so release can set it to null; the constructors seed it from the player's isPlaying
	 * before any view exists.
	 */
	private Boolean playing = false;
	private AnimationDrawable peakAnim1, peakAnim2, peakAnim3, peakAnim4;
	ImageView playPauseButton;
	ImageView nextButton;
	MarqueeTextView titleMarquee;
	TextView titleText;
	private String contentId;
	String chapterId;
	private String nextChapterId;
	/** 1: 听书, 2: 电台 */
	int playMode;
	/**
	 * Set by loadLastRecentlyInfo, and decides in initViews whether the bar is filled in by initUI
	 * or hidden.
	 */
	public boolean hasChapter = false;
	/** 是否是在线音频 */
	private boolean isOnlineChapter = true;
	String chapterName = "";
	/** 书名 */
	String bookName = "";
	private String pageId;
	private String author = "", durationText = "00:00";

	private String bigLogoUrl = null;
	private LayoutInflater inflater;
	/**
	 * Built with this view at field initialisation, so they exist before the constructor body
	 * registers them in initData and initViews.
	 */
	private TrackListener playerListener = new PlayerListenerImpl(this);
	PlaybackCallback playerCallback = new PlayerCallbackImpl(this);
	/** 播放时长 */
	private long durationRaw;
	public boolean showControls = true;
	private BroadcastReceiver infoReceiver = new InfoReceiver(this);
	/**
	 * Kept at zero or above by loadLastRecentlyInfo, and reset to 0 before the next chapter is
	 * requested.
	 */
	int chapterNum = 0;
	int radioTag = 0;
	private OnProgramSelectedListener fmListener = new FmListenerImpl(this);
	RadioInfo radioInfo;
	Context context;

	/**
	 * Order matters: context must be set and the manager initialised before initData reads saved
	 * state, and initViews relies on playMode and hasChapter from initData.
	 */
	public MiniPlayerView(Context context) {
		super(context);
		this.context = context;
		if (getPlayer() != null) {
			playing = getPlayer().isPlaying();
		}
		ListeningBookManager2.getInstance().init(context);
		initData();
		initViews();
	}

	public MiniPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (getPlayer() != null) {
			playing = getPlayer().isPlaying();
		}
		ListeningBookManager2.getInstance().init(context);
		initData();
		initViews();
	}

	/**
	 * Returns null when PlayerManager has no instance, otherwise that manager's player.
	 */
	final ListenPlayer getPlayer() {
		return PlayerManager.getInstance() != null ? PlayerManager.getInstance().getPlayer() : null;
	}

	private void initViews() {

		// Clears earlier children so a repeated call does not stack a second layout.
		this.removeAllViews();
		// Puts the callback in the manager's single slot; initData has already added the same
		// object to its callback list.
		PlayerManager.getInstance().setPlaybackCallback(playerCallback);

		ListeningBookManager2.getInstance().setChapterListener(playerListener);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (FrameLayout) inflater.inflate(R.layout.mini_player_layout,
				null);
		if (rootView != null)
			this.addView(rootView);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.mini_player_progress_horizontal);
		// A maximum of 1000 means progress is expressed in thousandths, so 250 fills a quarter of
		// the bar.
		progressBar.setMax(1000);
		cover1 = (ImageView) rootView.findViewById(R.id.mini_player_cover1);
		cover2 = (ImageView) rootView.findViewById(R.id.mini_player_cover2);
		cover3 = (ImageView) rootView.findViewById(R.id.mini_player_cover3);
		cover4 = (ImageView) rootView.findViewById(R.id.mini_player_cover4);
		rootView.setOnClickListener(new RootClickListener(this));
		playPauseButton = (ImageView) rootView
				.findViewById(R.id.mini_player_playpause);
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
		nextButton = (ImageView) rootView.findViewById(R.id.mini_player_next);
		nextButton.setOnClickListener(new NextClickListener(this));
		titleMarquee = (MarqueeTextView) rootView
				.findViewById(R.id.mini_player_title);
		titleText = (TextView) rootView.findViewById(R.id.mini_player_title2);
		// The static title shows by default; the marquee is swapped in only while the peak
		// animation runs.
		titleMarquee.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		registerInfoReceiver();
		if (hasChapter) {
			initUI();
		} else {
			rootView.setVisibility(View.GONE);
			miniVisible = false;
		}
		// Replays the live chapter into the callback so a view created mid-playback shows the
		// current chapter at once.
		if (getPlayer().getCurrentChapter() != null) {
			playerCallback.onChapterChanged(getPlayer().getCurrentChapter());
		}
		if (playMode == 2
				&& RadioFMService.getInstance() != null
				&& RadioFMService.getInstance().isPlaying()) {
			// On API 11 or lower the playing state is applied 600 ms later through
			// DelayedShowHandler instead of immediately.
			if (Build.VERSION.SDK_INT <= 11) {
				// 延迟显示播放动画
				new DelayedShowHandler(this).sendEmptyMessageDelayed(0, 600L);
			} else {
				updatePlayButton(true);
			}
			this.refreshControls();
		}
		// Only book mode shows the progress bar and next button; radio hides the bar but keeps its
		// space, and removes next.
		if (playMode == 1) {
			progressBar.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.GONE);
		}

	}

	ProgressBar progressBar;

	/**
	 * 初始化数据
	 */
	private void initData() {

		// 恢复播放信息
		loadLastRecentlyInfo();
		// Runs after the saved state is loaded, so a chapter the player already holds overrides
		// the stored one.
		if (getPlayer().getCurrentChapter() != null) {
			bindChapterInfo(getPlayer().getCurrentChapter());
		}
		PlayerManager.getInstance().addProgramListener(fmListener);
		PlayerManager.getInstance().addPlaybackCallback(playerCallback);
	}

	final void turnNextChapter() {
		Logger.warn("MINI_PLAYER_VIEW", "turnNextChapter");
		// Does nothing until the manager reports ready; setting ready to false below makes
		// repeated taps no-ops until it turns ready again.
		if (ListeningBookManager2.getInstance().isReady()) {
			ListeningBookManager2.getInstance().addSystemBookmark(false);
			// A missing next id, or the literal text "null" in any case, counts as no next
			// chapter; a web page is then opened only while the manager is prefetching.
			if (nextChapterId == null
					|| nextChapterId.equalsIgnoreCase("null")) {
				// 没有下一章节ID时打开网页
				if (ListeningBookManager2.getInstance().isPrefetching()) {
					ListeningBookManager2.getInstance().openWebPage(contentId);
				}
			} else {
				// 有下一章节ID时播放下一章节
				chapterNum = 0;
				ListeningBookManager2.getInstance().setReady(false);
				// The chapter number is reset to 0 on the current item before it is handed over
				// with the next chapter id.
				currentChapter.setChapterNum(chapterNum);
				ListeningBookManager2.getInstance().playChapter(currentChapter,
						nextChapterId);
			}
		}
	}

	public void release() {
		// Unregistering first needs context, which is nulled on the next line, so this order must
		// stay.
		context.unregisterReceiver(infoReceiver);
		infoReceiver = null;
		context = null;

		chapterNum = 0;

		// 释放ui资源
		inflater = null;
		if (rootView != null) {
			rootView.removeAllViews();
			rootView.setBackgroundDrawable(null);
			rootView = null;
		}
		if (progressBar != null) {
			progressBar.setProgressDrawable(null);
			progressBar.setBackgroundDrawable(null);
			progressBar = null;
		}
		if (cover1 != null) {
			cover1.setImageDrawable(null);
			cover1.setBackgroundDrawable(null);
			cover1 = null;
		}
		if (cover2 != null) {
			cover2.setImageDrawable(null);
			cover2.setBackgroundDrawable(null);
			cover2 = null;
		}
		if (cover3 != null) {
			cover3.setImageDrawable(null);
			cover3.setBackgroundDrawable(null);
			cover3 = null;
		}
		if (cover4 != null) {
			cover4.setImageDrawable(null);
			cover4.setBackgroundDrawable(null);
			cover4 = null;
		}
		if (playPauseButton != null) {
			playPauseButton.setImageDrawable(null);
			playPauseButton.setBackgroundDrawable(null);
			playPauseButton = null;
		}
		peakAnim1 = null;
		peakAnim2 = null;
		peakAnim3 = null;
		peakAnim4 = null;
		if (nextButton != null) {
			nextButton.setImageDrawable(null);
			nextButton.setBackgroundDrawable(null);
			nextButton = null;
		}
		titleMarquee = null;
		titleText = null;

		// 清空存储的章节信息
		playing = null;
		contentId = null;
		chapterId = null;
		nextChapterId = null;
		listenUrl = null;
		chapterName = null;
		bookName = null;
		author = null;
		durationText = null;
		bigLogoUrl = null;
		coverUrl = null;
		currentChapter = null;
		if (dialogFirst != null) {
			dialogFirst.dismiss();
			dialogFirst.recycle();
			dialogFirst = null;
		}
		if (dialogSecond != null) {
			dialogSecond.dismiss();
			dialogSecond.recycle();
			dialogSecond = null;
		}
		pageId = null;
		blockId = null;
		// Clears the manager's single callback slot and also removes the same callback from its
		// list, matching both registrations.
		PlayerManager.getInstance().setPlaybackCallback((PlaybackCallback) null);
		PlayerManager.getInstance().removePlaybackCallback(playerCallback);
		PlayerManager.getInstance().removeProgramListener(fmListener);
	}

	/**
	 * Filled by bindChapterInfo, or built from saved fields in loadLastRecentlyInfo when the
	 * player has no chapter.
	 */
	BookItem currentChapter;
	public FrameLayout rootView;
	public ReaderDialog dialogFirst;
	public ReaderDialog dialogSecond;
	/** 总播放时长 */
	long totalDuration;

	/**
	 * Resets the bar to an idle look: play icon shown, next disabled, animation stopped. In radio
	 * mode it reads radioInfo's name, which loadLastRecentlyInfo found non-empty whenever
	 * hasChapter is true.
	 */
	public void initUI() {

		Logger.debug("MINI_PLAYER_VIEW", "initUI");
		registerInfoReceiver();
		playPauseButton.setEnabled(true);
		nextButton.setEnabled(false);
		playPauseButton.setBackgroundDrawable(ColorUtil
				.getDrawable(R.drawable.listenbook_play_notification));
		nextButton.setBackgroundDrawable(ColorUtil
				.getDrawable(R.drawable.listening_miniplayer_next_disabled));
		stopPlayAnimation();
		if (playMode == 1) {
			titleMarquee.setText(chapterName + " - " + bookName);
			titleText.setText(chapterName + " - " + bookName);
		} else {
			titleMarquee.setText(radioInfo.getName());
			titleText.setText(radioInfo.getName());
		}
	}

	/**
	 * 根据状态设置【下一条】、【播放/暂停】按钮的状态
	 */
	final void refreshControls() {

		if (playMode == 1) {
			// The null check keeps this from acting on a view whose buttons release has already
			// cleared.
			if (playPauseButton != null) {
				playPauseButton.setEnabled(true);
				nextButton.setEnabled(true);

				// 根据播放状态更新
				if (getPlayer().isPlaying()) {
					updatePlayButton(true);
				} else {
					updatePlayButton(false);
				}

				// 如果不是网络音频则强制显示成正在播放
				if (!isOnlineChapter) {
					updatePlayButton(true);
				}

				// 下一章节控件的状态设置
				if (nextChapterId == null
						|| nextChapterId.equalsIgnoreCase("null")) {
					// 下一章节id为空时，只有在线音频可用
					if (isOnlineChapter) {
						updateNextButton(true);
					} else {
						updateNextButton(false);
					}
				} else {
					updateNextButton(true);
				}
				titleMarquee.setText(chapterName + " - " + bookName);
				titleText.setText(chapterName + " - " + bookName);

			}
		} else {

			// In radio mode only the next button is refreshed, enabled when the service exists and
			// reports another program.
			if (RadioFMService.getInstance() != null && RadioFMService.getInstance().hasNextPlay()) {
				updateNextButton(true);
			} else {
				updateNextButton(false);
			}
		}
	}

	/**
	 * 更新【下一条】图标状态
	 * 
	 * @param enabled
	 *            是否可用
	 */
	private void updateNextButton(boolean enabled) {
		// The enabled state and the background drawable are changed together so the icon matches
		// whether taps are accepted.
		nextButton.setEnabled(enabled);
		if (enabled) {
			nextButton.setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.listenbook_next_notification));
		} else {
			nextButton.setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.listening_miniplayer_next_disabled));
		}
	}

	/**
	 * 更新播放状态图标
	 * 
	 * @param play
	 *            是否正在播放
	 */
	final void updatePlayButton(boolean play) {
		// Any exception while switching the icon or animation is swallowed, so callers never see
		// it.
		try {
			if (play) {
				startPlayAnimation();
				playPauseButton.setBackgroundDrawable(ColorUtil
						.getDrawable(R.drawable.listenbook_pause_notification));
			} else {
				stopPlayAnimation();
				playPauseButton.setBackgroundDrawable(ColorUtil
						.getDrawable(R.drawable.listenbook_play_notification));
			}
		} catch (Exception e) {
		}
	}

	final void stopPlayAnimation() {

		Logger.debug("MINI_PLAYER_VIEW", "stopPlayAnimation");

		// peakAnim1 alone serves as the flag for all four animations; nulling them makes the next
		// start reload fresh drawables.
		if (peakAnim1 != null) {
			peakAnim1.stop();
			peakAnim2.stop();
			peakAnim3.stop();
			peakAnim4.stop();
			showStaticTitle();
			// Each bar gets a different still frame so the stopped meter looks uneven rather than
			// flat.
			this.cover1
					.setImageResource(R.drawable.indicator_playing_peak_meter_3);
			this.cover2
					.setImageResource(R.drawable.indicator_playing_peak_meter_5);
			this.cover3
					.setImageResource(R.drawable.indicator_playing_peak_meter_4);
			this.cover4
					.setImageResource(R.drawable.indicator_playing_peak_meter_2);
			peakAnim1 = null;
			peakAnim2 = null;
			peakAnim3 = null;
			peakAnim4 = null;
		}
	}

	private void startPlayAnimation() {

		Logger.debug("MINI_PLAYER_VIEW", "startPlayAnimation");

		// The animation resources are loaded only when no animation is held; the casts rely on
		// those resources being frame animations.
		if (peakAnim1 == null) {
			this.cover1.setImageResource(R.anim.peak_meter_1);
			this.cover2.setImageResource(R.anim.peak_meter_2);
			this.cover3.setImageResource(R.anim.peak_meter_3);
			this.cover4.setImageResource(R.anim.peak_meter_4);
			peakAnim1 = (AnimationDrawable) this.cover1.getDrawable();
			peakAnim2 = (AnimationDrawable) this.cover2.getDrawable();
			peakAnim3 = (AnimationDrawable) this.cover3.getDrawable();
			peakAnim4 = (AnimationDrawable) this.cover4.getDrawable();
		}

		showMarqueeTitle();
		peakAnim1.start();
		peakAnim2.start();
		peakAnim3.start();
		peakAnim4.start();
	}

	private void showStaticTitle() {

		if (titleMarquee != null && titleText != null) {
			titleMarquee.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}
	}

	private void showMarqueeTitle() {

		if (titleMarquee != null && titleText != null) {
			titleText.setVisibility(View.GONE);
			// Copies the static title's text so the marquee always shows the same words.
			titleMarquee.setText(titleText.getText());
			titleMarquee.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册播放信息广播接收器
	 */
	private void registerInfoReceiver() {

		// Listens for six actions covering play-info updates, page refresh, playback completion,
		// start of playback and end of seeking.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("action_update_playinfo_b+ccom.solraren.client");
		intentFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.solraren.client");
		intentFilter.addAction("com.solraren.client.listeningbook.servicepalyedcomplete");
		intentFilter.addAction("com.solraren.client.listeningbook.palyedcomplete");
		intentFilter.addAction("com.solraren.client.listeningbook.beginplay");
		intentFilter.addAction("com.solraren.client.listeningbook.playerstopseek");
		// initUI calls this method again, so the same receiver can be registered more than once.
		context.registerReceiver(infoReceiver, intentFilter);
	}

	/**
	 * 绑定章节信息
	 */
	void bindChapterInfo(BookItem chapter) {
		/** 当前章节 */
		currentChapter = chapter;

		/** 是否是在线音频 */
		isOnlineChapter = chapter.isOnline();

		contentId = chapter.getContentId();
		/** 章节名称 */
		chapterName = chapter.getChapterName();
		/** 专辑名称 */
		bookName = chapter.getBookName();

		bigLogoUrl = chapter.getBigLogoUrl();

		/** 获取下一章节ID */
		nextChapterId = chapter.getNextChapterId();

		listenUrl = chapter.getListenUrl();

		/** 获取作者 */
		author = chapter.getAuthor();

		// Assigns chapter id, book name and author from the same chapter item again; the values do
		// not change.
		this.chapterId = chapter.getChapterId();
		this.author = chapter.getAuthor();
		this.bookName = chapter.getBookName();
		this.author = chapter.getAuthor();
		// A local chapter formats its stored duration in milliseconds as seconds, for example
		// 185000 becomes 185.
		if (!isOnlineChapter) {

			durationText = DurationFormatter.format(chapter
					.getLocalDuration() / 1000L);
		} else {
			// The online duration is derived only while totalDuration is still 0: the raw duration
			// is divided by BitRateConstants.SCALE and truncated to a long, then turned from
			// milliseconds into seconds for display.
			if (totalDuration == 0L) {
				durationRaw = chapter.getDuration();
				totalDuration = (long) (durationRaw / BitRateConstants.SCALE);
			}
			durationText = DurationFormatter.format(totalDuration / 1000L);
		}
		coverUrl = chapter.getCoverUrl();
	}

	public void refreshPlayState() {
		// Stopping first resets the bars to still frames, so the restart always begins from
		// freshly loaded animations.
		if (playMode == 1) {
			stopPlayAnimation();
			if (getPlayer().isPlaying()) {
				startPlayAnimation();
			} else {
				stopPlayAnimation();
			}
		}
	}

	private void loadLastRecentlyInfo() {
		Logger.info("MINI_PLAYER_VIEW", "getLastRecentlyBookChapterInfoRsp");
		// The broadcaster is initialised with context before any saved value is read from it.
		PlayerBroadcaster.init(context);
		playMode = PlayerBroadcaster.getPlayMode();

		if (playMode == 1) {
			contentId = PlayerBroadcaster.getContentId();
			isOnlineChapter = PlayerBroadcaster.isOnline();
			bookName = PlayerBroadcaster.getBookName();
			chapterId = PlayerBroadcaster.getChapterId();
			chapterName = PlayerBroadcaster.getChapterName();
			bigLogoUrl = PlayerBroadcaster.getBigLogoUrl();
			chapterNum = (int) PlayerBroadcaster.getChapterNum();
			totalDuration = PlayerBroadcaster.getTotalDuration();
			coverUrl = PlayerBroadcaster.getCoverUrl();
			// A negative saved chapter number is clamped to 0.
			if (chapterNum < 0) {
				chapterNum = 0;
			}
			// A non-null saved chapter name is the only test for a restorable chapter, and an
			// existing item is reused instead of replaced.
			if (chapterName != null) {
				hasChapter = true;
				if (currentChapter == null) {
					currentChapter = new BookItem();
				}
				currentChapter.setChapterId(chapterId);
				currentChapter.setContentId(contentId);
				currentChapter.setBookName(bookName);
				currentChapter.setChapterNum(chapterNum);
				currentChapter.setCoverUrl(coverUrl);
				currentChapter.setBigLogoUrl(bigLogoUrl);
			} else {
				hasChapter = false;
			}
		} else {
			// In radio mode the latest station from RadioStore is used, and the bar counts as
			// having content only when that station has a non-empty name.
			radioInfo = RadioStore.getInstance()
					.findLatest();
			if (radioInfo != null) {
				hasChapter = TextUtils.isEmpty(radioInfo.getName()) ? false : true;
			} else {
				hasChapter = false;
			}
		}
	}

	private void updatePlayButtonFromState() {

		// 如果当前正在播放
		if (getPlayer().isPlaying()) {
			updatePlayButton(true);
		} else {
			updatePlayButton(false);
		}
	}

	/**
	 * Book mode retakes the callback slot and replays the live chapter. Radio mode only reveals a
	 * hidden bar once a named station is known.
	 */
	public void refreshView() {
		if (playMode == 1) {
			if (getPlayer().getCurrentChapter() != null) {
				PlayerManager.getInstance().setPlaybackCallback(playerCallback);
				BookItem chapter = getPlayer().getCurrentChapter();
				playerCallback.onChapterChanged(chapter);
				updatePlayButtonFromState();
			}
		} else {
			if (rootView.getVisibility() != View.VISIBLE && radioInfo != null && !TextUtils.isEmpty(radioInfo.getName())) {
				rootView.setVisibility(View.VISIBLE);
			}
		}

	}

	final void openListeningBook() {

		// Only an online chapter needs the network; a local one opens even offline.
		if (isOnlineChapter && !NetworkState.getInstance().isAvailable()) {
			Toast.makeText(context, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
		} else {

			PlayerManager.getInstance().setPlaybackCallback(playerCallback);
			Intent intent = new Intent(context, ListeningBookActivity.class);
			// Passes the restored book, chapter and page details, and flags that the screen is
			// opened from the mini player as a recent read.
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("CHAPTER_ID_TAG", chapterId);
			intent.putExtra("CHAPTER_NAME_TAG", chapterName);
			intent.putExtra("BOOKNAME_TAG", bookName);
			intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
			intent.putExtra("RECENTLYREAD_FLAG", true);
			intent.putExtra("PAGE_ID_TAG", pageId);
			intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
			intent.putExtra("BLOCK_ID_TAG", blockId);
			intent.putExtra("MINIVIEWVIEW_FLAG", true);
			context.startActivity(intent);
		}
	}

	final void openRadioFM() {

		// The radio screen always needs the network, unlike the book screen.
		if (!NetworkState.getInstance().isAvailable()) {
			Toast.makeText(context, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
		} else {

			// The service is started only when it has no instance or no current program, passing
			// the ordinal of ListenControl.program and the saved station.
			if (RadioFMService.getInstance() == null
					|| RadioFMService.getInstance().getCurrentProgram() == null) {
				// 电台服务未就绪时启动服务
					Intent intentService = new Intent(context,
							RadioFMService.class);
					intentService.putExtra(
							"radioTag",
							ListenControl.program.ordinal());
					intentService.putExtra("RADIO", radioInfo);
					context.startService(intentService);
			}

			// The radio activity opens whether or not the service was just started; station id and
			// name are added only when a station is known.
			Intent intent = new Intent(context, RadioFMActivity.class);
			intent.putExtra("FromMini", true);
			if (radioInfo != null) {
				intent.putExtra("CONTENT_ID_TAG", radioInfo.getContentId());
				intent.putExtra("BOOKNAME_TAG", radioInfo.getName());
			}
			context.startActivity(intent);
		}
	}
}
