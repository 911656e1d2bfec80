package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the messages of {@link HttpDownloadQueue2}'s download thread: a queued download (what =
 * the hash of its url) is started and one ranged block of it is saved, after which the state is
 * reported to the service's handler; 777777 / 888888 end a pause / delete nobody consumed;
 * 999999 ends a pause of all downloads and tells the service.
 */
class DownloadMessageCallback implements Handler.Callback
{
    final HttpDownloadQueue2 queue;

    DownloadMessageCallback(HttpDownloadQueue2 httpdownloadqueue2)
    {
        queue = httpdownloadqueue2;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // The sentinels are handled before any bundle is read. The thread handles messages in
        // order, so each flag is reset only after every download queued before its sentinel has
        // run.
        switch (msg.what)
        {
            case 777777:
                HttpDownloadQueue2.pauseFlag = false;
                return true;
            case 888888:
                HttpDownloadQueue2.deleteFlag = false;
                return true;
            case 999999:
                HttpDownloadQueue2.allPaused = false;
                // Forwarded with the same what, so the service learns that the pause of all
                // downloads has ended.
                if (queue.callbackHandler != null)
                {
                    queue.callbackHandler.sendEmptyMessage(999999);
                }
                return true;
        }
        if (msg.getData() == null)
        {
            return false;
        }
        downloadContent content = (downloadContent) msg.getData().getSerializable("download");
        if (content == null || content.getmDownloadData() == null)
        {
            return false;
        }
        // Set before anything else so that report can send this content on every path below.
        queue.currentContent = content;
        queue.currentData = content.getmDownloadData();
        queue.downloadType = content.getRequestMsgType();
        if (HttpDownloadQueue2.allPaused)
        {
            // Downloads still queued when everything is paused are not started.
            queue.currentData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            queue.currentData.paused = true;
            report();
            return true;
        }
        selectUrl();
        // No url, for example when every fascicle is finished, is reported as a failure without
        // any request.
        if (queue.currentUrl == null)
        {
            queue.currentData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
            report();
            return true;
        }
        try
        {
            if (queue.startDownload())
            {
                queue.handleResponse();
            }
        }
        catch (IOException e)
        {
            // An IOException marks the download failed; the report below still goes out.
            Logger.error("HttpDownloadQueue", "download failed: " + e);
            queue.currentData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
        }
        report();
        return true;
    }

    /** The url of this download and its total size, as far as known. */
    private void selectUrl()
    {
        // Reset first, so the previous download's url and size never carry over.
        queue.currentUrl = null;
        queue.totalSize = 0;
        if (queue.downloadType == RequestType.DOWNLOAD_START_FASCICLE)
        {
            List fascicles = queue.currentData.fascicles;
            Iterator it = fascicles == null ? null : fascicles.iterator();
            while (it != null && it.hasNext())
            {
                DownloadFascicle fascicle = (DownloadFascicle) it.next();
                // Finished fascicles and ones without a url are skipped; the first remaining one
                // is taken.
                if (fascicle.status == DownloadState.DOWNLOAD_FINISH.ordinal() || fascicle.url == null)
                {
                    continue;
                }
                queue.currentUrl = fascicle.url;
                // An unknown or unreadable size gives 0.
                queue.totalSize = toLong(fascicle.totalSize);
                break;
            }
        }
        else if (queue.downloadType == RequestType.DOWNLOAD_UPDATE)
        {
            queue.currentUrl = queue.currentData.url;
            queue.totalSize = toLong(queue.getUpdateValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()));
        }
        else
        {
            queue.currentUrl = queue.currentData.url;
            queue.totalSize = toLong(queue.currentData.totalSize);
        }
    }

    /**
     * Tells the service the download's state. A download that is not running on (paused,
     * failed, finished, deleted) stops being the current one, so that it can be asked again.
     */
    private void report()
    {
        if (queue.callbackHandler != null)
        {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", queue.currentContent);
            message.setData(bundle);
            queue.callbackHandler.sendMessage(message);
        }
        // Read after the report is sent and before the fields are cleared; a running download
        // stays current.
        if (queue.currentData.status != DownloadState.DOWNLOAD_STARTING.ordinal())
        {
            queue.currentData = null;
            queue.currentContent = null;
            queue.currentUrl = null;
        }
    }

    private static long toLong(String value)
    {
        try
        {
            // Trimmed first: " 2048 " gives 2048; null or "12kb" gives 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
