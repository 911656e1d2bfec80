/*
 * Draws the reading footer on a canvas: a rounded percentage on the left, the time at the right, a
 * battery icon just left of the time, a centred reminder or hint, and a progress strip along the
 * bottom edge. Setters only store state, except that setProgressText also feeds the strip; draw
 * reads it all on each call. initLayout must run before draw, since it supplies the view size,
 * text positions and line widths every drawing step uses. After release, the missing battery paint
 * makes draw return at once.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.norvovik.client.R;

/**
 * 负责页脚的显示与处理
 * 
 *
 */
public class ReaderFooterDrawer implements FooterDrawer
{

    /**
     * 构造方法，负责页脚初始化。
     * 
     * @param context
     *            上下文
     */
    public ReaderFooterDrawer(Context context)
    {

        this.context = context;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reminderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePath = new Path();
        // Margins and text sizes are dp values converted once here with the current density.
        textBottomMargin = toPixels(context, 12);
        frameBottomMargin = toPixels(context, 11);
        progressBar = new ProgressBarDrawable();
        // A maximum of 100 lets percentages from setProgressText map straight onto the bar.
        progressBar.setMaxProgress(100.0f);
        textPaint.setTextSize(toPixels(context, 13));
        reminderPaint.setTextSize(toPixels(context, 14));
        reminderText = context.getResources().getString(R.string.bookreader_footer_reminder_text);
    }

