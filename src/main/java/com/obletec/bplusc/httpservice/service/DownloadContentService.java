/*
 * Runs queued downloads in a background service and reports their progress. onStartCommand wraps
 * each incoming request in a message for a dedicated handler thread, whose callback handles it.
 * Results come back through doStateCallback, which turns the current download's state into an
 * acknowledgement sent by a lazily built ack task, and through doServiceCallback, which
 * rebroadcasts state to the client and updates the progress notification. Catalog and chapter
 * lookups go out through presenters whose replies fill in stored descriptions. The static running
 * flag is true from onCreate until onDestroy, and currentDownload is the state shared by the ack
 * and description paths.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.ChapterPresenter;
import com.obletec.bplusc.presenter.CatalogPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.DownloadAckTask;
import com.obletec.bplusc.presenter.parser.ChapterInfoCache;
import com.obletec.bplusc.presenter.parser.ContentInfoCache;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.book.BookReaderFloatingManager;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 下载服务
 * </p>
 */
public class DownloadContentService extends Service
{
    private final String tag = "DownloadContentService";
    
    /**
     * Last parsed chapter reply; each call to handleChapterInfoResponse replaces it, except when
     * parsing throws.
     */
    protected ChapterInfoRsp chapterInfo  = null; 

    /**
     * Last parsed content reply, replaced on each handleContentInfoResponse call that parses
     * without an exception.
     */
    private ContentInfo contentInfo  = null; 

    public DownloadContentService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding, so work arrives through start intents and the registered
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate()
    {
        // appContext must be set before the notification manager lookup at the end of this method,
        // which reads it.
        appContext = this;
        // Starts the worker thread whose handler runs serviceCallback; a second, separate thread
        // is started below for downloadHandler, and onDestroy quits both.
        initHandlerThread();
        this.downloadDatabase = BookDatabase.getInstance();
        this.chapterDatabase = BookmarkDao.getInstance();
        IntentFilter localIntentFilter = new IntentFilter(
                "OFFLINE_DOWNLOAD_BROADCASTcom.norvovik.client");
        localIntentFilter.addAction("DOWNLOADCONTENT_ACK_ACTION");
        localIntentFilter.addAction("DOWNLOADCHAPTER_ACK_ACTION");
        localIntentFilter.addAction("DOWNLOADFASCICLE_ACK_ACTION");
        running = true;
        try
        {
            // A failed registration is swallowed; onDestroy's unregister is wrapped the same way,
            // so it tolerates a receiver that was never registered.
            registerReceiver(this.downloadReceiver, localIntentFilter);
        }
        catch (Exception localException1)
        {
        }
        HandlerThread localHandlerThread = new HandlerThread(
                "DOWNLOAD_SERVICE_THREAD", 10);
        localHandlerThread.start();
        // Reset on every creation so that a kill requested for an earlier instance does not end
        // the process when this one is destroyed.
        killProcessOnDestroy = false;
        // Messages posted by onStartCommand are processed on this thread by downloadCallback.
        this.downloadHandler = new Handler(localHandlerThread.getLooper(),
                this.downloadCallback);
        this.notificationManager = (NotificationManager) this.appContext
                .getSystemService("notification");
        super.onCreate();
    }

    /**
     * Builds a fresh progress notification and keeps its RemoteViews in notificationView, which
     * updateProgressNotification then edits; it must run before that method, which reads both
     * fields.
     */
    public void showDownloadingNotification()
    {
        this.notification = new Notification(
                R.drawable.cmcc_mainmenu_mobilereader,
                this.appContext.getString(R.string.bookreader_apk_isdownloading),
                System.currentTimeMillis());
        this.notification.icon = R.drawable.cmcc_mainmenu_mobilereader_apk;
        this.notification.flags = 2;
        this.notification.flags = 16;
        this.notificationView = new RemoteViews(
                this.appContext.getPackageName(), R.layout.download_apk);
        this.notificationView.setImageViewResource(R.id.downLoadIcon,
                R.drawable.icon);
        Intent localIntent = new Intent();
        PendingIntent localPendingIntent = PendingIntent.getActivity(
                AppConfig.getContext(), 0, localIntent, 0);
        this.notification.contentIntent = localPendingIntent;
        this.notification.contentView = this.notificationView;
        // Id 61 is shared by all three notification methods, so each call replaces whichever of
        // them is showing.
        this.notificationManager.notify(61, this.notification);
    }

