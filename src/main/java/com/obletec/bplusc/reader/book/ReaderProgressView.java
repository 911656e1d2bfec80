/*
 * Shows reading progress for the current page as a 0 to 100 seek bar, previous and next chapter
 * buttons, and a floating popup with the chapter name and percent. A caller passes each new page
 * to updateState. It stores the page, syncs the enabled state of the controls, turns the page
 * position into a percent, and refreshes the bar, the popup text and both buttons. The popup is
 * built the first time updatePopupContent runs, then shown or hidden through showPopup and
 * setSeeking. Button clicks and seek bar events go to separate listener objects that receive this
 * view, and release drops view references once the screen no longer needs it.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.norvovik.client.R;

public class ReaderProgressView extends RelativeLayout
{

    /**
     * Set by setProgressCallback and set back to null in release.
     */
    ReaderProgressListener progressCallback;
    private LayoutInflater inflater;
    SeekBar progressSeekBar;
    protected LinearLayout titleLayout;
    protected Button prevButton;
    protected Button nextButton;
    int currentProgress = 0;
    /**
     * Last progressEnable value seen by updateState; it starts false, and the controls are only
     * toggled when a call brings a different value.
     */
    private boolean enabled = false;
    /**
     * Written by setSeeking; a false value also closes the popup.
     */
    boolean seeking = false;
    private PopupWindow popupWindow;
    private View popupView;
    private Context context;
    private TextView chapterView;
    private TextView progressView;
    /**
     * Page stored by updateState and read by updatePopupContent for the chapter name, so it must
     * hold a page before the popup is filled.
     */
    private ReaderPage chapterInfo;

    public ReaderProgressView(Context con)
    {
        super(con);
        context = con;
        // initViews casts the context to Activity, so this view can only be built with an Activity
        // context.
        initViews();
    }

    public ReaderProgressView(Context con, AttributeSet attrs)
    {
        super(con, attrs);
        context = con;
        initViews();
    }

    public void onAttached()
    {
    }

    private void initViews()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this RelativeLayout itself, so the findViewById calls below
        // search this view's own children.
        inflater.inflate(R.layout.reader_progress_layout, this);
        titleLayout = (LinearLayout) this.findViewById(R.id.localbook_indicatorbar_title);

        this.progressSeekBar = (SeekBar) this.findViewById(R.id.seek_control_panel_seekbar);
        // Must come after the lookup above, because initSeekBar configures progressSeekBar.
        initSeekBar();

        this.prevButton = (Button) this.findViewById(R.id.prechapter_button);
        this.nextButton = (Button) this.findViewById(R.id.nextchapter_button);

        // Each button carries its ReaderAction as a tag, and both share one click listener.
        prevButton.setTag(ReaderAction.PREBUTTON);
        nextButton.setTag(ReaderAction.NEXTBUTTON);

        // clickListener is a field initializer declared further down; field initializers run
        // before the constructor body, so it is already set here.
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        // Layout passes of the seek bar are reported to a SeekBarLayoutListener that is given this
        // view.
        progressSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new SeekBarLayoutListener(this));
    }

    /**
     * Applies half the given value as the title's top margin in pixels, e.g. 40 gives a 20-pixel
     * margin, then redraws.
     */
    protected void setTitleTopMargin(int margin){
        LayoutParams params = (LayoutParams) this.titleLayout.getLayoutParams();
        params.topMargin = margin/2;
        titleLayout.setLayoutParams(params);
        invalidate();
    }

    protected void initSeekBar() {
        // The bar works in percent, matching the 0 to 100 values updateState computes.
        this.progressSeekBar.setMax(100);
        this.progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
    }

    /**
     * Sends one event id and value to the shared analytics tracker, using this view's context.
     */
    private void reportEvent(String eventId, String value) {
        AnalyticsTracker.getInstance().trackEvent(context, eventId, value);
    }

    public void onVisibilityChanged(boolean vivible)
    {
    }

    public void setPopupProgress(String progressStr)
    {
        updatePopupContent(progressStr);
    }

    public void setProgress(int progress)
    {
        progressSeekBar.setProgress(progress);
    }

    public void updateState(ReaderPage currentPage, boolean preventJump, boolean progressEnable)
    {
        // Stored before the null check, so updatePopupContent, reached below through
        // setPopupProgress, reads this same page.
        chapterInfo = currentPage;
        if (this.enabled != progressEnable)
        {
            if (progressEnable)
                disableControls();
            else
                enableControls();
            this.enabled = progressEnable;
        }
        // With no page, only the control state above changes; progress, popup and buttons keep
        // their old values.
        if (currentPage == null)
            return;
        int pageCount = currentPage.getPageCount();
        if (pageCount != 0) {
            // Example: page 3 of 8 gives 37.5, rounded to 38; a current page equal to or above the
            // count gives 100 or more, which is clamped to 100.
            double percent = currentPage.getCurrentPage() * 100.0 / pageCount;
            percent = Math.round(percent);
            int progress = (int) percent;
            if (progress >= 100) {
                progress = 100;
            }
            this.setProgress(progress);
            setPopupProgress(progress + "%");
        } else {
            this.setPopupProgress("100%");
            this.setProgress(100);
        }

        // When preventJump is true, next stays enabled even on the last page.
        if (!currentPage.hasNext() && !preventJump)
        {
            this.setButtonEnabled(ReaderAction.NEXTBUTTON, false);
        }
        else
        {
            this.setButtonEnabled(ReaderAction.NEXTBUTTON, true);
        }
        if (!currentPage.hasPrevious())
        {
            this.setButtonEnabled(ReaderAction.PREBUTTON, false);
        }
        else
        {
            this.setButtonEnabled(ReaderAction.PREBUTTON, true);
        }
    }

    protected void enableControls()
    {
        progressSeekBar.setEnabled(true);
        this.setButtonEnabled(ReaderAction.NEXTBUTTON, true);
        this.setButtonEnabled(ReaderAction.PREBUTTON, true);
    }

    protected void disableControls()
    {
        progressSeekBar.setEnabled(false);
        this.setButtonEnabled(ReaderAction.NEXTBUTTON, false);
        this.setButtonEnabled(ReaderAction.PREBUTTON, false);
    }

    /**
     * Sets enabled state and look together. getCompoundDrawables returns left, top, right, bottom,
     * so next dims its right drawable (index 2) and previous its left (index 0): alpha 255 when
     * enabled, 126 when not. The text uses the title color resource when enabled and a mostly
     * transparent white when not; any other action changes nothing.
     */
    public void setButtonEnabled(ReaderAction action, boolean isEnabled)
    {
        Drawable[] d = null;
        switch (action)
        {
            case NEXTBUTTON:
                nextButton.setEnabled(isEnabled);
                d = nextButton.getCompoundDrawables();
                if (isEnabled)
                {
                    if (d[2] != null)
                        d[2].setAlpha(255);
                    nextButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
                }
                else
                {
                    if (d[2] != null)
                        d[2].setAlpha(126);
                    nextButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case PREBUTTON:
                prevButton.setEnabled(isEnabled);
                d = prevButton.getCompoundDrawables();
                if (isEnabled)
                {
                    if (d[0] != null)
                        d[0].setAlpha(255);
                    prevButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
                }
                else
                {
                    if (d[0] != null)
                        d[0].setAlpha(126);
                    prevButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
        }
    }

    /**
     * A single ButtonClickListener, given this view, serves both buttons.
     */
    private View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * While the user drags the bar the chapter popup stays; when seeking ends it closes.
     */
    public void setSeeking(boolean seeking)
    {
        this.seeking = seeking;
        // The dismiss is skipped while the popup has not been created yet.
        if (!seeking && popupWindow != null)
        {
            popupWindow.dismiss();
        }
    }

    public void setProgressCallback(ReaderProgressListener progressCallback)
    {
        this.progressCallback = progressCallback;
    }

    public void onSizeChanged(int w, float h)
    {
    }

    public void updatePopupContent(String progressStr)
    {
        // Created once on first use and reused after that; release sets it back to null.
        if (popupWindow == null)
        {
            popupWindow = new PopupWindow(this.context);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
            // Inflated with no parent, because the popup window, not this view, holds the content.
            popupView = inflater.inflate(R.layout.chapter_progress_popwindow, null);
            chapterView = (TextView) popupView.findViewById(R.id.pop_chaptername);
            progressView = (TextView) popupView.findViewById(R.id.pop_reader_prgress);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(popupView);
        }

        // Reads the page stored by updateState, so chapterInfo must be non-null when this runs.
        String chaptername = chapterInfo.getChapterName();
        if(chaptername == null || chaptername.length() == 0){
            chapterView.setVisibility(View.GONE);
        }else{
            // Names longer than 11 characters keep their first 11 plus an ellipsis, e.g. a
            // 15-character name is shown as 14 characters.
            if(chaptername.length() > 11){
                chaptername = chaptername.substring(0, 11) + "...";
            }
            chapterView.setVisibility(View.VISIBLE);
            chapterView.setText(chaptername);
        }
        progressView.setText(progressStr);
    }

    /**
     * Does nothing until updatePopupContent has created the window; shows it at the bottom of the
     * parent's window with offset as the y value.
     */
    public void showPopup(BottomBar parent, int offset, boolean show){
        if(popupWindow != null){
            if(show){
                popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, offset);
            }else{
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Clears listeners, drawables and view references so they can be collected; methods that touch
     * the views, such as updateState or setButtonEnabled, must not be called afterwards.
     */
    public void release()
    {
        progressCallback = null;
        context = null;
        if (progressSeekBar != null){
            progressSeekBar.setProgressDrawable(null);
            progressSeekBar.setBackgroundDrawable(null);
            progressSeekBar = null;
        }
        if (prevButton != null){
            prevButton.setBackgroundDrawable(null);
            prevButton = null;
        }
        if (nextButton != null){
            nextButton.setBackgroundDrawable(null);
            nextButton = null;
        }
        if (chapterView != null){
            chapterView.destroyDrawingCache();
            chapterView = null;
        }
        if (progressView != null){
            progressView.destroyDrawingCache();
            progressView = null;
        }
        if (popupView != null){
            popupView.destroyDrawingCache();
            popupView = null;
        }
        if (popupWindow != null){
            popupWindow.setBackgroundDrawable(null);
            popupWindow = null;
        }
        inflater = null;
        // Child views are removed only after every field reference has been cleared.
        this.removeAllViews();
        this.setBackgroundDrawable(null);
    }
}
