/*
 * Fetches and caches DRM tickets, the encrypted key payloads, per certificate ID. The fetch
 * methods first read the cached file, either under the per-user directory or the credict fallback.
 * When that is empty, they dispatch a signed /drmc/ticket request. onResponse stores the body in
 * the shared ticket field and sets resultCode. The fetch methods check ticket and resultCode
 * directly after requestTicket returns, and callers read resultCode through getResultCode after a
 * fetch. certId, ticket and resultCode are instance fields shared by all callers of the singleton.
 */
package com.obletec.bplusc.drm;

import android.os.Looper;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.core.callback.HttpObserver;
import com.obletec.bplusc.drm.net.HttpRequest;
import com.obletec.bplusc.drm.net.HttpResponse;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

/**
 * 消息票据服务
 * 
 */
public class TicketService implements HttpObserver {
    private static TicketService instance;

    private final String tag;

    /**
     * Set by each fetch or load method; readTicketFile, requestTicket and signRequest all read it,
     * so it must be set before they run.
     */
    private String certId;

    /**
     * Holds the latest ticket read from file or received in a response, or the no-order-relation
     * marker bytes; the fetch methods return it.
     */
    private byte[] ticket;

    /**
     * Holds 401 from an HTTP 401, the server result, 104 on timeout, 90 or 91 on a signature
     * status, 1 on other statuses, or 2 set by the fetch methods on failure; it changes only in
     * onResponse and those failure branches.
     */
    private int resultCode;

    private TicketService() {
        tag = "TicketService";

        DrmService.initDirectories();
    }

    public static TicketService getInstance() {
        if (instance == null) {
            instance = new TicketService();
        }
        return instance;
    }

