/*
 * Shows a local book's table of contents as a panel holding a chapter block inside a paged area, a
 * seek panel along the bottom, a title label and a back button. setChapters copies the entries and
 * posts message 1 to ChapterListHandler, which fills the page area and calls refreshPages.
 * refreshPages works out the 200-entry window for mCurPage, hands the list to
 * LocalBookChapterListBlock and updates the seek panel. nextPage, previousPage and goToPage change
 * mCurPage and redraw, while a chosen chapter reaches startReader, which hands an intent to the
 * hosting LocalBookReader. reset empties the list and rearms the one-time visibility setup for the
 * next load.
 */
package com.obletec.bplusc.reader.localbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.book.ReaderThemeResources;
import com.obletec.bplusc.reader.parse.Chapter;
import com.obletec.bplusc.reader.parse.TextParser;
import com.obletec.bplusc.reader.seekpanel.SeekControlPanel;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

public class LocalBookChapterList extends RelativeLayout
{
  /**
   * Chapters in table-of-contents order. It is null before the first setChapters and after reset,
   * and ChapterListHandler adds a placeholder when it is empty.
   */
  List mTocEntries;
  private boolean mComplete;
  /**
   * One-based page number, which refreshPages maps to entries starting at (mCurPage - 1) * 200.
   */
  int mCurPage;
  private int mPageCount;
  LinearLayout mPages;
  TextView mSelectionLabel;
  LocalBookChapterListBlock mSelectBlock;
  private SeekControlPanel mSeekBar;
  private TextParser mPreviewParser;
  private Dialog mProgressDialog;
  private Handler mHandler;
  private PageChangeListener mPageListener;
  private ChapterSelectListener mSelectListener;
  private int mFontSize;
  protected int mFontColor;
  public int mBgType;
  private boolean mNightMode;
  private final String TAG = "LocalBookChapterList";
  /**
   * Matches the literal 200 that refreshPages uses as the page size.
   */
  private final int MAX_ENTRIES_PER_PAGE = 200;
  /**
   * Set by initView and reset; while true, the next refreshPages applies the seek bar and bottom
   * text visibility once and then clears it.
   */
  private boolean pageHasSet;
  private DisplayMetrics dm;
  private String mTitle;
  private String mMessage;
  private int mStartIndex;
  private int mEndIndex;
  private ImageView back_text;
  Context mContext;
  private View.OnClickListener backListener;
  private RelativeLayout title_bar_layout;
  private RelativeLayout mMainPage;
  private ImageView imageViewUnderLine;
  private TextView txtViewUnderLine;
  private final int INDEX_SELECT = 0;
  private final int INDEX_NORMAL = 1;
  /**
   * Blocks setChapters from computing pages and blocks ChapterListHandler from rebuilding the
   * list.
   */
  boolean isPause;
  /**
   * Marks that the only entry is the generated first-page placeholder.
   */
  boolean isDefaultFirstPage;
  private TextView mBottomText;
  private TextView mLoadingText;

  // Lets the listener classes reach the private page and reader helpers.
  static void goToPage(LocalBookChapterList list, int page)
  {
    list.setPage(page);
  }

  static void openChapter(LocalBookChapterList list, Chapter chapter)
  {
    list.startReader(chapter);
  }

