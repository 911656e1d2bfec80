/*
 * Builds chapter-list rows from a caller-supplied list of ChapterEntry objects and shares state
 * with a ChapterListLayoutCommon both ways. The constructor writes pageTitle into the layout, and
 * row building later reads the layout's book type, colors, checked items, callback, listeners and
 * width offsets. Title, latest and more rows (codes 0, 1, 4) are built only when bookType is "1",
 * while separators (2) and chapter rows (3) are built for any book type. A chapter row cleans up
 * the chapter name and shows free and new icons. It sets the download checkbox or status for
 * bookType "5", reports downloaded chapters to layout.callback and limits the text width using the
 * layout's offsets.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.reader.ChapterDownloadInfo;
import com.obletec.bplusc.reader.ChapterEntry;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;

/**
 * Adapter for the chapter list.
 */
class ChapterListAdapter2 extends BaseAdapter {

    /** The layout. */
    final ChapterListLayoutCommon layout;

	/** The context. */
    private Context context;
    
    /** The inflater. */
    private LayoutInflater inflater;
    
    /** The chapters. */
    private ArrayList chapters;
	
	/**
	 * Chapter list adapter.
	 * 
	 * @param layout
	 *            the layout
	 * @param context
	 *            the context
	 * @param chapters
	 *            the chapters
	 * @param pageTitle
	 *            the page title
	 */
	public ChapterListAdapter2(ChapterListLayoutCommon layout, Context context,
            ArrayList chapters, String pageTitle) {
		this.layout = layout;
		this.context = context;
		// The literal "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		// Writes into the shared layout object. createChapterView compares this value with each
		// chapter id to decide which row shows the new icon.
		this.layout.pageTitle = pageTitle;
		// The list reference is stored as given, so getCount and getItem reflect any later change
		// the caller makes to that same list.
		this.chapters = chapters;
		
	}

	public int getCount() {
		return chapters.size();
	}

	public Object getItem(int index) {
		return chapters.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * 
	 * @return the view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ChapterEntry entry = (ChapterEntry) chapters.get(position);
		
		switch (entry.getType()) {
		case 0:
			// layout.bookType must be non-null for codes 0, 1 and 4. When it is not "1",
			// convertView is returned as it was passed in.
			if (layout.bookType.equalsIgnoreCase("1")) {
				convertView = createTitleView(position, convertView, entry);	
			}
			break;
			
		case 1:
			if (layout.bookType.equalsIgnoreCase("1")) {
				convertView = createLatestChapterView(position, convertView,
						entry);	
			}
			break;
			
		case 2:
			// Separator and chapter rows are built whatever the book type is.
			convertView = createSeparatorView(position, convertView, entry);
			break;
			
		case 3:
			convertView = createChapterView(position, convertView, entry);
			break;
			
		// Unlike BookChapterListAdapter, code 5 has no case here and falls to the default.
		case 4:
			if (layout.bookType.equalsIgnoreCase("1")) {
				convertView = createMoreChapterView(position, convertView, entry);
				
			}
			break;
			
		default:
			Logger.d("", "zxc chapter null");
			break;
		}
		
		return convertView;
	}

