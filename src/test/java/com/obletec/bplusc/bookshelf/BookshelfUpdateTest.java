package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The client's own update, from the shelf menu's check against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookshelfUpdateTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PortalApp session = new PortalApp();
    private ActivityController<LocalMainActivity> controller;
    private ServiceController<DownloadContentService> downloads;

    /**
     * Each test starts from the stub portal data, so the state the last test left must not reach
     * the next one.
     */
    @After
    public void tearDown() throws Exception
    {
        // the service first: the shelf's end would otherwise have it exit the process (no downloads left)
        if (downloads != null)
        {
            downloads.destroy();
        }
        // The shelf stops only after the service is gone (see above); the session is stopped after
        // the shelf.
        ShelfLauncher.stop(controller);
        session.stop();
        AppConfig.initConfig();
    }

    /** Runs the main looper, without moving its clock, until the condition holds (30 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException
    {
        // A condition that already holds costs no sleep; otherwise 600 polls of 50 ms give the 30
        // s limit.
        boolean held = condition.getAsBoolean();
        for (int i = 0; i < 600 && !held; i++)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            held = condition.getAsBoolean();
        }
        // Fails the test when the condition never held within the limit.
        assertTrue(held);
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedToInstall() throws Exception
    {
        // the portal's data names a newer client than this one (V4.11)
        File data = folder.newFolder("portal");
        new File(data, "books").mkdirs();
        // The stub file is read relative to the working directory. The replace only takes effect
        // if it holds exactly "clientVersion=V4.11"; otherwise the copy is unchanged and nothing
        // newer is named.
        String settings = new String(Files.readAllBytes(new File("stubs/portal/data/portal.properties").toPath()),
                StandardCharsets.UTF_8);
        Files.write(new File(data, "portal.properties").toPath(),
                settings.replace("clientVersion=V4.11", "clientVersion=V4.12").getBytes(StandardCharsets.UTF_8));
        session.start(data);
        Application app = session.app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks, 50000 free and 50000 available at the storage root, so space
        // checks before the download find room.
        ShadowStatFs.registerStats(StorageUtil.getRootPath(), 100000, 50000, 50000);

        // started and signed in as a visitor, whose start-up reports the client's version
        controller = ShelfLauncher.start(null);
        LocalMainActivity activity = controller.get();
        until(LoginModel::isLoggedIn);
        // One more idle and a drain, so the start-up requests have answered before the menu is
        // used.
        ShadowLooper.idleMainLooper();
        PortalApp.drain();

        ShelfLauncher.menu(activity, 85);
        // A one-element array lets the lambdas below hand the found intent back out.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(UpgradeDialog.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(UpgradeDialog.class, started[0]).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        // the download service runs the update download, then the package is offered to install
        until(() ->
        {
            // Each poll takes one started-service intent; any that is not for the download service
            // is dropped.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null && start.getComponent() != null
                    && DownloadContentService.class.getName().equals(start.getComponent().getClassName()))
            {
                // The service is built and created once, then fed every later start intent with
                // start id 1.
                if (downloads == null)
                {
                    downloads = Robolectric.buildService(DownloadContentService.class, start).create();
                }
                downloads.get().onStartCommand(start, 0, 1);
            }
            // Ends at the first activity the application starts, which must be the install offer.
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The saved package must match, byte for byte, what the update URL serves.
        InputStream in = new URL(AppSettings.getUpdateUrl()).openStream();
        assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(started[0].getData().getPath()).toPath()));
        in.close();
    }
}
