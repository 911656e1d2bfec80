package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.obletec.bplusc.database.BookshelfDatabase;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.data.ImageAdsInfo;
import com.obletec.bplusc.reader.LocalBookDistribution;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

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
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Starts of the main screen other than a plain launch: a file handed in, stored welcome images, a start again. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfStartIntentTest
{
    /** The portal stand-in, which the start signs in to. */
    @Rule
    public PortalApp portal = new PortalApp();

    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown() throws Exception
    {
        if (controller != null)
        {
            ShelfLauncher.stop(controller);
        }
    }

    private static File write(File file, byte[] data) throws Exception
    {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void fileHandedInOpensInTheLocalReader() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        File book = write(new File(app.getFilesDir(), "handed.txt"), "Chapter 1\nA book from another app.\n".getBytes("UTF-8"));

        // Another app views the file: the distribution screen hands it to the main screen, which
        // is not running yet.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
        LocalBookDistribution distribution = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(distribution).getNextStartedActivity();
        PortalApp.bindService();
        controller = Robolectric.buildActivity(LocalMainActivity.class, main).setup();

        Intent reader = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LocalBookReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(book.getPath(), reader.getStringExtra(LocalBookReader.EXTRA_FILE_PATH));
        LocalBookReader opened = Robolectric.buildActivity(LocalBookReader.class, reader).setup().get();
        // The chapters are parsed on a thread of their own: wait for its toast (a busy machine is
        // slow). The start's shelf sync shows its own toast, before or after this one.
        String parsed = app.getString(R.string.parsing_chapter_complete);
        for (int i = 0; i < 60 && !ShadowToast.showedToast(parsed); i++)
        {
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertFalse(opened.isFinishing());
        assertTrue(ShadowToast.showedToast(parsed));
    }

    @Test
    public void linkToAnotherSiteOpensTheBookstore() throws Exception
    {
        // A link from outside names a page of another site: the main screen opens on the
        // bookstore, and no web page of the app loads that site.
        Uri link = Uri.parse("obletec://open?url=" + Uri.encode("http://news.example.org/today.html"));
        SMS_wakeup wakeup = Robolectric.buildActivity(SMS_wakeup.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent main = shadowOf(wakeup).getNextStartedActivity();
        assertEquals(LocalMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("return_bookstore", false));
    }

    @Test
    public void storedWelcomeImagesShowAtTheStart() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        StorageUtil.setContext(app);
        // A welcome image as the authenticate answer stores it, its picture already fetched.
        ImageAdsInfo image = new ImageAdsInfo();
        image.setImage("http://127.0.0.1/welcome/first.png");
        image.setImageLink("http://127.0.0.1/welcome/first.html");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        write(new File(image.getFilePath()), png.toByteArray());
        assertTrue(BookshelfDatabase.getInstance().saveImageInfoList(Collections.singletonList(image)));

        PortalApp.bindService();
        controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
        android.view.View first = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(first instanceof WelcomePageView);
        // The carousel ends by itself after its last image.
        for (int i = 0; i < 20 && controller.get().welcomeView != null; i++)
        {
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(controller.get().welcomeViewShown);
        new File(image.getFilePath()).delete();
    }

    @Test
    public void startClosedDuringTheSplashLeavesTheNextStartWhole() throws Exception
    {
        PortalApp.bindService();
        ActivityController<LocalMainActivity> first = Robolectric.buildActivity(LocalMainActivity.class).setup();
        first.pause().stop().destroy();

        controller = ShelfLauncher.start(null);
        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().findViewById(R.id.bottom_navigation_view));
    }

    @Test
    public void secondStartLeavesTheRunningScreenWhole() throws Exception
    {
        controller = ShelfLauncher.start(null);
        LocalMainActivity running = controller.get();
        assertTrue(running.isTabEnabled());

        // The launcher starts the main screen again while it runs: the new one closes itself.
        ActivityController<LocalMainActivity> second = Robolectric.buildActivity(LocalMainActivity.class).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertTrue(running.isTabEnabled());
        assertEquals(running, LocalMainActivity.getInstance());
    }
}
