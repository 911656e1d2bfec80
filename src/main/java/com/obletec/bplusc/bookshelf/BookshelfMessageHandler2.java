/*
 * Handles replies to the cloud bookshelf backup requests (msg.what 102) and sync requests
 * (msg.what 103) for a BookshelfSync controller. Each reply carries its original request in the
 * "reqInfo" extra, and the batch id of that request must match the controller's current batch,
 * otherwise the reply is dropped. The result code in arg1 is reported first. A non-zero code ends
 * the run (closed, failure) or triggers a session-error login; code 0 drives the next step, either
 * sending the next backup page or applying a sync response. All progress is kept in the
 * controller's fields, which this handler reads and advances.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.bakCloudBookShelf;
import com.obletec.bplusc.presenter.nativerequest.syncCloudBookShelf;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.List;

class BookshelfMessageHandler2 extends Handler
{
    final BookshelfSync controller;

    BookshelfMessageHandler2(BookshelfSync controller)
    {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg)
    {
        int nFunction = msg.arg1;
        int nSendType = msg.what;
        // Stays 0 for any other what value, so such messages get past the batch check only while
        // controller.batchId is also 0.
        long batchId = 0L;

        // 102: 备份请求, 103: 同步请求
        if (nSendType == 102)
        {
            Bundle data = msg.getData();
            bakCloudBookShelf req = (bakCloudBookShelf) data.getSerializable("reqInfo");
            batchId = req.getBatch_id();
        }
        else if (nSendType == 103)
        {
            Bundle data = msg.getData();
            syncCloudBookShelf req = (syncCloudBookShelf) data.getSerializable("reqInfo");
            batchId = req.getBatch_id();
        }

        // Replies that belong to a different batch are ignored here, before any toast, report or
        // state change.
        if ((batchId != controller.batchId))
        {
            return;
        }

        // Every accepted reply, including a successful one, is reported with its result code as a
        // string.
        String strPageName = AppConstants.PAGE_PREFIX + (AppConstants.PAGE_BASE_ID + 5);
        ErrorReporter.getInstance().report(controller.context, new ErrorInfo(
                "Service", strPageName, null), null, String.valueOf(nFunction));
        switch (nFunction)
        {
            case 0:
                break;

            case 3233:
                Toast.makeText(controller.context, controller.context.getResources().getString(
                        R.string.local_bookshelf_bak_close), Toast.LENGTH_SHORT).show();

                if (controller.listener != null)
                {
                    controller.listener.onBackupClosed();
                }

                controller.resetBackupState();
                return;

            case 3234:
                Toast.makeText(controller.context, controller.context.getResources().getString(
                        R.string.local_bookshelf_sync_close), Toast.LENGTH_SHORT).show();

                if (controller.listener != null)
                {
                    controller.listener.onSyncClosed();
                }

                controller.resetSyncState();
                return;

            // On a session error, the login dialog is shown only if
            // ErrorDialogManager.dismissDialogsIfNeeded returns false. After the login,
            // ResendRequestCallback restarts the backup or the sync.
            case 7071:
                if (!ErrorDialogManager.dismissDialogsIfNeeded(controller.context))
                {
                    ErrorDialogManager dialogManager = new ErrorDialogManager(controller.context);
                    dialogManager.handleSessionError(true, "7071", new ResendRequestCallback(this));
                }
                return;

            // Code 2022 is treated as success only when msg.what is 24. For 102 and 103 it falls
            // through into the failure branch below.
            case 2022:
                if (nSendType == 24)
                {
                    break;
                }

            default:
                // Any other non-zero code on a backup or sync reply shows the network-error toast
                // and ends that run through the controller's failure method.
                if (nSendType == 102)
                {
                    Toast.makeText(controller.context, controller.context.getResources().getString(
                            R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                    controller.onBackupFailed();
                }
                else if (nSendType == 103)
                {
                    Toast.makeText(controller.context, controller.context.getResources().getString(
                            R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                    controller.onSyncFailed();
                }
                return;
        }

        switch (nSendType)
        {
            case 102:
                // Step 1 uploads onlineBooks page by page, and pageIndex equal to pageCount means
                // the last page has been acknowledged. If there are download books, the counters
                // are reset to index 0 and count -1 and paging starts again on that list;
                // otherwise the backup is complete.
                if (controller.syncStep == 1)
                {
                    if (controller.pageIndex == controller.pageCount)
                    {
                        if (controller.hasDownloadBooks())
                        {
                            controller.pageIndex = 0;
                            controller.pageCount = -1;
                            List currentPageData;
                            try
                            {
                                currentPageData = controller.getCurrentPage(controller.downloadBooks);
                            }
                            catch (Exception e)
                            {
                                // If a page cannot be built, the backup ends as failed, and the
                                // break prevents any further send.
                                e.printStackTrace();
                                controller.onBackupFailed();
                                break;
                            }
                            boolean isLast = controller.isLastChunk();
                            controller.sendDownloadPage(currentPageData, isLast);
                        }
                        else
                        {
                            controller.onBackupSuccess();
                        }
                    }
                    else
                    {
                        List currentPageData;
                        try
                        {
                            currentPageData = controller.getCurrentPage(controller.onlineBooks);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            controller.onBackupFailed();
                            break;
                        }
                        // The last online page is marked as final only when no downloaded books
                        // will follow it.
                        boolean isLast = controller.isLastChunk() && !controller.hasDownloadBooks();
                        controller.sendOnlinePage(currentPageData, isLast);
                    }
                }
                else if (controller.syncStep == 2)
                {
                    // Step 2 pages through downloadBooks the same way and finishes once its last
                    // page has been acknowledged.
                    if (controller.pageIndex == controller.pageCount)
                    {
                        controller.onBackupSuccess();
                    }
                    else
                    {
                        List currentPageData;
                        try
                        {
                            currentPageData = controller.getCurrentPage(controller.downloadBooks);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            controller.onBackupFailed();
                            break;
                        }
                        boolean isLast = controller.isLastChunk();
                        controller.sendDownloadPage(currentPageData, isLast);
                    }
                }
                break;

            case 103:
                ResponseData responseData = (ResponseData) msg.obj;

                // In the online phase the response is applied first. If the controller has more
                // pages, the download-book phase begins and the listener is told through
                // onDownloadStarted; otherwise the sync completes.
                if (controller.onlinePhase == SyncPhase.ONLINE)
                {
                    controller.applyOnlineResponse(responseData);

                    if (controller.hasMorePages())
                    {
                        Logger.log("syscloud", "getDownloadBookRequest 01");
                        controller.onOnlineSyncFinished();

                        if (controller.listener != null)
                        {
                            controller.listener.onDownloadStarted();
                        }
                    }
                    else
                    {
                        Logger.log("syscloud", "completeSync 01");
                        controller.onSyncComplete();
                    }
                }
                else
                {
                    // In the download phase, offset advances by 100 per reply while it is below
                    // totalRecordCount. With 250 records it goes 0, 100, 200, 300 and then stops
                    // growing. A new SyncDownloadTask is created for each response and stored on
                    // the controller.
                    if (controller.offset < controller.totalRecordCount)
                    {
                        controller.offset += 100;
                    }

                    Logger.log("syscloud", "mSyncDownloadTask 01");
                    controller.syncTask = new SyncDownloadTask(controller);
                    controller.syncTask.execute(responseData, null, null);
                }
                break;
        }
    }
}
