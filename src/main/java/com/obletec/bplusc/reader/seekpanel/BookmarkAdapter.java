/*
 * Backs a bookmark list in which each row shows the "chapterName" of a bookmark Map plus a second
 * line built from its zero-based "location". The second line depends on mode: a page label by
 * default, empty for type "1", and a formatted duration for type "5". Rows are recycled through a
 * BookmarkViewHolder stored as the view tag. After release, getCount returns 0.
 */
package com.obletec.bplusc.reader.seekpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.listeningbook.TimeFormatter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.Map;

public class BookmarkAdapter extends BaseAdapter {
	private ArrayList items;
	private Context context;
	private LayoutInflater inflater;
	private String mode;
	private int textColor;
	
	/**
	 * Re-renders all rows, but the color only applies when the context is a BookReader.
	 */
	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
		notifyDataSetChanged();
	}

	public BookmarkAdapter(Context activity, ArrayList items, String bookType) {
		this.context = activity;
		this.items = items;
		inflater = LayoutInflater.from(context);
		mode = bookType;
	}

	/**
	 * Replaces the list without notifying, so callers must trigger notifyDataSetChanged
	 * themselves.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		if (items == null) {

		}
		BookmarkViewHolder holder = null;
		if (view == null) {
			if (holder == null) {
				holder = new BookmarkViewHolder(this);
			}

			view = inflater.inflate(R.layout.bookmark_list_one_item, null);
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.addTime = (TextView) view.findViewById(R.id.addtime);
			view.setTag(holder);
		} else {
			holder = (BookmarkViewHolder) view.getTag();
		}

		// Each item is cast to a Map, and its "chapterName" value must be a CharSequence.
		holder.text.setText((CharSequence) ((Map) items.get(i)).get("chapterName"));

		// The default color is set first; inside the reader both lines take textColor instead,
		// which stays 0 (fully transparent) until setTextColor is called.
		holder.text.setTextColor(ColorUtil.getColor(R.color.booklist_title_unclick_color));
		if(context instanceof BookReader)
		{
			holder.text.setTextColor(textColor);    
			holder.addTime.setTextColor(textColor);
		}
		// location is zero-based, so 4 shows as page 5; for type "5" the same sum is divided by
		// 1000, so 61999 becomes 62000 and then 62.
		int page = Integer.parseInt(((Map) items.get(i)).get("location")
				.toString()) + 1;
		String rowText = context.getString(R.string.book_mark_page_name_1) + Integer.toString(page)
				+ context.getString(R.string.book_mark_page_name_2);
		if (mode != null) {
			if (mode.equalsIgnoreCase("1")) {
				rowText = "";
			}

			if (mode.equalsIgnoreCase("5")) { // 听书
				rowText = "   " + TimeFormatter.formatDuration(context, page / 1000);
			}
			// When mode is null, addTime keeps whatever text the recycled view already had.
			holder.addTime.setText(rowText);
		}
		return view;
	}

	public void release() {

		if (items != null) {
			items.clear();
			items = null;
		}

		context = null;
		inflater = null;
		mode = null;
	}

	/**
	 * Unlike release, this keeps the list object and the context, so the adapter stays usable.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
}
