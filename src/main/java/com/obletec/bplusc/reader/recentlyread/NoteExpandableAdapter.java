/*
 * Shows notes grouped by date in an expandable list. groups holds NoteGroup objects. Each group
 * row shows its group's date with an open or closed indicator, and each child row is a
 * BookNoteItem bound to the note at that index. release clears the context, inflater and list;
 * counts and views read them unchecked, so they throw after that.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteItem;
import com.obletec.bplusc.reader.book.booknote.NoteGroup;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.ArrayList;

public class NoteExpandableAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Raw list of NoteGroup elements, cast on each access; the constructor keeps the caller's list
     * reference.
     */
    ArrayList groups = null;
    final MySpaceNoteView activity;

    public NoteExpandableAdapter(MySpaceNoteView context, Context ctx, ArrayList notes){
        activity = context;
        this.context = ctx;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = notes;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An out-of-range group or a released adapter gives null; the child index is passed to
        // NoteGroup unchecked.
        if(groups != null && groupPosition <groups.size())
            return ((NoteGroup)groups.get(groupPosition)).getNote(childPosition);
        else
            return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids stay unique while each group has fewer than 1000 children, e.g. group 2, child 5
        // gives 2005.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        BookNoteItem item;
        if(convertView == null)
        {
            // A new item stores itself as its tag, so a recycled convertView is cast back through
            // getTag.
            item = new BookNoteItem(context);
            item.setTag(item);
        }else{
            item = (BookNoteItem)convertView.getTag();
        }
        // Background and divider color are set on every bind, whether the row is new or recycled.
        item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.boolist_list_item_bg));
        item.dividerView.setBackgroundColor(context.getResources().getColor(R.color.myspace_note_underline_color));
        item.setNote((BookNote)getChild(groupPosition,childPosition));
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getChild, this has no range or null check.
        return ((NoteGroup)groups.get(groupPosition)).getNoteCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null; getGroupView reads group data straight from groups.
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view;
        if(convertView == null)
        {
            // Inflated without a parent, then tagged with itself like the child rows.
            view = (View)inflater.inflate(R.layout.myspace_note_group, null);
            view.setTag(view);
        }else{
            view = (View)convertView.getTag();
        }

        ImageView iv = (ImageView)view.findViewById(R.id.groupIndicator);

        if(isExpanded)
        {
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.expandlist_open));
        }else{
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.expandlist_close));
        }

        TextView date = (TextView)view.findViewById(R.id.myspace_note_group_item_data);
        date.setVisibility(View.VISIBLE);
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.boolist_list_item_bg));
        date.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
        date.setText(((NoteGroup)groups.get(groupPosition)).getDate());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // false because ids are derived from positions, which shift when groups change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void release() {
        context = null;
        inflater = null;
        groups = null;
    }
}