    /**
     * Replaces the progress notification with one whose tap hands the APK file, at the path
     * HttpUtils derives from the download URL, to an activity for the package-archive MIME type.
     */
    public void showDownloadFinishedNotification()
    {
        Uri uri = Uri.fromFile(new File(
                HttpUtils.getApkPath("http://wap.reader.example/r/p/pg/350/APPREADER_Android_djb/APPREADER_Android.apk")));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(268435456);
        PendingIntent localPendingIntent = PendingIntent.getActivity(
                AppConfig.getContext(), 0, intent, 0);
        this.notification = new Notification(
                R.drawable.cmcc_mainmenu_mobilereader_apk,
                this.appContext.getString(R.string.bookreader_apk_downloaded),
                System.currentTimeMillis());
        this.notification.icon = R.drawable.cmcc_mainmenu_mobilereader_apk;
        this.notification.flags = 2;
        this.notification.flags = 16;
        this.notificationView = new RemoteViews(
                this.appContext.getPackageName(),
                R.layout.download_finish_nofication);
        this.notificationView.setImageViewResource(R.id.downLoadedIcon,
                R.drawable.icon);
        this.notification.contentView = this.notificationView;
        this.notification.contentIntent = localPendingIntent;
        this.notificationManager.notify(61, this.notification);
    }
    
    /**
     * Updates the views created by showDownloadingNotification: completeNum is drawn against a
     * maximum of 100, so callers pass a percentage, and both sizes are rounded to two decimals
     * before being shown as megabytes.
     */
    public void updateProgressNotification(int completeNum, float currentSize,
            float totalSize)
    {
        BigDecimal b1 = new BigDecimal(currentSize);
        BigDecimal b2 = new BigDecimal(totalSize);
        float f1 = b1.setScale(2, 4).floatValue();
        float f2 = b2.setScale(2, 4).floatValue();
        // For example, sizes 5.0 and 10.0 give the text 5.0M/10.0M.
        this.notificationView.setTextViewText(R.id.progressPercent, f1 + "M/"
                + f2 + "M");
        this.notificationView.setProgressBar(R.id.downLoadProgress, 100,
                completeNum, false);
        this.notificationManager.notify(61, this.notification);
    }

    public void onDestroy()
    {
        running = false;
        if (handlerThread != null)
        {
            handlerThread.quit();
        }
        if (downloadHandler != null)
        {
            // Quitting this looper stops the thread started in onCreate for downloadHandler, to
            // which no other reference is kept.
            downloadHandler.getLooper().quit();
        }
        BookDatabase.release();
        try
        {
            unregisterReceiver(this.downloadReceiver);
        }
        catch (Exception localException)
        {
        }
        stopSelf();
        super.onDestroy();
        // Runs after super.onDestroy so the service's own teardown finishes before
        // AppConfig.exitApp; the flag is public and static, and onCreate resets it to false.
        if (killProcessOnDestroy)
        {
            AppConfig.exitApp();
        }
    }

    public int onStartCommand(Intent intent, int flag, int start)
    {
        // The intent can be null when the system restarts the service; a null intent, or one
        // without a download extra, is ignored apart from the default return value.
        if (intent == null)
        {
            return super.onStartCommand(intent, flag, start);
        }
        downloadRequest = (Serializable) intent
                .getSerializableExtra("download");
        if (downloadRequest == null)
        {
            return super.onStartCommand(intent, flag, start);
        }
        Bundle localBundle = new Bundle();
        // The request is re-keyed under download_req for the handler running downloadCallback.
        localBundle.putSerializable(
                "download_req", downloadRequest);
        Message localMessage = Message.obtain();
        localMessage.setData(localBundle);
        // Queueing instead of handling the request here keeps the work off the main thread;
        // downloadHandler exists because onCreate always runs before onStartCommand.
        this.downloadHandler.sendMessage(localMessage);
        return super.onStartCommand(intent, flag, start);
    }

