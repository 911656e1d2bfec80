/*
 * Reads incoming SMS broadcasts for a password-reset code and copies it into the owner's codeInput
 * field. It asks SmsParser for a code from three sender numbers in turn and stops at the first
 * that yields a non-empty code. The field is filled only when the message body contains both
 * marker strings from resources. When a code is found, a toast also shows the sender and body
 * through SMSCodeRetrievePassword.instance.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.SmsParser;
import com.norvovik.client.R;

/** 拦截短信中的验证码并填入输入框 */
class SmsCodeReceiver extends BroadcastReceiver {
    
    final SMSCodeRetrievePassword owner;

    SmsCodeReceiver( SMSCodeRetrievePassword owner ) {
        super();
        this.owner = owner;
    }
    
    /**
     * 对短信进行处理
     *
     * @see BroadcastReceiver
     * @param context 上下文
     * @param intent 广播触发的intent
     */
    public void onReceive(Context context, Intent intent) {
        Logger.info("CMActivity", "BroadcastReceiver onReceive");
        String intentAction = intent.getAction();
        if ("android.provider.Telephony.SMS_RECEIVED".equalsIgnoreCase(intentAction)) {

            // Broadcasts with no extras are ignored.
            Bundle bundle = intent.getExtras();
            // 收到新短信
            if (null != bundle) {
                // sender为短信发送方
                String sender = "10658080";
                // After each attempt str is read again from SmsParser.getMessageBody, so the body
                // tested below is the one read after the last sender tried.
                String result = SmsParser.extractCode(bundle,sender,":");
                String str = SmsParser.getMessageBody();
                if(null == result||"".equals(result)){
                    sender = "10655481401";
                    result = SmsParser.extractCode(bundle,sender,":");
                    str = SmsParser.getMessageBody();
                }
                if(null == result||"".equals(result)){
                    sender = "11817028";
                    result = SmsParser.extractCode(bundle,sender,":");
                    str = SmsParser.getMessageBody();
                }
                // Both the main and reset marker strings must appear in the body; str is
                // dereferenced here without a null check.
                if(str.contains(owner
                        .getString(R.string.SMS_contain_string_main))
                        && str.contains(owner.getString(R.string.SMS_contain_string_reset))){
        
                    if (result != null) {
                        // These strings come from the static SMSCodeRetrievePassword.instance,
                        // while the marker strings above come from owner.
                        String tmp_string = SMSCodeRetrievePassword.instance.getResources().getString(R.string.Intercept_calling_number_text);
                        String tmp1_string = SMSCodeRetrievePassword.instance.getResources().getString(R.string.sms_content_text);

                        Toast.makeText(SMSCodeRetrievePassword.instance,
                                tmp_string + sender + "\n" + tmp1_string + "\n" + str, Toast.LENGTH_LONG).show();
                    }

                    // A null result skips the toast above but passes this test, so setText
                    // receives null; an empty result leaves the field as it was.
                    if ( !"".equals(result) ) {
                        owner.codeInput.setText(result);
                    }
                }
            }
        }
    }
    
}
