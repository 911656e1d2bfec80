/*
 * Turns the results that download, subscribe and batch requests post back to a
 * DownloadContentController into toasts, dialogs, database writes or follow-up requests.
 * handleMessage first takes the original request object and the parsed response out of the message
 * bundle. A switch on the result code then handles errors the same way for every message type. If
 * that switch does not return, a switch on msg.what runs, with a nested switch on the result code.
 * Most branches read or replace fields on the shared controller, such as downloadTask,
 * requestParams, currentBook and the progress dialog, so a follow-up request built here replaces
 * whatever the controller held before. Under the Handler.Callback contract, true consumes the
 * message and false lets the Handler's own handleMessage see it as well.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.download.UserBehaviour;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadChapter;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadFascicle;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.DownloadResponse;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.OperationCodes;
import com.obletec.bplusc.util.OperationLogger;
import com.obletec.bplusc.util.OperationRecord;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own beyond the controller reference; every value it changes lives on that
 * controller.
 */
class DownloadCallbackHandler implements Handler.Callback {
    final DownloadContentController controller;

    DownloadCallbackHandler(final DownloadContentController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The server result code travels in arg2 and the message type in what; arg1 is read only
        // by the type-11 branch, where it chooses between a batch download and a single download.
        final int resultCode = msg.arg2;
        // Only these four codes are written to the operation log on entry; 9004 takes the same
        // login path below but is not logged here.
        if (resultCode == 9001 || resultCode == 9002 ||
                resultCode == 9003 || resultCode == 9009) {
            // The operation code is the int sum base + 7014, turned into text by being appended to
            // the prefix string.
            String OperCode = OperationCodes.prefix + (OperationCodes.base + 7014);
            String mOperateDescription = "DownloadContentController.Callback() entered: resultCode = "
                    + Integer.toString(resultCode);
            OperationLogger.getInstance().record(HttpUtils.getContext(),
                    new OperationRecord("Service", OperCode, null), null,  mOperateDescription);
        }
        final int what = msg.what;
        // Recorded on the controller before any branch runs and overwritten by each new message,
        // so it holds only the latest message type.
        controller.index = what;
        Bundle data = msg.getData();
        // A missing bundle key gives null here; branches that parse doc pass it on without
        // checking it.
        ResponseData doc = (ResponseData) data.getSerializable("doc");
        // 获取本地请求数据
        NativeRequest request = (NativeRequest) data.getSerializable("reqInfo");
        // These defaults apply when the request is none of the three known kinds, including null,
        // because instanceof is false for null: no behaviour, not a cloud request, and ordered.
        UserBehaviour behaviour = null;
        batchDownloadChapter reqBatch;
        batchDownloadFascicle fascicle;
        downloadContent content;
        DownloadData mNewDownloadData = null;
        boolean isCloudHandler = false;
        boolean isOrdered = true;
        // Built for every message and given msg.what; only the session-error dialog below uses it.
        ConfirmListener confirmListener = new ConfirmListener(this, msg.what);

        // Set only for batch chapter requests; the type-94 branch needs it non-null before it
        // assigns any download URL.
        ArrayList<DownloadData> batchDownloads = null;

        // Each request kind supplies the same behaviour, cloud and ordered flags; single and
        // fascicle requests carry one DownloadData, while a batch chapter request carries a list.
        if (request instanceof downloadContent) {
            content = (downloadContent) request;
            mNewDownloadData = content.getmDownloadData();
            behaviour = content.get_behaviour();
            isCloudHandler = content.isCloudHandler();
            isOrdered = content.isOrdered();
        } else if (request instanceof batchDownloadChapter) {
            // 重置下载状态
            controller.downloadState = 0;
            // Only the batch chapter path clears these counters, so a new batch response starts
            // counting from zero, while single and fascicle responses leave them as they were.
            controller.progressCount = 0;
            reqBatch = (batchDownloadChapter) request;
            batchDownloads = reqBatch.getBatchDownloadDatas();
            behaviour = reqBatch.get_behaviour();
            isCloudHandler = reqBatch.isCloudHandler();
            isOrdered = reqBatch.isOrdered();
        } else if (request instanceof batchDownloadFascicle) {
            fascicle = (batchDownloadFascicle) request;
            mNewDownloadData = fascicle.getmDownloadData();
            behaviour = fascicle.get_behaviour();
            isCloudHandler = fascicle.isCloudHandler();
            isOrdered = fascicle.isOrdered();
        }

        // Codes handled in this switch end the call whatever msg.what is; 7187 alone shows its
        // warning and then falls through, so the message-type switch below still runs.
        switch (resultCode) {
        // All UI here goes through the controller's static sContext. For -2, the server's text for
        // the code is shown and, for an unordered cloud request, failure is reported back through
        // notifyCloudResult.
        case -2:
            Toast.makeText(DownloadContentController.sContext,
                    AppConfig.getServerResponseMessage(String.valueOf(resultCode)), Toast.LENGTH_SHORT).show();
            controller.dismissProgressDialog();
            if (!isOrdered && isCloudHandler) {
                controller.notifyCloudResult(mNewDownloadData, false);
            }
            return true;
        // These three codes share the session-error path. The offline return of false passes the
        // message on to the Handler's own handleMessage instead of consuming it.
        case -1:
        case 2005:
        case 7071:
            controller.dismissProgressDialog();
            if (behaviour == UserBehaviour.OFFLINE_DOWNLOAD) {
                // 自动下载不弹出对话框
                return false;
            }
            // A new session-error dialog is built only when dismissDialogsIfNeeded returns false;
            // when it returns true nothing new is shown, yet the message is still consumed.
            boolean isDialogsShow = ErrorDialogManager.dismissDialogsIfNeeded(DownloadContentController.sContext);
            if (!isDialogsShow) {
                ErrorDialogManager errDialogManager = new ErrorDialogManager(DownloadContentController.sContext);
                errDialogManager.handleSessionError(true,
                        String.valueOf(resultCode), confirmListener);
            }
            return true;
        // These codes dismiss the progress dialog and start a login with the controller's
        // loginListener. Offline downloads instead return false without any prompt.
        case 9001:
        case 9002:
        case 9003:
        case 9004:
        case 9009:
            controller.dismissProgressDialog();
            if (behaviour == UserBehaviour.OFFLINE_DOWNLOAD) {
                return false;
            }
            LoginHelper.startLogin(DownloadContentController.sContext,
                    controller.loginListener);
            return true;
        // With no return or break before default, control leaves this switch after the warning,
        // and the message-type switch still runs with the progress dialog already dismissed.
        case 7187:
            controller.dismissProgressDialog();
            LoginDialogs.showDefaultWarning(DownloadContentController.sContext);
            // 继续按消息类型处理
        default:
            break;
        }

        // Second dispatch, on the message type; a nested switch on resultCode inside each type
        // picks the outcome. Types not listed here return false.
        switch (msg.what) {
        // Types 8 and 9 share one path: on a success-like code the subscription is confirmed and
        // the download request for currentBook is sent at once.
        case 8:
        case 9:
            switch (resultCode) {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                // Code 0 gets the success text; 2017, 2022 and 2023 all get the text stored under
                // server_response_2023.
                if (resultCode == 0) {
                    Toast.makeText(DownloadContentController.sContext,
                                    DownloadContentController.sContext.getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DownloadContentController.sContext,
                                    DownloadContentController.sContext.getString(R.string.server_response_2023),
                                    Toast.LENGTH_SHORT).show();
                }
                // For a preset book, the controller's local copy is deleted before the new
                // download request is built; a null currentBook skips only this deletion.
                if (controller.isPreset) {
                    if (controller.currentBook != null) {
                        controller.deletePresetBook(controller.currentBook);
                    }
                }
                controller.dismissProgressDialog();
                // The preset path hands the controller's callback to the presenter, while the
                // other path passes null in its place.
                if (controller.isPreset) {
                    controller.downloadTask = new DownloadContentPresenter(DownloadContentController.sContext,
                            controller.handler, RequestType.GENERALIZATION_HTTP, controller.callback);
                } else {
                    controller.downloadTask = new DownloadContentPresenter(DownloadContentController.sContext,
                            controller.handler, RequestType.GENERALIZATION_HTTP, null);
                }
                // requestParams is reused across requests: it is cleared if it exists and created
                // otherwise, so no key from an earlier request is carried into this one.
                if (controller.requestParams != null) {
                    controller.requestParams.clear();
                } else {
                    controller.requestParams = new Bundle();
                }
                // A description that comes with the response overwrites currentBook's description
                // before the book is put into the bundle; without one, the old description stays.
                String description = data.getString("description");
                if (description != null) {
                    controller.currentBook.description = description;
                }
                controller.requestParams.putSerializable("downloadData", controller.currentBook);
                controller.downloadTask.sendRequestWithBundle(controller.requestParams);
                // break leads to the shared tail below, which dismisses the progress dialog again
                // and consumes the message.
                break;
            // A consume warning dialog is shown instead of a download, and nothing is retried.
            case 2049:
                ConsumeWarningDialog.showConsumeWarning(DownloadContentController.sContext,
                        DownloadContentController.sContext.getString(R.string.consume_warning_title),
                        DownloadContentController.sContext.getString(R.string.server_response_2049));

                controller.dismissProgressDialog();
                return true;
            // 2053 hands the parsed document to the controller's trade handling and returns
            // whatever that returns.
            case 2053:
                return controller.handleTradeResponse(what, doc);
            // Any other code shows the server's message for it, including codes such as 7187 that
            // the first switch let through.
            default:
                if (resultCode != 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            controller.dismissProgressDialog();
            return true;

        // Type 11 confirms a subscription with a toast that places productName between two
        // resource strings, then picks the follow-up from arg1.
        case 11:
            switch (resultCode) {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                int actionType = msg.arg1;
                Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.boutique_reserve_success1)
                                + controller.productName
                                + DownloadContentController.sContext.getString(R.string.boutique_reserve_success2),
                                Toast.LENGTH_SHORT).show();
                // With arg1 equal to 3 the controller starts its batch download. Any other value
                // sends a single request for currentBook through a presenter built with the
                // three-argument constructor, after requestParams is cleared or created as in
                // types 8 and 9.
                if (actionType == 3) {
                    controller.startBatchDownload();
                } else {
                    controller.downloadTask =
                            new DownloadContentPresenter(DownloadContentController.sContext, controller.handler,
                                    RequestType.GENERALIZATION_HTTP);
                    if (controller.requestParams != null) {
                        controller.requestParams.clear();
                    } else {
                        controller.requestParams = new Bundle();
                    }
                    controller.requestParams.putSerializable("downloadData", controller.currentBook);
                    controller.downloadTask.sendRequestWithBundle(controller.requestParams);
                }
                controller.dismissProgressDialog();
                return true;
            // 2027 and 7086 each show their own long toast; any other failure code falls to the
            // generic reserve-failed text in default.
            case 2027:

                Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.subscribe_catalog_limit_non_cm_user),
                                Toast.LENGTH_LONG).show();
                controller.dismissProgressDialog();
                return true;

            case 7086:

                Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.subscribe_catalog_failed),
                                Toast.LENGTH_LONG).show();
                controller.dismissProgressDialog();
                return true;

            case 2049:
                ConsumeWarningDialog.showConsumeWarning(DownloadContentController.sContext,
                        DownloadContentController.sContext.getString(R.string.consume_warning_title),
                        DownloadContentController.sContext.getString(R.string.server_response_2049));

                controller.dismissProgressDialog();
                return true;
            // Unlike the other types, this default shows the same failure string for every code
            // rather than the server's message for that code.
            default:
                Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.boutique_reserve_failed),
                                Toast.LENGTH_SHORT).show();
                controller.dismissProgressDialog();
                return true;
            }

        // Type 20 handles a single content download. The whole branch sits inside a try: any
        // exception thrown in it dismisses the progress dialog, prints the stack trace and
        // consumes the message.
        case 20:
            try {
                switch (resultCode) {
                case 0:
                case 2017:
                case 2022:
                case 2023:
                    if (!isOrdered && isCloudHandler) {
                        controller.notifyCloudResult(mNewDownloadData, true);
                    }
                    // type is read before the response can rewrite contentType below, so the
                    // downloading check and its toast use the value the request carried.
                    int type = StringUtils.toInt(mNewDownloadData.contentType);
                    // When the content already has fascicle records, the first one is given
                    // filePath from the stored download record and is written back.
                    List<DownloadFascicle> downFascicles = controller.database.findFascicles(mNewDownloadData.contentId);
                    DownloadData data2 = controller.database.findDownloadData(mNewDownloadData.contentId);
                    int size = 0;
                    if (downFascicles != null) {
                        size = downFascicles.size();
                    }
                    if (size > 0) {
                        downFascicles.get(0).filePath = data2.filePath;
                        controller.database.insertFascicle(downFascicles.get(0));
                    }
                    String n = null;
                    // Takes the file name after the last '/': a filePath of /books/pre_001.dat
                    // gives pre_001.dat. A path with no '/' gives lastIndexOf -1, so substring(0)
                    // keeps the whole path.
                    if (mNewDownloadData.filePath != null) {
                        int index = mNewDownloadData.filePath.lastIndexOf("/");
                        n = mNewDownloadData.filePath.substring(index + 1);
                    }
                    // A preset book, found either by a name starting with "pre" or by the
                    // controller's isPreset flag, is deleted locally and skips the
                    // already-downloading check; any other book goes through that check.
                    if (n != null && n.startsWith("pre")) {
                        controller.deletePresetBook(mNewDownloadData);
                    } else if (controller.isPreset) {
                        controller.deletePresetBook(mNewDownloadData);
                    } else {
                        // 该书正在下载中
                        if (controller.checkDownloaded(mNewDownloadData.contentId, mNewDownloadData.chapterId, type)) {
                            // Type 7 gets the newspaper wording and every other type the book
                            // wording. Returning false lets the Handler's own handleMessage see
                            // this message as well.
                            if (type == 7) {
                                Toast.makeText(DownloadContentController.sContext,
                                        DownloadContentController.sContext.getString(R.string.newspaper_downloading),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DownloadContentController.sContext,
                                                DownloadContentController.sContext.getString(R.string.book_downloading),
                                                Toast.LENGTH_SHORT).show();
                            }
                            controller.dismissProgressDialog();
                            return false;
                        }
                    }
                    // The response document is parsed only after the local checks pass; a null
                    // parse result ends handling with the dialog dismissed.
                    ResponseParser response = new ResponseParser(doc);

                    DownloadResponse downloadResponse = response.parse();
                    if (downloadResponse == null) {
                        controller.dismissProgressDialog();
                        return true;
                    }
                    // 拼装下载参数
                    String PaySN = downloadResponse.getDownloadUrl();
                    String mPayTypeNo = downloadResponse.getPayTypeNo();
                    long mContentSize = downloadResponse.getContentSize();

                    // A download starts only when the URL is non-null, passes isValidUrl and comes
                    // with a non-zero size. A null or invalid URL ends quietly with the dialog
                    // dismissed; a zero size shows a resource error instead.
                    if (PaySN != null && HttpUtils.isValidUrl(PaySN)) {
                        if (mContentSize == 0 ) {
                            Toast.makeText(DownloadContentController.sContext, R.string.download_resources_error,
                                    Toast.LENGTH_LONG).show();
                            // This path dismisses through dismiss2 and clears the reference
                            // directly rather than calling dismissProgressDialog, so the
                            // controller holds no dialog afterwards.
                            if (controller.progressDialog != null &&
                                    controller.progressDialog.isShowing()) {
                                controller.progressDialog.dismiss2();
                                controller.progressDialog = null;
                            }
                            return true;
                        }
                        // The DownloadData from the original request is filled with the server's
                        // values before it is queued; the size is stored as a decimal string, so
                        // 1048576 becomes "1048576".
                        mNewDownloadData.url = PaySN;
                        mNewDownloadData.payType = mPayTypeNo;
                        // the portal has ordered this download: the queue asks for its licence
                        mNewDownloadData.downloadProcess = 1;
                        mNewDownloadData.totalSize = String.valueOf(mContentSize);
                        final String transactionID = downloadResponse.getTradeId();
                        mNewDownloadData.tradeId = transactionID;
                        mNewDownloadData.transactionId = downloadResponse.getTransactionId();
                        Logger.debug("txlog",
                                "_data.transactionId is " + mNewDownloadData.transactionId);
                        mNewDownloadData.isOrdered = isOrdered;

                        String mType = downloadResponse.getType();
                        // Content type "2" becomes "6" only when the response type is also "2";
                        // every other combination keeps the request's contentType.
                        if ("2".equals(mNewDownloadData.contentType)) {
                            if ("2".equals(mType)) {
                                mNewDownloadData.contentType = "6";
                            }
                        }
                        if (mNewDownloadData.downloadSource != 0) {

                        }
                        // Replaces the controller's downloadTask with a DOWNLOAD_START presenter;
                        // isFlexible goes into the bundle only when it is true, so a false value
                        // is simply absent.
                        controller.downloadTask =
                                new DownloadContentPresenter(DownloadContentController.sContext, controller.handler,
                                        RequestType.DOWNLOAD_START);
                        Bundle b = new Bundle();
                        if (controller.isFlexible) {
                            b.putBoolean("isFlexible", controller.isFlexible);
                        }
                        b.putSerializable("downloadData", mNewDownloadData);
                        controller.downloadTask.sendRequestWithBundle(b);
                        // The start toast appears only for ordered downloads. parseInt reads
                        // contentType after the rewrite above, so a rewritten "6" gets the book
                        // wording.
                        if (isOrdered) {
                            if (7 == Integer.parseInt(mNewDownloadData.contentType)) {
                                Toast.makeText(
                                        DownloadContentController.sContext,
                                        DownloadContentController.sContext.getString(R.string.newspaper_downloading_start),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DownloadContentController.sContext,
                                                DownloadContentController.sContext.getString(R.string.book_downloading_start),
                                                Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Records whether HttpUtils still reports pending tasks once this request
                        // has been sent.
                        controller.checkPending = HttpUtils.hasPendingTasks();
                        controller.dismissProgressDialog();

                    } else {
                        controller.dismissProgressDialog();
                        return true;
                    }
                    break;

                case 2016:
                    // 2016 splits on isReservable: a reservable item is only recorded and
                    // announced, while any other item goes to trade handling. If a record for the
                    // contentId already exists, the reservable branch returns false and writes
                    // nothing.
                    if (mNewDownloadData.isReservable) {
                        //精品可预订 产品只预订，不发起下载
                        if(controller.database.findDownloadData(mNewDownloadData.contentId) != null) {
                            //已执行过预订，不做处理
                            return false;
                        } else {
                            //插入数据库
                            mNewDownloadData.isReserved = true;
                            // A reservable record with gzFlag "1" gets one extra fascicle, with
                            // the fixed id "99999", and is stored together with its fascicles; any
                            // other record is stored on its own.
                            if (mNewDownloadData.gzFlag != null && "1".equals(mNewDownloadData.gzFlag)) {
                                DownloadFascicle gzFascicle  = new DownloadFascicle();
                                gzFascicle.contentId = mNewDownloadData.contentId;
                                gzFascicle.fascicleId = "99999";
                                mNewDownloadData.fascicles.add(gzFascicle);
                                controller.database.insertBookWithFascicles(mNewDownloadData);
                            } else {
                                controller.database.insert(mNewDownloadData);
                            }
                            //发送下载广播
                            final Intent intent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.norvovik.client");
                            // The broadcast carries the stored record and db_type 1. The method
                            // then returns false, so the Handler's own handleMessage also receives
                            // the message.
                            intent.putExtra("downloadData", mNewDownloadData);
                            intent.putExtra("db_type",1);
                            DownloadContentController.sContext.sendBroadcast(intent);
                            return false;
                        }
                    } else {
                        // Every 2016 trade path in this class logs base + 7001, with a description
                        // that names the message type.
                        String OperCode = OperationCodes.prefix + (OperationCodes.base + 7001);
                        String mOperateDescription = "DownloadContentController.Callback() entered: mContentID="
                                + controller.contentId + ", MessageDef.DOWNLOAD_CONTENT";
                        OperationLogger.getInstance().record(HttpUtils.getContext(),
                                new OperationRecord("Service", OperCode, null), null,  mOperateDescription);
                        controller.dismissProgressDialog();
                        // The offline check comes first, so an offline request returns false
                        // before the cloud check and is not reported back through
                        // notifyCloudResult.
                        if (behaviour == UserBehaviour.OFFLINE_DOWNLOAD) {
                            return false;
                        }
                        if (!isOrdered && isCloudHandler) {
                            controller.notifyCloudResult(mNewDownloadData, false);
                            return false;
                        }
                        // These 2016 paths pass msg.obj to the trade handler, whereas the 2053
                        // paths pass the parsed doc.
                        return controller.handleTradeResponse(what, msg.obj);
                    }
                // 6201 shows the server's message as a long toast.
                case 6201:
                    Toast.makeText(DownloadContentController.sContext,
                                    AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                                    Toast.LENGTH_LONG).show();
                    controller.dismissProgressDialog();
                    return true;
                // Other codes show their message only when the lookup gives a non-null, non-empty
                // string.
                default:
                    String message = AppConfig.getServerResponseMessage(String.valueOf(resultCode));
                    if(!"".equals(message) && message != null) {
                        Toast.makeText(DownloadContentController.sContext, message, Toast.LENGTH_LONG).show();
                    }
                    controller.dismissProgressDialog();
                    return true;
                }
            } catch (Exception e) {
                controller.dismissProgressDialog();
                e.printStackTrace();
            }
            return true;

        // Type 77 handles a fascicle batch: msg.obj holds the requested fascicles, and the stored
        // batch record decides whether anything still has to be fetched.
        case 77:
            switch (resultCode) {
            case 0:
                if (!isOrdered && isCloudHandler) {
                    controller.notifyCloudResult(mNewDownloadData, true);
                }
                String n = null;
                if (mNewDownloadData.filePath != null) {
                    int index = mNewDownloadData.filePath.lastIndexOf("/");
                    n = mNewDownloadData.filePath.substring(index + 1);
                }
                // Only the "pre" file-name test deletes a preset copy here; unlike type 20, the
                // controller's isPreset flag is not consulted.
                if (n != null && n.startsWith("pre")) {
                    controller.deletePresetBook(mNewDownloadData);
                }
                // Unchecked cast: for this type, msg.obj has to be a List of DownloadFascicle.
                List<DownloadFascicle> batchDownloadDatas = (List<DownloadFascicle>) msg.obj;
                DownloadData data2 = controller.database.findBatchDownloadData(mNewDownloadData.contentId);

                // A stored batch record with status 0 shows the book-downloading toast and returns
                // false without sending a new request.
                if (data2 != null && data2.status == 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext.getString(R.string.book_downloading),
                            Toast.LENGTH_SHORT).show();
                    controller.dismissProgressDialog();
                    return false;
                } else {
                    List<DownloadFascicle> gzFascicles = null;
                    boolean needDowanloadGZFascicle = false;
                    if (data2 != null) {
                        gzFascicles = data2.fascicles;
                    }

                    // A requested fascicle counts as present only if a saved fascicle with the
                    // same id has status 3 and its file exists. A saved status-3 entry whose file
                    // is gone, or whose filePath is null, is deleted. If any requested fascicle is
                    // not present, the whole list is downloaded. Example: request A and B, with
                    // saved A at status 3 with its file and saved B at status 3 with the file
                    // gone; B's record is deleted, B is not present, and downLoadContent gets both
                    // A and B.
                    if (gzFascicles != null && isOrdered) {
                        for (DownloadFascicle gzFasicle : batchDownloadDatas) {
                            boolean hasDowanloadGZFascicle = false;
                            String gzfascicleId = gzFasicle.fascicleId;
                            for (DownloadFascicle savedFascicle : gzFascicles) {
                                String fascicleId = savedFascicle.fascicleId;
                                if (gzfascicleId != null && gzfascicleId.equals(fascicleId)) {
                                    if (savedFascicle.filePath != null) {
                                        File file = new File(savedFascicle.filePath);
                                        if (file.exists() && savedFascicle.status == 3){
                                            hasDowanloadGZFascicle = true;
                                        } else if (!file.exists() && savedFascicle.status == 3){
                                            // 文件已不存在，删除记录
                                            controller.database.deleteFascicle(savedFascicle.contentId,
                                                    savedFascicle.fascicleId);
                                        }
                                    } else {
                                        if (savedFascicle.status == 3) {
                                            controller.database.deleteFascicle(savedFascicle.contentId,
                                                    savedFascicle.fascicleId);
                                        }
                                    }
                                }
                            }
                            if (!hasDowanloadGZFascicle) {
                                needDowanloadGZFascicle = true;
                            }
                        }
                    } else {
                        // With no stored record, or for an unordered request, the fascicles are
                        // downloaded without any check.
                        needDowanloadGZFascicle = true;
                    }

                    // When every requested fascicle is already on disk, only the toast is shown.
                    // An ordered request with an empty list and a stored record also ends here,
                    // because the loop never sets the flag.
                    if (!needDowanloadGZFascicle) {
                        Toast.makeText(DownloadContentController.sContext,
                                        DownloadContentController.sContext.getString(R.string.book_downloading),
                                        Toast.LENGTH_SHORT).show();
                    } else {
                        controller.downLoadContent(mNewDownloadData.contentId, batchDownloadDatas, mNewDownloadData);
                    }
                    controller.dismissProgressDialog();
                }
                return true;
            // The reservation logic matches type 20's 2016 case.
            case 2016:
                if (mNewDownloadData.isReservable) {
                    // 精品可预订 产品只预订，不发起下载
                    if(controller.database.findDownloadData(mNewDownloadData.contentId) != null) {
                        // 已执行过预订，不做处理
                        return false;
                    } else {
                        // 插入数据库
                        mNewDownloadData.isReserved = true;
                        if (mNewDownloadData.gzFlag != null && "1".equals(mNewDownloadData.gzFlag)) {
                            DownloadFascicle gzFascicle  = new DownloadFascicle();
                            gzFascicle.contentId = mNewDownloadData.contentId;
                            gzFascicle.fascicleId = "99999";
                            mNewDownloadData.fascicles.add(gzFascicle);
                            controller.database.insertBookWithFascicles(mNewDownloadData);
                        } else {
                            controller.database.insert(mNewDownloadData);
                        }
                        // 发送下载广播
                        final Intent intent = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.norvovik.client");
                        intent.putExtra("downloadData", mNewDownloadData);
                        intent.putExtra("db_type",1);
                        DownloadContentController.sContext.sendBroadcast(intent);
                        return false;
                    }
                } else {
                    String OperCode = OperationCodes.prefix + (OperationCodes.base + 7001);
                    String mOperateDescription = "DownloadContentController.Callback() entered: mContentID="
                            + controller.contentId + ", MessageDef.BATCH_DOWNLOAD_FASCICLE";
                    OperationLogger.getInstance().record(HttpUtils.getContext(),
                            new OperationRecord("Service", OperCode, null), null,  mOperateDescription);
                    controller.dismissProgressDialog();
                    // Here the cloud check runs before the offline check, the reverse of type 20,
                    // so an unordered cloud request is reported as failed even when it is offline.
                    if (!isOrdered && isCloudHandler) {
                        controller.notifyCloudResult(mNewDownloadData, false);
                        return false;
                    } else if (behaviour == UserBehaviour.OFFLINE_DOWNLOAD) {
                        return false;
                    } else {
                        return controller.handleTradeResponse(what, msg.obj);
                    }
                }
            // resultCode != 0 always holds here, because 0 has its own case.
            default:
                controller.dismissProgressDialog();
                if (resultCode != 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        // Type 82 dismisses the progress dialog before it looks at the code; the later dismiss
        // calls only repeat this. On success it hands over to the controller's
        // startContentDownload.
        case 82:
            controller.dismissProgressDialog();
            switch (resultCode) {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                // Code 0 gets the success text and 2017, 2022 and 2023 get the
                // server_response_2023 text, as in types 8 and 9.
                if (resultCode == 0) {

                    Toast.makeText(DownloadContentController.sContext,
                                    DownloadContentController.sContext.getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(DownloadContentController.sContext,
                                    DownloadContentController.sContext.getString(R.string.server_response_2023),
                                    Toast.LENGTH_SHORT).show();
                }
                controller.startContentDownload();

                return true;
            case 2049:
                ConsumeWarningDialog.showConsumeWarning(DownloadContentController.sContext,
                        DownloadContentController.sContext.getString(R.string.consume_warning_title),
                        DownloadContentController.sContext.getString(R.string.server_response_2049));

                controller.dismissProgressDialog();
                return true;
            case 2053:
                return controller.handleTradeResponse(what, doc);
            default:
                if (resultCode != 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                // Other failures only show the server's message; nothing is retried.
                return true;
            }

        // Type 94 handles a batch of chapters. Only 2016 and 2045 return early; 0 and every other
        // code go on to parse doc, and non-zero codes show their message first.
        case 94: {
            switch (resultCode) {
            case 0:
                if (!isOrdered && isCloudHandler) {
                    controller.notifyCloudResult(mNewDownloadData, true);
                }
                break;
            case 2016: {
                String OperCode = OperationCodes.prefix + (OperationCodes.base + 7001);
                String mOperateDescription = "DownloadContentController.Callback() entered: mContentID="
                        + controller.contentId + ", MessageDef.BATCH_DOWNLOAD_CHAPTER";
                OperationLogger.getInstance().record(HttpUtils.getContext(),
                        new OperationRecord("Service", OperCode, null), null,  mOperateDescription);
                controller.dismissProgressDialog();
                Logger.debug("batchlog_6", "batchDownloadChapter return 2016");
                if (behaviour == UserBehaviour.OFFLINE_DOWNLOAD) {
                    return false;
                }
                if (!isOrdered && isCloudHandler) {
                    controller.notifyCloudResult(mNewDownloadData, false);
                    return false;
                }
                return controller.handleTradeResponse(what, msg.obj);
            }
            // 2045 shows its message and returns false without parsing; the != 0 test always holds
            // in this case.
            case 2045:
                controller.dismissProgressDialog();
                if (resultCode != 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            default:
                if (resultCode != 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // 解析返回的章节信息
            List<BatchDownloadChapterInfo> result = ChapterInfoParser
                    .parse(doc);

            // Work is done only when both the request list and the parsed chapter list exist.
            // Otherwise the else branch logs, shows a toast only for 3115, and returns false.
            if (batchDownloads != null && result != null) {
                // 记录订阅所有内容的总任务数
                int totalAdd = 0;
                for (DownloadData data2 : batchDownloads) {
                    String mCntindex = data2.contentId;
                    String mFascileID = data2.chapterId;
                    // isFirst is cleared for every entry, including hidden ones; only position 0
                    // sets it back.
                    data2.isFirst = false;
                    // Progress flags depend on the position in the request list, and every entry,
                    // hidden or not, advances the count. Positions 0, 10, 20 and the last get
                    // showProgress: for 25 entries, 0, 10, 20 and 24. Entry 0 is also marked first
                    // and progress-start, plus isBatch when the list has more than one entry.
                    // Entries with hideProgress keep their other flags unchanged.
                    if (!data2.hideProgress) {
                        if (totalAdd % 10 == 0) {
                            // 第一个和第11，21、、个章节，需要展示进度条
                            data2.showProgress = true;
                            if (totalAdd == 0) {
                                data2.isFirst = true;
                                data2.isProgressStart = true;
                                if (batchDownloads.size() != 1) {
                                    data2.isBatch = true;
                                }
                            } else {
                                data2.isProgressStart = false;
                            }
                        } else {
                            if (totalAdd == batchDownloads
                                    .size() - 1) {
                                data2.showProgress = true;
                                data2.isProgressStart = false;
                            } else {
                                data2.showProgress = false;
                                data2.isProgressStart = false;
                            }
                        }
                    }
                    totalAdd++;

                    // Each request entry takes the first returned chapter whose URL is valid and
                    // contains both its contentId and its chapterId as substrings. An entry with
                    // no match starts no download but is still counted.
                    for (BatchDownloadChapterInfo mBatchDownloadChapterInfo : result) {
                        String paySN = mBatchDownloadChapterInfo.getDownloadUrl();
                        // 如果返回的URL有问题,则跳过当前内容
                        if (paySN == null || !HttpUtils.isValidUrl(paySN)) {
                            continue;
                        }

                        if (mCntindex == null
                            || mFascileID == null
                            || !paySN.contains(mCntindex)
                            || !paySN.contains(mFascileID)) {
                            continue;
                        }

                        data2.url = paySN;
                        data2.payType = mBatchDownloadChapterInfo.getPayTypeNo();
                        data2.downloadProcess = 1;
                        data2.tradeId = mBatchDownloadChapterInfo.getTradeId();
                        data2.isOrdered = isOrdered;
                        // chapterType maps 1 to "2", 2 to "6" and 5 to "5"; a null or empty value,
                        // or any other number, leaves the request's contentType unchanged.
                        String chapterType = mBatchDownloadChapterInfo.getChapterType();
                        if (chapterType != null
                            && !"".equals(chapterType)) {
                            switch (Integer.parseInt(chapterType)) {
                            case 1:
                                data2.contentType = "2";
                                break;

                            case 2:
                                data2.contentType = "6";
                                break;

                            case 5:
                                data2.contentType = "5";
                                break;
                            }
                        }
                        // Each matched entry gets its own DOWNLOAD_START presenter, so
                        // downloadTask ends up pointing at the last one started.
                        data2.totalSize = String
                                .valueOf(mBatchDownloadChapterInfo.getContentSize());

                        // Here the success report depends on callerHandler being set, not on the
                        // request's cloud flag, and one report is sent for each matched entry.
                        if (!isOrdered && controller.callerHandler != null) {
                            controller.notifyCloudResult(data2, true);
                        }

                        controller.downloadTask =
                                new DownloadContentPresenter(DownloadContentController.sContext, controller.handler,
                                        RequestType.DOWNLOAD_START);
                        Bundle b = new Bundle();
                        b.putSerializable("downloadData", data2);
                        controller.downloadTask.sendRequestWithBundle(b);
                        if (data2.downloadSource != 0) {
                        }
                        // Leaves the result loop after the first match, so each request entry
                        // starts at most one download.
                        break;
                    }
                }
                // totalAdd equals the size of the request list, not the number of downloads
                // started. If 12 entries are requested and 10 match, the toast says 12. The toast
                // appears only for ordered requests.
                controller.dismissProgressDialog();
                // 弹框提示用户订阅和下载开始
                if (isOrdered && totalAdd > 0) {
                    // The controller's contentType chooses the wording; type 7 gets the newspaper
                    // text, which has no count.
                    if (controller.contentType != null && 7 == Integer.parseInt(controller.contentType)) {
                        Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.newspaper_downloading_start),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.add_book) + totalAdd
                                        + DownloadContentController.sContext.getString(R.string.downloading_start),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Logger
                        .debug("batchlog_8",
                                "batchDownloadChapter datas is NULL");
                // Of the failure codes that reach this point, only 3115 shows a message.
                if (resultCode == 3115) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                controller.dismissProgressDialog();
                return false;
            }
            // Even after downloads start, type 94 returns false, so the Handler's own
            // handleMessage also receives the message.
            return false;
        }

        // Type 95 confirms a batch subscription and then asks the controller to start the batch
        // download.
        case 95:
            switch (resultCode) {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                if (resultCode == 0) {
                    Toast.makeText(DownloadContentController.sContext,
                                    DownloadContentController.sContext.getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DownloadContentController.sContext,
                                    DownloadContentController.sContext.getString(R.string.server_response_2023),
                                    Toast.LENGTH_SHORT).show();
                }
                controller.startBatchDownload();
                return true;
            case 2016:
                String OperCode = OperationCodes.prefix + (OperationCodes.base + 7001);
                String mOperateDescription = "DownloadContentController.Callback() entered: mContentID="
                        + controller.contentId + ", MessageDef.BATCH_SUBSCRIBE_CHAPTER";
                OperationLogger.getInstance().record(HttpUtils.getContext(),
                        new OperationRecord("Service", OperCode, null), null,  mOperateDescription);
                controller.dismissProgressDialog();
                // Unlike the other types, this 2016 path makes no offline check: it either reports
                // an unordered cloud failure or goes to trade handling.
                if (!isOrdered && isCloudHandler) {
                    controller.notifyCloudResult(mNewDownloadData, false);
                    return false;
                } else {
                    return controller.handleTradeResponse(what, msg.obj);
                }
            default:
                if (resultCode != 0) {
                    Toast.makeText(DownloadContentController.sContext,
                            AppConfig.getServerResponseMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        // Unknown message types are not consumed.
        default:
            return false;
        }
    }
}
