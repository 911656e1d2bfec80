/*
 * Hosts the reading page: an inflated layout holding the page widget, two selection handles and a
 * share toolbar, wired to a layout engine that lays out and selects text. Building it with the
 * one-argument constructor loads the saved reading settings, fills any unset (-1) value with a
 * default, and pushes font, size, spacing and margins into the engine. The static init(Context) is
 * a separate step that rewrites those saved settings into a preset layout and saves them. Later
 * setters change one setting, re-run the engine's layout scale where margins are involved, and
 * some of them save to AppSettings. In selection mode, touches are routed to the engine; release()
 * tears the children down and nulls the fields.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.neusoft.html.LayoutView;
import com.neusoft.html.MebReadPannel;
import com.neusoft.html.SelectStatusNotify;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.reader.model.SelectedContent;
import com.neusoft.reader.ui.pageflip.PageFlipPage;
import com.norvovik.client.R;

/**
 * 显示图书内容的页面，包括页面内容、边栏文字、底栏文字等
 */
public class ContentDisplayView extends RelativeLayout {

    /** 背景样式 **/
    public int backgroundStyle;

    /** 背景序号 **/
    public int backgroundIndex;
    
    /** 字体大小 **/
    private int fontSize;

    /**
     * Screen metrics read once in init; the margin setters reuse its pixel size for the layout
     * scale, so they rely on init having run and release not having cleared it.
     */
    private DisplayMetrics displayMetrics;

    /** 图书页面显示view **/
    PageContentView contentView;

    /**
     * Must be an Activity in practice, since init casts it to read the window's display metrics;
     * cleared in release.
     */
    Context context;

    ReaderMenuListener menuListener;

    /** 展示内容View **/
    LayoutView layoutView;

    /** 开始选择标志 **/
    ImageView pickerBegin;

    /** 结束选择标志 **/
    ImageView pickerEnd;

    /** 开始滑块高度 **/
    int pickerBeginHeight;
    
    /** 结束滑块高度 **/
    int pickerEndHeight;
    
    /** 分享用工具栏 **/
    ShareToolBar shareToolBar;

    /** 行间距 **/
    private float lineSpace;

    /** 段间距 **/
    private float paragraphSpace;

    /** 上下边距 **/
    private float verticalSpace;

    /** 左右边距 **/
    private float horizontalSpace;
    
    /** 屏幕宽 **/
    private int screenWidth;
    
    /** 屏幕高 **/
    private int screenHeight;
    
    /** 日志标签 **/
    private final String TAG = "ContentDisplayView";

    /**
     * 文字是否被选中
     */    
    boolean selectable = false;

    /**
     * 滑块横向直径
     */
    int pickerWidth = 11;

    /**
     * 选中内容与滑块的垂直间距
     */
    int pickerOffset = 23;
    
    /**
     * Current font name, replaced by "normal" in init and resume when FontManager does not have
     * it; null after release, which resume checks.
     */
    private String fontName = "normal";
    
    /**
     * 分享栏额外的垂直偏移
     */
    float extraOffset = 0;

    /** Page-turn animation: 0 none, 1 simulate, 2 cover, 3 translate. */
    public int animationMode = 0;

    /**
     * Letter and word spacing chosen in the settings. The layout engine lays text out with its own
     * character spacing and takes no such value, so they are only kept here.
     */
    private float letterSpacing = 0f;
    private float wordSpace = 0f;

    /**
     * 选择状态通知回调
     */
    private SelectStatusNotify selectStatusNotify;
    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public ContentDisplayView(Context context, AttributeSet attrs) {
        // Only sets up the selection notifier and the context and does not call init(); the
        // one-argument constructor below is the path that inflates the children and loads the
        // settings.
        super(context, attrs);
        selectStatusNotify = new ContentSelectionNotifier(ContentDisplayView.this);
        this.context = context;
    }

    /**
     * Chains to the two-argument constructor first, so the notifier and context are set before
     * init() uses them.
     */
    public ContentDisplayView(Context context) {
        this(context, null);
        init();
    }
    
