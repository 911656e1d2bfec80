package com.obletec.bplusc.bookshelf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times of the shelf and its bookmarks.
 */
public class BookshelfHelper
{
    /** "yyyy/MM/dd HH:mm:ss" as milliseconds; 0 for a missing or unreadable time. */
    public static long parseTime(String time)
    {
        // A missing time and an empty one both read as 0, the same value as an unreadable one.
        if (time == null || time.length() == 0)
        {
            return 0L;
        }
        try
        {
            // Locale.US keeps the pattern's digits fixed whatever the device locale; a fresh
            // formatter per call avoids sharing SimpleDateFormat state.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(time).getTime();
        }
        catch (ParseException e)
        {
            return 0L;
        }
    }
}
