/*
 * Builds the same bottom-anchored, dimmed dialog from the same layout as ReaderDialog, but offers
 * only a custom title view, custom content and ok/cancel buttons. The constructor inflates the
 * views and hides every section so chained setters can run before the first show. onCreate
 * installs the tree in a full-width window, and show adds the divider when a title and content are
 * both visible. It registers no dismiss listener and does not configure outside-touch cancelling,
 * leaving that to the window's default behavior.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.norvovik.client.R;

public class SimpleReaderDialog extends Dialog {

    private final int MODE_SINGLE = 1;

    private final int MODE_DOUBLE = 2;

    /**
     * Mode values: 1 fills the single confirm row and 2 the paired ok/cancel row; 4 has no case in
     * either button setter, so it behaves like any unknown mode.
     */
    private final int MODE_ALT = 4;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Always replaced by the constructor argument.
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

    private Button singleOkButton;

    /**
     * A theme of 0 selects R.style.Dialog; inflation happens here so setters called before show
     * find their views.
     */
    public SimpleReaderDialog(Context context, int theme, int buttonMode) {
        super(context, theme == 0 ? R.style.Dialog : theme);
        this.context = context;
        this.buttonMode = buttonMode;
        initInflater();
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp;

        // The title feature must be removed before setContentView adds content, or the platform
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootLayout, contentParams);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        // Dims what lies behind at 25%, which is effective once FLAG_DIM_BEHIND is added, and
        // makes the dialog 95% opaque; the window spans the screen width while the content keeps
        // its short-edge width.
        lp = getWindow().getAttributes();
        lp.dimAmount = 0.25f;
        lp.alpha = 0.95f;
        //调整大小
        lp.width=dm.widthPixels;
        getWindow().setAttributes(lp);

        getWindow().addFlags( WindowManager.LayoutParams. FLAG_DIM_BEHIND );
        Window window = getWindow();
        // Anchors the window to the bottom edge and plays the custom show and dismiss animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
    }

    public void initInflater() {
        inflater = LayoutInflater.from(context);
        // The width is the screen's short edge, so the content is equally wide in either
        // orientation.
        contentParams = new LayoutParams(getDialogWidth(),
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every section starts GONE. No method in this class reveals the message view, so it stays
     * hidden.
     */
    private void initViews() {
        rootLayout = (LinearLayout)inflater.inflate(R.layout.cm_reader_dialog,
                null);
        titleLayout = (LinearLayout)rootLayout.findViewById(R.id.title_layout);
        lineView = (ImageView)rootLayout.findViewById(R.id.line_layout);
        contentLayout = (FrameLayout)rootLayout
                .findViewById(R.id.content_layout);
        buttonsLayout = (LinearLayout)rootLayout
                .findViewById(R.id.buttons_layout);
        singleButtonLayout = (LinearLayout)rootLayout
                .findViewById(R.id.singlebtn_layout);
        messageView = (TextView)rootLayout.findViewById(R.id.message);
        okButton = (Button)rootLayout.findViewById(R.id.button_ok);
        cancelButton = (Button)rootLayout.findViewById(R.id.button_cancel);
        titleView = (TextView)rootLayout.findViewById(R.id.title);
        messageView = (TextView)rootLayout.findViewById(R.id.message);
        singleOkButton = (Button)rootLayout.findViewById(R.id.single_btn_ok);
        titleLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.GONE);
    }

    public SimpleReaderDialog setTitleView(View v) {
        titleLayout.setVisibility(View.VISIBLE);
        // Added at index 0 with the short-edge params; each further call stacks another view in
        // front.
        titleLayout.addView(v, 0, contentParams);
        return this;
    }

    public SimpleReaderDialog setCustomContent(View v) {
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.addView(v);
        return this;
    }

    public SimpleReaderDialog setOkButton(int resId, View.OnClickListener listener) {
        return setOkButton(getContext().getString(resId), listener);
    }

    /**
     * A null or empty label falls back to the confirm string. Single mode fills the shared single
     * button and hides the paired row, and double mode shows ok and also reveals cancel. Any other
     * mode, including 4, leaves only the paired row visible with nothing set.
     */
    public SimpleReaderDialog setOkButton(String text, View.OnClickListener listener) {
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
        default:
            break;
        }
        return this;
    }

    public SimpleReaderDialog setCancelButton(int resId, View.OnClickListener listener) {
        return setCancelButton(getContext().getString(resId), listener);
    }

    /**
     * Same routing as setOkButton with the cancel string as fallback; in single mode it overwrites
     * the label and listener that setOkButton put on the shared button.
     */
    public SimpleReaderDialog setCancelButton(String text, View.OnClickListener listener) {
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

    /**
     * For example, 720 for a 720x1280 display, whichever way it is held.
     */
    private int getDialogWidth() {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;

        return w >= h ? h : w;
    }

    @Override
    public void show() {
        try{
          // Because the message stays hidden, the divider appears only when a title and custom
          // content are both visible.
          if (titleLayout.getVisibility() == View.VISIBLE &&
                (messageView.getVisibility() == View.VISIBLE || contentLayout.getVisibility() == View.VISIBLE)) {
              lineView.setVisibility(View.VISIBLE);
          }
          super.show();
        }catch(Exception e){
            // Any exception while showing is printed and the dialog dismissed instead of being
            // thrown to the caller.
            e.printStackTrace();
            this.dismiss();
        }
    }
}
