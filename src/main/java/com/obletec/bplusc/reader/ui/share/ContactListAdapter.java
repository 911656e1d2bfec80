/*
 * Adapter that turns a list of ContactInfo objects into the rows of the share contact list, each
 * row showing a photo, name, phone, an optional has-app icon and a checkbox. getView inflates a
 * row once and reuses it after that. Each row stores its current position under tag_first and its
 * view holder under tag_second. The click listeners read these two tags to find which contact to
 * toggle and which checkbox to update. bindView fills a row from one contact and limits the name's
 * width so the row's fixed parts keep their room.
 */
package com.obletec.bplusc.reader.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvovik.client.R;

import java.util.ArrayList;

/**
 * The contacts list is raw-typed, and getView casts each element to ContactInfo, so only
 * ContactInfo objects may be put in it.
 */
final class ContactListAdapter extends BaseAdapter {
        
        /**
         * Gives the adapter its resources for the width sums and its context for the inflater.
         */
        final ContactsActivity activity;
        
        private LayoutInflater inflater;
        
        /**
         * The adapter keeps the caller's list reference and does not copy it, so changes the
         * activity makes to that list show once notifyDataSetChanged is called.
         */
        ArrayList contacts;
        
        public ContactListAdapter(ContactsActivity ca, ArrayList contacts) {
            super();
            
            activity = ca;
            // The inflater is looked up once here and reused for every new row.
            inflater = (LayoutInflater) activity.getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID, so IDs are not stable when the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            
            if (contacts == null || contacts.size() == 0) {
                return null;
            }
            
            final ContactInfo contact = (ContactInfo) contacts.get(position);
            ContactViewHolder holder;

            if (view == null) {
                // attachToRoot is false because the ListView adds the returned row to itself,
                // while parent still supplies the layout params.
                view = inflater.inflate(R.layout.share_contact_list_item_layout, parent, false);
                holder = new ContactViewHolder();
                holder.photoView = (ImageView) view.findViewById(R.id.photo);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.phoneView = (TextView) view.findViewById(R.id.phone);
                holder.hasAppView = (ImageView) view.findViewById(R.id.has_app);
                holder.checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
                // CheckBox 不获取焦点、不响应点击，选中状态由列表项点击统一处理
                holder.checkBox.setFocusable(false);
                holder.checkBox.setFocusableInTouchMode(false);
                holder.checkBox.setClickable(false);
                view.setTag(R.id.tag_first, position);
                // Keeping the holder in a tag lets reused rows skip the findViewById lookups.
                view.setTag(R.id.tag_second, holder);
            } else {
                holder = (ContactViewHolder) view.getTag(R.id.tag_second);
                // A recycled row may have shown another position before, so the position tag is
                // rewritten on every call. The click listeners use this tag as the index into
                // their list.
                view.setTag(R.id.tag_first, position);
            }
            
            bindView(holder, contact);

            return view;
        }

        protected void bindView(ContactViewHolder holder, ContactInfo contact) {

            // Free width for the name is the screen width less the margins, the checkbox and the
            // photo. The float dimensions are summed first and truncated to int once. Example: a
            // 1080 px screen, margin 16, checkbox 48, photo margin 8 and photo width 96 gives 1080
            // - (32 + 48 + 32 + 96) = 872 px.
            int nameMaxWidth = activity.getResources().getDisplayMetrics().widthPixels
                    - (int) (activity.getResources().getDimension(R.dimen.contacts_list_margin_left) * 2
                    + activity.getResources().getDimension(R.dimen.contacts_item_checkbox_height)
                    + activity.getResources().getDimension(R.dimen.contacts_item_photo_margin_left) * 4
                    + activity.getResources().getDimension(R.dimen.contacts_item_photo_width));
            
            if (contact.hasApp()) {
                holder.hasAppView.setImageResource(R.drawable.share_contact_has_app_icon);
                holder.hasAppView.setVisibility(View.VISIBLE);
                // The has-app icon's height dimension is taken off the name width too. With a 40
                // px icon, 872 px becomes 832 px.
                nameMaxWidth -= (int) activity.getResources().getDimension(R.dimen.contacts_item_has_app_icon_height);
            } else {
                holder.hasAppView.setVisibility(View.GONE);
            }
            
            // A null name clears the text from the row's earlier use, because views are reused.
            if (contact.getName() != null) {
                holder.nameView.setText(contact.getName());
                holder.nameView.setMaxWidth(nameMaxWidth);
            } else {
                holder.nameView.setText("");
            }
            
            if (contact.getPhone() != null) {
                // The phone is cleared on reused rows in the same way as the name.
                holder.phoneView.setText(contact.getPhone());
            } else {
                holder.phoneView.setText("");
            }
            
            Bitmap photo = contact.getPhoto();
            if (photo != null) {
                holder.photoView.setImageBitmap(photo);
            } else {
                // The default picture replaces a photo left by the row's earlier contact.
                holder.photoView.setImageResource(R.drawable.share_contact_photo_default);
            }
            
            // The checkbox always follows the model flag, so a row redrawn after
            // notifyDataSetChanged shows what the listeners stored with setChecked.
            holder.checkBox.setChecked(contact.isChecked());
        }
    }
