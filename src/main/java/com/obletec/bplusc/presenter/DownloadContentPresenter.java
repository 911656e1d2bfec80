/*
 * Turns the results of download requests into handler messages, broadcasts and saved plugin
 * settings, with the branch chosen by the RequestType set at construction. Before a request is
 * sent, resolveRequestName picks the request name for that type, prepareRequest stamps the type
 * onto a downloadContent request, and prepareParams keeps the unzip path and plugin id from the
 * parameters. When the result arrives, onResult branches on the type and may broadcast an
 * acknowledgement or a plugin install or unzip intent and save plugin config. It then adds the
 * cached response to the bundle and passes the result to the optional callback and to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.service.DownloadContentCallback;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.parser.DownloadResponse;
import com.obletec.bplusc.presenter.response.ResponseFileReader;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DownloadContentPresenter extends AbsPresenter
{

    /**
     * Being public, it can be reassigned after construction, and onResult, resolveRequestName and
     * prepareRequest all follow its current value.
     */
    public RequestType downloadType;
    /**
     * Set by prepareParams from UNZIP_PATH and sent in the unzip broadcast; it stays null until
     * prepareParams has run with a bundle.
     */
    private String unzipPath;
    /**
     * Holds the contentId of the downloadData parameter, taken in prepareParams; it is passed to
     * the callback with every result except plugin deletion.
     */
    private String pluginName;
    /**
     * Only the four-argument constructor sets it, so presenters built with the other constructor
     * skip the callback in onResult.
     */
    private DownloadContentCallback callback;
    protected final String logTag = "DownloadContentPresenter";

    public DownloadContentPresenter(final Context context,
            final Handler handler, final RequestType reqType)
    {
        super(context, handler);
        downloadType = reqType;
        
    }
    
    public DownloadContentPresenter(final Context context,
            final Handler handler, final RequestType reqType
            , DownloadContentCallback downloadContentCallback)
    {
        super(context, handler);
        
        downloadType = reqType;
        this.callback = downloadContentCallback;
        
    }

    /**
     * Synchronized on the presenter, so results delivered to one instance are handled one at a
     * time.
     */
    @Override
    public synchronized void onResult(String resultCode, Bundle resultBundle)
    {
        String contentResult = null;
        String loaclPath = resultBundle
                .getString("/data/data/com.norvovik.client/cache/images/");
        String downloadSizeString = resultBundle.getString("downloadSize");
        byte[] uploadContent = resultBundle.getByteArray("bytes");
        String uploadFlag = resultBundle.getString("Flag");
        // The message is filled in stages: what by the type switch, obj or the bundle's doc entry
        // by the result code, arg2 by the numeric code, and data last, so every bundle entry added
        // below reaches the handler.
        final Message msg = Message.obtain();
        
        final String cachePath = getCachePath();
        switch (downloadType)
        {
            // The reqInfo entry may be absent or of another request class; either case, or any
            // exception while reading it, leaves mmData null, and the acknowledgement then carries
            // literal "null" ids.
            case GENERALIZATION_HTTP:
                msg.what = 20;
                DownloadData mmData = null;
                try
                {
                    NativeRequest nativeRequest = (NativeRequest) resultBundle
                            .getSerializable("reqInfo");

                    downloadContent dtContent = (nativeRequest != null && nativeRequest instanceof downloadContent) ? (downloadContent) nativeRequest
                            : null;

                    if (dtContent != null)
                        mmData = dtContent.getmDownloadData();
                }
                catch (Exception e)
                {
                    mmData = null;
                }
                // Codes 0 and 2016 send no acknowledgement; any other code, including null, parses
                // the cached document and broadcasts one.
                if (!"0".equalsIgnoreCase(resultCode)
                        && !"2016".equalsIgnoreCase(resultCode))
                {

                    ResponseData doc = loadCachedDocument();
                    DownloadResponse bp = new ResponseParser(doc)
                            .parse();

                    Intent ackIntent = new Intent("DOWNLOADCONTENT_ACK_ACTION");
                    Bundle ackBundle = new Bundle();
                    // Without download data the parsed transaction id is not used, and all three
                    // extras are the string "null".
                    if (mmData == null)
                    {
                        ackBundle.putString("transactionId", "null");
                        ackBundle.putString("contentId", "null");
                        ackBundle.putString("chapterId", "null");
                    }
                    else
                    {
                        
                        ackBundle.putString("transactionId",
                                bp.getTransactionId());
                        ackBundle.putString("contentId", mmData.contentId);
                        ackBundle.putString("chapterId", mmData.chapterId);
                        
                    }
                    ackIntent.putExtras(ackBundle);
                    // The broadcast goes through the context held by HttpUtils, not the
                    // presenter's own context, and is dropped when that context is null.
                    if (HttpUtils.getContext() != null)
                    {
                        HttpUtils.getContext().sendBroadcast(ackIntent);
                    }

                }

                break;
            
            // Start and image results send no broadcast and only set the message code: 20, as in
            // the generic branch, or 1 for images.
            case DOWNLOAD_START:
                msg.what = 20;
                break;

            case DOWNLOAD_IMAGE_HTTP:
                msg.what = 1;
                break;
            
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
                
                Logger.error("dev_8", "plugin download req type is "+downloadType.toString());
                
                // Works on a clone of the request's download data; a CloneNotSupportedException
                // skips the rest of the plugin handling, so the bundle then has no
                // plugin_down_data entry.
                downloadContent _downloadContent = (downloadContent) resultBundle.getSerializable("download");
                DownloadData _d = null;
                try
                {
                    _d = ((DownloadData) _downloadContent.getmDownloadData().clone());
                    
                    String pluginStatus = null;
                    // Maps the numeric status to the string saved in the config: 0 to 1, 1 and 4
                    // to 5, 2 to 6, 3 to 8; any other status leaves the status entry null. For
                    // example, status 2 is saved as "6".
                    switch (_d.status)
                    {
                        case 0:
                            pluginStatus = "1";
                            break;
                        case 1:
                            pluginStatus = "5";
                            break;
                        case 2:
                            pluginStatus = "6";
                            break;
                        case 3:
                            pluginStatus = "8";
                            break;
                        case 4:
                            pluginStatus = "5";
                            break;
                        default:
                            break;
                    }
                    Map<String, String> downloadMaps = new HashMap<String, String>();
                    downloadMaps.put("plugin_name", _d.contentId);
                    // A missing total size is saved as 0.0, and downloadedSize is always converted
                    // with String.valueOf.
                    downloadMaps.put("totalSize",(null != _d.totalSize) ? _d.totalSize : "0.0");
                    downloadMaps.put("localPath",_d.filePath);
                    downloadMaps.put("status",pluginStatus);
                    downloadMaps.put("url",_d.url);
                    downloadMaps.put("downloadSize",String.valueOf(_d.downloadedSize));

                    // Saved under the plugin's contentId on every plugin result, not only when the
                    // download has finished.
                    HttpUtils.saveConfig(_d.contentId,downloadMaps);
                    Logger.debug("DownloadContentPresenter", "downloadcontentpresenter response plugin id is "+ _d.contentId + " status is" + pluginStatus
                    		+ "    totalSize  is" + _d.totalSize + "   downloadSize is   :" + _d.downloadedSize);
                    /*
                     * 在此判断下载是否完成，并执行相关操作 1、安装 2、解压 3、更新通知栏进度调
                     */
                    if (_d.status == DownloadState.DOWNLOAD_FINISH.ordinal())
                    {
                        // Reached only when the status equals the ordinal of DOWNLOAD_FINISH: a
                        // finish notification is shown first, and then the file extension decides
                        // the next step.
                        DownloadNotifier.showDownloadNotification(
                                HttpUtils.getContext(),
                                _d,
                                DownloadState.DOWNLOAD_FINISH
                                        .ordinal(), DownloadNotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
                        String localPath = _d.filePath;

                        if (localPath != null)
                        {

                            // 通过扩展名来判断是安装包插件还是zip包插件
                            int pointLocation = localPath.lastIndexOf(".");
                            String suffix = "";
                            // The dot must be neither the first nor the last character: for
                            // /a/b/p.zip the suffix is zip, while a path that ends in a dot or has
                            // none sends no broadcast. Only the lowercase suffixes apk and zip are
                            // acted on.
                            if (pointLocation > 0
                                    && pointLocation < localPath.length() - 1)
                            {
                                suffix = localPath.substring(pointLocation + 1);

                                if ("apk".equals(suffix))
                                {
                                    // install the apk.
                                    Intent installIntent = new Intent(
                                            "PLUGIN_INSTALL_ACTIONcom.norvovik.client");
                                    installIntent.putExtra("APK_PATH", localPath);
                                    if (HttpUtils.getContext() != null)
                                    {
                                        HttpUtils.getContext().sendBroadcast(installIntent);
                                    }
                                }
                                else if ("zip".equals(suffix))
                                {
                                    // unzip the zipped file.
                                    Intent unzipIntent = new Intent(
                                            "PLUGIN_UNZIP_ACTIONcom.norvovik.client");
                                    // The unzip target is the path kept by prepareParams, so it is
                                    // null unless the request parameters carried UNZIP_PATH.
                                    unzipIntent.putExtra(
                                            "ZIP_PATH",
                                            localPath);
                                    unzipIntent.putExtra(
                                            "UNZIP_PATH",
                                            unzipPath);
                                    unzipIntent.putExtra("PLUGIN_ID_TAG",_d.contentId);

                                    if (HttpUtils.getContext() != null)
                                    {
                                        HttpUtils.getContext().sendBroadcast(unzipIntent);
                                    }

                                }
                            }

                        }
                    }

                    // Added to the bundle that becomes the handler message's data, so the handler
                    // receives the cloned data.
                    resultBundle.putSerializable("plugin_down_data", _d);
                }
                catch (CloneNotSupportedException e1)
                {

                    e1.printStackTrace();
                }
                break;
            // Plugin deletion returns early, so it produces no handler message, no callback and no
            // cached document.
            case DOWNLOAD_PLUGIN_DELETE:
                return;
            default:
                break;
        }
        if (uploadContent != null)
        {
            contentResult = new String(uploadContent);
        }
        
        // For code 2016 the cached response is read into msg.obj before the cache file is deleted;
        // every other code instead adds the document from loadCachedDocument to the bundle as doc.
        if ("2016".equals(resultCode))
        {
            msg.obj = ResponseFileReader.read(cachePath);
            HttpUtils.deleteFile(cachePath);
        }
        else
        {
            resultBundle.putSerializable("doc", loadCachedDocument());
        }
        
        // Code 2013 also shows a short toast with the configured server message, but only while an
        // activity is current.
        if ("2013".equals(resultCode)
                && CMActivity.getCurrentActivity() != null)
        {
            Toast.makeText(
                    CMActivity.getCurrentActivity(),
                    AppConfig.getServerResponseMessage(resultCode),
                    Toast.LENGTH_SHORT).show();
        }
        
        // A null code becomes -1; any other code must be a decimal integer string, because
        // Integer.valueOf throws otherwise.
        msg.arg2 = Integer.valueOf(resultCode == null ? "-1" : resultCode);
        msg.setData(resultBundle);
        
        // The callback gets the raw code and the plugin id from prepareParams before the handler
        // message is sent.
        if (this.callback != null)
            callback.onDownloadResponse(resultCode , pluginName);
        
        // 直接通过handler返回结果
        if (handler != null)
        {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName()
    {
        return resolveRequestName();
    }
    
    /**
     * Stamps the request type onto downloadContent requests; requests of other classes go out
     * unchanged.
     */
    @Override
    protected void prepareRequest(NativeRequest req)
    {
        if (req instanceof downloadContent)
        {
            downloadContent content = (downloadContent)req;
            content.setmDownloadType(downloadType);
        }
    }
    
    /**
     * Several types share one name: every plugin type maps to PlugInDownloadContent and both pause
     * types map to PauseDownloadContent. A type not listed yields an empty string.
     */
    public String resolveRequestName()
    {
        String requestName = "";
        switch (downloadType)
        {
            case GENERALIZATION_HTTP:
            case DOWNLOAD_START:
            case DOWNLOAD_START_FASCICLE:
            case DOWNLOAD_START_NEWSPAPER:
                requestName = "downloadContent";
                break;
            case DOWNLOAD_IMAGE_HTTP:
                requestName = "ImageDownloadContent";
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_ALL_PAUSE:
                requestName = "PauseDownloadContent";
                break;
            case DOWNLOAD_DELETE:
                requestName = "DeleteDownloadContent";
                break;
            case DOWNLOAD_UPDATE:
                requestName = "UpdateDownloadContent";
                break;
            case DOWNLOAD_PART_CONTENT:
            case DOWNLOAD_PART_LISTENBOOK:
                requestName = "PartDownloadContent";
                break;
            case DOWNLOAD_PLUGIN_DELETE:
            case DOWNLOAD_PLUGIN:
                requestName = "PlugInDownloadContent";
                break;
            
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
                requestName = "PlugInDownloadContent";
                break;
            default:
                break;
        }
        return requestName;
    }
    
    /**
     * Has to run before the result arrives for the unzip broadcast and the callback to carry these
     * values. A missing UNZIP_PATH sets unzipPath to null, a missing downloadData keeps the
     * previous pluginName, a null bundle changes neither, and the base class always receives the
     * bundle.
     */
    @Override
    public void prepareParams(Bundle requestParams)
    {
        if (requestParams != null)
        {
            // save the unzip path and plugin name.
            unzipPath = requestParams
                    .getString("UNZIP_PATH");
            DownloadData _downloadData = (DownloadData) requestParams.getSerializable("downloadData");
            if (_downloadData != null)
            {
                pluginName = _downloadData.contentId;
            }
            
        }
        super.prepareParams(requestParams);
    }
}
