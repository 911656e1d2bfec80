package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chapter list of a store book (BookChapterList, as the store page opens it for types other
 * than "1") and the volume list of a product page's "more fascicles" (FascicleList), against the
 * portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPortalListsTest
{
    @Rule
    public final PortalApp session = new PortalApp();

    /**
     * Idles the main looper at least once, then repeats until done holds or 15 s pass. The sleep
     * gives background threads time to post their answers. A timeout does not fail, so callers
     * assert afterwards.
     */
    private static void pump(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Collects the texts of all TextViews under view, depth first, each followed by "|". Other
     * leaf views add nothing.
     */
    private static String texts(View view)
    {
        if (view instanceof TextView)
        {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void pickedChapterOpensInTheReader() throws Exception
    {
        Intent intent = new Intent(session.app, BookChapterList.class);
        intent.putExtra("CONTENT_ID_TAG", "100001");
        // Type "2", as the store page opens this list only for types other than "1".
        intent.putExtra("CONTENT_TYPE_TAG", "2");
        intent.putExtra("BOOK_NAME_TAG", "The Lighthouse Keeper");
        final BookChapterList list = Robolectric.buildActivity(BookChapterList.class, intent).setup().get();
        pump(() -> list.findViewById(R.id.chapter_list_view) != null
                && ((ListView) list.findViewById(R.id.chapter_list_view)).getCount() > 0);

        // a volume title row, then the book's three chapters
        ListView chapters = (ListView) list.findViewById(R.id.chapter_list_view);
        assertEquals(4, chapters.getCount());
        // Row 0 is the volume title, so row 2 is the second chapter. Its id is the content id
        // followed by "002".
        chapters.performItemClick(chapters.getAdapter().getView(2, null, chapters), 2, 2);
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("100001", reader.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("100001002", reader.getStringExtra("CHAPTER_ID_TAG"));
    }

    @Test
    public void volumeListShowsTheAnswersVolumes() throws Exception
    {
        Intent intent = new Intent(session.app, FascicleList.class);
        intent.putExtra("CONTENT_ID_TAG", "100002");
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra(FascicleList.EXTRA_IS_SINGLE, true);
        intent.putExtra("BOOKNAME_TAG", "Small Gardens");
        final FascicleList page = Robolectric.buildActivity(FascicleList.class, intent).setup().get();
        final LinearLayout volumes = (LinearLayout) page.findViewById(R.id.book_main_page_layout);
        pump(() -> volumes.getChildCount() > 0);

        assertEquals(1, volumes.getChildCount());
        // The price is shown in fen. If the assertion fails, its message is the whole page text.
        assertTrue(texts(volumes), texts(volumes).contains("200 fen"));

        // the shipped periodical: its first volume lists both of the volumes the data links (the
        // page fills the list its intent holds, so this one starts without the first page's)
        intent.putExtra("CONTENT_ID_TAG", "100005");
        intent.removeExtra("fascicleInfos");
        final LinearLayout linked = (LinearLayout) Robolectric.buildActivity(FascicleList.class, intent).setup().get()
                .findViewById(R.id.book_main_page_layout);
        pump(() -> linked.getChildCount() > 0);
        assertEquals(2, linked.getChildCount());

        // an error answer closes the page with the code's message
        intent.putExtra("CONTENT_ID_TAG", "999");
        final FascicleList unknown = Robolectric.buildActivity(FascicleList.class, intent).setup().get();
        // The page finishes only after the error answer arrives, so the wait is on isFinishing.
        pump(() -> unknown.isFinishing());
        assertTrue(unknown.isFinishing());
        // The toast must equal the configured message for code 2010, the code this content id is
        // answered with.
        assertEquals(AppConfig.getServerResponseMessage("2010"), ShadowToast.getTextOfLatestToast());
    }

    /** The volume list of content id, once its rows show. */
    private LinearLayout volumes(String contentId) throws Exception
    {
        Intent intent = new Intent(session.app, FascicleList.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        FascicleList page = Robolectric.buildActivity(FascicleList.class, intent).setup().get();
        final LinearLayout rows = (LinearLayout) page.findViewById(R.id.book_main_page_layout);
        pump(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void aSoldVolumesDownloadAsksForPaymentOverTheList() throws Exception
    {
        String account = "13800000021";
        // Registering needs the SMS code the portal sent to this account, and the password in the
        // client's encrypted form.
        session.post(account, "getSMSVerifyCode", "<verifyCodeType>7</verifyCodeType>");
        session.post(account, "register", "<verifyCode>" + session.portal.smsCode(account) + "</verifyCode><password>"
                + LoginModel.getInstance(session.app).encryptPassword("secret1") + "</password>");
        // 100002 is sold: once signed in, billing answers unpaid, and the payment dialog opens over the list.
        LinearLayout sold = volumes("100002");
        sold.getChildAt(0).findViewById(R.id.buttonDownload).performClick();
        // The download needs a sign-in first. The login page is completed and waited on until it
        // closes, and only then does billing answer.
        PortalPages.idleUntilFinishing(PortalPages.logIn(account, "secret1"));
        pump(() -> ShadowDialog.getLatestDialog() instanceof ReaderDialog);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(payment.isShowing());
        // The dialog is built on the list's own activity, so it shows over the list and not over
        // the login page.
        assertSame(sold.getContext(), ((ContextWrapper) payment.getContext()).getBaseContext());
    }
}
