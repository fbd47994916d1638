/*
 * Runs radio playback as an Android service. Callers send start intents whose "radioTag" extra is
 * matched against ListenControl ordinals in onStartCommand, which then loads programme lists,
 * switches or steps programmes, pauses, sets the sleep timer or changes the favourite. Programme
 * lists come from ServiceRefreshTask on a background thread and are kept in programList.
 * MediaPlayer preparation runs in PlayerPrepareTask threads and reports back through the listener
 * objects built on this service. For each programme, ScheduleHelper decides between the live URL
 * and the replay URL, and UI state goes to the listener that getListener finds through
 * RadioFMActivity.
 */
package com.obletec.bplusc.reader.fm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.book.RadioStore;
import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.listeningbook.ClockCallback;
import com.obletec.bplusc.reader.listeningbook.ClockTimer;
import com.obletec.bplusc.reader.listeningbook.FocusListener;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.listeningbook.PlaybackCallback;
import com.obletec.bplusc.reader.listeningbook.PlayerBroadcaster;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.obletec.bplusc.reader.listeningbook.PlayerService;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RadioFMService extends Service {

    /**
     * Set in onCreate and cleared in release, so getInstance returns null before creation and
     * after release.
     */
    static RadioFMService instance;

    private BroadcastReceiver programChangeReceiver;

    private BroadcastReceiver connectivityReceiver;

    private BroadcastReceiver audioFocusReceiver;

    private BroadcastReceiver headsetReceiver = null;

    private BroadcastReceiver notificationReceiver;

    MediaPlayer mediaPlayer;

    /**
     * URL the player is preparing or playing. Null means nothing is playable, which playCurrentUrl
     * reports as not on air. A URL containing "live" is stopped rather than paused.
     */
    String playUrl;

    /**
     * Play state as last given to setPlaying; togglePlay uses it to choose between pause and
     * resume.
     */
    boolean playing;

    /**
     * Becomes true whenever setPlaying(true) runs, and false only in pauseCurrent and release.
     */
    boolean wasPlaying;

    /**
     * Marks a pause caused by losing audio focus, so regaining focus resumes only what the focus
     * loss stopped.
     */
    boolean pausedByFocus = false;

    /**
     * Player state code: pausePlayer stores 3, stopPlayer 4 and release 0. resumePlayer calls
     * MediaPlayer.start only when it sees 3.
     */
    int playerState = 0;

    int maxVolume;

    float volume = 1.0f;

    private String contentId;

    /**
     * Built in onCreate only when a SIM serial is readable, and handed to RadioProgramClient;
     * otherwise it stays null.
     */
    private String deviceUuid;

    /**
     * Content id whose list was last requested. A different contentId in onFirstIn forces a stop
     * and a fresh load.
     */
    private String lastContentId;

    private String bigLogoUrl;

    /**
     * Elements are cast to RadioInfo. The stepping methods below work by list position and by
     * whether getMark() is empty.
     */
    List programList;

    private String bookName;

    private boolean timeReceiverRegistered;

    RadioProgramClient programClient;

    private ClockTimer clockTimer;

    /**
     * Mode of the running sleep timer, or null. setTimer compares against it to tell a new choice
     * from a repeated one.
     */
    ChapterLoadResult timerMode;

    private boolean favorite;

    /**
     * Programme being shown or played. The neighbour lookups below move it along programList as a
     * side effect.
     */
    RadioInfo currentProgram;

    /**
     * True when the screen was opened from the mini player. A programme intent then keeps the
     * current programme, and the flag is cleared after use.
     */
    boolean fromMini;

    /**
     * Passed to RadioProgramClient, and also receives the empty messages that pausePlayer,
     * stopPlayer and stop post.
     */
    private Handler handler = new ServiceHandler(this);

    /**
     * The player, clock and focus listeners are built once with this service and hand their events
     * back to it.
     */
    MediaPlayer.OnPreparedListener preparedListener = new PlayerPreparedListener(
            this);

    MediaPlayer.OnCompletionListener completionListener = new PlayerCompletionListener(
            this);

    MediaPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);

    MediaPlayer.OnInfoListener infoListener = new PlayerInfoListener(this);

    private ClockCallback clockCallback = new ServicePlaybackListener(this);

    private FocusListener focusListener = new ServiceStopListener(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mediaPlayer = new MediaPlayer();
        maxVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId = telManager.getDeviceId();
        String simSeril = telManager.getSimSerialNumber();
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The UUID takes androidId's hash as its high 64 bits. The low 64 bits are deviceId's hash
        // shifted into the upper 32 bits, ORed with the SIM serial hash. Without a SIM serial, no
        // id is built.
        if (simSeril != null) {
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) deviceId.hashCode() << 32)
                            | simSeril.hashCode());
            this.deviceUuid = deviceUuid.toString();
        }
        // Five receivers are registered here. release removes the time and connectivity ones, and
        // onDestroy removes the rest.
        registerTimeReceiver();
        registerAudioFocusReceiver();
        registerHeadsetReceiver();
        registerNotificationReceiver();
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * ProgramChangeReceiver gets each minute tick and each clock change. The flag records
     * registration for unregisterTimeReceiver.
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        programChangeReceiver = new ProgramChangeReceiver(this);
        registerReceiver(programChangeReceiver, filter);
        timeReceiverRegistered = true;
    }

    /**
     * The flag and null check make a second call do nothing.
     */
    private void unregisterTimeReceiver() {
        if (timeReceiverRegistered && programChangeReceiver != null) {
            unregisterReceiver(programChangeReceiver);
            programChangeReceiver = null;
            timeReceiverRegistered = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; in that case the method returns 0
        // without acting.
        if (null == intent) {
            return 0;
        }
        int mark = intent.getIntExtra("radioTag", -1);
        // Created lazily with the id from onCreate. release nulls it, so the next command builds a
        // new one before any loading branch uses it.
        if(programClient==null){
            programClient = new RadioProgramClient(deviceUuid, handler);
        }
        // Each branch compares the tag with a ListenControl ordinal. An unknown tag, or -1 when
        // the extra is absent, falls through to the default return.
        if (mark == ListenControl.firstin.ordinal()) {
            contentId = intent.getStringExtra("CONTENT_ID_TAG");
            bookName = intent.getStringExtra("BOOKNAME_TAG");
            bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            fromMini = intent.getBooleanExtra("FromMini", false);
            notifyPlayerState(2);
            onFirstIn();
        } else if (mark == ListenControl.pre.ordinal()) {
            playPrevious();
        } else if (mark == ListenControl.play.ordinal()) {
            togglePlay();
        } else if (mark == ListenControl.next.ordinal()) {
            playNext();
        } else if (mark == ListenControl.program.ordinal()) {
            RadioInfo radioInfo = (RadioInfo) intent.getSerializableExtra("RADIO");
            // The current programme is kept when the intent carries none, names the same title, or
            // came from the mini player; a different title becomes current and starts playing.
            // With no current programme yet, the intent's programme is always taken.
            if (currentProgram != null
                    && (radioInfo == null || currentProgram == null
                    || radioInfo.getTitle().equals(currentProgram.getTitle()) || fromMini)) {
                if(playing){
                    setLoading(false);
                }
                setPlaying(playing);
                updateControls();
                updateCover();
            } else {//选择新的节目单
                currentProgram = radioInfo;
                startProgram();
            }
            fromMini = false;
        } else if (mark == ListenControl.timer.ordinal()) {
            startClock();
        } else if (mark == ListenControl.favor.ordinal()) {
            favorite = intent.getBooleanExtra("FAVORITE", false);
            toggleFavorite();
        } else if (mark == ListenControl.close.ordinal() && !playing) {
            stop();
        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Handles three cases. A new content id stops playback and loads its list. The same id with a
     * loaded list redisplays it, refreshes the collection state and starts playing if idle.
     * Otherwise the list is reloaded, first stopping playback when ScheduleHelper says the current
     * programme's weekday does not match.
     */
    private void onFirstIn() {
        //第一次进入或者更换了节目
        if (!contentId.equals(lastContentId)) {
            lastContentId = contentId;
            stopPlayer();
            loadProgramList();
        } else if (programList != null && programList.size() > 0) {
            showProgramList(true);
            setPlaying(playing);
            updateControls();
            updateCover();
            loadCollection();
            if (!playing) {
                setLoading(true);
                playCurrentUrl();
            }
            fromMini = false;
        } else {
            if (!isWeekdayMatch()) {
                if (playing) {
                    stopPlayer();
                }
                fromMini = false;
            }
            loadProgramList();
        }
    }

    /**
     * Moves currentProgram one entry back and plays its replay URL. When findPreviousPlayUrl finds
     * nothing, playUrl becomes null and playCurrentUrl shows the not-on-air message.
     */
    private void playPrevious() {
        if (NetworkState.getInstance().isConnected() == false) {
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
            return;
        }
        if (null != currentProgram) {
            playUrl = findPreviousPlayUrl();
            setLoading(true);
            setPlaying(false);
            updateControls();
            updateCover();
            playCurrentUrl();
        }
    }

    /**
     * Without a network or a chosen programme, it only shows a message.
     */
    final void togglePlay() {
        if (NetworkState.getInstance().isConnected() == false) {
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
            return;
        }

        if (null == currentProgram) {
            showMessage(getResources()
                    .getString(R.string.radio_fm_no_program));
        } else if (playing) {
            pauseCurrent();
        } else {
            resumeCurrent();
        }
    }

    /**
     * Live streams are stopped rather than paused, so resuming them goes through playCurrentUrl
     * and prepares them again. Other URLs are paused in place. A null playUrl changes only
     * wasPlaying.
     */
    final void pauseCurrent() {
        if (playUrl != null && playUrl.contains("live")) {
            stopPlayer();
        } else if (playUrl != null) {
            pausePlayer();
        }
        wasPlaying = false;
    }

    /**
     * Mirrors pauseCurrent, then pauses speech in the paper, e-book and local-book readers.
     */
    final void resumeCurrent() {
        if (playUrl != null && playUrl.contains("live")) {
            playCurrentUrl();
        } else if (playUrl != null) {
            resumePlayer();
        }
        pauseOtherReaders();
    }

    /**
     * Unlike playPrevious, a null next URL leaves the screen untouched. findNextPlayUrl returns
     * null while the current programme is live.
     */
    final void playNext() {
        if (NetworkState.getInstance().isConnected() == false) {
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
            return;
        }
        if (null != currentProgram) {
            playUrl = findNextPlayUrl();
            if (playUrl != null) {
                setLoading(true);
                setPlaying(false);
                updateControls();
                updateCover();
                playCurrentUrl();
            }
        }
    }

    /**
     * The analytics event fires before the null check. contentId then follows the programme, and
     * the notification is shown before a URL is chosen. Playback starts only if prepareProgramUrl
     * produced a URL; otherwise that method has already shown a message or started a list reload.
     */
    private void startProgram() {
        if (NetworkState.getInstance().isConnected() == false) {
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
            return;
        }
        if (DeviceInfo.getContext() != null) {
            Analytics.trackEvent(DeviceInfo.getContext(),
                    "listen_fm");
        }
        if (null == currentProgram) {
            return;
        }
        // 设定contentId
        contentId = currentProgram.getContentId();
        if (!contentId.equals(lastContentId)) {
            lastContentId = contentId;
        }
        setPlaying(false);
        updateControls();
        updateCover();
        RadioNotificationManager.getInstance(this).showNotification(currentProgram);
        if(prepareProgramUrl()){
            playCurrentUrl();
        }
    }

    /**
     * This and the other UI calls below are dropped silently when getListener returns null.
     */
    void setLoading(boolean flag) {
        if (getListener() != null) {
            getListener().onLoading(flag);
        }
    }

    void showMessage(String msg) {
        if (getListener() != null) {
            getListener().onMessage(msg);
        }
    }

    /**
     * Updates the play button, latches wasPlaying on true, tells ListeningBookManager whether
     * playback is active, and fans the state out to the PlaybackCallbacks.
     */
    void setPlaying(boolean flag) {
        playing = flag;
        if (getListener() != null) {
            getListener().onControlStateChanged(ListenControl.play, flag);
        }
        
        if (flag) {
            wasPlaying = true;
        }
        setPlaybackActive(flag);
        notifyPlaybackState(flag);
    }

    /**
     * Needs a non-null currentProgram, since isPlayingPrevious and hasNextPlay read its title.
     */
    final void updateControls() {
        if (getListener() != null) {
            getListener().onControlStateChanged(ListenControl.pre, isPlayingPrevious());
            getListener().onControlStateChanged(ListenControl.next, hasNextPlay());
        }
    }

    final void updateCover() {
        if (getListener() != null && currentProgram!=null) {
            getListener().onTitleChanged(currentProgram.getTitle());
        }
    }

    /**
     * restart is passed through to the listener. The book name goes to the activity, whose
     * instance exists whenever a listener was found.
     */
    final void showProgramList(boolean restart) {
        if (getListener() != null) {
            getListener().onProgramsLoaded(programList,
                    restart);
            RadioFMActivity.getInstance().setBookName(bookName);
        }
    }

    /**
     * The loading indicator is turned on before the fetch starts on a new thread in
     * ServiceRefreshTask.
     */
    final void loadProgramList() {
        if (NetworkState.getInstance().isConnected() == false) {
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
            return;
        }
        setLoading(true);
        new Thread(new ServiceRefreshTask(this)).start();
    }

    /**
     * Both loaders use programClient and contentId, so a command must have created the client
     * first.
     */
    final void loadLive() {
        programClient.loadLiveProgram(contentId);
    }

    final void loadCollection() {
        programClient.loadCollection(contentId);
    }

    /**
     * favorite holds the new state from the intent. True records a submit event and calls
     * loadOfflineBook; false records a cancel and calls loadOfflineCollection.
     */
    private void toggleFavorite() {
        if (NetworkState.getInstance().isConnected() == false) {
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
            return;
        }
        if (favorite) {
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("clickFav", "clickFav_submit");
            Analytics.trackEvent(this, "listen_fm_clickFavourite", params, 0);
            programClient.loadOfflineBook(contentId);
        } else {
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("clickFav", "clickFav_cancel");
            Analytics.trackEvent(this, "listen_fm_clickFavourite", params, 0);
            programClient.loadOfflineCollection(contentId);
        }
    }

    boolean isAvailableNow() {
        return ScheduleHelper.getInstance().isAvailableNow(currentProgram);
    }

    /**
     * False without a current programme; otherwise ScheduleHelper judges the programme's day.
     */
    final boolean isWeekdayMatch() {
        if (null == currentProgram) {
            return false;
        }
        return ScheduleHelper.getInstance().isWeekdayMatch(currentProgram.getDay());
    }

    /**
     * Chooses playUrl in this order. Inside the programme's start/end period, it takes the live
     * URL. If the programme is not available now, it sets null, shows a message and returns false.
     * If its day has not expired, it takes the replay URL. Otherwise it reloads the list and
     * returns false. Needs a non-null currentProgram.
     */
    private boolean prepareProgramUrl() {
        String startTime = currentProgram.getStartTime();
        String endTime = currentProgram.getEndTime();
        if (ScheduleHelper.getInstance().isInPeriod(startTime, endTime)) {
            playUrl = currentProgram.getLiveUrl();
        } else if (!isAvailableNow()) {
            showMessage(getResources().getString(R.string.radio_fm_no_on_air));
            setLoading(false);
            playUrl = null;
            return false;
        } else if (!ScheduleHelper.getInstance().isExpired(currentProgram.getDay())) {
            playUrl = currentProgram.getReplayUrl();
        } else {
            loadProgramList();
            return false;
        }
        return true;
    }

    /**
     * Looks for an entry with an empty mark and the current title at an index above 1. It makes
     * the entry before it current and returns that entry's replay URL. For example, a match at
     * index 3 makes index 2 current, while a match at index 0 or 1 gives null.
     */
    private String findPreviousPlayUrl() {
        String title = currentProgram.getTitle();
        if (programList != null && programList.size() > 0) {
            for (int i = 0; i < programList.size(); i++) {
                RadioInfo radioInfo = (RadioInfo) programList.get(i);
                if (("").equals(radioInfo.getMark()) && title.equals(radioInfo.getTitle())) {
                    if (i > 1) {
                        currentProgram = (RadioInfo) programList.get(i - 1);
                        return currentProgram.getReplayUrl();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null while the current programme is inside its period. Otherwise the first entry
     * with the current title that has at least two entries after it is used. The next entry
     * becomes current, or the one after it when the matched entry has a non-empty mark. Its live
     * or replay URL is then returned, depending on whether it is in period now. With 5 entries,
     * matches at index 0 to 2 qualify.
     */
    public String findNextPlayUrl() {
        String title = currentProgram.getTitle();
        String startTime = currentProgram.getStartTime();
        String endTime = currentProgram.getEndTime();

        if (ScheduleHelper.getInstance().isInPeriod(startTime, endTime)) {
            return null;
        }
        if (programList != null && programList.size() > 0) {
            for (int i = 0; i < programList.size(); i++) {
                RadioInfo radioInfo = (RadioInfo) programList.get(i);
                if (title.equals(radioInfo.getTitle())
                        && (i <= programList.size() - 3)) {
                    currentProgram = (RadioInfo) programList.get(i + 1);
                    if (!"".equals(radioInfo.getMark())) {
                        currentProgram = (RadioInfo) programList
                                .get(i + 2);
                    }
                    startTime = currentProgram.getStartTime();
                    endTime = currentProgram.getEndTime();
                    return ScheduleHelper.getInstance().isInPeriod(startTime,
                            endTime) ? currentProgram.getLiveUrl()
                            : currentProgram.getReplayUrl();
                }
            }
        }
        return null;
    }

    /**
     * Scans from the end for an entry with the current title at an index above 1 whose predecessor
     * has an empty mark. Returns true when that predecessor is inside its wrapped period and the
     * current programme is available now.
     */
    public boolean isPlayingPrevious() {
        String title = currentProgram.getTitle();
        if (programList != null && programList.size() > 0) {
            for (int i = programList.size() - 1; i >= 0; i--) {
                RadioInfo radioInfo = (RadioInfo) programList.get(i);
                if ((title != null && title.equals(radioInfo.getTitle())) && (i > 1)) {
                    radioInfo = (RadioInfo) programList.get(i - 1);
                    if (("").equals(radioInfo.getMark())) {
                        String startTime = radioInfo
                                .getStartTime();
                        String endTime = radioInfo.getEndTime();
                        boolean inPeriod = ScheduleHelper.getInstance()
                                .isInWrappedPeriod(startTime,
                                        endTime);
                        if (isAvailableNow()
                                && inPeriod) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the first entry with the current title counts, and the last entry is never matched.
     * Returns true exactly when the entry right after the match has an empty mark and is inside
     * its wrapped period. RadioNotificationView also uses it to pick the next icon.
     */
    public boolean hasNextPlay() {
        String title = currentProgram.getTitle();
        if (programList != null && programList.size() > 0) {
            for (int i = 0; i < (programList.size() - 1); i++) {
                RadioInfo radioInfo = (RadioInfo) programList.get(i);
                if (title != null && title.equals(radioInfo.getTitle())) {
                    radioInfo = (RadioInfo) programList.get(i + 1);
                    if (("").equals(radioInfo.getMark())) {
                        String startTime = radioInfo
                                .getStartTime();
                        String endTime = radioInfo.getEndTime();
                        return ScheduleHelper.getInstance()
                                .isInWrappedPeriod(startTime, endTime);
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Same stepping rule as findNextPlayUrl, without the live check or the URL. The loop keeps
     * comparing against the old title, so the last qualifying match decides.
     */
    final void advanceProgram() {
        String title = currentProgram.getTitle();
        if (programList != null && programList.size() > 0) {
            for (int i = 0; i < programList.size(); i++) {
                RadioInfo radioInfo = (RadioInfo) programList.get(i);
                if (title.equals(radioInfo.getTitle())) {
                    if (i <= programList.size() - 3) {
                        currentProgram = (RadioInfo) programList.get(i + 1);
                        if (!"".equals(radioInfo.getMark())) {
                            currentProgram = (RadioInfo) programList.get(i + 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * After pausePlayer, the prepared player is simply restarted; any other state prepares playUrl
     * again. If start throws, the exception is printed and the play flag stays unchanged.
     */
    private void resumePlayer() {
        if (playerState == 3) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.start();
                    setPlaying(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            playCurrentUrl();
        }
    }

    private void playCurrentUrl() {
        if (playUrl != null) {
            setLoading(true);
            Logger.debug("duyw", "mPlayAddr: " + playUrl);
            preparePlayer(playUrl);
        } else {
            showMessage(getResources().getString(R.string.radio_fm_no_on_air));
        }
    }


    /**
     * Each call prepares the player on a new thread through PlayerPrepareTask.
     */
    private void preparePlayer(String playUrl) {
        new Thread(new PlayerPrepareTask(this, playUrl)).start();
    }

    /**
     * The pause is skipped in states 0 and 5, and the state stays unchanged if pause throws. The
     * handler message is sent in every case.
     */
    private void pausePlayer() {
        if(playerState != 0 && playerState != 5) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.pause();
                    playerState = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        handler.sendEmptyMessage(6);
    }

    /**
     * State 4 is stored even when stop throws, as long as the state was not 0 or 5. The handler
     * message is always sent.
     */
    final void stopPlayer() {
        if(playerState != 0 && playerState != 5) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            playerState = 4;
        }
        handler.sendEmptyMessage(6);
    }

    public boolean isPlaying() {
        return playing;
    }

    final void saveProgram() {
        if (currentProgram != null) {
            RadioStore.getInstance().saveInTransaction(currentProgram);
        }
    }

    /**
     * The listener is owned by RadioFMActivity, so with no activity instance every UI update
     * becomes a no-op.
     */
    final RadioFMListener getListener() {
        return RadioFMActivity.getInstance() != null ? RadioFMActivity.getInstance()
                .getListener() : null;
    }

    /**
     * PlayerReleaseTask starts on a new thread before the player field is nulled. Then the client,
     * list, time and connectivity receivers, activity, clock and flags are cleared before
     * stopSelf. The focus, headset and notification receivers stay registered until onDestroy.
     */
    public void release() {
        if (null != mediaPlayer) {
            new Thread(new PlayerReleaseTask(this)).start();
            playerState = 0;
            mediaPlayer = null;
        }

        if (null != programClient) {
            programClient.release();
            programClient = null;
        }

        if (null != programList) {
            programList.clear();
            programList = null;
        }

        unregisterTimeReceiver();
        unregisterConnectivityReceiver();
        if(RadioFMActivity.getInstance()!=null){
            RadioFMActivity.getInstance().finish();
        }
        if (null != clockTimer) {
            clockTimer.cancel();
        }
        clockTimer = null;
        timerMode = null;
        playUrl = null;
        instance = null;
        playing = false;
        wasPlaying = false;
        stopSelf();
    }

    public static RadioFMService getInstance() {
        return instance;
    }

    /**
     * Acts only when the list is null or empty: it asks the listener to close and shows the
     * network error hint.
     */
    public void handleEmptyList() {
        if (programList == null || programList.size() <= 0) {
            if (getListener() != null) {
                getListener().onControlClicked(ListenControl.close);
            }
            showMessage(getResources()
                    .getString(R.string.network_error_hint));
        }
    }

    /**
     * Message 5 is queued before release clears the service state.
     */
    public void stop() {
        handler.sendEmptyMessage(5);
        release();
    }


    /**
     * Calls onPlayStarted or onPlayPaused on each non-null callback; the returned value is false
     * on every path.
     */
    final boolean notifyPlaybackState(boolean isActive) {
        ArrayList<PlaybackCallback> list = PlayerManager.getInstance().getPlaybackCallbacks();
        if (list != null) {
            PlaybackCallback callback;
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                callback = list.get(i);
                if (callback != null) {
                    if(isActive){
                        callback.onPlayStarted();
                    } else {
                        callback.onPlayPaused();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes the state to each non-null callback, then stops PlayerService playback if that
     * service has an instance. Finally it resets PlayerBroadcaster and sends the state.
     */
    public void notifyPlayerState(int state) {
        ArrayList<PlaybackCallback> list = PlayerManager.getInstance().getPlaybackCallbacks();
        PlaybackCallback callback;
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            callback = list.get(i);
            if(callback != null) {
                callback.onStateChanged(state);
            }
        }
        if (PlayerService.getInstance() != null) {
            PlayerService.getInstance().stopPlayback();
        }
        PlayerBroadcaster.reset(this);
        PlayerBroadcaster.sendState(state);
    }

    /**
     * Creates the timer once and keeps it for later calls; setTimer relies on it existing.
     */
    private void startClock() {
        if (null == clockTimer) {
            clockTimer = new ClockTimer();
            clockTimer.setCallback(clockCallback);
        }
    }

    /**
     * Choosing the mode already running cancels the timer. Any other mode starts the timer for
     * timeMs and becomes timerMode. clockTimer must already exist from a timer command handled by
     * startClock.
     */
    public void setTimer(ChapterLoadResult mode, long timeMs) {
        if (mode != timerMode) {
            if (getListener() != null) {
                getListener().onTimerSet(mode, timeMs);
            }
            clockTimer.start(timeMs);
            timerMode = mode;
        } else {
            cancelTimer();
        }
    }

    /**
     * timerMode is reset only when a timer exists, but the listener is always told that no timer
     * is set.
     */
    final void cancelTimer() {
        if (null != clockTimer) {
            clockTimer.cancel();
            timerMode = null;
        }
        if (getListener() != null) {
            getListener().onTimerSet(null, 0L);
        }
    }

    /**
     * The receiver takes four focus actions, and the FocusListener is also registered with
     * ListeningBookManager.
     */
    private void registerAudioFocusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc");
        filter.addAction("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc");
        filter.addAction("action_audiofucusmanager_lostcom.solraren.client");
        filter.addAction("action_audiofucusnamager_getcom.solraren.client");
        audioFocusReceiver = new ServiceActionReceiver(this);
        registerReceiver(audioFocusReceiver, filter);
        registerFocusListener(focusListener);
    }

    /**
     * Losing focus pauses playback and remembers whether something was playing; the matching gain
     * resumes only in that case. The second gain action pauses instead, and an action with no
     * branch here does nothing.
     */
    void handleAudioFocus(Context context, final Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc")) {
            if (isPlaying()) {
                pausedByFocus = true;
            }
            pauseCurrent();
            Logger.info("Chw", "AudioFocusManager.LOSE_FOCUS");
        } else if (action.equals("com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc")) {
            if (pausedByFocus && !playing) {
                resumeCurrent();
                pausedByFocus = false;
                Logger.info("Chw", "AudioFocusManager.GET_FOCUS");
            }
        } else if (action.equals("action_audiofucusnamager_getcom.solraren.client")) {
            pauseCurrent();
        }
    }

    private void unregisterAudioFocusReceiver() {
        if (audioFocusReceiver != null) {
            unregisterReceiver(audioFocusReceiver);
            audioFocusReceiver = null;
        }
    }


    private void registerFocusListener(FocusListener instance) {
        ListeningBookManager.getInstance(DeviceInfo.getContext())
                .addFocusListener(instance);
    }

    private boolean setPlaybackActive(boolean isActive) {
        return ListeningBookManager.getInstance(DeviceInfo.getContext())
                .setPlaybackActive(isActive);
    }

    /**
     * The null check keeps a second call from registering another receiver.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver(this);
            registerReceiver(headsetReceiver, filter);
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    /**
     * stop already runs release. The receivers that release leaves registered are removed after
     * the superclass call.
     */
    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
        unregisterNotificationReceiver();
        unregisterAudioFocusReceiver();
        unregisterHeadsetReceiver();
        registerFocusListener(null);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    public RadioInfo getCurrentProgram() {
        return currentProgram;
    }

    /**
     * Each listener gets currentProgram. Any exception ends the loop and is printed, so later
     * listeners miss that update.
     */
    void notifyProgramSelected(RadioInfo info) {
        try {
            ArrayList<OnProgramSelectedListener> list = PlayerManager.getInstance()
                    .getProgramSelectedListeners();
            if (list != null) {
                OnProgramSelectedListener listener;
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    listener = list.get(i);
                    if (listener != null) {
                        listener.onProgramSelected(currentProgram);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These are the actions RadioNotificationView puts on its play and next buttons.
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_radio_notifaction_play_b+ccom.solraren.client");
        filter.addAction("action_radio_notifaction_next_b+ccom.solraren.client");
        notificationReceiver = new NotificationActionReceiver(this);
        registerReceiver(notificationReceiver, filter);
    }

    /**
     * 暂停纸杂书、电子书、本地书的朗读
     */
    public void pauseOtherReaders() {
        // Each reader is paused only when its singleton exists.
        if (MnPaperReader.getInstance() != null) {
            MnPaperReader.getInstance().pauseReading();
        }
        if (BookReader.getInstance() != null) { //电子书
            BookReader.getInstance().pauseSpeaking2();
        }
        if (LocalBookReader.getInstance() != null) { //本地书
            LocalBookReader.getInstance().pauseTtsPlayback();
        }
    }
}
