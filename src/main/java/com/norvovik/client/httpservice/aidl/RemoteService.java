/*
 * Runs requests with callbacks, invokes a named method with a body, reports connection, and
 * registers login callbacks.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.IInterface;

public interface RemoteService extends IInterface {

    boolean registerLoginCallBack(IRemoteLoginCallBack callback);

    String invokeService(String method, String body);

    void executeRequest(RemoteRequest request, IRemoteCallBack callBack);

    boolean isConnected();
}
