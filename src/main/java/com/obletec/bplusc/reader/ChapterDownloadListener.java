/*
 * Keeps the chapter list's download selection and its controls in step. Each callback first
 * updates the shared downloadSelector held by BookChapterList. Select and deselect then re-derive
 * the select-all label and the download button color by comparing the selected count with the
 * layout's pending count and remainingDownloadCount, and mark the chapter row through
 * setChapterSelectedState. The clear callback empties the selector and resets the label and button
 * color, while the downloaded-chapter callback only removes the task from the selector.
 */
package com.obletec.bplusc.reader;

import android.graphics.Color;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class ChapterDownloadListener implements ChapterListCallback {

	final BookChapterList chapterList;

	ChapterDownloadListener(BookChapterList bookchapterlist) {
		chapterList = bookchapterlist;
	}

	@Override
	public void onTaskSelected(ChapterDownloadInfo chapterInfo) {
		BookChapterList chapterList = this.chapterList;

		chapterList.downloadSelector.addTask(chapterInfo);
		chapterList.updateSelectAllTextColor();

		// Selecting always leaves at least one task in the selector, so the button goes straight
		// to the active color without checking the count.
		chapterList.downloadButton.setTextColor(ColorUtil.getColor(R.color.booklist_title_click_color));
		if (chapterList.chapterListLayout != null) {
			// When the selection covers every pending row or every remaining download, the label
			// switches to cancel-all; for example, 3 selected with 3 pending.
			if (chapterList.downloadSelector.getSelectedTasks().size() == chapterList.chapterListLayout.getPendingCount()
					|| chapterList.downloadSelector.getSelectedTasks().size() == chapterList.remainingDownloadCount) {
				chapterList.selectAllText.setText(R.string.chapterlist_download_cacel_all);
			}

			// 剩余可下载章节数为0时，加载显示为全选
			if (chapterList.remainingDownloadCount == 0) {
				chapterList.selectAllText.setText(R.string.chapterlist_download_select_all);
			}
		}

		chapterList.setChapterSelectedState(chapterInfo.chapterId, true);
	}

	@Override
	public void onTaskDeselected(ChapterDownloadInfo chapterInfo) {
		chapterList.downloadSelector.removeTask(chapterInfo);
		chapterList.updateSelectAllTextColor();

		if (chapterList.chapterListLayout != null) {
			// This is the inverse of the select path: the label returns to select-all only if the
			// count matches neither total, and otherwise it stays cancel-all.
			if (chapterList.downloadSelector.getSelectedTasks().size() != chapterList.chapterListLayout.getPendingCount()
					&& chapterList.downloadSelector.getSelectedTasks().size() != chapterList.remainingDownloadCount) {
				chapterList.selectAllText.setText(R.string.chapterlist_download_select_all);
			} else {
				Logger.debug("tag", "cancel all  2");
				chapterList.selectAllText.setText(R.string.chapterlist_download_cacel_all);
			}

			// 剩余可下载章节数为0时，加载显示为全选
			if (chapterList.remainingDownloadCount == 0) {
				chapterList.selectAllText.setText(R.string.chapterlist_download_select_all);
			}
		}
		// The button turns gray once nothing is selected, for example after removing the only
		// task; otherwise it keeps the active color.
		if (chapterList.downloadSelector.getSelectedTasks().size() == 0) {
			chapterList.downloadButton.setTextColor(Color.GRAY);
		} else {
			chapterList.downloadButton.setTextColor(ColorUtil.getColor(R.color.booklist_title_click_color));
		}

		chapterList.setChapterSelectedState(chapterInfo.chapterId, false);

	}

	@Override
	public void onSelectionCleared() {
		// Unlike the select and deselect callbacks, this one checks that the selector exists
		// before using it.
		if (chapterList.downloadSelector != null) {
			chapterList.downloadSelector.clearTasks();
			chapterList.selectAllText.setText(R.string.chapterlist_download_select_all);
			chapterList.downloadButton.setTextColor(Color.GRAY);
		}
	}

	/** A chapter already on disk is never queued again. */
	@Override
	public void addDownloadedChapter(ChapterDownloadInfo chapterInfo) {
		if (chapterList.downloadSelector != null) {
			chapterList.downloadSelector.removeTask(chapterInfo);
		}
	}
}
