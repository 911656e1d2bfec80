package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/**
 * A tab of the generic bottom bar was tapped: it is highlighted, its analytics event is sent and
 * the callback is told the tab's tag.
 */
class BottomNavigationClickListener implements View.OnClickListener {
    final BottomNavigationView owner;

    BottomNavigationClickListener(BottomNavigationView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each tab view carries its tag as a String, and a tag of any other type fails this cast.
        String tag = (String) v.getTag();
        owner.selectTab(tag);
        owner.reportTabClick(tag);
        // The callback is optional. The highlight and the analytics event happen without it.
        if (owner.callback != null) {
            owner.callback.onNavigate(tag);
        }
    }
}
