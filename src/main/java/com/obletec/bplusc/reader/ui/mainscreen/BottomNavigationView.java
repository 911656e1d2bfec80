/*
 * Draws a row of tabs and reports clicks on them to analytics, keeping each tab's data in parallel
 * lists where position i in tags, normalIcons, selectedIcons, titleResIds, iconViews and
 * titleViews all describe the same tab. selectTab repaints every tab against one tag.
 * reportTabClick turns a tag into an event id chosen by the numeric tabMode and sends it through
 * logEvent. Both methods parse tabMode again on each call, so the value stored at call time
 * decides what they do. getFocusTab returns focusTab as it is stored.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BottomNavigationView extends LinearLayout implements FocusTabHolder {

    /**
     * Current focused tab
     */
    String focusTab;

    /**
     * Callback action for main screen navigation and hint
     */
    MainScreenCallback callback;

    /**
     * Drawable resource ids, boxed as Integer, for tabs that are not selected; read by the index
     * of the tab in tags.
     */
    private ArrayList normalIcons = new ArrayList();

    /**
     * String resource ids of the tab titles; selectTab sets the same title whether the tab is
     * selected or not, and only the colour changes.
     */
    private ArrayList titleResIds = new ArrayList();

    /**
     * Drawable resource ids for the selected look, at the same index as the matching entry in
     * normalIcons.
     */
    private ArrayList selectedIcons = new ArrayList();

    /**
     * Tab tags, compared ignoring case. Its size sets how many positions selectTab walks, so each
     * of the other lists must hold at least that many entries.
     */
    private ArrayList tags = new ArrayList();

    /**
     * ImageView per tab, cast on every read in selectTab.
     */
    private ArrayList iconViews = new ArrayList();

    /**
     * TextView per tab, at the same index as its icon.
     */
    private ArrayList titleViews = new ArrayList();

    private HashMap viewsById = new HashMap();

    private HashMap tagsById = new HashMap();

    private Context context;

    /**
     * Built with this view, so the listener can reach the view's state when a tab is clicked.
     */
    private View.OnClickListener clickListener = new BottomNavigationClickListener(this);
    
    /**
     * Numeric mode kept as a string and parsed on each use: 1, 5 and 7 pick an event family in
     * reportTabClick, and 5 also stops selectTab from repainting.
     */
    private String tabMode;
    
    /**
     * Last event id sent; each matched click in reportTabClick overwrites it, together with
     * eventParam.
     */
    private String eventId;
    
    private String eventParam;

    public BottomNavigationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Repaints every tab. The tab whose tag equals the argument, ignoring case, gets its selected
     * icon and a blue title. All others get the normal icon, a gray title and no icon background.
     * For example, with tags [A, B] and tag "b", position 1 is drawn selected and position 0
     * normal; a tag that matches none leaves every tab normal.
     */
    final void selectTab(String tag) {
    	int mode = StringUtils.parseInt(tabMode, -1);
    	// mode 5 keeps the tab appearance unchanged
    	if (mode == 5) {
    		return;
    	}
        for (int i = 0; i < tags.size(); i++) {
            ImageView iconView = (ImageView) iconViews.get(i);
            TextView titileView = (TextView) titleViews.get(i);
            if (((String) tags.get(i)).equalsIgnoreCase(tag)) {
                iconView.setImageDrawable(ColorUtil
                        .getDrawable(((Integer) selectedIcons.get(i))
                                .intValue()));
                titileView.setText(((Integer) titleResIds.get(i))
                        .intValue());
                titileView.setTextColor(ColorUtil
                        .getColor(R.color.blue));

            } else {
                iconView.setImageDrawable(ColorUtil
                        .getDrawable(((Integer) normalIcons.get(i))
                                .intValue()));
                titileView.setText(((Integer) titleResIds.get(i))
                        .intValue());
                titileView.setTextColor(ColorUtil.getColor(R.color.gray));

                // Only unselected icons lose their background; the selected branch leaves the
                // background as it is.
                iconView.setBackgroundDrawable(null);
            }

        }
    }
    
    /**
     * Sends at most one analytics event per click. tabMode picks the id family (1 gives
     * booktown_bootab or booTab ids, 5 gives lisTab, 7 gives mnpTab), and the tag, matched
     * ignoring case, picks the suffix. Every send uses an empty label and also stores the id and
     * label in eventId and eventParam. Any other mode does nothing, and a tag with no match in
     * modes 1, 5 or 7 only writes a debug log.
     */
    final void reportTabClick(String tag) {
        switch (StringUtils.parseInt(tabMode, -1)) {
        case 1:
            if ("TAB_TAG_RECOMMEND".equalsIgnoreCase(tag)) {
                eventId = "booktown_bootab_rec";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_MEMBER"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_bootab_mem";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_MONTH"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_booTab_cat";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_CLASSIFICATION"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_booTab_cla";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_RANK"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_booTab_ran";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_FREE"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_booTab_sal";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else {
                Logger.debug("BOTTOM_NAVIGATION_VIEW", "startEvent case1 else");
            }
            break;
        // Mode 5 has no member branch, so TAB_TAG_MEMBER reaches the debug log here.
        case 5:
            if ("TAB_TAG_RECOMMEND"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_lisTab_rec";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_MONTH"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_lisTab_cat";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_CLASSIFICATION"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_lisTab_cla";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_RANK"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_lisTab_ran";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("TAB_TAG_FREE"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_lisTab_sal";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else {
                Logger.debug("BOTTOM_NAVIGATION_VIEW", "startEvent case4 else");
            }
            break;
        // Mode 7 matches catalog id strings instead of TAB_TAG names.
        case 7:
            if ("pub_foci_catalog_id"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_mnpTab_foc";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("pub_subscription_catalog_id"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_mnpTab_sub";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("pub_topic_catalog_id"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_mnpTab_top";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else if ("pub_picture_catalog_id"
                    .equalsIgnoreCase(tag)) {
                eventId = "booktown_mnpTab_ima";
                eventParam = "";
                logEvent(eventId, eventParam);
            } else {
                Logger.debug("BOTTOM_NAVIGATION_VIEW", "startEvent case5 else");
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public String getFocusTab() {
        return focusTab;
    }
    
    /**
     * Sends through the shared AnalyticsTracker instance with this view's context; str is the
     * event id and lable the label.
     */
    private void logEvent(String str, String lable)
    {
    	AnalyticsTracker.getInstance().trackEvent(context,str, lable);
    }
}
