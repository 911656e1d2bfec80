/*
 * Builds the reader's indicator bar by inflating one of two layouts into this RelativeLayout and
 * caching its child views in fields that subclasses and the package's listener classes use. The
 * constructor calls initViews. It picks either the progress and chapter layout or the
 * display-settings layout (format, page mode, theme, brightness, eye protection), tags each
 * control with a DisplayFormat value and attaches the shared listener instances. It then calls the
 * subclass hook applyMode and applyColors. At runtime updateTipPosition moves the drag tip over
 * currentSeekBar, while showNavigationButton and checkThemeButton update the cached controls.
 * updateTipPosition and applyColors return early under the same simple-mode and reader check,
 * because the settings layout leaves the views they use unassigned.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.DisplayFormat;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.norvovik.client.R;

/**
 * Abstract base whose only abstract member, applyMode, is invoked from the constructor. The
 * package-private fields and checkThemeButton are reachable from the listener classes in this
 * package, each of which receives this bar when it is created.
 */
public abstract class AbsScrollableIndicatorBar extends RelativeLayout {

    /**
     * 日志标签
     */
    protected final String tagName = "ScrollableIndicatorBar";
    
    protected ModeHolder modeHolder = null;
    
    protected int indicatorOffset;

    /**
     * 悬浮菜单布局
     */
    protected RelativeLayout floatMenuLayout;
    
    /**
     * 背景布局
     */
    protected RelativeLayout backgroundLayout;

    /**
     * seekBar布局
     */
    protected RelativeLayout seekBarLayout;

    /**
     * 当前时间文字
     */
    protected TextView currentTimeText;

    /**
     * 总时间文字
     */
    protected TextView totalTimeText;

    /**
     * 阅读器漫画/图书/畅听SeekBar
     */
    protected SeekBar seekControlSeekBar;

    /**
     * 阅读器亮度调节SeekBar的布局
     */
    protected RelativeLayout lightSeekBarLayout;

    /**
     * 阅读器亮度调节文字
     */
    protected TextView lightText;

    /**
     * 阅读器减小亮度按钮图标
     */
    protected ImageView decreaseLightIcon;

    /**
     * 阅读器增大亮度按钮图标
     */
    protected ImageView increaseLightIcon;

    /**
     * 阅读器亮度调节SeekBar
     */
    protected SeekBar lightControlSeekBar;

    /**
     * 阅读器设置界面的亮度调节SeekBar
     */
    protected SeekBar lightSeekBar;

    /**
     * 当前seekBar
     */
    protected SeekBar currentSeekBar;

    /**
     * 标题栏布局
     */
    protected LinearLayout localBookTitleLayout;

    /**
     * 前一章节按钮
     */
    protected Button prevChapterBtn;

    /**
     * 后一章节按钮
     */
    protected Button nextChapterBtn;

    /**
     * 标题文字
     */
    public TextView titleText;

    /**
     * 底部下划线
     */
    protected ImageView bottomLine;
    
    /**
     * 畅听辅助Activity布局
     */
    protected RelativeLayout listeningTitleLayout;

    /**
     * 畅听辅助ActivityTitle
     */
    public TextView listeningTitleText;
    
    /**
     * 显示页码的TextView
     */
    protected TextView listeningPageText;
    
    /**
     * 漫画TextView的布局
     */
    protected RelativeLayout comicIndicatorBar;
    
    /**
     * 显示页码的TextView
     */
    protected TextView comicPageText;
    
    /**
     * 显示标题
     */
    protected TextView comicTitleText;
    
    /**
     * 前一章按钮
     */
    protected Button prevChapterButton;
    
    /**
     * 后一章按钮
     */
    protected Button nextChapterButton;
    
    /**
     * 设置字体大小的布局
     */
    protected RelativeLayout fontSizeLayout;
    
    /**
     * 字体大小TextView
     */
    protected TextView fontSizeText;
    
    /**
     * 减少字体
     */
    protected ImageButton decreaseFontButton;
    
    /**
     * 增加字体
     */
    protected ImageButton increaseFontButton;
    
    /**
     * 拖动seekbar时，上面的提示文字
     */
    public TextView tipsText;
    
    /**
     * 阅读器控件监听器
     */
    public ReaderWidgetListener statusListener;
    
    /**
     * 漫画/图书阅读辅助栏长度
     */
    protected int barWidth;

    /**
     * SeekBar最大进度
     */
    protected int maxProgress = 0;

