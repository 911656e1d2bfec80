/*
 * Builds and posts status-bar notifications for downloads. showDownloadNotification and
 * showDownloadStatus follow the same path. Each turns a DownloadState ordinal into a title, builds
 * the Intent the notification opens, wraps it in a PendingIntent and passes the result to
 * postNotification. Both key the notification by the ordinal of the DownloadNotificationType, so a
 * later call with the same type replaces the earlier one. Both also set
 * DownloadContentController's downloading flag on STARTING and clear it on FINISH. The public
 * methods are static synchronized, so the static fields are written under the class lock.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obletec.bplusc.database.BookDescContract;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

public class DownloadNotifier {
    /**
     * NotificationManager
     */
    private static NotificationManager notificationManager;

    /** lastNotifyId : the download id of the last shown download notification */
    public static String lastNotifyId;

    /**
     * postNotification
     * 
     * @param notification
     *            a notification
     * @param context
     *            context
     * @param reqCode
     *            notification id
     */
    public static synchronized void postNotification(Notification notification, Context context, int reqCode) {
        // The manager is fetched again from the given context on every call, overwriting the
        // cached field.
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already in use replaces that notification, which is how callers
        // update one notification per type in place.
        notificationManager.notify(reqCode, notification);
    }

    /**
     * cancelAll : cancel all the notifications
     *
     * @param context
     *            context
     */
    public static synchronized void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification the app has posted, not only download ones.
        notificationManager.cancelAll();
    }

    /**
     * cancelNotification : cancel the notification with the given id
     *
     * @param context
     *            context
     * @param reqCode
     *            notification id
     */
    public static synchronized void cancelNotification(Context context, int reqCode) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // reqCode must equal the id used when posting; for download notifications that is the
        // DownloadNotificationType ordinal.
        notificationManager.cancel(reqCode);
    }

    /**
     * showDownloadNotification : create our own notification
     * 
     * @param msg
     *            download message
     * @param context
     *            context
     */
    public static synchronized void showDownloadNotification(Context context, DownloadData msg, int state,
            DownloadNotificationType type) {
        // The download id is stored as decimal text, e.g. 42 becomes "42".
        lastNotifyId = Integer.toString(msg.downloadId);
        // state is a DownloadState ordinal; a value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        DownloadState currState = DownloadState.values()[state];
        String title = null;
        Intent intent = null;

        // A state with no case here leaves title null, and StringBuffer.append then writes the
        // text "null".
        switch (currState) {
            case DOWNLOAD_WAIT:
                title = context.getString(R.string.downloading_status_waiting);
                break;
            case DOWNLOAD_STARTING:
                title = context.getString(R.string.notification_download_2);
                // Marks a download as running in the shared controller flag; FINISH clears it,
                // while PAUSE and FAIL leave it as it was.
                DownloadContentController.setDownloading(true);
                break;
            case DOWNLOAD_FINISH:
                title = context.getString(R.string.downloaded);
                // 下载完成后通过标志位控制一些操作
                DownloadContentController.setDownloading(false);
                break;
            case DOWNLOAD_PAUSE:
                title = context.getString(R.string.download_stop);
                break;
            case DOWNLOAD_FAIL:
                title = context.getString(R.string.network_error_hint);
                break;
        }

        // set intent and get prefix
        StringBuffer downInfo = new StringBuffer();
        // The first two characters of contentId pick the category, e.g. "02..." parses to 2 and
        // targets the plugin page. contentId needs at least two characters or substring throws,
        // and they must be digits or parseInt throws NumberFormatException.
        String prefix = msg.contentId.substring(0, 2);
        if (prefix != null && !"".equals(prefix)) {
            // Category 1 and any unlisted number keep the raw two-character prefix as display text
            // and leave intent null, so an empty Intent is used below.
            switch (Integer.parseInt(prefix)) {
                case 1:
                    break;
                case 2:
                    prefix = context.getString(R.string.plugin_manage_title);
                    intent = new Intent(context, PluginInfo.class);
                    // The plugin page receives the full contentId, not just the prefix.
                    intent.putExtra("PLUGIN_ID_TAG", msg.contentId);
                    // Only a starting download tells the plugin page to show the downloading
                    // status; other states send no status extra.
                    if (DownloadState.DOWNLOAD_STARTING == currState) {
                        intent.putExtra("PLUGINSTATUS", PluginStatus.DOWNLOADING.ordinal());
                    }
                    break;
                case 3:
                    prefix = context.getString(R.string.fonts_manage_title);
                    intent = new Intent(context, FontManagement.class);
                    break;
                case 4:
                    prefix = context.getString(R.string.tts_manage_title);
                    intent = new Intent(context, TTSManagement.class);
                    break;
            }
        }

        // The text is prefix, content name and title joined by two spaces, e.g. the fonts title,
        // the name, then the downloaded string.
        downInfo.append(prefix);
        downInfo.append("  ");
        // contentName is parsed as an int and passed to getString, so here it must hold a numeric
        // string resource id.
        downInfo.append(context.getString(Integer.parseInt(msg.contentName)));
        downInfo.append("  ");
        downInfo.append(title);

        // The type ordinal is both the PendingIntent request code and the notification id.
        int count = type.ordinal();
        // PendingIntent
        if (intent == null) {
            // An empty Intent is created so the flags and PendingIntent below always have an
            // object to work on.
            intent = new Intent();
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the
        // front instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for the same request code but
        // replaces its extras, so the latest state's extras are delivered.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, count, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification
        Notification notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader_download,
                downInfo.toString(), System.currentTimeMillis());

        notification.setLatestEventInfo(context, context.getString(R.string.notification_download),
                downInfo.toString(), notificationIntent);
        // Assigned rather than OR-ed, so AUTO_CANCEL is the only flag and tapping the notification
        // removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Post notification
        postNotification(notification, context, count);
    }

    /**
     * showDownloadStatus : create our own notification for download
     * @param context 
     *            context
     * @param msg 
     *            msg 
     * @param status
     *            status
     * @param notificationType 
     *            notificationType
     */
    public static synchronized void showDownloadStatus(Context context, DownloadData msg, int status,
            DownloadNotificationType notificationType) {
        // A missing message, display name or context returns without posting anything.
        if (msg == null || msg.displayName == null || context == null) {
            return;
        }

        DownloadState currState = DownloadState.values()[status];
        String title = null;

        switch (currState) {
            case DOWNLOAD_WAIT:
                title = context.getString(R.string.downloading_status_waiting);
                break;
            case DOWNLOAD_STARTING:
                // A started download shows the in-progress title; a download not yet started, or
                // any of content type "7", shows the pre-start title.
                if (msg.downloadStarted && !("7".equalsIgnoreCase(msg.contentType))) {
                    title = context.getString(R.string.downloading);
                } else {
                    // 类型 7 与未开始的下载一样显示 notification_download_1
                    title = context.getString(R.string.notification_download_1);
                }
                // As in showDownloadNotification, STARTING sets the shared downloading flag.
                DownloadContentController.setDownloading(true);
                break;
            case DOWNLOAD_FINISH:
                title = context.getString(R.string.downloaded);
                // 下载完成后通过标志位控制一些操作
                DownloadContentController.setDownloading(false);

                // Only content type "1" announces completion, broadcasting the content id through
                // the app-wide context from AppConfig; the broadcast is skipped when that context
                // is null.
                if ("1".equals(msg.contentType)) {
                    // 发送下载完成的广播
                    Intent downloadFinishComplete = new Intent(
                            "action_download_finishcom.norvovik.client");
                    downloadFinishComplete.putExtra("contentID", msg.contentId);
                    if (AppConfig.getContext() != null) {
                        AppConfig.getContext().sendBroadcast(downloadFinishComplete);
                    }
                }
                break;
            case DOWNLOAD_PAUSE:
                title = context.getString(R.string.download_stop);
                break;
            case DOWNLOAD_FAIL:
                title = context.getString(R.string.network_error_hint);
                break;
        }

        // The tap target depends on the status and content type; buildDownloadIntent sets the
        // extras.
        Intent intent = buildDownloadIntent(context, status, msg);

        // The type ordinal serves as request code and notification id, so each type keeps at most
        // one notification.
        int reqCode = notificationType.ordinal();
        PendingIntent notificationIntent = PendingIntent.getActivity(context, reqCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        StringBuffer downInfo = new StringBuffer();

        // isMultiBooks and useContentName are one-shot: both are cleared on msg after use, so the
        // next call with the same object falls back to displayName alone.
        if (msg.isMultiBooks) {
            downInfo.append(msg.displayName).append(context.getString(R.string.multibooks_download_notification));
            msg.isMultiBooks = false;
        } else {
            String bookName;
            if (msg.useContentName && msg.contentName != null) {
                bookName = msg.contentName;
                msg.useContentName = false;
            } else {
                bookName = msg.displayName;
            }
            // The name is wrapped in 《》 after HttpUtils.stripParenthesisSuffix and trim; if
            // stripping gives null the name is left out and only a space precedes the title.
            if (bookName != null && HttpUtils.stripParenthesisSuffix(bookName) != null) {
                downInfo.append("《").append(HttpUtils.stripParenthesisSuffix(bookName).trim()).append("》");
            }
            downInfo.append(" ");
        }

        // Notification
        Notification notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader_download,
                downInfo.toString() + title, System.currentTimeMillis());
        // The ticker text above and the expanded text here are the same string.
        notification.setLatestEventInfo(context, context.getString(R.string.notification_download),
                downInfo.toString() + title, notificationIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Post notification
        postNotification(notification, context, reqCode);
    }

    /**
     * buildDownloadIntent
     * 
     * @param context
     *            context
     * @param status
     *            status
     * @param msg
     *            msg
     * @return Intent return
     */
    private static Intent buildDownloadIntent(Context context, int status, DownloadData msg) {
        // Every download notification opens SMS_wakeup; the extras tell it what to show.
        Intent intent = new Intent(context, SMS_wakeup.class);
        String desc = "";
        // A null contentType is set to "0" on msg itself, changing the caller's object; 0 matches
        // no case below and only gets jump_loading.
        if (msg.contentType == null) {
            msg.contentType = "0";
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric content type.
        int contentType = Integer.valueOf(msg.contentType);
        // Content extras are added only for a finished download; other statuses carry just the
        // jump flag.
        if (status == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            intent.putExtra("is_download_finish", true);
            intent.putExtra("is_from_notification", true);
            switch (contentType) {
                case 1:
                    intent.putExtra("notification_contentType", contentType);
                    intent.putExtra("CONTENT_ID_TAG", msg.contentId);
                    intent.putExtra("BOOKNAME_TAG", msg.contentName);
                    intent.putExtra("PATH", msg.filePath);
                    intent.putExtra("CHAPTER_ID_TAG", msg.chapterId);
                    intent.putExtra("CHAPTER_NUM_TAG", msg.chapterNum);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", msg.bigLogo);
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    break;
                case 5:
                    intent.putExtra("notification_contentType", contentType);
                    intent.putExtra("CONTENT_ID_TAG", msg.contentId);
                    intent.putExtra("CHAPTER_ID_TAG", msg.chapterId);
                    intent.putExtra("CHAPTER_NAME_TAG", msg.chapterName);
                    intent.putExtra("CHAPTER_NUM_TAG", msg.chapterNum);
                    intent.putExtra("BOOKNAME_TAG", msg.contentName);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", msg.bigLogo);
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    // Type 5 also looks up the chapter description in the local provider; an empty
                    // string is sent when none is found.
                    desc = queryChapterDesc(context, msg.contentId, msg.chapterId, msg.contentType);
                    intent.putExtra("BOOK_DESC_TAG", desc);
                    break;
                case 7:
                    intent.putExtra("PATH", msg.filePath);
                    intent.putExtra("BOOKNAME_TAG", msg.contentName);
                    break;
                default:
                    break;
            }
        }
        // Type 7 always jumps to the newspaper view whatever the status; every other type goes to
        // the loading screen.
        if (contentType == 7) {
            intent.putExtra("jump_newspaper", true);
        } else {
            intent.putExtra("jump_loading", true);
        }

        // setFlags replaces all flags, so only SINGLE_TOP is set here, unlike the CLEAR_TOP pair
        // in showDownloadNotification.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * Returns the desc column of the first row that matches the content id, chapter id and content
     * type. It returns "" when any argument is null, when the provider returns no cursor, or when
     * no row matches.
     */
    public static String queryChapterDesc(Context context, String contentId, String chapterId, String contenttype) {
        // a null value never matches in the selection, so there is nothing to find
        if (contentId == null || chapterId == null || contenttype == null) {
            return "";
        }
        Cursor cursor = context.getContentResolver().query(BookDescContract.CONTENT_URI,
                new String[] {"desc"}, "content_id=? and chapter_id=? and content_type=?",
                new String[] {contentId, chapterId, contenttype}, null);
        String desc = "";
        if (cursor != null) {
            // Only the first row is read even if several match.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                desc = cursor.getString(cursor.getColumnIndex("desc"));
            }

            // The cursor is closed on every non-null path, including zero rows.
            cursor.close();
        }

        return desc;
    }
}
