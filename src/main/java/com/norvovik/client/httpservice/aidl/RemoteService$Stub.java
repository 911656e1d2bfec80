/*
 * Receives RemoteService calls over Binder and dispatches them to the subclass's executeRequest,
 * isConnected, invokeService and registerLoginCallBack. Callback arguments arrive as strong
 * binders and are wrapped through the IRemoteCallBack$Stub and IRemoteLoginCallBack$Stub
 * asInterface methods, so the implementation can call them back. Each handled case checks the
 * interface token, writes an empty exception header, and then writes any return value.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteService$Stub extends Binder implements RemoteService {
    public RemoteService$Stub() {
        this.attachInterface(this, "com.norvovik.client.httpservice.aidl.RemoteService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int n, Parcel parcel1, Parcel parcel2, int n1) throws RemoteException {
        boolean connectedResult = false;
        boolean handled = true;
        RemoteRequest remoteRequest = null;
        switch (n) {
            case 1:
                parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.RemoteService");
                // A zero int means the caller sent a null request.
                if (parcel1.readInt() != 0) {
                    remoteRequest = (RemoteRequest) RemoteRequest.CREATOR.createFromParcel(parcel1);
                }
                executeRequest(remoteRequest, IRemoteCallBack$Stub.asInterface(parcel1.readStrongBinder()));
                parcel2.writeNoException();
                return handled;
            case 2:
                parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.RemoteService");
                // The result goes back as an int after the exception header: 1 when connected,
                // otherwise 0.
                boolean connected = this.isConnected();
                parcel2.writeNoException();
                if (connected) {
                    connectedResult = handled;
                }
                parcel2.writeInt(connectedResult ? 1 : 0);
                return handled;
            case 3:
                parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.RemoteService");
                // Java evaluates arguments from left to right, so the first string read becomes
                // method and the second becomes body.
                String string = this.invokeService(parcel1.readString(), parcel1.readString());
                parcel2.writeNoException();
                parcel2.writeString(string);
                return handled;
            case 4:
                parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.RemoteService");
                boolean registered = this.registerLoginCallBack(IRemoteLoginCallBack$Stub.asInterface(parcel1.readStrongBinder()));
                parcel2.writeNoException();
                // The registration result comes back as the int 1 or 0.
                parcel2.writeInt(registered ? 1 : 0);
                return handled;
            case 1598968902:
                parcel2.writeString("com.norvovik.client.httpservice.aidl.RemoteService");
                return handled;
            default:
                return super.onTransact(n, parcel1, parcel2, n1);
        }



    }
}
