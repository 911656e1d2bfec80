/*
 * Handles messages on the download worker thread. A pause-all message (what 999999) goes straight
 * to the service callback; every other message carries a serialized downloadContent request under
 * "download". For those, the handler stores the request's DownloadData in service.currentDownload
 * and acts on the request type: it writes or updates the row in the download table, deletes
 * records and files, or removes the update config file. It then reports the state through
 * doStateCallback. Next it either sends the bundle to the service callback, together with any
 * items queued in pendingList, or queues the current item when its shouldNotify flag is false.
 * When both killProcessOnDestroy and the item's stopAppWhenDone are set, it stops the service and
 * exits the app.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

import java.util.ArrayList;

/**
 * 下载处理线程的消息处理类
 */
class DownloadMessageHandler implements Handler.Callback
{
    /**
     * The owning service. This handler reads and writes its currentDownload, pendingList and
     * databases, so those fields are state shared with the service.
     */
    final DownloadContentService service;

    DownloadMessageHandler(DownloadContentService downloadcontentservice)
    {
        service = downloadcontentservice;
    }
    
    /**
     * Returns false for a pause-all message and when there is no usable request or DownloadData.
     * Under the Handler.Callback contract, a false return lets the Handler run its own
     * handleMessage as well. Returns true for the delete cases and after a normal pass.
     */
    @Override
    public boolean handleMessage(Message message)
    {
        // 消息bundle
        Bundle bundle = new Bundle();
        
        // The pause-all check has to run before the bundle data is read, because that message
        // carries no "download" request. The message code itself is stored in the bundle under
        // "pauseAll".
        switch (message.what)
        {
            // 暂停全部下载
            case 999999:
            {
                bundle.putInt("pauseAll", message.what);
                service.doServiceCallback(bundle, RequestType.DOWNLOAD_ALL_PAUSE);
                return false;
            }
        }
        if (message.getData() == null)
        {
            return false;
        }
        downloadContent request = ((downloadContent)message.getData().getSerializable("download"));
        if (request == null)
        {
            return false;
        }
        // 缓存当前下载信息
        service.currentDownload = request.getmDownloadData();
        // currentDownload is overwritten on every message, so the service only ever sees the data
        // of the most recent request.
        if (service.currentDownload == null)
        {
            return false;
        }
        service.currentDownload.isDownloading = true;
        // 获取下载请求类型
        RequestType r = request.getRequestMsgType();
        // 获取下载状态
        DownloadState state = DownloadState.values()[service.currentDownload.status];
        switch (r)
        {
            case DOWNLOAD_START:
            case DOWNLOAD_PLUGIN:
            {
                // 下载成功
                service.currentDownload.isDownloading = true;
                bundle.putSerializable("downloadData", service.currentDownload);
            } 
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_PLUGIN_PAUSE:
            {
                Logger.trace("sunyu_11", "at ServiceCallback data total is " + service.currentDownload.totalSize);
                // Only downloads with a non-empty fascicles list are saved here. The id of an
                // existing row with the same contentId and chapterId is reused so that update
                // targets that row; insert runs only when update reports zero changed rows.
                if (service.currentDownload.fascicles != null && service.currentDownload.fascicles.size()>0)
                {
                    // 使用数据库中已有记录的ID
                    DownloadData data = service.downloadDatabase.findDownloadData(service.currentDownload.contentId,service.currentDownload.chapterId);
                    if (null != data)
                    {
                        service.currentDownload.id = data.id;
                        Logger.trace("sunyu_3", "update download fascicle ID");
                    }
                    service.currentDownload.isDownloading = true;
                    if (service.downloadDatabase.update(service.currentDownload) == 0) service.downloadDatabase.insert(service.currentDownload);
                }
                service.notifyDownloadChanged(service.currentDownload);
                bundle.putSerializable("downloadData", service.currentDownload);
            } 
                break;
            // Delete removes the row and the file, reports the state and returns true at once. It
            // skips the table write, the pendingList batching and the app-exit check further down.
            case DOWNLOAD_DELETE:
            {
                // 删除章节信息
                service.downloadDatabase.deleteDownload(service.currentDownload.contentId, null, service.currentDownload.id);
                HttpUtils.deleteFile(service.currentDownload.filePath);
                Logger.trace("sunyu_6", "downloadService delete local db and file, localPath is " + service.currentDownload.filePath);
                Logger.trace("sunyu_6", "downloadService delete local db and file, data id is " + service.currentDownload.id);
                service.doStateCallback(r, state);
                return true;
            }
            case DOWNLOAD_UPDATE:
            {
                // The _update.cfg file under the external storage book folder is removed only when
                // the update has finished. The update type also bypasses the whole table-write
                // block below.
                if (state == DownloadState.DOWNLOAD_FINISH)
                {
                    // 删除升级配置文件
                    HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
                }
                bundle.putSerializable("downloadData", service.currentDownload);
            } 
                break;
            case DOWNLOAD_START_FASCICLE:
            {
                // 下载成功
                bundle.putSerializable("downloadData", service.currentDownload);
            } 
                break;
            // An item without a taskCount ends handling here with false, so neither the state
            // callback nor the service callback runs for it.
            case DOWNLOAD_ALL_PAUSE:
            {
                if (r != RequestType.DOWNLOAD_UPDATE)
                {
                    // 为空时终止
                    if (service.currentDownload.taskCount == null)
                    {
                        return false;
                    }
                    if (service.currentDownload.fascicles != null && service.currentDownload.fascicles.size()>0)
                    {
                        // 使用数据库中已有记录的ID
                        DownloadData data = service.downloadDatabase.findDownloadData(service.currentDownload.contentId,service.currentDownload.chapterId);
                        if (null != data)
                        {
                            service.currentDownload.id = data.id;
                            Logger.trace("sunyu_3", "update download fascicle ID");
                        }
                        service.currentDownload.isDownloading = true;
                        if (service.downloadDatabase.update(service.currentDownload) == 0) service.downloadDatabase.insert(service.currentDownload);
                    }
                    service.notifyDownloadChanged(service.currentDownload);
                    bundle.putSerializable("downloadData", service.currentDownload);
                }
            }
                break;
            // Plugin delete only removes the downloaded file and returns true. It makes no table
            // change and triggers no callback.
            case DOWNLOAD_PLUGIN_DELETE:
            {
                // 删除插件下载文件
                HttpUtils.deleteFile(service.currentDownload.filePath);
                return true;
            }
            default:
                break;
        }
        // Every type except DOWNLOAD_UPDATE reaches this block. Plugin start and plugin pause are
        // kept out of the download table, but they still get the finish notification below.
        if (r != RequestType.DOWNLOAD_UPDATE)
        {
            // 插件下载不写入下载表
            if (r != RequestType.DOWNLOAD_PLUGIN && r != RequestType.DOWNLOAD_PLUGIN_PAUSE)
            {
                // Fascicle starts are always saved here, using find-then-update-else-insert so
                // that one contentId and chapterId pair never ends up with two rows.
                if (r == RequestType.DOWNLOAD_START_FASCICLE)
                {
                    //插入数据库之前先查一下数据库是否已经有记录，防止操作数据库时出现多条相同记录
                    DownloadData data = service.downloadDatabase.findDownloadData(service.currentDownload.contentId,service.currentDownload.chapterId);
                    if (null != data)
                    {
                        service.currentDownload.id = data.id;
                        Logger.trace("sunyu_3", "update download fascicle ID");
                    }
                    service.currentDownload.isDownloading = true;
                    if (service.downloadDatabase.update(service.currentDownload) == 0) service.downloadDatabase.insert(service.currentDownload);
                }
                else
                {
                    //插入数据库之前先查一下数据库是否已经有记录，防止操作数据库时出现多条相同记录
                    DownloadData data = service.downloadDatabase.findDownloadData(service.currentDownload.contentId,service.currentDownload.chapterId);
                    // When the download has finished, bookType is looked up in the chapter
                    // database by content_id. Only a value of 1 is copied onto the download; any
                    // other value leaves its bookType unchanged.
                    if (state == DownloadState.DOWNLOAD_FINISH)
                    {
                        // 传入contentid
                        String[] contentId_selectionArgs = { service.currentDownload.contentId };
                        // 获取章节信息
                        ContentInfo contentInfo = service.chapterDatabase.queryContentInfo("content_id=?",
                                contentId_selectionArgs);
                        if (contentInfo != null)
                        {
                            if (contentInfo.bookType == 1)
                            {
                                service.currentDownload.bookType = 1;
                            }
                        }
                    }
                    if (null != data)
                    {
                        service.currentDownload.id = data.id;
                    }
                    service.currentDownload.isDownloading = true;
                    if (service.downloadDatabase.update(service.currentDownload) == 0) service.downloadDatabase.insert(service.currentDownload);
                }
            }
            if (state == DownloadState.DOWNLOAD_FINISH)
            {
                Logger.trace("sunyu_3", "download finish notify UI");
                service.notifyDownloadChanged(service.currentDownload);
            }
        }
        // 通知UI
        service.doStateCallback(r, state);
        // 类型7使用报纸的请求类型
        if ("7".equals(service.currentDownload.contentType))
        {
            // The newspaper request type replaces r only after doStateCallback has run. The state
            // callback therefore receives the original type, while the service callback receives
            // DOWNLOAD_START_NEWSPAPER.
            r = RequestType.DOWNLOAD_START_NEWSPAPER;
        }
        Logger.trace("sunyu_8", "download status is " + service.currentDownload.status + " download chapterName is " + service.currentDownload.chapterName);
        // Items with shouldNotify false are queued in pendingList, and the flag on the stored
        // object is then set to true. The next item with shouldNotify true sends its bundle
        // together with everything queued. For example, if only the tenth item has the flag set,
        // items 1 to 9 are queued and item 10 sends a list of 9.
        if (service.currentDownload.shouldNotify)
        {
            ArrayList<DownloadData> pendingdownloadsCopy = null;
            if ((service.pendingList != null) && (service.pendingList.size() != 0))
            {
                // The list is cloned before the bundle gets it, so clearing pendingList on the
                // next line does not empty the list already stored in the bundle.
                pendingdownloadsCopy = (ArrayList<DownloadData>)service.pendingList.clone();
                service.pendingList.clear();
                bundle.putSerializable("downloadDataList", pendingdownloadsCopy);
            }
            service.doServiceCallback(bundle, r);
        }
        else
        {
            // pendingList must already exist here, because this line does not repeat the null
            // check made above.
            service.pendingList.add(service.currentDownload);
            service.currentDownload.shouldNotify = true;
        }
        
        //下载任务结束，停止service，退出进程
        if (DownloadContentService.killProcessOnDestroy && service.currentDownload.stopAppWhenDone)
        {
            Logger.info("qinyy", "noTaskInDownloadQueue, will stop app");
            // The flag is cleared before exiting so that the same DownloadData object cannot
            // trigger another exit if it is handled again.
            service.currentDownload.stopAppWhenDone = false;//重置标志位
            service.stopSelf();
            AppConfig.exitApp();
        }
        
        return true;
    }
}
