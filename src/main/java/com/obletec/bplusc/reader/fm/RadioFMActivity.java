/*
 * Hosts the radio player screen and keeps the newest instance in a static field, so the program
 * list and other classes can reach it. onCreate finishes any older instance, installs
 * FmPlayerView, registers playingListener with PlayerManager and sends the firstin command. A new
 * intent replaces the stored one and sends firstin again. Every command reaches RadioFMService as
 * a startService intent whose radioTag extra is the ListenControl ordinal, plus extras chosen per
 * command. onDestroy undoes the registration and clears the static field only while it still
 * points here.
 */
package com.obletec.bplusc.reader.fm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.obletec.bplusc.view.LoadingDialog;

/**
 * The radio screen (FmPlayerView). It is started with the channel in CONTENT_ID_TAG,
 * BOOKNAME_TAG and BIG_LOGO_TAG (FromMini when the mini player opened it) and drives
 * RadioFMService through handleControl; the service reports back through getListener().
 */
public class RadioFMActivity extends CMActivity {
	/**
	 * The latest created screen, or null when none is alive; onCreate and onDestroy keep it in
	 * step.
	 */
	private static RadioFMActivity instance;

	FmPlayerView playerView;
	/** The program chosen in the program list, sent with the program command. */
	RadioInfo currentProgram;
	/** The favourite state asked for, sent with the favour command once signed in. */
	boolean pendingToggle;
	LoginTask loginTask = new FavorTask(this);

	private RadioFMListener listener = new FmActivityListener(this);
	private LoadingDialog loadingDialog;
	/**
	 * A program tapped in ListenBookView goes straight to listener.onProgramChanged.
	 */
	private OnProgramSelectedListener programSelectedListener = new OnProgramSelectedListener() {
		public void onProgramSelected(RadioInfo radioInfo) {
			listener.onProgramChanged(radioInfo);
		}
	};
	/** The program RadioFMService plays is shown selected in the program list. */
	private OnProgramSelectedListener playingListener = new OnProgramSelectedListener() {
		public void onProgramSelected(RadioInfo radioInfo) {
			// playerView is null after onDestroy, and the program may be null; either case leaves
			// the view untouched.
			if (playerView != null && radioInfo != null) {
				playerView.setListName(radioInfo.getCover());
			}
		}
	};

	public static RadioFMActivity getInstance() {
		return instance;
	}

	public RadioFMListener getListener() {
		return listener;
	}

	public OnProgramSelectedListener getProgramSelectedListener() {
		return programSelectedListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which comes a
		// few lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The older screen is finished so only one stays alive. Its own onDestroy will not clear
		// the field, because by then the field already points to this instance.
		if (instance != null && instance != this) {
			instance.finish();
		}
		instance = this;
		playerView = new FmPlayerView(this);
		setContentView(playerView);
		// The same listener object is removed in onDestroy, so it must stay this field and not a
		// fresh instance.
		PlayerManager.getInstance().addProgramListener(playingListener);
		handleControl(this, ListenControl.firstin.ordinal());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that handleControl, which reads getIntent(), copies this
		// intent's channel extras and not the first one's.
		setIntent(intent);
		handleControl(this, ListenControl.firstin.ordinal());
	}

	/**
	 * Sends a ListenControl command (its ordinal) to RadioFMService with the extras it needs.
	 */
	static void handleControl(RadioFMActivity activity, int control) {
		Intent intent = new Intent(activity, RadioFMService.class);
		intent.putExtra("radioTag", control);
		// firstin copies the channel extras from the intent that started the screen. Missing
		// strings are sent as null, and FromMini defaults to false.
		if (control == ListenControl.firstin.ordinal()) {
			Intent start = activity.getIntent();
			intent.putExtra("CONTENT_ID_TAG", start.getStringExtra("CONTENT_ID_TAG"));
			intent.putExtra("BOOKNAME_TAG", start.getStringExtra("BOOKNAME_TAG"));
			intent.putExtra("BIG_LOGO_TAG", start.getStringExtra("BIG_LOGO_TAG"));
			intent.putExtra("FromMini", start.getBooleanExtra("FromMini", false));
		} else if (control == ListenControl.program.ordinal()) {
			// currentProgram must be set before the program command is sent, or the service
			// receives a null RADIO extra.
			intent.putExtra("RADIO", activity.currentProgram);
		} else if (control == ListenControl.favor.ordinal()) {
			// Sends pendingToggle as it stands, so it has to hold the wanted favourite state
			// before this call.
			intent.putExtra("FAVORITE", activity.pendingToggle);
		}
		activity.startService(intent);
	}

	/**
	 * Uses playerView, which onDestroy clears, so call this only while the screen is alive.
	 */
	void enableFavorite() {
		playerView.setFavorite(true);
	}

	void disableFavorite() {
		playerView.setFavorite(false);
	}

	/**
	 * Shows the channel name until the program title arrives.
	 */
	public void setBookName(String bookName) {
		playerView.setTitle(bookName);
	}

	/**
	 * Shows or hides the loading dialog; a load that times out stops the player.
	 */
	void showLoading(boolean loading) {
		if (loading) {
			// The dialog is built once, with its timeout callback, and then reused for every later
			// load.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, false, false);
				loadingDialog.setTimeoutCallback(new FmPlayButtonListener(this));
			}
			// Skips show() when the dialog is already up, so repeated calls with true do not stack
			// dialogs.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else if (loadingDialog != null) {
			loadingDialog.dismiss2();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the loading dialog before the view is released, so it does not outlive the screen.
		showLoading(false);
		PlayerManager.getInstance().removeProgramListener(playingListener);
		if (playerView != null) {
			playerView.release();
			playerView = null;
		}
		// A newer screen may already have replaced the field in its onCreate; only the current
		// instance clears it.
		if (instance == this) {
			instance = null;
		}
	}
}
