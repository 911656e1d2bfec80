/*
 * Base for presenters that turn a Bundle of parameters into a NativeRequest and hand it to a bound
 * NativeService together with a per-presenter callback. connectService must run first to bind the
 * service. Until the binding exists, requests and callbacks are parked in shared static lists.
 * Each send stamps a millisecond timestamp as the request id, which the caller gets back.
 * Subclasses name the request class, may adjust the parameters, and handle answers in onResult. A
 * cached XML response can be read once from a path built from the request class, id and suffix.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.NativeService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *
 * 所有UI业务调用的基类，其他的所有业务请求类都应继承此类
 * 使用方法：
 * AbsPresenter presenter = new XXXPresenter(context, handler);
 * presenter.sendRequestWithBundle(params);
 *
 */

public abstract class AbsPresenter
{
    /**
     * Shared by every presenter; while it is null, sends are queued instead of dispatched.
     */
    protected static NativeService nativeService;
    /**
     * Parallel to pendingCallBacks: both are appended together, so index i in each belongs to the
     * same send.
     */
    static List pendingRequests = new ArrayList();
    static List pendingCallBacks = new ArrayList();
    public static boolean debugEnabled = false;
    
    protected Handler handler;
    protected NativeRequest request;
    protected ICallBack callBack;
    /**
     * Holds the id of the most recent send and is returned by every send method; it stays 0 until
     * the first send.
     */
    protected long requestId;
    protected List requestHistory = new ArrayList();
    
    private static Context appContext;
    
    /**
     * 连接服务
     * 应用调用此类方法前，必须在入口activity调用此法，
     * 绑定本地service
     * @param context
     */
    public static final void connectService(final Context context)
    {
        // Runs on every call, even when the service is already bound.
        HttpUtils.init(context);
        // 首先检查是否已经绑定上service
        if (nativeService == null)
        {
            // 请求绑定native service
            context.bindService(new Intent(NativeService.class.getName()).setPackage(context.getPackageName()), 
                    serviceConnection, Context.BIND_AUTO_CREATE);
            // Stored only when a binding is requested.
            appContext = context;
        }
    }
    
    
    public AbsPresenter(final Context context, Handler handler)
    {
        this.handler = handler;
        // One callback per presenter, reused for every send until release clears it.
        callBack = new PresenterCallBack(this);
    }
    
    public final long sendRequest()
    {
        return sendRequestWithBundle(new Bundle());
    }
    
    public final long sendRequest(Bundle requestParams) { return sendRequestWithBundle(requestParams); }
    public final long request(Bundle requestParams) { return sendRequestWithBundle(requestParams); }
    public final long a(Bundle requestParams) { return sendRequestWithBundle(requestParams); }
    public final void cancel() { cancelRequest(); }
    public final void destroy() { release(); }

    public final long sendRequestWithBundle(Bundle requestParams)
    {
        return sendRequestInternal(requestParams, false);
    }
    
