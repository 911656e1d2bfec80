package com.norvovik.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRemoteCallBack: each call becomes a transaction on the remote binder.
 */
class RemoteCallBackProxy implements IRemoteCallBack {
    private IBinder remote;

    RemoteCallBackProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult(BlockParcel blockParcel, String reqString) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            // Write order must match stub case 1: a presence flag, the BlockParcel, then reqString.
            parcel1.writeInterfaceToken("com.norvovik.client.httpservice.aidl.IRemoteCallBack");
            if (blockParcel != null) {
                parcel1.writeInt(1);
                blockParcel.writeToParcel(parcel1, 0);
            } else {
                parcel1.writeInt(0);
            }
            parcel1.writeString(reqString);
            // Code 1 selects onResult in the stub, and flags 0 make this a two-way call that waits
            // for the reply.
            remote.transact(1, parcel1, parcel2, 0);
            parcel2.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            parcel2.recycle();
            parcel1.recycle();
        }
    }
}
