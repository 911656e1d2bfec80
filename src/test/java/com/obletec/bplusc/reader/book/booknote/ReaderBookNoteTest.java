package com.obletec.bplusc.reader.book.booknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The note editor: what it sends to the portal when a note is changed or added, and what it does
 * with the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookNoteTest {

    /**
     * A null operate leaves the extra out, and the editor then adds a note. "modify" edits the
     * note named by noteId. Positions 10 and 20 are the quoted span.
     */
    private static Intent editIntent(String operate, String noteId, String digest, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookNoteEditActivity.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", "ch1");
        intent.putExtra("NOTE_ID_TAG", noteId);
        intent.putExtra("startPosition", 10);
        intent.putExtra("endPosition", 20);
        intent.putExtra("digest", digest);
        intent.putExtra("content", content);
        intent.putExtra("clientVerType", "1");
        intent.putExtra("from_Where", "MySpaceNote");
        if (operate != null) {
            intent.putExtra("operate", operate);
        }
        return intent;
    }

    /**
     * The presenter keeps the request it built in a private field, read here by reflection. A null
     * request means nothing was sent.
     */
    private static String sentXml(AbsPresenter presenter) throws Exception {
        Field f = AbsPresenter.class.getDeclaredField("request");
        f.setAccessible(true);
        NativeRequest request = (NativeRequest) f.get(presenter);
        assertNotNull(request);
        return request.getXMLParam();
    }

    @Test
    public void modifySendsTheUpdateAndClosesOnSuccess() throws Exception {
        ActivityController<BookNoteEditActivity> controller = Robolectric.buildActivity(
                BookNoteEditActivity.class, editIntent("modify", "n1", "quoted", "old")).setup();
        BookNoteEditActivity activity = controller.get();
        assertEquals(activity.getString(R.string.booknote_edit_modify),
                ((TextView) activity.findViewById(R.id.booknote_edit_title)).getText().toString());

        ((TextView) activity.findViewById(R.id.booknote_edit_conent_text)).setText("new text");
        activity.findViewById(R.id.booknote_edit_save_button).performClick();

        // Read right after the click, with no idling: the request is already built by then.
        String xml = sentXml(activity.updatePresenter);
        assertTrue(xml, xml.startsWith("<Request><UpdateUserNoteReq>"));
        assertTrue(xml, xml.contains("<noteId>n1</noteId>"));
        assertTrue(xml, xml.contains("<contentId>c1</contentId>"));
        assertTrue(xml, xml.contains("<quote>quoted</quote>"));
        assertTrue(xml, xml.contains("<content>new text</content>"));
        // noteContent is the quote followed by the content with no separator: "quoted" + "new
        // text".
        assertTrue(xml, xml.contains("<noteContent>quotednew text</noteContent>"));
        assertTrue(xml, xml.contains("<startPosition>10</startPosition>"));

        // "0" is success: a toast is shown and the editor closes. Any other code is tested below
        // with "-1".
        activity.updatePresenter.onResult("0", null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.note_issue_success_no_share), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedUpdateKeepsTheEditorOpen() throws Exception {
        BookNoteEditActivity activity = Robolectric.buildActivity(BookNoteEditActivity.class,
                editIntent("modify", "n1", "quoted", "old")).setup().get();
        activity.findViewById(R.id.booknote_edit_save_button).performClick();

        activity.updatePresenter.onResult("-1", null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addCutsLongTextsTo255CharactersAndEscapesThem() throws Exception {
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            longText.append('x');
        }
        BookNoteEditActivity activity = Robolectric.buildActivity(BookNoteEditActivity.class,
                editIntent(null, null, "a<b", "")).setup().get();
        assertEquals(activity.getString(R.string.booknote_edit_title),
                ((TextView) activity.findViewById(R.id.booknote_edit_title)).getText().toString());
        ((TextView) activity.findViewById(R.id.booknote_edit_conent_text)).setText(longText);

        activity.findViewById(R.id.booknote_edit_save_button).performClick();
        // With no service bound, the add request sits in the presenter's queue instead of the
        // request field.
        String xml = lastQueuedXml();
        assertTrue(xml, xml.startsWith("<Request><AddUserNoteReq>"));
        // The editor escapes "<" itself; the request escapes the "&" of that entity again.
        assertTrue(xml, xml.contains("<quote>a&amp;lt;b</quote>"));
        // 300 characters are cut to the first 255. The next check proves no 256th character
        // follows.
        String cut = longText.substring(0, 255);
        assertTrue(xml, xml.contains("<content>" + cut + "</content>"));
        assertFalse(xml, xml.contains(cut + "x"));
    }

    /** With no service bound, a presenter queues the request it sends. */
    private static String lastQueuedXml() throws Exception {
        // The queue is a static field, hence get(null). Its last entry is the most recent request.
        Field f = AbsPresenter.class.getDeclaredField("pendingRequests");
        f.setAccessible(true);
        java.util.List queued = (java.util.List) f.get(null);
        assertFalse(queued.isEmpty());
        return ((NativeRequest) queued.get(queued.size() - 1)).getXMLParam();
    }
}
