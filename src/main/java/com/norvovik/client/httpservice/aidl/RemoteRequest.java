package com.norvovik.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request sent by another process to RemoteService.executeRequest: the name of the request
 * class in presenter.nativerequest and its parameters. Written in the order
 * RemoteRequestCreator reads it: the name, then the bundle.
 */
public class RemoteRequest implements Parcelable {

    public static final Parcelable.Creator<RemoteRequest> CREATOR = new RemoteRequestCreator();

    public String value;

    public Bundle bundle;

    /**
     * Either value is null when the sender left it unset.
     */
    public String getRequestName() {
        return value;
    }

    public Bundle getRequestParams() {
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must match RemoteRequestCreator; changing only one side misreads every later field.
        dest.writeString(value);
        dest.writeBundle(bundle);
    }
}
