package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.MenuController;

import java.io.FileInputStream;

/**
 * Reads the getUserTicket answer file (Response.GetUserTicketRsp.ticketInfo).
 */
public class TicketInfoParser
{
    /** The user's ticket information, or null when the file is missing or holds none. */
    public static MenuController parse(String path)
    {
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(path);
            ResponseData doc = new ChapterViewHolder().parse(is, path);
            String info = doc == null ? null : doc.getValue("Response.GetUserTicketRsp.ticketInfo");
            // The ticketInfo text is passed to MenuController as it is. A missing element gives
            // null, not an empty object.
            return info == null ? null : new MenuController(info);
        }
        catch (Exception e)
        {
            // File and parse errors give null, the same result as a missing element.
            return null;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
