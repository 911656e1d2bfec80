/*
 * Wraps the contact_header_view layout as a header for a contacts list. It exposes the inner
 * recent-contacts ListView and lets callers show or hide the recent section and set its title.
 */
package com.obletec.bplusc.reader.ui.share;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovik.client.R;

/**
 * 最近联系人头显示
 */
public class RecentContactsHeaderView extends LinearLayout {
	private Context context;
	private ListView listView;
	private LinearLayout recentLayout;
	private TextView titleView;
	
	public RecentContactsHeaderView(Context context) {
		super(context);
		this.context = context;
		// Inflated with a null parent, so the layout root's own parameters are dropped and addView
		// gives it this LinearLayout's default parameters.
		View contactHeaderView = LayoutInflater.from(this.context).inflate(R.layout.contact_header_view, null);
		listView = (ListView) contactHeaderView.findViewById(R.id.recent_listview);
		recentLayout = (LinearLayout) contactHeaderView.findViewById(R.id.recent_list_layout);
		titleView = (TextView) contactHeaderView.findViewById(R.id.list_title);
		addView(contactHeaderView);
	}
	
	public ListView getListView() {
		return listView;		
	}
	
	public void hideRecent() {
		recentLayout.setVisibility(View.GONE);		
	}
	
	public void showRecent() {
		recentLayout.setVisibility(View.VISIBLE);
	}
	
	public void setHeaderTitle(Spanned title) {
		titleView.setText(title);
	}
}
