/*
 * Handles a tap on a row of the search results list, with activity.searchResults as the list the
 * row's position tag indexes. It flips the result's checked state and adds it to or removes it
 * from activity.selectedContacts, comparing people by case-insensitive name and phone from the
 * row's text. The same pageFrom caps apply here: 50 when sharing, 1 when binding, none otherwise.
 * The new state is then copied to matching entries in both activity.contacts and
 * activity.recentContacts, both adapters are refreshed, and the confirm button is updated. This
 * keeps the other lists in step when search mode ends.
 */
package com.obletec.bplusc.reader.ui.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norvovik.client.R;

// 搜索结果列表项点击事件监听
    class SearchListClickListener implements AdapterView.OnItemClickListener {
        
        final ContactsActivity activity;
        
        SearchListClickListener(ContactsActivity ca) {
            activity = ca;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // 列表项没有标记时不处理
            if (view.getTag(R.id.tag_first) == null) {
                return;
            }
            
            final int index = (Integer) view.getTag(R.id.tag_first);
            // The holder under tag_second supplies the checkbox and the name and phone text used
            // for matching.
            final ContactViewHolder holder = (ContactViewHolder) view.getTag(R.id.tag_second);
            // The inverse of the stored flag becomes the target state, because the checkbox
            // ignores clicks.
            final boolean checked = activity.searchResults.get(index).isChecked() ? false : true;
            
            holder.checkBox.setChecked(checked);
            
            // 添加/删除已选联系人
            if (checked) {
                boolean contain = false;
                for (int i = 0; i < activity.selectedContacts.size(); i++) {
                    if (activity.selectedContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.selectedContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    String hintText;
                    Toast toast;
                    int maxCount;
                    
                    // Any pageFrom other than 1 or 2 falls through the switch, and the contact is
                    // added with no limit.
                    switch (activity.pageFrom) {

                    case 1: // 分享
                        // Example: when sharing with 49 contacts selected, this tap adds the 50th,
                        // and the next new one is refused with the formatted message.
                        maxCount = 50;
                        if (activity.selectedContacts.size() >= maxCount) {
                            
                            holder.checkBox.setChecked(false); // 取消选中状态
                            
                            hintText = activity.getResources().getString(R.string.share_number_reach_max);
                            hintText = String.format(hintText, maxCount);
                            toast = Toast.makeText(activity.getBaseContext(), hintText, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        break;
                    case 2: // 绑定
                        // In bind mode a second distinct contact is refused until the current one
                        // is unchecked.
                        maxCount = 1;
                        if (activity.selectedContacts.size() >= maxCount) {
                            holder.checkBox.setChecked(false); // 取消选中状态
                            hintText = activity.getResources().getString(R.string.bind_max_toast);
                            toast = Toast.makeText(activity.getBaseContext(), hintText, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        break;
                    }
                    // The search result object itself becomes the selected entry.
                    activity.selectedContacts.add(activity.searchResults.get(index));
                }
            } else {
                for (int i = 0; i < activity.selectedContacts.size(); i++) {
                    if (activity.selectedContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.selectedContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        // After the first removal the loop stops, so later entries are not skipped
                        // over by the shifted indices.
                        activity.selectedContacts.remove(i);
                        break;
                    }
                }
            }
            
            // Writing the flag after the list change lets a refused add return first with the flag
            // left false.
            activity.searchResults.get(index).setChecked(checked);
            
            // 更新界面上的其它列表项
            if (activity.contacts != null && activity.contacts.size() > 0) {
                for (int i = 0; i < activity.contacts.size(); i++) {
                    if (activity.contacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.contacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        activity.contacts.get(i).setChecked(checked);
                        activity.contactAdapter.notifyDataSetChanged();
                    }
                }
            }
            
            // Recent contacts are mirrored the same way when that list has entries.
            if (activity.recentContacts != null && activity.recentContacts.size() > 0) {
                for (int i = 0; i < activity.recentContacts.size(); i++) {
                    if (activity.recentContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.recentContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        activity.recentContacts.get(i).setChecked(checked);
                        activity.recentAdapter.notifyDataSetChanged();
                    }
                }
            }
            
            // 更新界面上的"确定"按钮
            activity.updateConfirmButton();
        }
    }
