/*
 * Fetches listen-book parts into memory over one shared connection. sendRequest packs the request
 * under "reqImage" with its callback as message.obj. handleMessage applies the request's headers
 * and requested length, then executeRequest runs a GET and readPartBody collects the body and the
 * Content-Range total. dispatchResult passes resultBundle to the stored callback. Failures send
 * "-1" along the same path.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PartDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.httpservice.aidl.ICallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Listen-book part downloads. Each queued message carries its own callback, which is set on the
 * callBack field when that message is handled.
 */
public class PartContentQueue extends BaseQueue
{
    /**
     * Created with factory type 0 and reused for every message.
     */
    private HttpConnection  httpConnection;
    private byte[]          dataBytes;
    /**
     * Requested byte count copied from each DOWNLOAD_PART_LISTENBOOK request; zero or less falls
     * back to the response Content-Length.
     */
    private int             contentLength;
    private RequestType     requestType;
    /**
     * Text after "/" in Content-Range: for "bytes 0-99/500" it is "500".
     */
    private String          totalSize;
    private ICallBack       callBack;
    private Bundle          resultBundle;
    private String          resultCode;
    public static PartContentQueue instance;
    private final String    logTag = "HttpPartContentQueue"; 
    
    private PartContentQueue()
    {
        super("PART_CONTENT_QUEUE");

        httpConnection = HttpConnectionFactory.create(0,
                HttpUtils.getContext());
        resultBundle = new Bundle();
    }
    
    public static PartContentQueue getInstance()
    {
        if (instance == null)
        {   
            instance = new PartContentQueue();
        }
        return instance;
    }

    /**
     * Handles one listen-book request. There is no URL check or cache lookup here, and every path
     * through the try ends in dispatchResult.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.debug(logTag, "into ImageQueue callback");
        Bundle bundle = msg.getData();
        NativeRequest reqObject = (NativeRequest)bundle.getSerializable("reqImage");
        callBack = (ICallBack) msg.obj;
        
        // req_id lets the caller match this response to its request.
        resultBundle.putLong("req_id", reqObject.getmReq_Id());
        
        requestType = ((NativeRequest) reqObject).getRequestMsgType();

        if(reqObject instanceof downloadContent){
            downloadContent downloadObject = (downloadContent)reqObject;
        
        switch (requestType) {
        case DOWNLOAD_PART_LISTENBOOK:
        	// When the header map is non-empty, its "Range" value is echoed back in the result;
        	// the same headers then go onto the shared connection.
        	Map reqHeader = downloadObject.getReqHeader();
            if (reqHeader.size() > 0) {
                resultBundle.putString("Range", (String) reqHeader.get("Range"));
            }
            httpConnection.setHeaders(reqHeader);
            contentLength = downloadObject.getmDownloadContentLength();
        	break;

        default:
           break;
        }
        }

        try
        {

            String uri = reqObject.getRequestURL();

            if (executeRequest(uri))
            {

                resultCode = "0";
                // The request URL is stored under a directory-path string used as the key, not
                // under "image_uri".
                resultBundle.putString("/data/data/com.norvovik.client/cache/images/",
                		reqObject.getRequestURL());
                resultBundle.putByteArray("bytes",
                		dataBytes);
                resultBundle.putString("downloadSize",
                		totalSize);
                if (reqObject instanceof PartDownloadContent)
                {
                    resultBundle.putString("Flag",
                                           ((PartDownloadContent)reqObject).get_flag());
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
            // Other I/O failures, including the short read thrown by readPartBody, are reported
            // with code base plus 7005.
            resultCode = "-1";
            ioe.printStackTrace();
            String errorID = AppConstants.ERROR_CODE_PREFIX
                    + (AppConstants.ERROR_CODE_BASE + 7005);
            ErrorReporter.getInstance().report(HttpUtils.getContext(),
                    new ErrorInfo("Service", errorID, null), null, ioe);
            
        }
        catch (Exception e)
        {
            // Any remaining exception from inside the try still gives "-1" to the callback.
            resultCode = "-1";
            e.printStackTrace();
        }
        return dispatchResult(resultCode, resultBundle);
    }

    /**
     * Queues only downloadContent requests and records their type at once; any other request
     * returns false and is never answered.
     */
    public boolean sendRequest(NativeRequest reqObject,ICallBack callback) {
        Logger.debug(logTag, "into HttpPartContentQueue");
        boolean isSuccess = false;
        Message message = Message.obtain();
        message.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putSerializable("reqImage", reqObject);

        message.setData(bundle);
        if (reqObject instanceof downloadContent) {
            Logger.debug(logTag, "request instance of downloadcontet");
            requestType = ((downloadContent) reqObject).getRequestMsgType();
            isSuccess = handler.sendMessage(message);
        } else {
            Logger.debug("dev_a", "request instance of downloadcontet fail");
        }
        return isSuccess;
    }

    /**
     * Runs a GET with 12000 ms connect and read timeouts, then reads the body; returns true unless
     * an exception is thrown.
     */
    private boolean executeRequest(String phaUrl) throws IOException
    {
        httpConnection
                .setConnectTimeout(12000);
        httpConnection.setReadTimeout(
                12000);
        httpConnection.execute(phaUrl,HttpMethod.HTTP_GET,true);
        readPartBody();
        return true;
    }

    /**
     * Only the total size is taken from Content-Range here; the range itself is not kept. It
     * always returns false, and executeRequest ignores the value.
     */
    private boolean readPartBody() throws IOException
    {
        String contentRange = httpConnection.getHeader("Content-Range");
        if (contentRange != null)
        {
            String [] rangeStr=contentRange.split("/");
    		if (rangeStr.length > 1) {
    		    totalSize = rangeStr[1];
    		}
        }
        InputStream imageStream = httpConnection.getInputStream();
        
        // A missing or zero Content-Length reads the stream to its end.
        if (contentLength <= 0)
        {
            // With Content-Length 4096 the read stops at 4096 bytes; a non-positive value lifts
            // the limit to Integer.MAX_VALUE.
            int contentLength = StringUtils
                    .toInt(httpConnection
                            .getHeader(org.apache.http.protocol.HTTP.CONTENT_LEN));
            dataBytes = readUpTo(imageStream, contentLength > 0 ? contentLength : Integer.MAX_VALUE);
        }
        else
        {
            // A stream that ends before contentLength bytes arrive fails the read.
            dataBytes = readUpTo(imageStream, contentLength);
            if (dataBytes.length < contentLength)
            {
                imageStream.close();
                throw new IOException("Stream ended before requested length");
            }
        }
        imageStream.close();

        return false;
    }

    /**
     * Same bounded read as the one in ImageDownloadQueue: it stops at limit bytes or end of stream
     * and never asks for more than remaining.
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
     * Passes resultBundle itself, not a copy, to the callback taken from the current message; a
     * null callback throws NullPointerException here, outside handleMessage's try.
     */
    @Override
    protected boolean dispatchResult(String resultCode, Bundle bundle)
    {
        callBack.onResponse(resultCode, null, bundle);
        return true;
    }

}