    /**
     * Returns the firstFascicleId of the first fascicle, or null when the list is null or empty.
     */
    private String getFirstFascicleId(DownloadData downloadData)
    {
        String str = null;
        List localList = downloadData.fascicles;
        if ((localList != null) && (localList.size() > 0))
        {
            str = ((DownloadFascicle) localList.get(0)).firstFascicleId;
        }
        return str;
    }

    final void sendDownloadAck(String isSuccessful, String isNormal, long size,
            String errorCode, long time, String transactionId,
            String contentId, String chapterId, String fascicleId)
    {
        // For content types not starting with "2", the ack always carries chapterId "-1"; a null
        // type or no current download keeps the caller's value.
        if ((this.currentDownload != null)
                && (this.currentDownload.contentType != null)
                && (!this.currentDownload.contentType.startsWith("2")))
        {
            chapterId = "-1";
        }

        Bundle bundle = new Bundle();
        bundle.putString("isSuccessful", isSuccessful);
        bundle.putString("isNormal", isNormal);
        // size and time are narrowed from long to int, so values above Integer.MAX_VALUE wrap
        // around in the bundle.
        bundle.putInt("size", (int)size);
        bundle.putString("errorCode", errorCode);
        bundle.putInt("time", (int)time);
        bundle.putString("transactionId", transactionId);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("fascicleId", fascicleId);
        Logger.e("DownloadContentAck", "isSuccessful = " + isSuccessful + " isNormal = " + isNormal + " size = " + size + " errorCode = " + errorCode + " time = " + time + " transactionId = " +transactionId + " contentId = " + contentId + " chapterId = " + chapterId + " fascicleId =" + fascicleId);
        // Created on the first ack and reused for every later one.
        if (ackSender == null)
        {
            ackSender = new DownloadAckTask(this, new AckCallback(this, this));
        }
        ackSender.sendRequestWithBundle(bundle);
    }

