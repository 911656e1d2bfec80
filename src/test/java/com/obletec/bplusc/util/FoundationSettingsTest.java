package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference store: values written under one name are read under the other. */
@RunWith(RobolectricTestRunner.class)
public class FoundationSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
    }

    private SharedPreferences file() {
        return app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void setValueIsReadAtOnceAndStoredByCommit() {
        AppSettings.setFontSize(26);
        assertEquals(26, AppSettings.getFontSize());
        assertFalse(file().contains("font_size"));
        AppSettings.commit();
        assertEquals(26, file().getInt("font_size", 0));
    }

    @Test
    public void pairsWithTwoNamesShareOneValue() {
        AppSettings.setNoPromptFlag(true);
        assertTrue(AppSettings.isAlertDisabled());
        AppSettings.setUpdateMessage("New: night mode");
        assertEquals("New: night mode", AppSettings.getUpdateInfo());
        AppSettings.setUpdateVersion("4.12");
        AppSettings.setMustUpdate(true);
        assertEquals("4.12", AppSettings.getLatestVersion());
        assertTrue(AppSettings.isMandatoryUpdate());
        AppSettings.setVisitorMsisdn("13800000000");
        assertEquals("13800000000", AppSettings.getVisitorId());
        AppSettings.setLoginPageEnabled(false);
        assertTrue(AppSettings.isLoginPageDisabled());
        AppSettings.setVolumeKeyTurnPage(true);
        assertTrue(AppSettings.isVolumeKeyFlipEnabled());
    }

    @Test
    public void defaultsWhenNothingIsStored() {
        assertEquals(-99, AppSettings.getProcessId());
        assertTrue(AppSettings.isOfflineDownloadEnabled());
        assertEquals("", AppSettings.getStorePosition());
        assertEquals(-1, AppSettings.getLastLoginType());
    }

    @Test
    public void storedTextThatIsNoNumberGivesTheDefault() {
        file().edit().putString("font_size", "big").commit();
        assertEquals(20, AppSettings.getFontSize());
        file().edit().putString("font_size", "18").commit();
        assertEquals(18, AppSettings.getFontSize());
    }

    @Test
    public void presetIdsAreListedOnce() {
        AppSettings.addPresetContentId("1");
        AppSettings.addPresetContentId("2");
        AppSettings.addPresetContentId("1");
        AppSettings.addPresetContentId("");
        AppSettings.commit();
        assertEquals("1,2", file().getString("preset_content_ids", null));
    }

    @Test
    public void clearStateForgetsTheBindingSteps() {
        AppSettings.setPaymentNumberEntered(true);
        AppSettings.setBindStateSaved(true);
        AppSettings.commit();
        AppSettings.clearState();
        assertFalse(AppSettings.isBindStateSaved());
        assertFalse(file().contains("payment_number_entered"));
    }
}
