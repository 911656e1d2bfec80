/*
 * Shows the registration usage agreement as one scrollable text, built from string resources 1 to
 * 23 when the screen is created. Parts are separated by newlines, and every part except 1, 7, 12,
 * 18 and 22 starts with a two-character full-width indent. Parts 7, 12, 18 and 22 are each
 * preceded by an empty line. Releasing the back key closes the page, and every key event is
 * consumed here.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.norvovik.client.R;

/**
 * 注册使用协议页面
 * 
 * @Category: 注册
 */
public class RegisterAgreePage extends CMActivity {

    /**
     * 使用协议内容
     */
    private TextView agreeTextView = null;
    
    /**
     * 每段前的缩进
     */
    private String indent="　　";
    
    /**
     * Holds the assembled text from onCreate until onDestroy empties it.
     */
    private StringBuilder agreementBuilder;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_argee_page);
        // Must run before initView, which reads the builder.
        buildAgreementText();
        
        initView();
    }
    
    @Override
    protected void onDestroy() {
        // Empties the builder before the screen goes away; it is never reused afterward.
        agreementBuilder.delete(0, agreementBuilder.length());
        super.onDestroy();
    }
    
    private void buildAgreementText(){
        // 500 is only the starting capacity; the builder grows as parts are appended.
        agreementBuilder = new StringBuilder(500);
        // Part 1 has no indent; the unindented parts after an empty line act as section headings.
        agreementBuilder.append(getString(R.string.register_argee_text_1)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_2)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_3)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_4)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_5)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_6)).append("\n")
                .append("\n").append(getString(R.string.register_argee_text_7)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_8)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_9)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_10)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_11)).append("\n")
                .append("\n").append(getString(R.string.register_argee_text_12)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_13)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_14)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_15)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_16)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_17)).append("\n")
                .append("\n").append(getString(R.string.register_argee_text_18)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_19)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_20)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_21)).append("\n")
                .append("\n").append(getString(R.string.register_argee_text_22)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_23));
    }

    /**
     * dispatchKeyEvent
     * 
     * @param event 按键事件
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key finishes, so one press closes the page once and the
        // press itself does nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
                && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
        }
        // Returns true for every key without calling super, so no key event, back or otherwise,
        // reaches the views or the default handling.
        return true;
    }

    private void initView() {
        // 设置标题
        setTitleBarText(getString(R.string.register_agree_tittle));
        agreeTextView = (TextView) findViewById(R.id.register_argee_textview);
        // ScrollingMovementMethod lets the TextView scroll its own long text without a ScrollView.
        agreeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        agreeTextView.setText(agreementBuilder.toString());
    }
    
    @Override
    protected void onResume() {
        // No work beyond the base class.
        super.onResume();
    }
    
    
}