    /**
     * 内部发送请求接口
     * 服务未绑定时，请求与回调被放入缓存队列
     *
     * @param requestParams
     * @param mustSend    为true时通过processRequest发送
     */
    protected final long sendRequestInternal(Bundle requestParams,
            boolean mustSend)
    {
        // With no request name nothing is sent, and the previous id (0 if none) is returned
        // unchanged.
        if (StringUtils.isEmpty(getRequestName()))
        {
            return requestId;
        }
        // 生成新的请求ID
        recordStartTime();
        
        // For example, package "a.b" and name "Login" give "a.b.Login"; that class needs a public
        // no-argument constructor.
        final String requestClassName = HttpUtils.getNativeRequestPackage() 
            + "." + getRequestName();
        NativeRequest refreq = null;
        Bundle pagams = null;
        try
        {
            // On failure refreq stays null, so the request setup below throws and is caught, req
            // stays null, nothing is sent, but a fresh id is still returned.
            refreq = (NativeRequest) Class.forName(requestClassName)
                    .newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Null parameters stay null and reach prepareParams and setRequestParams as null.
        if (requestParams != null)
        {
            // 复制请求参数
            pagams = (Bundle) requestParams.clone();
        }
        
        // 对请求参数进行整理
        prepareParams(pagams);
        
        // 复制请求进行传输
        NativeRequest req = null;
        try
        {
            request = refreq;
            request.setmReq_Id(requestId);
            request.setRequestParams(pagams);
            // The clone is what gets sent or queued; the field keeps the uncloned object, which
            // retryRequest later resends.
            req = (NativeRequest) request.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if (req != null)
        {
            prepareRequest(req);
            if (nativeService != null)
            {
                // sendRequestWithBundle always passes false, so only subclasses calling
                // sendRequestInternal directly reach processRequest.
                if (mustSend)
                {
                    nativeService.processRequest(req, callBack);
                }
                else
                {
                    nativeService.sendRequest(req, callBack);
                }
            }
            else
            {
                Logger.error("AbsPresenter", "NativeService not bind!");
                // 服务没有绑定上，首先将得到的req与callback加入缓存队列
                pendingRequests.add(req);
                pendingCallBacks.add(callBack);
            }
        }
        
        return requestId;
    }
    
    protected void prepareRequest(NativeRequest req)
    {
    }
    
    /**
     * 重新发起当前请求
     */
    public final void retryRequest()
    {
        // Resends the stored request with its old id; it does nothing when unbound or after
        // release.
        if (nativeService != null && request != null)
        {
            nativeService.sendRequest(request, callBack);
        }
    }
    
    /**
     * 取消当前请求
     * The service cannot stop a request already sent: its answer no longer reaches the handler.
     */
    public final synchronized void cancelRequest()
    {
        try
        {
            if (handler != null)
            {
                // Drops every pending message and callback, so answers still queued for this
                // handler never run.
                handler.removeCallbacksAndMessages(null);
            }
            // Unlike release, callBack and request are kept, so retryRequest still works after a
            // cancel.
            handler = null;
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * 用于释放资源
     * 将清空callBack,request及清空handler的队列
     */
    public final void release()
    {
        if (handler != null)
        {
            // 清除handler队列中未执行的请求
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        callBack = null;
        request = null;
    }
    
    /**
     * 收到服务端返回结果后将调用的方法，业务逻辑由子类自行实现
     *
     * @param resultCode
     * @param resultBundle
     */
    public abstract void onResult(String resultCode, Bundle resultBundle);
    
    /**
     * 返回请求类名
     *
     * @return
     */
    protected abstract String getRequestName();
    
    /**
     * 对请求的参数进行处理
     *
     * @param reqParams
     */
    public void prepareParams(Bundle reqParams)
    {
    }
    
    /**
     * 返回当前请求的缓存文件路径
     */
    protected String getCachePath()
    {
        // Without a sent request there is no path, and loadCachedDocument returns null too.
        if (request == null)
        {
            return null;
        }
        final StringBuilder pathBuilder = new StringBuilder(
                "/data/data/com.norvovik.client/cache/response/");
        
        // 使用请求类的简单名称作为缓存文件名
        pathBuilder.append(request.getClass().getSimpleName());
        
        // 追加请求ID
        final String id = String.valueOf(request.getmReq_Id());
        if (!StringUtils.isEmpty(id))
        {
            pathBuilder.append("_").append(id);
        }
        
        if (!StringUtils.isEmpty(request.getCustomSuffix()))
        {
            pathBuilder.append("_").append(request.getCustomSuffix());
        }
        
        pathBuilder.append(".xml");
        
        return pathBuilder.toString();
    }
    
    protected ResponseData loadCachedDocument()
    {
        String cachePath = null;
        if (request == null)
        {
            return null;
        }
        cachePath = getCachePath();
        // 检查缓存文件是否存在，如果存在，尝试从文件种读取数据
        final File xmlFile = new File(cachePath);
        // A missing path or a directory yields null without trying to parse.
        if (!xmlFile.isFile() || !xmlFile.exists())
        {
            return null;
        }
        
        ResponseData retDoc = null;
        FileInputStream is = null;
        
        try
        {
            is = new FileInputStream(xmlFile);
            final ChapterViewHolder parser = new ChapterViewHolder();
            // A parse failure is logged and leaves retDoc null.
            retDoc = parser.parse(is, cachePath);
        }
        catch (final Exception e)
        {
            Logger.error("AbsPresenter",
                    "get doc from filename error : " + e.toString());
        }
        finally
        {
            
            try
            {
                if (is != null)
                {
                    is.close();
                }
                // The file is deleted whether or not parsing succeeded, so each cached response
                // can be read only once.
                xmlFile.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return retDoc;
    }
    
    protected void recordStartTime()
    {
        // Two sends within the same millisecond get the same id.
        requestId = Calendar.getInstance().getTimeInMillis();
    }
    
    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
    }
    /**
     * Same effect as setDebugEnabled.
     */
    public static void setInitialized(boolean enabled) { setDebugEnabled(enabled); }
    
    // 关联本地service的连接对象
    private static ServiceConnection serviceConnection = new NativeServiceConnection();
    
}
