package com.obletec.bplusc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.norvovik.client.R;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import portal.PortalServer;

/**
 * The plugin pages: a voice or a font is fetched from the portal's plugin list, downloaded and
 * unzipped; the font is then used and uninstalled; the PDF plugin has its row and its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginVoiceTest {
    /**
     * Holds each test's copy of the portal data. It is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PortalApp session = new PortalApp();
    private PortalServer server;
    private ActivityController<?> controller;
    /**
     * The file the voice install is expected to write. It is deleted before the test and in
     * tearDown, so a file left from another run cannot make a voice row look installed.
     */
    private final File voice = new File("/sdcard/com.norvovik.client/TTS/Female/Resource_xiaoyan.irf");
    /**
     * The font name AppSettings must report once the font of plugin 0301 is in use.
     */
    private final String song = "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";

    /**
     * Tests that never started the portal have nothing to undo. Otherwise the screen is closed
     * before the portal stops, and config, the 0402 download config, the voice file and the fonts
     * folder are reset so the next test starts with nothing installed.
     */
    @After
    public void tearDown() {
        if (server == null) {
            return;
        }
        controller.pause().stop().destroy();
        session.stop();
        AppConfig.initConfig();
        HttpUtils.deleteConfig("0402");
        voice.delete();
        PluginUtils.deleteFilePath("/sdcard/com.norvovik.client/Fonts/");
    }

    /** The portal stand-in on the given data, and what the launcher has done before. */
    private void startApp(File data) throws Exception {
        PortalApp.mountCard();
        // Registers stats for /sdcard/ so the card reports free blocks.
        ShadowStatFs.registerStats("/sdcard/", 10000, 10000, 10000);
        session.start(data);
        server = session.portal;
        // Lets work that the start posted to the main thread run before any screen is built.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls up to 300 times, 100 ms apart (about 30 seconds), idling the main looper each time so
     * posted status changes land. The final assert fails if the status never came.
     */
    private static void waitFor(PluginInfoData plugin, PluginStatus status) throws InterruptedException {
        for (int i = 0; i < 300 && plugin.status != status; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(status, plugin.status);
    }

    @Test
    public void theFemaleVoiceDownloadsAndIsInstalled() throws Exception {
        // the portal's data with the female voice pack added to its plugins
        File data = folder.newFolder("portal");
        // Copying "dir/." brings over the directory's contents into the temporary folder, so the
        // pack added below never touches the shared stubs.
        new ProcessBuilder("cp", "-r", "stubs/portal/data/.", data.getPath()).start().waitFor();
        File pack = new File(data, "plugins/0402");
        new File(pack, "Female").mkdirs();
        Files.write(new File(pack, "Female/Resource_xiaoyan.irf").toPath(), "voice".getBytes());
        Files.write(new File(pack, "plugin.properties").toPath(), "name=Female voice\nversion=1\npackageName=\n".getBytes());
        voice.delete();
        startApp(data);

        controller = Robolectric.buildActivity(TTSManagement.class).setup();
        ViewGroup rows = (ViewGroup) controller.get().findViewById(R.id.plugin_manage_layout);
        // no voice file: the male voice is not shown as installed
        assertEquals(PluginStatus.CAN_DOWNLOAD, ((PluginInfoData) rows.getChildAt(0).getTag()).status);

        // Row 1 must be the pack added above, because its install is checked through the voice
        // file.
        PluginInfoData female = (PluginInfoData) rows.getChildAt(1).getTag();
        rows.getChildAt(1).performClick();
        waitFor(female, PluginStatus.USING);
        assertTrue(voice.exists());
    }

    @Test
    public void theSongFontDownloadsIsUsedByTheReaderAndUninstalls() throws Exception {
        // Cleared first so the font row starts as downloadable.
        PluginUtils.deleteFilePath("/sdcard/com.norvovik.client/Fonts/");
        startApp(new File("stubs/portal/data"));
        controller = Robolectric.buildActivity(FontManagement.class).setup();
        android.view.View row = (android.view.View) FontManagement.pluginViews.get("0301");
        PluginInfoData font = (PluginInfoData) row.getTag();
        row.performClick();
        // The first click downloads. The second, once the status is CAN_USE, makes it the reader's
        // font.
        waitFor(font, PluginStatus.CAN_USE);
        row.performClick();
        assertEquals(song, AppSettings.getFontName());

        // the reader's settings take the installed font instead of sending the user to the font page
        ReaderSettingMoreActivity settings = Robolectric.buildActivity(ReaderSettingMoreActivity.class).setup().get();
        ViewGroup fonts = (ViewGroup) settings.findViewById(R.id.font_item_container);
        // After these two clicks the installed font must still be selected and no activity
        // started.
        fonts.getChildAt(0).performClick();
        fonts.getChildAt(2).performClick();
        assertEquals(song, AppSettings.getFontName());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // A long click opens the fragment tagged "dialog". Confirming it resets the status, sets
        // the font name back to "normal" and removes the font.
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ((FontManagement) controller.get()).getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(PluginStatus.CAN_DOWNLOAD, font.status);
        assertEquals("normal", AppSettings.getFontName());
        assertFalse(PluginUtils.isSongFontInstalled());
    }

    @Test
    public void thePdfPluginHasItsRowAndItsPageOpens() {
        // Initialised here because this test does not call startApp.
        AppSettings.init(RuntimeEnvironment.getApplication());
        PluginManagement hub = Robolectric.buildActivity(PluginManagement.class).setup().get();
        ViewGroup rows = (ViewGroup) hub.findViewById(R.id.plugin_manage_layout);
        android.view.View pdfRow = null;
        // The row is found by plugin id 0203, not by position. If none matches, pdfRow stays null
        // and the click throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            if (tag instanceof PluginInfoData && "0203".equals(((PluginInfoData) tag).pluginId)) {
                pdfRow = rows.getChildAt(i);
            }
        }
        pdfRow.performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(PluginInfo.class.getName(), opened.getComponent().getClassName());

        PluginInfo page = Robolectric.buildActivity(PluginInfo.class, opened).setup().get();
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.plugin_item_icon)).getDrawable() != null);
    }
}
