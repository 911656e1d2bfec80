/*
 * Builds the rows of a book's chapter list from the page's items, where each item is a
 * ChapterEntry whose type code picks the row builder. Codes 0 to 3 each have their own builder,
 * and codes 4 and 5 share the "more chapters" row. Each builder reuses the recycled convertView
 * only when its tagged ChapterItemHolder has the same type code, and otherwise inflates a new
 * layout and caches its child views in a fresh holder. All data comes from the owning page: its
 * items, inflater, click listener, normal and highlight colors and current chapter name. Every row
 * that is returned gets the page's click listener.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.reader.ChapterEntry;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

/**
 * Holds no data of its own, so the count, the items and the colors are read from the page on each
 * call.
 */
class BookChapterListAdapter extends BaseAdapter {
    /** The page. */
    final BookChapterListPage page;

    BookChapterListAdapter(BookChapterListPage page) {
        this.page = page;
    }

	@Override
	public int getCount() {
		return page.items.size();
	}

	@Override
	public Object getItem(int index) {
		return page.items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so an id names a different entry once the page's items are
		// reordered.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Every element of page.items must be a ChapterEntry, or this cast throws
	    // ClassCastException.
	    ChapterEntry entry = (ChapterEntry) page.items.get(position);
		switch (entry.getType()) {
		case 0:
			convertView = createTitleView(position, convertView, entry);	
			break;
		case 1:
			convertView = createLatestView(position, convertView, entry);	
			break;
			
		case 2:
			convertView = createSectionView(position, convertView, entry);	
			break;			
		
		case 3:
		    convertView = createChapterItemView(position, convertView, entry); 
			break;
					
		case 4:
		case 5:
			convertView = createMoreView(position, convertView, entry);	
			break;
			
		// An unknown type code returns convertView as it was passed in, which may be null.
		default:
			Logger.d("", "zxc chapter null");
			break;			
		}	
		
		// Only a non-null row gets the listener, which matters for the default case where
		// convertView came in null.
		if (convertView != null) {
		    convertView.setOnClickListener(page.clickListener);
		}
		
		return convertView;
	}

    private View createTitleView(int position, View convertView, ChapterEntry entry) {
        // A recycled view must carry a ChapterItemHolder tag. Comparing its type forces a new
        // inflation when the list hands over a row built for another type, for example a chapter
        // row (3) offered to a title row (0).
        ChapterItemHolder holder;
        // create a new view
        if (convertView == null 
                || ((ChapterItemHolder) convertView.getTag()).type != entry.getType()) {   
            convertView = page.inflater.inflate(R.layout.book_title_chapter_item, null);
            // cache the views
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) convertView.findViewById(R.id.block_separator_comm);               
            // associate the holder with the view
            convertView.setTag(holder); 
        // recycle view
        } else {
            holder = (ChapterItemHolder) convertView.getTag();
        }
        
        // The holder is bound on both the new-view and recycled paths, before the text is set.
        holder.bind(entry);		

