/*
 * Shows the phone rows of PickContactsNew20's cursor as single-choice list items, each a
 * CheckedTextView holding shortened "name:\n number" text. getView moves the shared cursor to the
 * requested row and inflates a fresh row through newView when the recycled view has no holder tag.
 * It then runs highlightMatch, then bindView. highlightMatch compares the row with the search box
 * text and, on an exact match, writes the activity's checkedPosition, selectedText and
 * selectionDone and enables its confirm button.
 */
package com.obletec.bplusc.contacts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

final class PickContacts20Adapter extends CursorAdapter
{
    final PickContactsNew20 activity;
    private Cursor cursor;
    private Context context;
    protected LayoutInflater inflater;
    /**
     * Indexes into the projection of PickContactsNew20.queryContacts, where NUMBER is column 0 and
     * DISPLAY_NAME is column 1.
     */
    private int numberColumn =  0;
    private int nameColumn   =  1;

    public PickContacts20Adapter( PickContactsNew20 activity, Context context, Cursor cursor)
    {
        super(context, cursor, true);
        this.activity = activity;
        this.context = context;
        this.cursor = cursor;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cur)
    {
        // newView sets the tag, and getView replaces any view that lacks one, so the holder is
        // present here.
        PickContacts20ViewHolder holder = (PickContacts20ViewHolder) view.getTag();

        holder.name = cur.getString(nameColumn);
        holder.number = cur.getString(numberColumn);
        String data = formatDisplay(holder.name, holder.number);
        Logger.trace("PickContactsNew20", "cursor data1:" + cur.getString(0));
        Logger.trace("PickContactsNew20", "cursor data2:" + cur.getString(1));
        Logger.trace("PickContactsNew20", "bindView data:" +data);
        holder.text.setText(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Uses the cursor given at construction and positions it first, because highlightMatch and
        // bindView both read the current row.
        Cursor cur = cursor;
        cur.moveToPosition(position);

        if (convertView == null || convertView.getTag() == null)
        {
            convertView = newView(context, cur, parent);
        }
        highlightMatch(cur, position);
        bindView(convertView, activity, cur);

        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent)
    {

        View popupItem = inflater.inflate(R.layout.simple_list_item_single_choice20, parent, false);

        // Every inflated row also becomes the activity's lastHolder, so that field points at the
        // most recently created row.
        activity.lastHolder = new PickContacts20ViewHolder(activity);
        activity.lastHolder.text = (CheckedTextView) popupItem.findViewById(R.id.contactText);

        popupItem.setTag(activity.lastHolder);
        return popupItem;
    }

    /**
     * A name longer than 15 characters keeps its first 14 plus "...", and a number longer than 100
     * keeps its first 99 plus "...". For example "Alexandra Johnson" (17 characters) becomes
     * "Alexandra John...:\n" followed by the number. Both null give "".
     */
    private String formatDisplay(final String name, final String number)
    {
        String retStringAry;
        String pname   = name;
        String pnumber = number;

        // A null name yields no "name:\n" prefix.
        if (null == name   ) pname   = "";
        else if (name.length()<=15 ) pname   = name   + ":\n" ;
        else if (name.length()>15  ) pname   = name.substring(0, 14) + "...:\n";
        if (null == number ) pnumber = "";
        else if (number.length()>100) pnumber= number.substring(0, 99) + "...";
        
        retStringAry = (pname.length()>0 || pnumber.length()>0)? pname+pnumber : "";

        return retStringAry;
    }


    /**
     * Only an exact, non-empty match against the whole name or the whole number counts, unlike the
     * substring search of the query. Search "Ann" matches the row "Ann" but not "Anna".
     */
    private void highlightMatch(final Cursor cur, final int position)
    {
        String searchFilter = activity.searchBox.getText().toString();
        String name = cur.getString(nameColumn);
        String number = cur.getString(numberColumn);
        if ((!searchFilter.equals("") && searchFilter.equals(name)) || (!searchFilter.equals("") && searchFilter.equals(number)))
        {
            activity.checkedPosition = position;
            // The selection keeps the whole name and number; only the shown text is shortened.
            activity.selectedText = (name == null ? "" : name + ":\n") + (number == null ? "" : number);
            if (activity.checkedPosition >= 0)
            {
                // selectionDone latches to 1, so only the first matching row that gets bound
                // checks its list item; later rebinds while scrolling leave the choice alone.
                if (activity.listView != null && activity.selectionDone == 0)
                {
                    activity.listView.setItemChecked(activity.checkedPosition, true);
                    activity.selectionDone   = 1;
                }
                if (activity.confirmButton != null)
                {
                    activity.confirmButton.setEnabled(true);
                    activity.updateButtons(activity.confirmButton);
                }
                // Reset once applied; PickContactsNew20.updateList disables the confirm button
                // whenever this is -1 when it installs a new adapter.
                activity.checkedPosition = -1;
            }
            else
            {
                activity.confirmButton.setEnabled(false);
                activity.updateButtons(activity.confirmButton);
            }
        }
    }
}
