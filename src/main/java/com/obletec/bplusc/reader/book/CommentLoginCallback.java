package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.CommentIssue;

/**
 * After login, the title bar's button (drawn as the comment button in this reader) opens the
 * comment page of the book.
 */
final class CommentLoginCallback extends LoginCallback2 {
    final BookReader reader;

    CommentLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(reader, CommentIssue.class);
        // contentId is static on BookReader, so this is the id last stored there, shared by every
        // reader instance.
        intent.putExtra("CONTENTID", BookReader.contentId);
        reader.startActivity(intent);
    }
}
