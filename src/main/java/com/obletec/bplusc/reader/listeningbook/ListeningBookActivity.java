/*
 * Runs the full listening screen for one chapter. openChapter builds a BookItem from the launch
 * intent and either shows the chapter already playing, or sends a start action to PlayerService
 * and posts playChapter to ListeningBookManager2. Player events arrive through playbackCallback,
 * which is registered with PlayerManager in onCreate and removed in onDestroy, and they repaint
 * the titles, cover and play button. Only one screen is kept alive: a new screen finishes the
 * previous one and takes the static instance.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

/**
 * The listening screen. It is started with the chapter to play in *_TAG extras (CONTENT_ID_TAG,
 * CHAPTER_ID_TAG, CHAPTER_NAME_TAG, BOOKNAME_TAG, BIG_LOGO_TAG, PAGE_ID_TAG, BLOCK_ID_TAG,
 * CHAPTER_NUM_TAG, AUTHOR_NAME_TAG), starts PlayerService and has ListeningBookManager2 play the
 * chapter, unless that chapter is already playing. It shows the book, the chapter and the
 * play/pause and next buttons, which act through PlayerService.
 */
public class ListeningBookActivity extends CMActivity {
	/**
	 * The live screen, set in onCreate and cleared in onDestroy only if it still points at this
	 * one, so an older screen's destroy never clears a newer screen.
	 */
	private static ListeningBookActivity instance;

	/** The number of the chapter shown, from CHAPTER_NUM_TAG. */
	public int chapterNum;

	/**
	 * The chapter shown, replaced by openChapter and by player info updates; showChapter needs it
	 * non-null.
	 */
	private BookItem chapter;
	private TextView bookNameView;
	private TextView chapterNameView;
	private ImageView coverView;
	private ImageView playButton;
	private ImageView nextButton;
	/**
	 * Created in onCreate, so its constructor makes it the list returned by its getInstance; it is
	 * closed in onDestroy.
	 */
	private ListeningChapterListWithOneIconTextBlock chapterList;

	private PlaybackCallback playbackCallback = new PlaybackCallback() {
		public boolean onPlayStarted() {
			showPlaying(true);
			return true;
		}

		public void onPlayPaused() {
			showPlaying(false);
		}

		@Override
		public void onPlayStopped() {
			showPlaying(false);
		}

		@Override
		public void onPlayInfoUpdated(BookItem book) {
			if (book != null) {
				// The updated chapter replaces the shown one, and its book id and time are
				// recorded under its chapter id, overwriting any earlier entry for that id.
				chapter = book;
				chapterList.addChapter(book.getChapterId(), book.getBookId(), book.getChapterTime());
				showChapter();
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == playButton) {
				if (getPlayer().isPlaying()) {
					pauseListening();
				} else {
					// Play is sent to PlayerService. When getInstance is still null, the player's
					// play() is also called here, because startService creates the service
					// asynchronously.
					sendPlayerAction("play");
					if (PlayerService.getInstance() == null) {
						getPlayer().play();
					}
				}
			} else if (v == nextButton) {
				sendPlayerAction("next");
			} else {
				finish();
			}
		}
	};

	public static ListeningBookActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (instance != null && instance != this) {
			instance.finish();
		}
		instance = this;
		setContentView(R.layout.listening_book_player);
		bookNameView = (TextView) findViewById(R.id.listening_book_name);
		chapterNameView = (TextView) findViewById(R.id.listening_chapter_name);
		coverView = (ImageView) findViewById(R.id.listening_book_cover);
		playButton = (ImageView) findViewById(R.id.listening_play);
		nextButton = (ImageView) findViewById(R.id.listening_next);
		playButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		findViewById(R.id.listening_back).setOnClickListener(clickListener);
		chapterList = new ListeningChapterListWithOneIconTextBlock();

		// Both managers are initialised with the application context before the callback is added
		// and the chapter is opened, because openChapter reads the player through PlayerManager.
		ListeningBookManager2.getInstance().init(getApplicationContext());
		PlayerManager.getInstance().init(getApplicationContext());
		PlayerManager.getInstance().addPlaybackCallback(playbackCallback);
		openChapter(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openChapter(intent);
	}

