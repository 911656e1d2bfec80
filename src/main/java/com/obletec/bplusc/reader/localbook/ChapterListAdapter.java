/*
 * Supplies the rows of the chapter list in LocalBookChapterListBlock, reading the chapters,
 * colors, selected chapter and first-page flag from that block each time a row is bound. Each row
 * reuses a recycled view when one is given, resets its title color, highlights the row that
 * matches the selected chapter, and shows the chapter title.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.parse.Chapter;
import com.norvovik.client.R;

/**
 * Adapter for LocalBookChapterListBlock, load resource data for chapters.<br>
 *
 */
public class ChapterListAdapter extends BaseAdapter {

	/**
	 * Source of the chapter list and display settings; the adapter keeps no copy of the list, so
	 * counts and items follow block.chapters as it is at call time.
	 */
	final LocalBookChapterListBlock block;

	private LayoutInflater inflater;

	public ChapterListAdapter(final LocalBookChapterListBlock block, Context context) {
		super();
		this.block = block;
		inflater = LayoutInflater.from(block.context);
	}

	@Override
	public int getCount() {
		return block.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return block.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChapterViewHolder holder = null;

		// A new row is inflated and its holder stored as the view tag; a recycled row fetches the
		// same holder and skips the view lookups.
		if (convertView == null) {
			holder = new ChapterViewHolder(block);

			convertView = inflater
					.inflate(R.layout.bookmark_list_one_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.text);
			holder.timeView = (TextView)convertView.findViewById(R.id.addtime);
			holder.timeView.setVisibility(View.GONE); //隐藏时间
			convertView.setTag(holder);

		} else {
			holder = (ChapterViewHolder) convertView.getTag();
		}

		// set chapter name here
		Chapter chapter = (Chapter) block.chapters.get(position);
		
		String name = chapter.title;
		String id = chapter.id;
        
		long offset = chapter.chapterOffset;

		// change text color here
		holder.titleView.setTextColor(block.textColor);
		
        // The base color is set first on every bind, so a recycled row that was highlighted before
        // loses it. A row matches on id when its chapter has a non-empty id, otherwise on
        // chapterOffset: with two id-less chapters at offsets 0 and 512 and 512 selected, only the
        // second is highlighted.
        if (block.selectedChapter != null) {
        	
        	// if this item is selected position, should highlight it
        	if (id != null && id.length() > 0) {
                if (id.equals(block.selectedChapter.id)) {
                    holder.titleView.setTextColor(block.context.getResources().getColor(((Integer) block.getTitleColorMap().get("textColor")).intValue()));
                }
            } else if (offset == block.selectedChapter.chapterOffset) {
                holder.titleView.setTextColor(block.context.getResources().getColor(((Integer) block.getTitleColorMap().get("textColor")).intValue()));
            }
        } 

        // A chapter with no name shows the first-page label only when block.isFirstPage is set.
        if (block.isFirstPage && (name == null || "".equals(name))) {
        	name = block.context.getString(R.string.chapter_first_page);
    	}

        holder.titleView.setText(name);

		return convertView;
	}

}
