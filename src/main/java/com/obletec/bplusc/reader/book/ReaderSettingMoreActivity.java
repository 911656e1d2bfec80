/*
 * A reader settings screen covering the page-flip animation, five screen-timeout choices,
 * volume-key flipping, eye protection with blue-filter and brightness percentages, a
 * restore-defaults button and a row of five font choices. onCreate inflates the layout, finds the
 * views, snapshots current values from AppSettings and registers a broadcast receiver. onResume
 * re-reads the checkboxes, page mode, font items and timeout radio from AppSettings, so changes
 * made elsewhere show whenever the screen returns. User input goes to separate listener objects
 * that are handed this activity; package-visible methods such as applyFont, applyPageMode,
 * saveBrightnessLevel and restoreDefaults write AppSettings. onDestroy calls clear, which
 * unregisters the receiver and drops the view references.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.norvovik.client.R;

import java.util.Map;

public class ReaderSettingMoreActivity extends CMActivity {

    Button backButton;

    View rootView;

    private LinearLayout fontContainer;
    /**
     * Snapshot taken by loadSettings while the screen is built; nothing in this class changes it
     * afterwards.
     */
    boolean originalVolumeFlip;
    int originalTextSpacing;
    int originalTextSize;
    int originalBlueFilter;
    int originalBrightness;
    /**
     * Second copy of the same snapshot, filled by loadSettings.
     */
    private boolean savedVolumeFlip;
    private int savedTextSpacing;
    private int savedTextSize;
    private int savedBlueFilter;
    private int savedBrightness;
    /**
     * The five font choices; initFontItems adds them to the row in a different order from these
     * fields.
     */
    FontItemView systemFontItem;
    FontItemView songFontItem;
    FontItemView printedFontItem;
    FontItemView groupFontItem;
    FontItemView blackFontItem;
    private View flipLayout;
    private RadioGroup pageModeGroup;
    Context context;
    RadioButton smoothRadio;
    RadioButton simulateRadio;
    RadioButton translateRadio;
    RadioButton noneRadio;
    private RadioGroup brightnessGroup;
    private RadioButton bright1Radio;
    private RadioButton bright2Radio;
    private RadioButton bright3Radio;
    private RadioButton bright4Radio;
    private RadioButton bright5Radio;
    /**
     * Both checkboxes are set from AppSettings on every onResume.
     */
    CheckBox volumeFlipCheckBox;
    CheckBox eyeProtectCheckBox;
    private SeekBar blueFilterSeekBar, brightnessSeekBar;
    TextView blueFilterPercent, brightnessPercent;


    /**
     * Each listener is built during field initialization, before onCreate runs, and is given this
     * activity.
     */
    private View.OnTouchListener touchListener = new SettingMoreTouchListener(this);
    private View.OnClickListener backClickListener = new BackClickListener(this);
    public View.OnClickListener volumeFlipClickListener = new VolumeFlipClickListener(this);
    private RadioGroup.OnCheckedChangeListener pageModeCheckedListener = new PageModeCheckListener(this);
    private RadioGroup.OnCheckedChangeListener brightnessCheckedListener = new BrightnessCheckListener(this);
    public View.OnClickListener eyeProtectClickListener = new EyeProtectionClickListener(this);

    /**
     * Registered in onCreate and unregistered at most once in clear.
     */
    private BroadcastReceiver settingsReceiver = new PluginUnzipReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_setting_more_layout);
        // Set before initViews, because initFontItems and adjustItemWidths read context.
        context = this;
        initViews();
        IntentFilter filter = new IntentFilter();
        // The receiver only gets broadcasts carrying this single action.
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.norvovik.client");
        this.registerReceiver(settingsReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.isVolumeKeyFlipEnabled())
        {
            this.volumeFlipCheckBox.setChecked(true);
        }
        else
        {
            this.volumeFlipCheckBox.setChecked(false);
        }
        if (AppSettings.isEyeProtectionOn())
        {
            this.eyeProtectCheckBox.setChecked(true);
        }
        else
        {
            this.eyeProtectCheckBox.setChecked(false);
        }
        // Checking a page-mode radio from here fires the group's change listener whenever the
        // selection actually changes.
        int mode = AppSettings.getPageFlipMode();
        this.checkPageMode(mode);
        this.refreshFontItems();
        this.syncScreenTimeoutRadio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    private void initViews() {

        // The back layout and its button share both the click and the touch listener.
        backButton = (Button) this.findViewById(R.id.back_layout_button);
        rootView = this.findViewById(R.id.back_layout);
        rootView.setOnClickListener(backClickListener);
        backButton.setOnClickListener(backClickListener);
        backButton.setOnTouchListener(touchListener);
        rootView.setOnTouchListener(touchListener);
        this.flipLayout = this.findViewById(R.id.reader_setting_flip_layout);
        this.pageModeGroup = (RadioGroup) this.findViewById(R.id.reader_display_setting_pagemode_group);
        this.smoothRadio = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_smooth);
        this.simulateRadio = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_simulate);
        this.translateRadio = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_translate);
        this.noneRadio = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_none);
        // Each radio is tagged with its ReaderAction, the same values applyPageMode switches on.
        this.simulateRadio.setTag(ReaderAction.FLIPSIMULATE);
        this.smoothRadio.setTag(ReaderAction.FLIPSMOOTH);
        this.translateRadio.setTag(ReaderAction.FLIPTRANSLATE);
        this.noneRadio.setTag(ReaderAction.FLIPNONE);
        this.pageModeGroup.setOnCheckedChangeListener(pageModeCheckedListener);
        this.brightnessGroup = (RadioGroup) this.findViewById(R.id.reader_setting_bright_group);
        this.bright1Radio = (RadioButton) this.findViewById(R.id.reader_setting_bright1_btn);
        this.bright2Radio = (RadioButton) this.findViewById(R.id.reader_setting_bright2_btn);
        this.bright3Radio = (RadioButton) this.findViewById(R.id.reader_setting_bright3_btn);
        this.bright4Radio = (RadioButton) this.findViewById(R.id.reader_setting_bright4_btn);
        this.bright5Radio = (RadioButton) this.findViewById(R.id.reader_setting_bright5_btn);
        this.brightnessGroup.setOnCheckedChangeListener(brightnessCheckedListener);
        this.volumeFlipCheckBox = (CheckBox) this.findViewById(R.id.volume_flip_checkbox);
        this.volumeFlipCheckBox.setOnClickListener(this.volumeFlipClickListener);
        this.eyeProtectCheckBox = (CheckBox) this.findViewById(R.id.eyeprotect_checkbox);
        this.eyeProtectCheckBox.setOnClickListener(this.eyeProtectClickListener);

        // Must run after all the views above are found. adjustItemWidths must come last, because
        // it resizes the font items that initFontItems creates.
        loadSettings();
        this.initBlueFilter();
        this.initBrightness();
        this.initDefaultButton();
        this.initFontItems();
        this.adjustItemWidths();
    }

    /**
     * Maps a font action to the font name to store and logs an event for every font except the
     * system one. FONTSYSTEM, and any action not listed, keeps "normal". The name is saved only
     * when it is "normal" or when FontManager reports it as installed; otherwise the stored font
     * setting is left unchanged.
     */
    final void applyFont(ReaderAction action) {
        String fontName = "normal";
        switch (action) {
            case FONTSYSTEM:
                fontName = "normal";
                break;
            case FONTSONGDYNASTY:
                startTrackOnEvent("book_dis_sonFont", "");
                fontName = "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";
                break;
            case FONTPRINTED:
                startTrackOnEvent("book_dis_regFont", "");
                fontName = "\u6c49\u4eea\u6977\u4f53K Regular";
                break;
            case FONTGROUP:
                startTrackOnEvent("book_dis_optFont", "");
                fontName = "\u7fbf\u521b\u4f18\u5706K Regular";
                break;
            case FONTBLACK:
                startTrackOnEvent("book_dis_blkFont", "");
                fontName = "\u6c49\u4eea\u65d7\u9ed1-40K UltraLight";
                break;
        }
        if ("normal" == fontName || this.isFontInstalled(fontName)) {
            AppSettings.setFontName(fontName);
            AppSettings.save();
        }
        else {
            // 字体未安装时打开字体管理界面
            Intent intent = new Intent(context, FontManagement.class);
            // REORDER_TO_FRONT brings an existing font management activity forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    /**
     * A null name counts as not installed.
     */
    private boolean isFontInstalled(String fontName) {
        return fontName != null ? FontManager.getInstance().hasFont(fontName) : false;
    }

    /**
     * Stores the value as the screen-off timeout, saves it, and applies it at once through
     * BrightnessSettings with this context.
     */
    final void saveBrightnessLevel(int brightnessLevel)
    {
        AppSettings.setScreenOffTimeout(brightnessLevel);
        AppSettings.save();
        BrightnessSettings.setScreenOffTimeout(context, brightnessLevel);
    }
    
    /**
     * Maps the stored timeout to one of five radios. -1 and Integer.MAX_VALUE both pick the first,
     * and any value not listed falls back to the second, e.g. 120000 selects bright2Radio.
     */
    private void syncScreenTimeoutRadio()
    {
        switch (AppSettings.getScreenOffTimeout())
        {
            case -1: case Integer.MAX_VALUE:
                this.bright1Radio.setChecked(true);
                break;
            case 60000:
                this.bright2Radio.setChecked(true);
                break;
            case 180000:
                this.bright3Radio.setChecked(true);
                break;
            case 300000:
                this.bright4Radio.setChecked(true);
                break;
            case 600000:
                this.bright5Radio.setChecked(true);
                break;
            default:
                this.bright2Radio.setChecked(true);
                break;
        }
    }

    /**
     * Stores a numeric flip mode: simulate 1, smooth 2, none 0. Translate keeps the starting value
     * 3, as does any action not listed. checkPageMode reads the same numbers back. Smooth is the
     * only choice that logs no event.
     */
    final void applyPageMode(ReaderAction action) {
        int pageMode = 3;
        switch (action) {
            case FLIPSIMULATE:
                startTrackOnEvent("book_dis_sumFlip", "");
                pageMode = 1;
                break;
            case FLIPTRANSLATE:
                startTrackOnEvent("book_dis_traFlip", "");
                break;
            case FLIPNONE:
                startTrackOnEvent("book_dis_noFlip", "");
                pageMode = 0;
                break;
            case FLIPSMOOTH:
                pageMode = 2;
                break;
        }
        AppSettings.setPageFlipMode(pageMode);
        AppSettings.save();
    }

    /**
     * A mode outside 0 to 3 leaves every radio as it is.
     */
    public void checkPageMode(int pageMode) {
        switch (pageMode) {
            case 3:
                this.translateRadio.setChecked(true);
                break;
            case 0:
                this.noneRadio.setChecked(true);
                break;
            case 2:
                this.smoothRadio.setChecked(true);
                break;
            case 1:
                this.simulateRadio.setChecked(true);
                break;
        }
    }

    /** 初始化蓝光滤镜百分比控件 */
    private void initBlueFilter(){
        blueFilterPercent = (TextView) findViewById(R.id.eye_protection_blue_filter_percent);
        blueFilterSeekBar = (SeekBar) findViewById(R.id.eye_protection_setting_seekbar_blue_filter);
        int percent = AppSettings.getBlueFilterPercent();
        // Progress and label are set before the listener is attached, so this start-up value never
        // reaches the listener.
        blueFilterSeekBar.setProgress(percent);
        blueFilterPercent.setText(""+percent+"%");
        blueFilterSeekBar.setOnSeekBarChangeListener(new BlueFilterSeekBarListener(this));
    }

    /** 初始化亮度百分比控件 */
    private void initBrightness(){
        brightnessPercent = (TextView) findViewById(R.id.eye_protection_brightness_percent);
        brightnessSeekBar = (SeekBar)findViewById(R.id.eye_protection_setting_seekbar_brightness);
        int percent = AppSettings.getBrightnessPercent();
        // Same order as initBlueFilter: show the saved percent first, then attach the listener.
        brightnessSeekBar.setProgress(percent);
        brightnessPercent.setText(""+percent+"%");
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this));
    }
    /** 初始化恢复默认设置控件 */
    private void initDefaultButton(){
        RelativeLayout defaultButton = (RelativeLayout)findViewById(R.id.default_Setting);
        defaultButton.setOnClickListener(new DefaultSettingClickListener(this));
    }

    /**
     * Resets the bars to 40 and 30, then stores the matching percents, two fixed color values, and
     * a color temperature and night-mode level that ReaderSettings derives from the same 40 and
     * 30. The listeners are already attached, so each setProgress notifies them with fromUser
     * false if the value changes.
     */
    final void restoreDefaults() {
        blueFilterSeekBar.setProgress(40);
        brightnessSeekBar.setProgress(30);
        AppSettings.setBlueFilterColor(1291845632);
        AppSettings.setBrightnessColor(452931584);
        AppSettings.setBlueFilterPercent(40);
        AppSettings.setBrightnessPercent(30);
        AppSettings.setColorTemperature(ReaderSettings.getInstance().calcColorTemperature(40));
        AppSettings.setNightModeLevel(ReaderSettings.getInstance().calcNightModeLevel(30));
    }

    /**
     * Reads each current value once into the saved fields and copies it into the original fields,
     * so both sets start equal.
     */
    private void loadSettings() {
        savedVolumeFlip = AppSettings.isEyeProtectionOn();
        savedTextSpacing = AppSettings.getTextSpacing();
        savedTextSize = AppSettings.getFontSize();
        savedBlueFilter = AppSettings.getBlueFilterPercent();
        savedBrightness = AppSettings.getBrightnessPercent();
        originalVolumeFlip = savedVolumeFlip;
        originalTextSpacing = savedTextSpacing;
        originalTextSize = savedTextSize;
        originalBlueFilter = savedBlueFilter;
        originalBrightness = savedBrightness;
    }

    /**
     * Items are added as system, black, song, printed, group. All five share fontClickListener, a
     * field initializer declared below that is already set by the time onCreate runs.
     */
    private void initFontItems() {
        this.fontContainer = (LinearLayout) this.findViewById(R.id.font_item_container);
        this.systemFontItem = new FontItemView(context, 0, 0);
        this.songFontItem = new FontItemView(context, 1, 1);
        this.printedFontItem = new FontItemView(context, 1, 2);
        this.groupFontItem = new FontItemView(context, 2, 3);
        this.blackFontItem = new FontItemView(context, 1, 4);
        this.fontContainer.addView(this.systemFontItem);
        this.fontContainer.addView(this.blackFontItem);
        this.fontContainer.addView(this.songFontItem);
        this.fontContainer.addView(this.printedFontItem);
        this.fontContainer.addView(this.groupFontItem);
        this.systemFontItem.setTag(ReaderAction.FONTSYSTEM);
        this.songFontItem.setTag(ReaderAction.FONTSONGDYNASTY);
        this.printedFontItem.setTag(ReaderAction.FONTPRINTED);
        this.groupFontItem.setTag(ReaderAction.FONTGROUP);
        this.blackFontItem.setTag(ReaderAction.FONTBLACK);
        this.systemFontItem.setOnClickListener(fontClickListener);
        this.songFontItem.setOnClickListener(fontClickListener);
        this.printedFontItem.setOnClickListener(fontClickListener);
        this.groupFontItem.setOnClickListener(fontClickListener);
        this.blackFontItem.setOnClickListener(fontClickListener);
        nameFontItem(systemFontItem, R.string.font_manage_name_default);
        nameFontItem(songFontItem, R.string.plug_in_name_0301_song);
        nameFontItem(printedFontItem, R.string.plug_in_name_0302_kaiti);
        nameFontItem(groupFontItem, R.string.plug_in_name_0303_yuanti);
        nameFontItem(blackFontItem, R.string.plug_in_name_0304_hei);
    }

    /**
     * Every FontItemView must contain a font_item_name_text view, or the lookup returns null.
     */
    private static void nameFontItem(FontItemView item, int nameId) {
        ((TextView) item.findViewById(R.id.font_item_name_text)).setText(nameId);
    }

    /**
     * Takes the screen width minus twice a side margin and splits it four ways for the page-mode
     * radios and five ways for the font and timeout items. Example: 1080 pixels with a 30-pixel
     * margin leaves 1020, giving 255 per page-mode radio and 204 per font or timeout item. It runs
     * from onCreate before the first layout pass, so editing the LayoutParams in place is picked
     * up.
     */
    private void adjustItemWidths() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int fixedWidth = metrics.widthPixels
                - context.getResources().getDimensionPixelSize(R.dimen.mnPaper_light_marginLeft) * 2;
        this.smoothRadio.getLayoutParams().width = fixedWidth / 4;
        this.simulateRadio.getLayoutParams().width = fixedWidth / 4;
        this.translateRadio.getLayoutParams().width = fixedWidth / 4;
        this.noneRadio.getLayoutParams().width = fixedWidth / 4;
        this.systemFontItem.getLayoutParams().width = fixedWidth / 5;
        this.songFontItem.getLayoutParams().width = fixedWidth / 5;
        this.printedFontItem.getLayoutParams().width = fixedWidth / 5;
        this.groupFontItem.getLayoutParams().width = fixedWidth / 5;
        this.blackFontItem.getLayoutParams().width = fixedWidth / 5;
        this.bright1Radio.getLayoutParams().width = fixedWidth / 5;
        this.bright2Radio.getLayoutParams().width = fixedWidth / 5;
        this.bright3Radio.getLayoutParams().width = fixedWidth / 5;
        this.bright4Radio.getLayoutParams().width = fixedWidth / 5;
        this.bright5Radio.getLayoutParams().width = fixedWidth / 5;
    }

    private View.OnClickListener fontClickListener = new FontClickListener(this);

    /**
     * Registers the font folder with FontManager, then passes each item whether its font name is a
     * key in the loaded fonts map to setTextHidden; the system item always gets true. It marks as
     * selected the item whose name equals the stored font name, using the same strings applyFont
     * stores.
     */
    public void refreshFontItems() {
        FontManager.getInstance().addFontDirectory("/sdcard/com.norvovik.client/Fonts/");
        Map fonts = FontManager.getInstance().getFonts();
        systemFontItem.setTextHidden(true);
        songFontItem.setTextHidden(fonts.containsKey("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular"));
        printedFontItem.setTextHidden(fonts.containsKey("\u6c49\u4eea\u6977\u4f53K Regular"));
        groupFontItem.setTextHidden(fonts.containsKey("\u7fbf\u521b\u4f18\u5706K Regular"));
        blackFontItem.setTextHidden(fonts.containsKey("\u6c49\u4eea\u65d7\u9ed1-40K UltraLight"));
        String savedFontName = AppSettings.getFontName();
        this.systemFontItem.setSelectedState("normal".equals(savedFontName));
        this.songFontItem.setSelectedState("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular".equals(savedFontName));
        this.printedFontItem.setSelectedState("\u6c49\u4eea\u6977\u4f53K Regular".equals(savedFontName));
        this.groupFontItem.setSelectedState("\u7fbf\u521b\u4f18\u5706K Regular".equals(savedFontName));
        this.blackFontItem.setSelectedState("\u6c49\u4eea\u65d7\u9ed1-40K UltraLight".equals(savedFontName));
    }

    @Override
    public void clear() {
        super.clear();
        // The field is nulled after unregistering, so a second clear skips this step; any
        // exception from unregistering is printed and ignored.
        if (settingsReceiver != null) {
            try {
                unregisterReceiver(settingsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            settingsReceiver = null;
        }
        // Drops every view reference so the finished activity's views can be collected.
        context = null;
        rootView = null;
        backButton = null;
        fontContainer = null;
        systemFontItem = null;
        songFontItem = null;
        printedFontItem = null;
        groupFontItem = null;
        blackFontItem = null;
        flipLayout = null;
        pageModeGroup = null;
        smoothRadio = null;
        simulateRadio = null;
        translateRadio = null;
        noneRadio = null;
        brightnessGroup = null;
        bright1Radio = null;
        bright2Radio = null;
        bright3Radio = null;
        bright4Radio = null;
        bright5Radio = null;
        volumeFlipCheckBox = null;
        eyeProtectCheckBox = null;
        blueFilterSeekBar = null;
        brightnessSeekBar = null;
        blueFilterPercent = null;
        brightnessPercent = null;
    }
}
