/*
 * Turns loading messages from PageDataProvider's threads into changes on that provider, toasts and
 * onPageEvent calls that carry the same code, all on the looper of the thread that built it. Code
 * 4 marks the book parsed and links chapters, 3 clears the parsed flag, 1 resumes parsing, and any
 * other unlisted code reports -1 and releases the provider.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvovik.client.R;

/**
 * handler deal with page data loading. <br>
 */
class PageDataHandler extends Handler {

	final PageDataProvider owner;

	PageDataHandler(PageDataProvider owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// release() nulls messageHandler, so messages still queued after a release are dropped
		// here instead of reaching fields that were cleared.
		if (owner.messageHandler == null) {
			return;
		}

		int multiNum = msg.what;
		switch (multiNum) {

		case 0:
			
			if (owner.pageListener != null) {
				
			    owner.pageListener.onPageEvent(0);
			}
			break;

		case 4:

			// Marks chapters usable, then links the current chapter to its neighbours; the toast
			// appears only while both a chapter list and a context exist.
			owner.parsed = true;
			owner.linkChapters();
			
			if (owner.chapterList != null && owner.context != null) {
				
				Toast.makeText(owner.context,
						           owner.context.getString(R.string.parsing_chapter_complete),
						           Toast.LENGTH_SHORT).show();
			}
			
			if (owner.pageListener != null) {
				
			    owner.pageListener.onPageEvent(4);
			}
			
			break;

		case 3:
			
			owner.parsed = false;
			
			// ui display toast prompt for waiting parsing end
			Toast.makeText(owner.context,
					           owner.context.getString(R.string.parsing_chapter),
					           Toast.LENGTH_SHORT).show();
			
			if (owner.pageListener != null) {
				owner.pageListener.onPageEvent(3);
			}
			break;

		// The event is forwarded only when a parser exists; with no parser this message has no
		// effect.
		case 1:
			
			// resume parsing method
			if (owner.bookParser != null) {
				owner.resumeParsing();

				if (owner.pageListener != null) {
				    
				    owner.pageListener.onPageEvent(1);
				}
			}
			break;

		// Codes other than 0, 1, 3 and 4 count as failures: the listener gets -1, epub and umd
		// books get a format toast, and the provider is released even when no listener is set.
		default:
			
            // parse fail listener event
			if (owner.pageListener != null) {
				
				owner.pageListener.onPageEvent(-1);
				
				// fail toast for parsing chapter
				if (owner.bookFormat != null && owner.bookFormat.equalsIgnoreCase("epub")) {

					Toast.makeText(owner.context,
							           owner.context.getString(R.string.not_support_encrypt),
							           Toast.LENGTH_LONG).show();
				} else if (owner.bookFormat != null && owner.bookFormat.equalsIgnoreCase("umd")) {
					
					Toast.makeText(owner.context,
							           owner.context.getString(R.string.not_support_format),
							           Toast.LENGTH_LONG).show();
				}
			}

			// release data page
			owner.release();
			break;

		}
	}
}
