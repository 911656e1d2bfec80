/*
 * Builds the rows of a keyword search list, showing each contact's name and phone with every
 * occurrence of keyword wrapped in a colored font tag and rendered through Html.fromHtml. Rows are
 * inflated new on each getView call and are never reused. Each row's tag holds its ContactInfo
 * object. The results list may be null, and the count is 0 in that case.
 */
package com.obletec.bplusc.reader.ui.share;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvovik.client.R;

import java.util.ArrayList;

public final class SearchResultAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    
    /**
     * keyword is read at bind time, so it should be set before the list is refreshed.
     */
    public String keyword = "";
    
    /**
     * Raw-typed; its elements are cast to ContactInfo when a row is built.
     */
    public ArrayList results;
    
    public SearchResultAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position yields null rather than an exception.
        return (results == null || position >= results.size()) ? null : results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        if (results == null || position >= results.size()) {
            return null;
        }
        
        final ContactInfo contact = (ContactInfo) results.get(position);

        ContactViewHolder holder = new ContactViewHolder();
        // The incoming view is replaced, so every call inflates a new row.
        view = inflater.inflate(R.layout.share_contact_search_item, parent, false);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.phoneView = (TextView) view.findViewById(R.id.phone);
        view.setTag(contact);

        bindView(holder, contact, position);

        return view;
    }
    
    // 高亮显示匹配的关键字
    protected void bindView(ContactViewHolder holder, ContactInfo contact, int position) {
        if (contact.getName() != null) {
            // String.replace is literal and case-sensitive. Example: name "Anna" with keyword "nn"
            // becomes "A<font color='#12bfc2'>nn</font>a", while keyword "NN" marks nothing.
            String nameHtml = contact.getName().replace(keyword, "<font color='#12bfc2'>" + keyword + "</font>");
            holder.nameView.setText(Html.fromHtml(nameHtml));
        }
        
        if (contact.getPhone() != null) {
            // The phone is marked the same way, so a digit keyword shows as highlighted inside the
            // number.
            String phoneHtml = contact.getPhone().replace(keyword, "<font color='#12bfc2'>" + keyword + "</font>");
            holder.phoneView.setText(Html.fromHtml(phoneHtml));
        }
    }
}
