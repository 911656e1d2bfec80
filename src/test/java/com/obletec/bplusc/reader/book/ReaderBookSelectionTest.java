package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvovik.client.R;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.util.BookColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The text-selection menu of the page view and the share sheet it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookSelectionTest {

    static class MenuRecorder implements ReaderMenuListener {
        ReaderMenuAction action;
        int cancels;

        @Override
        public void onAction(ReaderMenuAction action) {
            this.action = action;
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    }

    @Test
    public void theSelectionMenuFollowsTheSelectionAndItsNoteButtonAsksForANote() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDisplayView view = new ContentDisplayView(activity);
        MenuRecorder recorder = new MenuRecorder();
        view.setMenuListener(recorder);
        view.setSelectionEnabled(true);
        ContentSelectionNotifier notifier = new ContentSelectionNotifier(view);

        notifier.a(new PointF(100, 300), 30, new PointF(200, 340), 30);
        RelativeLayout.LayoutParams begin = (RelativeLayout.LayoutParams) view.pickerBegin.getLayoutParams();
        RelativeLayout.LayoutParams end = (RelativeLayout.LayoutParams) view.pickerEnd.getLayoutParams();
        // The start cursor stands on the first line with its knob above; the end cursor hangs
        // from the top of the last line.
        assertEquals(view.pickerOffset + 30, begin.height);
        assertEquals(300 - begin.height, begin.topMargin);
        assertEquals(100 - view.pickerWidth, begin.leftMargin);
        assertEquals(340 - 30, end.topMargin);

        notifier.a();
        assertEquals(View.GONE, view.shareToolBar.getVisibility());
        notifier.b();
        assertEquals(View.VISIBLE, view.shareToolBar.getVisibility());
        RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) view.shareToolBar.getLayoutParams();
        // Below the end cursor: line top + knob + line height.
        assertEquals((int) (310 + view.pickerOffset + 30f), bar.topMargin);

        view.findViewById(R.id.note_button).performClick();
        assertEquals(ReaderMenuAction.NOTE, recorder.action);
    }

    @Test
    public void sharingAQuoteBySmsCutsItToTheSpaceLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String quote = "0123456789012345678901234567890123456789";
        ShareDialog dialog = new ShareDialog(activity, quote, "Book", "http://127.0.0.1/logo.png", "7",
                "c1", "ch1", null, null, null, null, "1", null, null);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.share_list_fourth_raw).getVisibility());

        dialog.shareBySms();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(ShareSMSActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("c1", sent.getStringExtra("contentID"));
        String text = activity.getString(R.string.share_sms_content, "Book");
        int room = 38 - text.length();
        String expected = room > 0 ? "\u201c" + quote.substring(0, room) + "\u201d" + text : text;
        assertEquals(expected, sent.getStringExtra(BookColumns.SHARE_CONTENT));
    }

    @Test
    public void withoutAQuoteTheBookIsRecommended() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(activity, null, "Book", "Author", "1",
                "c1", null, null, null, null, null, "5", null, null);
        dialog.shareBySms();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_sms_default_from_listen, "Book", "Author"),
                sent.getStringExtra(BookColumns.SHARE_CONTENT));
        assertNull(sent.getStringExtra("chapterID"));
        assertTrue(sent.hasExtra(BookColumns.SHARE_TYPE));
    }
}
