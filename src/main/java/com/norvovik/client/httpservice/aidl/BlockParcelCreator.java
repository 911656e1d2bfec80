/*
 * Rebuilds BlockParcel objects read from a Parcel and allocates typed arrays of them.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockParcelCreator implements Parcelable.Creator<BlockParcel> {

    @Override
    public BlockParcel[] newArray(int size) {
        return new BlockParcel[size];
    }

    @Override
    public BlockParcel createFromParcel(Parcel source) {
        BlockParcel parcel = new BlockParcel(source.readString());
        // The bundle is read after the string because Parcel fields come back in the order they
        // were written.
        parcel.bundle = source.readBundle();
        return parcel;
    }

}