    /**
     * 初始化阅读器设置，包括字体、字号、行间距、段间距等
     */
    private void init() {
    
        // Inflating into this view attaches the page widget, handles and toolbar as children, so
        // the findViewById calls below can find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.content_display_view, this);

        // Loads the settings store before any getter below reads from it.
        AppSettings.init(context);
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        contentView = (PageContentView)findViewById(R.id.reader_pagecontentview);
        layoutView = new MebReadPannel(context);
        // Hands the engine to the page widget with the full screen size; the widget derives its
        // header, footer and title geometry from this.
        contentView.setLayout(layoutView, displayMetrics.widthPixels, displayMetrics.heightPixels);

        fontSize = AppSettings.getFontSize();
        lineSpace = AppSettings.getLineSpacing();
        paragraphSpace = AppSettings.getParagraphSpacing();
        verticalSpace = AppSettings.getVerticalSpace();
        horizontalSpace = AppSettings.getHorizontalSpace();
        
        // A saved value of -1 means unset. Unset line spacing becomes 1.34. Otherwise, when only
        // the paragraph spacing is unset, the coarse values 1.0 and 1.5 are mapped to 1.14 and
        // 1.54 and any other value to 1.34; for example, a saved 1.5 is applied as 1.54.
        if (lineSpace == -1.0f) {
            lineSpace = 1.34f;
        } else if(paragraphSpace == -1.0f) {
            if (lineSpace == 1.0f) {
                lineSpace = 1.14f;
            } else if (lineSpace == 1.5f) {
                lineSpace = 1.54f;
            } else {
                lineSpace = 1.34f;
            }
        }

        // Runs after the line spacing step, so it tests the line spacing as possibly adjusted
        // above; a value matching neither 1.0 nor 1.5 gives 0.4.
        if (paragraphSpace == -1.0f) {
            if (lineSpace == 1.0f) {
                paragraphSpace = 0.2f;
            } else if (lineSpace == 1.5f) {
                paragraphSpace = 0.6f;
            } else {
                paragraphSpace = 0.4f;
            }
        }

        // Unset margins fall back to dimension resources, which getDimension returns in pixels.
        if (verticalSpace == -1.0f) {
            verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
        }
        
        if (horizontalSpace == -1.0f) {
            horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
        }
        backgroundIndex = AppSettings.getBackgroundIndex();
        backgroundStyle = AppSettings.getBackgroundStyle();

        fontName = AppSettings.getFontName();
        // 设置字体路径
        FontManager.getInstance().setFontPath("/sdcard/com.norvovik.client/Fonts/");
        // A saved font that FontManager cannot find falls back to "normal"; setFontName then saves
        // that fallback as well.
        if (!FontManager.getInstance().hasFont(fontName)) {
            fontName = "normal";
        }
        setFontName(fontName);
        layoutView.setFontSize(fontSize);
        // Going through setLineSpace keeps the field and the engine in step; unlike setFontName,
        // it does not save.
        setLineSpace(lineSpace);
        layoutView.setParagraphSpace(paragraphSpace);
        
        // Margins are passed as left, top and right, followed by computeWidth of the vertical
        // margin, with the screen's pixel size as the page size.
        layoutView.setLayoutScale(displayMetrics.widthPixels, displayMetrics.heightPixels,
                horizontalSpace, verticalSpace, horizontalSpace, computeWidth(verticalSpace));

        pickerBegin = (ImageView) findViewById(R.id.reader_picker_begin);
        pickerEnd = (ImageView) findViewById(R.id.reader_picker_end);

        shareToolBar = (ShareToolBar) findViewById(R.id.reader_sharetoolbar);
        // The toolbar starts hidden and is shown by setSelectionEnabled(true).
        shareToolBar.setVisibility(View.INVISIBLE);

        shareToolBar.setShareListener(new ToolBarListener(this));

        // Selection changes in the engine are reported to the notifier made in the constructor.
        layoutView.registSelectObserver(selectStatusNotify);
        
        //获取设备的高和宽
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        
        // The handle sizes are in dp and are converted to pixels here. At density 2.0, 11 becomes
        // 22 and 23 becomes 46. init runs once per instance, so the scaling is not applied twice.
        pickerWidth = (int) (pickerWidth * displayMetrics.density);
        pickerOffset = (int) (pickerOffset * displayMetrics.density);

    }