    /**
     * 上下文
     */    
    protected Context context;
    
    /**
     * 是否精简模式
     */
    protected boolean isSimpleMode = false;

    /**
     * 亮度提示文字的TextView
     */
    protected TextView lightLabelText;
    
    /**
     * 格式RadioGroup
     */
    private RadioGroup formatGroup;
    
    /**
     * 标准格式RadioButton
     */
    RadioButton formatStandardButton;
    
    /**
     * 紧凑格式RadioButton
     */
    RadioButton formatCompactButton;
    
    /**
     * 宽松格式RadioButton
     */
    RadioButton formatLooseButton;
    
    /**
     * 翻页模式RadioGroup
     */
    private RadioGroup pageModeGroup;
    
    /**
     * 平滑翻页RadioButton
     */
    RadioButton pageModeSmoothButton;
    
    /**
     * 仿真翻页RadioButton
     */
    RadioButton pageModeSimulateButton;
    
    /**
     * 平移翻页RadioButton
     */
    RadioButton pageModeTranslateButton;
    
    /**
     * 无动画翻页RadioButton
     */
    RadioButton pageModeNoneButton;
    
    /**
     * 亮白阅读模式RadioButton
     */
    private RadioButton themeWhiteButton;
    
    /**
     * 护眼阅读模式RadioButton
     */
    private RadioButton themeGreenButton;
    
    /**
     * 羊皮纸阅读模式RadioButton
     */
    private RadioButton themeSheepskinButton;
    
    /**
     * 粉色阅读模式RadioButton
     */
    private RadioButton themePinkButton;
    
    /**
     * 黑夜阅读模式RadioButton
     */
    private RadioButton themeDarkButton;
    
    /**
     * 章节跳转和字体大小按钮点击监听器
     */
    private View.OnClickListener clickListener = new IndicatorClickListener(this);
    
    /**
     * 参数修改监听器
     */
    private RadioGroup.OnCheckedChangeListener formatChangeListener = new FormatRadioListener(this);
    
    /**
     * 参数修改监听器
     */
    private RadioGroup.OnCheckedChangeListener pageModeChangeListener = new PageModeRadioListener(this);

    /**
     * 参数修改监听器
     */
    private View.OnClickListener themeClickListener = new ThemeClickListener(this);
    
