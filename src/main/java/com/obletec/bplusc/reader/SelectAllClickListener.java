/*
 * Toggles selection of every chapter that is not yet downloaded, using the text currently shown on
 * selectAllText as the state. In select mode it walks each volume of chapterListResponse and marks
 * chapters already downloaded. It builds a ChapterDownloadInfo for each remaining chapter and
 * passes it to downloadStateListener.onTaskSelected, then enters edit mode. Otherwise it clears
 * the selection through onSelectionCleared and leaves edit mode.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.norvovik.client.R;

import java.util.ArrayList;

class SelectAllClickListener implements View.OnClickListener {

	final BookChapterList chapterList;

	SelectAllClickListener(BookChapterList context) {
		chapterList = context;
	}

	@Override
	public void onClick(View view) {
		if (chapterList.remainingDownloadCount == 0) {
			Toast.makeText(BookChapterList.instance, R.string.preset_book_full_downloaded,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The label doubles as the state, so comparing it with the select-all string picks the
		// branch, and the label must hold one of the two strings before any click.
		if (chapterList.selectAllText.getText().toString().equals(
				chapterList.getResources().getString(R.string.chapterlist_download_select_all))) {

			if (chapterList.chapterListResponse != null) {
				ArrayList allMapList = chapterList.chapterListResponse.getVolumeList();
				if (allMapList != null) {
					int allMapCount = allMapList.size();
					for (int index = 0; index < allMapCount; index++) {
						// Only type "5" books gather chapters; for other types the loop adds
						// nothing, yet edit mode and the cancel-all label are still set below.
						if (chapterList.contentType.equals("5")) // 听书
						{
							// chapterVolumes is overwritten for each volume, so after the loop it
							// holds only the last volume's chapters.
							chapterList.chapterVolumes = ((ChapterListRsp_VolumnInfo) allMapList.get(index))
									.getChapterList();

							chapterList.chapterVolumes = chapterList
									.markDownloadedChapters(chapterList.chapterVolumes);
							int childMapCount = chapterList.chapterVolumes.size();

							for (int j = 0; j < childMapCount; j++) {
								ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo) chapterList.chapterVolumes
										.get(j);
								// add chapter to selected list.
								if (!chapterInfo.isDownloaded()) {

									ChapterDownloadInfo item = new ChapterDownloadInfo();
									item.setChapterName(chapterInfo.getChapterName());
									// Each item starts unselected, with an empty URL and save path
									// and STATUS_NONE; the onTaskSelected call below is what adds
									// it to the selector.
									item.setDownloadType(1);
									item.setSelected(false);
									item.setAuthorName(chapterList.authorName);
									item.setBigLogo(chapterList.bigLogo);
									item.setChapterId(chapterInfo.getChapterId());

									// The shared fileSize field is also overwritten per chapter,
									// so it ends with the size of the last queued chapter.
									chapterList.fileSize = String.valueOf(chapterInfo.getFileSize());
									item.setFileSize(chapterList.fileSize);
									item.setContentId(chapterList.contentId);
									item.setBookName(chapterList.bookName);
									item.setChapterIndex(chapterInfo.getChapterIndex());
									item.setDownloadUrl("");
									item.setSavePath("");
									item.setStatus(DownloadStatus.STATUS_NONE);

									chapterList.downloadStateListener.onTaskSelected(item);
								}
							}
						}
					}
				}

				chapterList.setEditMode(true);
			}

			// This label is set even when chapterListResponse is null and nothing was selected.
			chapterList.selectAllText.setText(R.string.chapterlist_download_cacel_all);
		} else {
			chapterList.downloadStateListener.onSelectionCleared();
			chapterList.setEditMode(false);
			chapterList.selectAllText.setText(R.string.chapterlist_download_select_all);
		}

	}
}