  public LocalBookChapterList(Context context)
  {
    super(context);
    this.pageHasSet = false;
    this.mTitle = null;
    this.mMessage = null;
    this.mStartIndex = 0;
    this.mEndIndex = 0;
    this.mPageCount = 0;
    this.mCurPage = 1;
    this.isPause = false;
    this.isDefaultFirstPage = false;

    // The handler and listeners keep a reference back to this view, and they are built before
    // initView because it attaches mSelectListener, mPageListener and backListener.
    this.mHandler = new ChapterListHandler(this);
    this.mPageListener = new ChapterPageListener(this);
    this.mSelectListener = new ChapterBlockListener(this);
    this.backListener = new BackClickListener(this);
    this.mContext = context;
    initView();
  }

 
  private void initView()
  {
    LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService("layout_inflater");

    inflater.inflate(R.layout.readlocal_chapter_main_page, this);

    this.pageHasSet = true;

    // The context must be an Activity, because the display metrics are read through its window
    // manager.
    this.dm = new DisplayMetrics();
    ((Activity)this.mContext).getWindowManager().getDefaultDisplay().getMetrics(this.dm);
    this.mMainPage = ((RelativeLayout)findViewById(R.id.localbook_chapterlist_main_page));
    this.mPages = ((LinearLayout)findViewById(R.id.localbook_chapterlist_page_layout));
    this.mSelectionLabel = ((TextView)findViewById(R.id.read_chapter_list));
    this.imageViewUnderLine = ((ImageView)findViewById(R.id.read_chapter_list_below_line));
    this.txtViewUnderLine = ((TextView)findViewById(R.id.title_under_line));
    this.txtViewUnderLine.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.title_bar_line));

    this.mBottomText = ((TextView)findViewById(R.id.localbook_chapterlist_page_bottom));
    this.mNightMode = AppSettings.isNightMode();
    // Background index 5 is used for night mode, and otherwise the stored setting picks it. The
    // same index selects the text colour from bgColorsB, and setBackGround later paints the
    // bgColorsA entry as the main page background.
    if (this.mNightMode)
      this.mBgType = 5;
    else
      this.mBgType = AppSettings.getBgType();
    this.mFontSize = ReaderThemeResources.bgColorsA[this.mBgType];
    this.mFontColor = ReaderThemeResources.bgColorsB[this.mBgType];

    this.mSelectBlock = new LocalBookChapterListBlock(this.mContext);
    this.mSelectBlock.setTextColor(this.mFontColor);
    this.mSelectBlock.setSelectListener(this.mSelectListener);
    this.mSeekBar = new SeekControlPanel(this.mContext, this.mPageListener);
    this.mSeekBar.setOfflineMode(false);
    this.mSeekBar.setPageType("1");
    RelativeLayout.LayoutParams mRelativeLayoutParam = new RelativeLayout.LayoutParams(this.mSeekBar.getLayoutParams());
    // Rule 12 is ALIGN_PARENT_BOTTOM, which pins the seek panel to the bottom of the main page.
    mRelativeLayoutParam.addRule(12);
    this.mMainPage.addView(this.mSeekBar, mRelativeLayoutParam);

    // Orientation 2 is landscape, which gets button layout 2; any other orientation gets layout 1.
    if (this.mContext.getResources().getConfiguration().orientation == 2)
      this.mSeekBar.showButtons(2);
    else {
      this.mSeekBar.showButtons(1);
    }
    this.mSeekBar.setPanelWidth(this.dm.widthPixels, this.dm.density);
    this.mSeekBar.setVisibility(View.INVISIBLE);

    this.title_bar_layout = ((RelativeLayout)findViewById(R.id.title_bar_layout));

    this.back_text = ((ImageView)findViewById(R.id.back_to_reader));
    this.back_text.setOnClickListener(this.backListener);
    this.mLoadingText = ((TextView)findViewById(R.id.localbook_chapterlist_loading_text));
    // The loading text stays visible until setChapters hides it, and reset shows it again.
    this.mLoadingText.setVisibility(View.VISIBLE);
  }

  /**
   * Copies the given entries into a new list, so later changes to the caller's list do not reach
   * the panel. A null argument gives an empty list, which ChapterListHandler then fills with the
   * placeholder.
   */
  public void setChapters(List paramArrayList)
  {
    if (this.mLoadingText != null) {
      this.mLoadingText.setVisibility(View.GONE);
    }
    this.mTocEntries = new ArrayList();
    if (paramArrayList != null) {
      this.mTocEntries.addAll(paramArrayList);
    }
    if (!this.isPause)
    {
      this.mComplete = true;
      // countPages gives 1 for any non-null list, so the display starts on page 1. The rebuild
      // itself happens when the handler processes message 1.
      this.mPageCount = countPages();
      this.mCurPage = getStartPage();
      this.mHandler.sendEmptyMessage(1);
    }
    
  }

  /**
   * Enables both directions in the middle pages, turns the first flag off on page 1 and turns the
   * second off on the last page. Page 1 is tested first, so when mPageCount is 1 the result is
   * (false, true).
   */
  private void updateNavButtons()
  {
    if (this.mSeekBar != null)
      if (this.mCurPage <= 1)
        this.mSeekBar.setButtonsEnabled(false, true);
      else if (this.mCurPage == this.mPageCount)
        this.mSeekBar.setButtonsEnabled(true, false);
      else
        this.mSeekBar.setButtonsEnabled(true, true);
  }

  /**
   * Stops at mPageCount: from page 2 of 3 it moves to 3 and redraws, and a further call does
   * nothing.
   */
  final void nextPage()
  {
    if (this.mCurPage != this.mPageCount)
    {
      this.mCurPage += 1;
      refreshPages();
    }
  }

  final void previousPage()
  {
    if (this.mCurPage != 1)
    {
      this.mCurPage -= 1;
      refreshPages();
    }
  }

  /**
   * Redraws only when the page changes, so asking for the current page leaves the view untouched.
   */
  private void setPage(int page)
  {
    if (this.mCurPage != page)
    {
      this.mCurPage = page;
      refreshPages();
    }
  }

  final void refreshPages()
  {
    // Does nothing while the list is null, as it is after reset.
    if (this.mTocEntries != null)
    {
      // Runs only on the first refresh after initView or reset. The seek bar stays invisible in
      // both branches, and the bottom text shows only when there is more than one page.
      if (this.pageHasSet) {
        if (this.mPageCount <= 1) {
          this.mSeekBar.setVisibility(View.INVISIBLE);
          this.mBottomText.setVisibility(View.GONE);
        } else {
          this.mSeekBar.setVisibility(View.INVISIBLE);
          this.mBottomText.setVisibility(View.VISIBLE);
        }
        this.pageHasSet = false;
      }

      this.mSeekBar.setTotalPages(this.mPageCount);

      // Sets a window of up to 200 entries. With 450 entries, page 2 gives start 200 and end 400,
      // and page 3 gives start 400 and end 450, so the seek panel receives counts of 200 and then
      // 50.
      this.mStartIndex = ((this.mCurPage - 1) * 200);
      this.mEndIndex = (this.mStartIndex + 200 < this.mTocEntries.size() ? this.mStartIndex + 200 : this.mTocEntries.size());
      List entries = this.mTocEntries;

      // The block is told whether page 1 is showing and is handed the full entry list; the
      // computed window goes only to the seek panel.
      if (this.mCurPage == 1) {
        this.mSelectBlock.isFirstPage = true;
      } else {
        this.mSelectBlock.isFirstPage = false;
      }
      this.mSelectBlock.setChapters(entries);

      this.mSeekBar.updatePage(this.mStartIndex, this.mEndIndex - this.mStartIndex, this.mCurPage);
      updateNavButtons();
    }
  }

  private int getStartPage()
  {
    return 1;
  }

  /**
   * Yields 0 for a null list and 1 otherwise, whatever the list size.
   */
  private int countPages()
  {
    int i = this.mTocEntries == null ? 0 : 1;

    return i;
  }

  /**
   * Creates a new LoadingDialog on each call and keeps only the newest in mProgressDialog, so
   * dismissLoadingDialog closes that one. ChapterDialogListener is installed as its back handler.
   */
  final void showLoadingDialog()
  {
    this.mProgressDialog = new LoadingDialog(this.mContext);
    ((LoadingDialog)this.mProgressDialog).setBackHandler(new ChapterDialogListener(this));

    this.mProgressDialog.show();
  }

  final void dismissLoadingDialog()
  {
    if (this.mProgressDialog != null)
    {
      if (this.mProgressDialog.isShowing()) {
        this.mProgressDialog.dismiss();
      }
      // Clearing the field makes a second dismiss call a no-op.
      this.mProgressDialog = null;
    }
  }

  /**
   * Builds the reader intent from the chapter's href, offset and title and stores it with
   * setPendingIntent on the host, so the context must be a LocalBookReader. Nothing is started
   * here.
   */
  private void startReader(Chapter chapter)
  {
    if (this.isDefaultFirstPage) {
      // Blanks the placeholder's title on the chapter object itself, so the reader receives an
      // empty title instead of the first-page label.
      chapter.title = "";
    }
    Intent intent = new Intent(this.mContext, LocalBookReader.class);
    intent.putExtra(LocalBookReader.EXTRA_FROM, "LocalBookChapterListBlock");
    intent.putExtra(LocalBookReader.EXTRA_HREF, chapter.href);
    // The long offset is narrowed to int for the extra, so values above Integer.MAX_VALUE wrap.
    intent.putExtra(LocalBookReader.EXTRA_CHAPTER_OFFSET, (int)chapter.chapterOffset);
    intent.putExtra(LocalBookReader.EXTRA_TITLE, chapter.title);
    // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT.
    intent.addFlags(131072);

    Logger.d("LocalBookChapterList", "LocalBookChapterList startLocalBookReader mTocEntry.href=" + chapter.href);
    Logger.d("LocalBookChapterList", "LocalBookChapterList startLocalBookReader mTocEntry.chapterOffset=" + chapter.chapterOffset);
    ((LocalBookReader)this.mContext).setPendingIntent(intent);
    Logger.d("LocalBookChapterList", " startLocalBookReader");
  }

  public void cancelParser() {
    if (this.mPreviewParser != null)
      this.mPreviewParser.setPaused(true);
  }

  /**
   * Ignored until both the block and a list exist. setPage(1) redraws only when another page was
   * showing, and a redraw recomputes mStartIndex, replacing the indexOf result stored here. The
   * block then marks the entry and scrolls to it.
   */
  public void selectChapter(Chapter entry)
  {
    if ((this.mSelectBlock != null) && (this.mTocEntries != null)) {
      this.mStartIndex = this.mTocEntries.indexOf(entry);
      this.mPageCount = countPages();
      setPage(getStartPage());

      this.mSelectBlock.setSelectedChapter(entry);
    }
  }

  /**
   * Returns the panel to its loading state: the list is dropped, the block is emptied and
   * pageHasSet is raised so the next refreshPages redoes the one-time visibility step.
   */
  public void reset() {
    if (this.mLoadingText != null) {
      this.mLoadingText.setVisibility(View.VISIBLE);
    }
    if (this.mTocEntries != null) {
      this.mTocEntries.clear();
      this.mTocEntries = null;
    }
    if (this.mSelectBlock != null) {
      this.mSelectBlock.clear();
    }
    this.mComplete = false;
    this.pageHasSet = true;
    this.mSeekBar.setVisibility(View.INVISIBLE);
  }

  /**
   * index must be a valid position in bgColorsA and bgColorsB. Value 5 picks the night underline
   * colour, matching what initView uses in night mode.
   */
  public void setBackGround(int index)
  {
    Logger.d("LocalBookChapterList", "setBackGround()");
    Integer[] bgDrawables = ReaderThemeResources.bgDrawablesNoFrame;
    
    this.mBgType = index;

    this.mFontSize = ReaderThemeResources.bgColorsA[this.mBgType];
    this.mFontColor = ReaderThemeResources.bgColorsB[this.mBgType];
    if ((index == 2) || (index == 3))
    {
      int cur_bgColor = bgDrawables[this.mBgType].intValue();
    }

    this.mMainPage.setBackgroundColor(this.mFontSize);

    // The title bar and page area get colour 0, fully transparent, so the main page background
    // shows through them.
    this.title_bar_layout.setBackgroundColor(0);

    this.mPages.setBackgroundColor(0);

    this.mSelectionLabel.setTextColor(this.mFontColor);

    if (this.mBgType == 5)
      this.imageViewUnderLine.setBackgroundColor(this.mContext.getResources().getColor(R.color.booklist_title_click_night_color));
    else {
      this.imageViewUnderLine.setBackgroundColor(this.mContext.getResources().getColor(R.color.booklist_title_click_color));
    }

    // The block keeps the new text colour and redraws its rows once it has an adapter.
    if (this.mSelectBlock != null)
      this.mSelectBlock.setTextColor(this.mFontColor);
  }

  public void setTitle(String title)
  {
    this.mSelectionLabel.setText(title);
  }
}
