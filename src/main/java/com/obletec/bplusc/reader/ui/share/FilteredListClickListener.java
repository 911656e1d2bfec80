/*
 * Handles a tap on a row of the main contact list, with activity.contacts as the list the row's
 * position tag indexes. It flips the contact's checked state, adds it to or removes it from
 * activity.selectedContacts, and matches people by case-insensitive name and phone taken from the
 * row's text. The selection cap depends on activity.pageFrom: 1 allows 50, 2 allows 1, and any
 * other value sets no cap. Matching entries in recentContacts are updated when that list and its
 * adapter exist, and then the confirm button is refreshed.
 */
package com.obletec.bplusc.reader.ui.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norvovik.client.R;

// 普通列表项点击事件监听
    class FilteredListClickListener implements AdapterView.OnItemClickListener {

        final ContactsActivity activity;
        
        FilteredListClickListener(ContactsActivity ca) {
            activity = ca;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           
            // 列表项没有标记时不处理
            if (view.getTag(R.id.tag_first) == null || view.getTag(R.id.tag_second) == null) {
                return;
            }
            
            final int index = (Integer) view.getTag(R.id.tag_first);
            final ContactViewHolder holder = (ContactViewHolder) view.getTag(R.id.tag_second);
            // The flipped value comes from the model flag, because the checkbox does not toggle
            // itself.
            final boolean checked = activity.contacts.get(index).isChecked() ? false : true;
            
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
                    
                    // A pageFrom other than 1 or 2 matches no case, so the contact is added with
                    // no cap.
                    switch (activity.pageFrom) {
                    case 1: // 分享
                        maxCount = 50;
                        if (activity.selectedContacts.size() >= maxCount) {
                            holder.checkBox.setChecked(false); // 取消选中状态
                            hintText = activity.getResources().getString(R.string.share_number_reach_max);
                            // The share message takes the limit as a format argument. The bind
                            // message further down takes none.
                            hintText = String.format(hintText, maxCount);
                            toast = Toast.makeText(activity.getBaseContext(), hintText, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        break;
                    case 2: // 绑定
                        // Binding allows a single contact. Example: with one already chosen,
                        // tapping another is refused, and the first must be unchecked before a
                        // different one can be picked.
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
                    // The ContactInfo object from contacts itself goes into the selection, not a
                    // copy.
                    activity.selectedContacts.add(activity.contacts.get(index));
                }
            } else {
                for (int i = 0; i < activity.selectedContacts.size(); i++) {
                    if (activity.selectedContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.selectedContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        // Removes only the first entry with the same name and phone, then stops.
                        activity.selectedContacts.remove(i);
                        break;
                    }
                }
            }
            
            // The model flag is written only on paths that did not return, so a refused add leaves
            // it false.
            activity.contacts.get(index).setChecked(checked);
            
            // 更新界面上的其它列表项
            if (activity.recentContacts != null && activity.recentContacts.size() > 0 && activity.recentAdapter != null) {
                for (int i = 0; i < activity.recentContacts.size(); i++) {
                    if (activity.recentContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.recentContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        activity.recentContacts.get(i).setChecked(checked);
                        // The recent adapter is refreshed for each match so its rows redraw with
                        // the new flag.
                        activity.recentAdapter.notifyDataSetChanged();
                    }
                }
            }
            
            // 更新界面上的"确定"按钮
            activity.updateConfirmButton();
        }
    }
