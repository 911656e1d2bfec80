package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;

/**
 * "My friends": the contact picker (request 1 on SDK 4, else 2); the chosen number comes back as
 * PICKER_CONTACT_NUMBER.
 */
class ContactsClickListener implements View.OnClickListener {
    final PresentBook owner;

    ContactsClickListener(PresentBook owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Only SDK level 4 exactly takes the older picker; every other level takes the newer one,
        // and the request code tells them apart.
        if (Build.VERSION.SDK_INT == 4) {
            owner.startActivityForResult(new Intent(owner, PickContactsNew.class), 1);
        } else {
            owner.startActivityForResult(new Intent(owner, PickContactsNew20.class), 2);
        }
    }
}
