/*
 * Applies a finished contact search to the activity's views when it receives a message. what 0
 * means results were found: it puts a title with the result count highlighted, points
 * activity.searchAdapter at activity.searchResults, and shows only the result list. what 1 means
 * nothing was found, and it shows only the empty view. Messages that arrive after
 * activity.searchMode is off are dropped. The no-argument Handler constructor binds this handler
 * to the looper of the thread that creates it.
 */
package com.obletec.bplusc.reader.ui.share;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.norvovik.client.R;

// 搜索结果处理 Handler
    class SearchResultHandler extends Handler {
        
        final ContactsActivity activity;
        
        SearchResultHandler(ContactsActivity ca) {
            activity = ca;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the user has left search mode are ignored, so they do not
            // replace the normal list.
            if (!activity.searchMode) {
                return;
            }
            
            switch (msg.what) {
            case 0: // 搜索结果为非空
                try {
                    
                    String titlePattern = activity.getResources().getString(R.string.search_contact_result_title);
                    // The count fills the title pattern, then its digits are wrapped in a font
                    // tag. Example: "%d results" with 3 gives "3 results", which becomes "<font
                    // color='#12bfc2'>3</font> results". Every occurrence of those digits in the
                    // title is wrapped.
                    String title = String.format(titlePattern, activity.searchResults.size());
                    
                    // 高亮显示结果数量
                    title = title.replace(String.valueOf(activity.searchResults.size()), "<font color='#12bfc2'>"
                            + activity.searchResults.size() + "</font>");
                    activity.searchHeader.setHeaderTitle(Html.fromHtml(title));
                    // The adapter gets the same list object, then is told to redraw.
                    activity.searchAdapter.contacts = activity.searchResults;
                    activity.searchAdapter.notifyDataSetChanged();
                    
                    // Exactly one of the three views is left visible.
                    activity.contactListView.setVisibility(View.GONE);
                    activity.searchResultListView.setVisibility(View.VISIBLE);
                    activity.resultEmptyView.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Failures are printed and swallowed so they do not reach the looper, which
                    // can leave the views half switched.
                    e.printStackTrace();
                }
                break;
            case 1: // 搜索结果为空
                try {
                    activity.contactListView.setVisibility(View.GONE);
                    activity.searchResultListView.setVisibility(View.GONE);
                    activity.resultEmptyView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
