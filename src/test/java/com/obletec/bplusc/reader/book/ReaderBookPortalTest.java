/*
 * Runs BookReader against a PortalApp session whose data folder setUp writes: book 100001, whose
 * chapters 2 and 3 (100001002 and 100001003) end in a purchase page in these tests, and a
 * periodical whose volume 100002 is followed by 100003. Each test opens the reader from an intent,
 * then drives the main looper with pump until a condition holds, since portal answers arrive off
 * the main thread. Helpers register an account through the portal's SMS and register calls, and
 * sign in on whatever LoginActivity was started. tearDown destroys the last reader, releases the
 * LoginModel instance and stops the session.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.norvovik.client.R;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.download.BaseQueue;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderExitHint;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.view.BookInfo;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * An online book read against the portal stand-in, opened the way the shelf and the store open it:
 * bookmarks, notes, an unpaid chapter, read-aloud speed, night mode and the next volume.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookPortalTest {

    /**
     * register sends this password encrypted by LoginModel, while logIn types it plain, so both
     * helpers must use these same constants.
     */
    private static final String ACCOUNT = "13800000001";
    private static final String PASSWORD = "secret1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One session per test instance: setUp starts it on the temporary folder and tearDown stops
     * it.
     */
    private final PortalApp session = new PortalApp();
    private PortalServer portal;
    private Application app;
    private ActivityController<BookReader> controller;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("portal");
        // Only the properties file is copied from stubs; the books are written fresh, so each test
        // sees the same content.
        Files.copy(new File("stubs/portal/data/portal.properties").toPath(), new File(data, "portal.properties").toPath());
        new File(data, "books").mkdirs();
        // Header lines come first, then each "# " line starts a chapter. Tests address the
        // chapters as the book id plus a three-digit number, from 100001001 to 100001003.
        StringBuilder book = new StringBuilder("name: Tide Book\nauthor: A. Writer\ndescription: Tides.\npaid: 3\nprice: 200\n# One\n");
        // 29 filler lines make chapter 1 longer than one page, so flipForward reaches a second
        // page with a start offset above 0.
        for (int i = 1; i < 30; i++) {
            book.append("Line ").append(i).append(" of the first chapter, long enough to fill a part of a page.\n");
        }
        book.append("# Two\nThe second chapter.\n# Three\nThe third chapter, sold apart.\n");
        Files.write(new File(data, "books/100001.txt").toPath(), book.toString().getBytes(StandardCharsets.UTF_8));
        // A periodical: volume 100002, then 100003.
        Files.write(new File(data, "books/100002.txt").toPath(), ("name: Tide Monthly\nnextFascicle: 100003\n"
                + "# One\nThe first volume.\n# Two\nIts last chapter.\n").getBytes(StandardCharsets.UTF_8));
        // This volume has no nextFascicle line, so it ends the series.
        Files.write(new File(data, "books/100003.txt").toPath(),
                "name: Tide Monthly 2\n# One\nThe second volume.\n# Two\nIts end.\n".getBytes(StandardCharsets.UTF_8));
        // What the launcher does before a reader opens: settings, storage, the bound service.
        session.start(data);
        // Kept for the portal's request counts, smsCode and expireSession.
        portal = session.portal;
        app = session.app;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Destroys the last reader built by open, so its listeners and queued work do not
            // reach the next test.
            controller.pause().stop().destroy();
        }
        // Releases the LoginModel instance, so a login made in one test does not carry into the
        // next.
        LoginModel.getInstance(app).release();
        session.stop();
    }

    /** Runs the main thread while the portal answers, until done holds (at most 15 s). */
    static void pump(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall clock time, since answers come from other threads; the sleep gives
        // those threads time to run.
        long end = System.currentTimeMillis() + 15000;
        // A do-while, so the looper idles at least once even when done already holds.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        // A last idle delivers what was posted together with the change that made done hold. A
        // timeout returns quietly, so callers assert the condition afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BookReader open(String chapterId) throws InterruptedException {
        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "100001");
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "Tide Book");
        return open(intent);
    }

    private BookReader open(Intent intent) throws InterruptedException {
        // Only one reader lives at a time, and controller always holds the latest one for
        // tearDown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(BookReader.class, intent).setup();
        final BookReader reader = controller.get();
        // Opening ends when a chapter is shown or when the reader has started another screen, such
        // as a purchase or login page; peek leaves that intent for the caller.
        pump(() -> reader.currentChapter != null || shadowOf(reader).peekNextStartedActivity() != null);
        return reader;
    }

    /** The last chapter of a book opened from the store, its last page turned. */
    private BookReader turnPastTheLastPage() throws InterruptedException {
        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "100003");
        // 100003002 is the last chapter of the last volume, so turning its last page reaches the
        // end of the book.
        intent.putExtra("CHAPTER_ID_TAG", "100003002");
        BookReader reader = open(intent);
        // Waits for the bookmark load before turning, so the turn does not race it.
        pump(() -> reader.bookmarkInitDone);
        reader.flipForward();
        return reader;
    }

    /** The account registered as the register page does (the password as the client sends it). */
    private void register() throws Exception {
        // Each post returns the portal's status, "0" on success; the code type is the one the
        // register page sends.
        assertEquals("0", session.post(ACCOUNT, "getSMSVerifyCode", "<payMsisdn>" + ACCOUNT + "</payMsisdn><verifyCodeType>7</verifyCodeType>"));
        // The verify code is read from the portal for this account, so no SMS is involved.
        assertEquals("0", session.post(ACCOUNT, "register", "<verifyCode>" + portal.smsCode(ACCOUNT)
                + "</verifyCode><password>" + LoginModel.getInstance(app).encryptPassword(PASSWORD) + "</password>"));
    }

    /** The login screen the reader (or its exit hint) opened: the user signs in with the registered account. */
    private void logIn(Activity opener) throws InterruptedException {
        // getNextStartedActivity takes the intent off the opener's list, so later checks on the
        // opener see only newer starts.
        Intent started = shadowOf(opener).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishing is taken as a successful sign-in; pump waits for the portal's
        // answer.
        pump(login::isFinishing);
        assertTrue(login.isFinishing());
    }

    private static void pressMenu(BookReader reader) {
        // A full press, down then up; the idle runs what the press posts.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBookmarkIsStoredAtTheStartOfThePageShown() throws Exception {
        register();
        BookReader reader = open("100001001");
        // The pulled bookmark asks for a login first, then marks page 1.
        new TtsToggleController(reader).addBookmark();
        logIn(reader);
        assertEquals(1, reader.getBookMarkList().size());
        // A bookmark's location is its page's start offset as a string: "0" for page 1.
        assertEquals("0", ((java.util.Map) reader.getBookMarkList().get(0)).get("location"));

        reader.flipForward();
        int secondPage = reader.currentPage.getStartOffset();
        assertTrue(secondPage > 0);
        // Recomputes the mark for the page now shown; false, since only page 1 is marked.
        reader.updateBookMarkState();
        assertFalse(reader.bookmarkView.bookmarkAdded);
        new TtsToggleController(reader).addBookmark();
        assertEquals(2, reader.getBookMarkList().size());
        // The newest bookmark comes first in the list, and its location is the second page's start
        // offset.
        assertEquals(String.valueOf(secondPage), ((java.util.Map) reader.getBookMarkList().get(0)).get("location"));
    }

    @Test
    public void aNoteOnTheSelectedTextIsSentToThePortal() throws Exception {
        register();
        BookReader reader = open("100001001");
        // The chapter list's loading dialog takes the touches until its load ends.
        pump(() -> !reader.chapterListView.isListShowing());
        // A long press in the page selects a phrase; the menu's note button asks for a login.
        View root = reader.getWindow().getDecorView();
        // The middle of the window, which lies inside the page text.
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 800 ms of looper time with the finger down passes the long-press timeout, which
        // selects the phrase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The up event uses the same down time, so it ends the same gesture.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The selection is kept before the note is made, to compare with the stored note's digest.
        String quote = reader.contentDisplayView.getSelectedContent().text;
        reader.contentDisplayView.findViewById(R.id.note_button).performClick();
        logIn(reader);

        Intent edit = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookNoteEditActivity.class.getName(), edit.getComponent().getClassName());
        BookNoteEditActivity editor = Robolectric.buildActivity(BookNoteEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.booknote_edit_conent_text)).setText("Worth keeping");
        editor.findViewById(R.id.booknote_edit_save_button).performClick();
        // Waits until the reader's note list, refreshed after the save, holds the new note.
        pump(() -> reader.bookNotes != null && !reader.bookNotes.isEmpty());

        assertTrue(editor.isFinishing());
        assertEquals(1, reader.bookNotes.size());
        BookNote note = (BookNote) reader.bookNotes.get(0);
        assertEquals(quote, note.getDigest());
        assertEquals("Worth keeping", note.getContent());
        assertEquals("100001001", note.getChapterId());
    }

    @Test
    public void aVisitorSignsInOnceForTheNotesTab() throws Exception {
        register();
        BookReader reader = open("100001001");
        pump(() -> !reader.chapterListView.isListShowing());
        // Opens the chapter list; its notes tab is the action that needs a login.
        reader.openChapterList();
        reader.chapterListView.findViewById(R.id.booknote).performClick();
        logIn(reader);
        // The notes are loaded (none), and no second login page follows.
        View noteImage = reader.chapterListView.findViewById(R.id.booknote_flag);
        pump(noteImage::isShown);
        assertTrue(noteImage.isShown());
        // Null means nothing else was started after the login, so no second login page opened.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void aBookOpenedFromTheStoreWithoutAChapterOpensAtItsFirstChapter() throws Exception {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> map = new HashMap<>();
        map.put("contentID", "100001");
        // The store's callback with only contentID, so the reader gets no chapter id.
        new JSWebView(store).onCallBack(BPlusCWebView.Actions.startCommonReader, map);
        BookReader reader = open(shadowOf(store).getNextStartedActivity());
        assertFalse(reader.isFinishing());
        // With no chapter given, the reader opens the book's first chapter, 100001001.
        assertEquals("100001001", reader.currentChapter.getChapterId());
    }

    @Test
    public void anUnpaidChapterOpensItsPurchasePage() throws Exception {
        BookReader reader = open("100001003");
        Intent purchase = shadowOf(reader).getNextStartedActivity();
        assertNotNull(purchase);
        assertEquals(ChapterProductRichInfo.class.getName(), purchase.getComponent().getClassName());
        assertEquals("100001003", purchase.getStringExtra("CHAPTER_ID_TAG"));
        // The product info carries the book's price, "200", from the book's header.
        assertEquals("200", ((ContentProductInfo) purchase.getSerializableExtra("CONTENT_PRODUCT_INFO")).price);
        // Only the purchase page was started, and no chapter is displayed.
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertNull(reader.currentChapter);
    }

    @Test
    public void thePurchasePageOpensAgainAfterBackOnIt() throws Exception {
        // Chapter 2 opens for reading; turning past its end leads to chapter 3 and its purchase
        // page.
        BookReader reader = open("100001002");
        // Two rounds, so the second turn after Back is shown to open the purchase page again.
        for (int time = 0; time < 2; time++) {
            reader.flipForward();
            pump(() -> shadowOf(reader).peekNextStartedActivity() != null);
            Intent purchase = shadowOf(reader).getNextStartedActivity();
            assertEquals(ChapterProductRichInfo.class.getName(), purchase.getComponent().getClassName());
            // Back on the purchase page leaves the reader on chapter 2.
            ChapterProductRichInfo page = Robolectric.buildActivity(ChapterProductRichInfo.class, purchase).setup().get();
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
            // receiveResult hands the page's result code and intent to the reader, as a return
            // from that page would.
            shadowOf(reader).receiveResult(purchase, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertEquals("100001002", reader.currentChapter.getChapterId());
        }
    }

    /** Chapter 1 opened and read-aloud started from the tool bar, its synthesizer made. */
    private BookReader startReadAloud() throws Exception {
        BookReader reader = open("100001001");
        // Clears the first-read-aloud setting before the button is pressed.
        AppSettings.setFirstTts(false);
        pressMenu(reader);
        reader.toolsBar.findViewWithTag(ReaderAction.TTSBUTTON).performClick();
        // Read-aloud has started once the synthesizer exists.
        pump(() -> reader.speechSynthesizer != null);
        return reader;
    }

    @Test
    public void theSpeedChosenInThePanelReachesTheSynthesizer() throws Exception {
        BookReader reader = startReadAloud();
        SeekBar bar = (SeekBar) reader.ttsMoreView.findViewById(R.id.seek_control_panel_seekbar);
        // Progress 6 is expected to become speed 7: the stored speed is the progress plus one.
        bar.setProgress(6);
        // setProgress alone does not call the listener, so the end of a drag is signalled by hand;
        // the speed is applied there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The block being spoken ends; the next one is spoken at the chosen speed.
        for (int i = 0; i < 60 && !"7".equals(reader.speechSynthesizer.getParameter("spd")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals("7", reader.speechSynthesizer.getParameter("spd"));
        // The same speed is saved in AppSettings as the int 7.
        assertEquals(7, AppSettings.getTtsSpeed());
    }

    @Test
    public void readAloudReadsOnAfterThePageTurnWithItsDialogClosed() throws Exception {
        BookReader reader = startReadAloud();
        // The progress dialog shown while the engine starts is gone once it speaks.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No LoadingDialog may still be showing once speech has begun.
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
        // Start of the page shown when speech began, to detect the turn.
        int first = reader.currentPage.getStart();
        // The page's text is spoken, the page turns and its text is read in turn.
        // The turn may wait for answers from the portal, off the main thread: the wait runs on the clock too.
        for (long end = System.currentTimeMillis() + 30000;
                reader.currentPage.getStart() == first && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Each round moves the looper clock 5 s while the sleep lets portal answers come in on
            // their own threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(reader.currentPage.getStart() > first);
        // After the turn, the play state is the same "2" that the panel test checks alongside the
        // playing status text.
        assertEquals("2", reader.speechSynthesizer.getParameter("tts_play_state"));
    }

    @Test
    public void thePanelReopenedWhileSpeakingLeavesSpeechWhereItWas() throws Exception {
        BookReader reader = startReadAloud();
        SpeechSynthesizer speaking = reader.speechSynthesizer;
        TextView status = (TextView) reader.ttsMoreView.findViewById(R.id.tts_play_status_text);
        // The panel closes by itself while the page is read; the bar's read-aloud button opens it again.
        for (int i = 0; i < 30 && reader.toolsBar.hasPanelShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(reader.toolsBar.hasPanelShowing());
        reader.toolsBar.findViewWithTag(ReaderAction.TTSBUTTON).performClick();
        assertTrue(reader.toolsBar.hasPanelShowing());
        // The same synthesizer object: reopening the panel neither rebuilds nor restarts it.
        assertSame(speaking, reader.speechSynthesizer);
        assertEquals("2", speaking.getParameter("tts_play_state"));
        assertEquals(reader.getString(R.string.tts_voice_isplaying), status.getText().toString());
    }

    @Test
    public void leavingNightModeRestoresTheChosenTheme() throws Exception {
        BookReader reader = open("100001001");
        pressMenu(reader);
        reader.toolsBar.findViewWithTag(ReaderAction.FONTSIZE).performClick();
        // The green theme sets background index 1.
        reader.displaySettingView.findViewWithTag(ReaderAction.THEMEGREEN).performClick();
        assertEquals(1, reader.contentDisplayView.backgroundIndex);
        View dayNight = reader.toolsBar.findViewWithTag(ReaderAction.DAYMODEBUTTON);
        dayNight.performClick();
        // Night mode uses index 5. The second click leaves night mode and brings back index 1, the
        // chosen theme, not a default.
        assertEquals(5, reader.contentDisplayView.backgroundIndex);
        dayNight.performClick();
        assertFalse(AppSettings.isNightMode());
        assertEquals(1, reader.contentDisplayView.backgroundIndex);
    }

    @Test
    public void theNextVolumeOpensAtTheEndOfADownloadedOne() throws Exception {
        // Volume 100002 downloaded as its fascicle file, as the download service stores it.
        File file = folder.newFile("volume.meb");
        // The volume file is fetched over HTTP from the portal's files path on its port.
        InputStream in = new URL("http://127.0.0.1:" + portal.port() + "/files/book/100002.meb").openStream();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        DownloadData book = new DownloadData();
        book.contentId = "100002";
        book.contentName = "Tide Monthly";
        DownloadFascicle volume = new DownloadFascicle();
        volume.fascicleId = "100002";
        volume.filePath = file.getPath();
        book.fascicles.add(volume);
        // A stored book row with one fascicle pointing at the file makes the reader open it in
        // LOCAL_FASCICLE mode.
        BookDatabase.getInstance().insertBookWithFascicles(book);

        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "100002");
        BookReader reader = open(intent);
        assertEquals(ContentSource.LOCAL_FASCICLE, reader.readerMode);
        Intent next = null;
        // Up to 5 turns, each waiting up to 10 s for the reader to start another screen; the short
        // volume ends within a few turns.
        for (int i = 0; i < 5 && next == null; i++) {
            reader.flipForward();
            long end = System.currentTimeMillis() + 10000;
            while ((next = shadowOf(reader).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertNotNull(next);
        // The next volume is asked for by FASCICLE_ID_TAG, 100003, as named by the first volume's
        // nextFascicle line.
        assertEquals("100003", next.getStringExtra("FASCICLE_ID_TAG"));
        BookReader nextReader = open(next);
        // The next volume is not downloaded, so it is read online.
        assertEquals(ContentSource.ONLINE, nextReader.readerMode);
        assertEquals("100003", nextReader.fascicleId);
        // The free volume is read, not offered for sale, and its next chapter follows.
        assertNull(shadowOf(nextReader).getNextStartedActivity());
        assertEquals("100003001", nextReader.currentChapter.getChapterId());
        nextReader.flipForward();
        // Turning past the one-line chapter 1 loads chapter 2 from the portal.
        pump(() -> "100003002".equals(nextReader.currentChapter.getChapterId()));
        assertEquals("100003002", nextReader.currentChapter.getChapterId());
    }

    @Test
    public void anAnswerAfterTheReaderClosedIsIgnored() throws Exception {
        // The portal's queue waits, so the chapter's answer comes after the reader has closed.
        Field queue = BaseQueue.class.getDeclaredField("handler");
        queue.setAccessible(true);
        CountDownLatch held = new CountDownLatch(1);
        ((Handler) queue.get(HttpRequestQueue.getInstance())).post(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "100001");
        intent.putExtra("CHAPTER_ID_TAG", "100001002");
        // The reader is created and fully destroyed while the queue is held.
        Robolectric.buildActivity(BookReader.class, intent).setup().pause().stop().destroy();
        // Releases the queue, then drains so the request and its answer complete.
        held.countDown();
        PortalApp.drain();
        // Exactly one getChapterInfo2 reached the portal: the late answer led to no second
        // request.
        assertEquals(1, portal.asked("getChapterInfo2"));
    }

    @Test
    public void aChapterAskedInAnExpiredSessionIsAskedOnceMoreAfterTheReLogin() throws Exception {
        register();
        // pump waits for the sign-in page to finish.
        pump(PortalPages.logIn(ACCOUNT, PASSWORD)::isFinishing);
        // The signed-in user id, to compare after the re-login.
        String user = AppSettings.getUserId();
        // The sign-in's own requests are all answered before the session expires; its shelf sync
        // asks twice (online books, then downloads), the second after the first's answer is stored.
        pump(() -> portal.asked("syncCloudBookShelf") == 2);
        // Drains until the portal's total request count stays the same over a pass; the -1 forces
        // the first pass.
        for (int seen = -1; seen != portal.asked(null); PortalApp.drain()) {
            seen = portal.asked(null);
        }
        portal.expireSession(ACCOUNT);
        BookReader reader = open("100001002");
        PortalApp.drain();
        assertEquals("100001002", reader.currentChapter.getChapterId());
        // Two getChapterInfo2 requests: one refused for the expired session, and the same one sent
        // again after the re-login.
        assertEquals(2, portal.asked("getChapterInfo2"));
        // The re-login signs the same account in again, not a new visitor.
        assertEquals(user, AppSettings.getUserId());
    }

    @Test
    public void theRatingAskedInTheExitHintIsSentAfterTheHintCloses() throws Exception {
        register();
        BookReader reader = turnPastTheLastPage();
        // Turning past the last page shows the finish dialog.
        pump(() -> reader.finishDialog != null && reader.finishDialog.isShowing());
        // "Finish reading" opens the exit hint; its "rate" asks for a login, then the hint closes.
        reader.finishDialog.findViewById(R.id.button_ok).performClick();
        ActivityController<ReaderExitHint> hint = Robolectric.buildActivity(ReaderExitHint.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        hint.get().findViewById(R.id.mark_button).performClick();
        logIn(hint.get());
        assertTrue(hint.get().isFinishing());
        hint.pause().stop().destroy();

        // The rating dialog stays over the reader.
        Dialog scoring = null;
        // Searches the shown dialogs for the one holding the rating bar; if more than one matches,
        // the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.bookabstract_score_ratingbar) != null) {
                scoring = dialog;
            }
        }
        assertNotNull(scoring);
        ((RatingBar) scoring.findViewById(R.id.bookabstract_score_ratingbar)).setRating(4);
        scoring.findViewById(R.id.button_ok).performClick();
        // Waits for both one scoreContent at the portal and the success toast.
        pump(() -> portal.asked("scoreContent") == 1 && ShadowToast.showedToast(app.getString(R.string.bookabstract_mark_success)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.bookabstract_mark_success)));
    }

    @Test
    public void aReloadRefusedForAnExpiredSessionIsAskedAgainAfterTheReLogin() throws Exception {
        register();
        pump(PortalPages.logIn(ACCOUNT, PASSWORD)::isFinishing);
        pump(() -> portal.asked("syncCloudBookShelf") == 2);
        BookReader reader = open("100001002");
        PortalApp.drain();
        portal.expireSession(ACCOUNT);
        // The reader waits for chapter 1 when the portal refuses its reload for the expired session.
        reader.readState = ReaderState.EWaitingData;
        reader.displayChapterId = "100001001";
        reader.onPresenterResult("7071", 11, null);
        // The reader signs in again and asks again, so chapter 1 ends up shown.
        pump(() -> "100001001".equals(reader.currentChapter.getChapterId()));
        assertEquals("100001001", reader.currentChapter.getChapterId());
    }

    /** The dark pixels of the battery drawn after the system reports the given charge. */
    private static int batteryDrawnAt(Activity screen, BatteryView battery, int percent) {
        // Scale 100 makes the level the charge in percent; a sticky broadcast reaches receivers
        // that register later too.
        screen.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Drawn onto a white bitmap the size of the view, so only what the view paints comes out
        // dark.
        Bitmap bitmap = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        battery.draw(new Canvas(bitmap));
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel counts as dark when its red part is below 128.
                dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBatteryViewFillsWithTheChargeTheSystemReports() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BatteryView battery = new BatteryView(screen, null);
        FrameLayout root = new FrameLayout(screen);
        // A fixed 60 by 40 size, so the view has an area to draw after layout.
        root.addView(battery, new FrameLayout.LayoutParams(60, 40));
        screen.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // More charge must paint more dark pixels: 80 percent against 20.
        assertTrue(batteryDrawnAt(screen, battery, 80) > batteryDrawnAt(screen, battery, 20));
    }

    @Test
    public void theEndOfABookRecommendsOtherBooksWithTheirCovers() throws Exception {
        BookReader reader = turnPastTheLastPage();
        pump(() -> reader.recommendBooks != null && !reader.recommendBooks.isEmpty());
        assertTrue(reader.finishDialog.isShowing());
        // Two recommended books, in this order: Tide Book, then Tide Monthly.
        assertEquals(2, reader.getRecommendAdapter().getCount());
        File[] covers = new File[2];
        for (int i = 0; i < 2; i++) {
            BookInfo book = (BookInfo) reader.getRecommendAdapter().getItem(i);
            assertEquals(i == 0 ? "Tide Book" : "Tide Monthly", book.getBookName());
            // A cover's local file is the image folder plus a file name made from the cover URL.
            covers[i] = new File(StorageUtil.getImagePath() + StorageUtil.getImageFileName(book.getCoverUrl()));
        }
        pump(() -> covers[0].exists() && covers[1].exists());
        // The cover downloads run one after another: the last one queued ends before this.
        CountDownLatch fetched = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this one runs only after the last cover
        // download queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        fetched.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Deletes both covers so later tests start without them; delete is true only if the file
        // existed.
        assertTrue(covers[0].delete() && covers[1].delete());
    }
}
