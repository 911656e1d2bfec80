/*
 * Downloads images into a disk cache and fetches byte ranges of content, one handled message at a
 * time. sendRequest packs the request under "reqImage" with its callback as message.obj.
 * handleMessage applies headers and returns the stored path at once when the hashed image file
 * already exists. Otherwise executeRequest either reads a partial body into memory or streams an
 * image to a temp file and renames it. Results collect in the shared resultBundle, which
 * deliverResult clones for the callback and then clears. Construction trims the cache when it
 * holds more than 500 files.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.presenter.nativerequest.ImageDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PartDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.httpservice.aidl.ICallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HTTP;

public class ImageDownloadQueue extends BaseQueue
{
    /**
     * One connection, created with factory type 0, is shared by every request this queue handles.
     */
    private HttpConnection            httpConnection;
    /**
     * Type of the message being handled; executeRequest switches on it to choose between reading a
     * partial body and saving an image file.
     */
    private RequestType      requestType;
    private final String            logTag = "HttpImageDownQueue";
    /**
     * Collects the fields of the current result; deliverResult clones it for the callback and then
     * clears it.
     */
    private Bundle                  resultBundle;
    private String                  resultCode;
    private byte[]                  imageBytes;
    /**
     * Requested byte count for DOWNLOAD_PART_CONTENT; zero or less makes readPartBody fall back to
     * the response Content-Length.
     */
    private int                     contentLength;
    private static ImageDownloadQueue  instance;
    /**
     * Path of the cached image file; set to null when both rename attempts fail.
     */
    private String                  imagePath;
    /**
     * Text between "bytes " and "/" in Content-Range: for "bytes 0-99/500" it is "0-99".
     */
    private String                  rangeValue;
    /**
     * Text after the "/" in Content-Range, sent back as "downloadSize": for "bytes 0-99/500" it is
     * "500".
     */
    private String                  totalSize;

    private ImageDownloadQueue()
    {
        super("IMAGE_QUEUE");

        httpConnection = HttpConnectionFactory.create(0,
                HttpUtils.getContext());
        resultBundle = new Bundle();

        // 启动时，检查图片文件夹下的文件总数
        if (countCachedFiles() > 500)
        {
            // Deletes files from the front of the FileComparator order until 500 remain; with 620
            // files, 120 are removed.
            trimImageCache(StorageUtil.getImagePath());
        }
    }

    public static ImageDownloadQueue getInstance()
    {
        if (instance == null)
        {
            instance = new ImageDownloadQueue();
        }
        return instance;
    }

    /**
     * Handles one queued request. It reads the callback from msg.obj and the request from
     * "reqImage", fills resultBundle and returns what deliverResult returns, or returns false
     * early for an invalid URL.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.debug("HttpImageDownQueue", "into ImageQueue callback");
        ICallBack callBack = (ICallBack) msg.obj;
        Bundle bundle = msg.getData();
        NativeRequest reqObject = (NativeRequest)bundle.getSerializable("reqImage");
        
        // req_id lets the caller match this response to its request.
        resultBundle.putLong("req_id", reqObject.getmReq_Id());
        
        requestType = ((NativeRequest) reqObject).getRequestMsgType();
        
        if(reqObject instanceof downloadContent){
            downloadContent downloadObject = (downloadContent)reqObject;
        switch (requestType) {
        case DOWNLOAD_PART_CONTENT:

            // Part requests put their headers on the shared connection; when the map is non-empty,
            // its "Range" value, which may be null, is echoed back in the result.
            Map reqHeader = downloadObject.getReqHeader();
            httpConnection.setHeaders(reqHeader);
            
            if (reqHeader.size() > 0) {
                resultBundle.putString("Range", (String) reqHeader.get("Range"));
            }
            // readPartBody compares the number of bytes received with this requested length.
            contentLength = downloadObject.getmDownloadContentLength();
            break;

        default:
            break;
        }
        }


        try
        {
            String uri = reqObject.getRequestURL();
            // An invalid URL returns false without invoking the callback.
            if(!HttpUtils.isValidUrl(uri)){
                return false;
            }
            if (reqObject instanceof ImageDownloadContent)
            {

                downloadContent downloadObject = (downloadContent)reqObject;
                Map reqHeader1 = downloadObject.getReqHeader();
                httpConnection.setHeaders(reqHeader1);

                // Extensions longer than five characters are dropped, so the hash key is built
                // without one: ".jpeg?x=1" has nine characters and becomes null.
                String fileExtension = getFileExtension(uri);
                if (fileExtension != null && fileExtension.length() > 5){
                    fileExtension = null;
                }
                imagePath = StorageUtil.getImagePath() + HttpUtils.buildHashKey(uri, fileExtension);
                // A cache hit answers at once with the stored path and skips the network.
                if (new File(imagePath).exists())
                {
                    resultCode = "0";
                    resultBundle.putString("image_uri", uri);
                    resultBundle.putString("image_path", imagePath);
                    return deliverResult(resultCode, resultBundle, callBack);
                }
            }

            // executeRequest either returns true or throws, so this branch runs whenever no
            // exception occurs.
            if (executeRequest(uri))
            {

                resultCode = "0";
                resultBundle.putString("image_uri", reqObject.getRequestURL());
                resultBundle.putByteArray("bytes", imageBytes);
                resultBundle.putString("downloadSize", totalSize);
                resultBundle.putString("image_path",imagePath);
                if (reqObject instanceof PartDownloadContent)
                {
                    resultBundle.putString("Flag",((PartDownloadContent)reqObject).get_flag());
                }
            }

        }
        catch (ConnectException ce)
        {
            // ConnectException is caught before its SocketException and IOException supertypes, so
            // it yields "-1" without an error report.
            resultCode = "-1";
            ce.printStackTrace();
        }
        catch (ClientProtocolException cpe)
        {
            resultCode = "-1";
            cpe.printStackTrace();
            String errorID = AppConstants.ERROR_CODE_PREFIX
                    + (AppConstants.ERROR_CODE_BASE + 7017);
            ErrorReporter.getInstance().report(HttpUtils.getContext(),
                    new ErrorInfo("Service", errorID, null), null, cpe);
        }
        catch (SocketException se)
        {
            resultCode = "-1";
            se.printStackTrace();
        }
        catch (IOException ioe)
        {
            // Any other IOException, including the short-read and size-mismatch errors thrown
            // below, is reported with code base plus 7005.
            resultCode = "-1";
            ioe.printStackTrace();
            String errorID = AppConstants.ERROR_CODE_PREFIX
                    + (AppConstants.ERROR_CODE_BASE + 7005);
            ErrorReporter.getInstance().report(HttpUtils.getContext(),
                    new ErrorInfo("Service", errorID, null), null, ioe);
            
        }
        catch (NullPointerException npe)
        {
            resultCode = "-1";
            npe.printStackTrace();
        }
        // Both success and failure reach the callback here, with resultCode "0" or "-1".
        return deliverResult(resultCode, resultBundle, callBack);
    }

    /**
     * Only downloadContent requests are queued; any other request, or a null handler, returns
     * false and its callback is never invoked.
     */
    public boolean sendRequest(NativeRequest reqObject,ICallBack callback) {
        Logger.debug("HttpImageDownQueue", "into HttpImageDownloadQueue");
        boolean isSuccess = false;
        Message message = Message.obtain();
        message.obj = callback;

        Bundle bundle = new Bundle();
        bundle.putSerializable("reqImage", reqObject);

        message.setData(bundle);
        if (reqObject instanceof downloadContent) {
            Logger.debug("HttpImageDownQueue", "request instance of downloadcontet");
            if (handler!= null) {
                isSuccess = handler.sendMessage(message);
            }
        } else {
            Logger.debug("dev_a", "request instance of downloadcontet fail");
        }
        return isSuccess;
    }

    /**
     * Runs a GET with 12000 ms (12 second) connect and read timeouts, then reads the body
     * according to requestType; types other than the two listed leave the body unread.
     */
    private boolean executeRequest(String phaUrl) throws IOException
    {

        httpConnection
                .setConnectTimeout(12000);
        httpConnection.setReadTimeout(
                12000);
        httpConnection.execute(phaUrl,HttpMethod.HTTP_GET,true);
        switch (requestType)
        {

        case DOWNLOAD_PART_CONTENT:
            readPartBody();
            break;
        
        case DOWNLOAD_IMAGE_HTTP:
            saveImageFile(phaUrl);
            
            break;
            
        default:
        }

        return true;
    }



    

    /**
     * Records the range and total size from Content-Range, then reads the body into imageBytes; it
     * always returns false, and executeRequest ignores the value.
     */
    private boolean readPartBody() throws IOException
    {
        String contentRange = httpConnection.getHeader("Content-Range");
        if (contentRange != null)
        {
            // For "bytes 0-99/500", lastIndexOf("bytes") is 0, so the substring runs from index 6
            // to the "/" at index 10, giving "0-99"; split("/") gives "500" as totalSize.
            rangeValue = contentRange.substring(contentRange.lastIndexOf("bytes")+6,contentRange.lastIndexOf("/"));
            String [] rangeStr=contentRange.split("/");
    		if (rangeStr.length > 1) {
    		    totalSize = rangeStr[1];
    		}
        }
        InputStream imageStream = httpConnection.getInputStream();
        
        // A non-positive requested length falls back to the response Content-Length; if that is
        // also missing, the stream is read to its end.
        if (contentLength <= 0)
        {
            // This local shadows the field. With a Content-Length header of 2048 the read stops
            // after 2048 bytes; a non-positive value lifts the limit to Integer.MAX_VALUE.
            int contentLength = StringUtils
                    .toInt(httpConnection
                            .getHeader(org.apache.http.protocol.HTTP.CONTENT_LEN));

            imageBytes = readUpTo(imageStream, contentLength > 0 ? contentLength : Integer.MAX_VALUE);
        }
        else
        {
            // A stream that ends before contentLength bytes arrive fails the read.
            imageBytes = readUpTo(imageStream, contentLength);
            if (imageBytes.length < contentLength)
            {
                imageStream.close();
                throw new IOException("Stream ended before requested length");
            }
        }
        imageStream.close();
        return false; 

    }

    /**
     * Reads until limit bytes or end of stream, whichever comes first, asking for at most
     * min(8192, remaining) per read so it never overshoots. For limit 10000 it asks for 8192 bytes
     * and then 1808; a limit of zero or less returns an empty array.
     */
    private static byte[] readUpTo(InputStream in, int limit) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int remaining = limit;
        int numRead;
        while (remaining > 0
                && (numRead = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1)
        {
            out.write(buffer, 0, numRead);
            remaining -= numRead;
        }
        return out.toByteArray();
    }
    
    /**
     * Streams the body to a temp file in the image directory, then renames it to the URL's hash
     * key with an extension chosen from the Content-Type and the URL; a length that differs from
     * Content-Length deletes the temp file and throws.
     */
    private boolean saveImageFile(String uri) throws IOException
    {

        InputStream imageStream = httpConnection.getInputStream();

        String typeString = httpConnection.getHeader(HTTP.CONTENT_TYPE);
        String sizeString = httpConnection.getHeader(HTTP.CONTENT_LEN);

        // For Content-Type "image/png" and a URL ending ".jpg", the subtype "png" is replaced by
        // ".jpg". An "html" subtype is kept as is, and a missing Content-Type also falls back to
        // the URL extension.
        String subType = getContentSubtype(typeString);
        if (subType != null && !"html".equals(subType))
        {
            subType = getFileExtension(uri);
        }
        if (subType != null && subType.equals("plain"))
        {
            subType = ".xml";
        }
        if (subType == null){
            subType = getFileExtension(uri);

        }
        if (subType != null && subType.length() > 5){
            subType = null;
        }
        // A failed mkdirs is only logged; createTempFile then fails with an IOException because
        // the directory does not exist.
        File imageDir = new File(StorageUtil.getImagePath());
        if (!imageDir.exists())
        {
            Logger.trace(logTag, "imagedir isn't exists");
            if (imageDir.mkdirs())
            {
                Logger.trace(logTag, "create ImageDir success");
            }
            else
            {
                Logger.debug(logTag, "create ImageDir fail");

            }
        }
        
  
        // Writing under a temp name first keeps a partial download from appearing under the cache
        // key that handleMessage checks for.
        File tempFile = File.createTempFile("_image", null, imageDir);

        FileOutputStream fileOutputStream = new FileOutputStream(tempFile,
                false);

        byte[] buffer = new byte[8192];

        int buf = 0;
        while ((buf = imageStream.read(buffer)) != -1)
        {
            fileOutputStream.write(buffer, 0, buf);
        }
        fileOutputStream.close();
        imageStream.close();

        boolean isSucceed = true;
        // The file is kept when its size equals Content-Length, or when no Content-Length
        // was sent.
        if(sizeString == null || "".equals(sizeString)
                || tempFile.length() == Long.parseLong(sizeString)) {
            // If the rename to the name with an extension fails, the name without one is tried; if
            // both fail, imagePath becomes null and the method still returns true.
            isSucceed = tempFile.renameTo(new File(StorageUtil.getImagePath()+ HttpUtils.buildHashKey(uri,subType)));
            imagePath = StorageUtil.getImagePath() + HttpUtils.buildHashKey(uri,subType);
            if(!isSucceed) {
                isSucceed = tempFile.renameTo(new File(StorageUtil.getImagePath()+ HttpUtils.buildHashKey(uri,null)));
                imagePath = StorageUtil.getImagePath() + HttpUtils.buildHashKey(uri,null);
                if(!isSucceed) {
                    Logger.info("dev_b", "rename fail ! mImageSavePath : " + imagePath);
                    imagePath = null;
                }
            }
        }else{
            tempFile.delete();
            throw new IOException("Image size does not match Content-Length");
        }
        return true;


    }

    /**
     * Clones the bundle before clearing the shared resultBundle, so the callback keeps the values.
     * A null callback is skipped and false is returned, but the bundle is still cleared.
     */
    protected boolean deliverResult(String resultCode, Bundle bundle, ICallBack back)
    {
        Bundle reqBundle = (Bundle) bundle.clone();
        final ICallBack callback = back;
        boolean isSuccess = false;
        if (callback!=null) {
            callback.onResponse(resultCode, null, reqBundle);
            isSuccess = true;
        }
        if (resultBundle != null)
        {
            resultBundle.clear();
        }

        return isSuccess;
    }

    /**
     * Takes the part after the first "/" of the media type and drops parameters: "image/png;
     * charset=x" gives "png"; a null type gives null.
     */
    private String getContentSubtype(String typeString)
    {
        String contentSubtype = null;
        if (typeString != null)
        {

            if (typeString.contains(";"))
            {
                contentSubtype = typeString.split(";")[0].split("/")[1];
            }
            else
            {
                contentSubtype = typeString.split("/")[1];
            }
        }

        return contentSubtype;
    }

    /**
     * Returns the URL text from its last dot, such as ".png" for ".../a.png"; any result that
     * contains "downloadChargeTemplate" becomes ".gzip".
     */
    private String getFileExtension(String uri)
    {
        if (uri == null || "".equals(uri))
        {
            return null;
        }
        String fileExtension = uri.substring(uri.lastIndexOf("."));
        if (fileExtension.contains("downloadChargeTemplate"))
        {
            fileExtension = ".gzip";
        }
        return fileExtension;
    }

    /**
     * Counts the entries in the image directory; returns zero when the directory is absent or
     * cannot be listed.
     */
    private int countCachedFiles()
    {
        // 取得图片缓存文件夹
        String imageCachePath = StorageUtil.getImagePath();

        File imageCacheDir = new File(imageCachePath);

        // 判断图片缓存文件夹是否存在
        if (imageCacheDir != null && imageCacheDir.isDirectory()
                && imageCacheDir.listFiles() != null)
        {
            return imageCacheDir.listFiles().length;
        }

        return 0;
    }
    
    /**
     * Sorts the cache entries with FileComparator and deletes from the start of the sorted array
     * until 500 remain; with 500 or fewer entries nothing is deleted.
     */
    public static void trimImageCache(String imageCachePath)
    {
        File cacheDir = new File(imageCachePath);
        // 最好删除一些Cache
        if (cacheDir.exists() && cacheDir.isDirectory())
        {
            File[] fileCached = cacheDir.listFiles();
            // 将List文件列表排序
            Arrays.sort(fileCached, new FileComparator());

            int length = fileCached.length;
            // 只保留500条图片缓存记录
            for (int i = 0; i < length - 500; i++)
            {
                fileCached[i].getName();
                fileCached[i].delete();
            }
        }

    }
}