    /**
     * 释放对象
     */
    public void release() {
        // Tears down in the order engine, page widget, toolbar, handles, fonts, then children,
        // with each object null-guarded. Methods that use layoutView or displayMetrics without a
        // check, such as setFontSize or setVerticalSpace, must not be called after this.
        if (layoutView != null) {
            layoutView.clear();
            layoutView = null;
        }
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }

        displayMetrics = null;

        menuListener = null;

        if (shareToolBar != null) {
            shareToolBar.release();
            shareToolBar = null;
        }

        if (pickerBegin != null) {
            pickerBegin.setBackgroundDrawable(null);
            pickerBegin.setImageDrawable(null);
            pickerBegin = null;
        }

        if (pickerEnd != null) {
            pickerEnd.setBackgroundDrawable(null);
            pickerEnd.setImageDrawable(null);
            pickerEnd = null;
        }

        // 释放字体资源
        if (FontManager.hasInstance()) {
            FontManager.getInstance().release();
        }
        fontName = null;
        context = null;

        removeAllViews();
        setBackgroundDrawable(null);
    }
   
    /**
     * 设置显示的页面内容
     * @param page  阅读页面内容
     * @param forceRefresh 是否强制刷新
     */
    public void setPage(ReaderPage page, boolean forceRefresh) {
        // A null page is ignored, so the page widget's setPageContent, which reads the page
        // directly, does not receive null from here.
        if (page == null) {
            return;
        }

        if (contentView != null) {
        	contentView.setPageContent(page, forceRefresh);
		}
    }

    /**
     * 设置要显示的字体大小
     * @param fontSize 字体大小
     */
    public void setFontSize(int fontSize) {

        // Applies the size to the engine and saves it at once, so the next init reads it back.
        this.fontSize = fontSize;
        layoutView.setFontSize(this.fontSize);

        AppSettings.setFontSize(this.fontSize);
        AppSettings.save();
    }
    
    /**
     * 设置行间距
     * @param lineSpace 行间距
     */
    public void setLineSpace(float lineSpace) {
    
        // Only the field and the engine change; the value is not saved here.
        this.lineSpace = lineSpace;
        layoutView.setLineSpace(this.lineSpace);
    }
    
    /**
     * 设置段间距
     * @param paragraphSpace 段间距
     * @return 是否改变
     */
    public boolean setParagraphSpacing(float paragraphSpace) {
        // Exact float comparison: an unchanged value returns false without touching the engine, so
        // the boolean tells the caller whether anything changed.
        if (this.paragraphSpace == paragraphSpace) {
            return false;
        }
        this.paragraphSpace = paragraphSpace;
        if (layoutView != null) {
            layoutView.setParagraphSpace(paragraphSpace);
        }
        
        return true;
    }

    /**
     * 设置上下边距。
     * @param space
     *            显示的边距
     * @return 是否改变距离
     */
    public boolean setVerticalSpace(float space) {
        // Same early return on an unchanged value. The last argument is computed from the new
        // vertical margin: 120 gives 78, and 60 gives 50 because computeWidth never goes below 50.
        if (this.verticalSpace == space) {
            return false;
        }

        this.verticalSpace = space;

        layoutView.setLayoutScale(displayMetrics.widthPixels, displayMetrics.heightPixels,
                horizontalSpace, this.verticalSpace, horizontalSpace, computeWidth(verticalSpace));

        return true;
    }

    /**
     * 设置左右边距。
     * @param space
     *            显示的边距
     * @return 是否改变距离
     */
    public boolean setHorizontalSpace(float space) {
        // Re-runs the layout scale with the new value as both the left and the right margin;
        // setMargin routes here.
        if (this.horizontalSpace == space) {
            return false;
        }

        this.horizontalSpace = space;

        layoutView.setLayoutScale(displayMetrics.widthPixels, displayMetrics.heightPixels,
                this.horizontalSpace, verticalSpace, this.horizontalSpace, computeWidth(verticalSpace));

        return true;
    }

    /** The local reader's listener on this view. */
    private ContentDisplayListener contentListener = null;

    /** Whether the next layout lays the pages out again (off keeps the pages of a txt file). */
    private boolean repaginate = true;

    public void setContentListener(ContentDisplayListener listener) {
        contentListener = listener;
    }

    public void setRepaginate(boolean repaginate) {
        this.repaginate = repaginate;
    }

    /**
     * Back from the background: a font removed meanwhile falls back to the system font, and the
     * page is drawn again.
     */
    public void resume() {
        // fontName is null after release, which this guard covers. The fallback goes through
        // setFontName, so it is also saved.
        if (fontName != null && !FontManager.getInstance().hasFont(fontName)) {
            setFontName("normal");
        }
        refresh();
    }

    /**
     * The start of the shown page's text (30 characters), used as a bookmark's label.
     */
    public String getPageSummary() {
        // Passes 0 and Integer.MAX_VALUE to the engine's getPartText. The text is cut to 30
        // characters before trimming, so leading spaces count toward the 30; a text starting with
        // two spaces keeps at most 28 visible characters.
        String text = getPartText(0, Integer.MAX_VALUE);
        return text == null ? "" : text.substring(0, Math.min(30, text.length())).trim();
    }

    public void setLetterSpacing(float spacing) {
        letterSpacing = spacing;
        layoutView.setLetterSpacing(spacing);
    }

    public void setWordSpace(float space) {
        wordSpace = space;
        layoutView.setWordSpacing(space);
    }

    /**
     * The page margin is the left and right margin of the layout.
     */
    public void setMargin(float margin) {
        setHorizontalSpace(margin);
    }

    /**
     * Reading mode (read-aloud running) is handed to the page widget.
     */
    public void setReadingMode(boolean readingMode) {
        if (contentView != null) {
            contentView.setReadingMode(readingMode);
        }
    }

    /**
     * 设置MenuListener
     * @param mlis
     */
    public void setMenuListener(ReaderMenuListener mlis) {
        menuListener = mlis;
    }

    /**
     * 重置页面，当前无操作。
     */
    public void reset() {
    }

    /**
     *  设置背景
     * @param style 背景控制
     */
    public void setTheme(int style) {
        // style is used as an index into every colour array of ReaderThemeResources, so it must be
        // within their length.
        Logger.d(TAG, "setBackGround()");
        Integer[] backgroundIds = ReaderThemeResources.bgDrawables;

        // Only background style 1 uses the framed drawables; any other style uses the frameless
        // set.
        if (backgroundStyle != 1) {
            backgroundIds = ReaderThemeResources.bgDrawablesNoFrame;
        }
        backgroundIndex = style;
        int  backgroundColor = ReaderThemeResources.bgColorsA[backgroundIndex];
        int textColor = ReaderThemeResources.bgColorsB[backgroundIndex];
        int lineColor = ReaderThemeResources.bgColorsC[backgroundIndex];
        layoutView.setTextColor(textColor);

        layoutView.setExtralTitleColor(ReaderThemeResources.bgColorsE[backgroundIndex]);

        contentView.setBackgroundColor(backgroundColor);
        contentView.clearBitmap();

        // 背景图片资源，0表示不使用图片
        int bitmapId = 0;
        // Backgrounds 0, 1 and 4 get the customize drawable only with style 1; 2 and 3 always take
        // their own entry from the chosen array; any other index stays at 0, meaning no image.
        switch (backgroundIndex) {
            case 0:
            case 1:
            case 4:
                if (backgroundStyle == 1) {
                    bitmapId = R.drawable.cmcc_reader_customize;
                }
                break;
            case 2:
            case 3:
                bitmapId = backgroundIds[backgroundIndex];
                break;
            default:
                break;

        }

        Bitmap bitmap = null;
        if (bitmapId != 0) {
            // On screens narrower than 480 pixels, the image is decoded with a factor of 2 rather
            // than 1.
            bitmap = BitmapUtil
                    .decodeResource(bitmapId,
                            AppConfig.getScreenWidth() < 480 ? 2 : 1,
                            true,
                            true);
        }

        int pageSeperatorLineColor = ReaderThemeResources.bgColorsD[backgroundIndex];

        contentView.setBackground(backgroundIndex, bitmap, backgroundColor, textColor, lineColor, pageSeperatorLineColor);
    }

    /**
     * 获取排版库对象
     */
    public Object getLayoutLibrary() {
        return layoutView.getLayoutLibrary();
    }

    /**
     * 布局分享导航栏
     */
    final void layoutShareToolBar() {
        
        // The handles' top margins stand for the selection's top and bottom, so this reads the
        // handles' current positions and must run after they are moved.
        RelativeLayout.LayoutParams params = (LayoutParams) pickerBegin.getLayoutParams();
        int beginTop = params.topMargin; // 选中内容顶部y坐标

        params = (LayoutParams) pickerEnd.getLayoutParams();
        int endTop = params.topMargin;   // 选中内容底部y坐标

        int toolbarWidth = shareToolBar.getLayoutParams().width;
        int toolbarHeight = shareToolBar.getLayoutParams().height;

        float x = (screenWidth - toolbarWidth) / 2.0f;
        // Default place is below the end handle. Example: screen height 800, end top 700,
        // pickerOffset 46 and no extra offset give y 746; a 100-pixel toolbar would reach 846,
        // past 800, so it moves to beginTop minus 100 with the arrow down. With beginTop 60 that
        // is -40, so it drops just below the begin handle with the arrow up.
        float y = endTop + pickerOffset + extraOffset;
        if ((y + toolbarHeight) > screenHeight) {   // 导航栏超出下屏，转换到上屏
            y = beginTop - toolbarHeight;
            shareToolBar.setTriangleDirection(1); // 如果转换到上屏，导航栏小箭头向下指
        } else {
            shareToolBar.setTriangleDirection(0);
        }
        if (y < 0) {    // 导航栏超出上屏，置于开始选中的选中内容的下面
            y = beginTop + pickerBeginHeight;
            shareToolBar.setTriangleDirection(0);
        }
        shareToolBar.setPosition(x, y);
    }

    /**
     * 设置是否可以选择文字
     * @param selectable
     */
    public void setSelectionEnabled(boolean selectable) {
        // Turning selection off hides the toolbar only when it is visible, using
        // setToolbarVisibility rather than setVisibility; the footer hint is cleared by passing
        // null.
        if (!selectable) {
            if (shareToolBar.getVisibility() == View.VISIBLE) {
                shareToolBar.setToolbarVisibility(View.GONE);
            }
            pickerBegin.setVisibility(View.INVISIBLE);
            pickerEnd.setVisibility(View.INVISIBLE);
            contentView.setFooterText(null);
        } else {
            shareToolBar.setVisibility(View.VISIBLE);
            pickerBegin.setVisibility(View.VISIBLE);
            pickerEnd.setVisibility(View.VISIBLE);

            contentView.setFooterText(context.getString(R.string.share_hint_text));
        }
        // The flag also gates onTouchEvent.
        this.selectable = selectable;
        layoutView.setSelectAble(selectable);
    }

    /**
     * 判断触摸点是否在滑块上
     * @param x 横坐标
     * @param y 纵坐标
     * @return -1: 不在滑块上； 0 在开始滑块上 ； 1 在结束滑块上
     */
    public int hitPicker(int x, int y) {
        int array1[] = new int[2];
        int array2[] = new int[2];

        // Positions are screen coordinates, so x and y must be raw screen coordinates, not
        // view-local ones.
        pickerBegin.getLocationOnScreen(array1);
        pickerEnd.getLocationOnScreen(array2);

        // Each handle's hit box is its on-screen position widened by 10 pixels on every side,
        // twice pickerWidth wide and the handle height tall. The begin handle is tested first, so
        // a point inside both boxes returns 0.
        Rect beginRect = new Rect(array1[0] - 10, array1[1] - 10, array1[0] + pickerWidth * 2+ 10, array1[1]
                + pickerBeginHeight + 10);
        Rect endRect = new Rect(array2[0] - 10, array2[1] - 10, array2[0] + pickerWidth * 2 + 10, array2[1]
                + pickerEndHeight + 10);

        if (beginRect.contains(x, y)) {
            return 0;
        }

        if (endRect.contains(x, y)) {
            return 1;
        }

        return -1;
    }
    
    /**
     * 判断是否点击了ShareToolBar
     */
    public boolean isShareToolBarTouched(MotionEvent event) {
        // The toolbar's hit rectangle is in this view's coordinates, the same frame as getX and
        // getY of an event delivered here, unlike hitPicker, which works on screen coordinates.
        Rect rect = new Rect();
        shareToolBar.getHitRect(rect);

        float x = event.getX();
        float y = event.getY();

        return rect.contains((int) x, (int) y);
    }
    
    /**
     * Whether the touch falls on the page content (this view's page area).
     */
    public boolean isInContentArea(MotionEvent event) {
        // Returns false once release has cleared the page widget.
        if (contentView == null) {
            return false;
        }
        Rect rect = new Rect();
        contentView.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * The renderer that draws this view's pages.
     */
    public PageRenderer getPageRenderer() {
        return PageRenderer.getInstance();
    }

    /**
     * 设置长按选字功能
     * @param motionEvent 触屏事件
     * @return 选字处理结果
     */
    public boolean handleTouchSelect(MotionEvent motionEvent) {
        return layoutView.setTouchSelect(motionEvent);
    }
    
    /**
     * 获取选择文字段
     */
    public String getSelectText() {
        return layoutView.getSelectText();
    }
    
    /**
     * 设置拖拽区域
     */
    public void setDragArea(int dragType) {
        layoutView.setDragArea(dragType);
    }

	/**
	 * 设置是否可以翻页，当前无操作
	 * @param canFlip
	 */
    public void setFlipEnabled(boolean canFlip) {
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// With selection off, the touch is not consumed and passes on; with it on, every event
    	// goes to the engine and is consumed.
    	if (!selectable) {
			return false;
		}
        layoutView.touchEvent(event);
        
        return true;
    }
    
    /**
     * Returns the current page's title from the page widget, or an empty string after release.
     */
    public String getCurrentText() {
        if (contentView != null) {
            return contentView.getCurrentText();
        }
        
        return "";
    }
    
    /**
     * 执行翻页操作
     * @param flipPage 翻页页面
     * @param isNight 是否强制重绘
     */
    public void setFlipPage(final PageFlipPage flipPage, boolean isNight) {
        // With isNight true, the page is redrawn even if the flip page already holds it.
        if (contentView != null) {
        	contentView.setFlipPage(flipPage, isNight);
		}
        
    }

    /**
     * 翻页时的分页处理，接口为分页动画所用
     *
     * @param flipPage
     * @param page
     * @param isNightMode 是否强制重绘
     */
    public void setFlipPage(final PageFlipPage flipPage, ReaderPage page, boolean isNightMode) {
        // Draws the given page rather than the widget's current one; a null page is ignored.
        if (contentView != null && page != null) {
            contentView.setFlipPage(flipPage, page, isNightMode);
        }
    }


    /**
     * 清空语音界面的选中区域
     *
     */
    public void clearVoice() {
        if (layoutView != null) {
            layoutView.clearVoiceArea();
        }
    }
    
    /**
     * 设置字体名称
     * @param fontName 字体名称
     */
	public void setFontName(String fontName) {
		
		// The font choice is saved at once and set both on this engine and as FontFactory's static
		// default.
		this.fontName = fontName;
		AppSettings.setFontName(this.fontName);
		AppSettings.save();
		
        if (layoutView != null) {
            layoutView.setDefaultFont(this.fontName);
        }
        
        FontFactory.setDefaultFont(this.fontName);
	}
	
    /**
     * 设置TTS区域
     * @param start
     *            开始点
     * @param end
     *            结束点
     * @param scroll
     * @param enable
     */
    public void setVoiceArea(int start, int end, int scroll , boolean enable) {
        if (layoutView != null) {
            layoutView.caculateVoiceArea(start, end, scroll, enable);
        }
    }


    /**
     * 应用主题
     *
     */
    public void applyTheme() {
        if (shareToolBar != null) {
            shareToolBar.applyTheme();
        }
    }
    
    public SelectedContent getSelectedContent() {
    	return layoutView.getSelectedContent();
    }
    
    /**
     * 获取指定范围内的文字
     * @param key
     * @param retry
     * @return
     */
    public String getPartText(int key, int retry) {
    	if(layoutView != null) {
    		return layoutView.getPartText(key, retry);
    	} else {
    		return "";
    	}
    }

	/**
	 * 设置layout的大小
	 * @param width 宽
	 * @param height 高
	 */
	public void setViewSize(int width, int height) {
		// Re-applies the current margins to the new size, then lets the page widget recompute its
		// header and footer geometry for it; without a page widget nothing changes.
		if (contentView != null) {
			if(layoutView != null) {
				layoutView.setLayoutScale(width, height, horizontalSpace,
						this.verticalSpace, horizontalSpace, computeWidth(verticalSpace));
			}
			contentView.setLayout(layoutView, width, height);
		}
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
        if (contentView != null) {
            // Only the page widget is invalidated; the engine's layout is not redone.
            contentView.invalidate();
        }
	}
	
	/**
	 * 初始化布局信息
	 * @param context
	 *
	 */
	public static void init(Context context)
	{
		// 布局类型是否未保存过
		boolean layoutTypeUnset = true;
		// Rewrites the saved layout settings into one of the preset layouts and saves them. The
		// instance init reads these values, and any value still -1 here, which can happen in
		// layout 4, is filled in there.
		AppSettings.init(context);
		
		int layoutType = AppSettings.getLayoutType();
		float tempLineSpace = AppSettings.getLineSpacing();
		float tempParagraphSpace = AppSettings.getParagraphSpacing();
		float tempVerticalSpace = AppSettings.getVerticalSpace();
		float tempHorizontalSpace = AppSettings.getHorizontalSpace();
		
		float lineSpace = tempLineSpace;
		// Paragraph spacing starts at 0.4 and keeps the saved value only in layout 4.
		float paragraphSpace = 0.4f;
		float verticalSpace = tempVerticalSpace;
		float horizontalSpace = tempHorizontalSpace;

		// 未保存布局类型时，根据行间距推算
		if (layoutType == -1) {
			// With no saved layout type, the saved line spacing picks one: 1.0 gives 1, 1.5 gives
			// 3, and anything else, including -1, gives 2.
			if (tempLineSpace == 1.0f) {
				layoutType = 1;
			}
		    else if (tempLineSpace == 1.5f) {
				layoutType = 3;
			}
		    else {
				layoutType = 2;
			}
		} else {
			layoutTypeUnset = false;
		}
		
		switch (layoutType) {
			case 1:
				lineSpace = 1.14f;
				paragraphSpace = 0.2f;
				verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
				horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
				break;

			case 3:
				lineSpace = 1.54f;
				paragraphSpace = 0.6f;
				verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
				horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
				break;
				
			case 4:
				if (layoutTypeUnset) {
					verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
					horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
					lineSpace = 1.34f;
				} else {
					paragraphSpace = tempParagraphSpace;
				}
				break;

			default:
				verticalSpace = context.getResources().getDimension(R.dimen.reader_common_vertical_space);
				horizontalSpace = context.getResources().getDimension(R.dimen.reader_common_horizontal_space);
				lineSpace = 1.34f;
				break;
		}
		
		// The derived type is saved too, so the next call takes the saved-type path.
		AppSettings.setLayoutType(layoutType);
		AppSettings.setLineSpacing(lineSpace);
		AppSettings.setParagraphSpacing(paragraphSpace);
		AppSettings.setVerticalSpace(verticalSpace);
		AppSettings.setHorizontalSpace(horizontalSpace);
		
		// 保存设置信息
		AppSettings.save();
	}

    /**
     * 根据页边距计算行宽
     * @param space 页边距
     * @return 返回行宽
     */
	private float computeWidth(float space) {
	    // Subtracts 42 from the margin, with a floor of 50: a margin of 100 gives 58, and one of
	    // 80 gives 50.
	    float pageNumPosWidth = space - 42.0f;
	    // 最小为50
	    if (pageNumPosWidth < 50.0f) {
	        pageNumPosWidth = 50.0f;
	    }
	    
	    return pageNumPosWidth;
	}
}