    /**
     * Sends the acknowledgement that matches the current download and returns a code for what
     * happened: -1 when there is no current download, 99 for DOWNLOAD_UPDATE with no ack, 5 for a
     * no-space download, 4 for delete, 1 for finished, 2 for failed, and 3 for anything else with
     * no ack. The checks run in that order, so a pending no-space flag wins over a delete or
     * finish. For example, DOWNLOAD_START_FASCICLE with DOWNLOAD_FINISH, paused true and a first
     * fascicle with an id sends isSuccessful "0" and isNormal "3" with that fascicle's ids, then
     * returns 1.
     */
    int doStateCallback(RequestType requestType, DownloadState downloadState)
    {
        int result = -1;
        if (this.currentDownload == null)
        {
            return result;
        }

        if (requestType == RequestType.DOWNLOAD_UPDATE)
        {
            return 99;
        }
        
        String fascicleId = null;
        // The flag is cleared after its ack, so a no-space state is acknowledged once and the next
        // call falls through to the other branches.
        if (this.currentDownload.noSpace)
        {
            // A fascicle ack needs all four checks; otherwise the download's own transaction id is
            // sent with a null fascicleId.
            if (requestType == RequestType.DOWNLOAD_START_FASCICLE
                    && (currentDownload.fascicles != null)
                    && (currentDownload.fascicles.size() > 0)
                    && (currentDownload.fascicles.get(0).fascicleId != null))
            {
                sendDownloadAck("0", "2", this.currentDownload.downloadedSize, null,
                        this.currentDownload.time,
                        this.currentDownload.fascicles.get(0).transactionId,
                        this.currentDownload.contentId,
                        this.currentDownload.chapterId,
                        this.currentDownload.fascicles.get(0).fascicleId);
            }
            else
            {
                sendDownloadAck("0", "2", this.currentDownload.downloadedSize, null,
                        this.currentDownload.time,
                        this.currentDownload.transactionId,
                        this.currentDownload.contentId,
                        this.currentDownload.chapterId, fascicleId);
            }
            Logger.i("DownloadContentAck", "send nospace ack!");
            this.currentDownload.noSpace = false;
            result = 5;
        }
        else if (requestType == RequestType.DOWNLOAD_DELETE)
        {
            // A delete does not require DOWNLOAD_START_FASCICLE; any first fascicle with an id
            // supplies the ids.
            if ((currentDownload.fascicles != null)
                    && (currentDownload.fascicles.size() > 0)
                    && (currentDownload.fascicles.get(0).fascicleId != null))
            {
                fascicleId = currentDownload.fascicles.get(0).fascicleId;
                sendDownloadAck("0", "1", this.currentDownload.downloadedSize, null,
                        this.currentDownload.time,
                        this.currentDownload.fascicles.get(0).transactionId,
                        this.currentDownload.contentId,
                        this.currentDownload.chapterId, fascicleId);
            }
            else
            {
                sendDownloadAck("0", "1", this.currentDownload.downloadedSize, null,
                        this.currentDownload.time,
                        this.currentDownload.transactionId,
                        this.currentDownload.contentId,
                        this.currentDownload.chapterId, fascicleId);
            }
            Logger.i("DownloadContentAck", "send delete ack!");
            result = 4;
        }
        else if (downloadState == DownloadState.DOWNLOAD_FINISH)
        {
            if (requestType == RequestType.DOWNLOAD_START_FASCICLE
                    && (currentDownload.fascicles != null)
                    && (currentDownload.fascicles.size() > 0)
                    && currentDownload.fascicles.get(0).fascicleId != null)
            {
                // Finishing after a pause reports isNormal "3" instead of "0"; both still report
                // success.
                if (this.currentDownload.paused)
                {
                    sendDownloadAck("0", "3", this.currentDownload.downloadedSize, null,
                            this.currentDownload.time,
                            this.currentDownload.fascicles.get(0).transactionId,
                            this.currentDownload.contentId,
                            this.currentDownload.chapterId,
                            this.currentDownload.fascicles.get(0).fascicleId);
                    Logger.i("DownloadContentAck", "send download finish ack which has occured pause!");
                }
                else
                {
                    // Like the paused branch, this success ack uses the fascicle's transaction
                    // id together with the fascicle id.
                    sendDownloadAck("0", "0", this.currentDownload.downloadedSize, null,
                            this.currentDownload.time,
                            this.currentDownload.fascicles.get(0).transactionId,
                            this.currentDownload.contentId,
                            this.currentDownload.chapterId,
                            this.currentDownload.fascicles.get(0).fascicleId);
                    Logger.i("DownloadContentAck", "send download finish ack !");
                }
            }
            else
            {
                if (this.currentDownload.paused)
                {
                    sendDownloadAck("0", "3", this.currentDownload.downloadedSize, null,
                            this.currentDownload.time,
                            this.currentDownload.transactionId,
                            this.currentDownload.contentId,
                            this.currentDownload.chapterId, fascicleId);
                    Logger.i("DownloadContentAck", "send download finish ack which has occured pause!");
                }
                else
                {
                    sendDownloadAck("0", "0", this.currentDownload.downloadedSize, null,
                            this.currentDownload.time,
                            this.currentDownload.transactionId,
                            this.currentDownload.contentId,
                            this.currentDownload.chapterId, fascicleId);
                    Logger.i("DownloadContentAck", "send download finish ack !");
                }
            }
            result = 1;
        }
        else if (downloadState == DownloadState.DOWNLOAD_FAIL)
        {
            if (requestType == RequestType.DOWNLOAD_START_FASCICLE
                    && (currentDownload.fascicles != null)
                    && (currentDownload.fascicles.size() > 0)
                    && (currentDownload.fascicles.get(0).fascicleId != null))
            {
                // Failures report isSuccessful "1", a null isNormal and error code "2".
                sendDownloadAck("1", null, this.currentDownload.downloadedSize, "2",
                        this.currentDownload.time,
                        this.currentDownload.fascicles.get(0).transactionId,
                        this.currentDownload.contentId,
                        this.currentDownload.chapterId,
                        this.currentDownload.fascicles.get(0).fascicleId);
            }
            else
            {
                sendDownloadAck("1", null, this.currentDownload.downloadedSize, "2",
                        this.currentDownload.time,
                        this.currentDownload.transactionId,
                        this.currentDownload.contentId,
                        this.currentDownload.chapterId, fascicleId);
            }
            Logger.i("DownloadContentAck", "send download fail ack net error!");
            result = 2;
        }
        else
        {
            Logger.e("jdoe", "DownloadContentAck Others...");
            // States other than finish and fail send no ack.
            result = 3;
        }

        return result;
    }

    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    /**
     * Public and static: onDestroy ends the app through AppConfig.exitApp when it is true.
     */
    public static boolean killProcessOnDestroy = false;
    