	/**
	 * Reads the chapter from the extras and plays it, or only shows it when it is the chapter
	 * already playing.
	 */
	private void openChapter(Intent intent) {
		BookItem item = new BookItem();
		item.setContentId(intent.getStringExtra("CONTENT_ID_TAG"));
		item.setChapterId(intent.getStringExtra("CHAPTER_ID_TAG"));
		item.setChapterName(intent.getStringExtra("CHAPTER_NAME_TAG"));
		item.setBookName(intent.getStringExtra("BOOKNAME_TAG"));
		item.setBigLogoUrl(intent.getStringExtra("BIG_LOGO_TAG"));
		item.setPageId(intent.getStringExtra("PAGE_ID_TAG"));
		item.setBlockId(intent.getStringExtra("BLOCK_ID_TAG"));
		item.setAuthor(intent.getStringExtra("AUTHOR_NAME_TAG"));
		chapterNum = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
		item.setChapterNum(chapterNum);

		BookItem playing = getPlayer().getCurrentChapter();
		// The chapter counts as already playing only when both the chapter id and the content id
		// are non-null and match the current chapter. In that case nothing is restarted, and the
		// button mirrors the player's actual state.
		if (playing != null && item.getChapterId() != null && item.getChapterId().equals(playing.getChapterId())
				&& item.getContentId() != null && item.getContentId().equals(playing.getContentId())) {
			chapter = playing;
			showChapter();
			showPlaying(getPlayer().isPlaying());
			return;
		}
		chapter = item;
		showChapter();
		showPlaying(false);
		sendPlayerAction("start");
		// The id is captured now, while the posted run reads the chapter field at run time, which
		// an info update may have replaced.
		final String chapterId = item.getChapterId();
		Logger.d("ListeningBookActivity", "play " + item.getContentId() + "/" + chapterId);
		// Posted so that a PlayerService started just now is created before the chapter starts.
		new Handler().post(new Runnable() {
			public void run() {
				// Skipped if this screen was destroyed or replaced before the post runs.
				if (instance == ListeningBookActivity.this && chapter != null) {
					ListeningBookManager2.getInstance().playChapter(chapter, chapterId);
				}
			}
		});
	}

	private void showChapter() {
		bookNameView.setText(chapter.getBookName());
		chapterNameView.setText(chapter.getChapterName());
		// A null logo URL becomes the string "false", the same value checked on resolveImage's
		// result; either case falls back to the app icon.
		String logoPath = chapter.getLogoUrl() == null ? "false"
				: ListeningBookManager2.getInstance().resolveImage(chapter.getLogoUrl());
		Bitmap cover = "false".equals(logoPath) ? null : BitmapLoader.loadBitmap(logoPath, 1, true, true);
		if (cover != null) {
			coverView.setImageBitmap(cover);
		} else {
			coverView.setImageResource(R.drawable.icon);
		}
	}

	private void showPlaying(boolean playing) {
		playButton.setImageResource(playing ? R.drawable.listenbook_pause : R.drawable.listenbook_play);
	}

	private ListenPlayer getPlayer() {
		return PlayerManager.getInstance().getPlayer();
	}

	/**
	 * Commands reach PlayerService as the action of a startService intent, which also starts the
	 * service when it is not running.
	 */
	private void sendPlayerAction(String action) {
		Intent intent = new Intent(this, PlayerService.class);
		intent.setAction(action);
		startService(intent);
	}

	/**
	 * Pauses the chapter being played.
	 */
	public void pauseListening() {
		getPlayer().pause();
	}

	/**
	 * Closes the screen; playback goes on in PlayerService.
	 */
	public void close() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops player events from touching this screen's views after
		// destroy.
		PlayerManager.getInstance().removePlaybackCallback(playbackCallback);
		chapterList.close();
		if (instance == this) {
			instance = null;
		}
	}
}
