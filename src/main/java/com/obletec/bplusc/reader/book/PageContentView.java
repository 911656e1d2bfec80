/*
 * Page widget that draws book pages through a renderer that paints page content, background,
 * selection and a footer with clock, battery and hint text. init creates the flip manager and
 * renderer, registers time and battery receivers on the context and sizes the footer; setLayout
 * must then supply the layout engine before pages are set. A page is either set as the current
 * page, which feeds the engine and the footer, or drawn into a flip page's bitmap. drawCurrentPage
 * blits the current flip page or falls back to the background, and release unregisters the
 * receivers and frees renderer, flip manager and current page.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.neusoft.html.LayoutView;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipPage;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;
import com.norvovik.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图书页面内容显示view
 *
 */
public class PageContentView extends PageFlipWidget {

    private Context context;

    private PageFlipManager flipManager;

    private PageRenderer renderer;

    private LayoutView layoutView;

    private ReaderPage currentPage;

    /** 页脚信息，包括时间、电量等 **/
    private FooterDrawer footerDrawer;

    private DisplayMetrics displayMetrics;

    /**
     * These keep the footer's clock and battery current; registered in init and unregistered in
     * release, which must run or the context keeps holding them.
     */
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    /**
     * 构造函数
     *
     * @param context
     */
    public PageContentView(Context context) {
        super(context);
        currentPage = null;
        this.context = context;
        init();
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentPage = null;
        this.context = context;
        init();
    }

    private void init() {
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Sized to the full screen, the same size ContentDisplayView passes to setLayout.
        flipManager = new PageFlipManager(displayMetrics.widthPixels, displayMetrics.heightPixels);
        renderer = new PageRenderer(context);
        // The footer drawer comes from the renderer, so footer updates appear in the renderer's
        // drawing.
        footerDrawer = renderer.getRenderer();

        // ACTION_TIME_TICK is delivered only to receivers registered in code, so the clock
        // receiver is registered here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(timeTickReceiver, filter);
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
       
        // Fills the clock once, so the footer is not empty until the first tick.
        updateTime();

        // Footer size is 8dp, for example 16 pixels at density 2.
        setFooterSize(8 * displayMetrics.density);
    }

    final void updateTime() {
        if (footerDrawer != null) {
            Date current = new Date(System.currentTimeMillis());
            // 24-hour HH:mm format; postInvalidate allows this to be called off the UI thread.
            String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(current);
            footerDrawer.setTimeText(time);
            postInvalidate();
        }
    }
    
    final void updateFooter(int level, int status) {
        if (footerDrawer != null) {
        	// The level is passed on as the battery percent.
        	footerDrawer.setBatteryPercent(level);
        }
    }

    public void setLayout(LayoutView lview, int width, int height) {
        layoutView = lview;
        
	    // Display metrics are read again here, replacing those from init.
	    displayMetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	    // At density 2, the header is 80 pixels and the footer 50; the title margin from resources
	    // serves as both left and right padding.
	    float headHeight = displayMetrics.density * 40.0f; // 章节名高度
	    float leftPadding = context.getResources().getDimension(R.dimen.reader_common_horizontal_title_space);
	    float footHeight = displayMetrics.density * 25.0f; // 页码高度

	    // 设置文字大小
	    Paint pageSeperatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // Text size is 13dp, for example 26 pixels at density 2.
	    pageSeperatorPaint.setTextSize(dpToPx(context, 13.0f));

	    Point startPoint = new Point();
	    startPoint.x = (int) leftPadding;
	    // The start point sits 18dp down plus the paint's descent; the same paint is passed for
	    // both paint arguments of renderer.init.
	    startPoint.y = (int) (18.0f * displayMetrics.density + pageSeperatorPaint.getFontMetrics().descent);

	    renderer.init(layoutView, pageSeperatorPaint, startPoint, pageSeperatorPaint);

	    renderer.setLayout(width, height, leftPadding, headHeight, leftPadding, footHeight);
    }
    
    public void clearBitmap() {
    	if (renderer != null) {
    		renderer.clearBitmap();	
		}
    }

    public void setBackground(int style, Bitmap image, int backgroundColor, int foregroundColor, int pageSeperatorlineColor, int lineColor) {
        if (renderer != null) {
            renderer.setBackground(style, image, backgroundColor, foregroundColor, pageSeperatorlineColor, lineColor);
        }
        //调整页脚颜色与主题保持一致。
        footerDrawer.setColors(style, pageSeperatorlineColor);
        invalidate();
    }

