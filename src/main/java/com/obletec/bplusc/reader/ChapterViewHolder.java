/*
 * A dialog anchored to the bottom of the screen that asks about a monthly ticket. The constructor
 * sizes and dims the window, then initViews inflates the layout and finds the title, tip and two
 * buttons. Both buttons get one DialogClickListener, which forwards taps to the
 * MonthTicketCallback set through setCallback; with no callback set, taps do nothing.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvovik.client.R;

public class ChapterViewHolder extends Dialog {

    private TextView titleView;
    private Button okButton, cancelButton;
    private TextView tipsView;
    MonthTicketCallback callback;
    
    public ChapterViewHolder(Context context) {
        super(context, R.style.Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // A dim of 0.25 darkens the screen behind lightly and an alpha of 0.95 makes the dialog
        // slightly see-through; the dim only shows because FLAG_DIM_BEHIND is added below.
        wl.dimAmount = 0.25f;
        wl.alpha = 0.95f;
        wl.width = dm.widthPixels;
        getWindow().setAttributes(wl);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // setLayout runs after the attributes are applied, so the final size is full width and as
        // tall as the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // set the dialog to display at the bottom of the screen
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        // initViews must run last, once the window is set up and the field initializers have run.
        initViews();
    }
    
    /**
     * Field initializers run after super() and before the rest of the constructor body, so
     * clickListener already exists when initViews assigns it.
     */
    private View.OnClickListener clickListener = new DialogClickListener(this);
    
    private void initViews() {
        setContentView(R.layout.need_buy_month_ticket);
        titleView = (TextView) this.findViewById(R.id.TitleText);
        okButton = (Button) this.findViewById(R.id.monthticket_ok);
        cancelButton = (Button) this.findViewById(R.id.monthticket_cancel);
        tipsView = (TextView) this.findViewById(R.id.monthticket_tips_text);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Back presses and outside taps close the dialog without calling callback.onCancel, which
        // only runs from the cancel button.
        this.setCancelable(true);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
    
    public void setTipsText(String tps) {
        tipsView.setText(tps);
    }
    
    public void setCallback(MonthTicketCallback callback) {
        this.callback = callback;
    }

}
