package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FoundationUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
    }

    private void activeNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkManager.getInstance().isNetworkAvailable());
        assertEquals(NetworkType.WIFI, NetworkManager.getInstance().getProxyType());
        assertEquals("WIFI", NetworkManager.getNetState());

        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkType.MOBILE_NET, NetworkManager.getInstance().getProxyType());
        assertEquals("MOBILE", NetworkManager.getNetState());

        activeNetwork(null);
        assertFalse(NetworkManager.getInstance().isNetworkAvailable());
        assertEquals(NetworkType.NONE, NetworkManager.getInstance().getProxyType());
    }

    @Test
    public void errorReportIsAppendedWithCodeAndUser() throws Exception {
        ErrorReporter r = ErrorReporter.getInstance();
        r.setUserId("u42");
        String code = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7005);
        r.report(app, new ErrorInfo("Service", code, null), null, new java.io.IOException("disk full"));
        r.clearUser();
        r.report(app, new ErrorInfo("Service", "E2", null), null, "second");
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "error_log.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("Service|" + code));
        assertTrue(log.contains("user=u42"));
        assertTrue(log.contains("disk full"));
        assertTrue(log.contains("|second"));
    }

    @Test
    public void fullWidthInputIsNormalized() {
        assertEquals("13800138000", StringUtils.normalize("\uFF11\uFF13\uFF18\uFF10\uFF10\uFF11\uFF13\uFF18\uFF10\uFF10\uFF10 "));
        assertEquals("a&lt;b&gt;&amp;", StringUtils.encode("a<b>&"));
        assertEquals(-1, StringUtils.parseInt("x1", -1));
        assertTrue(StringUtils.isPageResource("http://h/p/index.jsp?a=1"));
        assertFalse(StringUtils.isPageResource("http://h/p/logo.png"));
    }

    @Test
    public void coverIsDecodedDownToTheAskedSize() throws Exception {
        File f = new File(app.getCacheDir(), "cover.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 600,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        Bitmap small = BitmapUtil.decodeSampledBitmap(f.getPath(), 100, 150);
        assertEquals(100, small.getWidth());
        assertEquals(150, small.getHeight());
        assertNull(BitmapUtil.decodeFile(new File(app.getCacheDir(), "none.png").getPath(), 1, true, true));
    }

    @Test
    public void stokenChangesWithTheCounterAndTokenExpires() {
        PhoneState p = PhoneState.getInstance();
        p.saveToken("");
        assertTrue(p.isTokenExpired());
        p.saveToken("key1");
        assertFalse(p.isTokenExpired());
        p.storeCounter(4);
        int next = p.incrementCounter();
        assertEquals(5, next);
        assertEquals(5, p.getCounter());
        assertNotEquals(p.getStoken(p.getKey(), 5), p.getStoken(p.getKey(), 6));
        assertEquals(p.getStoken("key1", 5), p.getSTokenWithCounter("key1", 5));
    }
}
