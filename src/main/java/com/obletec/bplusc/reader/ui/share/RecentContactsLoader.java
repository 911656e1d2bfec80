package com.obletec.bplusc.reader.ui.share;

/**
 * Reads the recently shared-to contacts that were saved, so the picker's "recent" list has them
 * while the phone's contacts are still loading.
 */
class RecentContactsLoader implements Runnable {
    final ContactsActivity activity;

    RecentContactsLoader(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This is skipped when pageFrom is 2 or recent contacts already exist. The read is done
        // without the device list, so the entries are new objects.
        if (activity.pageFrom != 2 && (activity.recentContacts == null || activity.recentContacts.isEmpty())) {
            activity.recentContacts = ContactQuery.queryRecentContacts(activity, null);
        }
    }
}
