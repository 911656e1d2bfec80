/*
 * Closes the dialog, hands the recommendation to the share screen, then finishes the recommend
 * activity.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.web.BSView;
import com.norvovik.client.R;

class ShareClickListener implements View.OnClickListener {

	final RecommendBook book;
	final ReaderDialog dialog;

	ShareClickListener(RecommendBook book, ReaderDialog dialog) {
		this.book = book;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(book, BSView.class);
		intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
		// 微博列表
		intent.putExtra("WEIBO_LIST_TAG", book.shareText);

		// 输入框中已有文字，则直接分享出去，没有则传递默认内容
		if ("".equals(book.messageText.trim())) {
			// With a blank message, style 0 sends only the book name; any other style sends the
			// default share text plus the style for the editor.
			if (book.recommendStyle == 0) {
				intent.putExtra("BOOKNAME_TAG", book.bookName);
			} else {
				intent.putExtra("CONTENT_TAG", book.getString(
								R.string.share_service_hint)
								+ book.getString(R.string.share_wibo_hint));
				// 传递样式到编辑器
				intent.putExtra("style", book.recommendStyle);
			}
		} else {
			intent.putExtra("CONTENT_TAG", book.messageText);
		}
		intent.putExtra("CONTENT_ID_TAG", book.contentId);
		intent.putExtra("BIND_FROM_TAG", "FROM_RECOMMEND_TAG");

		// 跳转到分享界面
		book.startActivity(intent);
		// Finished after starting the share screen, so Back from there does not return to the
		// recommendation.
		book.finish();
	}
}
