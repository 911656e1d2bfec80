package com.obletec.bplusc.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloaded-books list its launcher shortcut opens: the rows the downloads wrote. */
@RunWith(RobolectricTestRunner.class)
public class CollectionListTest
{
    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    @Test
    public void listShowsNamesAndOpensOne() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        StorageUtil.setContext(app);
        // No database from an earlier test stays open, so the inserts open one for this
        // application.
        DatabaseManager.closeAll();
        // Each row is { content id, name, chapter count }, with the count as text as the record
        // stores it.
        String[][] books = { { "100001", "The Lighthouse Keeper", "3" }, { "100003", "Counting Stars", "1" } };
        for (String[] book : books)
        {
            // the record as the download code writes it
            DownloadData data = new DownloadData();
            data.contentId = book[0];
            data.contentName = book[1];
            data.chapterNum = book[2];
            data.contentType = "1";
            // The status is stored as the ordinal of DOWNLOAD_FINISH.
            data.status = DownloadState.DOWNLOAD_FINISH.ordinal();
            BookDatabase.getInstance().insert(data);
        }
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, CollectionListActivity.class);
        CollectionListActivity list = Robolectric.buildActivity(CollectionListActivity.class, shortcut).setup().get();
        // The list view appears only after loading; polls up to 1500 × 20 ms, about 30 s.
        for (int i = 0; i < 1500 && list.findViewById(R.id.collection_content_listview) == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListView rows = (ListView) list.findViewById(R.id.collection_content_listview);
        // Raw numbers taken as measure specs are of mode UNSPECIFIED, so the list is sized to its
        // content.
        rows.measure(720, 1280);
        rows.layout(0, 0, 720, 1280);
        List<CollectionRowItemLayout> cells = new ArrayList<CollectionRowItemLayout>();
        collect(rows, cells);
        String names = "";
        for (CollectionRowItemLayout cell : cells)
        {
            names += textOf(cell) + "|";
        }
        // Rows come in insertion order; startsWith allows further rows after these two.
        assertTrue(names, names.startsWith("The Lighthouse Keeper|Counting Stars|"));

        CollectionRowItemLayout row = cells.get(0);
        row.performClick();
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("The Lighthouse Keeper", reader.getStringExtra("BOOKNAME_TAG"));
        // The chapter count "3" reaches the reader as int 3; -1 would mean the extra is missing.
        assertEquals(3, reader.getIntExtra("CHAPTER_NUM_TAG", -1));
    }

    private static void collect(View view, List<CollectionRowItemLayout> cells)
    {
        // Collects depth first, including rows nested inside other rows.
        if (view instanceof CollectionRowItemLayout)
        {
            cells.add((CollectionRowItemLayout) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }

    /**
     * The first TextView found depth first; null when the cell holds none.
     */
    private static String textOf(ViewGroup cell)
    {
        for (int i = 0; i < cell.getChildCount(); i++)
        {
            if (cell.getChildAt(i) instanceof TextView)
            {
                return ((TextView) cell.getChildAt(i)).getText().toString();
            }
            if (cell.getChildAt(i) instanceof ViewGroup)
            {
                String text = textOf((ViewGroup) cell.getChildAt(i));
                if (text != null)
                {
                    return text;
                }
            }
        }
        return null;
    }
}
