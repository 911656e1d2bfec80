/*
 * Runs file downloads one at a time on a single background handler thread, fetching each file as
 * HTTP Range chunks of at most 819200 bytes and appending them to a file in the Books directory
 * named by a hash of its URL. submitRequest handles pause, delete, pause-all and update requests
 * directly, and wraps each other download request in a Bundle posted to the handler. The handler's
 * callback drives sendDownloadRequest and then handleDownloadResponse, which streams one chunk,
 * updates the shared downloadData, reports progress, and reposts the request at the front of the
 * queue until the file is complete. Static volatile flags let other threads stop the read loop
 * between chunks. For multi-part (fascicle) downloads, the fascicle list is walked, moving on to
 * the next unfinished URL when one completes.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.httpservice.aidl.ICallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Process-wide single instance that owns the download thread, its handler and one HTTP connection
 * reused for every chunk; per-download fields describe the one download currently being processed.
 */
public class HttpDownloadQueue
{

    /**
     * URLs queued or in progress, in insertion order without duplicates; while it is non-empty, a
     * newly submitted download is reported with status DOWNLOAD_WAIT.
     */
    private List pendingUrls;

    private HandlerThread downloadThread;

    private Looper downloadLooper;

    private Handler downloadHandler;

    /**
     * A field initializer runs before the constructor body, so this callback is already set when
     * initThread passes it to the handler.
     */
    Handler.Callback handlerCallback = new PluginQueueCallback(this);

    String currentUrl;

    private HttpConnection httpClient;

    /**
     * Static and volatile, so a flag set by submitRequest on the caller's thread is seen by the
     * read loop on the download thread; the loop clears it once it has stopped.
     */
    volatile static boolean pauseRequested;

    /**
     * Cleared by consumeDeleteFlag when read, so one delete request stops only one read loop.
     */
    volatile static boolean deleteRequested;

    /**
     * Downloaded size of the current fascicle, loaded by findUnfinishedUrl and used in place of
     * downloadData.downloadedSize for the completion check in fascicle mode.
     */
    private long bytesReceived;

    /**
     * While set, isStopRequested reports a stop whatever pauseRequested holds.
     */
    volatile static boolean allPauseRequested;

    /**
     * Total length of the current file; 0 means unknown, which makes sendDownloadRequest ask for a
     * fixed 819200-byte block.
     */
    long totalSize = 0;

    RequestType downloadType;

    DownloadData downloadData;

    downloadContent downloadRequest;

    /**
     * Extension appended after the URL hash when the target file is named.
     */
    String fileSuffix;

    private static HttpDownloadQueue instance = null;

    ICallBack callBack;

    /**
     * The connection is created first, then the thread is started and the list is allocated, so
     * the handler exists before any request can be submitted.
     */
    private HttpDownloadQueue()
    {
        httpClient = HttpConnectionFactory.create(0, HttpUtils.getContext());
        initThread();
        pendingUrls = new ArrayList();
    }

    /**
     * Created lazily on first call; later calls return the same object, and with it the same
     * thread and connection.
     */
    public static HttpDownloadQueue getInstance()
    {
        if (instance == null)
        {
            instance = new HttpDownloadQueue();
        }
        return instance;
    }

    /**
     * start must come before getLooper, because HandlerThread.getLooper waits for the started
     * thread to prepare its looper; every message sent through downloadHandler is then processed
     * in order on that one thread.
     */
    private void initThread()
    {
        downloadThread = new HandlerThread("DOWNLOAD_THREAD");
        downloadThread.start();
        downloadLooper = downloadThread.getLooper();
        downloadHandler = new Handler(downloadLooper, handlerCallback);
    }

    /**
     * Returns the URL of the first fascicle whose status is not the DOWNLOAD_FINISH ordinal, and
     * loads that fascicle's downloadedSize into bytesReceived and its totalSize into totalSize,
     * but only when totalSize is non-null (otherwise the previous value stays). Returns null when
     * every fascicle is finished or the list is empty.
     */
    private String findUnfinishedUrl()
    {
        List<DownloadFascicle> fList = (List<DownloadFascicle>) downloadData.fascicles;
        for (DownloadFascicle dFascicle : fList)
        {
            if (dFascicle.status != DownloadState.DOWNLOAD_FINISH.ordinal())
            {
                String url = dFascicle.url;
                if (dFascicle.totalSize != null)
                {
                    totalSize = Long.valueOf(dFascicle.totalSize);
                }
                bytesReceived = dFascicle.downloadedSize;
                return url;
            }

        }
        return null;
    }

