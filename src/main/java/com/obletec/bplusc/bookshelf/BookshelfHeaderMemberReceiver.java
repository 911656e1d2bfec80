/*
 * Listens for the member-update broadcast and redraws the bookshelf header's member area from the
 * entry's presenter data. Broadcasts with any other action are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.Logger;

/**
 * 书柜头部组件
 * 会员广播接收
 * 
 */
class BookshelfHeaderMemberReceiver extends BroadcastReceiver {
	final BookshelfHeaderMemberEntry entry;

	BookshelfHeaderMemberReceiver(BookshelfHeaderMemberEntry entry) {
		this.entry = entry;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("xr", "[BookshelfHeaderMemberEntry] receiver");
        String action = intent.getAction();
        if ("action_local_member_updatecom.norvovik.client".equals(action)) {
			// Everything is hidden first: if the presenter is null the area stays hidden,
			// otherwise exactly one of the two layouts is shown.
			entry.hideAll();
            if (null == entry.presenter) {
                Logger.info("xr", "[BookshelfHeaderMemberEntry] receiver personalInfo == null !!!");
            } else {
                Logger.info("xr", "[BookshelfHeaderMemberEntry] receiver mIsVipConsume = " + entry.presenter.isVipConsume);
                // The constant comes first, so a null isVipConsume falls through to the non-member
                // layout instead of throwing.
                if ("1".equals(entry.presenter.isVipConsume)) {
					entry.showMemberLayout();
                } else {
					entry.showNonmemberLayout();
                }
            }
        }
    }
}
