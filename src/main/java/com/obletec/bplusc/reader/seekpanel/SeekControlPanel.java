/*
 * Bottom reading bar with previous/next chapter buttons, a seek bar, a page counter and a floating
 * tip, all inflated from one layout. It holds the paging state that SeekBarListener reads and
 * writes directly, and converts between pages and bar progress in both directions. Callers set the
 * total pages, panel width, page type and offline mode, then push positions through updatePage.
 * release clears the views and references, and the panel cannot be used after it.
 */
package com.obletec.bplusc.reader.seekpanel;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class SeekControlPanel extends RelativeLayout {
	/**
	 * Fills the width of a FrameLayout parent and sits at its bottom center.
	 */
	public FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	LinearLayout.LayoutParams panelParams;

	/**
	 * Copied from the seek bar's max in initViews; every page/progress conversion scales or
	 * divides by it.
	 */
	int maxProgress = 0;
	int totalPages;
	int currentPage = 1;
	int savedProgress = 0;
	String pageType = null;
	boolean offlineMode;
	Button prevButton, nextButton;
	SeekBar seekBar;
	TextView currPageText, tipsText;
	private int panelWidth;
	Context context;
	private OnTouchListener touchListener = new TouchHighlightListener(this);

	PageChangeListener pageListener;

	protected SeekControlPanel(Context context, AttributeSet attrs, PageChangeListener pageListener) {
		super(context, attrs);

		this.pageListener = pageListener;
		this.context = context;
		this.setLayoutParams(layoutParams);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.booklist_seek_panel, this, true);
		initViews();
	}

	public void setTotalPages(int pages) {
		// Clamps to at least 1 so updateProgress never divides by zero pages.
		totalPages = (pages <= 0) ? 1 : pages;
	}

	public SeekControlPanel(Context context, PageChangeListener pageListener) {
		this(context, null, pageListener);
	}

	private void initViews() {
		this.prevButton = (Button) findViewById(R.id.seek_control_panel_prev_chapter);
		this.nextButton = (Button) findViewById(R.id.seek_control_panel_next_chapter);
		this.currPageText = (TextView) findViewById(R.id.seek_control_panel_curr_page);
		this.seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
		this.tipsText = (TextView) findViewById(R.id.seekbar_tips_text);

		prevButton.setOnClickListener(new PrevChapterClickListener(this));

		nextButton.setOnClickListener(new NextChapterClickListener(this));

		nextButton.setOnTouchListener(this.touchListener);
		prevButton.setOnTouchListener(this.touchListener);

		this.maxProgress = this.seekBar.getMax();
		this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		// Extra horizontal bar padding applies only on API level 7.
		if (Build.VERSION.SDK_INT == 7) {
			Logger.info("SeekControlPanel", "Build SDK Version is 7");
			this.seekBar.setPadding((int) context.getResources().getDimension(R.dimen.seek_bar_padding_left), 0,
					(int) context.getResources().getDimension(R.dimen.seek_bar_padding_right), 0);
		}
	}

	/**
	 * Both buttons become visible whatever value is passed.
	 */
	public void showButtons(int visibility) {
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Disabled buttons get nearly transparent text (alpha 20 of 255), and outside night mode their
	 * background alpha also drops from 255 to 62; in night mode the background is left unchanged.
	 */
	public void setButtonsEnabled(boolean prevEnabled, boolean nextEnabled) {
		prevButton.setEnabled(prevEnabled);
		nextButton.setEnabled(nextEnabled);
		if (prevEnabled) {
			prevButton.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			prevButton.setTextColor(Color.argb(20, 255, 255, 255));
		}
		if (nextEnabled) {
			nextButton.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			nextButton.setTextColor(Color.argb(20, 255, 255, 255));
		}

		if (prevEnabled) {
			if (!AppSettings.isNightMode())
				prevButton.getBackground().setAlpha(255);
		} else {
			if (!AppSettings.isNightMode())
				prevButton.getBackground().setAlpha(62);
		}

		if (nextEnabled) {
			if (!AppSettings.isNightMode())
				nextButton.getBackground().setAlpha(255);
		} else {
			if (!AppSettings.isNightMode())
				nextButton.getBackground().setAlpha(62);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so taps on the panel do not reach the views beneath it.
		return true;
	}

	/**
	 * Only currentPage is used: the counter shows the stored totalPages, and the totalChapter and
	 * totalPages arguments are ignored.
	 */
	public void updatePage(int totalChapter, int totalPages, int currentPage) {
		currPageText.setText(currentPage + "/" + this.totalPages);
		this.updateProgress(currentPage);
		this.currentPage = currentPage;
	}

	final void updateProgress(int currentPage) {
		// Pages at or below 1 pin the bar to the start, except in a one-page book, where the thumb
		// sits in the middle.
		if (currentPage <= 1) {
			if (this.totalPages == 1)
				this.seekBar.setProgress(this.maxProgress / 2);
			else
				this.seekBar.setProgress(0);
		} else if (currentPage >= this.totalPages) {
			// Only the local parameter changes here; callers update the currentPage field
			// themselves.
			currentPage = this.totalPages;
			this.seekBar.setProgress(this.maxProgress);
		} else {
			double currentStep = 0;
			double previousStep = 0;

			// Places the thumb mid-segment: with 10 pages and a max of 100, page 4 gives (40+30)/2
			// = 35, which the listener maps back to page 4.
			currentStep = ((double) currentPage / (double) this.totalPages) * this.maxProgress;
			previousStep = ((double) (currentPage - 1) / (double) this.totalPages) * this.maxProgress;
			this.seekBar.setProgress((int) (currentStep + previousStep) / 2);
		}
	}

	final void updateTipPosition(int progress) {
		// Uses the same formula as SeekBarListener so the tip and the counter show the same page.
		int page = (this.totalPages * progress / this.maxProgress) + 1;
		if (page > this.totalPages)
			page = this.totalPages;
		this.tipsText.setText("" + page);

		int thumbWidth = (int) context.getResources().getDimension(R.dimen.seek_bar_thumb_width);
		int padding = Math.round(this.seekBar.getPaddingLeft());
		int seekBarWidth = this.seekBar.getWidth() - padding * 2;
		int tipsWidth = this.tipsText.getWidth();
		// Centers the tip over the thumb's spot on the track, offset by the prev button's width;
		// for example, padding 10, track 200, progress 50 of 100, tip 40 and button 60 give
		// 10+100-20+60 = 150.
		int leftX = padding + seekBarWidth * progress / this.seekBar.getMax() - tipsWidth / 2
				+ this.prevButton.getWidth();
		// The right limit keeps the tip left of the next button; panelWidth stays 0 until
		// setPanelWidth is called.
		int maxLeftX = this.panelWidth - tipsWidth - this.nextButton.getWidth() + thumbWidth / 2;

		if (leftX < 0)
			leftX = 0;
		if (leftX > maxLeftX)
			leftX = maxLeftX;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.tipsText.getLayoutParams();
		params.setMargins(leftX, params.topMargin, params.rightMargin, params.bottomMargin);
		this.tipsText.setLayoutParams(params);
	}

	/**
	 * Only the width is stored; ratio is not used.
	 */
	public void setPanelWidth(int wide, float ratio) {
		this.panelWidth = wide;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public void setOfflineMode(boolean offline) {
		this.offlineMode = offline;
	}

	/**
	 * Drops listeners, drawables and view references, so any later call that touches the views,
	 * such as updatePage, throws a NullPointerException.
	 */
	public void release() {
		layoutParams = null;
		pageListener = null;
		panelParams = null;

		if (prevButton != null) {
			prevButton.setBackgroundDrawable(null);
			prevButton = null;
		}

		if (nextButton != null) {
			nextButton.setBackgroundDrawable(null);
			nextButton = null;
		}

		if (seekBar != null) {
			seekBar.setProgressDrawable(null);
			seekBar.setBackgroundDrawable(null);
			seekBar = null;
		}

		currPageText = null;
		tipsText = null;
		context = null;

		this.removeAllViews();
		this.setBackgroundDrawable(null);
	}
}