    Handler downloadHandler;

    BookDatabase downloadDatabase;

    BookmarkDao chapterDatabase;
    
    private Context appContext;

    private NotificationManager notificationManager;
    
    private RemoteViews notificationView;

    private Notification notification;
    
    /**
     * Thread behind workerHandler; it is quit in onDestroy.
     */
    private HandlerThread handlerThread;

    private Looper threadLooper;

    /**
     * Handler on the worker thread; its messages are processed by serviceCallback.
     */
    Handler workerHandler;

    DownloadAckTask ackSender;

    /**
     * Last request taken from a start intent; each onStartCommand call with a download extra
     * replaces it.
     */
    Serializable downloadRequest;

    /**
     * previousTime and currentTime are both set to the same instant by doServiceCallback.
     */
    private long previousTime = 0;

    private long currentTime = 0;

    /**
     * 初始化IO框架线程
     */
    private void initHandlerThread()
    {
        handlerThread = new HandlerThread("DownloadService");
        handlerThread.start();
        threadLooper = handlerThread.getLooper();
        workerHandler = new Handler(threadLooper, serviceCallback);
    }

    /**
     * Returns true when the reply is handled: a parse exception or a null result counts as
     * handled, and so does a query that returns a list, even an empty one; only a null query
     * result gives false.
     */
    boolean handleContentInfoResponse(Object response)
    {
        boolean ret = false;
        try {
            contentInfo = ContentInfoCache.getInstance().parse(
                    (ResponseData) response);
        } 
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        
        if (contentInfo == null)
        {
            Logger.i("DownloadContentService", "mContentInfo response is null");
            ret = true;
        }
        else
        {
            String desc = contentInfo.getDesc();
            String selection = "download.content_id = ? AND download.desc is null";
            String[] args = { contentInfo.contentId };
            // 查询下载列表中没有desc的项，更新数据
            List<DownloadData> downloadList = downloadDatabase.query(selection, args, null, false);
            if (downloadList != null)
            {
                DownloadData downloadData;
                for (int i = 0; i < downloadList.size(); i++)
                {
                    downloadData = downloadList.get(i);
                    downloadData.description = desc;
                    downloadDatabase.update(downloadData);
                }
                ret =  true;
            }
        }
        return ret;
    }
    
