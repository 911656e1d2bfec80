/*
 * Header block that shows the single most recent reading-history entry: cover, title, chapter,
 * author and a "new" badge. After inflation bindViews looks up the child views, then
 * setupListeners attaches click, long-click and touch listeners and loads the history; refresh
 * repeats that load later. An empty history hides the whole block. showBookDialog copies the entry
 * into a BookshelfItem and shows it in a dimmed BookDetailDialog at the bottom of the screen.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookCoverHelper;
import com.obletec.bplusc.bookshelf.BookDetailDialog;
import com.obletec.bplusc.bookshelf.BookImageLoader;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.listeningbook.TimeFormatter;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.List;

public class RecentlyReadBlock extends LinearLayout
{
    /**
     * Set by casting the construction context, so the block can only be created with a CMActivity
     * as its context; any other context fails with ClassCastException.
     */
    CMActivity activity;
    BookDatabase database;
    ImageView clickAreaLeft;
    ImageView clickAreaRight;
    private RelativeLayout entryLayout;
    private ImageView bookIcon;
    private ImageView newIcon;
    private TextView contentNameView,chapterNameView,authorNameView;
    private RelativeLayout leftLayout;

    public RecentlyReadBlock(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.activity = (CMActivity)context;
        this.database = BookDatabase.getInstance();
    }
    
    public RecentlyReadBlock(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.activity = (CMActivity)context;
        this.database = BookDatabase.getInstance();
    }

    public RecentlyReadBlock(final Context context)
    {
        super(context);
        this.activity = (CMActivity)context;
        this.database = BookDatabase.getInstance();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Views must be found before setupListeners, which attaches listeners to them and binds
        // the first history entry.
        bindViews();
        setupListeners();
    }

    private void bindViews()
    {
    	bookIcon = (ImageView) findViewById(R.id.recently_read_block_book_icon);
    	entryLayout = (RelativeLayout) findViewById(R.id.recently_read_block_entry_layout);
        newIcon = (ImageView) findViewById(R.id.recently_read_block_new_icon);
        contentNameView = (TextView) findViewById(R.id.recently_read_block_content_name);
        chapterNameView = (TextView) findViewById(R.id.recently_read_block_chapter_name);
        authorNameView = (TextView) findViewById(R.id.recently_read_block_author);
        leftLayout = (RelativeLayout) findViewById(R.id.recently_read_block_layout_left);
        clickAreaLeft = (ImageView) findViewById(R.id.recently_read_block_click_area_left);
        clickAreaRight = (ImageView) findViewById(R.id.recently_read_block_click_area_right);
    }

    private void setupListeners()
    {
    	leftLayout.setOnClickListener(clickListener);
    	leftLayout.setOnLongClickListener(longClickListener);
    	// leftLayout gets its own BlockTouchListener, while entryLayout receives separate touch
    	// and click listeners in setupTouchListeners.
    	leftLayout.setOnTouchListener(new BlockTouchListener(this));
        setupTouchListeners();

        ReadingHistoryLoader loader = new ReadingHistoryLoader(this.getContext());
        updateFromList(loader.loadHistory());
    }
    
    /**
     * Reloads the history and rebinds or hides the block; the listeners attached after inflation
     * stay in place.
     */
    public void refresh()
    {
        ReadingHistoryLoader loader = new ReadingHistoryLoader(this.getContext());
        updateFromList(loader.loadHistory());
    }

    private void updateFromList(List readingHistoryList)
    {
        // Expects a non-null list; only the element at index 0 is shown, and an empty list hides
        // the block with GONE.
        if (readingHistoryList.size() == 0)
        {
            setVisibility(View.GONE);
        }
        else
        {
            final ContentInfo contentInfo = (ContentInfo) readingHistoryList.get(0);
            bindEntry(contentInfo);
            setVisibility(View.VISIBLE);
        }
    }

    private void setupTouchListeners()
    {
        entryLayout.setOnTouchListener(new EntryTouchListener(this));
        entryLayout.setOnClickListener(new EntryClickListener(this));
    }

    private void bindEntry(final ContentInfo contentInfo)
    {
        // The entry is kept as the tag of leftLayout, the view that carries the block's click,
        // long-click and touch listeners.
        leftLayout.setTag(contentInfo);

        setBookIconLayout(contentInfo);

        setContentNameLayout(contentInfo);

        setChapterNameLayout(contentInfo);

        setAuthorNameLayout(contentInfo);

        // The badge shows only when newFlag is exactly 1; any other value hides it.
        if (contentInfo.newFlag == 1)
        {
            newIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            newIcon.setVisibility(View.GONE);
        }
        invalidate();
    }
    
    private void setBookIconLayout(ContentInfo contentInfo)
    {
        if (!StringUtils.isEmpty(contentInfo.coverUrl))
        {
            // BookImageLoader.loadBookImage runs first; the bitmap is then decoded from coverPath,
            // sampled toward the icon width and the block height.
            BookImageLoader.loadBookImage(contentInfo);

            Bitmap bookIconBitmap = BitmapUtil.decodeSampledBitmap(contentInfo.coverPath,
                    this.getResources().getDimensionPixelSize(
                            R.dimen.bookshelf_header_recently_read_block_book_icon_width),
                    this.getResources().getDimensionPixelSize(
                            R.dimen.bookshelf_header_recently_read_block_height));

            bookIcon.setImageBitmap(bookIconBitmap);

            // fall back to the generated cover when no bitmap could be shown
            if (null == bookIconBitmap || null == bookIcon.getDrawable())
            {
                bookIcon.setImageDrawable(
                        BookCoverHelper.getCoverDrawable(String.valueOf(contentInfo.contentType),
                        contentInfo.contentName));
            }
        }
        else
        {
            // Without a cover URL the cover is generated from the content type, converted to a
            // string, and the title.
            bookIcon.setImageDrawable(BookCoverHelper.getCoverDrawable(
                    String.valueOf(contentInfo.contentType), contentInfo.contentName));
        }
    }
    
    private void setContentNameLayout(ContentInfo contentInfo)
    {
        // An empty or null title clears the view, so the previous entry's name does not linger
        // after refresh.
        if (!StringUtils.isEmpty(contentInfo.contentName))
        {
            contentNameView.setText(contentInfo.contentName);
            Logger.debug("devuser", "setContentNameLayout: " + contentInfo.contentName);
        }
        else
        {
            contentNameView.setText("");
            Logger.debug("devuser", "setContentNameLayout: NOTHING");
        }
    }
    
    /**
     * Requires contentInfo.bookmark to be non-null; its chapterName is the base text for every
     * content type.
     */
    private void setChapterNameLayout(final ContentInfo contentInfo)
    {
        String chapterLayoutText;

        // content type 5 is a listening book: append the formatted play time
        if (5 == StringUtils.toInt(contentInfo.contentType))
        {
            // Play time is divided by 1000 before formatting, so 125000 becomes 125.
            int musicTime = contentInfo.bookmark.playTime;
            chapterLayoutText = contentInfo.bookmark.chapterName + "   "
                    + TimeFormatter.formatTime(activity, musicTime / 1000);

        }
        else
        {
            chapterLayoutText = contentInfo.bookmark.chapterName;
        }

        // The check runs on the combined text, so for type 5 an empty chapter name still shows the
        // play time.
        if (StringUtils.isEmpty(chapterLayoutText))
        {
            this.chapterNameView.setText("");
            Logger.debug("devuser", "setChapterNameLayout: NOTHING");
        }
        else
        {
            this.chapterNameView.setText(chapterLayoutText);
            Logger.debug("devuser", "setChapterNameLayout: " + chapterLayoutText);
        }
        
        // The parent may be null or not a View; either failure is swallowed, and the text set
        // above stays in place.
        try
        {
            ((View) chapterNameView.getParent()).invalidate();
        }
        catch (final Exception ex)
        {
            // Keep silence
        	
        }
    }
    
    private void setAuthorNameLayout(ContentInfo contentInfo)
    {
        if (!StringUtils.isEmpty(contentInfo.author))
        {
            authorNameView.setText(contentInfo.author);
            Logger.debug("devuser", "setAuthorNameLayout: " + contentInfo.author);
        }
        else
        {
        	authorNameView.setText("");
            Logger.debug("devuser", "setAuthorNameLayout NOTHING");
        }

        try
        {
            ((View) authorNameView.getParent()).invalidate();
        }
        catch (final Exception ex)
        {
            // Keep silence
        	
        }
    }

    
    /**
     * Field initializers run during construction, before onFinishInflate, so these listeners
     * already exist when setupListeners attaches them.
     */
    private OnClickListener clickListener = new BlockClickListener(this);
    
    private OnLongClickListener longClickListener = new BlockLongClickListener(this);
	/**
	 * Holds the dialog last opened by showBookDialog; each call replaces it.
	 */
	BookDetailDialog dialog;

	public void showBookDialog(final ContentInfo contentInfo)
    {
		// Cleared first so the field does not keep the previous dialog if building the new one
		// fails.
		dialog = null;
		BookshelfItem bookshelfItem = buildDialogInfo(contentInfo);
    	dialog =  new BookDetailDialog(this.activity, bookshelfItem, new BookDialogListener(this));
    	
    	Window dialogWin = dialog.getWindow();
        // Alpha 0.95 and dimAmount 0.25 take effect once the changed attributes are passed back
        // through setAttributes; FLAG_DIM_BEHIND turns the dimming on.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        
        lp.alpha = 0.95f;
        lp.dimAmount = 0.25f;
        dialogWin.setGravity(Gravity.BOTTOM);
        dialogWin.setWindowAnimations(R.style.mystyle);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Copies the entry and its bookmark into a fresh DownloadData wrapped in a BookshelfItem with
     * status 1; requires bookmark to be non-null.
     */
    BookshelfItem buildDialogInfo(ContentInfo contentInfo)
    {
    	BookshelfItem bookshelfItem = new BookshelfItem();
    	bookshelfItem.status = 1;

    	DownloadData data = new DownloadData();
    	bookshelfItem.data = data;

    	data.readPosition = contentInfo.bookmark.readPosition;
    	data.contentId = contentInfo.contentId;
    	data.authorName = contentInfo.author;
    	data.coverUrl = contentInfo.coverUrl;
    	data.contentType = contentInfo.contentType;
    	data.contentName = contentInfo.contentName;
    	data.chapterId = contentInfo.bookmark.chapterId;
    	data.chapterName = contentInfo.bookmark.chapterName;
    	data.sourcePath = contentInfo.sourcePath;
    	data.playTime = contentInfo.bookmark.playTime;
        
    	return bookshelfItem;
    }
}
