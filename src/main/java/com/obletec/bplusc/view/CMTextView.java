/*
 * Lays out and paints its text itself, one character at a time, instead of leaving that to
 * TextView. The constructor reads size, colour, paddings, line limit, the ellipsize value and line
 * spacing straight from android-namespace layout attributes. onMeasure wraps the text against the
 * measured width to count lines and set the height. onDraw repeats the same wrapping walk to place
 * each glyph, and both walks stop at maxLines. Setters store a value and then request both layout
 * and redraw, so that the two walks stay in step.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

public class CMTextView extends TextView
{
	private final String androidNamespace = "http://schemas.android.com/apk/res/android";
	private String text;
	private float textSize;
	private int textColor;
	private float paddingLeft;
	private float paddingRight;
	private int maxLines;
	private String ellipsize;
	private float lineSpacingExtra;
	private float textWidth = 0;
	
	private Paint paint;
	private float availableWidth;

	private int lineCount;
	private int maxHeight;
	
	public CMTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		this.text = attrs.getAttributeValue(androidNamespace, "text");
		// textSize, paddings and lineSpacingExtra are read as resource references, so a
		// literal value in the layout falls through to the default resource. textColor accepts
		// either a colour resource or a literal colour.
		this.textSize = getResources().getDimension(attrs.getAttributeResourceValue(androidNamespace, "textSize", R.dimen.cm_text_view_defalt_text_size));
		int textColorRes = attrs.getAttributeResourceValue(androidNamespace, "textColor", 0);
		// A colour resource wins; otherwise the attribute is read as a literal ARGB int,
		// defaulting to opaque black.
		this.textColor = textColorRes != 0 ? getResources().getColor(textColorRes) : attrs.getAttributeIntValue(androidNamespace, "textColor", 0xFF000000);
		this.paddingLeft = getResources().getDimension(attrs.getAttributeIntValue(androidNamespace, "paddingLeft", R.dimen.cm_text_view_zero));
		this.paddingRight = getResources().getDimension(attrs.getAttributeIntValue(androidNamespace, "paddingRight", R.dimen.cm_text_view_zero));
		
		String linesStr = attrs.getAttributeValue(androidNamespace, "lines");
		// Without a lines attribute maxLines stays 0, so the first break or wrap already exceeds
		// it and only one line is measured and drawn; a non-numeric value makes parseInt throw.
		if(!StringUtils.isEmpty(linesStr)){
			this.maxLines = Integer.parseInt(linesStr);
		}
		this.ellipsize = attrs.getAttributeValue(androidNamespace, "ellipsize");
		
		this.lineSpacingExtra = getResources().getDimension(attrs.getAttributeIntValue(androidNamespace, "lineSpacingExtra", R.dimen.cm_text_view_defalt_line_spacing_extra));
		
		initPaint();
		resetLayoutDefaults();
	}
	
	private void resetLayoutDefaults()
	{
		this.lineCount = 1;
		// Ceiling used by clampLinesToMaxHeight until setMaxHeight replaces it.
		this.maxHeight = 3000;
	}
	
	private void initPaint()
	{
		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(this.textColor);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// onDraw reuses this width, so drawing depends on a measure pass having run first.
		availableWidth = getMeasuredWidth() - paddingLeft - paddingRight;

		int height = 0;
		
		if(text != null) {
			char[] textChars = text.toCharArray();
			float lineWidth = 0;
			int lines = 1;
			for(int i = 0; i < textChars.length; i++) {
				float wordWidth = paint.measureText(textChars, i, 1);
				// A newline still has its measured width added to the fresh line, like any other
				// character.
				if(textChars[i] == '\n' || textChars[i] == '\r') {
					if (lines + 1 > maxLines) {
						break;
					}
					lines ++;
					lineWidth = 0;
				}
				
				// Wraps before any character that would overflow the remaining width; once
				// maxLines is reached the walk stops and the lines counted so far stand.
				if(availableWidth - lineWidth < wordWidth) {

					if (lines + 1 > maxLines) {
						break;
					}
					lines ++;
					lineWidth = 0;
				}
				
				lineWidth += wordWidth;
			}
			this.lineCount = lines;
			// Each line takes textSize plus spacing, e.g. 3 lines at textSize 30 and spacing 6
			// give 108 px.
			height = (int) (lines * (this.textSize + this.lineSpacingExtra));
		}
		setHeight(height);
		// Height is set from the unclamped count; a smaller maxLines from the clamp only takes
		// effect on the next measure and draw.
		clampLinesToMaxHeight(height);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		int lines = 1; 
		if (text != null) {
			char[] textChars = text.toCharArray();
			int totalLength = textChars.length;
		
			// Only the attribute string "3" turns on the ellipsizing branch; any other value, or
			// none, draws plain wrapped text.
			if("3".equals(ellipsize))
			{
				float lineWidth = 0;
				for (int i = 0; i < totalLength; i++)
				{
					float wordWidth = paint.measureText(textChars, i, 1);
					if (textChars[i] == '\n' || textChars[i] == '\r')
					{
						if (lines + 1 > maxLines) {
							return;
						}
						lines += 1;
						lineWidth = 0;
					}
					
					// On the last line onMeasure counted, once less than two glyph widths remain
					// and more text follows, "..." is drawn at the current x and drawing ends.
					if ((lineCount == lines) && ((availableWidth - lineWidth) < 2 * wordWidth) && (i + 1 < totalLength))
					{
						// draw ellipsized text, 最后一位充当省略号的点占用两个字的空间

						canvas.drawText("...", paddingLeft + lineWidth, lines * this.textSize + (lines-1) * this.lineSpacingExtra, paint);	
						return;
					}
					
					if(availableWidth - lineWidth < wordWidth)
					{
						if (lines + 1 > maxLines) {
							return;
						}	
						lines += 1;
						lineWidth = 0;
					}			
					
					canvas.drawText(textChars, i, 1, paddingLeft + lineWidth, lines * this.textSize + (lines-1) * this.lineSpacingExtra, paint);
					lineWidth += wordWidth;
				}	
			}
			else
			{
				float lineWidth = 0;
				for(int i = 0; i < totalLength; i++) {
					float wordWidth = paint.measureText(textChars, i, 1);
					if(textChars[i] == '\n' || textChars[i] == '\r') {
						if (lines + 1 > maxLines) {
							return;
						}
						lines ++;
						lineWidth = 0;
					}
					
					if(availableWidth - lineWidth < wordWidth) {

						if (lines + 1 > maxLines) {
							return;
						}
						lines ++;
						lineWidth = 0;
					}			
					
					canvas.drawText(textChars, i, 1, paddingLeft + lineWidth, lines * this.textSize + (lines-1) * this.lineSpacingExtra, paint);
					lineWidth += wordWidth;
				}
			}
		}
	}
	
	private void clampLinesToMaxHeight(int textHeight) 
	{
		if(textHeight > this.maxHeight)
		{
			// Largest n with n*textSize + (n-1)*spacing within maxHeight: maxHeight 100, textSize
			// 30 and spacing 6 give 106/36, so 2 lines.
			this.maxLines = (int)((this.maxHeight + this.lineSpacingExtra) / (this.textSize + this.lineSpacingExtra));
		}
	}
	
	private void refreshLayout()
	{
		requestLayout();
		invalidate();
	}
	
	public void setDisplayText(String setText)
	{
		// The width comes from TextView's own paint, not the custom paint used for drawing, and is
		// taken over the whole string without wrapping.
		textWidth = getPaint().measureText(setText);
		this.text = setText;
		refreshLayout();
	}
	
	public int getTextWidth(){
		
		return (int) textWidth;
	}
	
	@Override
	public void setLines(int lines) 
	{
		this.maxLines = lines;
		refreshLayout();
	}
	
	@Override
	public void setMaxHeight(int maxHeight) 
	{
		this.maxHeight = maxHeight;
		refreshLayout();
	}
	
}
