package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obletec.bplusc.bookshelf.preset.PresetDownloadDialog;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The books that come with the app: on the shelf after the first start, a preset one opens its dialog. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfPresetTest
{
    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown() throws Exception
    {
        ShelfLauncher.stop(controller);
    }

    @Test
    public void presetBooksAreOnTheShelfAndOfferTheFullBook() throws Exception
    {
        PortalApp.mountCard();
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        StorageUtil.setContext(app);
        // Robolectric lists the assets' root recursively, so PresetBookImporter (root *.meb) would
        // also see PresetBooks/books/preset_100003.meb; recorded as imported, it is skipped as on a
        // device, where only the root is listed.
        app.getSharedPreferences("PREFS_ASSETS_MEBFILE_NAME", 0).edit()
                .putString(StorageUtil.getBookPath() + "pre_PresetBooks/books/preset_100003.meb", "100003").commit();

        controller = ShelfLauncher.start(null);
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if ("PRESET_BOOKS_IMPORT".equals(thread.getName()))
            {
                thread.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
        LocalMainActivity activity = controller.get();

        // The preset book (PresetBooks: guid, sql row, MEB file, cover) and the preset online book
        // (presetcover) are on the shelf, each with its cover file.
        BookItemLayout preset = ShelfLauncher.cell(activity, "Counting Stars");
        assertNotNull(preset);
        assertNotNull(ShelfLauncher.cell(activity, "Small Gardens"));
        for (Object o : BookshelfDbManager.getInstance(app).getShelfItems(null))
        {
            BookshelfItem item = o instanceof BookshelfItem ? (BookshelfItem) o : null;
            if (item != null && "100003".equals(item.data.contentId))
            {
                assertEquals(6, item.status);
                assertTrue(new File(item.data.filePath).isFile());
                assertTrue(new File(item.data.localCoverPath).isFile());
            }
            if (item != null && "100002".equals(item.data.contentId))
            {
                assertTrue(new File(item.data.localCoverPath).isFile());
            }
        }

        // A preset row opens the dialog that offers the full book.
        preset.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("preset") instanceof PresetDownloadDialog);
    }
}
