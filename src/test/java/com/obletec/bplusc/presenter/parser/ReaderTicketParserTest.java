package com.obletec.bplusc.presenter.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obletec.bplusc.presenter.manager.TicketManager;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.MenuController;
import com.obletec.bplusc.reader.MonthlyTicketInfo;
import com.obletec.bplusc.reader.TicketResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The monthly-ticket answers (presentMonthTicket, getUserTicket) as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTicketParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The answer is handed over as UTF-8 bytes, so non-ASCII texts in an answer are checked
     * through that encoding.
     */
    private static ResponseData doc(String xml) throws Exception {
        return new ChapterViewHolder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "t.xml");
    }

    @Test
    public void submittedTicketGivesTheBooksNewCountAndRank() throws Exception {
        // A successful submit answer. Its values come back as the strings in the XML, not as
        // numbers.
        ResponseData rsp = doc("<Response><PresentMonthTicketRsp><contentId>367487178</contentId>"
                + "<monthlyTicketValue>12</monthlyTicketValue><rankValue>3</rankValue></PresentMonthTicketRsp></Response>");
        MonthlyTicketInfo info = ResponseParser.getInstance().parseTicketResult(rsp);
        assertEquals("367487178", info.getContentId());
        assertEquals("12", info.getMonthlyTicketValue());
        assertEquals("3", info.getRankValue());
        // The same answer carries no ticket code to buy with.
        assertNull(ResponseParser.getInstance().parseTicketCodeResult(rsp));
    }

    @Test
    public void shortageAnswerGivesTheCodeAndTheDialogTexts() throws Exception {
        // One shortage answer feeds three readers: the ticket code, the dialog texts and the
        // chapter. The manager's result takes its content from ticketSubtitle.
        ResponseData rsp = doc("<Response><PresentMonthTicketRsp><ticketCode>T9</ticketCode>"
                + "<ticketTitle>Too few tickets</ticketTitle><ticketSubtitle>5 coins each</ticketSubtitle>"
                + "<chapterId>c2</chapterId><bookName>Book</bookName></PresentMonthTicketRsp></Response>");
        assertEquals("T9", ResponseParser.getInstance().parseTicketCodeResult(rsp).getTicketCode());
        MonthlyTicketInfo shortage = MonthlyTicketParser.getInstance().parseShortageResult(rsp);
        assertEquals("Too few tickets", shortage.getTicketTitle());
        assertEquals("c2", MonthlyTicketParser.getInstance().parseMismatch(rsp).getChapterId());
        TicketResult result = TicketManager.getInstance().submitTicketWithCheck(rsp);
        assertEquals("5 coins each", result.getTicketContent());
        assertEquals("T9", result.getTicketCode());
    }

    @Test
    public void otherAnswersGiveNothing() throws Exception {
        // An answer of another type and a null answer both give null, not an empty result.
        ResponseData rsp = doc("<Response><GetChapterListRsp><totalCount>1</totalCount></GetChapterListRsp></Response>");
        assertNull(MonthlyTicketParser.getInstance().parse(rsp));
        assertNull(TicketManager.getInstance().submitTicket(rsp));
        assertNull(MonthlyTicketParser.getInstance().parse(null));
    }

    @Test
    public void userTicketFileGivesTheTicketInfo() throws Exception {
        File f = folder.newFile("getUserTicket_1.xml");
        FileOutputStream out = new FileOutputStream(f);
        out.write("<Response><GetUserTicketRsp><ticketInfo>3 tickets left</ticketInfo></GetUserTicketRsp></Response>"
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        // The ticket file is read from a path. A path with no file gives null rather than an
        // exception.
        MenuController info = TicketInfoParser.parse(f.getPath());
        assertEquals("3 tickets left", info.getTicketInfo());
        assertNull(TicketInfoParser.parse(new File(folder.getRoot(), "missing.xml").getPath()));
    }
}
