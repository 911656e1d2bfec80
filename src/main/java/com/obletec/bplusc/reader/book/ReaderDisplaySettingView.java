/*
 * Builds the reader's display settings panel: four page-format radio buttons, five theme items,
 * font size decrease and increase buttons, and an extra layout with its own click and touch
 * handlers. Each control carries a ReaderAction tag, and one click listener instance serves each
 * group. checkFormat and checkTheme clear their whole group before marking one, applySettings
 * restores the marks from stored numeric settings, and setButtonEnabled dims a font button that is
 * switched off. release drops the references and child views.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

import java.util.Map;

/**
 * <p>Title: ReaderDisplaySettingView</p>
 * <p>Description: 显示设置主面板</p>
 *
 */
public class ReaderDisplaySettingView extends RelativeLayout {

    /** Set when the font-size panel is to open again on the next press of its button. */
    public static boolean reopenFontSize;

    /**
     * Set by setListener; null before that and after release.
     */
    protected ReaderSettingsListener listener;
    private ImageButton decreaseFontButton;
    private ImageButton increaseFontButton;
    private RadioButton formatStandardButton;
    private RadioButton formatCompactButton;
    private RadioButton formatLooseButton;
    private RadioButton formatUserDefinedButton;
    private ThemeItem themeWhite;
    private ThemeItem themeGreen;
    private ThemeItem themeSheepskin;
    private ThemeItem themePink;
    private ThemeItem themeDark;
    /**
     * Both font buttons share this one instance, each tagged with its ReaderAction in initViews.
     */
    private View.OnClickListener fontClickListener = new DocumentOpener(this);
    // 公共点击事件处理
    private View.OnClickListener themeClickListener = new ReaderLoginGate(this);
    /**
     * Shared by all four format buttons, which differ only in their ReaderAction tags.
     */
    private View.OnClickListener formatClickListener = new FormatButtonListener(this);
    View moreLayout;
    Context context;

