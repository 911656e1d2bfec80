package com.obletec.bplusc.bookshelf;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes of the shelf grid, from the screen width: three cells a row, covers 3:4.
 */
public class BookshelfConfig
{
    private static BookshelfConfig instance;

    private final int horizontalMargin;
    private final int listItemWidth;
    private final int coverWidth;
    private final int coverHeight;
    private final int nameHeight;
    private final int popupWidth;
    private final int popupOffsetY;
    private final int titleOffset;

    private BookshelfConfig(DisplayMetrics dm)
    {
        // The shorter side is used, so sizes match in portrait and landscape.
        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        // Worked for 1080 px: margin 45, cell (1080 - 90) / 3 = 330, cover 330 * 7 / 10 = 231 wide
        // and 231 * 4 / 3 = 308 high, popup 720.
        horizontalMargin = screenWidth / 24;
        listItemWidth = (screenWidth - 2 * horizontalMargin) / 3;
        coverWidth = listItemWidth * 7 / 10;
        coverHeight = coverWidth * 4 / 3;
        // 30 dp is density-scaled, which gives 90 px at density 3.
        nameHeight = (int) (30 * dm.density);
        popupWidth = screenWidth * 2 / 3;
        popupOffsetY = (int) (10 * dm.density);
        titleOffset = (int) (4 * dm.density);
    }

    public static synchronized BookshelfConfig getInstance()
    {
        if (instance == null)
        {
            // The sizes are computed once from the system display, so later size or density
            // changes are not picked up.
            instance = new BookshelfConfig(Resources.getSystem().getDisplayMetrics());
        }
        return instance;
    }

    public int getCoverWidth()
    {
        return coverWidth;
    }

    public int getCoverHeight()
    {
        return coverHeight;
    }

    public int getShadowWidthPadding()
    {
        // Shadow paddings are fixed pixels and are not scaled by density.
        return 8;
    }

    public int getShadowHeightPadding()
    {
        return 4;
    }

    public int getNameWidth()
    {
        return listItemWidth;
    }

    public int getNameHeight()
    {
        return nameHeight;
    }

    public int getHorizontalMargin()
    {
        return horizontalMargin;
    }

    public int getListItemWidth()
    {
        return listItemWidth;
    }

    public int getItemWidth()
    {
        return listItemWidth;
    }

    public int getItemHeight()
    {
        // With the example above: 308 + 4 + 90 = 402.
        return coverHeight + getShadowHeightPadding() + nameHeight;
    }

    public int getPopupWidth()
    {
        return popupWidth;
    }

    public int getPopupOffsetY()
    {
        return popupOffsetY;
    }

    public int getTitleOffset()
    {
        return titleOffset;
    }

    public int getListOffset()
    {
        return 0;
    }
}
