package com.obletec.bplusc.reader.localbook;

import com.neusoft.reader.ui.pageflip.FlipDirection;
import com.neusoft.reader.ui.pageflip.OnPageFlipListener;
import com.neusoft.reader.ui.pageflip.PageAnimationManager;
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
        // Drops a second end callback for the same flip: the first one has already reset flipState
        // to CUR_PAGE, so page turning runs at most once per started flip.
        if (reader.closing || reader.flipState == PageStatus.CUR_PAGE) {
            return;
        }

        // Reset before turning pages so a nested flip callback during the turn sees no flip in
        // progress.
        reader.flipState = PageStatus.CUR_PAGE;
        if (lastSuccess) {
            switch (newStatus) {
                case NEXT_PAGE:
                    this.reader.turnToNextPage();
                    break;

                case PRE_PAGE:
                    this.reader.turnToPrevPage();
                    break;
            }
        } else {
            // 翻页未成功，结束动画并重新显示当前页
            PageAnimationManager.getInstance().setAnimationFinished(newStatus == PageStatus.NEXT_PAGE);

            // 显示页面内容
            if (this.reader.htmlController != null && this.reader.pageInfo != null) {
                // A failed flip leaves the half-drawn page, so the current page content is pushed
                // back to the controller.
                this.reader.htmlController.showPage(this.reader.pageInfo.content, this.reader.pageInfo);
            }
        }

        // 翻页结束后按需刷新
        if (reader.flipFinished) {
            reader.refreshIfNeeded();
        }
    }

    /**
     * Returning false refuses the flip; flipState is set to CUR_PAGE on every refusal past the
     * null and closing check.
     */
    @Override
    public boolean onPageFlipStart(final PageStatus newStatus, FlipDirection direction) {
        if (reader.pageInfo == null || reader.closing) {
            return false;
        }

        switch (newStatus) {
            case NEXT_PAGE:
                // 处理到了下一页，提示到了结尾，或者打开下一本
                if (reader.htmlController != null && !reader.htmlController.isLastPage()) {
                    // 没有到结尾，要进行换页
                    reader.flipRequested = true;
                    reader.flipState = PageStatus.NEXT_PAGE;
                    // A NEXT_PAGE flip calls turnToPrevPage here; onPageFlipEnd then calls
                    // turnToNextPage for the same status.
                    reader.turnToPrevPage();
                } else {
                    // 到了全书的结尾了，提示到了结尾或者打开下一本
                    if (reader.hasNext) {
                        // At the last page a further book is offered instead of flipping; without
                        // one only a toast shows.
                        reader.showPresetBookDialog();
                    } else {
                        reader.showToast(reader.getString(R.string.bookreader_reach_end));
                    }
                    reader.flipState = PageStatus.CUR_PAGE;
                    return false;
                }
                break;

            case PRE_PAGE:
                // 处理到了上一页，提示到了顶部
                if (reader.htmlController != null && !reader.htmlController.isFirstPage()) {
                    // 没有到顶部，要进行换页
                    reader.flipRequested = true;
                    reader.flipState = PageStatus.PRE_PAGE;
                    // Mirrors the NEXT_PAGE case: PRE_PAGE calls turnToNextPage now and
                    // turnToPrevPage at flip end.
                    reader.turnToNextPage();
                } else {
                    // 到了顶部，要提示用户
                    reader.showToast(reader.getString(R.string.bookreader_reach_head));
                    reader.flipState = PageStatus.CUR_PAGE;
                    return false;
                }
                break;

            case CUR_PAGE:
                reader.flipState = PageStatus.CUR_PAGE;
                break;

            default:
                break;
        }

        // Reached only for an accepted flip, so the flip view is drawn with the state just set.
        reader.updateFlipView(reader.contentView, reader.flipState);
        return true;
    }
}
