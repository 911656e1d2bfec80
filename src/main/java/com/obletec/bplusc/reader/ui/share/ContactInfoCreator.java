package com.obletec.bplusc.reader.ui.share;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactInfoCreator implements Parcelable.Creator<ContactInfo> {

    @Override
    public ContactInfo createFromParcel(Parcel source) {
        // Java evaluates arguments left to right, so the name is read before the phone, matching
        // the write order.
        ContactInfo info = new ContactInfo(source.readString(), source.readString());
        info.setChecked(source.readInt() == 1);
        info.setReaderUser(source.readInt() == 1);
        return info;
    }

    @Override
    public ContactInfo[] newArray(int size) {
        return new ContactInfo[size];
    }
}
