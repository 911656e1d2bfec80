package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.preset.PresetDownloadDialog;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.layout.PortalPages;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The books that come with the app: on the shelf after the first start; the downloaded one opens in the reader, a preset one its dialog. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfPresetTest
{
    /** The portal stand-in, which the start signs in to. */
    @Rule
    public PortalApp portal = new PortalApp();

    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown() throws Exception
    {
        ShelfLauncher.stop(controller);
    }

    @Test
    public void presetBooksAreOnTheShelfAndOpen() throws Exception
    {
        // A fresh install: nothing recorded in preferences, no book rows.
        PortalApp.mountCard();
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        StorageUtil.setContext(app);
        controller = ShelfLauncher.start(null);
        // The first start puts the preset books on the shelf; idling lets that finish before cells
        // are looked up.
        ShadowLooper.idleMainLooper();
        LocalMainActivity activity = controller.get();

        // The MEB at the assets' root (imported, downloaded), the preset book (PresetBooks: guid,
        // sql row, MEB file, cover) and the preset online book (presetcover), each with its cover.
        BookItemLayout imported = ShelfLauncher.cell(activity, "The Ferry Timetable");
        BookItemLayout preset = ShelfLauncher.cell(activity, "Counting Stars");
        assertNotNull(imported);
        assertNotNull(preset);
        assertNotNull(ShelfLauncher.cell(activity, "Small Gardens"));
        String path = null;
        for (Object o : BookshelfDbManager.getInstance(app).getShelfItems(null))
        {
            // The shelf list mixes other entries with BookshelfItem; only the latter carry book
            // data.
            BookshelfItem item = o instanceof BookshelfItem ? (BookshelfItem) o : null;
            if (item != null)
            {
                assertTrue(item.data.contentId, new File(item.data.localCoverPath).isFile());
                // Remembers the file of book 100004; if no such row exists, path stays null and
                // the check below throws.
                path = "100004".equals(item.data.contentId) ? item.data.filePath : path;
            }
        }
        assertTrue(new File(path).isFile());

        // The imported book opens in the reader, from its file; a preset row opens the dialog that
        // offers the full book.
        imported.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), reader.getComponent().getClassName());
        // The reader is given the same file path the shelf record holds.
        assertEquals(path, reader.getStringExtra("PATH"));
        // The portal holds the book the MEB is a copy of: the reader's chapter list is answered.
        ActivityController<BookReader> opened = Robolectric.buildActivity(BookReader.class, reader).setup();
        // The chapter list must have been asked for before its answer can be drained and checked.
        PortalPages.idleUntil(() -> portal.portal.asked("getChapterList") > 0);
        PortalApp.drain();
        assertFalse(ShadowToast.showedToast(AppConfig.getServerResponseMessage("2010")));
        // The reader is closed before the preset tap, so the dialog lands on the main screen.
        opened.pause().stop().destroy();
        preset.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by the tag "preset" in the main screen's fragment manager.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("preset") instanceof PresetDownloadDialog);
    }
}
