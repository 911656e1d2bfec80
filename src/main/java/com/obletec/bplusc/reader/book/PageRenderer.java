/*
 * Draws one reader page onto a Canvas. A text page gets the background colour and stretched
 * background bitmap, the laid-out page entry, an optional truncated title with underline, and the
 * book annotations. An image page is decoded from its file, scaled to fit without enlarging and
 * centred on black. init supplies the layout view and paints, setLayout the page size and padding,
 * and setBackground the colours and bitmap, all kept in shared fields that the drawing calls read.
 * A static flag records whether the last drawn page was an image page, and drawRenderer forwards
 * it to the footer drawer.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.obletec.bplusc.reader.page.ImagePage;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.neusoft.html.LayoutView;
import com.neusoft.html.elements.support.attributes.PageType;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.norvovik.client.R;

public class PageRenderer {

	private Bitmap background;
	private FooterDrawer renderer;
	private LayoutView layoutView;
	private Context context;

	/* common values */
	private Point textOrigin;
	private int backgroundColor;
	private Paint textPaint;
	private Paint decorationPaint;

	/* content layout values */
	private final int underLineColor = 0xFFAE8C57;
	private float contentWidth = 0;
	private float contentHeight = 0;
	private float paddingLeft = 0;
	private float paddingTop = 0;
	private float paddingRight = 0;
	private float paddingBottom = 0;

	private float pageWidth = 0;
	private float pageHeight = 0;
	private Bitmap noteFootBitmap = null;
	private final int noteFootWidth = 26;
	private final int noteFootHeight = 17;
	private Rect backgroundSrcRect = null;
	private Rect backgroundDstRect = null;
	private int textColor = Color.BLACK;
	private int lineColor = Color.BLACK;
	/**
	 * Static, so it is shared by every instance; draw sets it and drawRenderer reads it.
	 */
	private static boolean imagePage = false;

	/**
	 * Vertical position of the title underline; the constructor replaces this default with a
	 * dimension resource.
	 */
	private float titleLineSpace = 70;// 下划线

	public PageRenderer(Context context) {
		this.context = context;
		this.renderer = new ReaderFooterDrawer(this.context);
		backgroundSrcRect = new Rect();
		backgroundDstRect = new Rect();
		this.titleLineSpace = this.context.getResources().getDimension(
				R.dimen.reader_title_line_space);
		// The newest constructed renderer becomes the one getInstance returns, replacing any
		// earlier one.
		if (instance != this)
			instance = null;
		instance = this;
	}

	private static PageRenderer instance = null;

	/**
	 * Returns the most recently constructed renderer, or null once that renderer has been
	 * released.
	 */
	public static PageRenderer getInstance() {
		return instance;

	}

	/**
	 * Drops every reference and recycles the background and footnote bitmaps it holds, including
	 * one passed in through setBackground. It clears the static instance only if that still points
	 * here, so a newer renderer stays reachable.
	 */
	public void release() {
		this.renderer.release();
		this.renderer = null;
		this.backgroundSrcRect = null;
		this.backgroundDstRect = null;
		this.layoutView = null;
		this.textPaint = null;
		this.decorationPaint = null;
		this.textOrigin = null;
		this.context = null;
		if (this.background != null && !this.background.isRecycled())
			this.background.recycle();
		this.background = null;
		if (this.noteFootBitmap != null && !this.noteFootBitmap.isRecycled())
			this.noteFootBitmap.recycle();
		this.noteFootBitmap = null;

		if (PageRenderer.instance == this)
			PageRenderer.instance = null;

	}

	public void init(LayoutView layoutView, Paint textPaint,
			Point textOrigin, Paint decorationPaint) {
		this.layoutView = layoutView;
		Bitmap bitmap = null;
		this.textPaint = textPaint;
		this.decorationPaint = decorationPaint;
		this.textOrigin = textOrigin;
		// A repeat init recycles the previously scaled footnote icon before making a new one.
		if (this.noteFootBitmap != null && !this.noteFootBitmap.isRecycled()) {
			this.noteFootBitmap.recycle();
			this.noteFootBitmap = null;
		}

		// Screens at least 480 px wide decode the icon with argument 1 and narrower ones with
		// argument 2; either way the result is rescaled below to a fixed dp size.
		if (AppConfig.getScreenWidth() >= 480)// xlarge、large
		{
			bitmap = BitmapUtil.decodeResource(R.drawable.book_note_foot_icon,
					1, true, true);
		}
		else
		{
			bitmap = BitmapUtil.decodeResource(R.drawable.book_note_foot_icon,
					2, true, true);
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// The footnote icon is resized to 26 x 17 dp; at density 2.0 that is 52 x 34 px, and
		// dpToPx truncates any fraction.
		int newWidth = dpToPx(context, noteFootWidth);
		int newHeight = dpToPx(context, noteFootHeight);
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / bitmapWidth;
		float scaleHeight = ((float) newHeight) / bitmapHeight;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		noteFootBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);

		// The layout view draws footnote markers, underlines and highlights with these values; the
		// highlight colour is a translucent ARGB value.
		if (this.layoutView != null) {
			this.layoutView.setBookNoteFootBitmap(noteFootBitmap);
			this.layoutView.setUnderLineColor(underLineColor);
			this.layoutView.setHightlightColor(0x4C788FA6);
		}

		this.textPaint.setStrokeWidth(1);
	}

	/**
	 * The bitmap is kept as given, not copied, and later recycled by clearBitmap or release. The
	 * source rect changes only for a non-null bitmap; with a null bitmap, drawBackground skips the
	 * bitmap step.
	 */
	public void setBackground(int textPosition, Bitmap background,
			int backgroundColor, int decorationColor, int textColor,
			int lineColor) {
		this.background = background;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.lineColor = lineColor;
		if (this.decorationPaint != null) {
			this.decorationPaint.setColor(textColor);
		}
		if (this.renderer != null) {
			this.renderer.setColors(textPosition, textColor);
		}
		if (background != null)
			this.backgroundSrcRect = new Rect(0, 0, background.getWidth(),
					background.getHeight());
	}

	/**
	 * Synchronized with drawBackground and drawSelection, so these drawing calls on one renderer
	 * do not interleave.
	 */
	public synchronized void draw(Canvas canvas, ReaderPage page) {
		if (page == null || canvas == null)
			return;
		if (page instanceof ImagePage) {
			imagePage = true;
			drawImagePage(canvas, (ImagePage) page);
		} else {
			imagePage = false;
			drawBackground(canvas);
			MebPageEntry entry = page.getPageEntry();
			if (entry != null) {
				entry.draw(canvas);
			}
			// Pages whose entry reports PageType.IMGPAGE skip the title and underline. Annotations
			// are still drawn, and a null entry is passed through as is.
			if(entry != null && entry.getPageType() == PageType.IMGPAGE){
				
			}
			else
			{
				if(page.hasTitle())
					drawTitle(canvas, page.getTitle());
				if(page.hasTitleLine())
					drawTitleLine(canvas);
			}
			drawAnnotations(canvas, entry);
		}
	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 */
	public synchronized void drawBackground(Canvas canvas) {
		// The colour fills first, so transparent parts of the background bitmap, or a missing
		// bitmap, show backgroundColor.
		canvas.drawColor(this.backgroundColor);
		// The bitmap is stretched from its full size onto backgroundDstRect, which stays empty
		// until setLayout sets it to the whole page.
		if (this.background != null && this.backgroundSrcRect != null
				&& this.backgroundDstRect != null)
			canvas
					.drawBitmap(this.background, this.backgroundSrcRect,
							this.backgroundDstRect, null);
	}

	/**
	 * 绘制文本的选择框和选择点
	 * 
	 * @param canvas
	 */
	public synchronized void drawSelection(Canvas canvas) {
		if (this.layoutView != null)
			this.layoutView.drawTextSelector(canvas);
	}

	/**
	 * 绘制笔记信息
	 * 
	 * @param canvas
	 * @param entry
	 */
	public void drawAnnotations(Canvas canvas, MebPageEntry entry) {
		if (this.layoutView != null) {
			this.layoutView.drawBookAnnotations(canvas, entry, false);
		}
	}

	public void drawTitle(Canvas canvas, String str) {
		if (str == null)
			return;
		if (this.textPaint != null)
			this.textPaint.setColor(this.textColor);
		// breakText gives how many leading characters fit in contentWidth. When the whole title is
		// wider and more than two characters fit, the first len - 1 are kept plus an ellipsis, so
		// 12 fitting characters become 11 plus '…'. Before setLayout, contentWidth is 0, len is 0
		// and the title is drawn uncut.
		float width = this.textPaint.measureText(str);
		int len = this.textPaint.breakText(str, true, this.contentWidth, null);
		if ((width > this.contentWidth) && (len > 2)) {
			// 超出内容宽度时截断并加省略号
			String temp = str.substring(0, len - 1);
			temp += "…";
			str = temp;
		}
		canvas.drawText(str, this.textOrigin.x, this.textOrigin.y,
				this.textPaint);
	}
	
	/**
	 * 绘制标题下划线
	 * @param canvas
	 */
	public void drawTitleLine(Canvas canvas) {
		if (this.textPaint != null)
			this.textPaint.setColor(this.lineColor);
		// The line runs from paddingLeft to pageWidth - paddingLeft, using the left padding at
		// both ends, at height titleLineSpace.
		canvas.drawLine(this.paddingLeft, this.titleLineSpace, this.pageWidth
				- this.paddingLeft, this.titleLineSpace, this.textPaint);
	}

	public void drawRenderer(Canvas canvas) {
		if (this.renderer != null) {
			// Passes whether the last page given to draw was an image page, so this must be called
			// after draw for the same page.
			this.renderer.draw(canvas, imagePage);
		}
	}

	public void setLayout(int width, int height, float left, float top,
			float right, float bottom) {
		this.pageWidth = width;
		this.pageHeight = height;
		this.paddingRight = right;
		this.paddingLeft = left;
		this.paddingBottom = bottom;
		this.paddingTop = top;
		// Content size is the page minus padding; width 720 with left 40 and right 40 gives 640,
		// which drawTitle uses for truncation.
		this.contentWidth = width - left - right;
		this.contentHeight = height - top - bottom;
		this.renderer.initLayout(width, height, left, top, right, bottom);
		// The background bitmap's destination covers the full page and ignores padding.
		this.backgroundDstRect = new Rect(0, 0, (int) this.pageWidth,
				(int) this.pageHeight);
		
	}

	public void clearBitmap() {
		// Recycles only the background bitmap; the field is nulled only when a live bitmap is
		// actually recycled here.
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
	}

	/**
	 * dp值转换为像素值
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	private int dpToPx(Context context, float dpValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dpValue * metrics.density);
	}

	/**
	 * The text selected on the page being drawn, or null when there is no layout.
	 */
	public String getText() {
		return layoutView != null ? layoutView.getSelectText() : null;
	}

	public FooterDrawer getRenderer() {
		return renderer;
	}

	/**
	 * 绘制纯图片页
	 * 
	 * @param canvas
	 * @param page
	 */
	public void drawImagePage(Canvas canvas, ImagePage page) {
		String path = page.getPath();
		// A null path draws nothing, not even the black fill.
		if(path != null){
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		 // This bounds-only decode reads the image size without allocating pixels; it runs on
		 // every draw, even when the page already caches its bitmap.
		 BitmapFactory.decodeFile(path,opts);
		 int srcWidth = opts.outWidth;
		 int srcHeight = opts.outHeight;
		 float sw = pageWidth * 1.0f / srcWidth;
		 float sh = pageHeight * 1.0f / srcHeight;
		 boolean fitWidth = true;//X轴自适应
		 // The smaller ratio wins so the whole image fits. A 720 x 1280 page and a 1440 x 1440
		 // image give sw 0.5 and sh about 0.89, so the image fits the width at scale 0.5.
		 if(sh < sw){
			 fitWidth = false;
			 sw = sh;
		 }
		 if (sw > 1)//don't enlarge.
		 {
			 sw = 1.0f;
		 }
		// 加载到内存
		 opts.inJustDecodeBounds = false;
		 // The sample size is the truncated reciprocal of the scale: 0.5 gives 2, 0.3 gives 3, and
		 // a scale clamped to 1 gives 1.
		 opts.inSampleSize = (int) (1 / sw);
		 Bitmap bitmap = page.getBitmap();
		// Decoding happens only when the page has no live cached bitmap, and the result is stored
		// on the page for later draws. An OutOfMemoryError or a failed decode leaves only the
		// black fill.
		if (bitmap == null || bitmap.isRecycled()) {
			try {
				bitmap = BitmapFactory.decodeFile(path,opts);
				page.setBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}

		canvas.drawColor(Color.BLACK);// 满屏都用黑色填充
		if (bitmap == null || bitmap.isRecycled()) {
		}else{
			//适配X和Y
			int tw = bitmap.getWidth();
			int th = bitmap.getHeight();
			Rect rectF = new Rect();
			
			// In the 1440 example, the decoded 720 x 720 bitmap maps to width 720 and height 720.
			// It is shifted down by (1280 - 720) / 2 = 280, giving the rect 0,280,720,1000.
			if(fitWidth){
				rectF.right = (int) pageWidth;
				rectF.left = 0;
				rectF.bottom = rectF.right * th / tw;
				int offset = (int) (pageHeight - (int)rectF.bottom) / 2;
				rectF.top+=offset;
				rectF.bottom += offset;
			}
			else{
				// In the height-fit case the image takes the full page height, gets its width from
				// the bitmap's aspect ratio, and is centred horizontally.
				rectF.bottom = (int) pageHeight;
				rectF.top = 0;
				rectF.right = rectF.bottom * tw /th;
				int offset = (int) (pageWidth - (int)rectF.right) / 2;
				rectF.left += offset;
				rectF.right += offset;
			}
			
			canvas.drawBitmap(bitmap, new Rect(0,0, tw, th), rectF, null);
		}
		}
	}
	
	/**
	 * 加载图片页面，加载失败时返回null
	 */
	public ImagePage loadImagePage(String path, String anotherPath){
		// Returns null for an empty path, or when the full decode yields no bitmap or runs out of
		// memory. Otherwise the page carries the decoded bitmap and a flag saying whether a second
		// path was given.
		ImagePage imagePage = null;
		//加载失败
		if(path==null || path.length() <= 0)
			return null;
		imagePage = new ImagePage(path);
		imagePage.setHasAnotherPath((anotherPath!=null && anotherPath.length() > 0) );
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode returns null, so bitmap stays null unless the real decode below
		// succeeds.
		Bitmap bitmap = BitmapFactory.decodeFile(path,opts);
		 int srcWidth = opts.outWidth;
		 int srcHeight = opts.outHeight;
		 float sw = pageWidth * 1.0f / srcWidth;
		 float sh = pageHeight * 1.0f / srcHeight;

		 if(sh < sw){
			 sw = sh;
		 }		 
		 if (sw > 1)//don't enlarge.
		 {
			 sw = 1.0f;
		 }
		// 加载到内存
		 opts.inJustDecodeBounds = false;
		 // Uses the same scale and sample-size rule as drawImagePage, so the cached bitmap matches
		 // what drawing would decode.
		 opts.inSampleSize = (int) (1 / sw);
		try {
			bitmap = BitmapFactory.decodeFile(path,opts);
			imagePage.setBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			if(bitmap!=null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			bitmap = null;
		}
		if(bitmap == null){
			return null;
		}
		return imagePage;
	}
}
