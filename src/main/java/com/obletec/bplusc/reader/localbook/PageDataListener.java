package com.obletec.bplusc.reader.localbook;

import android.widget.Toast;

import com.norvovik.client.R;

/**
 * Takes the page provider's open and parse events to the reader: the loading dialog, the first
 * page once the book is ready, the chapter list once it is known, closing on failure.
 */
class PageDataListener implements PageStateListener {

    final LocalBookReader reader;

    PageDataListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPageEvent(int event) {
        // The codes are those listed on PageStateListener.
        switch (event) {
            case 0:
                reader.showLoadingDialog();
                break;
            case 1:
                reader.dismissLoadingDialog();
                // The chapter list is filled before the first page is shown.
                updateChapters();
                reader.turnToNextPage();
                break;
            case 4:
                updateChapters();
                // The chapters' places are known now: marks pulled meanwhile take theirs, and a txt
                // page shown while they were parsed shows its mark.
                if (reader.currentPage != null) {
                    reader.placeMarks();
                    reader.bookmarkView.setBookMarkState(reader.isPageMarked());
                }
                break;
            case -1:
                reader.dismissLoadingDialog();
                // Only formats other than epub and umd show the failure toast. Those two, and a
                // null format, close without it.
                if (reader.pageDataProvider != null && reader.pageDataProvider.bookFormat != null
                        && !reader.pageDataProvider.bookFormat.equalsIgnoreCase("epub")
                        && !reader.pageDataProvider.bookFormat.equalsIgnoreCase("umd")) {
                    Toast.makeText(reader, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
                }
                // Every failure closes the reader.
                reader.finish();
                break;
            // Event 3 and any unknown code are ignored.
            default:
                break;
        }
    }

    private void updateChapters() {
        // The list is left as it is while the provider has no chapters yet.
        if (reader.chapterList != null && reader.pageDataProvider != null
                && reader.pageDataProvider.getChapterList() != null) {
            reader.chapterList.setChapters(reader.pageDataProvider.getChapterList());
        }
    }
}
