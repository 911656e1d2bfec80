package com.obletec.bplusc.reader.book.booknote;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.NoteListRequest;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.book.BookReader;

import java.util.ArrayList;

/**
 * Loads the user's notes on the open book from the portal (getUserNotes for the content id) and
 * hands each to the reader, then runs the reader's callback so the pages show them.
 */
public class BookNoteManager {
    /** The most notes one load asks for. */
    static final int MAX_NOTES = 200;

    BookReader reader;
    final String contentId;
    Runnable onLoaded;
    private NoteListRequest request;
    private final Handler handler = new BookNoteListHandler(this);

    public BookNoteManager(BookReader reader, String contentId, Runnable onLoaded) {
        this.reader = reader;
        this.contentId = contentId;
        this.onLoaded = onLoaded;
        // The load starts at once. The answer comes back through the handler, on the thread that
        // built this manager.
        request = new NoteListRequest(reader, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("start", 1);
        bundle.putInt("count", MAX_NOTES);
        // Both count fields cap one load at MAX_NOTES, so notes past the 200th are not fetched.
        bundle.putInt("noteCount", MAX_NOTES);
        request.sendRequest(bundle);
    }

    /**
     * The answer: with status "0" every NoteInfo of this book becomes a BookNote of the reader.
     */
    void onResult(String status, Object data) {
        // After release the reader is null, and a late answer is dropped.
        if (reader == null) {
            return;
        }
        if ("0".equals(status) && data instanceof ResponseData) {
            ArrayList<ResponseNode> books = ((ResponseData) data)
                    .getNodeList("Response.GetUserNotesRsp.ContentNoteInfoList.ContentNoteInfo");
            if (books != null) {
                for (ResponseNode book : books) {
                    String bookId = book.getChildValue("contentId");
                    // Entries of other books are skipped. An entry with no contentId, or a manager
                    // with none, is kept.
                    if (bookId != null && contentId != null && !contentId.equals(bookId)) {
                        continue;
                    }
                    ArrayList<ResponseNode> notes = book.getChildList("NoteInfoList.NoteInfo");
                    if (notes == null) {
                        continue;
                    }
                    for (ResponseNode node : notes) {
                        reader.addBookNote(toNote(node));
                    }
                }
            }
        }
        // The callback runs on failure too, so the pages redraw even when no note came.
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    private BookNote toNote(ResponseNode node) {
        BookNote note = new BookNote();
        // The content id comes from the manager, not from the answer.
        note.setContentId(contentId);
        note.setNoteId(node.getChildValue("noteId"));
        note.setChapterId(node.getChildValue("chapterId"));
        note.setQuote(node.getChildValue("quote"));
        note.setContent(node.getChildValue("content"));
        note.setNoteContent(node.getChildValue("noteContent"));
        note.setCreateTime(node.getChildValue("createTime"));
        note.setClientVerType(node.getChildValue("clientVerType"));
        note.setStartPosition(toInt(node.getChildValue("startPosition")));
        note.setEndPosition(toInt(node.getChildValue("endPosition")));
        return note;
    }

    private static int toInt(String value) {
        try {
            // A missing or non-numeric position becomes 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stops a load still running; its answer is dropped. */
    public void cancel() {
        // This removes a queued answer so onResult never runs after cancel.
        handler.removeCallbacksAndMessages(null);
        if (request != null) {
            request.destroy();
            request = null;
        }
        // With onLoaded cleared, an answer already being handled runs no callback.
        onLoaded = null;
    }

    public void release() {
        cancel();
        reader = null;
    }
}
