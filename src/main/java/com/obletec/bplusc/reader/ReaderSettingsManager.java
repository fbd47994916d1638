/*
 * Keeps one application-wide read-aloud notification in step with the current book. The setters
 * store the title, chapter and cover, and showPlaying or showPaused marks the notification as
 * shown and rebuilds it through refresh. Its play/pause action broadcasts ACTION_TOGGLE to this
 * package, and the receiver registered by init forwards that to the current listener's onToggle.
 * clear, dismiss and the static helpers remove the notification, and it stays hidden until
 * showPlaying or showPaused runs again.
 */
package com.obletec.bplusc.reader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.obletec.bplusc.util.StoragePaths;
import com.solraren.client.R;

/**
 * The read-aloud notification of the readers: book title, chapter and cover, and a play/pause
 * action passed to the reader's ReaderEventListener. One instance serves the application.
 */
public class ReaderSettingsManager {

    /** Broadcast of the notification's play/pause action. */
    static final String ACTION_TOGGLE = "READER_TTS_TOGGLEcom.solraren.client";

    private static final String CHANNEL = "reader_tts";

    /**
     * The id is fixed, so each refresh replaces the same notification and clear cancels it.
     */
    private static final int NOTIFICATION_ID = 0x7a5;

    private static ReaderSettingsManager instance;

    /**
     * The application context is kept, so the singleton never holds on to an activity.
     */
    private final Context context;

    private String bookName;

    private String chapterName;

    private Bitmap cover;

    private String coverUrl;

    private boolean playing;

    /**
     * This gates refresh: setters may run at any time, but they post nothing until showPlaying or
     * showPaused has set it.
     */
    private boolean shown;

    private ReaderEventListener listener;

    private final BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (listener != null) {
                listener.onToggle();
            }
        }
    };

    /**
     * Set once by init, so repeated init calls register the receiver only once.
     */
    private boolean registered;

    private ReaderSettingsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one used; contexts passed on later calls are ignored.
     */
    public static synchronized ReaderSettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderSettingsManager(context);
        }
        return instance;
    }

    /** Listens to the notification's action. */
    public void init() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ACTION_TOGGLE);
            // The receiver is not exported, so only broadcasts from this app reach it, which
            // matches the package-scoped intent built in refresh.
            context.registerReceiver(toggleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
    }

    public void setListener(ReaderEventListener listener) {
        this.listener = listener;
    }

    public void setEventListener(ReaderEventListener listener) {
        setListener(listener);
    }

    public void removeListener() {
        listener = null;
    }

    public void setBookName(String name) {
        // No refresh is done here, so a new book name appears only at the next chapter, cover or
        // state change.
        bookName = name;
    }

    public void setBookTitle(String name) {
        setBookName(name);
    }

    public void setChapterId(String chapter) {
        chapterName = chapter;
        refresh();
    }

    public void setChapterTitle(String chapter) {
        setChapterId(chapter);
    }

    public void setTitle(String chapter) {
        setChapterId(chapter);
    }

    /** Cover from a local file. */
    public void setCoverImage(String path) {
        // decodeFile returns null for a missing or unreadable file, and a null cover gives a
        // notification without a large icon.
        cover = path != null ? BitmapFactory.decodeFile(path) : null;
        refresh();
    }

    public void setCoverPath(String path) {
        setCoverImage(path);
    }

    /** Cover from the net: shown once its download (onImageDownloaded) has stored it. */
    public void setCoverUrl(String url) {
        coverUrl = url;
        // A null url clears the stored url but keeps the bitmap already shown.
        if (url != null) {
            setCoverImage(StoragePaths.getLocalPath(url));
        }
    }

    public void onImageDownloaded(String url) {
        // A null url retries the stored coverUrl, so a download callback without a url still
        // reloads the last requested cover.
        setCoverUrl(url != null ? url : coverUrl);
    }

    public void showPlaying() {
        playing = true;
        shown = true;
        refresh();
    }

    public void onTtsStart() {
        showPlaying();
    }

    public void onTtsStarted() {
        showPlaying();
    }

    public void showPaused() {
        playing = false;
        shown = true;
        refresh();
    }

    public void onTtsPaused() {
        showPaused();
    }

    /** Shows the notification again with the current title, chapter, cover and state. */
    public void refresh() {
        if (!shown) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26; the channel is created on every refresh, and creating one
        // that already exists does not add a second.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.reader_tts_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // setPackage restricts the broadcast to this app, which is needed for the non-exported
        // receiver; FLAG_IMMUTABLE satisfies newer Android's requirement to declare mutability.
        PendingIntent toggle = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_TOGGLE).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing only while playing, so it can be swiped away when paused;
        // the action reads "pause" while playing and "play" otherwise.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(bookName)
                .setContentText(chapterName)
                .setLargeIcon(cover)
                .setOngoing(playing)
                .addAction(new Notification.Action.Builder(null, context.getString(playing
                        ? R.string.reader_tts_pause : R.string.reader_tts_play), toggle).build());
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Read-aloud stopped: the notification goes. */
    public void clear() {
        // With shown set to false, later setter calls refresh nothing until playback is shown
        // again.
        shown = false;
        playing = false;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    public void dismiss() {
        clear();
        // Dropping the listener as well means a press on a stale notification action reaches no
        // one.
        removeListener();
    }

    public static void stopPlayback() {
        // This does nothing if getInstance was never called.
        if (instance != null) {
            instance.clear();
        }
    }

    /** Forgets the book (another book is opened). */
    public static void resetState() {
        if (instance != null) {
            instance.clear();
            // The listener and the receiver registration survive a reset; only the book's data is
            // forgotten.
            instance.bookName = null;
            instance.chapterName = null;
            instance.cover = null;
            instance.coverUrl = null;
        }
    }
}
