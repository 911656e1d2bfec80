package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.ParagraphData;
import com.obletec.bplusc.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The reader's letter spacing reaches the layout its pages are made with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBookSpacingTest {
    /** The pages' view binds AppConfig to this application: the next class gets its own. */
    @After
    public void tearDown() {
        // Cleared after each test so the next class binds AppConfig to its own application, not to
        // this one.
        AppConfig.setContext(null);
    }

    @Test
    public void widerLetterSpacingPutsLessTextOnAPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDisplayView view = new ContentDisplayView(activity);
        StringBuilder text = new StringBuilder();
        // 400 words make the chapter longer than a page at either spacing; if all of it fit, both
        // lengths would equal the whole text and the comparison would fail.
        for (int i = 0; i < 400; i++) {
            text.append("word ").append(i).append(' ');
        }
        final String chapter = text.toString();
        ParagraphData paragraph = new ParagraphData() {
            @Override
            public String getPageText() {
                return chapter;
            }
        };
        HtmlViewer viewer = (HtmlViewer) view.getLayoutLibrary();
        // The same paragraph is laid out before and after, so only the spacing differs. Native
        // graphics (the class annotation) give real text widths, which is what lets spacing change
        // how much fits.
        int plain = viewer.layoutParagraph(paragraph, true, false, null).a().length();

        // Set on the view, not the viewer, so the test checks that the setting reaches the
        // viewer's layout.
        view.setLetterSpacing(0.5f);
        int spaced = viewer.layoutParagraph(paragraph, true, false, null).a().length();

        assertTrue(plain + " / " + spaced, spaced < plain);
    }
}
