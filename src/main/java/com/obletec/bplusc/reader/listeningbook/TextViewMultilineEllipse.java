/*
 * Lays out and paints the view's text with its own TextPaint, capping the line count and ending
 * the last shown line with an ellipsis and an optional extra label. onMeasure runs
 * computeTextWidth, which copies the current text and fills a LineLayout with line ranges.
 * measureHeight and onDraw then read those ranges, so a measure pass must come before drawing. The
 * width, height and drawing code pick the LineLayout in the same way, from useSecondaryLayout.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvovik.client.R;

import java.util.List;

/**
 * 自定义的文本绘制，实现多行文字，尾部显示省略号
 */
public class TextViewMultilineEllipse extends TextView {
	/**
	 * Private and only set to false in init, so secondaryLayout with breakLinesWithEllipsis is the
	 * path in use; when true, primaryLayout breaks lines without an ellipsis.
	 */
	private boolean useSecondaryLayout;	//给首页书籍显示用
	private String text;
	private int ascent;
	private TextPaint textPaint;
	private boolean showMoreText;//是否展示“更多”
	private boolean moreTextAlignRight;//更多和省略号是否位于最右端
	private String moreText;//更多按钮文本
	private String ellipsis;//省略号文本
	private int moreTextColor;//更多按钮颜色
	private int maxLines;//最大行数
	private LineLayout primaryLayout, secondaryLayout;//为了概括，使用了两种布局。
	private int lastWidthSpec, lastHeightSpec;

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		useSecondaryLayout = false;
		showMoreText=true;
		moreTextAlignRight=false;
		maxLines = -1;
		ellipsis = "...";
		moreText = "";
		moreTextColor = Color.BLUE;

		primaryLayout = new LineLayout();
		secondaryLayout = new LineLayout();

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		// This dimension is both the text size and, in measureHeight and onDraw, the extra gap
		// added below every line.
		textPaint.setTextSize(getResources().getDimension(R.dimen.booklist_download_icon_marginright));
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	@Override
	public void setTextColor(int color) {
		// Only the view's own paint is recoloured, and invalidate redraws with it.
		textPaint.setColor(color);
		invalidate();
	}
	
	@Override
	public void setMaxLines(int max){
	    // Stored only; it reaches the layout at the next measure pass, since nothing here requests
	    // a new layout.
	    maxLines = max;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = measureWidth(widthSpec);
		int height = measureHeight(heightSpec);
		setMeasuredDimension(width, height);
		lastWidthSpec = widthSpec;
		lastHeightSpec = heightSpec;
	}

	private int measureWidth(int widthSpec) {
		int specMode = View.MeasureSpec.getMode(widthSpec);
		int specSize = View.MeasureSpec.getSize(widthSpec);
		int calculatedWidth = 0;

		// computeTextWidth runs in every mode because it also builds the line list that height and
		// drawing depend on; in the remaining mode the reported width stays 0.
		if (specMode == View.MeasureSpec.EXACTLY) {
			computeTextWidth(specSize);
			calculatedWidth = specSize;
		} else if (specMode == View.MeasureSpec.AT_MOST) {
			int textLen = computeTextWidth(specSize);
			calculatedWidth = Math.min(textLen, specSize);
		} else
			computeTextWidth(specSize);
		return calculatedWidth;
	}

	private int measureHeight(int heightSpec) {
		int specMode = View.MeasureSpec.getMode(heightSpec);
		int specSize = View.MeasureSpec.getSize(heightSpec);
		int calculatedHeight = 0;
		ascent = (int) textPaint.ascent();
		if (specMode == View.MeasureSpec.EXACTLY) {
			calculatedHeight = specSize;
		} else {
			LineLayout layout1;
			if (useSecondaryLayout)
				layout1 = primaryLayout;
			else
				layout1 = secondaryLayout;
			int lines = layout1.getLines().size();
			// Each line is -ascent + descent + the gap dimension tall; e.g. ascent -12, descent 3
			// and gap 14 give 29 px, so 3 lines with 5 px padding top and bottom measure 97 px.
			calculatedHeight = (int) ((-ascent + textPaint.descent()
					+ getResources().getDimension(R.dimen.booklist_download_icon_marginright)) * lines)
					+ getPaddingTop() + getPaddingBottom();

			if (specMode == View.MeasureSpec.AT_MOST)
				calculatedHeight = Math.min(calculatedHeight, specSize);
		}

		return calculatedHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LineLayout layout;
		List<int[]> lineInfos;
		
		if (useSecondaryLayout) {
			layout = primaryLayout;
			lineInfos = primaryLayout.getLines();
		} else {
			layout = secondaryLayout;
			lineInfos = secondaryLayout.getLines();
		}

		float startX = getPaddingLeft();
		float startY = getPaddingTop() + (-ascent);

		for (int i = 0; i < lineInfos.size(); i++) {
			int[] lineInfo = lineInfos.get(i);
			int start = lineInfo[0];
			int end = lineInfo[1];
			// Line entries hold inclusive start and end indexes, hence end + 1 as drawText's
			// exclusive end.
			canvas.drawText(text, start, end + 1, startX, startY, textPaint);
			// 最后一行显示省略号...,及"更多"
			if (i == lineInfos.size() - 1 && layout.isEllipsized()) {
				canvas.drawText(ellipsis, layout.getEllipsisX() + startX, startY, textPaint);
				// 最后一行显示文字"更多"
				if(showMoreText){
					int originalColor = textPaint.getColor();
					textPaint.setColor(moreTextColor);
					if(moreTextAlignRight){//如果“更多”靠右对齐，则其起始x位置为最右端位置减去文字长度
						// e.g. a 300 px canvas, a 40 px label and 10 px padding on each side put
						// the label at x = 240.
						canvas.drawText(moreText, (canvas.getWidth()-(layout.getMoreTextWidth()+getPaddingRight()+getPaddingLeft())), startY, textPaint);
					}else{//“更多”跟省略号一起
						canvas.drawText(moreText, layout.getMoreTextX() + startX, startY, textPaint);
					}
					textPaint.setColor(originalColor);
				}
			}

			startY = startY + (-ascent) + textPaint.descent() + 
			        getResources().getDimension(R.dimen.booklist_download_icon_marginright);
			// Drawing stops once the next baseline falls below the canvas.
			if (startY > canvas.getHeight()) {
				break;
			}
		}

	}

	private int computeTextWidth(int widthSpec) {
		int textWidth;
		text = getText().toString();
		if (useSecondaryLayout) {
			// The text gets the width minus horizontal padding, and the padding is added back to
			// the result so that measureWidth can compare it with the full spec size.
			textWidth = this.primaryLayout.breakLines(text, widthSpec - getPaddingLeft() - getPaddingRight(), textPaint);
		} else {
			textWidth = this.secondaryLayout.breakLinesWithEllipsis(text, ellipsis, moreText, maxLines, widthSpec - getPaddingLeft()
					- getPaddingRight(), textPaint);
		}
		return textWidth + getPaddingLeft() + getPaddingRight();
	}
}
