package com.obletec.bplusc.reader.localbook;

import com.neusoft.reader.ui.pageflip.FlipDirection;
import com.neusoft.reader.ui.pageflip.OnPageFlipListener;
import com.neusoft.reader.ui.pageflip.PageAnimationManager;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageStatus;
import com.norvovik.client.R;

/**
 * 翻页回调监听器
 */
class PageFlipListener implements OnPageFlipListener {
    /**
     * The reader whose flip state, page info and page-turn methods every callback reads and
     * changes; never reassigned.
     */
    private final LocalBookReader reader;

    PageFlipListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPageFlipEnd(final PageStatus newStatus, final boolean lastSuccess, FlipDirection direction) {
        // Drops a second end callback for the same flip: the first one has already reset flipType
        // to CUR_PAGE, so page turning runs at most once per started flip.
        if (reader.closing || reader.flipType == PageFlipType.CUR_PAGE) {
            return;
        }

        // Reset before turning pages so a nested flip callback during the turn sees no flip in
        // progress.
        reader.flipType = PageFlipType.CUR_PAGE;
        // The page was turned when the flip started; a flip taken back turns it back.
        if (!lastSuccess) {
            switch (newStatus) {
                case NEXT_PAGE:
                    this.reader.turnToPrevPage();
                    break;

                case PRE_PAGE:
                    this.reader.turnToNextPage();
                    break;
            }
            // 翻页未成功，结束动画并重新显示当前页
            PageAnimationManager.getInstance().setAnimationFinished(newStatus == PageStatus.NEXT_PAGE);
        }

        // 翻页结束后按需刷新
        if (reader.needRelayout) {
            reader.refreshIfNeeded();
        }
    }

    /**
     * Returning false refuses the flip; flipType is set to CUR_PAGE on every refusal past the
     * null and closing check. An accepted flip draws the page it goes to into that flip buffer.
     */
    @Override
    public boolean onPageFlipStart(final PageStatus newStatus, FlipDirection direction) {
        if (reader.currentPage == null || reader.closing) {
            return false;
        }

        switch (newStatus) {
            case NEXT_PAGE:
                // 处理到了下一页，提示到了结尾，或者打开下一本
                if (reader.pageDataProvider != null && !reader.pageDataProvider.isAtEnd()) {
                    // 没有到结尾，要进行换页
                    reader.refreshing = true;
                    reader.flipType = PageFlipType.NEXT_PAGE;
                    // The next page is read and drawn into the NEXT_PAGE buffer now;
                    // onPageFlipEnd turns back only if the flip is taken back.
                    reader.turnToNextPage();
                } else {
                    // 到了全书的结尾了，提示到了结尾或者打开下一本
                    if (reader.presetBook) {
                        // At the last page a further book is offered instead of flipping; without
                        // one only a toast shows.
                        reader.showPresetBookDialog();
                    } else {
                        reader.showToast(reader.getString(R.string.bookreader_reach_end));
                    }
                    reader.flipType = PageFlipType.CUR_PAGE;
                    return false;
                }
                break;

            case PRE_PAGE:
                // 处理到了上一页，提示到了顶部
                if (reader.pageDataProvider != null && !reader.pageDataProvider.isAtStart()) {
                    // 没有到顶部，要进行换页
                    reader.refreshing = true;
                    reader.flipType = PageFlipType.PRE_PAGE;
                    // Mirrors the NEXT_PAGE case: the previous page is drawn into the PRE_PAGE
                    // buffer now.
                    reader.turnToPrevPage();
                } else {
                    // 到了顶部，要提示用户
                    reader.showToast(reader.getString(R.string.bookreader_reach_head));
                    reader.flipType = PageFlipType.CUR_PAGE;
                    return false;
                }
                break;

            case CUR_PAGE:
                reader.flipType = PageFlipType.CUR_PAGE;
                break;

            default:
                break;
        }

        // Reached only for an accepted flip, so the flip view is drawn with the state just set.
        reader.pageContent.invalidate();
        return true;
    }
}
