package com.obletec.bplusc.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preset.PresetBookLoader;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.FascicleList;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Whole-book and volume downloads against the portal stand-in: started from the store page's
 * download actions, ordered by downloadContent or batchDownloadFascicle, fetched by the download
 * service into the shelf's table; the chapter list beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPortalTest
{
    /**
     * The account that registers and logs in on the portal in the tests below.
     */
    private static final String ACCOUNT = "13800000002";

    @Rule
    public final PortalApp session = new PortalApp();

    private Activity activity;
    private DownloadContentService downloads;

    @Before
    public void setUp() throws Exception
    {
        // a mounted card with room
        PortalApp.mountCard();
        // The book folder must exist before a download writes into it.
        new File(StorageUtil.getBookPath()).mkdirs();
        // 100000 blocks, 50000 free and 50000 available at the storage path, so space checks see
        // room for a book.
        ShadowStatFs.registerStats(StorageUtil.getStoragePath(), 100000, 50000, 50000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main thread, and starts the download service when asked as the system would. */
    private void pump(BooleanSupplier done) throws InterruptedException
    {
        // A 15 s ceiling. On timeout pump just returns, and the assertions after it report the
        // failure.
        long end = System.currentTimeMillis() + 15000;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records startService calls, so the test starts the download service
            // itself.
            Intent start = shadowOf(session.app).getNextStartedService();
            if (start != null && start.getComponent() != null
                    && DownloadContentService.class.getName().equals(start.getComponent().getClassName()))
            {
                // One service instance is created and reused for later starts, as the system keeps
                // a running service and only delivers new commands.
                if (downloads == null)
                {
                    downloads = Robolectric.buildService(DownloadContentService.class, start).create().get();
                }
                downloads.onStartCommand(start, 0, 1);
            }
            // Downloads run off the main thread; the short sleep lets them progress between idles.
            Thread.sleep(20);
        }
        while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static DownloadData row(String contentId)
    {
        // Ordered by _id, so the first row is the oldest for that content.
        List<DownloadData> rows = BookDatabase.getInstance().query("content_id = ?", new String[] { contentId }, "_id");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void storeDownload(String contentId, String name)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("contentID", contentId);
        map.put("contentType", "1");
        map.put("contentName", name);
        // The same callback the store page's web view makes for its download action; contentType
        // "1" orders the whole book.
        new JSWebView(activity).onCallBack(BPlusCWebView.Actions.download, map);
    }

    private static boolean finished(String contentId)
    {
        DownloadData data = row(contentId);
        // Status is stored as the DownloadState ordinal, so reordering that enum changes what
        // stored rows mean.
        return data != null && data.status == DownloadState.DOWNLOAD_FINISH.ordinal();
    }

    @Test
    public void downloadReachesTheShelf() throws Exception
    {
        NotificationManager notices = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        storeDownload("100001", "The Lighthouse Keeper");
        // Also waits for the notice, so the count below is not read before it is posted.
        pump(() -> finished("100001") && !shadowOf(notices).getAllNotifications().isEmpty());

        DownloadData data = row("100001");
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), data.status);
        assertEquals("The Lighthouse Keeper", data.contentName);
        // totalSize is a decimal string; the file on disk must be exactly that many bytes.
        assertEquals(Long.parseLong(data.totalSize), new File(data.filePath).length());
        // the finished download's notice
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
    }

    @Test
    public void paidDownloadIsRefusedByTheLicence() throws Exception
    {
        session.post(ACCOUNT, "getSMSVerifyCode", "<verifyCodeType>7</verifyCodeType>");
        // Registers the account with the SMS code the portal issued for it.
        session.post(ACCOUNT, "register", "<verifyCode>" + session.portal.smsCode(ACCOUNT) + "</verifyCode><password>pw</password>");
        AppSettings.setMsisdn(ACCOUNT);
        // With the content marked paid, the licence is refused and the download must fail.
        session.portal.markPaid(ACCOUNT, "100002");

        storeDownload("100002", "Small Gardens");
        pump(() -> row("100002") != null && row("100002").status == DownloadState.DOWNLOAD_FAIL.ordinal());

        DownloadData data = row("100002");
        assertEquals(DownloadState.DOWNLOAD_FAIL.ordinal(), data.status);
        assertEquals(0, data.downloadedSize);
        // A refused licence leaves no file behind in the book folder.
        assertEquals(0, new File(StorageUtil.getBookPath()).list().length);
    }

    @Test
    public void volumeBatchAsksTheVolumesLicence() throws Exception
    {
        // a fresh install, with the start's preset "Counting Stars" (a waiting row of its own)
        new PresetBookLoader(session.app).syncPresetBooks();
        // the store page's volume download: the portal gives the volume, the licence server refuses it
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("contentID", "100003");
        map.put("contentName", "Counting Stars");
        new JSWebView(activity).onCallBack(BPlusCWebView.Actions.batchDownloadFascicle, map);
        // Waits for the volume's own row, not the preset's waiting row, to reach the failed state.
        pump(() -> volume() != null && volume().status == DownloadState.DOWNLOAD_FAIL.ordinal());

        DownloadData data = volume();
        assertEquals(DownloadState.DOWNLOAD_FAIL.ordinal(), data.status);
        // The volume ordered is recorded in the row's fascicle list.
        assertEquals("100003", data.fascicles.get(0).fascicleId);
        // the preset's file only
        assertEquals(1, new File(StorageUtil.getBookPath()).list().length);
    }

    @Test
    public void aFreeVolumesDownloadGoesOnAndItsFailedRowKeepsItsSizeForTheShelf() throws Exception
    {
        session.post(ACCOUNT, "getSMSVerifyCode", "<verifyCodeType>7</verifyCodeType>");
        // Here the password is registered in encryptPassword's form, so it matches the later login
        // with "pw".
        session.post(ACCOUNT, "register", "<verifyCode>" + session.portal.smsCode(ACCOUNT) + "</verifyCode><password>"
                + LoginModel.getInstance(session.app).encryptPassword("pw") + "</password>");
        // the product page's "more fascicles" of 100005, each volume with its price
        Intent intent = new Intent(session.app, FascicleList.class);
        intent.putExtra("CONTENT_ID_TAG", "100005");
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        LinearLayout volumes = (LinearLayout) Robolectric.buildActivity(FascicleList.class, intent).setup().get()
                .findViewById(R.id.book_main_page_layout);
        // The volumes are filled in asynchronously; waits until the first row is shown.
        pump(() -> volumes.getChildCount() > 0);
        assertEquals("The Harbour Almanac: free", ((TextView) volumes.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("The Harbour Almanac 2: free", ((TextView) volumes.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // Download on the free first volume asks for a login; once signed in, the volume is ordered with no payment
        // dialog, its download runs, and its licence is refused
        volumes.getChildAt(0).findViewById(R.id.buttonDownload).performClick();
        // Drives the login page until it finishes, after which the pending volume order goes on.
        PortalPages.idleUntilFinishing(PortalPages.logIn(ACCOUNT, "pw"));
        pump(() -> row("100005") != null && row("100005").status == DownloadState.DOWNLOAD_FAIL.ordinal());
        // A free volume must not open the payment dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReaderDialog);

        // the shelf's cell reads the row's size (a number, or it crashes)
        assertEquals(DownloadState.DOWNLOAD_FAIL.ordinal(), row("100005").status);
        // The shelf cell parses totalSize as a number. Even on a failed row it must hold the
        // served file's byte length.
        assertEquals(String.valueOf(get("http://127.0.0.1:" + session.portal.port() + "/files/book/100005.meb").length),
                row("100005").totalSize);
    }

    private static DownloadData volume()
    {
        // chapter_id IS NULL picks the whole-volume row and leaves out per-chapter rows.
        List<DownloadData> rows = BookDatabase.getInstance().query("content_id = ? AND chapter_id IS NULL", new String[] { "100003" }, "_id");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void chapterListMarksChaptersBesideTheWholeBook() throws Exception
    {
        // the whole book from the store page, then each chapter from its chapter list's download bar
        storeDownload("100001", "The Lighthouse Keeper");
        pump(() -> finished("100001"));
        View download = chapterList().findViewById(R.id.buttondownload);
        ((View) download.getParent()).findViewById(R.id.text).performClick();
        download.performClick();
        // Chapter downloads are the rows with a chapter_id and type 3; the tap above is expected
        // to order three of them.
        pump(() -> BookDatabase.getInstance().query("content_id = ? AND chapter_id IS NOT NULL AND type = 3",
                new String[] { "100001" }, "_id").size() == 3);

        // opened again, the list marks the three chapters
        ListView chapters = (ListView) chapterList().findViewById(R.id.chapter_list_view);
        int marked = 0;
        for (int i = 0; i < chapters.getCount(); i++)
        {
            Object item = chapters.getItemAtPosition(i);
            // Items of any other type in the list are not counted.
            marked += item instanceof ChapterListRsp_ChapterInfo && ((ChapterListRsp_ChapterInfo) item).isDownloaded() ? 1 : 0;
        }
        assertEquals(3, marked);
    }

    @Test
    public void tickedChapterIsMarkedDownloadedInTheOpenList() throws Exception
    {
        // one chapter ticked in the book's chapter list, then the download bar's button
        BookChapterList list = chapterList();
        ListView chapters = (ListView) list.findViewById(R.id.chapter_list_view);
        // getChildAt indexes the visible rows, so this is the second row on screen.
        chapters.getChildAt(1).findViewById(R.id.chapter_checkbox_download_status).performClick();
        list.findViewById(R.id.buttondownload).performClick();

        // the list, still open, marks it as its download finishes
        TextView status = (TextView) chapters.getChildAt(1).findViewById(R.id.chpater_text_download_status);
        // Waits on the row's own view, since the list stays open while the download runs.
        pump(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("Downloaded", status.getText().toString());
        // A downloaded chapter's tick box is hidden.
        assertEquals(View.GONE, chapters.getChildAt(1).findViewById(R.id.chapter_checkbox_download_status).getVisibility());
        assertEquals(1, BookDatabase.getInstance().query("content_id = ? AND chapter_id IS NOT NULL AND type = 3",
                new String[] { "100001" }, "_id").size());
    }

    /** The chapter list of 100001 as the store page opens it for an audiobook (type 5), once shown. */
    private BookChapterList chapterList() throws InterruptedException
    {
        Intent intent = new Intent(session.app, BookChapterList.class);
        intent.putExtra("CONTENT_ID_TAG", "100001");
        // Type 5 is how the store page opens the chapter list for an audiobook.
        intent.putExtra("CONTENT_TYPE_TAG", "5");
        final BookChapterList list = Robolectric.buildActivity(BookChapterList.class, intent).setup().get();
        pump(() -> list.findViewById(R.id.chapter_list_view) != null
                && ((ListView) list.findViewById(R.id.chapter_list_view)).getCount() > 0);
        return list;
    }

    @Test
    public void pausedDownloadResumesFromItsCell() throws Exception
    {
        // a download paused after its first bytes, as the shelf stored it
        String url = "http://127.0.0.1:" + session.portal.port() + "/files/book/100003.meb";
        byte[] whole = get(url);
        // The partial file sits where the downloader looks for it: the book folder, the URL's hash
        // and ".meb".
        File part = new File(StorageUtil.getBookPath() + HttpUtils.hashToString(url) + ".meb");
        // The first 100 bytes, matching downloadedSize below.
        Files.write(part.toPath(), Arrays.copyOf(whole, 100));
        DownloadData paused = new DownloadData();
        paused.contentId = "100003";
        paused.contentName = "Counting Stars";
        paused.contentType = "1";
        paused.url = url;
        paused.totalSize = String.valueOf(whole.length);
        paused.downloadedSize = 100;
        paused.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
        BookDatabase.getInstance().insert(paused);

        // the paused cell's tap (BookshelfView, not yet authorized): DownloadType 0
        DownloadHelper.getInstance().startDownload(activity, row("100003"), null, 0);
        pump(() -> finished("100003"));

        assertTrue(finished("100003"));
        // After resuming, the file must equal the served bytes exactly.
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
        // Resuming must reuse the partial file, not create a second one.
        assertFalse(new File(StorageUtil.getBookPath()).list().length > 1);
    }

    private static byte[] get(String url) throws Exception
    {
        InputStream in = new URL(url).openStream();
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }
}
