package com.obletec.bplusc.reader.recentlyread;

import android.view.View;
import android.widget.ExpandableListView;

import com.obletec.bplusc.reader.book.booknote.BookNote;

/**
 * A note row opens the note's panel (edit, delete, share).
 */
class NoteChildClickListener implements ExpandableListView.OnChildClickListener {
    final MySpaceNoteView view;

    NoteChildClickListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object child = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        // Other children return false, which leaves the click to the list's own handling.
        if (child instanceof BookNote) {
            // currentNote is set before the dialog shows, so it is in place when the dialog opens.
            view.currentNote = (BookNote) child;
            view.showNoteDialog((BookNote) child);
            return true;
        }
        return false;
    }
}
