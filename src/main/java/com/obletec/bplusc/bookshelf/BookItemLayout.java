/*
 * Renders one bookshelf slot as a book cover, a folder or an empty placeholder, and forwards
 * clicks on it to a BookshelfActionListener. When inflation finishes, onFinishInflate looks up the
 * child views, sizes them from BookshelfConfig and registers this layout as its own click and
 * long-click listener. bindItem then stores the ShelfItem and, depending on the item type, sets
 * the cover bitmap, the name, the badges, the selection mark and the download progress drawn by a
 * LocalDownloadProgressView. A recycled view is rebound to other items, so each branch sets the
 * visibility of the children it uses explicitly instead of relying on earlier state. bindBook
 * refreshes only the progress of a book that is already bound, and getBookId reports which content
 * the view shows.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderImageHolder;
import com.obletec.bplusc.bookshelf.folder.FolderSelection;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BookItemLayout extends RelativeLayout implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Cover image that also draws the download progress, text and state. initBookIcon forces it to
     * the configured cover size.
     */
    private LocalDownloadProgressView bookIcon;
    
    private ImageView bookShadow;
    
    private ImageView bookForeground;
    
    private TextView bookName;
    
    /**
     * Press overlay over the cover. Its size is reset on every bind: the cover size for books and
     * empty slots, and slightly larger for folders.
     */
    private ImageView itemClickForeground; 
    
    private ImageView downloadButton;
    
    private ImageView stealImage;
    
    private ImageView updateImage;
    
    private ImageView selectImage;
    
    private FolderImageHolder folderHolder;
    
    private ImageView presentImage;
    
    private ImageView probationImage;
    
    private ImageView listeningImage;
    
    /**
     * Bitmap that setBookImage last put on bookIcon, kept so it can be recycled before the next
     * cover replaces it.
     */
    private SoftReference cachedBitmap;
    
    /**
     * Receiver of clicks and long clicks. setListener sets it, and it must be set before a bound
     * item is clicked.
     */
    private BookshelfActionListener clickListener;
    
    /**
     * Item currently bound. It is null until bindItem or bindBook runs, and both click handlers
     * skip the listener while it is null.
     */
    private ShelfItem shelfItem;
    
    /**
     * Created on first use by formatSize and then reused; it always prints two decimals, so 0.5
     * becomes "0.50".
     */
    private DecimalFormat decimalFormat;
    
    /**
     * Created once in initViews with the configured cover size and the RGB_565 pixel config, which
     * uses two bytes per pixel instead of four.
     */
    public BitmapFactory.Options bitmapOptions;
    
    public BookItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookItemLayout(Context context) {
        super(context);
    }
    /**
     * Every lookup uses findViewById, so this must run after the children exist; onFinishInflate
     * calls it. The null check keeps bitmapOptions from being rebuilt on a repeat call.
     */
    public void initViews() {
        if (bitmapOptions == null) {
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.outHeight = BookshelfConfig.getInstance().getCoverHeight();
            bitmapOptions.outWidth = BookshelfConfig.getInstance().getCoverWidth();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        probationImage = (ImageView) findViewById(R.id.probation);
        stealImage = (ImageView) findViewById(R.id.steal);
        updateImage = (ImageView) findViewById(R.id.update);
        folderHolder = (FolderImageHolder) findViewById(R.id.folder);
        selectImage = (ImageView) findViewById(R.id.selectImage);
        presentImage = (ImageView) findViewById(R.id.present);
        listeningImage = (ImageView)findViewById(R.id.listeningImage);
        initBookIcon();
        initShadow();
        initForeground();
        initBookName();
        initDownloadButton();
    }
    
    protected void hideForeground(){
        bookForeground.setVisibility(GONE);
    }

    protected void showForeground(){
        bookForeground.setVisibility(VISIBLE);
    }

    private void setListeners() {
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    /**
     * Child views exist only once inflation finishes, so view lookup and listener registration
     * happen here and not in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        setListeners();
    }

    /**
     * The item type picks the branch. Type 0 binds a book cover and its badges, and type 1 shows
     * the folder grid and hides every book-only child. Type 3 shows a placeholder, or hides the
     * slot while selecting. Any other type changes nothing, so the view keeps whatever it showed
     * for its previous item.
     */
    public void bindItem(ShelfItem item, boolean isSelecting) {
        shelfItem = item;
        switch (item.type) {
        case 0: // book
            setBookImage();
            setSelectState(isSelecting);
            setBookName();
            updateProgress();
            setMarkVisibility(isSelecting);
            // Clears and hides the folder grid that an earlier folder binding may have left on
            // this recycled view.
            setFolderContent(false, item);
            updateProbationVisibility();
            setListeningVisibility(isSelecting);
            initItemClickForeground();
            break;
        case 1: // folder
            setFolderContent(true, item);
            hideDownloadButton();
            stealImage.setVisibility(GONE);
            updateImage.setVisibility(GONE);
            // INVISIBLE, unlike GONE, keeps the cover's space in the layout.
            bookIcon.setVisibility(INVISIBLE);
            selectImage.setVisibility(GONE);
            presentImage.setVisibility(GONE);
            bookShadow.setVisibility(VISIBLE);
            bookShadow.setBackgroundResource(R.drawable.folder_bg);
            bookName.setVisibility(VISIBLE);
            probationImage.setVisibility(GONE);
            bookForeground.setVisibility(GONE);
            listeningImage.setVisibility(GONE);
            // The overlay for a folder is 8 px wider and 4 px taller than a cover. A later book or
            // slot binding restores the cover size through initItemClickForeground.
            initItemClickForegroundLarge();
            break;
        case 3: // empty slot
            if (!isSelecting)
                showLocalPlaceholder();
            else
                hideItem();
            initItemClickForeground();
            break;
        }
    }
    
    /**
     * Shows the probation badge only for book status 6. The cast requires shelfItem to be a
     * BookshelfItem.
     */
    private void updateProbationVisibility() {
        if (((BookshelfItem) shelfItem).status == 6) {
            probationImage.setVisibility(View.VISIBLE);
        } else {
            probationImage.setVisibility(View.GONE);
        }
    }

    public void setListener(BookshelfActionListener l) {
        clickListener = l;
    }

    /**
     * Returns the listener's answer. With no item bound it returns true, which consumes the long
     * press so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (shelfItem != null)
            return clickListener.onItemLongClick(shelfItem);

        return true;
    }

    @Override
    public void onClick(View v) {
        // The screen position of child 1 is passed on only when that child is the cover view;
        // otherwise the listener gets {0, 0}. Since this layout registers itself, v is normally
        // this layout.
        int[] locationXY = new int[2];
        if (v instanceof BookItemLayout) {
            View selectedChild = ((BookItemLayout) v).getChildAt(1);
            if (selectedChild instanceof LocalDownloadProgressView)
                selectedChild.getLocationOnScreen(locationXY);
        }
        if (shelfItem != null)
            clickListener.onItemClick(shelfItem, locationXY);
    }

    private void initBookIcon() {
        bookIcon = (LocalDownloadProgressView) findViewById(R.id.book_icon);
        // Overrides the size given in the XML with the configured cover size.
        ViewGroup.LayoutParams params = bookIcon.getLayoutParams();
        params.height = BookshelfConfig.getInstance().getCoverHeight();
        params.width = BookshelfConfig.getInstance().getCoverWidth();
        bookIcon.setLayoutParams(params);
    }
    
    private void initShadow() {
        bookShadow = (ImageView) findViewById(R.id.book_shadow);
        LayoutParams params = (LayoutParams) bookShadow.getLayoutParams();
        // The shadow frame is the cover size plus the configured padding: a 120 x 160 cover with
        // padding 10 and 12 gives a 130 x 172 frame.
        params.width = BookshelfConfig.getInstance().getCoverWidth() + BookshelfConfig.getInstance().getShadowWidthPadding();
        params.height = BookshelfConfig.getInstance().getCoverHeight() + BookshelfConfig.getInstance().getShadowHeightPadding();
        bookShadow.setLayoutParams(params);
    }
    
    private void initForeground() {
        bookForeground = (ImageView) findViewById(R.id.book_foreground);
        ViewGroup.LayoutParams params = bookForeground.getLayoutParams();
        params.width = BookshelfConfig.getInstance().getCoverWidth();
        params.height = BookshelfConfig.getInstance().getCoverHeight();
        bookForeground.setLayoutParams(params);
    }

    private void initBookName() {
        bookName = (TextView) findViewById(R.id.book_name);
        ViewGroup.LayoutParams params = bookName.getLayoutParams();
        params.height = BookshelfConfig.getInstance().getNameHeight();
        params.width = BookshelfConfig.getInstance().getNameWidth();
        bookName.setLayoutParams(params);
        bookName.setGravity(Gravity.CENTER);
    }

    private void initDownloadButton() {
        downloadButton = (ImageView) findViewById(R.id.download);
        LayoutParams params = (LayoutParams) downloadButton.getLayoutParams();
        // Centres the button vertically in the name row. With name height 40 and button height 24,
        // (40 - 24) >> 1 gives an 8 px top margin. The shift halves the value and rounds toward
        // negative infinity.
        params.topMargin = (BookshelfConfig.getInstance().getNameHeight() - params.height) >> 1;
        downloadButton.setLayoutParams(params);
    }
    
    private void initItemClickForeground() {
        // Looked up again on each bind because initItemClickForegroundLarge may have enlarged the
        // same overlay for an earlier folder.
        itemClickForeground = (ImageView) findViewById(R.id.item_click_foreground);
        LayoutParams params = (LayoutParams) itemClickForeground.getLayoutParams();
        params.width = BookshelfConfig.getInstance().getCoverWidth();
        params.height = BookshelfConfig.getInstance().getCoverHeight();
        itemClickForeground.setLayoutParams(params);
    }
    
    private void initItemClickForegroundLarge() {
        itemClickForeground = (ImageView) findViewById(R.id.item_click_foreground);
        LayoutParams params = (LayoutParams) itemClickForeground.getLayoutParams();
        params.width = BookshelfConfig.getInstance().getCoverWidth() + 8;
        params.height = BookshelfConfig.getInstance().getCoverHeight() + 4;
        itemClickForeground.setLayoutParams(params);
    }

    private void showDownloadButton() {
        downloadButton.setVisibility(VISIBLE);
        // While the button shows, the name is left-aligned and vertically centred;
        // hideDownloadButton centres it fully again.
        bookName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    private void hideDownloadButton() {
        downloadButton.setVisibility(GONE);
        bookName.setGravity(Gravity.CENTER);
    }

    /**
     * Because views are recycled, the previous cover bitmap is recycled before a new one is
     * decoded. The SoftReference can be cleared by the garbage collector, so get() may return
     * null. On OutOfMemoryError the cover image is cleared.
     */
    private void setBookImage() {
        try {
            BookshelfItem book = (BookshelfItem) shelfItem;
            // A null path means there is no cover file, and the default cover for the content type
            // and name is used instead.
            String path = BookCoverHelper.getBookCoverPath(book.data);
            
            if (cachedBitmap != null && cachedBitmap.get() != null && !((Bitmap) cachedBitmap.get()).isRecycled())
                ((Bitmap) cachedBitmap.get()).recycle();

            if (path != null) {
                // Passes the configured cover width and height to BitmapUtil.decodeSampledBitmap.
                // The SoftReference holds whatever that returns, including null.
                cachedBitmap = new SoftReference(BitmapUtil.decodeSampledBitmap(path, BookshelfConfig.getInstance().getCoverWidth(), BookshelfConfig.getInstance().getCoverHeight()));
                
                if (cachedBitmap != null) {
                    bookIcon.setImageBitmap((Bitmap) cachedBitmap.get());
                }
                
                // fall back to the default cover when the cover file could not be decoded
                BitmapDrawable drawable = (BitmapDrawable) bookIcon.getDrawable();
                // A null drawable, or one without a bitmap, means decoding gave nothing. The
                // earlier result is then recycled and replaced by the default cover.
                if (drawable == null || drawable.getBitmap() == null) {
                    if(cachedBitmap != null && cachedBitmap.get() != null && !((Bitmap) cachedBitmap.get()).isRecycled())
                        ((Bitmap) cachedBitmap.get()).recycle();
                    cachedBitmap = new SoftReference(BookCoverHelper.getDefaultCoverBitmap(book.data.contentType, book.data.contentName));
                    if (cachedBitmap != null) {
                        bookIcon.setImageBitmap((Bitmap) cachedBitmap.get());
                    }
                }
            } else {
                cachedBitmap = new SoftReference(BookCoverHelper.getDefaultCoverBitmap(book.data.contentType, book.data.contentName));
                
                if (cachedBitmap != null) {
                    bookIcon.setImageBitmap((Bitmap) cachedBitmap.get());
                }
            }
           
            
            // Reached after every cover outcome. It makes the frame and cover visible again,
            // undoing an earlier folder, placeholder or hidden-slot binding.
            bookShadow.setVisibility(VISIBLE);
            bookShadow.setBackgroundResource(R.drawable.book_item_frame);
            bookIcon.setVisibility(VISIBLE);
            
        } catch (OutOfMemoryError err) {
            Logger.error("xr", "[BookItemLayout] setBookImageView OutOfMemoryError");
            bookIcon.setImageDrawable(null);
        }
    }

    private void setBookName() {
        BookshelfItem book = (BookshelfItem) shelfItem;
        bookName.setText(book.data.contentName);
        bookName.setVisibility(VISIBLE);
    }

    /**
     * isFolder true requires item to be a FolderSelection. False removes the grid's child views
     * and hides it; the placeholder and hide paths call it that way with a null item. folderHolder
     * is looked up again if it is null.
     */
    private void setFolderContent(boolean isFolder, ShelfItem item) {
        if (isFolder) {
            if (folderHolder == null)
                folderHolder = (FolderImageHolder) findViewById(R.id.folder);

            FolderSelection folder = (FolderSelection) item;
            folderHolder.bindFolder(getContext(), folder);
            folderHolder.setVisibility(VISIBLE);
            bookName.setText(folder.folderInfo.name);
            bookName.setVisibility(VISIBLE);
        } else if (folderHolder != null) {
            folderHolder.removeAllViews();
            folderHolder.setVisibility(View.GONE);
        }
    }

    private void setSelectState(boolean isSelecting) {
        BookshelfItem book = (BookshelfItem) shelfItem;
        // In selection mode, a selected book shows the selected mark with the foreground hidden,
        // and an unselected book shows the unselected mark with the foreground visible. Outside
        // selection mode both the mark and the foreground are hidden.
        if (isSelecting) {
            selectImage.setVisibility(View.VISIBLE);
            if (book.selected) {
                selectImage.setBackgroundDrawable(ColorUtil.loadDrawable(R.drawable.item_selected));
                hideForeground();
            }
            else {
                selectImage.setBackgroundDrawable(ColorUtil.loadDrawable(R.drawable.item_unselected));
                showForeground();
            }
            // A mark that is neither focusable nor clickable lets taps reach this layout's own
            // click handler.
            selectImage.setFocusable(false);
            selectImage.setClickable(false);
        } else {
            selectImage.setVisibility(View.GONE);
            hideForeground();
        }
    }
    
    private void setListeningVisibility(boolean isSelecting) {
        // The listening badge shows only for content type "5" and only outside selection mode.
        if ("5".equals((((BookshelfItem) shelfItem).data.contentType)) && !isSelecting) {
            listeningImage.setVisibility(View.VISIBLE);
        } else {
            listeningImage.setVisibility(View.GONE);
        }
    }

    private void setMarkVisibility(boolean isSelecting) {
        BookshelfItem book = (BookshelfItem) shelfItem;
        // The download button shows only for book status 3 when the content type is "2", "5" or
        // "6" or the data status is 3, and the file path is null or lacks "pre_". Every other case
        // hides it and centres the name again.
        if (book.status == 3
                && ("2".equals(book.data.contentType) || "5".equals(book.data.contentType) || "6".equals(book.data.contentType) || 3 == book.data.status)
                && (book.data.filePath == null || !book.data.filePath.contains("pre_"))) {
            showDownloadButton();
        } else {
            hideDownloadButton();
        }

        // The steal and present badges are refreshed only when the update badge is not shown.
        // Otherwise they are hidden.
        if (book.data.updateFlag == 1 && !isSelecting) {
            updateImage.setVisibility(VISIBLE);
            stealImage.setVisibility(GONE);
            presentImage.setVisibility(GONE);
        } else {
            updateImage.setVisibility(GONE);
            if (book.data.stealFlag == 1) {
                stealImage.setVisibility(VISIBLE);
            } else {
                stealImage.setVisibility(GONE);
            }

            if (book.data.presentFlag != null) {
                if (book.data.presentFlag.equals("1")) {
                    presentImage.setVisibility(VISIBLE);
                } else {
                    presentImage.setVisibility(GONE);
                }
            } else {
                presentImage.setVisibility(GONE);
            }

        }

    }

    private void showLocalPlaceholder() {
        // Sets progress to 100 with empty text and state before showing the store drawable, which
        // clears any progress left by an earlier book binding.
        bookIcon.setProgress(100.0F, "", "");
        bookIcon.setImageDrawable(getResources().getDrawable(R.drawable.localbookshelf_item_bookstore));
        bookIcon.setVisibility(VISIBLE);
        setFolderContent(false, null);
        bookShadow.setVisibility(VISIBLE);
        bookShadow.setBackgroundResource(R.drawable.book_item_frame);
        // The name is INVISIBLE, not GONE, so its row keeps its height.
        bookName.setVisibility(INVISIBLE);
        hideDownloadButton();
        stealImage.setVisibility(GONE);
        updateImage.setVisibility(GONE);
        selectImage.setVisibility(GONE);
        probationImage.setVisibility(GONE);
        listeningImage.setVisibility(GONE);
        presentImage.setVisibility(GONE);
        bookForeground.setVisibility(GONE);
    }
    
    /**
     * Empty slot in selection mode: the cover and shadow are GONE. BookListItemLayout.bindItemView
     * also hides the whole slot in this case.
     */
    private void hideItem() {
        bookIcon.setVisibility(GONE);
        bookShadow.setVisibility(GONE);
        setFolderContent(false, null);
        bookName.setVisibility(INVISIBLE);
        hideDownloadButton();
        stealImage.setVisibility(GONE);
        updateImage.setVisibility(GONE);
        selectImage.setVisibility(GONE);
        probationImage.setVisibility(GONE);
        listeningImage.setVisibility(GONE);
        presentImage.setVisibility(GONE);
        bookForeground.setVisibility(GONE);
    }
    
    /**
     * Sizes in bytes are converted to megabytes, rounded to two decimals and formatted. For
     * example, totalSize 5242880 and downloadedSize 1572864 give "5.00" and "1.50". Only book
     * status 3 consults the download state; every other status keeps progress 1.0 with no text.
     */
    private void updateProgress() {

        float progress = 1.0f;
        String text = null;
        String state = null;

        BookshelfItem book = (BookshelfItem) shelfItem;

        double total = Double.valueOf(String.valueOf(book.data.totalSize)) / (1024 * 1024);
     
        String downloadedSize = String.valueOf(book.data.downloadedSize);
        // The downloaded-size strings "-1", "" and "null" all count as zero bytes.
        if(downloadedSize == null || "-1".equals(downloadedSize) || "".equals(downloadedSize) || "null".equals(downloadedSize))
            downloadedSize = "0.00";
        
        double current = Double.valueOf(downloadedSize) / (1024 * 1024);

        total = roundToTwoDecimals(total);
        current = roundToTwoDecimals(current);
        
        String totalSize = formatSize(total);
        String currentSize = formatSize(current);

        // The status is used as an index into DownloadState.values(), so the stored numbers must
        // follow the enum's declaration order.
        DownloadState downloadState = DownloadState.values()[book.data.status];
        if (book.status == 3) {

            if (downloadState == DownloadState.DOWNLOAD_FINISH) {
                progress = 1.0f;
                text = null;
            } else if (downloadState == DownloadState.DOWNLOAD_STARTING) {
                // Continuing the example, progress is 1.50 / 5.00 = 0.3 and the text is
                // "5.00M/1.50M". Pause, wait and fail show 0 with the same text.
                progress = (float) (current / total);
                text = totalSize + "M/" + currentSize + "M";
                state = getResources().getString(R.string.download_state_starting);
                
            } else if (downloadState == DownloadState.DOWNLOAD_PAUSE) {
                progress = 0.0f;
                text = totalSize + "M/" + currentSize + "M";
                state = getResources().getString(R.string.download_state_pause);
                
            } else if (downloadState == DownloadState.DOWNLOAD_WAIT) {
                progress = 0.0f;
                text =  totalSize + "M/" + currentSize + "M";
                state = getResources().getString(R.string.download_state_waiting);
                
            } else if (downloadState == DownloadState.DOWNLOAD_FAIL) {
                progress = 0.0f;
                text = totalSize + "M/" + currentSize + "M";
                state = getResources().getString(R.string.download_state_pause);
            } else {
                progress = 1.0f;
                text = null;
            }
        }

        // Content types "2", "5" and "6" are always drawn at 100.0f with empty text and state,
        // whatever the download state. Any other item that is not cached shows 0 unless its
        // download has finished.
        if ("2".equals(book.data.contentType) || "5".equals(book.data.contentType) || "6".equals(book.data.contentType)) {
            progress = 100.0f;
            text = "";
            state = "";
        } else if (!book.data.cached) {
            if (downloadState != DownloadState.DOWNLOAD_FINISH)
                progress = 0.0f;
        }

        bookIcon.setProgress(progress, text, state);
    }

    /**
     * Rounds half up on the exact binary value of d, so 0.125 becomes 0.13. A value whose binary
     * form lies just below a half rounds down.
     */
    public double roundToTwoDecimals(double d) {
        BigDecimal bd = new BigDecimal(d);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private String formatSize(double size) {
        if (decimalFormat == null)
            decimalFormat = new DecimalFormat("0.00");

        return decimalFormat.format(size);
    }

    /**
     * Rebinds the item and refreshes only the progress overlay. The cover, name and badges stay as
     * they were, and no bitmap is decoded.
     */
    public void bindBook(BookshelfItem item) {
        shelfItem = item;
        updateProgress();
    }

    /**
     * Returns the content id only while a book with status 3 is bound. Folders, slots, other
     * statuses and an unbound view give null.
     */
    public String getBookId() {
        if (shelfItem instanceof BookshelfItem) {
            BookshelfItem item = (BookshelfItem) shelfItem;
            if (item.status == 3)
                return item.data.contentId;
        }

        return null;
    }

}
