/*
 * Turns two message codes into changes on the owning LocalBookChapterList. Code 0 shows the
 * loading dialog. Code 1, sent by setChapters, rebuilds the page area around the chapter block,
 * hides the dialog and redraws the current page. Other codes are ignored.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.reader.parse.Chapter;
import com.norvovik.client.R;

import java.util.ArrayList;

class ChapterListHandler extends Handler
{
  final LocalBookChapterList owner;

  ChapterListHandler(LocalBookChapterList ownerList)
  {
    this.owner = ownerList;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      break;
    case 1:
      if (!this.owner.isPause)
      {
        this.owner.isDefaultFirstPage = false;
        this.owner.mPages.removeAllViews();
        this.owner.mPages.addView(this.owner.mSelectBlock);
        this.owner.mSelectionLabel.setVisibility(0);
        if (this.owner.mTocEntries == null)
          this.owner.mTocEntries = new ArrayList();
        // An empty list gets one placeholder at offset 0 titled with chapter_first_page, and
        // isDefaultFirstPage lets startReader blank that title later.
        if (this.owner.mTocEntries.size() == 0) {
          this.owner.isDefaultFirstPage = true;
          this.owner.mTocEntries.add(new Chapter(this.owner.mContext.getString(R.string.chapter_first_page), 0L));
        }
        this.owner.dismissLoadingDialog();
        this.owner.refreshPages();
      }
      break;
    case 0:
      this.owner.showLoadingDialog();
    }
  }
}
