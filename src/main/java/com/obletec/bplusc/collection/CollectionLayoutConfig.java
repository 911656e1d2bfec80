/*
 * Computes, once per instance and from the display metrics at that moment, the pixel sizes for the
 * collection shelf. The shelf has three equal columns across the screen, each holding a 3:4
 * portrait cover with a shadow and a name label under it. The layout views read these values
 * through the getters on the shared instance returned by getInstance.
 */
package com.obletec.bplusc.collection;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

public class CollectionLayoutConfig {
    private int screenWidth;
    private int columnWidth;
    private int bottomMargin;
    private int coverHeight;
    private int coverWidth;
    private int nameWidth;
    private int sideMargin;
    private int columnInset;
    private int topInset;
    private int shadowExtraWidth;
    private int shadowExtraHeight;

    private int leftOffset;
    private int titleTopOffset;
    private int gapWidth;
    private int secondColumnX;
    private int thirdColumnX;

    /**
     * Returns the one instance kept in ConfigHolder.INSTANCE rather than building a new one, so
     * every row and slot reads the same sizes.
     */
    public static CollectionLayoutConfig getInstance() {
        return ConfigHolder.INSTANCE;
    }

    CollectionLayoutConfig() {
        final Context context = AppConfig.getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // Cover height equals the column width, and the cover width is three quarters of it, a 3:4
        // portrait; on a 720 px screen this gives column 240, cover 180 by 240, and inset (240 -
        // 180) / 2 = 30.
        columnWidth = screenWidth / 3;
        // Converted from density-independent units, so at density 2.0 this is 55 px; the name
        // label height and the shelf background's bottom margin both use it.
        bottomMargin = (int) (27.5f * metrics.density);
        coverHeight = (int) (metrics.widthPixels / 3);
        coverWidth = (int) (coverHeight * 0.75f);
        nameWidth = coverWidth;

        // Side margin scaled from 16px on a 720px wide screen.
        sideMargin = Math.round(screenWidth / 720.0f * 16.0f);
        columnInset = (columnWidth - coverWidth) / 2;
        topInset = 8;
        shadowExtraWidth = 16;
        shadowExtraHeight = 8;

        // Cover X = half of (column width - cover width) + side margin.
        leftOffset = (columnWidth - coverWidth >> 1) + sideMargin;
        titleTopOffset = context.getResources().getDimensionPixelSize(R.dimen.collection_title_height)
                + shadowExtraHeight;
        // Gap = {[screen width - left offset (both side)] - (cover width * 3)}
        // / 2
        gapWidth = screenWidth - (leftOffset << 1) - coverWidth * 3 >> 1;
        secondColumnX = leftOffset + coverWidth + gapWidth;
        thirdColumnX = secondColumnX + coverWidth + gapWidth;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getNameWidth() {
        return nameWidth;
    }

    public int getSideMargin() {
        return sideMargin;
    }

    public int getShadowExtraWidth() {
        return shadowExtraWidth;
    }

    public int getShadowExtraHeight() {
        return shadowExtraHeight;
    }

}
