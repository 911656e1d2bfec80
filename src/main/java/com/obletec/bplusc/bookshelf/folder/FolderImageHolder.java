package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.bookshelf.BookCoverHelper;
import com.obletec.bplusc.bookshelf.BookshelfConfig;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.util.BitmapUtil;

/**
 * A folder cell's picture: the covers of its first four books, two by two.
 */
public class FolderImageHolder extends LinearLayout
{
    public FolderImageHolder(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public FolderImageHolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bindFolder(Context context, FolderSelection folder)
    {
        // Old covers are removed first; a folder whose books list is null stays empty.
        removeAllViews();
        if (folder.books == null)
        {
            return;
        }
        // Each cover is half a book cover less 4 px for its 2 px margins on both sides, e.g. width
        // 120 gives 56, and 56 + 4 = 60.
        int width = BookshelfConfig.getInstance().getCoverWidth() / 2 - 4;
        int height = BookshelfConfig.getInstance().getCoverHeight() / 2 - 4;
        LinearLayout row = null;
        // At most four covers; an even i starts a new row, so covers 0 and 1 fill row one and 2
        // and 3 fill row two.
        for (int i = 0; i < folder.books.size() && i < 4; i++)
        {
            if (i % 2 == 0)
            {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            BookshelfItem book = (BookshelfItem) folder.books.get(i);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            String path = BookCoverHelper.getBookCoverPath(book.data);
            // When there is no cover path or the decode fails, the default cover for the content
            // type and name is used.
            Bitmap bitmap = path == null ? null : BitmapUtil.decodeSampledBitmap(path, width, height);
            if (bitmap == null)
            {
                bitmap = BookCoverHelper.getDefaultCoverBitmap(book.data.contentType, book.data.contentName);
            }
            cover.setImageBitmap(bitmap);
            LayoutParams params = new LayoutParams(width, height);
            params.setMargins(2, 2, 2, 2);
            row.addView(cover, params);
        }
    }
}
