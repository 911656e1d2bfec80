package com.obletec.bplusc.reader.recentlyread;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A book row of the notes list opens or closes its notes.
 */
class NoteGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final MySpaceNoteView view;

    NoteGroupClickListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        // true consumes the click, so the list does not toggle the group a second time after the
        // toggle above.
        return true;
    }
}
