/*
 * Single callback that delivers a BlockParcel and a string across processes.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface {

    void onResult(BlockParcel blockParcel, String reqString) throws RemoteException;

}
