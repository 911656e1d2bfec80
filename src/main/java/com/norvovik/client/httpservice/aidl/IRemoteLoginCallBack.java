/*
 * Reports login status with a repeat count, and login results with body, success flag and message.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {

    void onLoginStatus(boolean flag, int repeat) throws RemoteException;

    void onLoginResult(String reqString, String responseBody, boolean success, String msg) throws RemoteException;
}
