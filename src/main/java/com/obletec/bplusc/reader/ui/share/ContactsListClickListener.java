/*
 * Handles a tap on a row of the recent contacts list by flipping that contact's checked state and
 * keeping the activity's shared selection in step. The row tags give an index into
 * activity.recentContacts and the row's view holder. Contacts are matched across lists by name and
 * phone, compared ignoring case, against the text shown in the row. A new selection is refused
 * once 50 contacts are chosen. After selectedContacts and recentContacts are updated, the same
 * person is marked in activity.contacts, that list's adapter is refreshed, and the confirm button
 * is updated.
 */
package com.obletec.bplusc.reader.ui.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norvovik.client.R;

// 最近联系人列表项点击事件监听
    class ContactsListClickListener implements AdapterView.OnItemClickListener {

        final ContactsActivity activity;
        
        ContactsListClickListener(ContactsActivity ca) {
            activity = ca;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index is a position in recentContacts. It is only right because the adapter
            // rewrites this tag on every bind.
            final int index = (Integer) view.getTag(R.id.tag_first);
            final ContactViewHolder holder = (ContactViewHolder) view.getTag(R.id.tag_second);
            // The new state is the inverse of the model flag, not of the checkbox, because the
            // checkbox itself takes no clicks.
            final boolean checked = activity.recentContacts.get(index).isChecked() ? false : true;
            
            // The checkbox is set at once for feedback and is set back if the limit check below
            // refuses the add.
            holder.checkBox.setChecked(checked);
            
            // 添加/删除已选联系人
            if (checked) {
                boolean contain = false;
                for (int i = 0; i < activity.selectedContacts.size(); i++) {
                    // The same person can appear in other lists as a different ContactInfo object,
                    // so duplicates are found by name and phone rather than by reference.
                    if (activity.selectedContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.selectedContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    // 如果联系人数量达到50个，添加失败
                    if (activity.selectedContacts.size() >= 50) {
                        
                        // Returning here skips the model update further down, so the contact stays
                        // unchecked. Example: with 50 already selected, the 51st tap shows the
                        // toast and nothing else changes.
                        holder.checkBox.setChecked(false); // 取消选中状态
                        
                        String hintText = activity.getResources().getString(R.string.share_number_reach_max);
                        // The string resource takes the limit as a format argument.
                        hintText = String.format(hintText, 50);
                        Toast toast = Toast.makeText(activity.getBaseContext(), hintText, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    activity.selectedContacts.add(activity.recentContacts.get(index));
                }
            } else {
                for (int i = 0; i < activity.selectedContacts.size(); i++) {
                    if (activity.selectedContacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                            && activity.selectedContacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                        // Only the first match is removed, and the break stops the loop before
                        // indices shift.
                        activity.selectedContacts.remove(i);
                        break;
                    }
                }
            }
            
            // The model is updated last, so the next tap on this row reads the new state.
            activity.recentContacts.get(index).setChecked(checked);
            
            // 更新界面上的其它列表项
            for (int i = 0; i < activity.contacts.size(); i++) {
                if (activity.contacts.get(i).getName().equalsIgnoreCase(holder.nameView.getText().toString())
                        && activity.contacts.get(i).getPhone().equalsIgnoreCase(holder.phoneView.getText().toString())) {
                    activity.contacts.get(i).setChecked(checked);
                    // Every matching row in the main list is updated and the adapter is refreshed,
                    // so that list redraws its checkboxes.
                    activity.contactAdapter.notifyDataSetChanged();
                }
            }

            // 更新界面上的"确定"按钮
            activity.updateConfirmButton();
        }
    }
