/*
 * Footer row for a pull-to-load list that inflates its layout once, then shows a hint text chosen
 * by a numeric state and lets the caller set the height of its content area. setState and
 * setContentHeight use the views found in initView, which both constructors call before anything
 * else.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovik.client.R;

public class XListViewFooter extends LinearLayout {

    private ImageView loadingImage = null;
    private AnimationDrawable loadingAnimation = null;
    private Context context;

    private View contentView;
    private TextView hintText;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置状态
     * 
     * @param state
     */
    public void setState(int state) {
        setState(state, null);
    }

    public void setState(int state, String message) {
        // Both views are hidden first so each state starts from the same base; the loading image
        // stays hidden in every state and only the hint text is shown.
        loadingImage.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        // State 1 shows the ready hint, 2 the loading hint (a string shared with the header), and
        // any other value the normal hint.
        if (state == 1) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == 2) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_header_hint_loading);
            loadingImage.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_normal);
        }
        // A non-null message replaces the state's text but keeps the visibility the state chose.
        if (message != null) {
            hintText.setText(message);
        }
    }

    public void setHintTextColor(int hintTextColor) {
        if (hintText != null) {
            hintText.setTextColor(hintTextColor);
        }
    }

    public void setContentHeight(int height) {
        // Negative heights are ignored rather than clamped, so -5 leaves the height unchanged.
        if (height >= 0) {
            LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.height = height;
            contentView.setLayoutParams(lp);
        }
    }

    public int getContentHeight() {
        // Returns the layout parameter, not the measured height, so it is the last value set here
        // or the layout's own setting.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.height;
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the XML root's layout params are dropped; full width with
        // wrapped height is set right after adding it.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(
                R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        contentView = (View) moreView.findViewById(R.id.xlistview_footer_content);
        loadingImage = (ImageView) moreView.findViewById(R.id.xlistview_footer_loading_img);
        // The cast requires the loading image's background to be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

}