    @Override
    public void initLayout(int left, int top, float percentLeft, float percentTop, float timeLeft, float textSize)
    {
        // The first two arguments are taken as the view width and height; percentLeft becomes the
        // x of the percentage text, and timeLeft the time's right margin.
        viewWidth = left;
        viewHeight = top;

        progressTextX = percentLeft;
        timeRightMargin = timeLeft;

        // Line widths and battery size are converted from the dp constants at the end of the
        // class.
        thinLine = toPixels(context, THIN);
        thickLine = toPixels(context, THICK);

        batteryHeight = toPixels(context, HEIGHT);
        batteryWidth = toPixels(context, WIDTH);
        
        int readerListViewProgressHeight = context.getResources().getDimensionPixelSize(R.dimen.reader_bottom_progress_height);
        // The bar runs along the bottom edge of the view, readerListViewProgressHeight high.
        this.progressBar.setBounds(0, viewHeight - readerListViewProgressHeight, viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas,
        boolean isNoteMarkerShowing
        )
    {
        // A null bgPaint means release has run; a disabled footer draws nothing.
        if (bgPaint == null || !enabled)
        {
            return;
        }

        // Nothing at all is drawn while a note marker is showing.
        if (isNoteMarkerShowing)
        {
            return;
        }
        else
        {
            // 画进度
            drawPercent(canvas);
            // 画时间
            drawTime(canvas);
            // 画电池
            drawBattery(canvas);
            // 画 空格
            drawBlank(canvas);
            // 画Reminder
            drawReminder(canvas);
            
            // Drawn last, so the strip lies over anything else in the bottom band.
            if(progressBar != null){
            	this.progressBar.draw(canvas);
            }

        }
    }

    /**
     * 画百分比。
     * 
     * @param canvas
     *            画纸
     */
    private void drawPercent(Canvas canvas)
    {
        // 画百分比
        if (progressText != null && !"".equals(progressText))
        {
         // Strips "%" and rounds to a whole number, e.g. "80.6%" draws as "81%"; text that is not
         // a number is logged and not drawn.
         try {
               float per = Float.valueOf(progressText.replace("%", "")) ;
               String progressText2 = String.valueOf(Math.round(per))+"%" ;
             canvas.drawText(progressText2, progressTextX, viewHeight - textBottomMargin, textPaint);
         } catch (NumberFormatException e) {
                e.printStackTrace() ;
         }
        }
    }

    /**
     *  画时间
     */
    private void drawTime(Canvas canvas)
    {
        // 画时间
        // 移动到最右侧，时间宽度最大为5,00:00
        timeWidth = (int)textPaint.measureText("00:00");
        // The time is left-aligned at a spot fixed by the width of "00:00", so a five-character
        // time ends timeRightMargin from the right edge. drawBattery reads timeWidth, so this step
        // must run first.
        if (timeText != null)
        {
            canvas.drawText(timeText, viewWidth - timeRightMargin - timeWidth, viewHeight - textBottomMargin, textPaint);
        }
    }

    /**
     * 画电池
     */
    private void drawBattery(Canvas canvas)
    {
        float inset, inset_2, inset_3, inset_4;
        float inset_5, inset_6;
        float topPosition, bottomPosition, leftPosition, rightPosition;

        float inset_inset, inset_det1;

        // Sums of the thick and thin line widths, used to offset the fill and terminal from the
        // outer frame.
        inset = thickLine + thinLine;
        inset_2 = thickLine + (thinLine * 2);
        inset_3 = (thickLine * 2) + thinLine;
        inset_4 = (thickLine + thinLine) * 2;
        inset_5 = (thickLine * 3) + thinLine;
        inset_6 = (thickLine * 3) + (thinLine * 2);

        // 求出电池的右边坐标
        bottomPosition = viewHeight - frameBottomMargin;
        // The battery's right edge sits half a battery width left of where the time text starts.
        rightPosition = viewWidth - timeWidth - timeRightMargin - batteryWidth / 2;
        // 求出电池的top，left边框，内左边坐标
        topPosition = bottomPosition - batteryHeight;
        // inset_inset is the body's outer left edge; the strip between leftPosition and it forms
        // the terminal, so the battery points left and fills from right to left.
        inset_inset = rightPosition - batteryWidth + inset;
        leftPosition = rightPosition - batteryWidth;
        framePath.reset();
        // 绘出上边框
        framePath.moveTo(rightPosition, topPosition);
        framePath.lineTo(inset_inset, topPosition);
        framePath.lineTo(inset_inset, topPosition + inset_5);
        framePath.lineTo(thickLine + inset_inset, topPosition + inset_5);
        framePath.lineTo(thickLine + inset_inset, topPosition + thickLine);
        framePath.lineTo(rightPosition, topPosition + thickLine);
        framePath.lineTo(rightPosition, topPosition);
        framePath.close();

        // 绘出左边框
        framePath.moveTo(thickLine + inset_inset, topPosition + inset_3);
        framePath.lineTo(leftPosition, topPosition + inset_3);
        framePath.lineTo(leftPosition, bottomPosition - inset_3);
        framePath.lineTo(inset_inset - thinLine, bottomPosition - inset_3);
        framePath.lineTo(inset_inset - thinLine, topPosition + inset_5);
        framePath.lineTo(thickLine + inset_inset, topPosition + inset_5);
        framePath.close();

        // 绘出电池左边下部
        framePath.moveTo(leftPosition, bottomPosition - inset_5);
        framePath.lineTo(leftPosition, bottomPosition - inset_3);
        framePath.lineTo(inset_inset, bottomPosition - inset_3);
        framePath.lineTo(inset_inset, bottomPosition);
        framePath.lineTo(thickLine + inset_inset, bottomPosition);
        framePath.lineTo(thickLine + inset_inset, bottomPosition - inset_5);
        framePath.close();

        // 绘出底边框
        framePath.moveTo(inset_inset, bottomPosition - thickLine);
        framePath.lineTo(inset_inset, bottomPosition);
        framePath.lineTo(rightPosition, bottomPosition);
        framePath.lineTo(rightPosition, topPosition);
        framePath.lineTo(rightPosition - thickLine, topPosition);
        framePath.lineTo(rightPosition - thickLine, bottomPosition - thickLine);
        framePath.close();
        // All four outlines go into one path and are filled by a single drawPath with the battery
        // paint.
        canvas.drawPath(framePath, bgPaint);

        // 绘出电池中间的进度条
        progressScale = (float)(batteryWidth - inset_4) / (float) 100;

        // progressScale is pixels per percent across the inner width batteryWidth - inset_4.
        inset_det1 = progressScale * (float)batteryPercent;
        // E.g. density 2 gives thin 1 px, thick 2 px and width 40, so inset is 3, inset_2 is 4,
        // inset_4 is 6, and 100% gives 34 px. The body interior ends at 37 - 6 = 31 px, so 50% (17
        // px) draws a 17 px bar ending 3 px inside the right edge. From 31 to 33 px only the body
        // fills. Above 33 px the terminal gets a partial bar, and at 34 px or more it fills too.
        if (inset_det1 < rightPosition - inset_inset - inset_4)
        {
            canvas.drawRect(rightPosition - inset - inset_det1, topPosition + inset, rightPosition - inset, bottomPosition
                    - inset, bgPaint);
        }
        else if(inset_det1 >= rightPosition - inset_inset - inset_4 && inset_det1 <= rightPosition - inset_inset - inset_2)
        {
            canvas.drawRect(inset_inset + inset, topPosition + inset, rightPosition - inset, bottomPosition
                    - inset, bgPaint);
        }
        else if(inset_det1 > rightPosition - inset_inset - inset_2 && inset_det1 < rightPosition - inset_inset - inset)
        {
        	canvas.drawRect(inset_inset + inset, topPosition + inset, rightPosition - inset, bottomPosition
                    - inset, bgPaint);
            canvas.drawRect(rightPosition - inset - inset_det1, topPosition + inset_6, inset_inset + inset,
                    bottomPosition - inset_6, bgPaint);
        }
        else if(inset_det1 >= rightPosition - inset_inset - inset)
        {
            canvas.drawRect(inset_inset + inset, topPosition + inset, rightPosition - inset, bottomPosition
                    - inset, bgPaint);
            canvas.drawRect(inset_inset, topPosition + inset_6, inset_inset + inset, bottomPosition - inset_6, bgPaint);
        }
    }

    private void drawBlank(Canvas canvas)
    {
    }

    /**
     * 画Reminder
     *
     * @param canvas
     */
    private void drawReminder(Canvas canvas)
    {
        // 画Reminder
        if (reminderText != null)
        {
            int reminderTextWidth = (int)reminderPaint.measureText(reminderText);
            // Centred horizontally, e.g. view width 480 and text width 200 start it at x 140; it
            // shares its baseline with the other texts.
            float reminderTextBeginIndexX = (viewWidth - reminderTextWidth) / 2f;
            canvas.drawText(reminderText, reminderTextBeginIndexX, viewHeight - textBottomMargin, reminderPaint);
        }
    }

    /**
     * 设置颜色属性，包括字体颜色，条颜色。
     * 
     * @param footerStripeColor
     *            页脚进度条颜色
     * @param footerTextColor
     *            页脚字体及电池颜色
     */
    @Override
    public void setColors(int footerStripeColor, int footerTextColor)
    {
        // The text colour also fills the battery; only the progress strip uses the stripe colour.
        bgPaint.setColor(footerTextColor);
        textPaint.setColor(footerTextColor);
        reminderPaint.setColor(footerTextColor);
        if(progressBar != null){
        	this.progressBar.setColor(footerStripeColor);
        }
    }

    /**
     * 设置电池电量百分比。
     * 
     * @param batteryPercent
     *            电量，整数百分比，0~100
     */
    @Override
    public void setBatteryPercent(int batteryPercent)
    {
        // Taken as 0 to 100; drawBattery turns it into a fill width.
        this.batteryPercent = batteryPercent;
    }

    /**
     * 设置Footer的百分比字符串进度，如80%。
     * 
     * @param progressText
     *            进度字符串
     */
    @Override
    public void setProgressText(String progressText
            )
    {
        // The bar gets the unrounded value, e.g. "45.5%" sets 45.5 while drawPercent shows 46%. An
        // unparsable string resets the bar to 0 but is still stored, so drawPercent draws nothing;
        // null leaves the bar unchanged.
        this.progressText = progressText;
        if(this.progressText != null){
          try{
             String temp = this.progressText.replace("%", "") ;
              progressBar.setProgress(Float.parseFloat(temp));
          }catch(Exception e){
              e.printStackTrace() ;
              progressBar.setProgress(0f) ;
          }
        }

    }

    /**
     * 将dp转换成pixel。
     * 
     * @param context
     *            上下文。
     * @param dpi
     *            dp值。
     * @return int pixel值。
     */
    private int toPixels(Context context, float dpi)
    {
        // De = Do * d / 160
        final float d = 0.5f + dpi * context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values, e.g. 13 dp at
        // density 1.5 gives 19.5 + 0.5 = 20 px.
        return (int) d;
    }

    /**
     * 设置Footer的时间。
     * 
     * @param timeText
     *            时间字符串
     */
    @Override
    public void setTimeText(String timeText)
    {
        this.timeText = timeText;
    }

    /**
     * 设置书籍的名称。
     * 
     * @param bookCaptionText
     *            书籍名称字符串
     */
    @Override
    public void setBookName(String bookCaptionText)
    {
        this.bookName = bookCaptionText;
    }
    
    /**
     * 设置是否绘制页脚
     * @param enable
     */
    @Override
    public void setEnabled(boolean enable)
    {
    	this.enabled = enable;
    }
    
    /**
     * Shows the given hint in place of the reminder text; null brings the reminder back.
     */
    @Override
    public void setHintText(String text)
    {
        reminderText = text != null ? text : context.getResources().getString(R.string.bookreader_footer_reminder_text);
    }

    @Override
    public void release(){
    	// Clearing bgPaint is what makes later draw calls return at once.
    	this.context = null ;
    	bgPaint = null ;
    	textPaint = null ;
    	progressText = null ;
    	bookName = null ;
    	framePath = null ;
    }


    /**
     * Bounds are set in initLayout, and its range of 0 to 100 in the constructor.
     */
    private ProgressBarDrawable progressBar;

    /** Paint for the battery. */
    private Paint bgPaint;

    private Paint textPaint;
    private Paint reminderPaint;
    private Path framePath;

    /**
     * Pixels of battery fill per percent, recomputed on every drawBattery.
     */
    private float progressScale;
    // The width of the view.
    private int viewWidth;
    // The height of the view.
    private int viewHeight;

    // Progress text location.
    private float progressTextX;

    // Time text Location.
    private float timeRightMargin;
    /** Footer上progress的进度数据. */
    private String progressText;

    /** Book name caption. */
    private String bookName;

    /** 电池电量百分比. */
    private int batteryPercent;

    /** Footer上时间的显示字符串. */
    private String timeText = "";

    /**
     * Distances in pixels from the view bottom to the text baseline and to the battery's bottom
     * edge.
     */
    private int textBottomMargin;
    private int frameBottomMargin;
    // Width of the time.
    private int timeWidth;

    // 电池高度
    private int batteryHeight;
    // 电池宽度
    private int batteryWidth;

    // Context.
    private Context context;

    private boolean enabled = true;

    /**
     * Frame line widths in pixels, zero until initLayout converts THIN and THICK.
     */
    private float thinLine = 0;
    private float thickLine = 0;

    /**
     * Replaced in the constructor by the default reminder string, and later by setHintText.
     */
    private String reminderText = "";

    private static final float THIN = 0.5f;
    private static final float THICK = 1f;

    // 电池高度(dp)
    private static final float HEIGHT = 11f;
    // 电池宽度(dp)
    private static final float WIDTH = 20f;    
}