    /**
     * 构造函数
     * @param context 上下文
     * @param attrs  属性
     */
    public AbsScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // This runs after super() returns and after this class's field initializers, so the four
        // listener fields already exist when initViews attaches them. Subclass field initializers
        // have not run yet, so applyMode, reached from here, sees subclass fields at their
        // defaults.
        this.initViews();
    }

    /**
     * 初始化各个控件
     */
    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // && binds tighter than ||, so this reads (context is neither BookReader nor
        // LocalBookReader) || !isSimpleMode. The settings layout is used only for a BookReader or
        // LocalBookReader context while isSimpleMode is true. The flag is read at construction
        // time, before any subclass code has run.
        if (!(this.context instanceof BookReader) && !(this.context instanceof LocalBookReader) || !isSimpleMode) {
            // Inflating with this as the root attaches the layout's views as children, which is
            // what lets the findViewById calls below resolve them.
            mInflater.inflate(R.layout.scrollable_indicatorbar, this);
            
            this.floatMenuLayout = (RelativeLayout) this.findViewById(R.id.floatmenulayout);

            this.backgroundLayout = (RelativeLayout) this.findViewById(R.id.background_layout);
            
            this.seekBarLayout = (RelativeLayout) this.findViewById(R.id.seekbar_layout);

            this.currentTimeText = (TextView) this.findViewById(R.id.currenttime);

            this.totalTimeText = (TextView) this.findViewById(R.id.totaltime);

            this.seekControlSeekBar = (SeekBar) this.findViewById(R.id.seek_control_panel_seekbar);

            this.lightSeekBarLayout = (RelativeLayout) this.findViewById(R.id.reader_light_seekbar_layout);

            this.lightText = (TextView) this.findViewById(R.id.bookreader_light);

            this.decreaseLightIcon = (ImageView) this.findViewById(R.id.decrease_light);

            this.increaseLightIcon = (ImageView) this.findViewById(R.id.increase_light);

            this.lightControlSeekBar = (SeekBar) this.findViewById(R.id.light_control_seekbar);

            //本地书标题栏
            this.localBookTitleLayout = (LinearLayout) this.findViewById(R.id.localbook_indicatorbar_title);

            this.prevChapterBtn = (Button) this.findViewById(R.id.prechapter_button);

            this.nextChapterBtn = (Button) this.findViewById(R.id.nextchapter_button);

            this.titleText = (TextView) this.findViewById(R.id.title_text);
            
            this.bottomLine = (ImageView) this.findViewById(R.id.bottombar_line_h);
            
            //畅听辅助阅读界面
            this.listeningTitleLayout = (RelativeLayout) this.findViewById(R.id.listening_indicatorbar_title);
            
            this.listeningTitleText = (TextView) this.findViewById(R.id.title_text_listening);
            
            this.listeningPageText = (TextView) this.findViewById(R.id.page_text_listening);
            
            this.comicIndicatorBar = (RelativeLayout) this.findViewById(R.id.comic_indicatorbar_title);

            this.comicPageText = (TextView) this.findViewById(R.id.comic_page_text);

            this.comicTitleText = (TextView) this.findViewById(R.id.comic_title_text);
            
            this.prevChapterButton = (Button) this.findViewById(R.id.pre_chapter_button);

            this.nextChapterButton = (Button) this.findViewById(R.id.next_chapter_button);
            
            this.fontSizeLayout = (RelativeLayout) this.findViewById(R.id.reader_display_font_layout);
            
            this.fontSizeText = (TextView) this.findViewById(R.id.bookreader_font_size);
            
            // This uses the same id as lightText, so lightLabelText and lightText hold the same
            // TextView.
            this.lightLabelText = (TextView) this.findViewById(R.id.bookreader_light);
            
            this.decreaseFontButton = (ImageButton) this.findViewById(R.id.reader_decrease_font);
            
            this.increaseFontButton = (ImageButton) this.findViewById(R.id.reader_increase_font);
            
            this.tipsText = (TextView) this.findViewById(R.id.seekbar_tips_text);
            
            // Full mode shows the progress seek bar, title and chapter buttons. The else branch
            // hides those and shows the brightness and font-size controls instead.
            if (!isSimpleMode) {
                ViewGroup.LayoutParams textParams = backgroundLayout.getLayoutParams();
                // The division binds only to the button height, so the result is scrollbar height
                // minus half the button height, e.g. 120px - 40px/2 = 100px, truncated to int
                // after the subtraction.
                textParams.height = (int) (this.getResources().getDimension(R.dimen.comic_reader_scrollbar_height) - this
                        .getResources().getDimension(R.dimen.reader_scrollbar_button_height) / 2);
                backgroundLayout.setLayoutParams(textParams);

                this.seekBarLayout.setVisibility(VISIBLE);
                this.localBookTitleLayout.setVisibility(VISIBLE);
                this.bottomLine.setVisibility(VISIBLE);
                this.lightSeekBarLayout.setVisibility(GONE);
                this.fontSizeLayout.setVisibility(GONE);
                this.listeningTitleLayout.setVisibility(GONE);
                // updateTipPosition measures currentSeekBar, so it must point at the bar that is
                // visible in this mode.
                this.currentSeekBar = this.seekControlSeekBar;
                
                // maxProgress is cached once here; a later setMax on the seek bar does not update
                // it.
                this.maxProgress = this.currentSeekBar.getMax();

                // Explicit left and right padding from dimension resources, with zero top and
                // bottom, is applied only when the API level is exactly 7; other levels keep the
                // bar's existing padding.
                if (Build.VERSION.SDK_INT == 7) {
                    currentSeekBar.setPadding((int) this.getResources()
                            .getDimension(R.dimen.seek_bar_padding_left), 0, (int) this.getResources().getDimension(
                            R.dimen.seek_bar_padding_right), 0);
                }

                //阅读器上下章设置
                this.prevChapterBtn.setTag(DisplayFormat.PREBUTTON);
                this.nextChapterBtn.setTag(DisplayFormat.NEXTBUTTON);

                // Both chapter buttons share one clickListener instance, so the tags set just
                // above are what tell the two apart.
                this.nextChapterBtn.setOnClickListener(clickListener);
                this.prevChapterBtn.setOnClickListener(clickListener);

            }
            else {
                //阅读器入口标示栏设置
                if(null != this.floatMenuLayout)
                {
                    // floatMenuLayout is treated as optional. Every other view used in this branch
                    // must exist in the layout, or the calls below throw NullPointerException.
                    ViewGroup.LayoutParams textParams = floatMenuLayout.getLayoutParams();
                    // In this mode floatMenuLayout is resized to a fixed dimension, whereas full
                    // mode adjusts backgroundLayout instead.
                    textParams.height = (int)this.getResources().getDimension(R.dimen.comic_reader_scrollbar_height_lighting);
                    floatMenuLayout.setLayoutParams(textParams);
                }
                this.seekBarLayout.setVisibility(GONE);
                this.localBookTitleLayout.setVisibility(GONE);
                this.bottomLine.setVisibility(GONE);
                this.lightSeekBarLayout.setVisibility(VISIBLE);
                this.fontSizeLayout.setVisibility(VISIBLE);
                this.listeningTitleLayout.setVisibility(GONE);
                // The brightness bar becomes currentSeekBar, so tip positioning and maxProgress
                // follow the light control in this mode.
                this.currentSeekBar = this.lightControlSeekBar;
                
                this.maxProgress = this.currentSeekBar.getMax();

                if (Build.VERSION.SDK_INT == 7) {
                    currentSeekBar.setPadding((int) this.getResources()
                            .getDimension(R.dimen.seek_bar_padding_left), 0, (int) this.getResources().getDimension(
                            R.dimen.seek_bar_padding_right), 0);
                }
                //字体大小设置
                this.decreaseFontButton.setTag(DisplayFormat.DECREASEBUTTON);
                this.increaseFontButton.setTag(DisplayFormat.INCREASEBUTTON);
                
                // The font buttons reuse clickListener. Their DECREASEBUTTON and INCREASEBUTTON
                // tags distinguish them from the chapter buttons wired in the other branch.
                this.decreaseFontButton.setOnClickListener(clickListener);
                this.increaseFontButton.setOnClickListener(clickListener);
               
            }
        }
        else {
            // In the settings layout only the fields assigned in this branch are set. The title,
            // tips, chapter and font fields stay null, which is why updateTipPosition and
            // applyColors return early in this configuration.
            mInflater.inflate(R.layout.reader_display_setting_layout, this);

            //阅读器设置界面设置
            this.formatGroup = (RadioGroup) this.findViewById(R.id.reader_display_setting_format_group);

            this.formatStandardButton = (RadioButton) this
                    .findViewById(R.id.reader_display_setting_format_standard);

            this.formatCompactButton = (RadioButton) this.findViewById(R.id.reader_display_setting_format_compact);

            this.formatLooseButton = (RadioButton) this.findViewById(R.id.reader_display_setting_format_loose);

            this.pageModeGroup = (RadioGroup) this.findViewById(R.id.reader_display_setting_pagemode_group);

            this.pageModeSmoothButton = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_smooth);

            this.pageModeSimulateButton = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_simulate);

            this.pageModeTranslateButton = (RadioButton) this
                    .findViewById(R.id.reader_display_setting_pagemode_translate);

            this.pageModeNoneButton = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_none);

            this.themeWhiteButton = (RadioButton) this.findViewById(R.id.reader_display_setting_theme_white);

            this.themeGreenButton = (RadioButton) this.findViewById(R.id.reader_display_setting_theme_green);

            this.themeSheepskinButton = (RadioButton) this.findViewById(R.id.reader_display_setting_theme_sheepskin);

            this.themePinkButton = (RadioButton) this.findViewById(R.id.reader_display_setting_theme_pink);

            this.themeDarkButton = (RadioButton) this.findViewById(R.id.reader_display_setting_theme_dark);

            this.lightSeekBarLayout = (RelativeLayout) this.findViewById(R.id.reader_light_seekbar_layout);

            this.lightText = (TextView) this.findViewById(R.id.bookreader_light);

            this.decreaseLightIcon = (ImageView) this.findViewById(R.id.decrease_light);

            this.increaseLightIcon = (ImageView) this.findViewById(R.id.increase_light);

            this.lightSeekBar = (SeekBar) this.findViewById(R.id.light_control_seekbar);

            // Here currentSeekBar points at lightSeekBar. lightControlSeekBar is not assigned, and
            // maxProgress keeps its initial 0 in this layout.
            this.currentSeekBar = this.lightSeekBar;

            if (Build.VERSION.SDK_INT == 7) {
                this.currentSeekBar.setPadding((int) this.getResources()
                        .getDimension(R.dimen.seek_bar_padding_left), 0, (int) this.getResources().getDimension(
                        R.dimen.seek_bar_padding_right), 0);
            }

            //阅读器设置界面设置
            this.formatStandardButton.setTag(DisplayFormat.FORMATSTANDARD);
            this.formatCompactButton.setTag(DisplayFormat.FORMATCOMPACT);
            this.formatLooseButton.setTag(DisplayFormat.FORMATLOOSE);

            // The tags pair every option button with its DisplayFormat constant, the same
            // mechanism the other branch uses for the chapter and font buttons.
            this.pageModeSimulateButton.setTag(DisplayFormat.FLIPSIMULATE);
            this.pageModeSmoothButton.setTag(DisplayFormat.FLIPSMOOTH);
            this.pageModeTranslateButton.setTag(DisplayFormat.FLIPTRANSLATE);
            this.pageModeNoneButton.setTag(DisplayFormat.FLIPNONE);

            this.themeWhiteButton.setTag(DisplayFormat.THEMEWHITE);
            this.themeGreenButton.setTag(DisplayFormat.THEMEGREEN);
            this.themeSheepskinButton.setTag(DisplayFormat.THEMESHEEPSKIN);
            this.themePinkButton.setTag(DisplayFormat.THEMEPINK);
            this.themeDarkButton.setTag(DisplayFormat.THEMEDARK);

            // Format and page mode report through RadioGroup check changes, while the five theme
            // buttons each get the same click listener. checkThemeButton sets their checked states
            // one by one.
            this.formatGroup.setOnCheckedChangeListener(formatChangeListener);
            this.pageModeGroup.setOnCheckedChangeListener(pageModeChangeListener);
            this.themeWhiteButton.setOnClickListener(themeClickListener);
            this.themeGreenButton.setOnClickListener(themeClickListener);
            this.themeSheepskinButton.setOnClickListener(themeClickListener);
            this.themePinkButton.setOnClickListener(themeClickListener);
            this.themeDarkButton.setOnClickListener(themeClickListener);

            //护眼模式设置
            LinearLayout eye_protect_layout = (LinearLayout) this.findViewById(R.id.reader_display_setting_eye_protection_layout);
            ImageView eye_protect_img = (ImageView) this.findViewById(R.id.reader_display_setting_eye_protection);
            // The icon reflects the eye-protection setting read once at inflation. The toggle
            // listener is given this same ImageView.
            if(AppSettings.isEyeProtectionOn()){
                //打开
                eye_protect_img.setBackgroundResource(R.drawable.eye_protection_open);
            }else{
                //关闭
                eye_protect_img.setBackgroundResource(R.drawable.eye_protection_close);
            }
            eye_protect_layout.setOnClickListener(new EyeProtectionToggleListener(this, eye_protect_img));
            // Short and long presses on the whole row go to separate listeners, and both hold a
            // reference to this bar.
            eye_protect_layout.setOnLongClickListener(new EyeProtectionLongClickListener(this));
        }
       
        // This runs for either layout once every field for that layout is assigned. Because
        // applyMode is abstract, the call dispatches to the subclass.
        this.applyMode(isSimpleMode);
        this.applyColors();
    }

    /**
     * 应用Simple Mode模式
     * @param isSimpleMode 是否简单模式
     */
    protected abstract void applyMode(boolean isSimpleMode);
    
    /**
     * 根据SeekBar的progress和左边距离更新Tip位置
     * @param progress 当前seekBar位置
     * @param marginLeftSeek SeekBar拖动块左边距与SeekBar左边距距离
     */
    public final void updateTipPosition(int progress, int marginLeftSeek) {

        // Returns early for the settings layout, where tipsText and the indicator fields used
        // below were never assigned.
        if (this.isSimpleMode && (this.context instanceof BookReader || this.context instanceof LocalBookReader)) {
            return;
        }
        int padding = Math.round(this.currentSeekBar.getPaddingLeft());

        // The usable track width subtracts the left padding twice, treating the right padding as
        // equal to it.
        final int seekBarWidth = this.currentSeekBar.getWidth() - 2 * padding;

        final int TipWidth = this.tipsText.getWidth();

        // The thumb's x position is the progress fraction of the track plus the left padding,
        // shifted left by half the tip width to centre it and then by marginLeftSeek. For example:
        // width 500 and padding 20 give a track of 460; progress 50 of max 100 with a tip 60 wide
        // and marginLeftSeek 10 gives 230 + 20 - 30 + 10 = 230. The multiplication happens before
        // the integer division, and a getMax() of zero throws ArithmeticException.
        int margin = seekBarWidth * progress / this.currentSeekBar.getMax() + padding - TipWidth / 2 + marginLeftSeek;

        // This is the largest left margin that keeps the tip inside barWidth; with barWidth 600
        // and a tip 60 wide it is 540.
        int tempmax = barWidth - TipWidth;

        // 计算结果小于0或大于最大时移位到边界位置
        if(margin<0){
            margin = 0;
        }
        
        // The upper clamp runs last, so if barWidth is smaller than the tip width the margin ends
        // up negative.
        if (margin > tempmax) {
            margin = tempmax;
        }
        RelativeLayout.LayoutParams params = (LayoutParams) this.tipsText.getLayoutParams();

        // Only the left margin changes; the top, right and bottom margins are kept from the
        // current params.
        params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);

        this.tipsText.setLayoutParams(params);
        
        // 布局完成后再次设置提示位置
        this.post(new TipPositionRunnable(this, params));
    }
    
    /**
     * 显示跳转按钮
     * @param format 按钮类型
     */
    public void showNavigationButton(DisplayFormat format){
        // This only ever makes a button visible, never hides one. In simple mode nothing happens,
        // and formats other than PREBUTTON and NEXTBUTTON fall through the switch with no effect.
        if(!this.isSimpleMode){
            switch(format){
                case PREBUTTON:
                    this.prevChapterBtn.setVisibility(VISIBLE);
                    break;
                case NEXTBUTTON:
                    this.nextChapterBtn.setVisibility(VISIBLE);
                    break;
            }
        }
    }
    
    /**
     * 设置标题、提示和按钮的显示颜色
     */
    public void applyColors() {
        // Same guard as updateTipPosition: titleText, tipsText, the chapter buttons and
        // fontSizeText are assigned only in the indicator layout.
        if (this.isSimpleMode && (this.context instanceof BookReader || this.context instanceof LocalBookReader)) {
            return;
        }
        
        this.titleText.setTextColor(this.context.getResources().getColor(R.color.bookreader_title_color));
        this.tipsText.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.tip));
        this.prevChapterBtn.setTextColor(this.context.getResources().getColor(R.color.bookreader_title_color));
        this.nextChapterBtn.setTextColor(this.context.getResources().getColor(R.color.bookreader_title_color));
        this.fontSizeText.setTextColor(this.context.getResources().getColor(R.color.bookreader_title_color));
    }
    
    /**
     * 根据阅读模式改变阅读模式RadioButton选中状态
     * @param displayFormat 阅读模式
     */
    void checkThemeButton(DisplayFormat displayFormat){
        // All five states are set explicitly so that exactly one theme button ends up checked; any
        // other DisplayFormat leaves them unchanged. The buttons are assigned only in the settings
        // layout, so calling this otherwise throws NullPointerException.
        switch(displayFormat){
            case THEMEWHITE :
                this.themeWhiteButton.setChecked(true);
                this.themeGreenButton.setChecked(false);
                this.themeSheepskinButton.setChecked(false);
                this.themePinkButton.setChecked(false);
                this.themeDarkButton.setChecked(false);
                break;
            case THEMEGREEN :
                this.themeWhiteButton.setChecked(false);
                this.themeGreenButton.setChecked(true);
                this.themeSheepskinButton.setChecked(false);
                this.themePinkButton.setChecked(false);
                this.themeDarkButton.setChecked(false);
                break;
            case THEMESHEEPSKIN :
                this.themeWhiteButton.setChecked(false);
                this.themeGreenButton.setChecked(false);
                this.themeSheepskinButton.setChecked(true);
                this.themePinkButton.setChecked(false);
                this.themeDarkButton.setChecked(false);
                break;
            case THEMEPINK :
                this.themeWhiteButton.setChecked(false);
                this.themeGreenButton.setChecked(false);
                this.themeSheepskinButton.setChecked(false);
                this.themePinkButton.setChecked(true);
                this.themeDarkButton.setChecked(false);
                break;
            case THEMEDARK :
                this.themeWhiteButton.setChecked(false);
                this.themeGreenButton.setChecked(false);
                this.themeSheepskinButton.setChecked(false);
                this.themePinkButton.setChecked(false);
                this.themeDarkButton.setChecked(true);
                break;
        }
    }
    
}