    public ReaderDisplaySettingView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        initViews();
    }

    public ReaderDisplaySettingView(Context c) {
        super(c);
        context = c;
        initViews();
    }

    /**
     * The listener fields are created before any constructor body runs, so they already exist when
     * initViews attaches them.
     */
    private void initViews(){

        // 加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reader_display_setting_layout, this);
        moreLayout = findViewById(R.id.reader_display_setting_more_layout);

        // 设置4种页边距 5 种主题配色
        formatStandardButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);
        formatCompactButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
        formatLooseButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);
        formatUserDefinedButton = (RadioButton) findViewById(R.id.reader_display_setting_format_user_defined);
        themeWhite = (ThemeItem) findViewById(R.id.reader_display_setting_theme_white);
        // Indices 0 to 4 follow the order white, green, sheepskin, pink, dark, the same numbers
        // applySettings maps back to themes.
        themeWhite.setThemeIndex(0);
        themeGreen = (ThemeItem) findViewById(R.id.reader_display_setting_theme_green);
        themeGreen.setThemeIndex(1);
        themeSheepskin = (ThemeItem) findViewById(R.id.reader_display_setting_theme_sheepskin);
        themeSheepskin.setThemeIndex(2);
        themePink = (ThemeItem) findViewById(R.id.reader_display_setting_theme_pink);
        themePink.setThemeIndex(3);
        themeDark = (ThemeItem) findViewById(R.id.reader_display_setting_theme_dark);
        themeDark.setThemeIndex(4);

        formatStandardButton.setTag(ReaderAction.FORMATSTANDARD);
        formatCompactButton.setTag(ReaderAction.FORMATCOMPACT);
        formatLooseButton.setTag(ReaderAction.FORMATLOOSE);
        formatUserDefinedButton.setTag(ReaderAction.FORMATUSERDEFINED);
        // 事件渲染不同的4种页边距
        formatStandardButton.setOnClickListener(formatClickListener);
        formatCompactButton.setOnClickListener(formatClickListener);
        formatLooseButton.setOnClickListener(formatClickListener);
        formatUserDefinedButton.setOnClickListener(formatClickListener);

        themeWhite.setTag(ReaderAction.THEMEWHITE);
        themeGreen.setTag(ReaderAction.THEMEGREEN);
        themeSheepskin.setTag(ReaderAction.THEMESHEEPSKIN);
        themePink.setTag(ReaderAction.THEMEPINK);
        themeDark.setTag(ReaderAction.THEMEDARK);
        //事件渲染不同的5种主题
        themeWhite.setOnClickListener(themeClickListener);
        themeGreen.setOnClickListener(themeClickListener);
        themeSheepskin.setOnClickListener(themeClickListener);
        themePink.setOnClickListener(themeClickListener);
        themeDark.setOnClickListener(themeClickListener);
        // The extra layout gets both a click listener and a touch listener, each holding this
        // view.
        moreLayout.setOnClickListener(new MoreLayoutClickListener(this));

        moreLayout.setOnTouchListener(new DisplaySettingTouchListener(this));
        // 注册事件
        decreaseFontButton = (ImageButton)findViewById(R.id.reader_decrease_font);
        increaseFontButton = (ImageButton)findViewById(R.id.reader_increase_font);
        decreaseFontButton.setTag(ReaderAction.DECREASEBUTTON);
        increaseFontButton.setTag(ReaderAction.INCREASEBUTTON);

        // 设置按钮
        decreaseFontButton.setOnClickListener(fontClickListener);
        increaseFontButton.setOnClickListener(fontClickListener);
    }

    public void setFonts(Map options) {
    }

    final void checkFormat(ReaderAction format) {
        // All four are cleared first so at most one stays checked; a ReaderAction that is not a
        // format leaves none checked.
        formatStandardButton.setChecked(false);
        formatCompactButton.setChecked(false);
        formatLooseButton.setChecked(false);
        formatUserDefinedButton.setChecked(false);

        // 根据页边距来切换界面
        switch(format){

            case FORMATCOMPACT:
                formatCompactButton.setChecked(true);
                break;

            case FORMATSTANDARD:
                formatStandardButton.setChecked(true);
                break;

            case FORMATLOOSE:
                formatLooseButton.setChecked(true);
                break;

            case FORMATUSERDEFINED:
                formatUserDefinedButton.setChecked(true);
                break;
        }
    }

    final void checkTheme(ReaderAction theme) {
        // Same pattern as checkFormat: all five are cleared, then at most one is marked.
        themeWhite.setThemeSelected( false);
        themeGreen.setThemeSelected(false);
        themeSheepskin.setThemeSelected( false);
        themePink.setThemeSelected(false);
        themeDark.setThemeSelected(false);
        switch(theme){
            case THEMEWHITE:
                themeWhite.setThemeSelected(true);
                break;
            case THEMEGREEN:
                themeGreen.setThemeSelected(true);
                break;
            case THEMESHEEPSKIN:
                themeSheepskin.setThemeSelected(true);
                break;
            case THEMEPINK:
                themePink.setThemeSelected(true);
                break;
            case THEMEDARK:
                themeDark.setThemeSelected(true);
                break;
        }

    }

    /**
     * The chosen font is gone: reading goes back to the system font.
     */
    public void resetFont() {
        // The change is written to storage at once through save.
        AppSettings.setFontName("normal");
        AppSettings.save();
    }

    public void setListener(ReaderSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Disabled buttons are drawn at alpha 62 of 255, about a quarter opacity, enabled ones fully
     * opaque; actions other than the two font buttons are ignored.
     */
    public void setButtonEnabled(ReaderAction action, boolean isEnabled){
        switch(action){
            case INCREASEBUTTON:
                increaseFontButton.setEnabled(isEnabled);
                if (isEnabled) {
                    increaseFontButton.getDrawable().setAlpha(255);
                } else{
                    increaseFontButton.getDrawable().setAlpha(62);
                }
                break;
            case DECREASEBUTTON:
                decreaseFontButton.setEnabled(isEnabled);
                if (isEnabled) {
                    decreaseFontButton.getDrawable().setAlpha(255);
                } else {
                    decreaseFontButton.getDrawable().setAlpha(62);
                }
                break;
        }
    }

    public void refreshView(){

    }

    // 书籍页边距和主题配色的恢复
    public void applySettings(int type,float fontSize,int pageSetting,int theme){

        // type 1 to 4 select compact, standard, loose and user defined; -1 picks the format from
        // fontSize; any other value falls back to user defined.
        switch(type){
            case 1:
                formatCompactButton.setChecked(true);
                break;
            case 2:
                formatStandardButton.setChecked(true);
                break;
            case 3:
                formatLooseButton.setChecked(true);
                break;
            case 4:
                formatUserDefinedButton.setChecked(true);
                break;
            case -1:
                // Compared with a tolerance of 1e-6: 1.34 gives standard, 1.14 compact, 1.54
                // loose, any other value user defined; 1.14f selects compact.
                if(Math.abs(fontSize-1.34f)<0.000001){
                    formatStandardButton.setChecked(true);
                    break;
                }
                else if(Math.abs(fontSize-1.14f)<0.000001){
                    formatCompactButton.setChecked(true);
                    break;
                }
                else if(Math.abs(fontSize-1.54f)<0.000001){
                    formatLooseButton.setChecked(true);
                    break;
                }
                else{
                    formatUserDefinedButton.setChecked(true);
                    break;
                }
            default:
                formatUserDefinedButton.setChecked(true);
                break;

        }
        // Values 0 to 4 follow the indices set in initViews; any other value leaves the theme
        // marks as they are.
        switch(theme){
            case 0:
                checkTheme(ReaderAction.THEMEWHITE);
                break;

            case 1:
                checkTheme(ReaderAction.THEMEGREEN);
                break;
            case 2:
                checkTheme(ReaderAction.THEMESHEEPSKIN);
                break;
            case 3:
                checkTheme(ReaderAction.THEMEPINK);
                break;
            case 4:
                checkTheme(ReaderAction.THEMEDARK);
                break;
        }
    }

    /**
     * Static, so it is shared by every instance of this panel.
     */
    public static boolean settingChanged = false;

    /**
     * Listener, context and child views are dropped, so the panel cannot be used afterwards.
     */
    public void release(){
        listener = null;
        context = null;
        if (decreaseFontButton != null) {
            decreaseFontButton.setBackgroundDrawable(null);
            decreaseFontButton.setImageDrawable(null);
            decreaseFontButton = null;
        }
        if (increaseFontButton != null) {
            increaseFontButton.setBackgroundDrawable(null);
            increaseFontButton.setImageDrawable(null);
            increaseFontButton = null;
        }
        if (formatStandardButton != null) {
            formatStandardButton.setBackgroundDrawable(null);
            formatStandardButton = null;
        }
        if (formatCompactButton != null) {
            formatCompactButton.setBackgroundDrawable(null);
            formatCompactButton = null;
        }
        if (formatLooseButton != null) {
            formatLooseButton.setBackgroundDrawable(null);
            formatLooseButton = null;
        }
        if (formatUserDefinedButton != null) {
            formatUserDefinedButton.setBackgroundDrawable(null);
            formatUserDefinedButton = null;
        }
        if (themeWhite != null) {
            themeWhite.setBackgroundDrawable(null);
            themeWhite = null;
        }
        if (themeGreen != null) {
            themeGreen.setBackgroundDrawable(null);
            themeGreen = null;
        }
        if (themeSheepskin != null) {
            themeSheepskin.setBackgroundDrawable(null);
            themeSheepskin = null;
        }
        if (themePink != null) {
            themePink.setBackgroundDrawable(null);
            themePink = null;
        }
        if (themeDark != null) {
            themeDark.setBackgroundDrawable(null);
            themeDark = null;
        }
        removeAllViews();
        setBackgroundDrawable(null);
    }


}
