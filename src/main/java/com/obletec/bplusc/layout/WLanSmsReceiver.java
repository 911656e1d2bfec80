/*
 * Reads incoming SMS for the register screen to fill in a value parsed from a message. It tries
 * three sender numbers in turn with SmsParser, splitting on ":". It keeps the first non-empty
 * result, with the sender that produced it and that message's body. Only a body containing both
 * configured marker strings fills the field and shows a toast naming the sender and body.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.util.SmsParser;
import com.norvovik.client.R;

class WLanSmsReceiver extends BroadcastReceiver {
    final WLanRegister activity;

    WLanSmsReceiver(WLanRegister register) {
        super();
        this.activity = register;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.provider.Telephony.SMS_RECEIVED".equalsIgnoreCase(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Try each known sender number until one yields a result
                String receiverNumber = "10658080";
                String mobileNumber = SmsParser.extractCode(bundle, receiverNumber, ":");
                String smsBodyText = SmsParser.getMessageBody();
                // If the first sender yields "" and the second yields a value, receiverNumber
                // stays at the second number and the third is not tried.
                if (mobileNumber == null || mobileNumber.equals("")) {
                    receiverNumber = "10655481401";
                    mobileNumber = SmsParser.extractCode(bundle, receiverNumber, ":");
                    smsBodyText = SmsParser.getMessageBody();
                }
                if (mobileNumber == null || mobileNumber.equals("")) {
                    receiverNumber = "11817028";
                    mobileNumber = SmsParser.extractCode(bundle, receiverNumber, ":");
                    smsBodyText = SmsParser.getMessageBody();
                }
                // smsBodyText comes from the last extraction attempt, so the markers are checked
                // against that sender's message.
                if (smsBodyText.contains(this.activity.getString(R.string.SMS_contain_string_main)) && smsBodyText.contains(this.activity.getString(R.string.SMS_contain_string_register))) {
                    if (mobileNumber != null) {
                        Toast.makeText(this.activity.context, new StringBuilder(String.valueOf(this.activity.context.getResources().getString(R.string.Intercept_calling_number_text))).append(receiverNumber).append("\n").append(this.activity.context.getResources().getString(R.string.sms_content_text)).append("\n").append(smsBodyText).toString(), 1).show();
                    }
                    if (!"".equals(mobileNumber)) {
                        this.activity.verifyPhoneEdit.setText(mobileNumber);
                    }
                }
            }
        }
    }
}
