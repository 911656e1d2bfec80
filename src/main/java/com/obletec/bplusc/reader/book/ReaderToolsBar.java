/*
 * Hosts the reader's title bar and bottom bar, slides them in and out together, and manages the
 * panel views and the more-menu popup attached to them. toggleToolbar starts two fade-and-slide
 * animations, one per bar, and the final visible state is settled in onAnimationStepEnd after two
 * calls, or at once when not animating. The fields hidden, stateHidden, animating and animEndCount
 * carry that state between these calls. Panels are added to the bottom layout once per
 * ReaderAction and shown one at a time. measureRects must run after layout so touches can be
 * tested against pageTouchRect, and release nulls the bars, animations and popups.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderThemeHelper;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.norvovik.client.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;

/**
 * Controls toolbars: TitleBar + BottomBar
 * 
 */
public class ReaderToolsBar extends RelativeLayout {
    /**
     * Number of animations per animated toggle, one for the title bar and one for the bottom
     * layout; onAnimationStepEnd waits for this many calls.
     */
    private final int stepCount = 2;

    /**
     * Length in milliseconds of each toolbar animation.
     */
    private final int animationDuration = 200;

    private Context context;

    /**
     * The top toolbar.
     */
    public TitleBar titleBar;

    /**
     * The bottom toolbar.
     */
    private BottomBar bottomBar;

    /**
     * The bottom layout
     */
    private LinearLayout bottomBarLayout;

    /**
     * The catalog button
     */
    private ImageView catalogButton;

    /**
     * Slide-in for the bottom layout. toggleToolbar rebuilds it on each show so the distance
     * includes an open panel's height.
     */
    Animation showBottomAnim;

    private Animation showTopAnim;

    private Animation hideBottomAnim;

    private Animation hideTopAnim;

    /**
     * Reading area set only by measureRects; null before the first call.
     */
    private Rect readableRect;

    /**
     * Screen band between the title bar's bottom edge and the bottom bar's top edge. An ACTION_UP
     * inside it and outside any open panel hides the bars.
     */
    private Rect pageTouchRect;

    /**
     * Gets onStateChanged and onPlayStateChanged from toggleToolbar; setVisibilityListener also
     * hands it to both bars.
     */
    ReaderThemeHelper visibilityListener;

    /**
     * The title bar height.
     */
    private float titleHeight;

    /**
     * The bottom bar height.
     */
    private float bottomNavHeight;

    /**
     * Whether we are animating
     */
    private boolean animating;

    /**
     * Counts onAnimationStepEnd calls for the current toggle. It resets to 0 when it reaches
     * stepCount or when a toggle runs without animation.
     */
    private int animEndCount;

    /**
     * True while the bars are shown, meaning the next toggle hides them. It becomes true after a
     * show completes and false after a hide completes, so its default of false matches the bars
     * starting hidden.
     */
    private boolean stateHidden;

    /**
     * Alpha the bars fade to when hiding and start from when showing.
     */
    private final float dimAlpha = 0.3f;

    private final float fullAlpha = 1.0F;

    /**
     * Scratch rect reused by touch tests to hold the current panel's global visible bounds.
     */
    private Rect visibleRect = new Rect();

    /**
     * Created lazily by showPopupMenu and reused afterwards, with only its content view swapped.
     */
    private PopupWindow moreMenuPopup;

    /**
     * Action the more-menu popup was last opened for. A request for the same action while it is
     * showing closes it instead of reopening it.
     */
    private ReaderAction popupMode;

    /**
     * Action of the panel last shown. Together with currentPanel's visibility it decides
     * hasPanelShowing.
     */
    private ReaderAction currentPanelMode;

    private View currentPanel;

    /**
     * Maps each ReaderAction to the view already added to bottomBarLayout, so a panel is added
     * only the first time its action is shown.
     */
    private HashMap panelViews = new HashMap();

    /**
     * Convenient constructor
     * 
     * @param context
     *            The context which holds the toolbar resource
     */
    public ReaderToolsBar(Context context) {
        super(context);
        this.context = context;
        // Field initializers such as catalogClickListener, panelViews and statusBarHeight have
        // already run here, so initViews can use them.
        initViews();
    }

