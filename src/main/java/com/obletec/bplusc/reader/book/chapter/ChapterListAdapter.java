/*
 * Renders the chapter list held by the owning ChapterListLayout as list rows. getView reads the
 * entry at a position from owner.chapterItems and picks a bind method by the entry's type code.
 * Each bind method either reuses the recycled row or inflates a new one, caching its child views
 * in a ChapterItemHolder stored as the row's tag. The holder records the entry type it was built
 * for, so a recycled row is reused only for the same type. The inflater, context, colours,
 * selected chapter and click listener all come from the owner, which must be set up before the
 * list asks for rows.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.reader.ChapterEntry;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

class ChapterListAdapter extends BaseAdapter {

    /**
     * Keeps the layout whose fields every row reads at bind time; the adapter holds no list of its
     * own.
     */
    ChapterListAdapter(ChapterListLayout layout) {
        super();
        owner = layout;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the owner's list, so changes there show only after
        // the list view is told the data changed.
        return owner.chapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.chapterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        View view = converView;
        // The cast requires every item in the owner's list to be a ChapterEntry.
        ChapterEntry entry = (ChapterEntry) owner.chapterItems.get(position);
        switch (entry.getType()) {
        case 0: // title
            view = bindTitleItem(position, converView, entry);
            break;
        case 1: // latest chapter
            view = bindLatestItem(position, converView, entry);
            break;
        case 2: // separator
            view = bindSeparatorItem(position, converView, entry);
            break;
        case 3: // chapter
            view = bindChapterItem(position, converView, entry);
            break;
        // Types 4 and 5 share one layout, but because holders keep the exact type, a row built for
        // one is not reused for the other.
        case 4:
        case 5: // "more chapters" blocks
            view = bindMoreItem(position, converView, entry);
            break;
        default:
            // For an unknown type the recycled row is returned as given, which may be null.
            Logger.d("", "zxc chapter null");
            break;
        }

        // Every bound row gets the owner's click listener, replacing whatever a recycled row
        // carried; a null row gets none.
        if (null != view) {
            view.setOnClickListener(owner.itemClickListener);
        }

        return view;
    }

    private View bindTitleItem(int position, View converView, ChapterEntry entry) {
        ChapterItemHolder holder = null;
        // Reuse needs a recycled row whose tag is a ChapterItemHolder of the same type, and every
        // row made here gets such a tag. The layout is inflated without a parent, so the XML
        // root's layout params are not applied.
        if (converView == null || ((ChapterItemHolder) converView.getTag()).type != entry.getType()) {
            converView = owner.layoutInflater.inflate(R.layout.book_title_chapter_item, null);
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) converView.findViewById(R.id.block_separator_comm);
            holder.line = converView.findViewById(R.id.interal_line);
            converView.setTag(holder);
        } else {
            holder = (ChapterItemHolder) converView.getTag();
        }
        // The divider colour is set on every bind, not only on inflate, because a recycled row
        // keeps the colour from its last bind and night mode may have changed since.
        if (AppSettings.isNightMode()) {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_night_color));
        } else {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_day_color));
        }
        holder.bind(entry);

        if (holder.text != null) {
            holder.text.setText(entry.getName());
        }
        return converView;
    }

    private View bindSeparatorItem(int position, View converView, ChapterEntry entry) {
        ChapterItemHolder holder = null;
        if (converView == null || ((ChapterItemHolder) converView.getTag()).type != entry.getType()) {
            // Uses the same layout as the title row; the separate type codes still keep title and
            // separator rows from being swapped on recycle.
            converView = owner.layoutInflater.inflate(R.layout.book_title_chapter_item, null);
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) converView.findViewById(R.id.block_separator_comm);
            holder.line = converView.findViewById(R.id.interal_line);
            converView.setTag(holder);
        } else {
            holder = (ChapterItemHolder) converView.getTag();
        }

        if (AppSettings.isNightMode()) {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_night_color));
        } else {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_day_color));
        }

        holder.bind(entry);

        if (holder.text != null) {
            holder.text.setText(entry.getName());
        }
        return converView;
    }

    private View bindMoreItem(int position, View converView, ChapterEntry entry) {
        ChapterItemHolder holder = null;
        if (converView == null || ((ChapterItemHolder) converView.getTag()).type != entry.getType()) {
            converView = owner.layoutInflater.inflate(R.layout.chapterlistview_more_chapter_block, null);
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) converView.findViewById(R.id.more_chapter_text);
            holder.line = (LinearLayout) converView.findViewById(R.id.chapterlist_interal_line);
            converView.setTag(holder);
        } else {
            holder = (ChapterItemHolder) converView.getTag();
        }

        if (AppSettings.isNightMode()) {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_night_color));
        } else {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_day_color));
        }

        holder.bind(entry);

        if (holder.text != null) {
            holder.text.setText(entry.getName());
            // This row, the latest row and the chapter row take the owner's text colour; title and
            // separator text keep the layout's colour.
            holder.text.setTextColor(owner.textColor);
        }
        return converView;
    }

    private View bindLatestItem(int position, View converView, ChapterEntry entry) {
        // Type 1 entries must be ChapterListRsp_LastestChapter instances or this cast fails.
        ChapterListRsp_LastestChapter latestChapterInfo = (ChapterListRsp_LastestChapter) entry;
        int type = entry.getType();
        ChapterItemHolder holder = null;
        if (converView == null || ((ChapterItemHolder) converView.getTag()).type != type) {
            converView = owner.layoutInflater.inflate(R.layout.book_lastest_chapter_ite, null);
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) converView.findViewById(R.id.text);
            holder.updateTime = (TextView) converView.findViewById(R.id.updatetime);
            holder.image = (ImageView) converView.findViewById(R.id.icon);
            converView.setTag(holder);
        } else {
            holder = (ChapterItemHolder) converView.getTag();
        }

        // A null prefix shows the title alone; otherwise prefix and title are joined by two
        // spaces, e.g. prefix "V2" and title "Ch 12" give "V2  Ch 12".
        if (latestChapterInfo.prefix == null) {
            holder.text.setText(latestChapterInfo.title);
        } else {
            holder.text.setText(latestChapterInfo.prefix + "  " + latestChapterInfo.title);
        }

        // A known update time is shown after a fixed label; a null one shows fixed fallback text
        // instead.
        if (latestChapterInfo.updateTime != null) {
            holder.updateTime.setText("更新时间：" + latestChapterInfo.updateTime);
        } else {
            holder.updateTime.setText("缺省更新时间");
        }

        holder.bind(entry);

        holder.image.setImageResource(R.drawable.cmcc_reader_icon_new);
        holder.updateTime.setTextColor(owner.textColor);
        holder.text.setTextColor(owner.textColor);
        return converView;
    }

    private View bindChapterItem(int position, View converView, ChapterEntry entry) {
        int type = entry.getType();
        ChapterItemHolder holder = null;
        if (converView == null || ((ChapterItemHolder) converView.getTag()).type != type) {
            converView = owner.layoutInflater.inflate(R.layout.book_chapter_list_item, null);
            holder = new ChapterItemHolder(entry.getType());
            holder.text = (TextView) converView.findViewById(R.id.book_chapter_list_item_text);
            holder.icon = (ImageView) converView.findViewById(R.id.book_chapter_list_item_icon);
            holder.line = (View) converView.findViewById(R.id.book_chapter_list_item_line);
            converView.setTag(holder);
        } else {
            holder = (ChapterItemHolder) converView.getTag();
        }

        if (holder.text != null) {
            holder.text.setText(entry.getName());

            // The selected chapter is matched against the entry id, ignoring case, and gets the
            // highlight colour; all other rows are reset to the normal colour so a recycled row
            // loses a previous highlight.
            if (owner.selectedChapterName != null && owner.selectedChapterName.equalsIgnoreCase(entry.getId())) {
                holder.text.setTextColor(owner.highlightColor);
            } else {
                holder.text.setTextColor(owner.textColor);
            }
        }

        holder.bind(entry);

        // Type 3 entries must be ChapterListRsp_ChapterInfo instances for this cast.
        ChapterListRsp_ChapterInfo chapterinfo = (ChapterListRsp_ChapterInfo) entry;

        boolean isNightMode = AppSettings.isNightMode() ? true : false;

        if (isNightMode) {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_night_color));
        } else {
            holder.line.setBackgroundColor(owner.context.getResources().getColor(R.color.chapterlist_line_day_color));
        }

        // A free type of 0 shows the free badge in its day or night variant; any other value hides
        // the icon with GONE, which also clears a badge left on a recycled row.
        if (chapterinfo.getFreeType() == 0) {
            holder.icon.setVisibility(View.VISIBLE);
            if (isNightMode) {
                holder.icon.setBackgroundResource(R.drawable.cmcc_reader_icon_free_night);
            } else {
                holder.icon.setBackgroundResource(R.drawable.cmcc_reader_icon_free);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return converView;
    }

    /**
     * Set once in the constructor; all data and styling are read through it when a row is bound.
     */
    final ChapterListLayout owner;
}
