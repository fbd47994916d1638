/*
 * Static helpers over the local stores and the system notification service, keeping no state apart
 * from a channel ID. Book descriptions come from the download store, with the recent-read store as
 * fallback. Download status goes to one notification per book or per summary. save rewrites the
 * recent-read store with the result of its own recent query.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

/**
 * 最近阅读的公用方法：书籍简介、通知栏下载通知、退出时保存最近阅读列表
 */
public class RecentReadHelper {

    /**
     * One channel for all download notifications on API 26 and later.
     */
    private static final String CHANNEL_ID = "download";

    /**
     * 书籍简介：先取该书（章节）下载记录中的简介，没有时取最近阅读记录中的简介
     */
    public static String getBookDescription(Context context, String contentId, String chapterId, String bookType) {
        BookInfo task = DownloadDataManager.getInstance().getTaskByKeyAndField(contentId, chapterId);
        // An empty description counts as missing; the fallback may itself return null or an empty
        // string.
        if (task != null && !StringUtil.isEmpty(task.description)) {
            return task.description;
        }
        SystemBookmark bookmark = SystemBookmarkManager.getInstance().findByKey(contentId);
        return bookmark == null ? null : bookmark.getDescription();
    }

    /**
     * 在通知栏显示下载状态，state 为 DownloadState 的序号；批量下载的汇总通知显示书籍数量
     */
    public static void showDownloadNotification(Context context, BookInfo info, int state, NotificationType type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26, and creating one with an existing ID keeps its user
            // settings, so this runs before every notice.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_notice_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Batch notices use a counted title; otherwise the title is bookName, or name when
        // bookName is empty.
        String title = info.isBatchNotice ? context.getString(R.string.download_notice_batch, info.countText)
                : (StringUtil.isEmpty(info.bookName) ? info.name : info.bookName);
        // Indexed by state, so state must be 0 to 4; anything else throws
        // ArrayIndexOutOfBoundsException.
        int[] stateTexts = { R.string.download_state_starting, R.string.download_state_pause,
                R.string.download_state_wait, R.string.download_state_finish, R.string.download_state_fail };
        // Starting and waiting notices are ongoing and stay after a tap; all other states can be
        // swiped away and cancel when tapped.
        boolean running = state == DownloadState.DOWNLOAD_STARTING.ordinal() || state == DownloadState.DOWNLOAD_WAIT.ordinal();
        builder.setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(context.getString(stateTexts[state]))
                .setOngoing(running)
                .setAutoCancel(!running);
        // 汇总通知每种只有一条，单本书或插件按内容ID各占一条
        int id = info.isSummary ? type.ordinal() : (type.name() + info.contentId).hashCode();
        manager.notify(id, builder.build());
    }

    /**
     * 保存最近阅读书籍：数据库只保留最新的30条记录
     */
    public static void save(Context context) {
        SystemBookmarkManager manager = SystemBookmarkManager.getInstance();
        // The list from queryRecent replaces the whole store.
        manager.replaceAll(manager.queryRecent());
    }
}
