package com.obletec.bplusc.reader.book.booknote;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one book in the personal note list. Its header shows the book name.
 */
public class NoteGroup {
    private String contentId = null;
    private String contentName = null;
    /**
     * Notes keep insertion order. getNote throws for an index outside 0 to getNoteCount() - 1.
     */
    private final List notes = new ArrayList();

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    /**
     * This returns the book name, which the group header shows.
     */
    public String getDate() {
        return contentName;
    }

    public void addNote(BookNote note) {
        notes.add(note);
    }

    public BookNote getNote(int index) {
        return (BookNote) notes.get(index);
    }

    public int getNoteCount() {
        return notes.size();
    }
}
