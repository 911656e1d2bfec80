/*
 * Drives the app-update flow inside a transparent activity. onCreate picks one of three update
 * prompts from the dialog-type extra, or silently returns RESULT_RETRY while the prompt budget
 * lasts. The button listeners call startUpdateDownload, which shows the progress dialog and asks
 * the download presenter to fetch the package. A broadcast receiver then maps each progress
 * broadcast onto the progress views and handles completion by installing, or errors by showing the
 * error dialog, deleting the file and reporting statistics. The static isDialogOpen flag keeps a
 * single instance alive and must be cleared on every exit path.
 */
package com.obletec.bplusc.upgrade;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.UpdateStatReporter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.SimpleReaderDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

import java.math.BigDecimal;

/**
 * 安装新版本的对话框
 */
public class UpgradeDialog extends CMActivity {
    /**
     * Intent extra read by onCreate. A missing extra is treated as typeUpdate (1), the
     * forced-update path.
     */
    public static String EXTRA_DIALOG_TYPE = "upgrade_dialog_type";
    /**
     * Result codes passed to setResult. They start at 2, so they differ from Activity.RESULT_OK
     * (-1) and RESULT_CANCELED (0) in value, though RESULT_CANCELED here shadows the framework
     * name.
     */
    public static int RESULT_CANCELED = 2;
    public static int RESULT_RETRY = 3;
    public static int RESULT_ERROR = 4;

    // Flag to determine if a dialog is already shown (static to be visible from
    // other classes)
    public static boolean isDialogOpen = false;

    /**
     * Holds the dialog built by showOptionalUpdateDialog. It is static, so it outlives this
     * instance until onDestroy clears it, and it also serves as that method's guard against
     * showing twice.
     */
    static SimpleReaderDialog forceUpdateDialog;
    /**
     * Holds the dialog built by showForceUpdateDialog and is checked there to avoid stacking a
     * second copy.
     */
    SimpleReaderDialog updateDialog;
    
    // File downloader objects
    /**
     * 进度条
     */
    ProgressBar progressBar;
    /**
     * 下载进度信息
     */
    TextView downloadSizeText;
    /**
     * progressBar, downloadSizeText and downloadPercentText are bound only when onCreateDialog
     * builds dialog id 1. The receiver ignores broadcasts until downloadSizeText is non-null.
     */
    TextView downloadPercentText;
    /**
     * 取消按钮
     */
    private Button cancelButton;
    /**
     * Logger tag for application log
     */
    private String logTag = "UpgradeDialog";
    
    /**
     * These four are overwritten by every accepted progress broadcast. CancelUpdateConfirmListener
     * reads them to report a user cancel.
     */
    String startTimeText; // 下载开始时间
    String endTimeText; // 下载结束时间
    String fileSizeText; // 下载文件大小
    long elapsedTime; // 下载时长
    
    // 记录下载更新文件的路径
    String downloadFilePath;

    private final boolean enabled = true;
    private final String networkType = "phone";
    /**
     * This is an integer percentage. It can exceed 100 when the broadcast's downloaded size is
     * larger than the total, and the receiver treats that as a broken package.
     */
    int progressPercent = 0;// 记录进度条的进度
    
    /**
     * 存储方式
     */
    private String storageType = "";
    /**
     * These values double as EXTRA_DIALOG_TYPE values and as onCreateDialog ids. Progress dialog
     * id 1 happens to equal typeUpdate.
     */
    private final int typeUpdate = 1; // 强制升级
    private final int typeCancel = 2; // 取消下载后触发
    private final int typeConnectError = 3; // 连接失败后触发
    private final int typeFileError = 4; // 安装包损坏触发

    /**
     * Set to 3 or 4 by onCreateDialog, depending on which error dialog was built.
     */
    int errorType = 0;
    
    // 界面活动状态
    private int activeState = 0;
    
    // 强制更新的标记
    boolean fromLocalMain = false;

