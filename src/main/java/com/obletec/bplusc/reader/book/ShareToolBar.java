/*
 * Selection toolbar declared in layout XML whose note button reports ReaderMenuAction.NOTE to a
 * registered ShareListener. It has a top and a bottom triangle view, of which setTriangleDirection
 * keeps one visible. Child views are bound in onFinishInflate, so the other methods depend on
 * inflation having finished. applyTheme recolours the note text, and release drops the bound
 * views, recycles any cached bitmap and removes all children.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

public class ShareToolBar extends LinearLayout{

    /**
     * Colour last applied to the note button by applyTheme.
     */
    int textColor;

    boolean enabled = true;

    private Button leftButton = null;

    private Button noteButton = null;

    private Button rightButton = null;

    private Bitmap cachedBitmap = null;

    /**
     * Receives share actions; while null, actions are dropped.
     */
    private ShareListener shareListener = null;

    private View topTriangle;

    private View bottomTriangle;

    /**
     * Attached to the note button alongside its click listener. By Android's touch contract, a
     * true return from onTouch keeps the click from firing.
     */
    private View.OnTouchListener noteTouchListener = new ShareToolBarTouchListener(this);

    public ShareToolBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        bindViews();
    }

    private void notifyShareAction(ReaderMenuAction action) {

        if (shareListener != null) {
            shareListener.onShareAction(action);
        }
    }

    private void bindViews()
    {
        // Requires the inflated children note_button and both triangle ids.
        noteButton = (Button) findViewById(R.id.note_button);
        noteButton.setOnTouchListener(noteTouchListener);
        noteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                notifyShareAction(ReaderMenuAction.NOTE);
            }

        });

        topTriangle = (View) findViewById(R.id.sharetoolbar_top_triangle);
        bottomTriangle = (View) findViewById(R.id.sharetoolbar_bottom_triangle);
    }

    public void setTriangleDirection(int direction)
    {
        // 0 shows the top triangle and hides the bottom one, 1 does the reverse, and any other
        // value changes nothing. Visibility is set only when it would actually change.
        switch (direction)
        {
        case 0:
            if (topTriangle != null && topTriangle.getVisibility() != View.VISIBLE) {
                topTriangle.setVisibility(View.VISIBLE);
            }
            if (bottomTriangle != null && bottomTriangle.getVisibility() == View.VISIBLE) {
                bottomTriangle.setVisibility(View.GONE);
            }
            break;
        case 1:
            if (bottomTriangle != null && bottomTriangle.getVisibility() != View.VISIBLE) {
                bottomTriangle.setVisibility(View.VISIBLE);
            }
            if (topTriangle != null && topTriangle.getVisibility() == View.VISIBLE) {
                topTriangle.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reapply theme style to toolbar when the theme is switching
     * 
     */
    public void applyTheme()
    {
        // With theme colours enabled, the sixth entry of bgColorsB is used; otherwise the text is
        // white.
        textColor = AppSettings.isThemeColorEnabled() ? ReaderThemeResources.bgColorsB[5]
            : Color.WHITE;

        // noteButton must be bound and not yet released.
        noteButton.setTextColor(textColor);

    }

    /**
     * Set the toolbar position as left and top margins.
     * 
     * @param x
     *            the left margin
     * @param y
     *            the top margin
     */
    public void setPosition(float x, float y)
    {
        ((RelativeLayout.LayoutParams) this.getLayoutParams()).leftMargin = (int) x;
        ((RelativeLayout.LayoutParams) this.getLayoutParams()).topMargin = (int) y;
    }

    public void setToolbarVisibility(int visibility)
    {
        this.setVisibility(visibility);
    }

    /**
     * Set the Interface which receiving share action.
     * 
     * @param listener
     * @see ShareListener
     */
    public void setShareListener(ShareListener listener)
    {
        shareListener = listener;
    }

    /**
     * Release the event handler and resource retained by the tool bar button
     * instance.
     */
    public void release()
    {
        // Clears the backgrounds of the buttons and triangles, recycles the cached bitmap unless
        // it is already recycled, and removes all children. The views are not rebound afterwards.
        if (leftButton != null) {
            leftButton.setBackgroundDrawable(null);
            leftButton = null;
        }

        if (noteButton != null) {
            noteButton.setBackgroundDrawable(null);
            noteButton = null;
        }

        if (rightButton != null) {
            rightButton.setBackgroundDrawable(null);
            rightButton = null;
        }

        if (topTriangle != null) {
            topTriangle.setBackgroundDrawable(null);
            topTriangle = null;
        }

        if (bottomTriangle != null) {
            bottomTriangle.setBackgroundDrawable(null);
            bottomTriangle = null;
        }

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }

        cachedBitmap = null;

        removeAllViews();

        setBackgroundDrawable(null);
    }
}
