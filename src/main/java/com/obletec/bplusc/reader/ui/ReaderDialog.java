/*
 * Builds a bottom-anchored Android dialog from one inflated layout. Its title, divider, message,
 * custom content and button rows all start hidden, and chained setters reveal them. The
 * constructor inflates and looks up every view, so setters can run before the first show; onCreate
 * then installs that tree in a full-width, dimmed, slightly translucent window. buttonMode, fixed
 * at construction, decides which button row the ok and cancel setters fill. show turns on the
 * divider only when a title sits above a message or content, and back-key or outside-touch events
 * notify an optional DismissListener before the platform's own handling.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import com.obletec.bplusc.view.DismissListener;

import com.norvovik.client.R;

public class ReaderDialog extends Dialog {

    /**
     * Button layouts chosen by buttonMode: 1 fills the single confirm row, 2 the paired ok/cancel
     * row, and 0 a standalone button outside both rows, which only setOkButton handles.
     */
    private final int MODE_SINGLE = 1;

    private final int MODE_DOUBLE = 2;

    private final int MODE_ALT = 0;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Always replaced by the constructor argument, so this initial value never takes effect.
     */
    private int buttonMode = 2;

    private LinearLayout rootLayout;

    private LayoutParams contentParams;

    private LinearLayout titleLayout;

    private ImageView lineView;

    private FrameLayout contentLayout;

    private LinearLayout buttonsLayout;

    private LinearLayout singleButtonLayout;

    private TextView titleView;

    private TextView messageView;

    private Button okButton;

    private Button cancelButton;

    private Button singleButton;

    private Button singleOkButton;

    /**
     * Applied to the window only in onCreate and changed by no setter here, so outside touches
     * cancel by default; recycle resets it to true.
     */
    private boolean cancelOnTouchOutside = true;

    /**
     * Notified on the back key and on touches outside the window; null means no one is told.
     */
    private DismissListener dismissListener;

    /**
     * A theme of 0 selects R.style.Dialog. Views are inflated here rather than in onCreate because
     * setters called before show need them to exist.
     */
    public ReaderDialog(Context context, int theme, int buttonMode) {
        super(context, theme == 0 ? R.style.Dialog : theme);
        this.context = context;
        this.buttonMode = buttonMode;
        initInflater();
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to precede setContentView, which the platform enforces by throwing
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Content is laid out at the screen's short edge through contentParams while the window
        // below spans the full width; on a 1920x1080 landscape screen the window is 1920 pixels
        // wide and the content 1080.
        setContentView(rootLayout, contentParams);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
  	
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	// The dim darkens what lies behind at 25% and alpha makes the dialog itself 95% opaque;
    	// the dim is only drawn because FLAG_DIM_BEHIND is added below.
    	lp.dimAmount = 0.25f;
    	lp.alpha = 0.95f;
    	//调整大小
    	lp.width=dm.widthPixels;
    	getWindow().setAttributes(lp);
    	
    	getWindow().addFlags( WindowManager.LayoutParams. FLAG_DIM_BEHIND );
    	
    	Window window = getWindow();
    	  // Bottom gravity pins the window to the lower screen edge, and the custom animation
    	  // style plays on show and dismiss.
    	  window.setGravity(Gravity.BOTTOM);
    	  window.setWindowAnimations(R.style.mystyle);
    	  
        // Pushed to the window once, when onCreate runs on the first show.
        setCanceledOnTouchOutside(this.cancelOnTouchOutside);
    }

    /**
     * Also fixes contentParams at the short screen edge, so it must run before initViews and
     * before any title view is added with these params.
     */
    public void initInflater() {
        inflater = LayoutInflater.from(context);
        contentParams = new LayoutParams(getShortEdge(),  LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every section and button starts GONE and each setter reveals only what it fills, so a dialog
     * with just a message shows no empty title bar or button row.
     */
    private void initViews() {
        rootLayout = (LinearLayout)inflater.inflate(R.layout.cm_reader_dialog, null);
        titleLayout = (LinearLayout)rootLayout.findViewById(R.id.title_layout);
        lineView = (ImageView)rootLayout.findViewById(R.id.line_layout);
        contentLayout = (FrameLayout)rootLayout.findViewById(R.id.content_layout);
        buttonsLayout = (LinearLayout)rootLayout.findViewById(R.id.buttons_layout);
        singleButtonLayout = (LinearLayout)rootLayout.findViewById(R.id.singlebtn_layout);
        messageView = (TextView)rootLayout.findViewById(R.id.message);
        okButton = (Button)rootLayout.findViewById(R.id.button_ok);
        cancelButton = (Button)rootLayout.findViewById(R.id.button_cancel);
        titleView = (TextView)rootLayout.findViewById(R.id.title);
        singleOkButton = (Button)rootLayout.findViewById(R.id.single_btn_ok);
        singleButton =(Button)rootLayout.findViewById(R.id.single_button_match);
        titleLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.GONE);
        singleButton.setVisibility(View.GONE);
    }

    /**
     *  设定titleView
     *@param v titleView
     *@return 当前dialog
     */
    public ReaderDialog setTitleView(View v) {
        titleLayout.setVisibility(View.VISIBLE);
        // Inserted at index 0, ahead of the built-in title text and sized with the short-edge
        // params; repeated calls stack views with the newest first.
        titleLayout.addView(v, 0, contentParams);
        return this;
    }

    /**
     * 
     *  title显示成字符串资源
     *@param title int
     *@return ReaderDialog
     */
    public ReaderDialog setTitleText(int title) {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }
    /**
     * 
     *  设置title样式
     *@return ReaderDialog
     */
    public ReaderDialog setTitleStyle(int content){
    	// Blue text, a left-aligned row and 18 pixels of top and bottom padding; setPadding takes
    	// raw pixels, so the visible gap varies with screen density.
    	titleView.setTextColor(ColorUtil.getColor(R.color.blue));
    	titleLayout.setGravity(Gravity.LEFT);
    	titleView.setPadding(0, 18, 0, 18);
    	return this;
    }
    
    /**
     *  title显示成字符串
     *@param title String
     *@return ReaderDialog
     */
    public ReaderDialog setTitle(String title) {
        // Reveals both the title row and its text view; a view added by setTitleView stays beside
        // it.
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     *  内容区显示自定义view
     *@param v view
     *@return ReaderDialog
     */
    public ReaderDialog setCustomContent(View v) {
        contentLayout.setVisibility(View.VISIBLE);
        // Each call adds another child to the FrameLayout, where later children draw over earlier
        // ones.
        contentLayout.addView(v);
        return this;
    }

    /**
     *  设置文字边距
     *@param left int 
     *@param top int
     *@param right int
     *@param bottom int
     *@return ReaderDialog
     */
    public ReaderDialog setMessagePadding(int left, int top, int right, int bottom) {
        // Raw pixel values, applied at once whether or not a message has been set.
        messageView.setPadding(left, top, right, bottom);
        return this;
    }

    /**
     *  显示字符串信息
     *@param msg String 字符串
     *@return ReaderDialog
     */
    public ReaderDialog setMessage(String msg) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        return this;
    }
    
    /**
     *  显示带高度设限字符串信息
     *@param msg String 字符串
     *@return ReaderDialog
     */
    public ReaderDialog setMessageWithHeight(String msg , int height) {
        // Replaces the message's layout params with full width and a fixed pixel height, and
        // centers the text vertically inside that height.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, height));
        return this;
    }

    /**
     *  按字符串资源显示信息
     *@param msg int
     *@return ReaderDialog
     */
    public ReaderDialog setMessage(int msg) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        return this;
    }

    /**
     * Each line's height becomes its normal height times mult plus add pixels; for example, add 4
     * and mult 1.2 on a 20-pixel line give 28 pixels.
     */
    public ReaderDialog setMessageLineSpacing(float add, float mult) {
        messageView.setLineSpacing(add, mult);
        return this;
    }

    public ReaderDialog setOkButton(int resId, View.OnClickListener listener) {
        return setOkButton(getContext().getString(resId), listener);
    }

    /**
     * A null or empty label falls back to the confirm string. buttonsLayout is shown first; single
     * and alt modes hide it again, while double and unknown modes leave it shown. Double mode also
     * reveals the cancel button, which keeps its layout text until setCancelButton runs. In single
     * mode this method and setCancelButton write the same singleOkButton, so the last call decides
     * its label and listener.
     */
    public ReaderDialog setOkButton(String text, View.OnClickListener listener) {
        if (text == null || "".equals(text)) {
            text = context.getResources().getString(R.string.button_confirm);
        }
        buttonsLayout.setVisibility(View.VISIBLE);
        switch (buttonMode) {
        case MODE_SINGLE:
            singleButtonLayout.setVisibility(View.VISIBLE);
            singleOkButton.setText(text);
            singleOkButton.setOnClickListener(listener);
            buttonsLayout.setVisibility(View.GONE);
            
            break;
        case MODE_DOUBLE:
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(text);
            okButton.setOnClickListener(listener);
            singleButtonLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            break;
        case MODE_ALT:
        	singleButtonLayout.setVisibility(View.GONE);
        	buttonsLayout.setVisibility(View.GONE);
        	singleButton.setVisibility(View.VISIBLE);
        	singleButton.setText(text);
        	singleButton.setOnClickListener(listener);
        	break;
        default:
            break;
        }
        return this;
    }

    public ReaderDialog setCancelButton(int resId, View.OnClickListener listener) {
        return setCancelButton(getContext().getString(resId), listener);
    }

    /**
     * Mirrors setOkButton with the cancel string as fallback. Only modes 1 and 2 are handled; for
     * mode 0 or any other value the call only makes the paired row visible and sets neither text
     * nor listener.
     */
    public ReaderDialog setCancelButton(String text, View.OnClickListener listener) {
        if (text == null || "".equals(text)) {
            text = context.getResources().getString(R.string.button_cancel);
        }
        buttonsLayout.setVisibility(View.VISIBLE);
        switch (buttonMode) {
        case MODE_SINGLE:
            singleButtonLayout.setVisibility(View.VISIBLE);
            singleOkButton.setText(text);
            singleOkButton.setOnClickListener(listener);
            buttonsLayout.setVisibility(View.GONE);
            break;
        case MODE_DOUBLE:
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(text);
            cancelButton.setOnClickListener(listener);
            singleButtonLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        return this;
    }

    // 1: 确定按钮, 2: 取消按钮, 4: 单个确定按钮
    public Button getButton(int which) {
        // Codes 1 and 2 return the paired buttons and 4 the single confirm button; the alt-mode
        // button has no code, and any other value yields null.
        switch (which) {
        case 1:
            return okButton;
        case 2:
            return cancelButton;
        case 4:
            return singleOkButton;
        default:
            return null;
        }
    }

    /**
     * Uses getButton's codes but ignores buttonMode and applies no default label. Code 4 reveals
     * the single row without hiding the paired row.
     */
    public void setButton(int which, String text, View.OnClickListener listener) {
        switch (which) {
        case 1:
            buttonsLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(text);
            okButton.setOnClickListener(listener);
            break;
        case 2:
            buttonsLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(text);
            cancelButton.setOnClickListener(listener);
            break;
        case 4:
            singleButtonLayout.setVisibility(View.VISIBLE);
            singleOkButton.setText(text);
            singleOkButton.setOnClickListener(listener);
            break;
        default:
            break;
        }
    }

    /**
     * The smaller of the display's pixel width and height, e.g. 1080 for a 1080x1920 screen in
     * either orientation.
     */
    private int getShortEdge() {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        return w >= h ? h : w;
    }

    @Override
    public void show() {
        try{
        // The divider only separates a visible title from a visible message or custom content; the
        // check runs on every show, and once turned on the divider is never hidden again here.
        if (titleLayout.getVisibility() == View.VISIBLE && (messageView.getVisibility() == View.VISIBLE || contentLayout.getVisibility() == View.VISIBLE)){
            lineView.setVisibility(View.VISIBLE);
        }
        super.show();
        }catch(Exception e){
            // Failures from super.show, such as a window token that is no longer valid, are
            // printed and the dialog dismissed instead of reaching the caller.
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * 去除引用
     */
    public void clearViewReferences() {
        // Drops view references without detaching anything; afterwards every setter and show
        // dereference null, so call it only once the dialog is finished with.
        rootLayout = null;
        contentParams = null;
        titleLayout = null;
        titleView = null;
        lineView = null;
        messageView = null;
        contentLayout = null;
        buttonsLayout = null;
        okButton = null;
        cancelButton = null;
        singleButtonLayout = null;
        singleOkButton = null;
    }
    /**
     * 回收资源
     */
    public void recycle() {
        // Detaches children, clears backgrounds and drops every view, the inflater and the
        // context, leaving the dialog unusable; the null checks let it run after
        // clearViewReferences or more than once.
        context = null;
        inflater = null;
        cancelOnTouchOutside = true;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.setBackgroundDrawable(null);
            rootLayout = null;
        }
        contentParams = null;
        if (titleLayout != null) {
            titleLayout.removeAllViews();
            titleLayout.setBackgroundDrawable(null);
            titleLayout = null;
        }
        if (lineView != null) {
            lineView.setBackgroundDrawable(null);
            lineView.setImageDrawable(null);
            lineView = null;
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.setBackgroundDrawable(null);
            contentLayout = null;
        }
        if (buttonsLayout != null) {
            buttonsLayout.setBackgroundDrawable(null);
            buttonsLayout.removeAllViews();
            buttonsLayout = null;
        }
        if (singleButtonLayout != null) {
            singleButtonLayout.removeAllViews();
            singleButtonLayout.setBackgroundDrawable(null);
            singleButtonLayout = null;
        }
        titleView = null;
        messageView = null;
        if (okButton != null) {
            okButton.setBackgroundDrawable(null);
            okButton = null;
        }
        if (cancelButton != null) {
            cancelButton.setBackgroundDrawable(null);
            cancelButton = null;
        }
        if (singleButton != null){
        	singleButton.setBackgroundDrawable(null);
        	singleButton = null;
        }
        if (singleOkButton != null) {
            singleOkButton.setBackgroundDrawable(null);
            singleOkButton = null;
        }
    }
    /**
     * 设置消失监听接口
     *  @param listener DismissListener
     */
    public void setDismissListener(DismissListener listener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.dismissListener = listener;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener hears each back key-down, including auto-repeats, before Dialog's default
        // handling, whether or not the dialog then closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        // Only the initial down event is checked, so one gesture notifies at most once; the
        // listener runs whether or not the base class then cancels the dialog.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(event)) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Coordinates are relative to the window, so negative values or values past the decor
        // view's size lie outside it; the platform's window touch slop widens that edge, e.g. with
        // a slop of 24 a touch at y = -20 still counts as inside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
