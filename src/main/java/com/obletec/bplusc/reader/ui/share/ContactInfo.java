package com.obletec.bplusc.reader.ui.share;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact offered for sharing: name, number, photo, whether it is ticked in the list and
 * whether the number belongs to a reader user.
 */
public class ContactInfo implements Parcelable {

    private String name;
    private String phone;
    private Bitmap photo;
    private boolean checked;
    /**
     * It is set by the caller and never derived here.
     */
    private boolean readerUser;

    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the same value as getPhone.
     */
    public String getNumber() {
        return phone;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Sets the same flag as setChecked.
     */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public boolean hasApp() {
        return readerUser;
    }

    public void setReaderUser(boolean readerUser) {
        this.readerUser = readerUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The photo is not written, so a copy taken from a parcel has no photo.
        dest.writeString(name);
        dest.writeString(phone);
        // The write order must match ContactInfoCreator: name, phone, checked, readerUser.
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(readerUser ? 1 : 0);
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();
}
