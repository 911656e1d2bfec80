/*
 * Final registration screen that shows the security question and answer passed in the intent, with
 * a finish button whose listener is given this activity. onCreate finishes any earlier instance,
 * records this one in the static field, reads the "question" and "answner" extras and then fills
 * the two text views from them. Releasing the back key finishes the screen.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.norvovik.client.R;

/** 注册结束界面 */
public class WLanRegisterEnd extends CMActivity {

    /** 静态实例 */
    private static WLanRegisterEnd instance = null;

    /** 注册问题题目 */
    private String question;

    /** 注册用户的答案 */
    private String answerText;

    /** 注册确认按钮 */
    private Button endButton;

    /** 问题view */
    private TextView questionView = null;

    /** 回答view */
    private TextView answerView = null;

    /** 当前界面状态 0表示结束 1表示正在运行 */
    private int state = 0;

    @Override
    public void onCreate(Bundle icicle) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.wlan_register_end);

        // 只能有WLanRegisterEnd的一份实例
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        // This instance is recorded only after the older one has been finished.
        instance = this;

        state = 1;
        // 获取传入的数据
        readIntentData();
        // 初始化界面
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The state is reset after the superclass teardown.
        state = 0;
    }

    private void initViews() {
        // 设置标题栏的文本
        setTitleBarText(getString(R.string.user_register_finish));
        questionView = (TextView) findViewById(R.id.security_question);
        answerView = (TextView) findViewById(R.id.security_answer);
        // A missing extra is null, and string concatenation prints it as the text "null" after the
        // resource label.
        questionView.setText(this.getString(R.string.register_end_question) + question);
        answerView.setText(this.getString(R.string.register_end_answer) + answerText);

        // 结束注册按钮
        endButton = (Button) findViewById(R.id.register_endbutton);
        endButton.setOnClickListener(new EndButtonClickListener(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes on the back key's up event; the event is still passed to the superclass
        // afterwards.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // user press a back key, should back to previous screen.
            this.finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 获取传入客户端的数据，并写入全局变量中
     */
    private void readIntentData() {
        Intent intent = getIntent();
        question = intent.getStringExtra("question");
        // The key is read exactly as "answner"; an intent that uses any other key leaves
        // answerText null.
        answerText = intent.getStringExtra("answner");
    }
}
