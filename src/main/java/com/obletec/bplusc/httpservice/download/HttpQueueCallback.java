/*
 * Sends queued HTTP requests and passes each result back to the client. Message code 1 hands the
 * request to DownloadContentService. Every other code sends the request through one shared
 * HttpConnection and copies the response headers into resultBundle and resultCode. The body is
 * then either gunzipped into a cache file or handed to MultipartParser. The parser calls back into
 * notifyCallbackWithBundle once per part, so resultBundle, resultCode, action and requestUrl are
 * instance state shared with it and reset for every message. Results reach the client through the
 * ICallBack carried in msg.obj, with an empty code reported as "-1".
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.connection.ContentType;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getPartContent;
import com.obletec.bplusc.presenter.nativerequest.getVerifications;
import com.obletec.bplusc.presenter.nativerequest.subscribeContent4;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpQueueCallback implements Handler.Callback{

    /**
     * Created afresh for each message. MultipartParser adds filename and isXML to it and clones it
     * for each part, so it must stay the same object while a multipart body is being read.
     */
    Bundle resultBundle;
    
    /**
     * One connection is created per callback instance and reused for every message. The headers
     * and body set by sendRequest, and the response read afterwards, belong only to the latest
     * request, so messages must be handled one at a time.
     */
    private HttpConnection connection = HttpConnectionFactory.create(0, HttpUtils.getContext());
    /**
     * Holds the value of the "result-code" header, or "-1" after a failure. Both notify methods
     * send an empty value as "-1".
     */
    String resultCode;
    /**
     * Simple class name of the current request. It chooses the header rules in addLoginHeaders and
     * the cache file name in saveResponseToFile.
     */
    String action = null;
    /**
     * Full URL of the latest request. MultipartParser hashes it to name the cache files of
     * non-image parts.
     */
    String requestUrl = null;
    
    private ICallBack callback;

    @Override
    public boolean handleMessage(Message msg) {
        
        Bundle bundle = msg.getData();
        // Starts each message with a new bundle and an empty code, so nothing from the previous
        // request leaks into this reply.
        resultBundle = new Bundle();
        resultCode = "";
  
        // The callback is taken before the null check, so a later notify always goes to this
        // message's client.
        callback = (ICallBack) msg.obj;
        if(bundle == null){
            // A message without a data bundle gets no reply at all.
            return false;
        }
        NativeRequest requestInfo = (NativeRequest)bundle.getSerializable("reqInfo");
        switch(msg.what) {
        // Download requests go to DownloadContentService as an intent extra and are not answered
        // through the callback here.
        case 1://download
            Intent intent = new Intent(HttpUtils.getContext(), DownloadContentService.class); 
            intent.putExtra("download", requestInfo);
            HttpUtils.getContext().startService(intent);
            return true;
        default:
                Class theClass = requestInfo.getClass();
                // action must be set before sendRequest, because addLoginHeaders reads it while
                // building the headers.
                action =  theClass.getSimpleName();
                resultBundle.putLong("req_id",requestInfo.getmReq_Id());
                resultBundle.putSerializable("reqInfo", requestInfo);
           
            if(sendRequest(requestInfo)){
                
                String contentLength = connection.getHeader("Content-Length");
                String result_code = connection.getHeader("result-code");
                if(result_code != null){
                    resultCode = result_code;
                }
                String tokenId = connection.getHeader("tokenId");
                // The token is passed on only for authenticate4 responses, and only when it is
                // non-empty.
                if(action != null && "authenticate4".equals(action)){
                    if(tokenId != null && !"".equals(tokenId)){
                        resultBundle.putString("tokenId", tokenId);
                    }
                }

                String xCounter = connection.getHeader("x-obletec-counter");
                String resultMsg = connection.getHeader("x-result-msg");

                String _visitorMsisdn = connection.getHeader("visitorMsisdn"); 
                Logger.debug("rk.b", "[HttpQueueCallback] _visitorMsisdn =" + connection.getHeader("visitorMsisdn")); 
                if (_visitorMsisdn != null && !"".equals(_visitorMsisdn)) { 
                    AppSettings.setVisitorMsisdn(_visitorMsisdn); 
                } 
                
                String str = connection.getHeader("Set-Cookie"); 
                // Stores the session id from Set-Cookie, if one is found, before the reply is
                // built.
                saveSessionId(str);

                // Either value may be null; it is put into the bundle as it is.
                resultBundle.putString("resultMsg", resultMsg);
                resultBundle.putString("msisdn", _visitorMsisdn);

                try{
                    if("9004".equals(result_code))  // 9004: Counter invalid
                    {
                        // A counter of zero or more is stored as sent. Any negative result resets
                        // the stored counter to 0 and clears the isim.
                        int counter = StringUtils.toInt(xCounter);
                        if (counter >= 0) 
                        {
                            PhoneState.getInstance().storeCounter(counter);
                        } 
                        else 
                        {
                            //if the wap-counter is not corrected, reset the counter and the isim information.
                            
                            //first: reset counter as zero
                            PhoneState.getInstance().storeCounter(0);
                            
                            //second: reset isim information, that is change isim as ""
                            PhoneState.getInstance().storeIsim("");
                        }
                    }
                    else if("6000".equals(result_code))
                    {
                        PhoneState.getInstance().checkNetworkAvailable();
                    }
                }
                catch(Exception e)
                {
                    // Failures while updating phone state are only printed, so the reply is still
                    // sent.
                    e.printStackTrace();
                }

                this.resultBundle.putString("reqInterfaceName", this.action);
                // A body is read only when Content-Length parses to a positive number. Otherwise
                // the reply carries the header values alone.
                if (StringUtils.toInt(contentLength) > 0) {
                    if ((requestInfo instanceof getPartContent)
                            || (requestInfo instanceof subscribeContent4)
                            || (requestInfo instanceof getVerifications) ) {
                        // The parser sends one callback per part and reports its own failures, so
                        // this path returns without reaching notifyCallback below.
                        handleMultipartResponse();
                        return false;
                    }
                    // Any other body is stored as a cache file. A failed write turns the code into
                    // "-1", but the callback still fires.
                    if(!saveResponseToFile(theClass.getSimpleName(), String.valueOf(requestInfo.getmReq_Id()),requestInfo.getCustomSuffix())) {
                        resultCode = "-1";
                    }
                }
            } else {
                // Whenever sendRequest returns false, the code ends up as "-1", whatever it held
                // before.
                if (resultCode != null && "".equals(resultCode)) {
                    resultCode = "-1";
                } else {
                    resultCode = "-1";
                }
                Logger.error("mira", "resultCode is " + resultCode + " action is " + action);
            }

            // Reached for every outcome that is not multipart, whether it succeeded or failed.
            notifyCallback();
        }
    
        return false;
    }
    
    /**
     * Sets the headers, URL and body on the shared connection and runs it. It returns what execute
     * returns. If one of the caught exceptions is thrown, it sets resultCode to "-1", files an
     * error report with a code for that exception type, and returns false.
     */
    private boolean sendRequest(NativeRequest request) {
        boolean result = true;
        Map map = request.getReqHeader();
        if(map != null){
            // Login headers are changed inside the request's own map before the map is given to
            // the connection.
            addLoginHeaders(map);
        }
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(12000); 
        if(map != null){
            connection.setHeaders(map);
        }
        String xmlParam = request.getXMLParam();
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(AppConfig.getPortalApiUrl());
        String item = request.getRequestURL() == null ? "" : request.getRequestURL();
        sb.append(item);
        requestUrl = sb.toString();
        // A body is attached only when the request supplies XML parameters.
        if(xmlParam != null){
            connection.setBody(ContentType.APPLICATION_XML, xmlParam);
        }
        try {
            result = connection.execute(requestUrl, request.getRequestType(), true);
            return result;
        }catch (SocketTimeoutException e) {
            resultCode = "-1";
            e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7003);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
        } catch (ConnectTimeoutException e) {
            resultCode = "-1";
            e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7004);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
        } catch (ClientProtocolException e) {
            resultCode = "-1";
            e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7017);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
        } catch (IOException e) {
            resultCode = "-1";
            e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, e);
        }
        return false;
    }
    
    /**
     * Changes the login headers according to the current action and the stored login type.
     */
    private void addLoginHeaders(Map map)
    {
        int loginType = LoginModel.getInstance(HttpUtils.getContext()).getLoginType();
        // The stored login type is used only when the request has not set its own.
        if(!map.containsKey("x-obletec-login-type"))
            map.put("x-obletec-login-type", String.valueOf(loginType));

        // For authenticate4, an existing user-id header is replaced by one of two fixed ids. Which
        // one depends on whether the stored login type is 4.
        if(map.containsKey("user-id"))
        {
            if("authenticate4".equalsIgnoreCase(action))
            {
                if(loginType == 4){
                    map.put("user-id", "00001");
                }else{
                    map.put("user-id", "00000");
                }
            }
        }

        // The account actions listed here force the login type to "3". getSMSVerifyCode leaves the
        // map as it is. Only "register" is matched case-sensitively.
        if("register".equals(action)){
            map.put("x-obletec-login-type", "3");
        }else if("getMySecurityQuestion".equalsIgnoreCase(action)){
            map.put("x-obletec-login-type", "3");
        }else if("validateMySecurityQuestion".equalsIgnoreCase(action)){
            map.put("x-obletec-login-type", "3");
        }else if("setMySecurityQuestion".equalsIgnoreCase(action)){
            map.put("x-obletec-login-type", "3");
        }else if("modifyPassword".equalsIgnoreCase(action)){
            map.put("x-obletec-login-type", "3");
        }else if("getSMSVerifyCode".equalsIgnoreCase(action)){

        }else if("resetPassword".equalsIgnoreCase(action)){
            map.put("x-obletec-login-type", "3");
        }else{
            // For all other actions, an existing msisdn header is blanked unless the stored login
            // type is 3 or 4.
            if(map.containsKey("x-obletec-msisdn")){
                if(!(loginType == 3 || loginType == 4 )){
                    map.put("x-obletec-msisdn", "");
                }
            }
            // The header value is checked, not the stored type. A request that set its own "4"
            // gets the stored msisdn even if the stored type differs.
            String value = (String)map.get("x-obletec-login-type");
            if("4".equals(value)) {
                map.put("x-obletec-msisdn", AppSettings.getMsisdn());
            }
            // For stored type 3, the msisdn is filled only when a user msisdn is stored. Otherwise
            // the request's own value remains.
            if(loginType == 3){
                if(AppSettings.hasUserMsisdn()){
                    map.put("x-obletec-msisdn", AppSettings.getMsisdn());
                }
            }

        }
        
    }
    
    /**
     * 读取响应保存到文件并解压
     * return boolean
     */
    private boolean saveResponseToFile(String reqInterfaceName, String reqId, String customSuffix) {
        // The body is read as gzip and unpacked into a file in the response cache. For example,
        // the names "X", "12" and an empty suffix give "X_12.xml". Any IOException makes the
        // method return false and files an error report.
        InputStream is = null;
        GZIPInputStream zis = null;
        FileOutputStream fos = null;
        boolean result = true;

        try {
            is = connection.getInputStream();
            zis = new GZIPInputStream(is);
            File dir = new File(StorageUtil.getResponseCachePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            StringBuilder target = new StringBuilder(StorageUtil.getResponseCachePath()).append(
                    reqInterfaceName);
            if (!StringUtils.isEmpty(reqId)) {
                target.append("_").append(reqId);
            }
            if (!StringUtils.isEmpty(customSuffix)) {
                target.append("_").append(customSuffix);
            }
            target.append(".xml");

            File file = new File(target.toString());
            if (!file.exists()) {
                file.createNewFile();
            }
            // false truncates any earlier cache file of the same name, so the newest response
            // replaces it.
            fos = new FileOutputStream(file, false);
            byte[] cache = new byte[8192];
            int len = -1;
            // Copies in blocks of 8192 bytes until the gzip stream ends.
            while ((len = zis.read(cache)) != -1) {
                fos.write(cache, 0, len);
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE
                    + 7005);
            ErrorReporter.getInstance().report(HttpUtils.getContext(),
                    new ErrorInfo("Service", errorCode, null), null, e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (zis != null) {
                    zis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE
                        + 7005);
                ErrorReporter.getInstance().report(HttpUtils.getContext(),
                        new ErrorInfo("Service", errorCode, null), null, e);
            }
        }

        return result;
    }

    // Notify callback with bundle
    boolean notifyCallbackWithBundle(Bundle bundle) {
        // MultipartParser calls this once per part, passing a clone of resultBundle. An empty code
        // becomes "-1". The method always returns true.
        String responseStatus = new String(resultCode);
        if (callback != null) {
            if ("".equals(responseStatus)) {
                responseStatus = "-1";
            }
            callback.onResponse(responseStatus, null, bundle);
        }
        return true;
    }
    
    // Notify callback
    final boolean notifyCallback() {
        if (callback != null) {
            // Sends the shared resultBundle. It is used for single replies and for failures of
            // multipart handling.
            callback.onResponse("".equals(resultCode) ? "-1" : resultCode, null, resultBundle);
        }
            
        return true;
    }
    
    /**
     * Splits a Content-Type value on ";" and returns the untrimmed text after "=" in the last
     * "boundary" parameter. For example, "multipart/mixed; boundary=abc" gives "abc". It returns
     * null when there is none.
     */
    private String parseBoundary(String str)
    {
        String boundary=null;
        
        String[] tokens=str.split(";");
        String[] kV;
        
        for(int i=0; i<tokens.length; i++) 
        {
            kV=tokens[i].split("=");
            if (kV[0].trim().equals("boundary")) 
            {
                boundary=kV[1];
            }
        }
        return boundary;
    }
    
    //获取网络数据
    private void handleMultipartResponse() {
        // Gives the body to MultipartParser with the delimiter "--" plus the header's boundary.
        // The parser reports each part. An absent stream, an absent length or a "0" length gives a
        // single "-1" reply, and so does any exception.
        InputStream ins = null;
        MultipartParser parser;
        try {
            parser = new MultipartParser(this);
            ins = connection.getInputStream();
            String contentLength = connection.getHeader("Content-Length");
            if (ins != null && contentLength != null && !"0".equals(contentLength)) {
                String contentType = connection.getHeader("Content-Type");
                String boundary = null;
                if (contentType != null) {
                    boundary=parseBoundary(contentType);
                }
                parser.boundary="--"+boundary;
                parser.readStream(ins);
            } else {
                resultCode = "-1";
                notifyCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = "-1";
            notifyCallback();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    String errorCode = AppConstants.ERROR_CODE_PREFIX
                            + (AppConstants.ERROR_CODE_BASE + 7005);
                    ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null,
                            e);
                }
            }
        }
    }
    public void saveSessionId(String str) { 
        // The match is case-insensitive and stops at the first ";". For example, "JSESSIONID =
        // abc; Path=/" stores "abc". An id that is not followed by ";" is not matched, and the
        // stored id stays as it was.
        Pattern pattern = Pattern.compile("JSESSIONID\\s*=\\s*(.*?);", Pattern.CASE_INSENSITIVE);
        
        if (str != null && str.length() != 0) { 
            Matcher matcher = pattern.matcher(str); 
            if(matcher.find()) { 
                AppSettings.setSessionId(matcher.group(1)); 
            } 
        } 
    } 
}
