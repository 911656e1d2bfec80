package com.obletec.bplusc.reader.book;

import static com.obletec.bplusc.layout.PortalPages.idleUntil;
import static com.obletec.bplusc.layout.PortalPages.idleUntilFinishing;
import static com.obletec.bplusc.layout.PortalPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderExitHint;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.obletec.bplusc.reader.ui.share.SendSMSService;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.web.RechargeWebPage;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a book and what the reader offers around it, against the portal stand-in: the share
 * sheet's SMS, the gift page, and the end of an online book (recommend it, the exit hint's
 * rating and following).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSharingTest
{
    private PortalPages pages;

    @Before
    public void setUp() throws Exception
    {
        // Each test gets its own pages over the same data directory, and they are stopped after
        // it.
        pages = new PortalPages(new File("stubs/portal/data"));
    }

    @After
    public void tearDown() throws Exception
    {
        pages.stop();
    }

    /** The online book open at its first chapter, as the shelf opens it. */
    private BookReader openBook() throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "100001");
        intent.putExtra("CHAPTER_ID_TAG", "100001001");
        intent.putExtra("BOOKNAME_TAG", "The Lighthouse Keeper");
        intent.putExtra("AUTHOR_NAME_TAG", "Mara Lind");
        final BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        // The book opens asynchronously. The wait runs until the chapter is loaded and the
        // bookmarks are set up; before that, the clicks in the tests would act on a reader that is
        // not ready.
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return reader.currentChapter != null && reader.bookmarkInitDone;
            }
        });
        return reader;
    }

    /** The online book open at its first chapter, and left: the end-of-book dialog shows. */
    private BookReader leaveAnOpenBook() throws Exception
    {
        BookReader reader = openBook();
        // Called directly, as leaving the book does. The looper is idled so that the posted dialog
        // is shown.
        reader.handleReadFinish();
        ShadowLooper.idleMainLooper();
        assertTrue(reader.finishDialog.isShowing());
        return reader;
    }

    /**
     * Drains the activity's queue of started intents, dropping starts of other classes until one
     * of the given type. It returns null when none is left, and dropped intents are gone for later
     * calls.
     */
    private static Intent nextStarted(Activity from, Class<?> type)
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName()))
        {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void smsShareIsSentAndReported() throws Exception
    {
        // Each test signs in a different number, so the portal's records for one test never hold
        // another test's actions.
        pages.signIn("13800000004");
        // The reader's share button, then "recommend to a friend": the text names the book.
        BookReader host = openBook();
        host.toolsBar.titleBar.findViewWithTag(ReaderAction.SHAREBUTTON).performClick();
        host.bookmarkManager.findViewById(R.id.recomm_to_friend).performClick();
        final ShareSMSActivity page = Robolectric.buildActivity(ShareSMSActivity.class, nextStarted(host, ShareSMSActivity.class)).setup().get();
        assertEquals("A good book: The Lighthouse Keeper", ((EditText) page.findViewById(R.id.content_edittext)).getText().toString());
        // The contact field takes focus before typing, as a tap on it would give.
        shadowOf(page).setCurrentFocus(page.findViewById(R.id.contact_edittext));
        ((EditText) page.findViewById(R.id.contact_edittext)).setText("13900000001");
        page.findViewById(R.id.share_sms_send).performClick();
        // Once the page is finishing, the start of the sending service has been queued.
        idleUntilFinishing(page);

        // The host starts the sending service; the radio reports the message sent.
        Intent sending = shadowOf(page).getNextStartedService();
        // Started services without a component, or of another class, are skipped.
        while (sending.getComponent() == null || !SendSMSService.class.getName().equals(sending.getComponent().getClassName()))
        {
            sending = shadowOf(page).getNextStartedService();
        }
        // Flags 0 and start id 1, the first start the service gets.
        SendSMSService service = Robolectric.buildService(SendSMSService.class, sending).create().startCommand(0, 1).get();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000001", sms.getDestinationAddress());
        // The text carries a link to the local portal. Its port changes from run to run, so only
        // the prefix is checked.
        assertTrue(sms.getText(), sms.getText().contains(" http://127.0.0.1:"));
        // Sending the sent-intent with RESULT_OK plays the radio's confirmation. The report to the
        // portal follows it, not the send itself.
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // The report arrives asynchronously, so the test waits until the record exists
                // before reading it.
                return report(pages.portal.records("13800000004")) != null;
            }
        });
        assertTrue(shadowOf(service).isStoppedBySelf());
        Map<String, String> report = report(pages.portal.records("13800000004"));
        assertEquals("13900000001", report.get("recommendedList"));
    }

    /**
     * Returns the first record whose action is reportRecommend, or null if there is none.
     */
    private static Map<String, String> report(List<Map<String, String>> records)
    {
        for (Map<String, String> record : records)
        {
            if ("reportRecommend".equals(record.get("action")))
            {
                return record;
            }
        }
        return null;
    }

    @Test
    public void giftIsSent() throws Exception
    {
        pages.signIn("13800000005");
        // As the reader's gift button opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentBook.class);
        intent.putExtra("book_name", "The Lighthouse Keeper");
        intent.putExtra("book_id", "100001");
        final PresentBook page = Robolectric.buildActivity(PresentBook.class, intent).setup().get();
        // The description loads asynchronously. The book's name in it marks the page as ready.
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ((TextView) page.findViewById(R.id.present_book_desc)).getText().toString().contains("The Lighthouse Keeper");
            }
        });
        shadowOf(page).setCurrentFocus(page.findViewById(R.id.present_friend_num));
        ((EditText) page.findViewById(R.id.present_friend_num)).setText("13900000002");
        page.findViewById(R.id.present_send_btn).performClick();
        // Billing answers unpaid: the account cannot pay for the gift and is asked to recharge.
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                Dialog shown = ShadowDialog.getLatestDialog();
                // Only the dialog carrying the "not enough, confirm to pay" text counts. An
                // earlier or different dialog keeps the wait going.
                return shown != null && shown.isShowing() && texts(shown.getWindow().getDecorView())
                        .contains(page.getString(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay));
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The recharge page loads the address the portal gives, a page of the stand-in.
        final RechargeWebPage recharge = Robolectric.buildActivity(RechargeWebPage.class, nextStarted(page, RechargeWebPage.class)).setup().get();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                String url = shadowOf(webView(recharge.getWindow().getDecorView())).getLastLoadedUrl();
                // The address must start with the portal's own host and port, the recharge path
                // and the fsrc=3 parameter. A later load of another page would fail the check.
                return url != null && url.startsWith("http://127.0.0.1:" + pages.portal.port() + "/recharge?fsrc=3");
            }
        });
    }

    private static WebView webView(View view)
    {
        // Depth first: the loop never descends into a WebView, so the view itself is returned when
        // it is one. Otherwise the first WebView among its descendants is returned, or null.
        for (int i = 0; !(view instanceof WebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void recommendOpensFromTheEndOfTheBook() throws Exception
    {
        pages.signIn("13800000006");
        BookReader reader = leaveAnOpenBook();
        reader.finishDialog.findViewById(R.id.quit_alert_image_share).performClick();
        // The recommend page gets the book's and chapter's ids from the reader that was left.
        Intent recommend = nextStarted(reader, RecommendBook.class);
        assertEquals("100001", recommend.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("100001001", recommend.getStringExtra("CHAPTER_ID_TAG"));
    }

    @Test
    public void exitHintSendsTheScoreAndTheVote() throws Exception
    {
        pages.signIn("13800000007");
        BookReader reader = leaveAnOpenBook();
        reader.finishDialog.findViewById(R.id.button_ok).performClick();
        final ReaderExitHint hint = Robolectric.buildActivity(ReaderExitHint.class, nextStarted(reader, ReaderExitHint.class)).setup().get();

        // The mark button opens the rating dialog. Four stars are sent as the string "4".
        hint.findViewById(R.id.mark_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.bookabstract_score_ratingbar)).setRating(4);
        rating.findViewById(R.id.button_ok).performClick();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ShadowToast.showedToast(hint.getString(R.string.bookabstract_mark_success));
            }
        });

        hint.findViewById(R.id.continue_button).performClick();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Waiting for exactly two records ensures both the score and the vote have arrived
                // before their order is checked.
                return pages.portal.records("13800000007").size() == 2;
            }
        });
        assertEquals("scoreContent", pages.portal.records("13800000007").get(0).get("action"));
        assertEquals("4", pages.portal.records("13800000007").get(0).get("mark"));
        assertEquals("voteContent", pages.portal.records("13800000007").get(1).get("action"));
        // The whole text of the page is the failure message, so a failed check shows what was on
        // screen.
        assertTrue(texts(hint.getWindow().getDecorView()), texts(hint.getWindow().getDecorView()).contains(hint.getString(R.string.cannot_warning_text)));
    }
}
