package com.obletec.bplusc.reader.book.booknote;

/**
 * The "operate" extra of BookNoteEditActivity.
 */
public enum NoteOperation {
    /**
     * The names are lowercase; renaming them changes what name() and valueOf() match.
     */
    add, modify
}
