package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.web.BSView;

/**
 * Sharing needs a bound weibo account (9006): the share page opens, where it is bound.
 */
class BindConfirmListener implements View.OnClickListener {
    final RecommendBook book;
    final ReaderDialog dialog;

    BindConfirmListener(RecommendBook book, ReaderDialog dialog) {
        this.book = book;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(book, BSView.class);
        // The extras carry the pending share text, message and content id so the share page can
        // continue after binding. This tag's value is its own name.
        intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
        intent.putExtra("WEIBO_LIST_TAG", book.shareText);
        intent.putExtra("CONTENT_TAG", book.messageText);
        intent.putExtra("CONTENT_ID_TAG", book.contentId);
        intent.putExtra(BSView.BIND_FROM_TAG, BSView.FROM_RECOMMEND_TAG);
        book.startActivity(intent);
    }
}
