package com.obletec.bplusc.reader.book.chapter;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.reader.ChapterDownloadInfo;

/**
 * A tick on a row's download check box (its tag is the row position) selects or deselects that
 * chapter for the batch download.
 */
class ChapterDownloadClickListener implements View.OnClickListener {
    final ChapterListLayoutCommon layout;

    ChapterDownloadClickListener(ChapterListLayoutCommon layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Only check boxes tagged with their Integer row position take part.
        if (!(v instanceof CheckBox) || !(v.getTag() instanceof Integer)) {
            return;
        }
        int position = ((Integer) v.getTag()).intValue();
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            // checkedItems holds only ticked positions. Unticking removes the entry rather than
            // storing false.
            layout.checkedItems.put(position, true);
        } else {
            layout.checkedItems.delete(position);
        }
        // The tick is recorded even when there is no callback, or no chapter at that row.
        if (layout.callback == null || layout.chapterItems == null
                || position >= layout.chapterItems.size()) {
            return;
        }
        ChapterListRsp_ChapterInfo chapter = (ChapterListRsp_ChapterInfo) layout.chapterItems
                .get(position);
        ChapterDownloadInfo info = new ChapterDownloadInfo();
        info.setChapterId(chapter.getId());
        info.setChapterName(chapter.getName());
        info.setChapterSize(chapter.getChapterSize());
        // The file size is passed on as its decimal string.
        info.setFileSize(String.valueOf(chapter.getFileSize()));
        info.setContentId(layout.contentId);
        info.setBookName(layout.bookName);
        info.setAuthorName(layout.authorName);
        info.setBigLogo(layout.bigLogo);
        info.setBookType(layout.bookType);
        // No save path is chosen when a chapter is selected.
        info.setSavePath("");
        if (checked) {
            layout.callback.onTaskSelected(info);
        } else {
            layout.callback.onTaskDeselected(info);
        }
    }
}