    public void setPageContent(ReaderPage page, boolean reload) {
        currentPage = page;
    	// page must not be null, which ContentDisplayView.setPage ensures, and layoutView must
    	// already have been set by setLayout.
    	MebPageEntry pageEntry = currentPage.getPageEntry();
    	
        layoutView.setPageContent(pageEntry);

        // 图片页不显示页脚信息
        if (pageEntry != null && pageEntry.getPageType() == PageType.IMGPAGE) {
            // Image pages turn the footer off and clear the book name; text pages turn it on and
            // show the page title.
            footerDrawer.setBookName("");
            footerDrawer.setEnabled(false);
        } else {
            footerDrawer.setEnabled(true);
            footerDrawer.setBookName(currentPage.getTitle());
        }

        invalidate();
    }

    /**
     * 设置新的翻页页面
     * <p/>
     *
     *
     * @param flipPage  页面
     * @param isNetPage 是否强制重绘
     */
    public void setFlipPage(final PageFlipPage flipPage, boolean isNetPage) {
        setFlipPage(flipPage, currentPage, isNetPage);
    }

    /**
     * 设置新的翻页页面
     *
     * @param flipPage   页面
     * @param readerPage 电子书页面
     * @param isNetPage  是否强制重绘
     */
    public void setFlipPage(final PageFlipPage flipPage, ReaderPage readerPage, boolean isNetPage) {
        
        // Nothing happens without a page, a flip page and its bitmap. If the flip page already
        // holds this same page object, it is not redrawn unless isNetPage forces it.
        if (readerPage != null && flipPage != null && flipPage.getBitmap() != null) {
        

            if (flipPage.getContent() == readerPage && !isNetPage) {
                return;
            }

            flipPage.setContent(readerPage);

            // A page counts as an image page when it is an ImagePage or its entry has type
            // IMGPAGE; the flag is set before drawing.
            if (readerPage != null && (readerPage instanceof ImagePage || readerPage.getPageEntry() != null && readerPage.getPageEntry().getPageType() == PageType.IMGPAGE)) {
                flipPage.setTextPage(false);
            } else {
                flipPage.setTextPage(true);
            }

            // Drawing goes into the flip page's own bitmap through a temporary Canvas; the screen
            // shows it only when drawCurrentPage blits that bitmap.
            Canvas temp = new Canvas(flipPage.getBitmap());
            drawPage(temp, readerPage);
        }
    }

    public void drawPage(Canvas canvas, ReaderPage page) {
        if (renderer != null && page != null) {
            renderer.draw(canvas, page);
        }
    }
    
    public String getCurrentText(){
    	if (currentPage != null) {
    		String result = currentPage.getTitle();
            if (result != null) {    			
            	return result;
            }
		}
    	
    	return "";
    }

    /**
     * 设置页脚显示文字内容
     *
     * @param text   内容
     */
    public void setFooterText(String text) {
        if (footerDrawer != null) {
            footerDrawer.setHintText(text);
        }
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
	}

    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.drawRenderer(canvas);
    }

    @Override
    public void drawCurrentPage(Canvas canvas) {
        PageFlipPage currPage = null;
        // Uses PageFlipManager's shared instance rather than the flipManager field, and only while
        // it is not released.
        if (PageFlipManager.getInstance() != null && !PageFlipManager.getInstance().isReleased()) {
            currPage = PageFlipManager.getInstance().getPage(PageFlipType.CUR_PAGE);
        }

        if (currPage != null) {
            Bitmap bitmap = currPage.getBitmap();
            // A missing or recycled bitmap, or a flip page without content, shows only the
            // background; the selection overlay is drawn in every case.
            if (bitmap == null || bitmap.isRecycled()) {
                renderer.drawBackground(canvas);
            } else {
                if (currPage.getContent() == null) {
                    renderer.drawBackground(canvas);
                } else {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            }
        } else {
            renderer.drawBackground(canvas);
        }

        renderer.drawSelection(canvas);
    }

    @Override
    public void release() {
        super.release();
        // The receivers registered in init are unregistered against the same context, before it is
        // nulled at the end.
        context.unregisterReceiver(timeTickReceiver);
        timeTickReceiver = null;
        
        context.unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
        
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        displayMetrics = null;
        if (flipManager != null) {
            flipManager.release();
            flipManager = null;
        }

        // This view releases the page last set through setPageContent, treating it as its own.
        if (currentPage != null) {
            currentPage.release();
            currentPage = null;
        }
        
        this.context = null;
        this.setBackgroundDrawable(null);
        
        footerDrawer = null;
    }
    
    private int dpToPx(Context ctx, float f) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 13dp at
        // density 1.5 is 19.5, giving 20.
        return (int) (0.5f + f * ctx.getResources().getDisplayMetrics().density);
    }
}
