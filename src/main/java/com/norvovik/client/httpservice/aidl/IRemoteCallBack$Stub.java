/*
 * Receives IRemoteCallBack calls over Binder and dispatches them to the subclass's onResult, and
 * also turns an IBinder into an IRemoteCallBack. asInterface returns the local object when the
 * binder lives in this process and a RemoteCallBackProxy otherwise. onTransact unpacks transaction
 * 1 as an optional BlockParcel followed by a string, and answers interface queries with the
 * descriptor.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteCallBack$Stub extends Binder implements IRemoteCallBack {
	public IRemoteCallBack$Stub() {
		this.attachInterface(this, "com.norvovik.client.httpservice.aidl.IRemoteCallBack");
	}

	public static IRemoteCallBack asInterface(IBinder iBinder) {
		IRemoteCallBack iRemoteCallBack;
		if(iBinder == null) {
			iRemoteCallBack = null;
		} else {
			IInterface localInterface = iBinder.queryLocalInterface("com.norvovik.client.httpservice.aidl.IRemoteCallBack");
			if(localInterface != null && localInterface instanceof IRemoteCallBack) {
				iRemoteCallBack = (IRemoteCallBack)localInterface;
			} else {
				iRemoteCallBack = new RemoteCallBackProxy(iBinder);
			}
		}

		return iRemoteCallBack;
	}

	@Override
	public boolean onTransact(int n, Parcel parcel1, Parcel parcel2, int n1) throws RemoteException {
		boolean handled = true;
		BlockParcel blockParcel = null;
		switch(n) {
		case 1:
			parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.IRemoteCallBack");
			// A zero int marks a null BlockParcel, so onResult may receive null.
			if(parcel1.readInt() != 0) {
				blockParcel = (BlockParcel)BlockParcel.CREATOR.createFromParcel(parcel1);
			}

			onResult(blockParcel, parcel1.readString());
			parcel2.writeNoException();
			return handled;
		// This is IBinder.INTERFACE_TRANSACTION, which replies with the descriptor only and no
		// exception header.
		case 1598968902:
			parcel2.writeString("com.norvovik.client.httpservice.aidl.IRemoteCallBack");
			return handled;
		default:
			return super.onTransact(n, parcel1, parcel2, n1);
		}
	}
}
