package com.obletec.bplusc.reader.book.booknote;

import java.util.List;

/**
 * One reader note: where it sits in a chapter (start and end position), the quoted text (digest),
 * the user's note text and the server note id once it has one.
 */
public class BookNote {
    /**
     * These four public fields are read directly as well as through the accessors below.
     */
    public String updateTime = null;
    public String digest = null;
    public String text = null;
    public String noteContent = null;

    private String contentId = null;
    private String contentName = null;
    private String chapterId = null;
    private String noteId = null;
    private String clientVerType = null;
    /**
     * Start and end positions are both 0 until set; nothing here checks that start is not past
     * end.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private boolean deleted = false;
    // Notes of the reader that this note absorbs (they are deleted before it is added)
    private List notes = null;

    public BookNote() {
    }

    public BookNote(String contentId, String chapterId, int start, int end, String quote,
            String content, List notes) {
        // The cast picks the clientVerType overload. A bare null would match both constructors and
        // not compile.
        this(contentId, chapterId, start, end, quote, content, (String) null);
        this.notes = notes;
    }

    public BookNote(String contentId, String chapterId, int start, int end, String quote,
            String content, String clientVerType) {
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.startPosition = start;
        this.endPosition = end;
        this.digest = quote;
        this.text = content;
        // Both text fields start with the same content and change apart later through setContent
        // and setNoteContent.
        this.noteContent = content;
        this.clientVerType = clientVerType;
    }

    public List getNotes() {
        return notes;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * getBegin and getEnd are aliases of the start and end positions.
     */
    public int getBegin() {
        return startPosition;
    }

    public int getEnd() {
        return endPosition;
    }

    public String getDigest() {
        return digest;
    }

    /**
     * The quote and the digest are the same field.
     */
    public String getQuote() {
        return digest;
    }

    public void setQuote(String quote) {
        this.digest = quote;
    }

    public String getContent() {
        return text;
    }

    public void setContent(String content) {
        this.text = content;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    /**
     * The create time is kept in updateTime; there is no separate field for it.
     */
    public void setCreateTime(String createTime) {
        this.updateTime = createTime;
    }

    public String getClientVerType() {
        return clientVerType;
    }

    public void setClientVerType(String clientVerType) {
        this.clientVerType = clientVerType;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
