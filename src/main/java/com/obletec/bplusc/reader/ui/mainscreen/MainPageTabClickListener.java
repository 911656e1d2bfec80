package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/**
 * A tab of the main screen's bottom bar was tapped: it is highlighted and the listener switches
 * the page.
 */
class MainPageTabClickListener implements View.OnClickListener {
    final MainPageBottomNavigationView owner;

    MainPageTabClickListener(MainPageBottomNavigationView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // A view without a tag is ignored, so no tab is highlighted or reported.
        if (tag == null) {
            return;
        }
        owner.setCurrentTab(tag);
        // The listener is optional, and the tab is highlighted without it.
        if (owner.navListener != null) {
            owner.navListener.onTabSelected(tag);
        }
    }
}
