/*
 * Wraps a ListView of chapters for the chapter list panel. setChapters attaches a lazily built
 * ChapterListAdapter and scrolls to the remembered selection, while setSelectedChapter changes
 * that selection and scrolls to it. Row clicks go to BlockItemClickListener. The list, selection,
 * listener and textColor sit in package-visible fields that the adapter and click listener, both
 * given this block, can read. clear detaches the adapter and drops the list.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.parse.Chapter;
import com.norvovik.client.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBookChapterListBlock extends RelativeLayout
{
  protected final String TAG = "LocalBookChapterListBlock";
  private ListView lvChapters;
  List chapters;
  private LayoutInflater inflater;
  private ChapterListAdapter adapter;
  Chapter selectedChapter;
  ChapterSelectListener listener;
  Context context;
  public boolean isFirstPage;
  int textColor;
  /**
   * Built during field initialisation, before the constructor body runs, so initView can install
   * it.
   */
  private AdapterView.OnItemClickListener itemClickListener = new BlockItemClickListener(this);

  public LocalBookChapterListBlock(Context context) {
    this(context, null);
  }

  public LocalBookChapterListBlock(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  public void setSelectListener(ChapterSelectListener mSelectListener)
  {
    this.listener = mSelectListener;
  }

  private void initView()
  {
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
    this.inflater.inflate(R.layout.readlocal_chapterlist_block, this);
    this.lvChapters = ((ListView)findViewById(R.id.localbook_chapterlist_block_list));
    
    this.lvChapters.setDivider(this.context.getResources().getDrawable(R.drawable.content_background_devider));
    this.lvChapters.setDividerHeight(1);
    this.lvChapters.setSelector(this.context.getResources().getDrawable(R.drawable.blocklist_item_bg));
    this.lvChapters.setFocusable(true);
    this.lvChapters.setOnItemClickListener(this.itemClickListener);
  }

  public void setChapters(List chaptersList) {
    this.chapters = chaptersList;
    // The adapter is created once and reused, but setAdapter is called for every non-null list so
    // the ListView rebinds to the new data.
    if (this.adapter == null)
      this.adapter = new ChapterListAdapter(this, this.context);
    if (chaptersList != null) {
      this.lvChapters.setAdapter(this.adapter);
      try {
        // indexOf returns -1 when no selection is remembered or the selection is absent. Any
        // exception from the list or the view is printed and ignored.
        int selectedIndex = this.chapters.indexOf(this.selectedChapter);
        this.lvChapters.setSelection(selectedIndex);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setSelectedChapter(Chapter chapter) {
    // Compared by reference, so passing the current selection again does nothing. After clear,
    // chapters is null and the indexOf call throws, which the catch prints.
    if (this.selectedChapter != chapter) {
      this.selectedChapter = chapter;
      if (this.adapter != null) this.adapter.notifyDataSetChanged();
      try
      {
        int index = this.chapters.indexOf(chapter);
        this.lvChapters.setSelection(index);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void clear()
  {
    this.chapters = null;
    this.lvChapters.setAdapter(null);
  }

  public void setTextColor(int color) {
    this.textColor = color;
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  /**
   * Stores a colour resource id, not a resolved colour, under "textColor", chosen from the
   * night-mode setting at each call.
   */
  final Map getTitleColorMap() {
    Map colorNightMap = new HashMap();
    if (AppSettings.isNightMode())
    {
      colorNightMap.put("textColor", Integer.valueOf(R.color.booklist_title_click_night_color));
    }
    else
      colorNightMap.put("textColor", Integer.valueOf(R.color.booklist_title_click_color));
    return colorNightMap;
  }
}
