/*
 * Signs an account in to a PortalPages portal built from the stub data plus a four-chapter book,
 * and opens that book in BookReader the way the store page's bridge does. The tests then work
 * bookmarks and notes through the reader's own views and touch events. After each action they pump
 * the main looper and the portal service until a condition holds, then read what the portal holds
 * for the account through pages.portal.held and asked. A sync runs when the reader pauses, and
 * PortalApp.drain lets the portal answer before the reader resumes.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.norvovik.client.R;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.presenter.nativerequest.addUserBookMark;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bookmarks and notes of a book opened from the store page, by a signed-in user: what the portal
 * stand-in holds after the reader syncs them, and where a picked bookmark leads.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookMarkSyncTest {

    /**
     * Account signed in during setUp, under which the portal's bookmarks and notes are read back.
     */
    private static final String ACCOUNT = "13800000009";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PortalPages pages;
    private ActivityController<BookReader> controller;
    private BookReader reader;

    private static String chapter(String name, int lines) {
        StringBuilder text = new StringBuilder("# " + name + "\n");
        for (int i = 1; i <= lines; i++) {
            text.append(name).append(" line ").append(i).append(", long enough to fill a part of a page.\n");
        }
        return text.toString();
    }

    @Before
    public void setUp() throws Exception {
        // A book of four chapters, the fourth sold apart, added to a copy of the stand-in's data.
        File data = folder.newFolder("portal");
        // Only portal.properties is copied, into the rule's temporary folder, so the book written
        // next lands in a fresh data directory that is removed after the test.
        Files.copy(new File("stubs/portal/data/portal.properties").toPath(), new File(data, "portal.properties").toPath());
        new File(data, "books").mkdirs();
        Files.write(new File(data, "books/200001.txt").toPath(), ("name: Four Winds\nauthor: B. Writer\npaid: 4\nprice: 100\n"
                + chapter("North", 30) + chapter("East", 30) + chapter("South", 5) + chapter("West", 5))
                .getBytes(StandardCharsets.UTF_8));
        pages = new PortalPages(data);
        // Signing in before any reader opens makes every bookmark and note belong to ACCOUNT.
        pages.signIn(ACCOUNT);
    }

    @After
    public void tearDown() throws Exception {
        // The reader is taken down before the portal stops, so the sync its pause sets off can
        // still reach the portal.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        pages.stop();
    }

    /**
     * After ReaderBookPortalTest.pump returns, the condition is asserted, so a wait that gave up
     * fails here rather than at a later, less telling assert.
     */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        ReaderBookPortalTest.pump(done);
        assertTrue(done.getAsBoolean());
    }

    /** The store page's read action for the first chapter, as its bridge calls it. */
    private void openFromStore() throws Exception {
        // A plain Activity hosts the bridge, so the reader's start intent can be taken from it and
        // the reader built from that exact intent.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> map = new HashMap<>();
        map.put("contentID", "200001");
        map.put("chapterID", "200001001");
        map.put("contentName", "Four Winds");
        new JSWebView(store).onCallBack(BPlusCWebView.Actions.startCommonReader, map);
        controller = Robolectric.buildActivity(BookReader.class, shadowOf(store).getNextStartedActivity()).setup();
        reader = controller.get();
        // The first page also loads the chapter list, whose loading dialog takes the touches until it ends.
        pump(() -> reader.currentPage != null && reader.pendingChapterIds.isEmpty() && !reader.chapterListView.isListShowing());
    }

    /** The user bookmarks the stand-in holds for the account: "chapter:position" each. */
    private List<String> portalMarks() {
        // held(ACCOUNT, false) gives the bookmarks, held(ACCOUNT, true) the notes; only marks with
        // markType "1" are kept. A mark at position 0 of chapter 200001001 becomes "200001001:0".
        List<String> marks = new ArrayList<>();
        for (Map<String, String> mark : pages.portal.held(ACCOUNT, false)) {
            if ("1".equals(mark.get("markType"))) {
                marks.add(mark.get("chapterID") + ":" + mark.get("position"));
            }
        }
        return marks;
    }

    /** The reader goes to the background and back: it syncs its bookmarks, and the portal answers. */
    private void pauseAndResume() throws Exception {
        // Pausing sets off the sync; drain lets the portal service deliver its answers before
        // resume, so the next portalMarks call sees them.
        controller.pause();
        PortalApp.drain();
        controller.resume();
    }

    @Test
    public void aPickedBookmarkShowsThePageHoldingIt() throws Exception {
        // A mark made elsewhere in chapter 2, and one on the first page here.
        Bundle mark = new Bundle();
        // This mark is added straight through the portal rather than by the reader, at position
        // 490 of chapter 2.
        mark.putString("contentID", "200001");
        mark.putString("chapterID", "200001002");
        mark.putInt("position", 490);
        assertEquals("0", PortalPages.send(new addUserBookMark(), mark));
        openFromStore();
        // Marks the first page at offset 0; the two flips then move away from it.
        new TtsToggleController(reader).addBookmark();
        reader.flipForward();
        reader.flipForward();
        assertTrue(reader.currentPage.getStartOffset() > 0);

        reader.openChapterList();
        reader.chapterListView.findViewById(R.id.bookmark).performClick();
        // Idling runs the tab switch before the list is read; row 0 is then the chapter 2 mark and
        // row 1 the first page's mark.
        shadowOf(Looper.getMainLooper()).idle();
        ListView marks = (ListView) reader.chapterListView.findViewById(R.id.bookmark_list);
        marks.performItemClick(null, 1, 1);
        pump(() -> reader.currentPage.getStartOffset() == 0);
        assertEquals("200001001", reader.currentChapter.getChapterId());

        marks.performItemClick(null, 0, 0);
        // The chapter shows, and the next one the reader fetches ahead has come too.
        pump(() -> "200001002".equals(reader.currentChapter.getChapterId()) && reader.pendingChapterIds.isEmpty());
        // The page shown must hold offset 490, starting at or before it and ending after it, and
        // the bookmark view shows the page as marked.
        assertTrue(reader.currentPage.getStartOffset() <= 490 && 490 < reader.currentPage.getEnd());
        assertTrue(reader.bookmarkView.bookmarkAdded);
    }

    @Test
    public void aBookmarkIsSentOnceAndItsDeleteReachesThePortal() throws Exception {
        openFromStore();
        new TtsToggleController(reader).addBookmark();
        reader.flipForward();
        new TtsToggleController(reader).addBookmark();
        pauseAndResume();
        // After the second sync the portal must still hold two, so a mark already sent is not sent
        // again.
        assertEquals(2, portalMarks().size());
        pauseAndResume();
        assertEquals(2, portalMarks().size());

        // deleteBookmark acts on the page shown, the second one, so only the first page's mark at
        // offset 0 stays.
        new TtsToggleController(reader).deleteBookmark();
        pauseAndResume();
        assertEquals("[200001001:0]", portalMarks().toString());
    }

    @Test
    public void aBookmarkRefusedInAnExpiredSessionIsSentOnceAfterTheReLogin() throws Exception {
        openFromStore();
        // The reading position is kept: the account has a system bookmark, which the sign-in reads.
        pauseAndResume();
        // With the session expired, the next bookmark send is refused; the reader is then expected
        // to sign in again and resend it.
        pages.portal.expireSession(ACCOUNT);
        new TtsToggleController(reader).addBookmark();
        pauseAndResume();
        pump(() -> portalMarks().size() == 1);
        // asked(null) is read as a count of all requests; draining repeats until a pass adds none,
        // so every retry has run before the last sync.
        for (int seen = -1; seen != pages.portal.asked(null); PortalApp.drain()) {
            seen = pages.portal.asked(null);
        }
        pauseAndResume();
        assertEquals("[200001001:0]", portalMarks().toString());
        // Refused once, then sent once after the re-login.
        assertEquals(2, pages.portal.asked("addUserBookMark"));
        // The book opened from the store must also be on the shelf.
        assertTrue(BookshelfDao.getInstance().isBookInShelf("200001"));
    }

    @Test
    public void aBookmarkMadeInAReaderOpenedOverAnotherReachesThePortal() throws Exception {
        openFromStore();
        // The first reader is only paused while a second opens on the same book; reader and
        // controller then point at the second.
        ActivityController<BookReader> first = controller;
        first.pause();
        openFromStore();
        // The first reader, finished by the new one, is destroyed after the new one has started.
        first.stop().destroy();
        // The mark is made after the first reader's destroy has run, and must still reach the
        // portal.
        new TtsToggleController(reader).addBookmark();
        pauseAndResume();
        assertEquals("[200001001:0]", portalMarks().toString());
    }

    private static void edit(Intent intent, String text) throws Exception {
        // After the save click, idleUntilFinishing runs until the editor finishes, so callers read
        // the held notes only after it.
        BookNoteEditActivity editor = Robolectric.buildActivity(BookNoteEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.booknote_edit_conent_text)).setText(text);
        editor.findViewById(R.id.booknote_edit_save_button).performClick();
        PortalPages.idleUntilFinishing(editor);
    }

    /** A long press in the page selects text; the menu's note button opens the editor. */
    private void addNote(String text) throws Exception {
        View root = reader.getWindow().getDecorView();
        // The middle of the window falls on the page text, where a long press starts a selection.
        addNote(new float[] { root.getWidth() / 2f, root.getHeight() / 2f }, text);
    }

    private void addNote(float[] at, String text) throws Exception {
        longPress(at);
        reader.contentDisplayView.findViewById(R.id.note_button).performClick();
        edit(shadowOf(reader).getNextStartedActivity(), text);
    }

    private void longPress(float[] at) {
        // Down and up share the down time; the 800 ms of idling between them is what makes this a
        // long press and not a tap.
        long down = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        reader.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /** Where character i of the page shown is, on the screen. */
    private float[] at(int i) {
        MebPageEntry page = reader.currentPage.getPageEntry();
        Layout layout = page.getLayout();
        int[] view = new int[2];
        reader.contentDisplayView.getLocationOnScreen(view);
        // The screen point is the view's screen origin plus the page's origin plus the layout
        // position: the character's horizontal offset plus 2 pixels, and the middle of its line's
        // top and bottom.
        int line = layout.getLineForOffset(i);
        return new float[] { view[0] + page.getOriginX() + layout.getPrimaryHorizontal(i) + 2,
                view[1] + page.getOriginY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f };
    }

    /** The selection's start (0) or end (1) picker, as the reader takes it when touched, moved to character i. */
    private void drag(int picker, int i) {
        float[] to = at(i);
        int[] view = new int[2];
        reader.contentDisplayView.getLocationOnScreen(view);
        // The picker is chosen first; the event point is made view-local by subtracting the view's
        // screen position, and a move then an up at that spot drops the picker there.
        reader.contentDisplayView.setDragArea(picker);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            reader.contentDisplayView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, to[0] - view[0], to[1] - view[1], 0));
        }
    }

    /** The note row's long press shows the note's actions; one is picked. */
    private void noteAction(ListView notes, int row, int action) {
        // The long-click listener is called directly, and the latest dialog is taken to be the
        // note's action menu.
        notes.getOnItemLongClickListener().onItemLongClick(notes, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    @Test
    public void aNoteKeepsItsIdSoItsEditAndDeleteActOnIt() throws Exception {
        openFromStore();
        addNote("first");
        reader.flipForward();
        // start and end bound the second page's text, to check where its note is stored.
        int start = reader.currentPage.getStartOffset();
        int end = reader.currentPage.getEnd();
        addNote("second");
        assertEquals(2, pages.portal.held(ACCOUNT, true).size());
        // The later page's note is stored at its place in the chapter, and underlined there.
        int at = Integer.parseInt(pages.portal.held(ACCOUNT, true).get(1).get("startPosition"));
        assertTrue(start + " " + at + " " + end, start <= at && at < end);
        // Exactly one annotation is drawn on this page: the second note.
        assertEquals(1, reader.currentPage.getPageEntry().getExtraAnnotations().size());

        // Back on the first page after the selection, a tap shows the tool bar, whose catalogue
        // button opens the panel; the note picked there opens the page holding it.
        reader.flipBackward();
        View root = reader.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        reader.toolsBar.findViewById(R.id.book_catalog).performClick();
        assertEquals(View.VISIBLE, reader.chapterListView.getVisibility());
        reader.chapterListView.findViewById(R.id.booknote).performClick();
        // drain lets the notes tab's load come back before the list is counted.
        PortalApp.drain();
        // The tab loads the notes again: each is listed once.
        ListView notes = (ListView) reader.chapterListView.findViewById(R.id.booknote_list);
        assertEquals(2, notes.getCount());
        notes.performItemClick(null, 0, 0);
        // Row 0 is the note on the later page, so picking it must show the page that starts at
        // start.
        pump(() -> reader.currentPage.getStartOffset() == start);
        // The newest note comes first: "second" is edited, then "first" deleted.
        noteAction(notes, 0, R.id.booknote_edit_layout);
        edit(shadowOf(reader).getNextStartedActivity(), "changed");
        noteAction(notes, 1, R.id.booknote_operate_delete_layout);
        // The delete goes to the portal; the wait ends once fewer than two notes are held.
        pump(() -> pages.portal.held(ACCOUNT, true).size() < 2);

        List<Map<String, String>> held = pages.portal.held(ACCOUNT, true);
        assertEquals(1, held.size());
        // The note left is the edited one, holding its new text.
        assertEquals("changed", held.get(0).get("content"));
    }

    @Test
    public void theEmptyBookmarkAndNoteTabsShowTheirImage() throws Exception {
        openFromStore();
        reader.openChapterList();
        reader.chapterListView.findViewById(R.id.bookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View image = reader.chapterListView.findViewById(R.id.bookmark_flag);
        // The empty-list image must be both shown and laid out with a height, not just present.
        assertTrue(image.isShown() && image.getHeight() > 0);

        // The notes tab loads the notes without a login page; there are none, and its image shows.
        reader.chapterListView.findViewById(R.id.booknote).performClick();
        View noteImage = reader.chapterListView.findViewById(R.id.booknote_flag);
        pump(() -> noteImage.isShown() && noteImage.getHeight() > 0);
        // Opening the notes tab started no activity, such as a login page.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteJoiningTwoOnALaterPageQuotesThemAndTheTextBetween() throws Exception {
        openFromStore();
        reader.flipForward();
        // The text from the page entry's a() gives the offsets at() is called with.
        String text = reader.currentPage.getPageEntry().a();
        // first, second and third are the starts of the three lines after the page's first
        // newline; at +6 each touch falls on the start of "line", and +8 lies two characters
        // further in.
        int first = text.indexOf('\n') + 1;
        int second = text.indexOf('\n', first) + 1;
        int third = text.indexOf('\n', second) + 1;
        // "line N," of three lines; the third note from within the first to within the last
        addNote(at(first + 6), "first");
        addNote(at(third + 6), "second");
        longPress(at(second + 6));
        // The start picker goes to the first line and the end picker to the third, so the new
        // selection overlaps both earlier notes.
        drag(0, first + 8);
        drag(1, third + 8);
        reader.contentDisplayView.findViewById(R.id.note_button).performClick();
        edit(shadowOf(reader).getNextStartedActivity(), "third");

        List<Map<String, String>> held = pages.portal.held(ACCOUNT, true);
        // The quote expected runs from first+6, where the first note starts, to just past the
        // first comma of the third line, so the new note takes in both notes it touches and the
        // text between.
        assertEquals(text.substring(first + 6, text.indexOf(',', third) + 1), held.get(held.size() - 1).get("quote"));
    }
}
