/*
 * Draws a circular download-progress overlay on top of the ImageView's own content. setProgress
 * stores a clamped progress and two texts and schedules a redraw. onDraw then sizes the radius,
 * stroke and text from the current width and calls drawProgress. At progress 1.0 nothing is drawn
 * over the image. Below that, the view is dimmed and a dark disc is drawn, then either a ring with
 * centred state text (when state text is set) or a pie slice for the part still to come, and
 * finally the value text in the bottom quarter.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvovik.client.R;

/**
 * 该类实现下载进度显示
 * 
 */
public class LocalDownloadProgressView extends ImageView {
   
    /** 控件宽度 */
    private int viewWidth;
    
    /** 控件高度 */
    private int viewHeight;
    
    /** 进度环半径 */
    private int radius = 80;
    
    /** Paint对象，画圆环 */
    private Paint arcPaint = new Paint();
    
    /** 百分比文本Paint对象，画百分百文本 */
    private Paint valuePaint;
    
    /** 状态文本Paint对象，画状态文本 */
    private Paint statePaint;
    
    /** 进度(0.0 ~ 1.0) */
    private float progress;
    
    /** 状态文本 */
    private String stateText;
    
    /** 百分比文本 */
    private String valueText;
    
    /** 圆环线宽度 */
    private float strokeWidth = 4.5f;
    
    /** 背景颜色 */
    private final int colorBackground = 0x88000000;
    
    /** 圆形区域背景 */
    private final int colorCircleFill = 0xB3000000;
    
    /** 圆环颜色 */
    private final int colorProgressArc = 0x88ffffff;
    
    /** 默认半径 */
    private final int defaultRadius = 80;
    
    /** 原点坐标 */
    private final Point zeroPoint = new Point(0, 0);
    
    /** 当前圆心坐标 */
    private Point center = zeroPoint;

    /** 状态文本大小 */
    private float stateTextSize;
    
    /** 百分比文本大小 */
    private float valueTextSize;
    
    /** 上下文对象 */
    private Context context;
    
    public LocalDownloadProgressView(Context context) {
        super(context);
        this.context = context;

        initPaints();
    }

    public LocalDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        initPaints();
    }

    
    /**
     * Text sizes loaded here from dimension resources are replaced by width-based sizes on every
     * onDraw.
     */
    private void initPaints()
    {   
        // 获取各文本的文本大小
        valueTextSize = context.getResources().getDimension(R.dimen.download_progress_value_text_textsize);
        stateTextSize = context.getResources().getDimension(R.dimen.download_progress_state_text_textsize);
        
        // 百分比文本
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(Color.WHITE);
        
        // 状态文本
        statePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        statePaint.setTextSize(stateTextSize);
        statePaint.setColor(Color.WHITE);
        // Replaces the field's initial Paint; drawProgress sets anti-aliasing, style and colour on
        // it before each use.
        arcPaint = new Paint();
    }

    
    /**
     * Set progressing value and start drawing
     * 
     * @param pregress
     *            value (clamped to the range between 0.0 and 1.0 included)
     * @param valueTxt
     *            the value text
     * @param stateTxt
     *            the state text
     */
    public void setProgress(float pregress, String valueTxt, String stateTxt) {
    	
        progress = pregress;
        valueText = valueTxt;
        stateText = stateTxt;
        
        // For example, setProgress(1.3f, ...) stores 1.0, which makes drawProgress skip all
        // overlay drawing.
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }
        
        // postInvalidate can be called off the UI thread; the drawing itself happens later in
        // onDraw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        viewWidth = getWidth();
        viewHeight = getHeight();
        
        // fix every text view size
        radius = (int)(viewWidth * 0.21f);
        strokeWidth = radius * 0.107f;
        // center is the same Point object as zeroPoint, so these writes change both.
        center.x = (int) (getWidth() / 2.0f);
        center.y = (int) (getHeight() / 2.0f);
        stateTextSize = viewWidth * 0.1f;
        valueTextSize = viewWidth * 0.1f;
        statePaint.setTextSize(stateTextSize);
        valuePaint.setTextSize(valueTextSize);
        
        drawProgress(c);
    }

    /**
     * Core method of the class, draw circle base on progress
     * 
     * @param c
     *            Canvas instance, provided by onDraw(Canvas) method
     */
    private void drawProgress(Canvas c) {
    	
        // A finished download draws no overlay, leaving the plain image visible.
        if (progress >= 1.0f) {
            return;
        }

        c.drawColor(colorBackground);
        // 灰色背景
    
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(colorCircleFill);
        // The disc reaches radius + strokeWidth, past the ring's outer edge.
        c.drawCircle(center.x, center.y, radius + strokeWidth, arcPaint);
        
        // 画圆环和状态文本
        if(null != stateText && stateText.length() > 0) /** 进度圈 */
        {
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setColor(colorProgressArc);
            
            // Inset by half the stroke so the ring's outer edge sits at radius; with radius 42 and
            // stroke 4.5, the path radius is 39.
            int drawRadius = (int)(radius - (strokeWidth / 2));
            arcPaint.setStrokeWidth(strokeWidth);
            
            c.drawCircle(center.x, center.y, drawRadius, arcPaint);
            
            // 状态文本
            Rect viewSize = new Rect(0, 0, viewWidth, viewHeight);
            FontMetricsInt fontMetricsInt = statePaint.getFontMetricsInt();
            // Centres the text vertically in the whole view; top is negative, so with height 200,
            // top -19 and bottom 5, the baseline is (200 - 5 - 19) / 2 + 19 = 107.
            int baseline = viewSize.top + (viewSize.bottom - viewSize.top - fontMetricsInt.bottom + fontMetricsInt.top)
                    / 2 - fontMetricsInt.top;
            statePaint.setTextAlign(Align.CENTER);
            c.drawText(stateText, viewSize.centerX(), baseline, statePaint);
            
        }
        else  /** 进度扇形 */
        {
            // 使用饼形图代替进度环
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaint.setColor(colorProgressArc);
            RectF defaultArcRect = new RectF(center.x - radius, center.y - radius, center.x + radius,
                    center.y + radius);
            // The slice covers the part not yet done, starting at 12 o'clock (-90 degrees) and
            // sweeping counter-clockwise: progress 0.25 gives 270 degrees, rounded and negated to
            // -270.
            float defaultAngle = 360 * (1.0f - progress);
            defaultAngle = -1 * Math.round(defaultAngle);
            
            c.drawArc(defaultArcRect, -90, defaultAngle, true, arcPaint);
            
        }
        
        if (null != valueText && valueText.length() > 0) // 百分比文本
        {
            
            // The value text is centred in the bottom quarter of the view; for height 200 that
            // band runs from y 150 to 200.
            Rect viewSize = new Rect(0, viewHeight * 3 / 4, viewWidth, viewHeight);
            FontMetricsInt fontMetricsInt = valuePaint.getFontMetricsInt();
            int baseline = viewSize.top + (viewSize.bottom - viewSize.top - fontMetricsInt.bottom + fontMetricsInt.top)
                    / 2 - fontMetricsInt.top;
            valuePaint.setTextAlign(Align.CENTER);
            c.drawText(valueText, viewSize.centerX(), baseline, valuePaint);

        }
    }
}
