/*
 * Handles broadcasts for the download service. On the offline download action, it exits the app
 * when no records other than type 3 exist, or when the intent's OFFLINE_DOWNLOAD_FLAG is false. If
 * the network is not Wi-Fi, or offline download is turned off, it sends a pause-all request to the
 * service's worker handler. On Wi-Fi with offline download on and the alert disabled, it resumes
 * every paused or failed record, either through DownloadHelper or through start presenters, and
 * sets flags that batch the UI notifications; it then shows one notification for the whole batch.
 * If the alert is enabled, it opens OfflineDownloadAlert instead. The three ACK actions each send
 * a failure ACK built from the intent extras.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.UserBehaviour;
import com.obletec.bplusc.login.OfflineDownloadAlert;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;

import java.util.List;

/**
 * 离线下载广播接收类
 */
class OfflineDownloadReceiver extends BroadcastReceiver {

    /**
     * The service whose database, worker handler and context this receiver uses.
     */
    final DownloadContentService service;
    
    OfflineDownloadReceiver(DownloadContentService servie){
        this.service = servie;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取收到的广播
        String broadCastAction = intent.getAction();

        // Holds the last item handed to a presenter, and is cloned later for the batch
        // notification. If every resumed item went through DownloadHelper, this empty object is
        // what gets cloned.
        DownloadData downloadData = new DownloadData();
        // 离线广播
        if("OFFLINE_DOWNLOAD_BROADCASTcom.norvovik.client".equals(broadCastAction)){
            // 获取所有的下载任务
            List<DownloadData> downloadDisplayList = service.downloadDatabase.query("type <> '3'", null, null, false);
            // 如果数据库未记录数据
            if(downloadDisplayList == null || downloadDisplayList.size() <= 0
                    || !(intent.getBooleanExtra("OFFLINE_DOWNLOAD_FLAG", true))){
                // 退出整个应用
            	AppConfig.exitApp();
                // Reached when the table holds only type-3 rows or none, or when the intent
                // explicitly sets OFFLINE_DOWNLOAD_FLAG to false. A missing extra defaults to
                // true, so it does not cause an exit by itself.
                return;
            }
            // 获取网络状态管理类
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络信息
            NetworkInfo netinfo = connManager.getActiveNetworkInfo();
            // 如果当前网络为WIFI
            if(netinfo != null && (netinfo.getType() == ConnectivityManager.TYPE_WIFI)){
            	// AppSettings is initialized with this context before isOfflineDownloadEnabled and
            	// isAlertDisabled are read.
            	AppSettings.init(context);
                // 如果未开启离线下载
                if(!AppSettings.isOfflineDownloadEnabled()){
                    // 构造Presenter
                    DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(service, service.workerHandler,
                            RequestType.DOWNLOAD_ALL_PAUSE);
                    // 发送请求
                    downloadContentPresenter.sendRequestWithBundle(null);
                    // 退出整个应用
                    AppConfig.exitApp();
                    // Follows the same pause-all path as a non-Wi-Fi network, but then also exits
                    // the app.
                    return;
                }
                // 如果不需要提示
                if(AppSettings.isAlertDisabled()){
                    
                    // Setting killProcessOnDestroy allows DownloadMessageHandler to stop the
                    // service and exit the app once it handles an item with stopAppWhenDone set.
                    Logger.trace("sunyu_3" , "into offline receive");
                    //有正在下载的任务，将标志位设置为真
                    DownloadContentService.killProcessOnDestroy = true;
                    
                    // Two presenters are built once and reused for every resumed item: one for
                    // whole downloads and one for fascicle downloads. Both post to the service's
                    // worker handler.
                    DownloadContentPresenter startDownloadContentPresenter = new DownloadContentPresenter(service,
                            service.workerHandler, RequestType.DOWNLOAD_START);
                    
                    DownloadContentPresenter startFascicleDownloadContentPresenter = new DownloadContentPresenter(service,
                    		service.workerHandler, RequestType.DOWNLOAD_START_FASCICLE);
                    List<DownloadData> todoList = service.downloadDatabase.query("type<> 3", null, null);
                    // The first pass counts paused or failed rows into totalTodoCount. The second
                    // pass uses that total to recognise the last item it resumes.
                    int totalTodoCount = 0;
                    int todoCount = 0;
                    // 统计暂停或失败的下载记录
                    for (DownloadData item : todoList) {
                        if (item.status == DownloadState.DOWNLOAD_PAUSE
                                .ordinal()
                                || item.status == DownloadState.DOWNLOAD_FAIL
                                        .ordinal()) {
                            ++totalTodoCount;
                        }
                    }
                    // 开始下载所有暂停或失败的章节
                    for (DownloadData item : todoList) {
                        // 如果不存在下载数据
                        if (item.filePath == null && item.url == null
                                && item.isLocal == true) {
                            // Local records with neither a file path nor a URL have nothing to
                            // fetch, so they are skipped.
                            continue;
                        }
                        // 如果文件状态为暂停或者下载失败
                        if (item.status == DownloadState.DOWNLOAD_PAUSE
                                .ordinal()
                                || item.status == DownloadState.DOWNLOAD_FAIL
                                        .ordinal()) {
                            ++todoCount;
                            // 更新记录
                            if (!item.contentType.equalsIgnoreCase("2")
                                    && !item.contentType.equalsIgnoreCase("5")
                                    && !item.contentType.equalsIgnoreCase("6")) {
                                // For content types other than 2, 5 and 6, the item is reloaded
                                // from BookDatabase by contentId, replacing the queried row. The
                                // flags below are then set on the reloaded object.
                                BookDatabase downdata_db = BookDatabase
                                        .getInstance();
                                item = downdata_db.findDownloadData(item.contentId);
                            }
                            
                            item.refreshNotification = false;
                            item.isOfflineDownload = true;

                            // 每10个下载请求通知一次
                            if (todoCount % 10 == 0) {
                                // shouldNotify is true for every tenth resumed item and for the
                                // last one, so the message handler sends the others in batches.
                                // For example, with 23 items, items 10, 20 and 23 send, carrying
                                // 9, 9 and 2 queued items.
                                item.shouldNotify = true;
                            } else if (todoCount == totalTodoCount) {
                                item.shouldNotify = true;
                            } else {
                                item.shouldNotify = false;
                            }

                            // 未开始的任务交由下载助手重新发起
                            if(!item.isDownloading)
                            {
                                // Items not already downloading are handed to DownloadHelper: with
                                // 1 when they have no fascicles and a bookType other than 0 or 1,
                                // and with 2 otherwise. These items skip the presenter path and
                                // are never stored in downloadData.
                                if( (item.fascicles == null  || item.fascicles.size() <= 0)  && ((item.bookType != 1) && item.bookType != 0) )
                                {                                    
                                    DownloadHelper.getInstance().startDownloadWithBehaviour(service, item, null, 1, UserBehaviour.OFFLINE_DOWNLOAD);
                                    continue;
                                }else{
                                    DownloadHelper.getInstance().startDownloadWithBehaviour(service, item, null, 2, UserBehaviour.OFFLINE_DOWNLOAD);
                                    continue;
                                }
                                
                            }
                           
                            // 更新下载
                            Bundle bundle = new Bundle();
                            // Items still flagged as downloading are resent through a presenter. A
                            // non-empty fascicles list selects the fascicle presenter.
                            bundle.putSerializable("downloadData", item);
                            if(item.fascicles != null && item.fascicles.size() > 0)
                            {
                            	startFascicleDownloadContentPresenter.sendRequestWithBundle(bundle);
                            }
                            else
                            {
                            	startDownloadContentPresenter.sendRequestWithBundle(bundle);
                            }
                            
                            downloadData = item;
                        }
                    }
                    // 有待下载任务时刷新下载通知
                    if (todoCount > 0) {
                        // A clone is used so that changing status, taskCount and the flags here
                        // leaves the fields of the item already sent to a presenter unchanged. If
                        // clone throws, the new empty DownloadData is used instead.
                        DownloadData mRefreshDownloadData = new DownloadData();
                        try {
                            mRefreshDownloadData = (DownloadData) downloadData.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        
                        if (mRefreshDownloadData != null) {
                            mRefreshDownloadData.isBatchRefresh = true;
                            // taskCount carries the number of resumed items as text; for example,
                            // five resumed items give "5".
                            mRefreshDownloadData.taskCount = String.valueOf(todoCount);
                            mRefreshDownloadData.refreshNotification = true;
                            // 设置为开始下载状态并更新通知栏
                            mRefreshDownloadData.status = DownloadState.DOWNLOAD_STARTING
                                    .ordinal();
                            mRefreshDownloadData.isDownloading = false;
                            // Shows one notification in the starting state for the whole batch,
                            // rather than one per item.
                            DownloadNotifier.showDownloadStatus(service,
                                    mRefreshDownloadData,
                                    mRefreshDownloadData.status,
                                    DownloadNotificationType.NOTIFICATION_DOWNLOAD);
                        }
                    }
                } else {
                    // 如果需要提示，构造Intent，打开提示界面
                    Intent announceintent = new Intent(context, OfflineDownloadAlert.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // service context.
                    announceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(announceintent);
                }
            } else {
                // When there is no network or it is not Wi-Fi, all downloads are paused but the
                // app keeps running.
                DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(service, service.workerHandler,
                        RequestType.DOWNLOAD_ALL_PAUSE);
                downloadContentPresenter.sendRequestWithBundle(null);
            }           
        }
        
        // 下载失败发送正文ACK
        if ("DOWNLOADCONTENT_ACK_ACTION".equals(broadCastAction)) {
            // getExtras returns null when the intent has no extras, which would throw on the next
            // line, so senders must include transactionId, contentId and chapterId.
            Bundle extras = intent.getExtras();
            // The leading arguments are fixed: "1", null, 0, "1", 0. Only the ids change between
            // the three ACK actions.
            service.sendDownloadAck("1",
                    null, 0L, "1", 0L, extras.getString("transactionId"), extras
                            .getString("contentId"), extras
                            .getString("chapterId"), null);
            Logger.error("DownloadContentAck", "send download fail ack platform error!");
        }
        // 下载失败发送分册的ACK
        if ("DOWNLOADFASCICLE_ACK_ACTION".equals(broadCastAction)) {
            Bundle extras = intent.getExtras();
            // Only the fascicle ACK also passes fascicleId from the extras.
            service.sendDownloadAck("1",
                    null, 0L, "1", 0L, extras.getString("transactionId"), extras
                            .getString("contentId"), extras
                            .getString("chapterId"), extras
                            .getString("fascicleId"));
            Logger.error("DownloadContentAck", "send download fail ack platform error!");
        }
        // 下载失败发送章节的ACK
        if ("DOWNLOADCHAPTER_ACK_ACTION".equals(broadCastAction)) {
            Bundle extras = intent.getExtras();
            // Sends exactly the same arguments as the content ACK above.
            service.sendDownloadAck("1",
                    null, 0L, "1", 0L, extras.getString("transactionId"), extras
                            .getString("contentId"), extras
                            .getString("chapterId"), null);
            Logger.error("DownloadContentAck", "send download fail ack platform error!");
        }
    }

}
