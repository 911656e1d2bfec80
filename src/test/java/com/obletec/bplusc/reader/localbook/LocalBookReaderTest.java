package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.ShelfItemData;
import com.norvovik.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

/**
 * The local reader as the file browser opens it (the book put on the shelf, then the reader
 * started on its path), used by touch: paging, the chapter list, the position kept, the pull-down
 * bookmark, read-aloud and the reading history. The books are src/test/resources/localbook: a txt
 * and a umd of three chapters, an epub of two.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReaderTest {

    private Application app;
    private Activity shown;
    private Bitmap screen;
    private int width;
    private int height;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        // What the launcher's start sets for this application (the history's handler reads the
        // answer texts through HttpUtils), not what an earlier test left in them.
        AppConfig.setContext(app);
        HttpUtils.init(app);
    }

    @After
    public void tearDown() {
        BookshelfDbManager.getInstance(app).release();
        DatabaseManager.closeAll();
        CMActivity.popAllActivity();
        AppConfig.setContext(null);
        HttpUtils.init(null);
    }

    private ActivityController<LocalBookReader> open(String name) throws Exception {
        return start(bookIntent(name));
    }

    /** What LocalFileActivity.onItemClick does with a book file: the shelf row, then the reader's Intent. */
    private Intent bookIntent(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        if (!file.exists()) {
            InputStream in = getClass().getResourceAsStream("/localbook/" + name);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            LocalFileUtil.saveToBookshelf(file, app);
        }
        Intent intent = new Intent(app, LocalBookReader.class);
        intent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
        intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, file.getPath());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    private ActivityController<LocalBookReader> start(Intent intent) throws Exception {
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent);
        LocalBookReader reader = controller.setup().get();
        shown = reader;
        run(1500);
        // The book is opened and its chapters parsed on threads of their own (a busy machine is slow).
        for (long end = System.currentTimeMillis() + 30000; (reader.currentPage == null || !reader.pageDataProvider.parsed)
                && System.currentTimeMillis() < end; ) {
            run(100);
        }
        width = reader.scrollLayout.getWidth();
        height = reader.scrollLayout.getHeight();
        assertNotNull(reader.currentPage);
        return controller;
    }

    /** Runs the UI thread for ms, drawing the screen each step as the display would. */
    private void run(int ms) throws Exception {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            View decor = shown.getWindow().getDecorView();
            if (screen == null) {
                screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(screen));
        }
    }

    private void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(LocalBookReader reader, float x, float y) throws Exception {
        touch(reader, MotionEvent.ACTION_DOWN, x, y);
        touch(reader, MotionEvent.ACTION_UP, x, y);
        run(600);
    }

    private void nextByTap(LocalBookReader reader) throws Exception {
        tap(reader, width - 10, height - 10);
    }

    private void prevByTap(LocalBookReader reader) throws Exception {
        tap(reader, 10, height - 10);
    }

    private static String text(LocalBookReader reader) {
        return reader.currentPage.getPageText();
    }

    @Test
    public void eachFormatOpensToItsTextAndPagesByTouchBothWays() throws Exception {
        String[][] books = {{"book.txt", "第一章 开始"}, {"book.umd", "第一章 开始"}, {"book.epub", "Chapter One"}};
        for (String[] book : books) {
            ActivityController<LocalBookReader> controller = open(book[0]);
            LocalBookReader reader = controller.get();
            String first = text(reader);
            assertTrue(book[0] + ": " + first, first.startsWith(book[1]));
            int end = reader.currentPage.getEnd();

            nextByTap(reader);
            assertEquals(book[0], end, reader.currentPage.getStart());
            String second = text(reader);
            nextByTap(reader);
            prevByTap(reader);
            assertEquals(book[0], second, text(reader));
            // The upper left corner turns back as well.
            tap(reader, 10, 10);
            assertEquals(book[0], first, text(reader));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void catalogueButtonListsTheChaptersAndAPickOpensOne() throws Exception {
        ActivityController<LocalBookReader> controller = open("book.txt");
        LocalBookReader reader = controller.get();
        nextByTap(reader);
        tap(reader, width / 2, height / 2);
        assertFalse(reader.toolsBar.isHidden());

        reader.toolsBar.findViewById(R.id.book_catalog).performClick();
        run(800);
        assertTrue(reader.scrollLayout.isChildShifted());
        ListView rows = (ListView) reader.chapterList.findViewById(R.id.localbook_chapterlist_block_list);
        assertEquals(3, rows.getAdapter().getCount());

        rows.performItemClick(null, 1, 1);
        run(800);
        assertFalse(reader.scrollLayout.isChildShifted());
        assertTrue(text(reader), text(reader).startsWith("第二章 继续"));
        // Back from a chapter's first page is the last page of the chapter before.
        prevByTap(reader);
        assertTrue(text(reader), text(reader).contains("第1章第30段"));

        // The night mode button of the same tool bar switches the page to the night theme.
        tap(reader, width / 2, height / 2);
        reader.toolsBar.findViewById(R.id.button_day).performClick();
        assertTrue(AppSettings.isNightMode());
        assertEquals(5, reader.contentView.backgroundIndex);
        controller.pause().stop().destroy();
    }

    @Test
    public void positionAndAMarkInTheThirdChapterAreRestoredOnReopen() throws Exception {
        ActivityController<LocalBookReader> controller = open("book.txt");
        LocalBookReader reader = controller.get();
        LocalBookChapterList.openChapter(reader.chapterList, (com.obletec.bplusc.reader.parse.Chapter)
                reader.pageDataProvider.getChapterList().get(2));
        nextByTap(reader);
        pullDown(reader);
        String page = text(reader);
        controller.pause().stop().destroy();

        reader = open("book.txt").get();
        assertEquals(page, text(reader));
        // The mark is kept by its chapter's place in the book, not by the chapters read so far.
        assertTrue(marked(reader));
        String path = new File(app.getFilesDir(), "book.txt").getPath();
        assertEquals(2, BookmarkDao.getInstance().getBookmarks(path).get(0).bookmark.chapterIndex);
    }

    @Test
    public void anotherBookWithoutAShelfRowOpensAtItsStartInTheSameReader() throws Exception {
        ActivityController<LocalBookReader> controller = open("book.txt");
        LocalBookReader reader = controller.get();
        LocalBookChapterList.openChapter(reader.chapterList, (com.obletec.bplusc.reader.parse.Chapter)
                reader.pageDataProvider.getChapterList().get(2));
        nextByTap(reader);
        controller.pause().stop().destroy();
        // Reopened, the reader holds the third chapter's saved place.
        controller = open("book.txt");
        reader = controller.get();
        controller.pause();
        File other = new File(app.getFilesDir(), "other.txt");
        java.nio.file.Files.copy(new File(app.getFilesDir(), "book.txt").toPath(), other.toPath());
        Intent intent = bookIntent("book.txt").putExtra(LocalBookReader.EXTRA_FILE_PATH, other.getPath());
        controller.newIntent(intent).resume();
        // The old book shows its third chapter until the new one is opened.
        for (long end = System.currentTimeMillis() + 30000; !String.valueOf(text(reader)).startsWith("第一章")
                && System.currentTimeMillis() < end; ) {
            run(100);
        }
        assertTrue(text(reader), text(reader).startsWith("第一章 开始"));
        controller.pause().stop().destroy();
    }

    @Test
    public void pullDownMarksThePageAtOnceAndAPullAgainUnmarksOnlyIt() throws Exception {
        ActivityController<LocalBookReader> controller = open("book.umd");
        nextByTap(controller.get());
        nextByTap(controller.get());
        controller.pause().stop().destroy();

        // Reopened where it was closed, the page shows no mark: the reading position kept at closing is none.
        LocalBookReader reader = open("book.umd").get();
        String path = new File(app.getFilesDir(), "book.umd").getPath();
        assertFalse(marked(reader));
        pullDown(reader);
        assertTrue(marked(reader));
        prevByTap(reader);
        assertFalse(marked(reader));
        int offset = reader.currentPage.getOffsetInChapter();
        pullDown(reader);
        assertTrue(marked(reader));
        ContentInfo mark = BookmarkDao.getInstance().getBookmarks(path).get(0);
        assertEquals("第一章 开始", mark.bookmark.chapterName);
        assertEquals(offset, mark.bookmark.position);

        // A second pull deletes the mark of its page; the other page's mark and the history stay.
        nextByTap(reader);
        assertTrue(marked(reader));
        pullDown(reader);
        assertFalse(marked(reader));
        prevByTap(reader);
        assertTrue(marked(reader));
        assertEquals(1, BookmarkDao.getInstance().getBookmarks(path).size());
        assertEquals(1, BookmarkDao.getInstance().getHistoryList().size());
    }

    /** Whether the page shows the mark. */
    private static boolean marked(LocalBookReader reader) {
        return reader.bookmarkView.findViewById(R.id.elastic_bookmark_added).getVisibility() == View.VISIBLE;
    }

    private void pullDown(LocalBookReader reader) throws Exception {
        touch(reader, MotionEvent.ACTION_DOWN, width / 2, 20);
        for (int y = 40; y < height; y += 30) {
            touch(reader, MotionEvent.ACTION_MOVE, width / 2, y);
        }
        touch(reader, MotionEvent.ACTION_UP, width / 2, height - 1);
        // until the header has sprung back, and takes pulls again
        for (int i = 0; i < 100 && reader.bookmarkView.isPulling(); i++) {
            run(10);
        }
    }

    @Test
    public void aMarkPulledBeforeTheChaptersAreParsedShowsAndGoesAtItsPlace() throws Exception {
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class,
                bookIntent("book.txt"));
        final LocalBookReader reader = controller.create().get();
        shown = reader;
        // The book opens once its page is laid out. Right then a txt load is made to look running, so the
        // first page's message stops it instead of starting the parse: the chapters stay unparsed, as a
        // large txt's are for a while, until the test resumes the parse.
        reader.pageContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (reader.pageDataProvider != null && reader.currentPage == null) {
                    reader.pageDataProvider.txtLoadThread = new Thread();
                }
            }
        });
        controller.start().postCreate(null).resume().visible();
        for (long end = System.currentTimeMillis() + 30000; reader.currentPage == null && System.currentTimeMillis() < end; ) {
            run(10);
        }
        width = reader.scrollLayout.getWidth();
        height = reader.scrollLayout.getHeight();
        assertNull(reader.pageDataProvider.getChapterList());

        // Paged on past the first chapter's end (all pages belong to the opening part until parsed).
        for (int i = 0; i < 30 && !text(reader).contains("第2章第10段"); i++) {
            nextByTap(reader);
        }
        pullDown(reader);
        assertTrue(marked(reader));
        nextByTap(reader);
        reader.pageDataProvider.resumeParsing();
        // A second mark pulled once the chapter list is set, before the UI thread hears parsing ended.
        for (long end = System.currentTimeMillis() + 30000; reader.pageDataProvider.getChapterList() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        pullDown(reader);
        for (long end = System.currentTimeMillis() + 30000; !reader.pageDataProvider.parsed
                && System.currentTimeMillis() < end; ) {
            run(10);
        }
        // Parsed, the marks are at their chapter's place and the page's mark still shows.
        assertTrue(marked(reader));
        String path = new File(app.getFilesDir(), "book.txt").getPath();
        assertEquals(2, BookmarkDao.getInstance().getBookmarks(path).size());
        for (ContentInfo mark : BookmarkDao.getInstance().getBookmarks(path)) {
            assertEquals(1, mark.bookmark.chapterIndex);
            assertEquals("第二章 继续", mark.bookmark.chapterName);
        }
        controller.pause().stop().destroy();

        LocalBookReader again = open("book.txt").get();
        assertTrue(marked(again));
        pullDown(again);
        assertFalse(marked(again));
        assertEquals(1, BookmarkDao.getInstance().getBookmarks(path).size());
    }

    @Test
    public void readAloudStartsAtTheChosenSpeedAndStops() throws Exception {
        ActivityController<LocalBookReader> controller = open("book.epub");
        LocalBookReader reader = controller.get();
        // The first read-aloud's offer of a voice plugin was answered before.
        AppSettings.setFirstTts(false);
        tap(reader, width / 2, height / 2);
        reader.toolsBar.findViewById(R.id.button_voice).performClick();
        run(1500);
        assertTrue(reader.ttsActive);
        assertEquals("2", reader.speechSynthesizer.getParameter("tts_play_state"));

        SeekBar speed = (SeekBar) reader.ttsMoreView.findViewById(R.id.seek_control_panel_seekbar);
        speed.setProgress(7);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("8", reader.speechSynthesizer.getParameter("spd"));

        // Paused and resumed, speech goes on at the span where it stopped.
        for (int i = 0; i < 100 && reader.lastOffset == 0; i++) {
            run(100);
        }
        int paused = reader.lastOffset;
        reader.ttsMoreView.findViewById(R.id.tts_item_playbtn).performClick();
        assertEquals("3", reader.speechSynthesizer.getParameter("tts_play_state"));
        reader.ttsMoreView.findViewById(R.id.tts_item_playbtn).performClick();
        run(100);
        assertEquals("2", reader.speechSynthesizer.getParameter("tts_play_state"));
        assertEquals(paused, reader.lastOffset);

        reader.ttsMoreView.findViewById(R.id.tts_finish_button).performClick();
        run(500);
        assertFalse(reader.ttsActive);
        assertEquals("4", reader.speechSynthesizer.getParameter("tts_play_state"));
        assertFalse(reader.toolsBar.hasPanelShowing());
        assertEquals(8, AppSettings.getTtsSpeed());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBookReadIsInTheHistoryAndReopensFromIt() throws Exception {
        ActivityController<LocalBookReader> controller = open("book.txt");
        nextByTap(controller.get());
        String page = text(controller.get());
        controller.pause().stop().destroy();

        // Offline the history shows what this device stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecentlyReadMoreActivity history = Robolectric.buildActivity(RecentlyReadMoreActivity.class).setup().get();
        shown = history;
        run(500);
        ListView rows = findList(history.getWindow().getDecorView());
        assertEquals(1, rows.getAdapter().getCount());
        ShelfItemData row = (ShelfItemData) rows.getAdapter().getItem(0);
        assertEquals("book", row.contentName);
        assertEquals("第一章 开始", row.chapterName);

        rows.performItemClick(null, 0, 0);
        LocalBookReader reader = start(shadowOf(history).getNextStartedActivity()).get();
        assertEquals(page, text(reader));

        // A long press and OK delete the row, and the book's history with it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, BookmarkDao.getInstance().getHistoryList().size());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
