package com.norvovik.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of answer data passed across processes: a string and a bundle. Written in the order
 * BlockParcelCreator reads it: the string, then the bundle.
 */
public class BlockParcel implements Parcelable {

    public static final Parcelable.Creator<BlockParcel> CREATOR = new BlockParcelCreator();

    public String value;

    public Bundle bundle;

    /**
     * Only the string is set here; bundle stays null unless a caller assigns it.
     */
    public BlockParcel(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, so any change here needs the same change in
        // BlockParcelCreator.
        dest.writeString(value);
        dest.writeBundle(bundle);
    }
}
