/*
 * Rebuilds RemoteRequest objects from a Parcel, reading the string value first and then the
 * bundle, and allocates typed arrays of them.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator implements Parcelable.Creator<RemoteRequest> {

    @Override
    public RemoteRequest[] newArray(int size) {
        return new RemoteRequest[size];
    }

    @Override
    public RemoteRequest createFromParcel(Parcel source) {
        RemoteRequest request = new RemoteRequest();
        request.value = source.readString();
        request.bundle = source.readBundle();
        return request;
    }
}
