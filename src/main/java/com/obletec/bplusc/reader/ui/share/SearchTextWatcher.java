package com.obletec.bplusc.reader.ui.share;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The picker's search field: the contacts whose name or number contain the text become the
 * search results (handler what 0, or 1 when none match); an empty field shows the whole list.
 */
class SearchTextWatcher implements TextWatcher {
    final ContactsActivity activity;

    SearchTextWatcher(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Cleared before either branch, so emptying the field also leaves no old results behind.
        activity.searchResults.clear();
        if (keyword.length() == 0) {
            activity.searchMode = false;
            activity.searchClearIcon.setVisibility(View.GONE);
            activity.searchResultListView.setVisibility(View.GONE);
            activity.resultEmptyView.setVisibility(View.GONE);
            activity.contactListView.setVisibility(View.VISIBLE);
            return;
        }
        activity.searchMode = true;
        activity.searchClearIcon.setVisibility(View.VISIBLE);
        // Names match case-insensitively and numbers as typed: "an" finds "Anna".
        String lower = keyword.toLowerCase();
        // A null contact list gives no matches, which is reported as what 1.
        for (int i = 0; activity.contacts != null && i < activity.contacts.size(); i++) {
            ContactInfo contact = activity.contacts.get(i);
            // A null name or number counts as empty, which never contains the non-empty keyword.
            String name = contact.getName() == null ? "" : contact.getName().toLowerCase();
            String phone = contact.getPhone() == null ? "" : contact.getPhone();
            if (name.contains(lower) || phone.contains(keyword)) {
                activity.searchResults.add(contact);
            }
        }
        activity.refreshHandler.sendEmptyMessage(activity.searchResults.isEmpty() ? 1 : 0);
    }
}