    /**
     * Creates the latest chapter view.
     * 
     * @param position
     *            the position
     * @param convertView
     *            the convert view
     * @param entry
     *            the entry
     * 
     * @return the view
     */
    private View createLatestChapterView(int position, View convertView,
            ChapterEntry entry) {
		
        ChapterListRsp_LastestChapter lastestChapter = (ChapterListRsp_LastestChapter) entry;
        
        int typeCode = entry.getType();
        ChapterViewHolder holder;
        
        // create a new view
        if (convertView == null || ((ChapterViewHolder) convertView.getTag()).type != typeCode) {
            convertView = inflater.inflate(R.layout.book_lastest_chapter_ite, null);
            
            // cache the views
            holder = new ChapterViewHolder(this, entry.getType());

            holder.text = (TextView) convertView.findViewById(R.id.text);

            holder.updateTime = (TextView) convertView.findViewById(R.id.updatetime);

            holder.newIcon = (ImageView) convertView.findViewById(R.id.icon);

            // associate the holder with the view
            convertView.setTag(holder);
            
        // recycle view
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        
        // With namePrefix "Vol 2" and chapterName "Ch 9" the text is "Vol 2  Ch 9", joined by two
        // spaces.
        if(lastestChapter.namePrefix == null){
		   holder.text.setText(lastestChapter.chapterName);
		}else{
		   holder.text.setText(lastestChapter.namePrefix + "  " + lastestChapter.chapterName);
		}
		
		if (lastestChapter.updateTime != null) {
			holder.updateTime.setText("更新时间：" + lastestChapter.updateTime);
		} else {
			holder.updateTime.setText("缺省更新时间");
		}
		
		// The icon and colors are reapplied on every bind, so recycled rows take the layout's
		// current textColor.
		holder.newIcon.setImageResource(R.drawable.cmcc_reader_icon_new);
		holder.updateTime.setTextColor(layout.textColor);
        holder.text.setTextColor(layout.textColor);

		return convertView;
	}

    /**
     * Creates the more chapter view.
     * 
     * @param position
     *            the position
     * @param convertView
     *            the convert view
     * @param entry
     *            the entry
     * 
     * @return the view
     */
    private View createMoreChapterView(int position, View convertView,
            ChapterEntry entry) {
        
        ChapterViewHolder holder;
        
        // create a new view
        if (convertView == null ||
                ((ChapterViewHolder) convertView.getTag()).type != entry.getType()) {

            // Only the text view is cached for this row, and it is recolored on every bind.
            convertView = inflater.inflate(R.layout.chapterlistview_more_chapter_block, null);

            // cache the views
            holder = new ChapterViewHolder(this, entry.getType());

            holder.text = (TextView) convertView.findViewById(R.id.more_chapter_text);
                    
            // associate the holder with the view
            convertView.setTag(holder);
            
        // recycle view
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        
        if (holder.text != null) {
            holder.text.setText(entry.getName());
            holder.text.setTextColor(layout.textColor);
        }
        
        return convertView;
    }

    /**
     * Creates the title view.
     * 
     * @param position
     *            the position
     * @param convertView
     *            the convert view
     * @param entry
     *            the entry
     * 
     * @return the view
     */
    private View createTitleView(int position, View convertView,
            ChapterEntry entry) {
        
        ChapterViewHolder holder;
        
        // create a new view
        if (convertView == null ||
                ((ChapterViewHolder) convertView.getTag()).type != entry.getType()) {
            // Shares its layout with separator rows but records type 0, so the two kinds are never
            // recycled into each other.
            convertView = inflater.inflate(R.layout.book_title_chapter_item, null);
            
            // cache the views
            holder = new ChapterViewHolder(this, entry.getType());
    
            holder.text = (TextView) convertView.findViewById(R.id.block_separator_comm);
            
            // associate the holder with the view
            convertView.setTag(holder);
    
            // Recycle the view
            } else {
                holder = (ChapterViewHolder) convertView.getTag();
            }
    
        if (holder.text != null) {
            holder.text.setText(entry.getName());
        }
    
            return convertView;
    }

    /**
     * Creates the separator view.
     * 
     * @param position
     *            the position
     * @param convertView
     *            the convert view
     * @param entry
     *            the entry
     * 
     * @return the view
     */
    private View createSeparatorView(int position, View convertView,
            ChapterEntry entry) {
        
        ChapterViewHolder holder;

        // create a new view
        if (convertView == null || ((ChapterViewHolder) convertView.getTag()).type != entry.getType()) {
            convertView = inflater.inflate(R.layout.book_title_chapter_item, null);
            
            // cache the views
            holder = new ChapterViewHolder(this, entry.getType());

            holder.text = (TextView) convertView.findViewById(R.id.block_separator_comm);
            // Only separator holders cache the divider, so a title row built from the same layout
            // never has its divider recolored.
            holder.dividerLine  = (LinearLayout) convertView.findViewById(R.id.interal_line);
            // associate the holder with the view
            convertView.setTag(holder);
            
        // Recycle the view
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        
        if (holder.text != null) {
            holder.text.setText(entry.getName());
        }

        if (holder.dividerLine != null) {
            // The divider color is applied again on every bind.
            holder.dividerLine.setBackgroundColor(0x1A000000);
        }

        return convertView;
    }

    /**
     * Creates the chapter view.
     * 
     * @param position
     *            the position
     * @param convertView
     *            the convert view
     * @param entry
     *            the entry
     * 
     * @return the view
     */
    private View createChapterView(int position, View convertView,
            ChapterEntry entry) {
		
		// The width starts from the layout's item name width. It grows by imageWidthOffset when
		// the free icon is hidden and shrinks by iconWidthOffset when the new icon shows, before
		// the final subtraction. Example: 600 with a paid chapter (+40) and the new icon (-30)
		// gives 610. With a text size of 20 (4.5 × 20 = 90) and a padding of 10 the max width is
		// 510.
		int textviewWidth = layout.getItemNameWidth();
        String str = ((ChapterListRsp_ChapterInfo) chapters
                .get(position)).getChapterSize();
        boolean isoldlogo = false;
        final ChapterListRsp_ChapterInfo currChapter =  (ChapterListRsp_ChapterInfo) chapters
                .get(position);
        // A new ChapterDownloadInfo is built on every bind, and it is used only when the chapter
        // is already downloaded.
        final ChapterDownloadInfo downloadinfo = new ChapterDownloadInfo();
        downloadinfo.setChapterSize(currChapter.getChapterSize());
        downloadinfo.setType(1);
        downloadinfo.setOldLogo(isoldlogo);
        downloadinfo.setAuthorName(layout.authorName);
        downloadinfo.setBigLogo(layout.bigLogo);
        downloadinfo.setChapterId(currChapter.getId());
        downloadinfo.setChapterName(currChapter.getName());
        downloadinfo.setBookType(layout.bookType);
        // A null, empty or "null" (in any case) book status falls back to "1".
        if (null == layout.bookStatus || "".equals(layout.bookStatus)
                || "null".equalsIgnoreCase(layout.bookStatus)) {
            downloadinfo.setBookStatus("1");
        } else {
            downloadinfo.setBookStatus(layout.bookStatus);
        }
        downloadinfo.setContentId(layout.contentId);

        downloadinfo.setBookName(layout.bookName);
        downloadinfo.setSavePath("");

        boolean isExistSdcardJar =((ChapterListRsp_ChapterInfo) chapters
        .get(position)).isDownloaded();
        ChapterViewHolder holder;
        // 下载图标开始
        if (convertView == null || ((ChapterViewHolder) convertView.getTag()).type != entry.getType()) {

            final View listlayout ;
            // The layout with the size column is used only for bookType "5" with a non-null
            // chapter size. The choice is made only when inflating, so a recycled row keeps
            // whichever layout it was built with.
            if ((null!=layout.bookType)&&null!=str&&layout.bookType.equalsIgnoreCase("5")) {
                listlayout = inflater.inflate(
                        R.layout.multidownload_list_one_icon_text2_with_size,
                        null);
            } else {
                // The root of list_one_icon_text2 must be a LinearLayout for this cast.
                listlayout = (LinearLayout) inflater.inflate(R.layout.list_one_icon_text2,
                        null);
            }
            
            // cache the views
            holder = new ChapterViewHolder(this, entry.getType());
            holder.itemLayout = (RelativeLayout) listlayout.findViewById(R.id.list_one_icon_text_layout);
            holder.text = (TextView) listlayout.findViewById(R.id.text);
            // Initial colors come from ColorUtil at inflation. Some are applied again below on
            // each bind.
            holder.text.setTextColor(ColorUtil.getColor(R.color.chapterlist_item_text_bg));
            holder.icon = (ImageView) listlayout.findViewById(R.id.icon);
            holder.newIcon = (ImageView) listlayout.findViewById(R.id.icon_new);
            holder.sizeText = (TextView) listlayout.findViewById(R.id.text_size);
            if (holder.sizeText != null) {
                holder.sizeText.setTextColor(ColorUtil.getColor(R.color.chapterlist_item_text_bg));
            }

            holder.downloadCheckBox = (CheckBox) listlayout
                    .findViewById(R.id.chapter_checkbox_download_status);

            if (holder.downloadCheckBox != null) {
                holder.downloadCheckBox
                .setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.multidownload_checkbox_style));
            }
            holder.downloadStatusText = (TextView) listlayout.findViewById(R.id.chpater_text_download_status);
            if (holder.downloadStatusText != null) {
                holder.downloadStatusText.setTextColor(ColorUtil.getColor(R.color.chapterlist_item_text_bg));
            }
            holder.dividerLine  = (LinearLayout) listlayout.findViewById(R.id.chapterlist_interal_line);
            // associate the holder with the view
            listlayout.setTag(holder);
            convertView = listlayout;
            // Recycle the view
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        // A NullPointerException anywhere in this block skips the rest of it. The checkbox
        // listener, tags and width steps after the catch still run.
        try {
            String name = ((ChapterListRsp_ChapterInfo) chapters
                    .get(position)).getName();
            String chapterId = ((ChapterListRsp_ChapterInfo) chapters
                    .get(position)).getId();
            // strip the private-use marker character
            name = name.replace("\ue003", "");
            name = StringUtils.cleanText(name);
            
            // Each of the entities &nbsp;, &mdash;, &ldquo; and &rdquo; becomes a single space
            // after cleanText and formatText, so "A&nbsp;B" turns into "A B".
            name = StringUtils.formatText(name).replaceAll("&nbsp;",
                    " ").replaceAll("&mdash;", " ").replaceAll(
                    "&ldquo;", " ").replaceAll("&rdquo;",
                    " ");
            if (holder.text != null) {
                holder.text.setText(name);
            }
            if (holder.downloadCheckBox != null) {
                // The checked state is read from layout.checkedItems by position on every bind, so
                // a recycled checkbox shows this row's state and not the previous row's.
                holder.downloadCheckBox.setChecked(layout.checkedItems.get(position));
                holder.downloadCheckBox.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.multidownload_checkbox_style));
            }
            // Passes the chapter's isDownloaded value as the SD card flag.
            updateDownloadState(convertView, holder, isExistSdcardJar);
            // The button is looked up on each bind rather than cached at inflation, and it is
            // hidden further down.
            holder.downloadButton = (Button) convertView.findViewById(R.id.buttondownload);

            if (holder.downloadButton != null) {
                holder.downloadButton.setFocusable(false);

            }
            if (holder.sizeText != null) {
                holder.sizeText.setText(" " + str);
            }
            String text = ((ChapterListRsp_ChapterInfo) chapters
                    .get(position)).getName();
            if (text.indexOf("\ue003") > 0) {
				text = text.replaceAll("\ue003", "  ");
			}
            // In this display text the marker becomes two spaces instead of being removed, and
            // this text replaces the name set above.
            text = text.replaceAll("\ue003", "  ");

            text = StringUtils.cleanText(text);
            text = StringUtils.formatText(text).replaceAll("&nbsp;",
                    " ").replaceAll("&mdash;", " ").replaceAll(
                    "&ldquo;", " ").replaceAll("&rdquo;",
                    " ");
            if (holder.text != null) {
                holder.text.setText(text);
                // The default unclicked color is set first, so a recycled row that was marked as
                // the latest chapter loses that color.
                holder.text.setTextColor(ColorUtil.getColor(R.color.booklist_title_unclick_color));
            }
            // The latest chapter's text takes the color resource stored under "textColor" in the
            // layout's theme styles.
            if (null != layout.latestChapterId && layout.latestChapterId.equalsIgnoreCase(chapterId)) {
                holder.text.setTextColor(context.getResources().getColor(
                        (Integer) layout.getThemeStyles().get("textColor")));
            }
            if (holder.dividerLine != null) {
                holder.dividerLine.setBackgroundColor(0x1A000000);
            }
            if (holder.itemLayout != null) {
                holder.itemLayout
                        .setBackgroundDrawable(ColorUtil
                                .getDrawable(R.drawable.boolist_list_item_bg));
            }

            if (((ChapterListRsp_ChapterInfo) chapters.get(position)).isDownloaded()) {
				// This is called on every bind of a downloaded row, so the callback can receive
				// the same chapter more than once as rows scroll back into view.
				layout.callback.addDownloadedChapter(downloadinfo);
			}
            if (((ChapterListRsp_ChapterInfo) chapters.get(position))
                    .getFeeType() == 0) {
                holder.icon.setVisibility(View.VISIBLE);
                // The "freeIcon" theme entry must hold a drawable resource id stored as an
                // Integer.
                holder.icon.setBackgroundResource((Integer) layout.getThemeStyles().get("freeIcon"));
            } else {
                holder.icon.setVisibility(View.GONE);
                textviewWidth += layout.imageWidthOffset;
            }

            if (holder.newIcon != null) {
                // pageTitle is matched against the chapter id, not the chapter name, and case is
                // ignored.
                if (layout.pageTitle != null && layout.pageTitle.equalsIgnoreCase(chapterId)) {
                    holder.newIcon.setImageResource(R.drawable.cmcc_reader_icon_new);
                    holder.newIcon.setVisibility(View.VISIBLE);
                    textviewWidth -= layout.iconWidthOffset;
                } else {
                    holder.newIcon.setVisibility(View.GONE);
                }
            }

            boolean isserialized = layout.isSerialized;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (holder.downloadCheckBox != null) {
            // The position tag lets layout.downloadClickListener find the clicked row. It is set
            // after the try block, so it is applied even when that block aborts.
            holder.downloadCheckBox.setOnClickListener(layout.downloadClickListener);
            holder.downloadCheckBox.setTag(Integer.valueOf(position));
        }
        if (holder.downloadButton != null) {
            holder.downloadButton.setVisibility(View.GONE);
        }
        if (holder.downloadStatusText != null) {
            // The status text is tagged with the chapter id so it can be matched to this chapter
            // later.
            holder.downloadStatusText.setTag(((ChapterListRsp_ChapterInfo) chapters
                    .get(position)).getId());
        }

        if(holder.text!=null){
            // Reserves 4.5 times the text size plus the download icon margin at the right of the
            // name.
            int size= (int) (4.5*context.getResources().getDimensionPixelSize(R.dimen.bookabstratct_textsize_size));
            int itempadding = context.getResources().getDimensionPixelSize(R.dimen.booklist_download_icon_marginright);
            int textviewWidth1 = textviewWidth-size - itempadding;
            holder.text.setMaxWidth(textviewWidth1);
        }

        return convertView;
    }
    
    /**
     * Acts only when bookType is "5" and both views exist in the inflated layout. A downloaded
     * chapter shows the status text in place of the checkbox, and otherwise the checkbox shows and
     * is made unfocusable.
     */
    private void updateDownloadState(View view, ChapterViewHolder holder, boolean SDCardExists) {
        if (!layout.bookType.equals("5")) {
            return;
        }
        if (holder.downloadCheckBox == null || holder.downloadStatusText == null) {
            return;
        }
        if (SDCardExists) {
            holder.downloadCheckBox.setVisibility(View.GONE);
            holder.downloadStatusText.setVisibility(View.VISIBLE);
        } else {
            holder.downloadCheckBox.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setVisibility(View.GONE);
            holder.downloadCheckBox.setFocusable(false);
        }
    }
}
