/*
 * Sends IRemoteLoginCallBack calls to a remote binder by marshalling the arguments into a Parcel
 * and waiting on a synchronous transact. Transaction codes 1 and 2 and the argument order match
 * what IRemoteLoginCallBack$Stub.onTransact reads. Each call obtains a request parcel and a reply
 * parcel, rethrows any remote exception found in the reply, and recycles both parcels in finally.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {
    private IBinder remote;

    RemoteLoginCallBackProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onLoginStatus(boolean success, int repeat) throws RemoteException {

        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();

        try {
            parcel1.writeInterfaceToken("com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
            // Booleans are encoded as the int 1 or 0.
            int flag = 1;
            if (!success) {
                flag = 0;
            }
            parcel1.writeInt(flag);
            parcel1.writeInt(repeat);
            remote.transact(1, parcel1, parcel2, 0);

            // Rethrows any exception that the receiving side recorded in the reply.
            parcel2.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact throws.
            parcel2.recycle();
            parcel1.recycle();
        }
    }

    @Override
    public void onLoginResult(String reqString, String responseBody, boolean success, String msg) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel1.writeInterfaceToken("com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
            parcel1.writeString(reqString);
            parcel1.writeString(responseBody);
            parcel1.writeInt(success ? 1 : 0);
            parcel1.writeString(msg);
            remote.transact(2, parcel1, parcel2, 0);
            parcel2.readException();
        } finally {
            parcel2.recycle();
            parcel1.recycle();
        }

    }
}
