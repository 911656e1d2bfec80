/*
 * Connects an SDK client to the app's login, update and reader flows. A lazily created singleton
 * keeps the first context it is given, builds a GexinSdkClient from it, and becomes that client's
 * event callback when startSdk runs. Results then arrive through onEvent, whose handlers update
 * AppSettings, show notifications or a session error dialog, and save the settings. Separately,
 * openReader brings up the reader activity. checkUpdate picks one of three actions: install a
 * downloaded APK, report that a download is running, or restart the download. It decides using a
 * properties file kept on external storage.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookReaderFloatingManager;
import com.obletec.bplusc.httpservice.download.UpdateConfigKey;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class GexinManager implements GexinEventListener
{
    /**
     * Holds the single shared manager. It keeps the context passed to the first getInstance call
     * for as long as the process lives.
     */
    private static GexinManager instance;

    GexinItem listener;
    Context context;

    private GexinSdkClient client;
    private Properties updateConfig;

    private File updateConfigFile;

    private Handler handler = new GexinHandler(this);

    private GexinManager(Context context)
    {
        this.context = context;
        this.client = new GexinSdkClient(this.context);

        AppSettings.init(context);
    }

    /**
     * Only the first call creates the manager, so the context argument of any later call is
     * ignored.
     */
    public static GexinManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GexinManager(context);
        }

        return instance;
    }

    /**
     * Passes this manager as the callback, so onEvent only starts receiving results after this
     * call.
     */
    public void startSdk()
    {
        client.init(this);
    }

    /**
     * Replaces the stored item and registers the item and this manager as a pair with
     * GexinRegistry.
     */
    public void setListener(GexinItem item)
    {
        this.listener = item;
        GexinRegistry.getInstance(context).register(this.listener, this);
    }

    public void onPayload(String payload)
    {
        client.sendPayload(payload);
    }

    // eventCode: 100 = login result, 101 = update result
    @Override
    public void onEvent(int errorCode, int eventCode)
    {
        switch (eventCode)
        {
            case 100:
                handleLoginResult(errorCode);
                break;
            case 101:
                handleUpdateResult(errorCode);
                break;
            default:
                break;
        }
    }

    private void handleUpdateResult(int errorCode)
    {
        switch (errorCode)
        {
            case 0:
                // A successful update result only drops the listener reference; nothing is shown.
                this.listener = null;
                break;
            // For error 7071, a session error dialog is built only when dismissDialogsIfNeeded
            // returns false. Its callback is an UpdateCallbackOk that wraps this manager.
            case 7071:
                if (!ErrorDialogManager.dismissDialogsIfNeeded(context))
                {
                    new ErrorDialogManager(context)
                    .handleSessionError(true,
                            "7071",
                            new UpdateCallbackOk(this));
                }

                break;

            default:
                break;
        }
    }

    private void handleLoginResult(int error)
    {
        // Reset for every login result, whatever the error, before the switch runs.
        GexinSdkMsgReceiver.readyToSend = false;
        switch (error)
        {
            // On success the pending login flag is set. The notifier code then depends on whether
            // a client id is stored: non-empty gives 0, empty gives 4.
            case 0:
                AppSettings.setPendingLogin(true);

                if (!StringUtils.isEmpty(AppSettings.getClientId()))
                {
                    GexinNotifier.show(context, 0, error);
                }
                else
                {
                    GexinNotifier.show(context, 4, error);
                }

                break;
            // 7071 differs from the default branch only by the dialog, which uses
            // UpdateCallbackCancel. Both branches clear pending login and choose notifier code 1
            // or 5 by client id.
            case 7071:
                AppSettings.setPendingLogin(false);
                if(!ErrorDialogManager.dismissDialogsIfNeeded(context)){
                    new ErrorDialogManager(context)
                    .handleSessionError(true, "7071",
                            new UpdateCallbackCancel(this));
                }
                if (!StringUtils.isEmpty(AppSettings.getClientId()))
                {
                    GexinNotifier.show(context, 1, error);
                }
                else
                {
                    GexinNotifier.show(context, 5, error);
                }
                
                break;
            default:

                AppSettings.setPendingLogin(false);

                if (!StringUtils.isEmpty(AppSettings.getClientId()))
                    {
                        GexinNotifier.show(context, 1, error);
                    }
                    else
                    {
                        GexinNotifier.show(context, 5, error);
                    }

                break;
        }

        // Runs after every branch, so the pending login change made above is persisted.
        AppSettings.save();
    }


    /**
     * The reader activity is started only when no BookReader instance exists. NEW_TASK is required
     * because the context may not be an Activity. The delayed message (what 0, after 100 ms) is
     * posted in both cases and handled by GexinHandler.
     */
    public void openReader(){
        Intent intent;
        if (BookReader.getInstance() == null)
        {
            intent = new Intent(context, BookReader.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
        handler.sendEmptyMessageDelayed(0,100);
    }

    /**
     * Does nothing without a network. If the APK is reported downloaded, the order of checks is:
     * sizes match, then install; a download is running, then only toast; an update is flagged,
     * then install and clear the flag; otherwise wipe the APK and config and download again. If
     * the APK is not reported downloaded, a fresh download starts.
     */
    final void checkUpdate()
    {
        if (NetworkManager.getInstance().isNetworkAvailable())
        {
            if (isApkDownloadable())
            {
                // The total and downloaded sizes are compared as strings, ignoring case. For
                // example, "2048" and "2048" lead to install. Each getUpdateValue call rereads the
                // config file, so this test reads it up to three times.
                if ((getUpdateValue(UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()) != null && getUpdateValue(
                        UpdateConfigKey.UPDATE_FILE_TOTAL_SIZE.toString()).equalsIgnoreCase(
                        getUpdateValue(UpdateConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString()))))
                {
                	AppConfig.installApk(
                            context,
                            HttpUtils.getApkPath("http://wap.bookstore.example/r/p/pg/350/ReaderClient_Android_djb/ReaderClient_Android.apk"));
                }
                else if (BookReaderFloatingManager.isDownloading)
                {
                    // The toast text depends only on whether clickCount is exactly 1.
                    if (BookReaderFloatingManager.clickCount == 1)
                    {
                        Toast.makeText(context, R.string.bookreader_apk_isdownloading,
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context, R.string.bookreader_apk_downloading,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (BookReaderFloatingManager.isUpdateNeeded)
                {
                	AppConfig.installApk(
                            context,
                            HttpUtils.getApkPath("http://wap.bookstore.example/r/p/pg/350/ReaderClient_Android_djb/ReaderClient_Android.apk"));
                    BookReaderFloatingManager.isUpdateNeeded = false;
                }
                else
                {
                    // Deletes both the APK and its size config, so the restarted download cannot
                    // reuse stale sizes. The counters are then zeroed before the download begins.
                    HttpUtils.deleteFile(HttpUtils.getApkPath("http://wap.bookstore.example/r/p/pg/350/ReaderClient_Android_djb/ReaderClient_Android.apk"));
                    HttpUtils.deleteFile(StorageUtil.getExternalStoragePath()
                            + "/BookReaderClient/Books/_update.cfg");
                    if (BookReaderFloatingManager.clickCount == 1)
                    {
                        Toast.makeText(context, R.string.bookreader_apk_isdownloading,
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context, R.string.bookreader_apk_downloading,
                                Toast.LENGTH_SHORT).show();
                    }
                    BookReaderFloatingManager.clickCount = 0;
                    BookReader.pageIndex2 = 0;
                    BookReaderFloatingManager.startApkDownload(true);
                }
            }
            else
            {
                startApkDownload();
            }
        }

    }

    /**
     * True when HttpUtils reports that the APK at the fixed address is already on disk.
     */
    private boolean isApkDownloadable()
    {
        return HttpUtils.isApkDownloaded("http://wap.bookstore.example/r/p/pg/350/ReaderClient_Android_djb/ReaderClient_Android.apk");
    }

    /**
     * Removes the size config first, so the size match check in checkUpdate cannot pass on old
     * values.
     */
    private void startApkDownload()
    {
        HttpUtils.deleteFile(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
        Toast.makeText(context, R.string.bookreader_apk_downloading, Toast.LENGTH_SHORT).show();
        BookReaderFloatingManager.clickCount = 0;
        BookReaderFloatingManager.startApkDownload(true);
    }

    /**
     * Reloads the file on every call. Returns null when the key is absent, including when the file
     * was just created empty.
     */
    private String getUpdateValue(String key)
    {
        loadUpdateConfig();
        return (String) updateConfig.get(key);
    }

    /**
     * Clearing first ensures keys from an earlier read don't survive a reload. A missing file is
     * created empty instead of being read. Read and create errors are swallowed, which leaves the
     * properties empty.
     */
    private void loadUpdateConfig()
    {
        if (updateConfig == null)
        {
            updateConfig = new Properties();
        }
        updateConfig.clear();
        if (updateConfigFile == null)
        {
            updateConfigFile = new File(StorageUtil.getExternalStoragePath() + "/BookReaderClient/Books/_update.cfg");
        }

        if (!updateConfigFile.exists())
        {
            try
            {
                updateConfigFile.createNewFile();
            }
            catch (IOException e)
            {

            }
        }
        else
        {
            try
            {
                updateConfig.load(new FileInputStream(updateConfigFile));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
            }
        }
    }


}
