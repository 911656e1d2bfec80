/*
 * Receives IRemoteLoginCallBack calls over Binder and routes them to the subclass's onLoginStatus
 * and onLoginResult. asInterface returns null for a null binder, the in-process object when the
 * descriptor matches locally, and a RemoteLoginCallBackProxy otherwise. onTransact checks the
 * interface token, reads the arguments in the order they were written, invokes the handler, and
 * then writes an empty exception header as the reply.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteLoginCallBack$Stub extends Binder implements IRemoteLoginCallBack {
	public IRemoteLoginCallBack$Stub() {
		this.attachInterface(this, "com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
	}

	public static IRemoteLoginCallBack asInterface(IBinder iBinder) {
		IRemoteLoginCallBack iRemoteLoginCallBack;
		if(iBinder == null) {
			iRemoteLoginCallBack = null;
		} else {
			IInterface localInterface = iBinder.queryLocalInterface("com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
			if(localInterface != null && localInterface instanceof IRemoteLoginCallBack) {
				iRemoteLoginCallBack = (IRemoteLoginCallBack)localInterface;
			} else {
				iRemoteLoginCallBack = new RemoteLoginCallBackProxy(iBinder);
			}
		}

		return iRemoteLoginCallBack;
	}

	@Override
	public boolean onTransact(int n, Parcel parcel1, Parcel parcel2, int n1) throws RemoteException {
		boolean handled = true;
		switch(n) {
		case 1:
			parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
			boolean status;
			// Booleans travel as ints, and any nonzero value means true.
			if(parcel1.readInt() != 0) {
				status = handled;
			} else {
				status = false;
			}

			// The repeat count is read after the flag, the same order RemoteLoginCallBackProxy
			// writes them in.
			onLoginStatus(status, parcel1.readInt());
			parcel2.writeNoException();
			return handled;
		case 2:
			parcel1.enforceInterface("com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
			String reqString = parcel1.readString();
			String responseBody = parcel1.readString();
			boolean success;
			if(parcel1.readInt() != 0) {
				success = handled;
			} else {
				success = false;
			}

			// The arguments come in this order: request string, body, success flag, message. For
			// example, a payload of ("a", "b", 1, "c") calls onLoginResult("a", "b", true, "c").
			onLoginResult(reqString, responseBody, success, parcel1.readString());
			parcel2.writeNoException();
			return handled;
		case 1598968902:
			parcel2.writeString("com.norvovik.client.httpservice.aidl.IRemoteLoginCallBack");
			return handled;
		default:
			return super.onTransact(n, parcel1, parcel2, n1);
		}
	}
}
