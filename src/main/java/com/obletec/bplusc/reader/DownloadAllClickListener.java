/*
 * Starts a batch download of the current book when clicked, and shows a toast instead once nothing
 * remains to download. Before calling startBatchDownload, it refreshes the download state for
 * contentId and zeroes the three counters, so each batch counts from scratch.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class DownloadAllClickListener implements View.OnClickListener { 
	
	final BookChapterList chapterList;

	DownloadAllClickListener(BookChapterList bookchapterlist)
	{
		chapterList = bookchapterlist;
	}
	
	@Override
	public void onClick(View view)
	{				
		if(chapterList.remainingDownloadCount == 0)
		{
			Toast.makeText(BookChapterList.instance, R.string.preset_book_full_downloaded, Toast.LENGTH_SHORT).show(); 
			return;
		}

		// Only type "5" content, which is marked as listening books elsewhere, records a tracking
		// event.
		if(chapterList.contentType != null && chapterList.contentType.equalsIgnoreCase("5"))
		{
			chapterList.startTrackOnEvent("booktown_lis_mulDow", "");
		}
								
		chapterList.refreshDownloadState(chapterList.contentId);
							
		chapterList.emptyChapterCount = 0;
		chapterList.skippedEmptyCount = 0;
		chapterList.queuedChapterCount = 0;
		chapterList.startBatchDownload();
		chapterList.updateSelectAllTextColor();			
	}
	
}
