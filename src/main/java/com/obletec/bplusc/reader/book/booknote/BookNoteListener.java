package com.obletec.bplusc.reader.book.booknote;

/**
 * What a note list does for the actions of BookNoteOperateDialog and BookNoteTextDialog.
 */
public interface BookNoteListener {
    /**
     * This is called in place of edit or delete when there is no valid session.
     */
    void onLoginRequired(BookNote note);

    void onEditNote(BookNote note);

    void onDeleteNote(BookNote note);
}
