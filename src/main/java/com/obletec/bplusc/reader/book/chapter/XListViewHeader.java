/*
 * Header for a pull-to-refresh list: its inflated content starts at zero height and is revealed by
 * setVisibleHeight as the list is pulled, while setState switches between normal, ready and
 * refreshing visuals. Moving into ready flips the arrow up, dropping back to normal from ready
 * flips it down, and refreshing swaps the arrow for a progress bar. The stored state makes a
 * repeated call with the same value do nothing, so callers may call setState on every drag step.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvovik.client.R;

public class XListViewHeader extends LinearLayout {

    private LinearLayout container;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Starts at normal, so a first setState(0) changes nothing.
     */
    private int state = 0;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    /**
     * Length in milliseconds of each arrow flip.
     */
    private final int rotateDuration = 180;

    private final static int STATE_NORMAL = 0;
    private final static int STATE_READY = 1;
    private final static int STATE_REFRESHING = 2;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Zero height keeps the header hidden until setVisibleHeight grows it.
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        // Bottom gravity aligns the container to this view's lower edge.
        setGravity(Gravity.BOTTOM);

        // These are found inside the container, which was added as a child just above.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // Each animation turns the arrow 180 degrees about its centre, up from 0 to -180 and back
        // down from -180 to 0; fill-after keeps the arrow in its end position.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    public void setState(int state) {
        if (state == this.state)
            return;

        // Refreshing stops the arrow's animation and shows only the progress bar; the other states
        // show only the arrow.
        if (state == STATE_REFRESHING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
        case STATE_NORMAL:
            // Only a drop from ready flips the arrow back down; leaving refreshing just clears the
            // animation so the arrow shows unrotated.
            if (this.state == STATE_READY) {
                arrowImage.startAnimation(rotateDownAnimation);
            }
            if (this.state == STATE_REFRESHING) {
                arrowImage.clearAnimation();
            }
            hintText.setText(R.string.xlistview_header_hint_normal);
            break;
        case STATE_READY:
            if (this.state != STATE_READY) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnimation);
                hintText.setText(R.string.xlistview_header_hint_ready);
            }
            break;
        case STATE_REFRESHING:
            hintText.setText(R.string.xlistview_header_hint_loading);
            break;
        default:
        }

        // Saved last, because the branches above compare against the previous state.
        this.state = state;
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, e.g. -15 hides the content.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the laid-out height, which may lag a value just passed to setVisibleHeight until
        // the next layout pass.
        return container.getHeight();
    }
}