    // 处理统计上报的结果
    private Handler handler = new Handler(new ReportResultCallback(this));
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the duplicate check, so onDestroy's unregisterReceiver
        // always has a matching registration, even for an instance that finishes at once.
        super.onCreate(savedInstanceState);
        
        // 注册下载进度广播
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("CLIENT_UPDATE_BROADCASTcom.norvovik.client");
        registerReceiver(downloadReceiver, refreshFilter);
        
        // 防止该界面被重复创建
        if (!isDialogOpen) {
            // Dialog is not open
            isDialogOpen = true;
        }else {
            // Dialog is already opened, ignore this intent
            finish();
            return;
        }
        
        activeState = 1;
        
        // The forced path also turns off LocalMainActivity.offlineDownloadFlag and marks
        // fromLocalMain, so completion or a confirmed cancel later exits the whole app.
        if(getIntent().getIntExtra(EXTRA_DIALOG_TYPE, typeUpdate) == typeUpdate) {
            fromLocalMain = true;   // 强制更新的标记
            LocalMainActivity.offlineDownloadFlag = false;
            showForceUpdateDialog();
        }else{
            // This branch is reached only when the extra is present and not 1. Value 3 shows the
            // optional dialog, and any other value goes through the prompt counter below.
            if (getIntent().getIntExtra(EXTRA_DIALOG_TYPE, typeConnectError) == typeConnectError) {
            	showOptionalUpdateDialog();
            } else {
	        	String count = AppSettings.getUpdatePromptCount();
	            // A stored value that is not numeric would make parseInt throw. For stored values
	            // null, 1, 2 and 3, the count becomes 1 to 4 and the activity finishes with
	            // RESULT_RETRY. Once 4 is stored, the fifth call shows the not-prompt dialog
	            // instead.
	            int promptCount = count == null ? 0 : Integer.parseInt(count);
	            if (promptCount > 3) {
	                // 注意返回变量的不同
	                showNotPromptDialog();
	            } else {
	                // 版本更新限制弹出次数累加
	                promptCount += 1;
	                count = String.valueOf(promptCount);
	                AppSettings.setUpdatePromptCount(count);
	                // 存储起来
	                AppSettings.save();
	                // 设置返回变量
	                setResult(RESULT_RETRY);
	                // The flag is cleared before finish because this instance ends without ever
	                // showing a dialog.
	                isDialogOpen = false;
	                finish();
	            }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is made visible explicitly on every resume.
        setVisible(true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activeState = 0;
        
        // This pairs with the registerReceiver call at the top of onCreate.
        unregisterReceiver(downloadReceiver);
        
        if (forceUpdateDialog != null) {
            forceUpdateDialog = null;
        }
        
        // The flag is cleared on every destroy so a later launch passes the duplicate check in
        // onCreate.
        isDialogOpen = false;
        super.onDestroy();
    }

    private DownloadProgressReceiver downloadReceiver = new DownloadProgressReceiver(this);
    
    /**
     * Turns download broadcasts into progress-view updates and drives the end states by status
     * code. It writes the statistic fields that the cancel and report paths read.
     */
    class DownloadProgressReceiver extends BroadcastReceiver{
        
        final UpgradeDialog upgradeDialog;
        
        DownloadProgressReceiver(UpgradeDialog upgradeDialog) {
            this.upgradeDialog = upgradeDialog;
        }
        
        @Override
        public void onReceive(Context context, Intent intent){
            if (intent.getAction().equals("CLIENT_UPDATE_BROADCASTcom.norvovik.client") == false) {
                return;
            }

            // Broadcasts that arrive before the progress dialog exists are dropped, with no retry.
            if (downloadSizeText == null) {
                return;
            }

            Bundle b = intent.getExtras();
            // The extras must carry a DownloadData under "downloadData".
            DownloadData data = (DownloadData) b.getSerializable("downloadData");
            
            // Status 1 broadcasts stop here and never reach the switch below.
            if (data.status == 1) {
                return;
            }

            // A null filePath is accepted. A non-null one must be this update's package path, so
            // progress of other downloads on the same action is ignored.
            if (data.filePath != null && !isUpdatePackagePath(data.filePath)) {
                return;
            }
            
            downloadFilePath = data.filePath;
            startTimeText = Long.toString(data.startTime);
            endTimeText = Long.toString(data.endTime);
            fileSizeText = Integer.toString(data.downloadedSize);
            elapsedTime = data.duration;
            
            long totalBytes = 0l ;
            if(data.totalSize != null && !"".equals(data.totalSize)){
                // An empty or missing total leaves totalBytes at 0, and the percentage below then
                // stays 0. A non-numeric total would make parseLong throw.
                totalBytes = Long.parseLong(data.totalSize);       // 下载的文件总大小
            }
            long fileBytes = data.downloadedSize;               // 已下载的文件大小
      
            // 设置Label 添加百分比
            double fileSize = Double.valueOf(String.valueOf(fileBytes)) / (1024 * 1024);// M单位
            double totalSize = Double.valueOf(String.valueOf(totalBytes)) / (1024 * 1024);// M单位

            fileSize = roundToTwoDecimals(fileSize);
            totalSize = roundToTwoDecimals(totalSize);
      
            // This guard prevents a division by zero. Otherwise the example above gives
            // 262,144,000 / 10,485,760 = 25.
            if (fileBytes == 0 || totalBytes == 0) {
                progressPercent = 0;
            } else {
                progressPercent = (int) (fileBytes * 100 / totalBytes);
            }
      
            if (progressPercent <= 100) {
                // A missing progress bar is handled as an abort: the file is deleted and the
                // activity finishes with RESULT_CANCELED.
                if (progressBar == null) {
                    // 删除文件
                    HttpUtils.deleteFile(downloadFilePath);
                    // 处理异常
                    removeDialog(1);
                    resetBookPath();
                    finishWithResult(RESULT_CANCELED);
                } else {
                    progressBar.setProgress(progressPercent);
                }
            }
      
            // removeDialog discards the cached progress dialog so a later showDialog(1) rebuilds
            // it. The labels below are still updated after the error dialog is requested.
            if (progressPercent > 100) {// 文件损坏 
                // 删除文件
                HttpUtils.deleteFile(downloadFilePath);
                // 创建安装包错误类型对话框
                removeDialog(1);
                showDialog(typeFileError);
            }
      
            // With the example numbers, this yields "2.5M/10.0M   " and "25%".
            String sizeString = fileSize + "M/" + totalSize + "M   ";

            downloadSizeText.setText(sizeString);
      
            String percentString = progressPercent + "%";
            downloadPercentText.setText(percentString);
            
            switch (data.status) {
            case 1:
                HttpUtils.deleteFile(downloadFilePath);
                break;
            case 3:// 下载完成
                String path = data.filePath;
                if(null != path){
                  // 启动安装工程
                  showErrorAndFinish(path);
                  resetBookPath();
                }else{
                  // 错误上报
                  String errorcode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7016);
                  String errorMsg = "UpgradeDialog.DownloadContentController.STATUS_COMPLETED entered : downloadFilePath" + path;
                  ErrorInfo errf = new ErrorInfo("Service", errorcode, null);
                  ErrorReporter.getInstance().report(context, errf, null, errorMsg);
                }

                reportUpdateResult("0",  // 是否成功
                        "1",             // 类型
                        "0",             // 是否正常
                        null,            // 错误码
                        AppConfig.appVersion, // 当前版本号
                        null,            // 升级包版本号
                        Long.toString(data.startTime),// 下载开始时间
                        Long.toString(data.endTime),// 下载结束时间
                        Integer.toString(data.downloadedSize),// 下载文件大小
                        data.duration);             // 下载时长
                
                // 退出当前应用
                if (fromLocalMain) {
                    LocalMainActivity.getInstance().exitApp();
                }
      
                break;
              // 下载出错
            case 4:
                // 删除文件
                HttpUtils.deleteFile(downloadFilePath);
                // 创建安装包错误类型对话框
                removeDialog(1);
                showDialog(typeFileError);
                // Statuses 4, 7 and 8 report "1" with error codes "99", "3" and "2". Status 6
                // reports "0" with a third field of "2".
                reportUpdateResult("1",  // 是否成功
                        "1",             // 类型
                        null,            // 是否正常
                        "99",            // 错误码
                        AppConfig.appVersion, // 当前版本号
                        null,            // 升级包版本号
                        Long.toString(data.startTime),// 下载开始时间
                        Long.toString(data.endTime),// 下载结束时间
                        Integer.toString(data.downloadedSize),// 下载文件大小
                        data.duration);             // 下载时长
                break;
            case 6:// 磁盘空间不足
                // 删除文件
                HttpUtils.deleteFile(downloadFilePath);
                // 提示磁盘不足
                Toast.makeText(upgradeDialog, getString(R.string.no_free_space_alert), Toast.LENGTH_SHORT).show();
                // 创建安装包错误类型对话框
                removeDialog(1);
                showDialog(typeFileError);
                resetBookPath();
                reportUpdateResult("0",  // 是否成功
                        "1",             // 类型
                        "2",             // 是否正常
                        null,            // 错误码
                        AppConfig.appVersion, // 当前版本号
                        null,            // 升级包版本号
                        Long.toString(data.startTime),// 下载开始时间
                        Long.toString(data.endTime),// 下载结束时间
                        Integer.toString(data.downloadedSize),// 下载文件大小
                        data.duration);             // 下载时长
                Logger.info("InstallSoftAck", "no spcace for download file!");
                break;
            case 7:// 磁盘空间不足
                // 删除文件
                HttpUtils.deleteFile(downloadFilePath);
                // 提示磁盘不足
                Toast.makeText(upgradeDialog, getString(R.string.no_free_space_alert), Toast.LENGTH_SHORT).show();
                // 创建安装包错误类型对话框
                removeDialog(1);
                showDialog(typeFileError);
                resetBookPath();
                reportUpdateResult("1",  // 是否成功
                        "1",             // 类型
                        null,            // 是否正常
                        "3",             // 错误码
                        AppConfig.appVersion, // 当前版本号
                        null,            // 升级包版本号
                        Long.toString(data.startTime),// 下载开始时间
                        Long.toString(data.endTime),// 下载结束时间
                        Integer.toString(data.downloadedSize),// 下载文件大小
                        data.duration);             // 下载时长
                break;
            case 8:// 平台异常
                // 删除文件
                HttpUtils.deleteFile(downloadFilePath);
                // 创建安装包错误类型对话框
                removeDialog(1);
                showDialog(typeFileError);
                reportUpdateResult("1",  // 是否成功
                        "1",             // 类型
                        null,            // 是否正常
                        "2",             // 错误码
                        AppConfig.appVersion, // 当前版本号
                        null,            // 升级包版本号
                        Long.toString(data.startTime),// 下载开始时间
                        Long.toString(data.endTime),// 下载结束时间
                        Integer.toString(data.downloadedSize),// 下载文件大小
                        data.duration);             // 下载时长
                Logger.info("InstallSoftAck", "plantform exception ack!");
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 判断路径是否为当前更新地址对应的安装包
     */
    private boolean isUpdatePackagePath(String path) {
        // With no update URL configured, no path can match, so every broadcast with a non-null
        // path is ignored.
        String url = AppSettings.getUpdateUrl();
        if (url == null) {
            return false;
        }
        String urlHashFileName = HttpUtils.hashToString(url);
        // These two paths must stay identical to the ones built in startUpdateDownload and
        // CancelUpdateConfirmListener.
        return path.equals(StorageUtil.getRootPath() + "/BookReaderClient/Books/" + urlHashFileName + ".apk")
                || path.equals("/data/data/com.norvovik.client/" + urlHashFileName + ".apk");
    }
    
    private double roundToTwoDecimals(double num) {
        // new BigDecimal(double) keeps the exact binary value, then HALF_UP keeps two decimals.
        // For example, 1.236 becomes 1.24 and 2.5 stays 2.5.
        BigDecimal big = new BigDecimal(num);
        return big.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    
    final void resetBookPath() {
        // The book path is logged before and after so any change from the store-position write
        // shows in the trace.
        Logger.trace(logTag, "CM_Utility.getBookPath(): " + StorageUtil.getBookPath());
        // 获取文件的存储方式
        storageType = AppSettings.getStorePosition();
        if (storageType.equals("phone")) {
            // 重新设置书籍的存放路径
            AppSettings.setStorePosition("phone");
            // 存储设置
            AppSettings.save();
        }
        Logger.trace(logTag, "CM_Utility.getBookPath(): " + StorageUtil.getBookPath());
    }
    
    /**
     * 检查SD卡是否可用
     */
    final boolean isSdCardReady() {
        boolean isSdCardReady = true;
        // Any external storage state other than MEDIA_MOUNTED counts as unavailable. Each such
        // check also files an error report, so repeated calls report repeatedly.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String errorcode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7008);
            ErrorInfo errf = new ErrorInfo("Service", errorcode, null);
            ErrorReporter.getInstance().report(UpgradeDialog.this, errf, null,
                    "UpgradeDialog.checkSDCard() entered.");
            
            isSdCardReady = false;
        }

        return isSdCardReady;
    }
    
    /**
     * 检查磁盘空间是否足够，大于5M
     * @return true,磁盘空间大于阀值; false，不足
     */
    private boolean hasEnoughSpace() {
        // The threshold is 5 * 1024 * 1024 bytes and the comparison is strict, so exactly 5 MB
        // free counts as not enough.
        boolean enough = (getAvailableBytes() > 5242880L);
        
        return enough;
    }
    
    /**
     * 获取SD卡剩余空间
     * @return 可用字节数
     */
    @SuppressWarnings("deprecation")
    private long getAvailableBytes() {
        StatFs stat = new StatFs(StorageUtil.getRootPath());
        // Both values are widened to long before multiplying. For example, 4096-byte blocks times
        // 2,000,000 free blocks is 8,192,000,000, which would overflow an int product.
        long size = (long) stat.getBlockSize();
        long count = (long) stat.getAvailableBlocks();
        long ret = size * count;
        
        return ret;
    }
    
    /**
     * Shows a single-button, non-cancelable notice. The user must tap OK, which
     * SingleButtonDismissListener handles.
     */
    private void showMessageDialog(String msg) {
        SimpleReaderDialog simpleDialog;
        // 仅提供一个确定的按钮
        simpleDialog = new SimpleReaderDialog(this, 0, 1);
        View titleView = LayoutInflater.from(this).inflate(
                R.layout.bookstore_dialog, null);

        TextView titleText = (TextView) titleView.findViewById(R.id.TitleText);
        titleText.setText(R.string.book_reader_exit_remind);
        TextView dialogText = (TextView) titleView.findViewById(R.id.DialogText);
        dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        dialogText.setText(msg);
        dialogText.setPadding(0, 0, 0, 15);
        dialogText.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout checkBoxLayout = (RelativeLayout)
                titleView.findViewById(R.id.DialogLinearLayout_checkbox);
        //隐藏选择框
        checkBoxLayout.setVisibility(View.GONE);
        Button okButton = (Button)titleView.findViewById(R.id.single_btn_ok);
        okButton.setVisibility(View.VISIBLE);
        simpleDialog.setCustomContent(titleView);
        
        okButton.setOnClickListener(new SingleButtonDismissListener(this, simpleDialog));
        
        simpleDialog.setCancelable(false);

        simpleDialog.show();
    }
 
    // Dialog 的事件处理类。***********************************************
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this method once per id and caches the result until removeDialog(id).
        // This is why the receiver removes id 1 before switching to an error dialog. Unknown ids
        // return null.
        View view = null;
        Dialog dialog = null;
        
        switch (id) {
        case 1:// 下载更新进度条dialog
            view = LayoutInflater.from(this).inflate(R.layout.update, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_update);
            progressBar.setProgressDrawable(ColorUtil.getDrawable(R.drawable.progress_horizontal));

            downloadSizeText = (TextView)view.findViewById(R.id.download_size);
            downloadSizeText.setTextColor(ColorUtil.getColor(R.color.gray));
            downloadPercentText = (TextView) view.findViewById(R.id.download_percent);
            downloadPercentText.setTextColor(ColorUtil.getColor(R.color.gray));

            TextView descriptionView = (TextView) view.findViewById(R.id.login_text_update);
            descriptionView.setTextColor(ColorUtil.getColor(R.color.content_text_color));

            // The maximum of 100 matches progressPercent, so a percentage can be passed straight
            // to setProgress.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // 构造一个无按钮的dialog
            dialog = new SimpleReaderDialog(this, 0, 0);
            ((SimpleReaderDialog) dialog).setTitleView(view);
            
            cancelButton = (Button)view.findViewById(R.id.button_cancel);
            // The cancel button on the progress dialog is the user's way to stop a download,
            // because the dialog itself is not cancelable.
            cancelButton.setOnClickListener(new CancelDownloadListener(this, (SimpleReaderDialog) dialog));
            
            dialog.setCancelable(false);
            
            break;
        case typeCancel:// 取消后触发
            dialog = new SimpleReaderDialog(this, 0, 2);
            
            view = LayoutInflater.from(this).inflate(
                    R.layout.bookstore_dialog, null);
            TextView titleText_cancel = (TextView) view.findViewById(R.id.TitleText);
            titleText_cancel.setText(R.string.book_reader_exit_remind);
            titleText_cancel.setPadding(25, 0, 0, 0);
            TextView dialogText_cancel = (TextView) view.findViewById(R.id.DialogText);
            dialogText_cancel.setTextColor(ColorUtil.getColor(R.color.content_text_color));
            dialogText_cancel.setText(R.string.cancel_update_dialog_msg);
            dialogText_cancel.setPadding(25, 0, 0, 0);
            RelativeLayout checkBoxLayout_cancel = (RelativeLayout)
                    view.findViewById(R.id.DialogLinearLayout_checkbox);
          //隐藏选择框
            checkBoxLayout_cancel.setVisibility(View.GONE);
            
            ((SimpleReaderDialog) dialog).setTitleView(view)
                    .setOkButton(R.string.bookstore_reserve_confirm, new CancelUpdateConfirmListener(UpgradeDialog.this, (SimpleReaderDialog) dialog))
                    .setCancelButton(R.string.bookstore_reserve_cancel, new CancelUpdateDismissListener(UpgradeDialog.this, (SimpleReaderDialog) dialog));
            
            dialog.setCancelable(false);
            
            break;
        case typeConnectError:// 网络连接失败
        case typeFileError:// 文件更新出错
            dialog = new SimpleReaderDialog(this, 0, 2);

            view = LayoutInflater.from(this).inflate(
                    R.layout.bookstore_dialog, null);
            TextView titleText_error = (TextView) view
                    .findViewById(R.id.TitleText);

            titleText_error.setText(R.string.book_reader_exit_remind);
            titleText_error.setPadding(25, 0, 0, 0);
            TextView dialogText_error = (TextView) view.findViewById(R.id.DialogText);
            dialogText_error.setTextColor(ColorUtil.getColor(R.color.content_text_color));
            dialogText_error.setPadding(25, 0, 0, 0);
            RelativeLayout checkBoxLayout_error = (RelativeLayout)
                    view.findViewById(R.id.DialogLinearLayout_checkbox);
          //隐藏选择框
            checkBoxLayout_error.setVisibility(View.GONE);
            
            // One layout serves both error ids. Only the message and errorType differ, and both
            // offer a retry through RetryUpdateListener.
            if(id == typeConnectError) {
                dialogText_error.setText(R.string.error_connect_update_dialog_msg);
                errorType = 3;
            }else{
                dialogText_error.setText(R.string.error_file_update_dialog_msg);
                errorType = 4;
            }
            
            ((SimpleReaderDialog) dialog).setTitleView(view);
            ((SimpleReaderDialog) dialog).setOkButton(R.string.bookstore_reserve_confirm, new RetryUpdateListener(
                            this, UpgradeDialog.this, (SimpleReaderDialog) dialog))
                    .setCancelButton(R.string.bookstore_reserve_cancel,
                            new DismissErrorDialogListener(this, (SimpleReaderDialog) dialog));
            
            dialog.setCancelable(false);
            
            break;
            default:
                break;
        }
        return dialog;
    }
    
    
    /**
     * add forced update dialog
     */
    public void showForceUpdateDialog() {
        // A visible copy is not replaced, so repeated calls show one dialog.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        String updateInfo = AppSettings.getUpdateInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        
        view.setPadding(0, 0, 0, 0);
        
        TextView dialogText = (TextView)view.findViewById(R.id.dialog_text);
        //设置滚动条
        dialogText.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
        // Windows line endings are normalized and a trailing newline is added. A null update text
        // leaves the layout's default text.
        if( updateInfo != null)
            dialogText.setText(updateInfo.replace("\r\n", "\n") + "\n");
        
        updateDialog = new SimpleReaderDialog(this, 0, 2);
        dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        ((TextView)view.findViewById(R.id.title)).setTextColor(ColorUtil.getColor(R.color.blue));
        ((TextView)view.findViewById(R.id.dialog_line)).setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.blue_line));
        
        updateDialog.setTitleView(view).setOkButton(R.string.update_confirm, new ConfirmUpdateDialogListener(this, updateDialog))
        .setCancelButton(R.string.button_quit, new UpdateQuitListener(this, updateDialog));
        updateDialog.setCancelable(false);

        updateDialog.show();

        return;
    }
    
    /**
     * 非强制更新版本 update dialog
     */
    private void showOptionalUpdateDialog() {
        // This guard reads the static field, so it also sees a dialog left showing by an earlier
        // instance that has not been destroyed.
        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            return;
        }
      String updateInfo = AppSettings.getUpdateInfo();
      View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
      
      TextView dialogText = (TextView)view.findViewById(R.id.dialog_text);
      //设置滚动条
      dialogText.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
      if( updateInfo != null)
          dialogText.setText(updateInfo.replace("\r\n", "\n") + "\n");
      
      dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
      ((TextView)view.findViewById(R.id.title)).setTextColor(ColorUtil.getColor(R.color.blue));
      ((TextView)view.findViewById(R.id.dialog_line)).setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.blue_line));
      
      forceUpdateDialog = new SimpleReaderDialog(this, 0, 2);
      forceUpdateDialog.setTitleView(view).setOkButton(R.string.button_confirm, new ForceUpdateConfirmListener(this))
      .setCancelButton(R.string.button_cancel, new CancelDialogListener(this));
      // The back key goes to BackKeyListener because the dialog is not cancelable.
      forceUpdateDialog.setOnKeyListener(new BackKeyListener(this));
      forceUpdateDialog.setCancelable(false);

      forceUpdateDialog.show();

      return;
    }
    
    /**
     * 自动更新多版本不提示
     */
    private void showNotPromptDialog() {
        String updateInfo = AppSettings.getUpdateInfo();
        
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
      
      TextView dialogText = (TextView)view.findViewById(R.id.dialog_text);
      //设置滚动条
      dialogText.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
      if( updateInfo != null)
          dialogText.setText(updateInfo.replace("\r\n", "\n") + "\n");
      
      dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
      ((TextView)view.findViewById(R.id.title)).setTextColor(ColorUtil.getColor(R.color.blue));
      ((TextView)view.findViewById(R.id.dialog_line)).setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.blue_line));
      
      // This local variable shadows the updateDialog field, so showForceUpdateDialog's guard does
      // not see this dialog.
      SimpleReaderDialog updateDialog = new SimpleReaderDialog(this, 0, 2);
      updateDialog.setTitleView(view).setOkButton(R.string.update_confirm, new PromptUpdateConfirmListener(this, updateDialog))
      .setCancelButton(R.string.not_prompt, new NotPromptListener(this, updateDialog));
       
      updateDialog.setCancelable(false);
      updateDialog.show();

      return;
    }
    
    final void reportUpdateResult(String isSuccessful, String type,
            String isNormal, String errorCode, String installSoftVersion,
            String guideVersion, String startTime, String endTime,
            String size, long time) {
        Bundle reportInfo = new Bundle();
        reportInfo.putString("isSuccessful", isSuccessful);
        reportInfo.putString("type", type);
        reportInfo.putString("isNormal", isNormal);
        reportInfo.putString("errorCode", errorCode);
        reportInfo.putString("installSoftVersion", installSoftVersion);
        reportInfo.putString("guideVersion", guideVersion);
        reportInfo.putString("startTime", startTime);
        reportInfo.putString("endTime", endTime);
        reportInfo.putString("size", size);
        // The duration is narrowed to int. Values above Integer.MAX_VALUE would wrap.
        reportInfo.putInt("time", (int)time);

        // The reply comes back through handler to ReportResultCallback.
        UpdateStatReporter stat = new UpdateStatReporter(this, handler);
        stat.sendRequestWithBundle(reportInfo);
    }
    
    //更新并在下载完成后安装
    final void startUpdateDownload() {
        String url = AppSettings.getUpdateUrl();
          //SD卡可用
          if(isSdCardReady()) {
              String urlHashFileName = HttpUtils.hashToString(url);
              String filePath = StorageUtil.getRootPath() + "/BookReaderClient/Books/" + urlHashFileName + ".apk"; 
              // 有可用的磁盘空间
              if(hasEnoughSpace()) {
                  // 显示下载进度对话框
                  showDialog(1);
                  // 删除更新文件的配置文件
                  HttpUtils.deleteFile(StorageUtil.getRootPath() + "/BookReaderClient/Books/_update.cfg");
                  // 删除未完成下载的安装包
                  HttpUtils.deleteFile(filePath);
                  if (url != null) {
                    // 下载控制类对象
                	  DownloadContentPresenter pauseAllController = new DownloadContentPresenter(this, null,RequestType.DOWNLOAD_ALL_PAUSE);
                    // 暂停所有任务
                    pauseAllController.sendRequestWithBundle((Bundle) null);

                    // 下载控制类对象
                    DownloadContentPresenter downController = new DownloadContentPresenter(this, null, RequestType.DOWNLOAD_UPDATE);
                    Bundle downBundle = new Bundle();
                    downBundle.putString("url", url);
                    downController.sendRequestWithBundle(downBundle);
                  } else {
                      //启动下载失败提示用户
                      Toast.makeText(UpgradeDialog.this,
                          getString(R.string.update_failed),
                          Toast.LENGTH_SHORT).show();
                  }
              }else{
                  // With storage mounted but 5 MB or less free, only a notice is shown and no
                  // download starts.
                  showMessageDialog(getString(R.string.no_free_space_alert));
              }
          }else{
              // 提示SD卡不可用。
              showMessageDialog(getResources().getString(R.string.no_sccard_alert));
          }
    }
    
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        // The flag is cleared before finish so the next launch passes the duplicate check.
        isDialogOpen = false;
        finish();
    }
    
    /**
     * 安装下载好的安装包并关闭当前界面
     */
    public void showErrorAndFinish(String path) {
        // 启动安装工程
        AppConfig.installApk(this, path);
        // 关闭进度对话框并退出当前界面
        removeDialog(1);
        // After starting the installer, the progress dialog is removed and the activity ends with
        // RESULT_ERROR, clearing isDialogOpen.
        finishWithResult(RESULT_ERROR);
    }
}
