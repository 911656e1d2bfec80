/*
 * Shows the pull-to-refresh header: a looping frame animation on the left and a centered tip text,
 * both built in code inside this RelativeLayout. The owning layout drives it through setState,
 * which changes the tip string and shows, starts or stops the animation. Once the state is
 * STATE_LOADING, only a move to STATE_IDLE is accepted. Entering loading posts a message to a
 * HeaderHandler bound to this view. release drops the child views and the listener, so no state
 * change may follow it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

/**
 * Pull To Refresh HeaderView, use to show refresh status
 * 
 *
 */
public class PullRefreshHeaderView extends RelativeLayout
{
    /**
     * Package-visible so other classes of this package can reach it; release sets it to null.
     */
    PullRefreshListener listener;
    private ImageView loadingImage;// loading动画
    private TextView tipText;// 操作提示文本内容
    private Context context;
    /**
     * Starts at STATE_IDLE and changes only through setState.
     */
    private PullState state;
    private final int defaultMode = 1; // 创建RefreshHeader，作为默认模式

    /* loading动画 */
    private AnimationDrawable loadingAnimation = null;

    public PullRefreshHeaderView(Context context, PullRefreshListener listener)
    {
        super(context);

        this.state = PullState.STATE_IDLE;
        this.context = context;
        this.listener = listener;

        // The HeaderAnimator is built and applied, with defaultMode as its mode, only on API level
        // 11 and above; below that level the header gets none.
        if (Build.VERSION.SDK_INT >= 11){
            HeaderAnimator headerAnimator = new HeaderAnimator(this, this.context);
            headerAnimator.apply(this, defaultMode);
        }
        
        initViews();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Starts the loading frames on every focus change in any state, even while the image is
        // still invisible; visibility is handled separately by setState.
        if (loadingAnimation != null) loadingAnimation.start();
    }

    /**
     * 初始化子View
     */
    private void initViews()
    {
        // Image size and left margin come from dimension resources, truncated to whole pixels; the
        // right margin stays 0.
        int imgWid = (int) getResources().getDimension(R.dimen.loading_imageview_width);
        int imgHei = (int) getResources().getDimension(R.dimen.loading_imageview_height);
        int iconLeft = (int) getResources().getDimension(R.dimen.pull_refresh_view_operation_tip_icon_margin_left);
        int iconRight = 0;

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(imgWid, imgHei);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        lp1.setMargins(iconLeft, 0, iconRight, 0);
        loadingImage = new ImageView(context);
        loadingImage.setLayoutParams(lp1);
        // Stays hidden until a pull begins: STATE_UP, STATE_DOWN and STATE_LOADING make it
        // visible, and STATE_IDLE hides it again.
        loadingImage.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        tipText = new TextView(context);
        tipText.setId(1);
        tipText.setLayoutParams(layoutParam);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipText.setTextColor(ColorUtil.getColor(R.color.gray));

        addView(loadingImage);
        addView(tipText);

        // 设置loading动画
        this.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
        // The frame animation is the image's background, so this cast holds only while
        // loading_anim is an animation-list resource; setState starts and stops the drawable kept
        // here.
        loadingImage.setBackgroundResource(R.anim.loading_anim);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }

    public PullState getState(){
        return state;
    }

    public void setState(PullState state)
    {
        // Repeated states are ignored. While loading, every request except STATE_IDLE is dropped,
        // so drag updates (STATE_UP or STATE_DOWN) cannot replace the refreshing tip, and ending a
        // refresh must pass STATE_IDLE.
        if (this.state == state) return;
        if (this.state == PullState.STATE_LOADING && state != PullState.STATE_IDLE)  return;

        switch(state) {
            case STATE_UP:
                if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                    loadingAnimation.start();
                }
                loadingImage.setVisibility(View.VISIBLE);
                tipText.setText(this.getResources().getString(R.string.pull_refresh_operation_tip_loosen));
                break;
            case STATE_DOWN:
                if (this.state == PullState.STATE_IDLE) {
                    loadingImage.setVisibility(View.VISIBLE);
                } else if (this.state == PullState.STATE_UP) {
                    loadingImage.setVisibility(View.VISIBLE);
                }
                if (loadingAnimation != null && !loadingAnimation.isRunning()){
                    loadingAnimation.start();
                }
                tipText.setText(this.getResources().getString(R.string.pull_refresh_operation_tip_pulldown));
                break;
            case STATE_LOADING:
                loadingImage.setVisibility(View.VISIBLE);
                if (loadingAnimation != null && !loadingAnimation.isRunning()){
                    loadingAnimation.start();
                }
                tipText.setText(this.getResources().getString(R.string.pull_refresh_operation_tip_refreshing));
                // Posts an empty message with what 0 to the HeaderHandler made from this view,
                // once per entry into loading, since a repeated STATE_LOADING returns early.
                handler.sendEmptyMessage(0);
                break;
            case STATE_IDLE:
                if (loadingAnimation != null) loadingAnimation.stop();
                // The tip text is left unchanged and keeps the last string shown.
                loadingImage.setVisibility(View.INVISIBLE);
                break;
        }

        this.state = state;
    }

    /**
     * Created by the field initializer, which runs before the constructor body, so it exists
     * before any setState call.
     */
    private Handler handler = new HeaderHandler(this); 

    /**
     * Afterwards loadingImage and tipText are null, so setState must not be called again.
     */
    public void release() {
        listener = null;
        
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setBackgroundDrawable(null);
            loadingImage = null;
        }
        loadingAnimation = null;
        tipText = null;
        
        removeAllViews();
        this.setBackgroundDrawable(null);
    }
}
