package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The note list of the reader's catalogue: one BookNoteItem per note, its text in the theme's
 * content colour.
 */
public class BookNoteAdapter extends BaseAdapter {
    private final Context context;
    private List notes;
    private int textColor = 0;
    /**
     * The flag is kept apart because any int, 0 included, is a valid colour. Until setTextColor is
     * called, rows keep their own colour.
     */
    private boolean hasTextColor = false;

    public BookNoteAdapter(Context context, List notes) {
        this.context = context;
        this.notes = notes;
    }

    public void setTextColor(int color) {
        textColor = color;
        hasTextColor = true;
        // This redraws the rows already on screen in the new colour.
        notifyDataSetChanged();
    }

    public void setNotes(List notes) {
        // The list is not told here; the caller must call notifyDataSetChanged, or the old rows
        // stay shown.
        this.notes = notes;
    }

    public void clearNotes() {
        notes = null;
    }

    public void release() {
        notes = null;
    }

    @Override
    public int getCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int position) {
        // This is only called for positions below getCount, so notes is non-null here.
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookNoteItem item;
        // A recycled row is reused only when it is already a BookNoteItem.
        if (convertView instanceof BookNoteItem) {
            item = (BookNoteItem) convertView;
        } else {
            item = new BookNoteItem(context);
        }
        item.setNote((BookNote) getItem(position));
        if (hasTextColor) {
            item.setTextColor(textColor);
        }
        return item;
    }
}