        if (holder.text != null) {
            holder.text.setText(entry.getName());
        }
        return convertView;
    }
    
	private View createSectionView(int position, View convertView, ChapterEntry entry) {
	    ChapterItemHolder holder;
        // create a new view
        if (convertView == null 
                || ((ChapterItemHolder) convertView.getTag()).type != entry.getType()) {   
            // Uses the same layout and text id as the title row, but the holder records type 2, so
            // title and section rows are never recycled into each other.
            convertView = page.inflater.inflate(R.layout.book_title_chapter_item, null);

            // cache the views
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) convertView.findViewById(R.id.block_separator_comm);             
            // associate the holder with the view
            convertView.setTag(holder); 
        // recycle view
        } else {
            holder = (ChapterItemHolder) convertView.getTag();
        }
        
        holder.bind(entry);     

        if (holder.text != null) {
            holder.text.setText(entry.getName());
        }

        return convertView;
	}
	
	private View createMoreView(int position, View convertView, ChapterEntry entry) {	
	    ChapterItemHolder holder;
        // create a new view
        if (convertView == null 
                || ((ChapterItemHolder) convertView.getTag()).type != entry.getType()) {   
            convertView = page.inflater.inflate(R.layout.chapterlistview_more_chapter_block, null);
            // cache the views
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) convertView.findViewById(R.id.more_chapter_text);               
            // associate the holder with the view
            convertView.setTag(holder); 
        // recycle view
        } else {
            holder = (ChapterItemHolder) convertView.getTag();
        }
        
        holder.bind(entry);     

        if (holder.text != null) {
            holder.text.setText(entry.getName());
            // The color is set on every bind, so a recycled row picks up the page's current
            // normalColor.
            holder.text.setTextColor(page.normalColor);
        }

		return convertView;
	}
	
	private View createLatestView(int position, View convertView, ChapterEntry entry) {
	    // Type 1 entries must be ChapterListRsp_LastestChapter instances, or this cast fails.
	    ChapterListRsp_LastestChapter lastestChapter = (ChapterListRsp_LastestChapter) entry;
        int typeCode = entry.getType();
        ChapterItemHolder holder;

        // create a new view
        if (convertView == null
                || ((ChapterItemHolder) convertView.getTag()).type != typeCode) {
            convertView = page.inflater
                    .inflate(R.layout.book_lastest_chapter_ite, null);
            // cache the views
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.updateTime = (TextView) convertView.findViewById(R.id.updatetime);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.icon);
            // associate the holder with the view
            convertView.setTag(holder); 
        // recycle view
        } else {
            holder = (ChapterItemHolder) convertView.getTag();
        }
        
        // With namePrefix "Vol 2" and chapterName "Ch 9" the row shows "Vol 2  Ch 9", joined by
        // two spaces, and a null prefix shows the chapter name alone.
        if (lastestChapter.namePrefix == null) {
            holder.text.setText(lastestChapter.chapterName);
        } else {
            holder.text.setText(lastestChapter.namePrefix + "  " + lastestChapter.chapterName);
        }

        // A null updateTime shows a fixed default label instead of the time.
        if (lastestChapter.updateTime != null) {
            holder.updateTime.setText("更新时间：" + lastestChapter.updateTime);
        } else {
            holder.updateTime.setText("缺省更新时间");
        }

        holder.bind(entry);     

        // The icon and both text colors are set again on every bind, so recycled rows never keep
        // stale values.
        holder.newIcon.setImageResource(R.drawable.cmcc_reader_icon_new);

        holder.updateTime.setTextColor(page.normalColor);
        holder.text.setTextColor(page.normalColor);

        return convertView;
	}

    private View createChapterItemView(int position, View convertView, ChapterEntry entry) {
        int typeCode = entry.getType();
        ChapterItemHolder holder;
        // create a new view
        if (convertView == null 
                || ((ChapterItemHolder) convertView.getTag()).type != typeCode) {   
            convertView = page.inflater.inflate(R.layout.book_chapter_list_item, null);
            // cache the views
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) convertView.findViewById(R.id.book_chapter_list_item_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.book_chapter_list_item_icon);
            // associate the holder with the view
            convertView.setTag(holder); 
        // recycle view
        } else {
            holder = (ChapterItemHolder) convertView.getTag();
        }
        
        // The text color is set on both branches, so a recycled row that was highlighted goes back
        // to the normal color.
        if (holder.text != null) {
            holder.text.setText(entry.getName());
            // The name match ignores case; a null highlightId leaves every row in the normal color.
            if (page.currentChapter != null
                    && page.currentChapter.equalsIgnoreCase(entry.getName())) {   
                holder.text.setTextColor(page.highlightColor);  
            } else {
                holder.text.setTextColor(page.normalColor);
            }
        }

        holder.bind(entry);     

        // Type 3 entries must be ChapterListRsp_ChapterInfo. Fee type 0 shows the icon, and any
        // other value hides it with GONE so it takes no space.
        if (((ChapterListRsp_ChapterInfo)entry).getFeeType() == 0) {
            holder.icon.setVisibility(View.VISIBLE);
            // Night mode is read at bind time, so rows already on screen keep their old drawable
            // until they are bound again.
            if (AppSettings.isNightMode()) {
                holder.icon.setBackgroundResource(R.drawable.cmcc_reader_icon_free_night);
            } else {
                holder.icon.setBackgroundResource(R.drawable.cmcc_reader_icon_free);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
