package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.ui.share.ContactInfo;

/**
 * A contact matching the typed number was picked: its number becomes the payment number.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final BindPaymentNumber activity;

    ContactItemClickListener(BindPaymentNumber activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactInfo) {
            // The flag is set before setText, so text listeners run by setText already see it.
            activity.selectedFromContacts = true;
            activity.paymentNumberInput.setText(((ContactInfo) item).getNumber());
            // The cursor goes after the number's last character.
            activity.paymentNumberInput.setSelection(activity.paymentNumberInput.getText().length());
        }
        // The search list closes on any pick, even a row that is not a contact.
        activity.smsSearchLayout.setVisibility(View.GONE);
    }
}