    /**
     * With isOfflineData true, a request is made when online, and the file is read only if the
     * field is still empty. With false, the file is read first. On a miss, a worker thread makes
     * up to three network attempts; the main thread makes none. For example: attempt 0 fails, wait
     * 4 s; attempt 1 fails, wait 6 s; attempt 2 fails and the loop ends with resultCode 2. A 401
     * returns null at once.
     */
    public byte[] fetchTicket(String certId, boolean isOfflineData) {
        this.certId = certId;
        if (isOfflineData) {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                requestTicket(2);
            }
            if (ticket == null || ticket.length == 0) {
                ticket = readTicketFile();
            }
        } else {
            ticket = readTicketFile();
            if (ticket == null || ticket.length == 0) {
                Logger.debug(tag, "Request DRM Data");
                // 非主线程时循环请求ticket，直到成功或网络不可用，最多3次
                if (Thread.currentThread() != Looper.getMainLooper()
                        .getThread()) {
                    for (int i = 0; i < 3; i++) {
                        if (NetworkManager.getInstance().isNetworkAvailable()) {
                            requestTicket(2);
                            if (ticket == null || ticket.length == 0) {

                                if (resultCode == 401){
                                    return null;
                                }

                                if (i == 0) {
                                    try {
                                        Logger.warn(tag,
                                                "get ticket failed! will do the first retry after 4s!");
                                        Thread.sleep(4000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else if (i == 1) {
                                    try {
                                        Logger.warn(tag,
                                                "get ticket failed! will do the second retry after 6s!");
                                        Thread.sleep(6000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Any failure other than 401 is reported as 2, replacing the
                                // server's own result code.
                                if (resultCode != 2) {
                                    resultCode = 2;
                                }
                            } else {
                                break;
                            }
                        } else {
                            Logger.warn(tag,
                                    "net isnot connected , stop get ticket");
                            if (resultCode != 2) {
                                resultCode = 2;
                            }
                            break;
                        }
                    }
                }
            }

        }

        return ticket;
    }

    /**
     * Same as fetchTicket, but it makes a single network attempt with no wait and no main-thread
     * check.
     */
    public byte[] fetchTicketOnce(String certId, boolean isOfflineData) {
        this.certId = certId;
        if (isOfflineData) {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                requestTicket(2);
            }
            if (ticket == null || ticket.length == 0) {
                ticket = readTicketFile();
            }
        } else {
            ticket = readTicketFile();
            if (ticket == null || ticket.length == 0) {
                Logger.debug(tag, "Request DRM Data");
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    requestTicket(2);
                } else {
                    Logger.warn(tag, "net isnot connected , stop get ticket");
                    if (resultCode != 2) {
                        resultCode = 2;
                    }
                }
                if (ticket == null || ticket.length == 0) {
                    if (resultCode == 401){
                        return null;
                    }
                    if (resultCode != 2) {
                        resultCode = 2;
                    }
                }
            }
        }
        return ticket;
    }
    
    /**
     * Reads only the cached file, without network access and without touching resultCode.
     */
    public byte[] loadTicket(String certId) {
        this.certId = certId;
        
        ticket = readTicketFile();
            
        return ticket;
    }

    /**
     * 请求消息票据
     * 
     * @param category 请求类型
     */
    private void requestTicket(int category) {
        // Every call site passes category 2. The headers carry a fresh random nonce, the user ID,
        // the certificate ID and a digest from signRequest over the same values.
        StringBuffer urlBuffer = new StringBuffer(AppConfig.getDownloadHost());
        urlBuffer.append("/drmc/ticket");

        int nonce = newNonce();
        String[] reqHeaders = new String[] {
                "requesttype", String.valueOf(category),
                "Nonce", String.valueOf(nonce),
                "user-id", AppSettings.getUserId(),
                "CID", certId,
                "ReqDigest", new String(signRequest(category, nonce))
        };
        
        HttpRequest request = new HttpRequest(urlBuffer.toString(), reqHeaders, this);
        request.requestType = category;
        RequestDispatcher.getInstance().dispatch(request);
    }

    /**
     * Removes both the ticket file and the .rk key file DrmService caches for the same
     * certificate, so the next getCeKey must obtain and decode both again.
     */
    public static void deleteTicketFiles(String certId) {
        String fullPath = DrmService.getCacheDir() + certId;

        File file = new File(fullPath);
        
        /* RegCode文件 */
        File regCodeFile = new File(fullPath + ".rk");        
        try {
            if (file.exists()) {
                file.delete();                
            }
            
            if (regCodeFile.exists()) {
                regCodeFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the cache directory if needed, then deletes and recreates the file so the new ticket
     * fully replaces the old one.
     */
    public static void saveTicketFile(String certId, byte[] ticket){
        String fullPath = DrmService.getCacheDir() + certId;                

        File dir = new File(DrmService.getCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(fullPath);
        try {
            if (file.exists()){
                file.delete();
            }
            file.createNewFile();
            FileOutputStream output = new FileOutputStream(file, false);
            output.write(ticket);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * If the per-user file is missing, it reads the same name under the credict directory and
     * moves that file into the per-user directory. It returns null when neither exists. A single
     * read call fills a buffer sized to the file.
     */
    private byte[] readTicketFile() {
        String fullPath = DrmService.getCacheDir() + this.certId;                
                        
        File file = new File(fullPath);
        byte[] buff = null;
        
        int realLen = 0;

        try {
            FileInputStream input;
            if (file.exists()) {
                buff = new byte[(int) file.length()];
                input = new FileInputStream(file);
                realLen = input.read(buff);
                input.close();
            } else {
                String oldFilePath = "/data/data/com.norvovik.client/meb/credict/" + certId;
                file = new File(oldFilePath);
                if (!file.exists()){
                    return buff;
                } else {
                    buff = new byte[(int) file.length()];
                    input = new FileInputStream(file);
                    realLen = input.read(buff);
                    input.close();
                    file.renameTo(new File(fullPath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info(tag,"getDrmData End data len is: " + buff.length +
                " RealLen is : " + realLen);
        return buff;
    }

    /**
     * Digest input is category + nonce + appVersion + userId + certId + appKey, joined as text;
     * for example, category 2 and nonce -15 start the string with "2-15".
     */
    private byte[] signRequest(int category, int nonce) {
        StringBuffer buffer = new StringBuffer(String.valueOf(category));
        buffer.append(nonce);
        buffer.append(AppConfig.getAppVersion());
        buffer.append(AppSettings.getUserId());
        buffer.append(certId);
        buffer.append(AppConfig.getAppKey());

        return CryptoHelper.getInstance().digest(buffer.toString().getBytes());
    }

    @Override
    public void onResponse(HttpResponse response) {
        Logger.debug(tag,"response.status" + response.status);

        // A 401 only sets resultCode and returns before status handling, leaving ticket unchanged.
        if (response.httpCode == 401) {
            resultCode = response.httpCode;
            return;
        }

        switch (response.status) {
            case 0:
            case 1:
                if (response.resultMsg != null) {
                    resultCode = Integer.parseInt(response.resultMsg);
                    if (resultCode != 0) {
                        // A server result of 2, or a body equal to the marker text, replaces
                        // ticket with the marker that DrmService.getCeKey checks with bytesEqual;
                        // other non-zero results leave ticket as it was.
                        if (resultCode == 2 || 
                        		(response.body != null && bytesEqual(response.body, "Order Relation doesn't exist".getBytes()))) {
                            // 订购关系不存在时，以固定内容标记ticket
                        	ticket = "Order Relation doesn't exist".getBytes();
                        }
                        Logger.debug(tag,"resultCode != 0: " + response.resultMsg);
                        break;
                    }
                }
                // Reached for status 0 or 1 when resultMsg is null or "0"; the body becomes the
                // ticket.
                ticket = response.body;
                break;
            case 11:
                Logger.debug(tag,"HttpObserver.TIMEOUT");
                resultCode = 104;
                break;
            case 2:
                if (response.signCode != 10
                        && response.signCode != 0) {
                    resultCode = 90;
                } else {
                    resultCode = 91;
                }
                String tagName = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 8);
                String errMsg = "TicketService.response() entered: sign=" + response.signCode;
                ErrorReporter.getInstance().report(LocalMainActivity.getInstance().getApplicationContext(), new ErrorInfo("Service", tagName, null), null, errMsg);
                break;
            default:
                resultCode = 1;
                break;
        }
    }

    /**
     * Compares byte by byte and returns false on a length mismatch or the first differing byte;
     * neither array may be null.
     */
    public boolean bytesEqual(byte[] b1, byte[] b2) {
        boolean equal = false;
        int length = b1.length;
        if (length == b2.length) {
            for (int i = 0; i < length; i++) {
                if (b1[i] != b2[i]) {
                    return equal;
                }
            }
            equal = true;
        }
        return equal;
    }

    /**
     * A new SecureRandom is made per call; the nonce may be any int, including negative values.
     */
    public int newNonce() {
        SecureRandom random = new SecureRandom();
        return random.nextInt();
    }

    public int getResultCode() {
        return resultCode;
    }
}