    /**
     * Returns true for a parse exception or a null reply, and after storing a description; returns
     * false when there is no current download or no stored row for the content and chapter.
     */
    boolean handleChapterInfoResponse(Object response)
    {
        try {
            chapterInfo = ChapterInfoCache.getInstance().parse(
                    (ResponseData) response);
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if (chapterInfo == null)
        {
            Logger.i("DownloadContentService", "chapter response is null");
            return true;
        }
        else
        {
            String axis1 = chapterInfo.getDesc1();
            String axis2 = chapterInfo.getDesc2();
            String axis3 = chapterInfo.getDesc3();
            String axis4 = chapterInfo.getDesc4();
            String contentName = chapterInfo.getName();
            // The content id comes from the reply's query string and falls back to the current
            // download's id when absent.
            String contentId = getQueryParam(chapterInfo.getQuery(), "contentId");
            if (currentDownload == null)
            {
                return false;
            }
            if (contentId == null)
            {
                contentId = currentDownload.contentId;
            }
            DownloadData downloadData = downloadDatabase.findDownloadData(contentId, chapterInfo.getChapterId());
            if (downloadData == null)
            {
                return false;
            }
            String fullDes = "";
            // Type "5" appends the name and axes to the existing description after "|||": for
            // example, name N and axes a,b,c,d add "|||N||a,b,c,d". Type "2" replaces the
            // description with "a,b,c,d". Other types keep it, though the row is still updated.
            if (currentDownload.contentType != null && currentDownload.contentType.equalsIgnoreCase("5"))
            {
                fullDes = contentName + "||" + axis1 + "," + axis2 + "," + axis3 + "," + axis4;
                Logger.i("DownloadContentService", "fullDes: " + fullDes);
                downloadData.description = downloadData.description + "|||" + fullDes;
            }
            else if (currentDownload.contentType != null && currentDownload.contentType.equalsIgnoreCase("2"))
            {
                fullDes = axis1 + "," + axis2 + "," + axis3+ "," + axis4;
                Logger.i("DownloadContentService", "fullDes: " + fullDes);
                // 设置章节的描述
                downloadData.description = fullDes;
            }
            downloadDatabase.update(downloadData);
            return true;
        }
    }

    /**
     * Sends a request only when no catalog is stored for this content and catalog id; the
     * presenter is marked forceRefresh and reports to presenterHandler.
     */
    public void requestCatalog(String contentId, String catalogId)
    {
        if (downloadDatabase.findCatalog(contentId, catalogId) == null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("catalogId", catalogId);
            bundle.putString("contentId", contentId);
            CatalogPresenter presenter = new CatalogPresenter(this, presenterHandler);
            presenter.forceRefresh = true;
            presenter.sendRequestWithBundle(bundle);
        }
    }

    /**
     * Unlike requestCatalog, this always sends a request; the catalogId argument is sent as the
     * chapterId field.
     */
    final void requestChapter(String contentId, String catalogId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", catalogId);
        ChapterPresenter presenter = new ChapterPresenter(this, presenterHandler);
        presenter.forceRefresh = true;
        presenter.sendRequestWithBundle(bundle);
    }

    /**
     * Runs on downloadHandler's thread for each message posted by onStartCommand.
     */
    Handler.Callback downloadCallback = new DownloadResultCallback(this);

    /**
     * The download that doStateCallback and handleChapterInfoResponse work on; while it is null,
     * both return early.
     */
    DownloadData currentDownload = null;

    ArrayList pendingList = new ArrayList();

    /**
     * Processes messages on workerHandler's thread.
     */
    Handler.Callback serviceCallback = new DownloadMessageHandler(this);

    /**
     * Returns the text after the first "&"-separated element that contains param, skipping param
     * plus one more character; for "contentId=12&chapterId=3" and "contentId" it gives "12".
     * Matching uses contains, so a longer key that includes param also matches. Null input or no
     * match gives null.
     */
    private String getQueryParam(String queryStr, String param)
    {
        if (queryStr == null)
        {
            return null;
        }

        String[] elements = queryStr.split("&");
        for (int i = 0; i < elements.length; i++)
        {
            if (!elements[i].contains(param))
            {
                continue;
            }

            int index = elements[i].indexOf(param);
            if (index != -1)
            {
                return elements[i].substring(param.length() + index + 1);
            }

            break;
        }

        return null;
    }

    /**
     * Receives replies from the catalog and chapter presenters.
     */
    private Handler presenterHandler = new PresenterResponseHandler(this);

    /**
     * Registered in onCreate for the offline download and ack actions.
     */
    private BroadcastReceiver downloadReceiver = new OfflineDownloadReceiver(this);

    com.obletec.bplusc.task.listener.ProgressListener taskCallback = new TaskProgressListener(this);

    /**
     * 客户端下载广播
     */
    void doServiceCallback(Bundle bundle, RequestType requestType)
    {
        currentTime = System.currentTimeMillis();
        previousTime = currentTime;
        
        Intent intent = null;
        
        // Picks the broadcast action by request type; DOWNLOAD_DELETE, DOWNLOAD_PAUSE and any
        // unlisted type share the fascicle action.
        switch(requestType)
        {
            case DOWNLOAD_START_FASCICLE:
                intent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.norvovik.client");
                break;
                
            case DOWNLOAD_START_NEWSPAPER:
                intent = new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.norvovik.client");
                break;

            case DOWNLOAD_UPDATE:
                try
                {
                    // Notifications are skipped when BookReaderFloatingManager.clickCount is 1;
                    // the update broadcast below is still sent.
                    if (BookReaderFloatingManager.clickCount!=1){
                    showDownloadingNotification();
                    DownloadData downloadData = (DownloadData) bundle.getSerializable("downloadData");
                    int percent = 0;
                    float currentSize = 0;
                    float totalSize = 0;
                    // A null or "0" total leaves the percent and sizes at 0. For example, 5242880
                    // bytes of "10485760" gives 50 percent, 5.0 MB and 10.0 MB.
                    if ("0".equals(downloadData.totalSize) || downloadData.totalSize== null)
                    {
                        percent = 0;
                    }
                    else
                    {
                        percent = (int)(downloadData.downloadedSize * 100.0 / Integer.parseInt(downloadData.totalSize));
                        currentSize = (float)(downloadData.downloadedSize * 1.0 / (1024 * 1024));
                        totalSize = (float)(Integer.parseInt(downloadData.totalSize) *1.0/ (1024 * 1024));
                    }
                    updateProgressNotification(percent, currentSize, totalSize);
                    // Status 3 swaps the progress notification for the finished one.
                    if (downloadData.status == 3)
                    {
                        this.notificationManager.cancel(61);
                        showDownloadFinishedNotification();
                    }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                intent = new Intent("CLIENT_UPDATE_BROADCASTcom.norvovik.client");
                break;
            case DOWNLOAD_PLUGIN_DELETE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN:
                intent = new Intent("CLIENT_DOWNLOAD_PLUGINcom.norvovik.client");
                break;
            case DOWNLOAD_DELETE:
            case DOWNLOAD_PAUSE:
            default:
                intent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.norvovik.client");
                break;
        }
        
        // With a null bundle nothing is broadcast, whatever the type.
        if (bundle != null)
        {
            intent.putExtras(bundle);
            this.sendBroadcast(intent);
        }
    }

    /**
     * 发送用户下载通知
     */
    void notifyDownloadChanged(DownloadData downloadData)
    {
        // A disabled notice suppresses exactly one notification: the flag is switched back on, so
        // the next change for the same object is shown.
        if (downloadData.noticeEnabled)
        {
            Logger.i("rroe", downloadData.title + "send notice");
            DownloadNotifier.showDownloadStatus(getApplicationContext(), downloadData,
                    downloadData.status,
                    DownloadNotificationType.NOTIFICATION_DOWNLOAD);
        }
        else
        {
            Logger.i("rroe", downloadData.title + "donot send notice");
            downloadData.noticeEnabled = true;
        }
    }
    
    /**
     * True from onCreate until onDestroy begins.
     */
    public static boolean running;
}