    public ReaderToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the toolbar layout into this view and wires both bars. The title bar gets a top
     * margin equal to the status bar height, and the slide animations are built from the bar
     * heights. For example, a 48 px title bar with a 24 px status bar slides between -72 and 0.
     */
    private void initViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reader_toolbar, this);
        titleBar = (TitleBar) findViewById(R.id.reader_topbar);
        bottomBar = (BottomBar) findViewById(R.id.reader_bottombar);
        bottomBarLayout = (LinearLayout) findViewById(R.id.reader_bottombar_layout);
        bottomBar.setDayModeEnabled(true);

        // A LocalBookReader host gets onLayoutChanged(false). The TTS button is visible only for
        // BookReader and LocalBookReader hosts.
        if (context instanceof LocalBookReader) {
            bottomBar.onLayoutChanged(false);
        }

        if (context instanceof BookReader || context instanceof LocalBookReader) {
            bottomBar.setTtsVisible(true);
        } else {
            bottomBar.setTtsVisible(false);
        }

        Resources r = getContext().getResources();
        titleHeight = r.getDimension(R.dimen.title_height);
        bottomNavHeight = r.getDimension(R.dimen.readerpage_bottom_navigation_height);

        RelativeLayout.LayoutParams titleBarLayoutParams;
        statusBarHeight = getStatusBarHeight();

        // getStatusBarHeight returns 0 when its reflection lookup fails, and the app's default
        // height is used instead.
        if (statusBarHeight == 0) {
            statusBarHeight = AppSettings.getDefaultStatusBarHeight();
        }

        titleBarLayoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        titleBarLayoutParams.setMargins(titleBarLayoutParams.leftMargin,
            statusBarHeight,
            titleBarLayoutParams.rightMargin,
            titleBarLayoutParams.bottomMargin);

        titleBar.setLayoutParams(titleBarLayoutParams);
        showTopAnim = createToolbarAnimation(-titleHeight - statusBarHeight, 0f, true);
        hideTopAnim = createToolbarAnimation(0f, -titleHeight - statusBarHeight, false);

        showBottomAnim = createToolbarAnimation(bottomNavHeight, 0f, true);
        // The bottom animations built here are replaced in toggleToolbar by ones that also cover
        // an open panel's height.
        hideBottomAnim = createToolbarAnimation(0f, bottomNavHeight, false);

        // tweak catalog button
        catalogButton = (ImageView) this.findViewById(R.id.book_catalog);

        catalogButton.setOnClickListener(catalogClickListener);
        catalogButton.setTag(ReaderAction.CHAPTERANDBOOKMARK);
    }

    public void onShow() {
    }

    private LayoutInflater inflater;;

    private OnClickListener catalogClickListener = new CatalogClickListener(this);

    PopupWindow ttsWapPopup;

    private Animation.AnimationListener animationListener = new ToolbarAnimationListener(this);

    Handler handler = new ToolbarHandler(this);

    /**
     * The bars start hidden. While this is true, onTouchEvent lets touches pass through, and the
     * panel and popup methods only close things.
     */
    boolean hidden = true;

    /**
     * Use this method to intercept events for position-dependent toolbar.
     * 
     * @return true if this view is intercepted. If not, you must handle this
     *         event with your own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If moregridpopup is showing.press other place then dismiss it
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
            titleBar.resetSelection();
        }

        // While hidden, the event is not consumed and reaches views underneath. While shown, every
        // event is consumed.
        if (hidden) {
            return false;
        } else {
            // Only ACTION_UP can hide the bars. pageTouchRect comes from measureRects, which must
            // have run before a touch arrives while the bars are shown.
            if (event.getAction() == (MotionEvent.ACTION_UP)) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                if (currentPanel != null && currentPanel.getVisibility() == View.VISIBLE) {

                    currentPanel.getGlobalVisibleRect(visibleRect);

                    // A tap in the page band that lands inside the open panel leaves the bars up.
                    if (pageTouchRect.contains(x, y) && !visibleRect.contains(x, y)) {
                        toggleToolbar(true);
                    }

                } else {
                    if (pageTouchRect.contains((int) event.getX(), (int) event.getY())) {
                        toggleToolbar(true);
                    }
                }
            }

            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Creates an animation for toolbars that fades and translates at the same
     * time. If #startFromHidden is true, the alpha goes from dimmed to full,
     * otherwise from full to dimmed.
     * 
     * @param from
     *            Animation start value
     * @param to
     *            Animation end value
     * @param startFromHidden
     *            true if the animation begins from dimmed state
     * @return The animation result.
     */
    private Animation createToolbarAnimation(float from, float to, boolean startFromHidden) {
        Animation step1, step2;
        if (startFromHidden) {
            step1 = new AlphaAnimation(dimAlpha, fullAlpha);
        } else {
            step1 = new AlphaAnimation(fullAlpha, dimAlpha);
        }
        // AnimationSet(true) makes the fade and the vertical slide share one interpolator, and
        // setDuration gives both the 200 ms length.
        AnimationSet result = new AnimationSet(true);

        result.addAnimation(step1);

        step2 = new TranslateAnimation(0, 0, from, to);
        result.addAnimation(step2);

        result.setDuration(animationDuration);
        // fillAfter keeps the end transform applied after the animation, until clearAnimation or
        // the next animation.
        result.setFillAfter(true);
        result.setAnimationListener(animationListener);
        return result;
    }

    /**
     * Completes an animated toggle on the stepCount-th call and clears animating. After a hide,
     * the whole view becomes INVISIBLE and the window goes full screen; after a show, it only
     * records that the bars are up.
     */
    final void onAnimationStepEnd() {
        ++animEndCount;
        if (stepCount == animEndCount) {
            animating = false;
            animEndCount = 0;
            if (stateHidden) {
                this.setVisibility(View.INVISIBLE);
                stateHidden = false;
                // context is cast to Activity, so this view must be hosted by an Activity.
                if (context != null) {
                    ((Activity) context).getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                stateHidden = true;
            }
        }
    }

    /**
     * Calculate the readable rect (for page drawing, gestures)
     * 
     * @param width
     *            of the screen
     * @param height
     *            of the screen
     */
    public void measureRects(int width, int height) {
        // readableRect trims offset (scrollbar plus toolbar height) from both ends and the default
        // status bar height from the top. For example, 1080x1920 with offset 150 and status 60
        // gives (0, 210, 1080, 1770).
        Resources res = this.getResources();
        int offset = (int) res.getDimension(R.dimen.reader_scrollbar_height)
                + (int) res.getDimension(R.dimen.reader_toolbar_height);
        readableRect = new Rect(0, AppSettings.getDefaultStatusBarHeight() + offset, width, height - offset);

        int[] xy1 = { 0, 0 };
        int[] xy2 = { 0, 0 };
        // Screen positions are read, so both bars must already be laid out for pageTouchRect to be
        // meaningful.
        titleBar.getLocationOnScreen(xy1);
        bottomBar.getLocationOnScreen(xy2);
        pageTouchRect = new Rect(0, xy1[1] + titleBar.getHeight(), width, xy2[1]);
    }

    /**
     * @return the readable rect in the full screen.
     */
    public Rect getReadableRect() {
        return readableRect;
    }

    /**
     * Toggles title and navigation bars with animation.
     */
    public void toggle() {
        toggleToolbar(true);
    }

    /**
     * Toggles title and navigation bars without animation.
     */
    public void hide() {
        // Flips the state exactly like toggle(), so on hidden bars it shows them.
        toggleToolbar(false);
    }

    /**
     * This initializer runs before the constructor body, so the value set later by initViews is
     * kept.
     */
    private int statusBarHeight = 0;

    /**
     * Toggles toolbars. When animated, the final state is applied when the
     * animation ends.
     * 
     * @param animate
     *            Whether to animate the transition
     * @see #onAnimationStepEnd()
     */
    private void toggleToolbar(boolean animate) {
        // A toggle requested during an animation is dropped. animating is cleared only by
        // onAnimationStepEnd or by the non-animated branch below.
        if (animating) {
            return;
        }
        // Drops any fill-after transform left from the previous animation before the next one
        // starts.
        titleBar.clearAnimation();
        bottomBarLayout.clearAnimation();

        // Hiding without animation sets full screen now; an animated hide sets it in
        // onAnimationStepEnd. Showing clears full screen and inset-decor and sets
        // layout-in-screen, so the status bar returns above the offset title bar.
        if (this.getVisibility() == View.VISIBLE) {
            if (!animate && context != null) {
                ((Activity) context).getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (context != null) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                ((Activity) context).getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }

        }

        // stateHidden true means the bars are currently shown, so this branch hides them.
        if (stateHidden) {
            hidden = true;

            if (visibilityListener != null) {
                visibilityListener.onPlayStateChanged(hidden, 1);
            }

            // heigh of current panel
            int h = 0;
            if (currentPanelMode != null && currentPanel != null
                    && currentPanel.getVisibility() == View.VISIBLE) {
                h = currentPanel.getHeight();

                // A panel not yet laid out reports height 0, so it is measured to get its slide
                // distance.
                if (h <= 0) {
                    measurePanel(currentPanel);
                    h = currentPanel.getMeasuredHeight();
                }
                // A ReaderProgressView panel gets showPopup(bottomBar, 0, false), the same call
                // made wherever the panel or bars go away.
                if (currentPanel != null && currentPanel instanceof ReaderProgressView) {
                    ((ReaderProgressView) currentPanel).showPopup(bottomBar, 0, false);
                }
            }

            // More view popup
            if (popupMode != null) {
                if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                    popupMode = null;
                    moreMenuPopup.dismiss();
                    titleBar.resetSelection();
                }
            }

            hideBottomAnim = null;
            // The bottom layout slides down by bar plus panel height. A 100 px bar with a 300 px
            // open panel moves from 0 to 400.
            hideBottomAnim = createToolbarAnimation(0, bottomNavHeight + h, false);

            if (animate) {
                titleBar.startAnimation(hideTopAnim);

                bottomBarLayout.startAnimation(hideBottomAnim);
            }
        } else {

            // The view is made visible before the slide-in starts so the animation is seen.
            this.setVisibility(View.VISIBLE);

            hidden = false;
            if (visibilityListener != null) {
                visibilityListener.onPlayStateChanged(hidden, 1);
            }

            // current panel height
            int h = 0;
            if (currentPanelMode != null && currentPanel != null
                    && currentPanel.getVisibility() == View.VISIBLE) {
                h = currentPanel.getHeight();

                if (h <= 0) {
                    measurePanel(currentPanel);
                    h = currentPanel.getMeasuredHeight();
                }
            }

            showBottomAnim = null;
            // Mirror of the hide: it starts bottomNavHeight + h below and slides to 0.
            showBottomAnim = createToolbarAnimation(bottomNavHeight + h, 0, true);

            if (animate) {
                titleBar.startAnimation(showTopAnim);
                bottomBarLayout.startAnimation(showBottomAnim);
            }
        }
        // onStateChanged fires at the start of every toggle, before any animation ends.
        if (visibilityListener != null) {
            visibilityListener.onStateChanged(hidden);
        }
        animating = true;
        // Without animation, the end-of-toggle work from onAnimationStepEnd is done inline, except
        // the full-screen flag, which was already set above. onPlayStateChanged then gets 2, where
        // the start of the toggle passed 1.
        if (!animate) {
            animating = false;
            animEndCount = 0;
            if (stateHidden) {
                this.setVisibility(View.INVISIBLE);
                stateHidden = false;
            } else {
                stateHidden = true;
            }
            if (visibilityListener != null) {
                visibilityListener.onPlayStateChanged(hidden, 2);
            }
        }
    }

    /**
     * A callback listener receiving events associated with the visibility/hide
     * of the toolbars.
     * 
     * @param listener
     *            The listener callback class.
     */
    public void setVisibilityListener(ReaderThemeHelper listener) {
        visibilityListener = listener;
        bottomBar.setBarListener(visibilityListener);
        titleBar.setTitleBarListener(listener);
    }

    /**
     * Cancels the animations, dismisses both popups, drops the panels and removes all children.
     * titleBar, bottomBar and the listener are nulled, so only null-checked methods such as
     * refreshTheme still run without them.
     */
    public void release() {
        if (titleBar != null) {
            titleBar.release();
            titleBar = null;
        }

        if (bottomBar != null) {
            bottomBar.recycle();

            bottomBar = null;
        }

        if (catalogButton != null) {
            catalogButton.setBackgroundDrawable(null);
            catalogButton.setImageDrawable(null);
            catalogButton = null;
        }

        if (showTopAnim != null) {
            showTopAnim.cancel();
            showTopAnim = null;
        }

        if (hideTopAnim != null) {
            hideTopAnim.cancel();
            hideTopAnim = null;
        }

        if (showBottomAnim != null) {
            showBottomAnim.cancel();
            showBottomAnim = null;
        }

        if (hideBottomAnim != null) {
            hideBottomAnim.cancel();
            hideBottomAnim = null;
        }
        readableRect = null;
        pageTouchRect = null;

        visibilityListener = null;

        // Release moremenu popupwindow
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
            moreMenuPopup = null;
        }

        // release all panel views
        if (panelViews != null) {
            // Nulling the map also stops showPanelWithAnimation from adding views.
            panelViews.clear();
            panelViews = null;
        }

        if (currentPanel != null) {
            currentPanel.destroyDrawingCache();
            currentPanel = null;
        }

        currentPanelMode = null;
        /** tts **/

        if (ttsWapPopup != null) {
            ttsWapPopup.dismiss();
            ttsWapPopup = null;
        }

        inflater = null;

        removeAllViews();

        this.setBackgroundDrawable(null);

    }

    public void setTitle(String title) {
        titleBar.setTitleText(title);
    }

    public void onSpeakingChanged(boolean speaking) {
    }

    /**
     * Hides the current panel view.
     */
    private void hideCurrentPanel(boolean anim) {
        // Only hides the view: currentPanelMode is left as is, and bottom-bar selection is cleared
        // only for non-animated calls.
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
        }

        // Clear the selection of the bottom bar.
        if (bottomBar != null && !anim) {
            bottomBar.clearSelection();
        }

        if (currentPanel != null && currentPanel instanceof ReaderProgressView) {
            ((ReaderProgressView) currentPanel).showPopup(bottomBar, 0, false);
        }
    }

    /**
     * @param view
     *            The view to show
     * @param mode
     *            The ReaderAction which will be assigned to the view
     * @see #showPanelWithAnimation(View, ReaderAction, boolean)
     */
    public void showPanel(View view, ReaderAction mode) {
        showPanelWithAnimation(view, mode, true);
    }

    /**
     * Shows the specified view as a panel view
     * 
     * @param view
     * @param mode
     * @param anim
     */
    public void showPanelWithAnimation(View view, ReaderAction mode, boolean anim) {
        // 如果标题条ToolsBar为隐藏状态,则我们需要取消所有弹出来的view和按钮选中状态.
        if (hidden) {
            // More view popup
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
                popupMode = null;
                titleBar.resetSelection();
            }

            // With the bars hidden, the requested view is never shown: the popup and any panel
            // close, selection and mode reset, and the method returns.
            if (this.hasPanelShowing()) {
                hideCurrentPanel(anim);
            }

            bottomBar.clearSelection();

            currentPanelMode = null;
            if (currentPanel != null && currentPanel instanceof ReaderProgressView) {
                ((ReaderProgressView) currentPanel).showPopup(bottomBar, 0, false);
            }

            return;
        }

        // Dismiss popup view
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
            popupMode = null;
            titleBar.resetSelection();
        }

        // Hide the panel being shown; showing the same panel again with animation just closes it
        if (this.hasPanelShowing()) {
            // hidecurrentPanel
            hideCurrentPanel(anim);
            // Asking again with animation for the panel that was open acts as a close: the mode is
            // cleared and nothing new is shown.
            if (currentPanelMode == mode && anim) {
                currentPanelMode = null;

                return;
            }
        }
        // Add each panel view to the bottom bar layout only once
        if (view != null && panelViews != null) {
            // Only the first view registered for a mode is added, at index 0 ahead of the layout's
            // other children.
            if (!panelViews.containsKey(mode)) {
                panelViews.put(mode, view);
                bottomBarLayout.addView(view, 0);
            }

        }
        currentPanelMode = mode;
        currentPanel = view;
        // view must be non-null here, even though the add step above allows null.
        currentPanel.setVisibility(View.VISIBLE);
        // Non-animated calls also select the matching bottom-bar button.
        if (!anim) {
            bottomBar.selectButton(mode);
        }
    }

    /**
     * Closes any panel first, then toggles the more-menu popup. A repeat request for the showing
     * mode only closes it, and nothing opens while the bars are hidden.
     */
    public void showPopupMenu(View view, ReaderAction mode) {
        hideCurrentPanel(false);

        currentPanelMode = null;

        if (hidden) {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
                popupMode = null;
                titleBar.resetSelection();
            }

            return;
        }

        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
            titleBar.resetSelection();

            if (popupMode == mode) {
                return;
            }
        }

        popupMode = mode;

        if (moreMenuPopup == null) {
            moreMenuPopup = new PopupWindow(context);
            moreMenuPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

            moreMenuPopup.setOutsideTouchable(true);
            moreMenuPopup.setTouchInterceptor(new PopupTouchInterceptor(this));
        }

        moreMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setContentView(view);

        // x is the right edge of the visible display frame, and y clears the status bar and title
        // bar plus an extra dimension. For example, 10 + 60 + 96 gives y 166.
        Rect rect = getDisplayFrame();
        int offsetX = rect.right;

        int dimensionY = (int) context.getResources().getDimension(R.dimen.comic_moreview_extra_height);
        int offsetY = (int) (dimensionY + (AppSettings.getDefaultStatusBarHeight() + titleHeight));

        moreMenuPopup.showAtLocation(titleBar, Gravity.TOP, offsetX, offsetY);
    }

    private Rect getDisplayFrame() {
        Rect r = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);

        return r;
    }

    /**
     * hideCurrentPanel(false) also clears the bottom selection. popupMode and currentPanelMode are
     * left set here.
     */
    public void dismissPopupsAndPanel() {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
            titleBar.resetSelection();
        }

        if (currentPanel instanceof ReaderProgressView) {
            ((ReaderProgressView) currentPanel).showPopup(bottomBar, 0, false);
        }

        hideCurrentPanel(false);
    }

    public void setTitleMode(ReaderAction mode) {
        titleBar.hideButton(mode);
    }

    public void removeTitleMode(ReaderAction mode) {
        titleBar.showButton(mode);
    }

    /**
     * @return whether a panel is currently shown.
     */
    public boolean hasPanelShowing() {
        return currentPanelMode != null && currentPanel != null
                && currentPanel.getVisibility() == View.VISIBLE;
    }

    public void setBottomBarState(boolean isOn) {
        bottomBar.setNightMode(isOn);
    }

    public ReaderAction getCurrentPanelMode() {
        return currentPanelMode;
    }

    /**
     * @return whether the "more" popup menu is open.
     */
    public boolean isPopupShowing() {
        return moreMenuPopup != null && moreMenuPopup.isShowing();
    }

    /**
     * With the status bar shown, the title bar sits below it; in full screen it moves to the top.
     */
    public void setStatusBarVisible(boolean visible) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = visible ? statusBarHeight : 0;
        titleBar.setLayoutParams(params);
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Get the layout parameter of the title bar.
     * 
     */
    public RelativeLayout.LayoutParams getTitleLayoutParams() {
        return (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
    }

    /**
     * Refresh the theme related drawable in the toolslists when theme is
     * switching
     * 
     */
    public void refreshTheme() {
        if (titleBar != null) {
            titleBar.refreshButtons();
        }

        if (bottomBar != null) {
            bottomBar.updateDayModeIcon();
        }

        if (context != null && catalogButton != null) {
            catalogButton.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.go_to_book_catalog));
        }
    }

    /**
     * Measure the panel using its layout parameters.
     * 
     */
    private void measurePanel(View panel) {
        // A panel without layout params is measured as fill-parent width and wrap-content height.
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width is derived against a zero parent spec, because callers read only the measured
        // height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly. Match or wrap heights get UNSPECIFIED, so
        // getMeasuredHeight reports the panel's natural content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        panel.measure(childWidthSpec, childHeightSpec);
    }

    public void adjustPanelPosition() {

        if (currentPanel instanceof ReaderProgressView) {
            // Only a ReaderProgressView panel is moved. Its popup offset is panel height plus
            // bottom bar height plus book_name_margin, for example 300 + 100 + 20 = 420.
            int y = currentPanel.getHeight() + bottomBar.getHeight();

            int margin = getResources().getDimensionPixelSize(R.dimen.book_name_margin);

            y += margin;

            ((ReaderProgressView) currentPanel).showPopup(bottomBar, y, true);
        }
    }

    public void showTtsHint() {
        // Builds the hint popup on first use. Each call shows it 210 px below the title bar and
        // status bar and starts a new Timer that runs TtsHintTimerTask after 3000 ms on that
        // timer's thread.
        if (ttsWapPopup == null) {

            ttsWapPopup = new PopupWindow(context);
            ttsWapPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
            ttsWapPopup.setWidth(LayoutParams.WRAP_CONTENT);
            ttsWapPopup.setHeight(LayoutParams.WRAP_CONTENT);
            View dialog = inflater.inflate(R.layout.bookreader_tts_wap_connection_popwindow,
                null);

            ttsWapPopup.setContentView(dialog);
        }

        ttsWapPopup.showAtLocation(titleBar,
            Gravity.TOP,
            0,
            titleBar.getHeight() + statusBarHeight + 210);

        new Timer().schedule(new TtsHintTimerTask(this), 3000);

    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;

        try {
            // Reads the framework's internal status_bar_height resource id by reflection and
            // converts it to pixels. Any failure is printed and leaves 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    public boolean isPointInPanel(int x, int y) {
        if (currentPanel != null && currentPanel.getVisibility() == View.VISIBLE) {

            currentPanel.getGlobalVisibleRect(visibleRect);

            if (visibleRect.contains(x, y)) {
                return true;
            }
        }

        return false;
    }
}
