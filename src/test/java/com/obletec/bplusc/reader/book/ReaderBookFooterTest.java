package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.norvovik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The page footer: a progress bar along the bottom edge, drawn only when the footer is on and no
 * note marker shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBookFooterTest {

    private static Bitmap draw(ReaderFooterDrawer footer, boolean noteMarker) {
        // A fresh white bitmap each time, so nothing from an earlier draw shows through.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        footer.draw(new Canvas(bitmap), noteMarker);
        return bitmap;
    }

    @Test
    public void theProgressBarFillsItsShareOfTheBottomEdge() {
        ReaderFooterDrawer footer = new ReaderFooterDrawer(RuntimeEnvironment.getApplication());
        footer.initLayout(400, 200, 10, 0, 10, 0);
        footer.setColors(Color.RED, Color.BLUE);
        footer.setProgressText("25%");

        Bitmap page = draw(footer, false);
        int bottom = 199;
        // 25% of 400 px is 100 px, so x=50 lies inside the bar and x=150 beyond it.
        assertEquals(Color.RED, page.getPixel(50, bottom));
        assertEquals(Color.WHITE, page.getPixel(150, bottom));
        int barHeight = RuntimeEnvironment.getApplication().getResources()
                .getDimensionPixelSize(R.dimen.reader_bottom_progress_height);
        // The bar's top row is exactly barHeight above the bottom edge, and the row above it stays
        // white.
        assertEquals(Color.RED, page.getPixel(50, 200 - barHeight));
        assertEquals(Color.WHITE, page.getPixel(50, 200 - barHeight - 1));

        footer.setProgressText("not a number");
        // A progress text that does not parse as a percentage draws no bar at all.
        assertEquals(Color.WHITE, draw(footer, false).getPixel(50, bottom));
    }

    @Test
    public void nothingIsDrawnUnderANoteMarkerOrWhenSwitchedOff() {
        ReaderFooterDrawer footer = new ReaderFooterDrawer(RuntimeEnvironment.getApplication());
        footer.initLayout(400, 200, 10, 0, 10, 0);
        footer.setColors(Color.RED, Color.BLUE);
        footer.setProgressText("100%");
        // 100% reaches x=390, near the right edge.
        assertEquals(Color.RED, draw(footer, false).getPixel(390, 199));
        assertEquals(Color.WHITE, draw(footer, true).getPixel(390, 199));
        footer.setEnabled(false);
        assertEquals(Color.WHITE, draw(footer, false).getPixel(390, 199));
    }

    @Test
    public void aHintReplacesTheReminderUntilItIsCleared() {
        ReaderFooterDrawer footer = new ReaderFooterDrawer(RuntimeEnvironment.getApplication());
        footer.initLayout(400, 200, 10, 0, 10, 0);
        footer.setColors(Color.RED, Color.BLACK);
        Bitmap reminder = draw(footer, false);
        // An empty hint still replaces the reminder. Only null brings the reminder back.
        footer.setHintText("");
        Bitmap empty = draw(footer, false);
        footer.setHintText(null);
        Bitmap back = draw(footer, false);
        assertNotEquals(countDark(reminder), countDark(empty));
        assertEquals(countDark(reminder), countDark(back));
    }

    /**
     * Counts pixels of the second colour passed to setColors (black here) in the strip x 100..299,
     * y 150..199.
     */
    private static int countDark(Bitmap b) {
        int n = 0;
        for (int x = 100; x < 300; x++) {
            for (int y = 150; y < 200; y++) {
                if (b.getPixel(x, y) == Color.BLACK) {
                    n++;
                }
            }
        }
        return n;
    }
}