    /**
     * Works out the resume offset from the bytes already on disk and sends one Range GET for
     * currentUrl, holding the instance lock. It returns false without any request when the file on
     * disk already matches a known total. Example: with totalSize 1000000 and 500000 bytes on
     * disk, the 500000 remaining bytes are under 819200, so the header is "bytes=500000-". With
     * totalSize 0 it is "bytes=0-819200", which under HTTP's inclusive end asks for 819201 bytes.
     */
    final boolean sendDownloadRequest()
    {
        synchronized (this)
        {
            // The offset comes from the length of the file on disk rather than the stored
            // downloadedSize, so bytes from earlier chunks or runs are counted.
            File file = getDownloadFile();
            long downloadSize = 0;
            if (file == null)
            {
                downloadData.downloadedSize = 0;
            }
            else
            {
                downloadSize = file.length();
                downloadData.downloadedSize = (int) downloadSize;
                // A non-empty file whose length equals the known total counts as complete: its
                // path is recorded and the status becomes finished with no network call.
                if ((downloadSize > 0) && (downloadSize == totalSize))
                {
                    downloadData.filePath = StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/" + file.getName();

                    updateStatus(DownloadState.DOWNLOAD_FINISH);
                    return false;
                }

            }
            Logger.debug("HttpDownloadPluginQueue", "sendDownloadRequest start with " + " " + downloadSize);

            boolean isSuccess = false;
            Map reqHeader = new HashMap();
            // request the rest of the file, or the next block of 819200 bytes
            if ((totalSize != 0) && ((totalSize - downloadSize) < 819200L))
            {
                reqHeader.put("Range", "bytes=" + downloadSize + "-");
            }
            else
            {
                reqHeader.put("Range", "bytes=" + downloadSize + "-" + (downloadSize + 819200L));
            }

            // The 30-second connect and read timeouts apply to every attempt in the retry loop
            // below.
            httpClient.setConnectTimeout(30000);
            httpClient.setReadTimeout(30000);
            httpClient.setHeaders(reqHeader);
            // Up to three attempts. Only a thrown timeout or IOException triggers a retry, after a
            // 4-second pause. If execute returns normally, even with false, the loop stops. Each
            // exception type reports its own error code, and only on the third failure, which also
            // sets the status to DOWNLOAD_FAIL.
            for (int i = 1; i <= 3; i++)
            {
                boolean isFail = false;
                try
                {
                    isSuccess = httpClient.execute(currentUrl, HttpMethod.HTTP_GET, true);
                }
                catch (SocketTimeoutException e)
                {
                    e.printStackTrace();
                    isFail = true;
                    if (3 == i)
                    {
                        String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7003);
                        ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                        ErrorReporter.getInstance().report(HttpUtils.getContext(), error, null, e);
                    }
                }
                catch (ConnectTimeoutException e)
                {
                    e.printStackTrace();
                    isFail = true;
                    if (3 == i)
                    {
                        String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7004);
                        ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                        ErrorReporter.getInstance().report(HttpUtils.getContext(), error, null, e);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    isFail = true;
                    if (3 == i)
                    {
                        String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
                        ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                        ErrorReporter.getInstance().report(HttpUtils.getContext(), error, null, e);
                    }
                }
                if (isFail)
                {
                    if (i == 3)
                    {
                        updateStatus(DownloadState.DOWNLOAD_FAIL);
                    }
                    else
                    {
                        try
                        {
                            // If the sleep is interrupted, the exception is only printed and the
                            // next attempt starts at once.
                            Thread.sleep(4000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    break;
                }

            }
            // Still false after three failed attempts, because it is only assigned when execute
            // returns.
            return isSuccess;
        }

    }

    /**
     * Returns the first file in the Books directory whose name contains the hash of currentUrl,
     * whatever its suffix. Returns null when the hash is null, when no file matches, or when the
     * directory had to be created, since a new directory holds nothing to resume.
     */
    private File getDownloadFile()
    {
        String hashedName = HttpUtils.hashToString(currentUrl);
        if (hashedName != null)
        {
            File dirFile = new File(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/");
            if (dirFile.exists() == false)
            {
                dirFile.mkdirs();
            }
            else
            {
                File[] files = dirFile.listFiles();
                if (files != null && files.length != 0)
                {
                    File temp;
                    for (int i = 0, len = files.length; i < len; i++)
                    {
                        temp = files[i];
                        if (temp.getName().contains(hashedName))
                        {
                            return temp;
                        }
                    }
                }
                else
                {
                    return null;
                }

                return null;
            }
        }
        return null;
    }

    /**
     * Streams the body of the last range response into the target file, updating downloadData and
     * sending progress as it goes, then either queues the next range or finishes the download.
     * Returns false only when the response has no Content-Range or the file cannot be found while
     * writing. It returns true when it stops for pause, delete or completion, and on other read
     * failures it returns true only for the pause and delete request types.
     */
    final boolean handleDownloadResponse()
    {
        String rangeTemp = httpClient.getHeader("Content-Range");
        Logger.debug("HttpDownloadPluginQueue", "return download range form sever " + " :" + rangeTemp);
        // Without Content-Range the total length cannot be known, so the status is set to raw
        // value 1 and nothing is written.
        if ((null == rangeTemp) || ("".equals(rangeTemp)))
        {
            downloadData.status = 1;
            return false;
        }
        // the total length follows the '/' in the Content-Range value
        totalSize = Long.parseLong(rangeTemp.substring(rangeTemp.indexOf("/") + 1));

        // A Content-Range of "bytes 0-819200/2000000" gives totalSize 2000000. If the bytes
        // already held equal that total, the download is marked finished and reported without
        // reading the body.
        if ((RequestType.DOWNLOAD_START_FASCICLE == downloadType ? bytesReceived : downloadData.downloadedSize) == totalSize)
        {
            downloadData.totalSize = String.valueOf(totalSize);
            updateStatus(DownloadState.DOWNLOAD_FINISH);
            notifyProgress(downloadRequest);
            return true;
        }
        // Starts from the size sendDownloadRequest took from the file on disk, so totalReadCount
        // counts the whole file, not just this chunk.
        long downloadSize = downloadData.downloadedSize;
        InputStream inputStream = httpClient.getInputStream();
        BufferedInputStream is = new BufferedInputStream(inputStream);
        httpClient.getHeader("Content-disposition");
        // getDownloadFile later finds this file by the hash alone, so the suffix does not affect
        // resuming.
        String fileName = HttpUtils.hashToString(currentUrl) + "." + fileSuffix;
        long curSize = 0;
        long totalReadCount = downloadSize;
        File file = new File(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/");
        if (file.exists() == false)
        {
            file.mkdirs();
        }
        File saveFile = new File((StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/" + fileName));
        FileOutputStream fos = null;
        try
        {
            // Opened in append mode so that each range response extends the bytes already saved.
            fos = new FileOutputStream(saveFile, true);
        }
        catch (FileNotFoundException e2)
        {
            e2.printStackTrace();
        }
        try
        {
            // If the file could not be opened, the status becomes raw value 1 and the method
            // returns true without writing or queuing another range; the finally block still
            // closes the input streams.
            if (fos == null)
            {
                downloadData.status = 1;
                downloadRequest.setmDownloadData(downloadData);
                is.close();
                inputStream.close();
                return true;
            }
            byte[] bf = new byte[8192];
            // Holds the start time, in milliseconds, of the current progress window, not a byte
            // count; the speed below is measured from it.
            long hasReadCount = System.currentTimeMillis();

            int readCount = 0;
            while ((readCount = is.read(bf, 0, 8192)) != -1)
            {

                // Checked before every 8192-byte write, so a pause stops at most one buffer late;
                // the flag is cleared here so the next download is not stopped too.
                if (isStopRequested(currentUrl) == true)
                {
                    downloadData.status = 1;
                    downloadRequest.setmDownloadData(downloadData);


                    fos.close();
                    is.close();
                    inputStream.close();
                    HttpDownloadQueue.pauseRequested = false;
                    return true;
                }
                // On delete, the file path is recorded and the request and the local downloadType
                // are switched to DOWNLOAD_PLUGIN_DELETE before the streams are closed.
                if (consumeDeleteFlag() == true)
                {
                    downloadData.status = 1;

                    downloadData.filePath = StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/" + fileName;
                    downloadRequest.setmDownloadType(RequestType.DOWNLOAD_PLUGIN_DELETE);
                    downloadType = RequestType.DOWNLOAD_PLUGIN_DELETE;
                    downloadRequest.setmDownloadData(downloadData);


                    Logger.verbose("dev_8", "~~~~~~~~delete url and close stream ,starting...........");
                    fos.close();
                    is.close();
                    inputStream.close();
                    Logger.verbose("dev_8", "~~~~~~~~close stream,end!");
                    return true;
                }

                fos.write(bf, 0, readCount);
                curSize = curSize + readCount;
                totalReadCount += readCount;
                // Bytes per millisecond in the current window, for example 16384 bytes in 50 ms
                // gives 327.68. A zero elapsed time gives Infinity, which roundSpeed turns into
                // 0.0.
                double speed = (double) curSize / (System.currentTimeMillis() - hasReadCount);
                if (speed > 0)
                {
                    speed = roundSpeed(speed);
                }

                downloadData.speed = String.valueOf(speed);
                downloadData.totalSize = String.valueOf(totalSize);
                downloadData.filePath = StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/" + fileName;
                downloadData.downloadedSize = (int) totalReadCount;
                // In fascicle mode, each chunk is also copied into the matching fascicle record,
                // so findUnfinishedUrl can resume from it later.
                if (RequestType.DOWNLOAD_START_FASCICLE == downloadType)
                {
                    updateRecords(currentUrl);
                }
                updateStatus(DownloadState.DOWNLOAD_STARTING);
                downloadRequest.setmDownloadData(downloadData);
                // report progress once more than 102400 bytes arrived since the last report
                if (curSize > 102400L)
                {
                    // Fascicle progress is sent as clones of the request and its data rather than
                    // the live objects; with full 8192-byte reads, a report goes out every 13
                    // reads, since 13 × 8192 = 106496 is the first total over 102400.
                    if (RequestType.DOWNLOAD_START_FASCICLE == downloadType)
                    {
                        updateRecords(currentUrl);
                    }
                    downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                    downloadRequest.setmDownloadData(downloadData);
                    if (RequestType.DOWNLOAD_START_FASCICLE == downloadType)
                    {
                        downloadContent me = null;
                        DownloadData data = null;
                        try
                        {
                            me = (downloadContent) downloadRequest.clone();
                            data = (DownloadData) downloadData.clone();
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                        me.setmDownloadData(data);
                        notifyProgress(me);
                    }
                    else
                    {
                        notifyProgress(downloadRequest);
                    }
                    // Resetting the start time and byte count makes the next speed value describe
                    // only the next window.
                    hasReadCount = System.currentTimeMillis();
                    curSize = 0;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            updateStatus(DownloadState.DOWNLOAD_FAIL);
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            // A read or write failure marks the download failed and reports error code base plus
            // 7005. It returns true only when downloadType is DOWNLOAD_PAUSE or DOWNLOAD_DELETE,
            // and the streams are closed in the inner finally before the outer one runs.
            updateStatus(DownloadState.DOWNLOAD_FAIL);
            boolean tempFlag = true;
            try
            {
                switch (downloadType)
                {
                    case DOWNLOAD_PAUSE:
                    case DOWNLOAD_DELETE:
                        tempFlag = true;
                        break;

                    default:
                        tempFlag = false;
                        break;
                }

                String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
                ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                ErrorReporter.getInstance().report(HttpUtils.getContext(), error, null, e);
                e.printStackTrace();

                return tempFlag;
            }
            finally
            {
                try
                {
                    if (null != fos)
                    {
                        fos.close();
                        fos = null;
                    }
                    if (null != is)
                    {
                        is.close();
                        is = null;
                    }
                    if (null != inputStream)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                }
                catch (IOException e2)
                {
                    String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
                    ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                    ErrorReporter.getInstance().report(HttpUtils.getContext(), error, null, e2);
                    e2.printStackTrace();
                }
            }

        }
        finally
        {
            try
            {
                if (null != fos)
                {
                    fos.close();
                    fos = null;
                }
                if (null != is)
                {
                    is.close();
                    is = null;
                }
                if (null != inputStream)
                {
                    inputStream.close();
                    inputStream = null;
                }
            }
            catch (IOException e)
            {
                String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
                ErrorInfo error = new ErrorInfo("Service", errorCode, null);
                ErrorReporter.getInstance().report(HttpUtils.getContext(), error, null, e);
                e.printStackTrace();
            }

        }
        // Reached when the stream ended normally. Example: a total of 2000000 after the first
        // 819201 bytes leaves the download short, so the same request is queued again and the next
        // Range starts at the new file length.
        if (totalReadCount < totalSize)
        {
            if (downloadData.status != DownloadState.DOWNLOAD_STARTING.ordinal())
            {
                downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
            }

            // queue the next range request ahead of other downloads
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", downloadRequest);
            msg.setData(bundle);
            msg.obj = callBack;
            downloadHandler.sendMessageAtFrontOfQueue(msg);
        }
        else if (totalReadCount == totalSize)
        {
            if (RequestType.DOWNLOAD_START_FASCICLE == downloadType)
            {
                // Resets only the local count, so the log line below shows 0 for a completed
                // fascicle.
                totalReadCount = 0;
            }
            startNextFascicle();
        }
        Logger.debug("HttpDownloadPluginQueue", downloadData.name + "   download size is: " + totalReadCount + "   total size is:" + totalSize);

        return true;
    }

    /**
     * Copies the current status, downloaded size, speed and path into every fascicle whose URL
     * equals url, not just the first one; a null or empty url changes nothing.
     */
    private void updateRecords(String url)
    {
        if (url == null || "".equals(url))
        {
            return;
        }
        List<DownloadFascicle> fList = (List<DownloadFascicle>) downloadData.fascicles;
        for (DownloadFascicle dFascicle : fList)
        {
            if (url.equals(dFascicle.url))
            {
                dFascicle.status = downloadData.status;
                dFascicle.downloadedSize = downloadData.downloadedSize;
                dFascicle.speed = downloadData.speed;
                dFascicle.filePath = downloadData.filePath;
            }
        }
        downloadData.fascicles = fList;
    }

    /**
     * Marks the current download finished; the finished status sets downloadedSize to totalSize
     * and drops the URL from the pending list. In fascicle mode, it records the finished part and
     * looks up the next unfinished one, which also loads that part's sizes. If one exists, a clone
     * with STARTING status is posted at the front of the queue and true is returned. Otherwise,
     * totalSize is reset to 0 outside fascicle mode, so the next download starts with an unknown
     * size.
     */
    private boolean startNextFascicle()
    {
        updateStatus(DownloadState.DOWNLOAD_FINISH);
        if (RequestType.DOWNLOAD_START_FASCICLE == downloadType)
        {
            bytesReceived = 0;
            updateRecords(currentUrl);
            String nextUrl = findUnfinishedUrl();
            downloadContent me = null;
            DownloadData data = null;
            try
            {
                me = (downloadContent) downloadRequest.clone();
                data = (DownloadData) downloadData.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            me.setmDownloadData(data);
            if (null != nextUrl)
            {
                data.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("download", me);
                msg.setData(bundle);
                downloadHandler.sendMessageAtFrontOfQueue(msg);
                downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                return true;
            }
        }
        else
        {
            totalSize = 0;
        }

        return false;
    }

    /**
     * Rounds to two decimal places with the legacy BigDecimal rounding mode 4, half-up, so
     * 327.6789 becomes 327.68 and 0.125 becomes 0.13; infinite input returns 0.0.
     */
    private double roundSpeed(double notRounded)
    {
        if (notRounded == Double.NaN || Double.isInfinite(notRounded))
        {
            return 0.0;
        }

        BigDecimal bigD = new BigDecimal(notRounded);
        bigD = bigD.setScale(2, 4);

        return bigD.doubleValue();
    }

    /**
     * Reports whether the loop should stop because of a pause or pause-all flag. Because it is
     * called once per chunk, it also removes downloadData.url from the pending list, so a running
     * download no longer counts as waiting.
     */
    private boolean isStopRequested(String hashedUrl)
    {
        boolean isRequested = pauseRequested;
        if(allPauseRequested){
        	isRequested = true;
        }
        removePendingUrl(downloadData.url);
        return isRequested;
    }

    /**
     * Reads and clears the delete flag in one step, so it returns true once per delete request.
     */
    final boolean consumeDeleteFlag()
    {
        boolean isRequested = false;
        if (deleteRequested == true)
        {
            isRequested = true;
            deleteRequested = false;
        }
        return isRequested;
    }

    /**
     * Posts an empty message with what 999999, handled by the handler's callback on the download
     * thread.
     */
    private void sendAllPauseMessage()
    {
        downloadHandler.sendEmptyMessage(999999);
    }

    /**
     * Sorts a request by its type. Pause, delete, pause-all and update are handled here without
     * queuing a download, and a plain download is posted to the handler with what set to the data
     * id. Returns true for delete, pause-all, update, and a pause that was applied. Returns false
     * when a pause is not applied, when the URL is already downloading, when the id is already
     * queued, and after queuing.
     */
    public boolean submitRequest(NativeRequest request, ICallBack back)
    {
        Message msg = null;
        downloadContent content = null;
        boolean filter = false;

        if (request instanceof downloadContent)
        {
            content = (downloadContent) request;
        }

        RequestType _down_type = null;
        if (null != content)
        {
            _down_type = content.getRequestMsgType();
            String downloadUrl = content.getRequestURL();
            DownloadData _plugin_data = content.getmDownloadData();
            Logger.debug("HttpDownloadPluginQueue", "plugin download request _downType is  " + _down_type);
            boolean isExist = false;
            if (_plugin_data != null)
            {
                // hasMessages matches on what, which submitRequest sets to the data id, so this is
                // true only while the download is still waiting in the queue, not once it has
                // started.
                isExist = downloadHandler.hasMessages(_plugin_data.id);
            }
            switch (_down_type)
            {
                case DOWNLOAD_PLUGIN_PAUSE:
                    Logger.verbose("dev_2", "httpDownloadQueue downloadHttpContent method ,pause case");
                    Logger.verbose("dev_2", "downloadurl is " + downloadUrl);
                    Logger.verbose("dev_2", "DownloadData URL is " + _plugin_data.url);
                    // The pause is applied only when isNetworkAvailable reports false and
                    // canPauseDownload reports true; otherwise nothing changes and false is
                    // returned.
                    boolean isConn = NetworkManager.getInstance().isNetworkAvailable();
                    if (!isConn && NetworkManager.getInstance().canPauseDownload())
                    {
                        _plugin_data.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
                        // A download still in the queue is cancelled by removing its message. A
                        // running one is told to stop through the pause flag, and message 777777
                        // is posted to the handler.
                        if (isExist == true)
                        {
                            downloadHandler.removeMessages(_plugin_data.id);
                        }
                        else
                        {
                            pauseRequested = true;
                            downloadHandler.sendEmptyMessage(777777);
                        }

                        content.setmDownloadData(_plugin_data);
                        notifyCallBack(content, back);
                        filter = true;
                    }
                    return filter;
                case DOWNLOAD_PLUGIN_DELETE:
                    // Same split as pause: a queued download is removed, and a running one gets
                    // the delete flag plus message 888888.
                    if (isExist)
                    {
                        downloadHandler.removeMessages(_plugin_data.id);
                        Logger.verbose("dev_9", "_plugin_data ID is " + _plugin_data.id + " isExist " + isExist);
                    }
                    else
                    {
                        Logger.verbose("dev_9", "_plugin_data ID is " + _plugin_data.id + " isExist " + isExist);
                        deleteRequested = true;
                        downloadHandler.sendEmptyMessage(888888);
                    }
                    return true;
                case DOWNLOAD_PLUGIN:
                    // the same url is already downloading
                    if ((currentUrl != null) && (currentUrl.equalsIgnoreCase(_plugin_data.url)) && (!pauseRequested))
                    {
                        return false;
                    }
                    else
                    {
                        // Reported as DOWNLOAD_WAIT, with progress sent at once, when other URLs
                        // are already pending; otherwise it goes into the queue as STARTING.
                        _plugin_data.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                        if (pendingUrls.size() > 0)
                        {
                            _plugin_data.status = DownloadState.DOWNLOAD_WAIT.ordinal();
                            content.setmDownloadData(_plugin_data);
                            notifyProgress(content);
                        }
                    }
                    // A message with this id is already waiting, so no second copy is queued.
                    if (isExist)
                    {
                        return false;
                    }
                    break;
                case DOWNLOAD_PLUGIN_ALL_PAUSE:
                    allPauseRequested = true; 
                    sendAllPauseMessage(); 
                    return true;
                case DOWNLOAD_UPDATE:
                    // The local file is the URL hash plus ".apk" under the book path; it is
                    // deleted, the status is set to STARTING, and a 999999 message is posted, with
                    // no download message queued here.
                    String md5 = HttpUtils.hashToString(_plugin_data.url);   
                    String localFileName = md5+".apk";     
                    File file = new File(StorageUtil.getBookPath()+"/"+ localFileName);
                    if(file.exists()){file.delete();}
                    
                    
                    _plugin_data.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                    sendAllPauseMessage();
                    return true;
                default:
                    break;
            }
            content.setmDownloadData(_plugin_data);
            // The URL is recorded as pending before the message is posted.
            addPendingUrl(_plugin_data.url);

            msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", content);
            msg.setData(bundle);

            // Using the data id as what lets later pause and delete requests find and remove this
            // message by id.
            msg.what = content.getmDownloadData().id;
            // The caller's callback travels with the message.
            msg.obj = back;
        }
        if (_down_type == RequestType.DOWNLOAD_UPDATE)
        {
            downloadHandler.sendMessageAtFrontOfQueue(msg);
        }
        else
        {
            downloadHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Removing before adding moves a repeated URL to the end and keeps the list free of
     * duplicates.
     */
    private void addPendingUrl(String URL)
    {
        if (pendingUrls.contains(URL))
        {
            pendingUrls.remove(URL);
        }
        pendingUrls.add(URL);
    }

    /**
     * Removes one occurrence; an unknown URL is ignored.
     */
    private void removePendingUrl(String URL)
    {
        if (pendingUrls.contains(URL))
        {
            if (pendingUrls.remove(URL))
            {
                Logger.verbose("dev3", "remove downloadingUrl from downLoadList when download finished");
            }
        }
    }

    /**
     * Stores the ordinal of the given state in downloadData. Finish also stamps finishTime and
     * sets downloadedSize to totalSize; finish, pause and fail remove the URL from the pending
     * list, while starting leaves it. In every case the data is then pushed into downloadRequest.
     */
    private void updateStatus(DownloadState downLoadType)
    {
        switch (downLoadType)
        {
            case DOWNLOAD_FINISH:
                downloadData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
                downloadData.finishTime = System.currentTimeMillis();
                downloadData.downloadedSize = (int) totalSize;
                removePendingUrl(downloadData.url);
                break;
            case DOWNLOAD_PAUSE:
                removePendingUrl(downloadData.url);
                downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
                break;
            case DOWNLOAD_FAIL:
                removePendingUrl(downloadData.url);
                downloadData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
                break;
            case DOWNLOAD_STARTING:
                downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                break;
            default:
                break;

        }
        downloadRequest.setmDownloadData(downloadData);
    }

    /**
     * Sends progress through callBack with code "0" and the request in a Bundle under "download".
     * It uses a clone of the request when cloning succeeds and the original otherwise, and sends
     * nothing when callBack is null.
     */
    void notifyProgress(NativeRequest content)
    {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        NativeRequest content_clone = null;
        try
        {
            if (null != content)
            {
                content_clone = (NativeRequest) content.clone();
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        if (null != content_clone)
        {
            bundle.putSerializable("download", content_clone);
        }
        else
        {
            bundle.putSerializable("download", content);
        }
        msg.setData(bundle);
        if (callBack != null)
        {
            callBack.onResponse("0", null, bundle);
        }
    }

    /**
     * Like notifyProgress, but replies to the given callback and sends the request itself without
     * cloning it.
     */
    private void notifyCallBack(NativeRequest content, ICallBack back)
    {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("download", content);
        msg.setData(bundle);
        if (back != null)
        {
            back.onResponse("0", null, bundle);
        }
    }

}
