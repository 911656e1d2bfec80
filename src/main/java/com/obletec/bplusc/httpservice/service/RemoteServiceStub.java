/*
 * Binder stub that exposes the main service to remote clients. executeRequest builds a
 * NativeRequest by class name inside the native request package and queues it, wrapping the
 * caller's callback in an EmptyCallBack. registerLoginCallBack stores a login callback and starts
 * auto-login with a handler bound to this stub. isConnected reports whether a valid session
 * exists.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Handler;

import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.httpservice.aidl.IRemoteCallBack;
import com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack;
import com.norvovik.client.httpservice.aidl.RemoteRequest;
import com.norvovik.client.httpservice.aidl.RemoteService$Stub;

class RemoteServiceStub extends RemoteService$Stub
{
    final MainService service;
    
    /**
     * Replaced on every registration, so only the most recent callback is kept.
     */
    IRemoteLoginCallBack loginCallBack;
    
    /**
     * Built with this stub and passed to autoLogin2, so login results arrive through this handler.
     */
    private Handler handler = new LoginResultHandler(this);
    
    RemoteServiceStub(MainService mainservice){
        service = mainservice;
    }
    
    /**
     * 远程请求接口
     * 
     * @param request
     *            远程请求数据类
     * @param callback
     *            远程回调接口
     */
    @Override
    public void executeRequest(RemoteRequest request, IRemoteCallBack callback)
    {
        // An empty name does nothing, and the callback is never called. A name such as "Foo" loads
        // the class "<native package>.Foo". If loading, instantiation or the cast fails, the
        // method also returns without calling back.
        if (!StringUtils.isEmpty(request.getRequestName()))
        {
            // 获取正确的类地址
            String requestClass = HttpUtils.getNativeRequestPackage()
                    + "." + request.getRequestName();
            NativeRequest nativeRequest = null;
            try
            {
                // 加载声明的类库
                Class<?> class_ = Class.forName(requestClass);
                // 构造声明类的实例
                nativeRequest = (NativeRequest) class_.newInstance();
            }
            catch (Exception e)
            {
                // 打印错误信息
                e.printStackTrace();
                return;
            }
            // 设置调用参数
            nativeRequest.setRequestParams(request.getRequestParams());
            // 发送请求
            HttpRequestQueue.getInstance().dispatchRequest(nativeRequest, new EmptyCallBack(this, callback));
        }
    }
    
    /**
     * 未实现，始终返回null
     * 
     * @param type
     *            参数类型
     * @param param
     *            参数内容
     */
    @Override
    public String invokeService(String type, String param)
    {
        return null;
    }
    
    /**
     * 注册登录回调函数
     * 
     * @param callback
     *            登录回调接口
     */
    @Override
    public boolean registerLoginCallBack(IRemoteLoginCallBack callback)
    {
        // The return value is autoLogin2's own result, passed through unchanged.
        loginCallBack = callback;
        // 发送登录消息
        return LoginModel.getInstance(service).autoLogin2(true, handler);
    }
    
    /**
     * 处于登录状态返回true
     */
    @Override
    public boolean isConnected()
    {
        // 查看是否存在有效session
        boolean registerred = LoginModel.hasValidSession();
        Logger.debug("MainService", "MainService registerred=" + registerred);
        return registerred;
    }
    
}
