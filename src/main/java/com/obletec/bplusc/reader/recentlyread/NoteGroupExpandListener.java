package com.obletec.bplusc.reader.recentlyread;

import android.widget.ExpandableListView;

/**
 * Only one book's notes are open at a time: opening one closes the others.
 */
class NoteGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final MySpaceNoteView view;

    NoteGroupExpandListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Without an adapter there are no groups, so nothing is collapsed.
        int count = view.listView.getExpandableListAdapter() == null ? 0
                : view.listView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            // The group just opened is skipped; only other open groups close.
            if (i != groupPosition && view.listView.isGroupExpanded(i)) {
                view.listView.collapseGroup(i);
            }
        }
    }
}
