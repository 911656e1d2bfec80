package com.obletec.bplusc.util;

import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Reads an incoming SMS broadcast (the "pdus" of the SMS_RECEIVED extras): for the message from
 * the given sender it keeps the text ({@link #getMessageBody}) and answers the code that follows
 * the separator in it (the digits, or letters and digits, up to the next other character); "" when
 * the sender sent nothing or the text holds no code.
 */
public class SmsParser {

    /**
     * Shared by all callers and cleared at the start of each extractCode, so it holds only the
     * last parse.
     */
    private static String messageBody;

    /** The letters and digits right after the first separator in text, "" when none. */
    static String codeAfter(String text, String separator) {
        // A null or empty separator means the code starts at the beginning of the text.
        int start = separator == null || separator.length() == 0 ? 0 : text.indexOf(separator);
        if (start < 0) {
            return "";
        }
        int i = start + (separator == null ? 0 : separator.length());
        // Spaces after the separator are skipped: "code: 4821." with ":" gives "4821".
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        int end = i;
        while (end < text.length() && isCodeChar(text.charAt(end))) {
            end++;
        }
        return text.substring(i, end);
    }

    private static boolean isCodeChar(char c) {
        // Only ASCII letters and digits. isLetterOrDigit alone would also take Chinese characters
        // and full-width digits.
        return c < 128 && Character.isLetterOrDigit(c);
    }

    public static String extractCode(Bundle bundle, String sender, String separator) {
        messageBody = null;
        if (bundle == null || sender == null) {
            return "";
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return "";
        }
        String format = bundle.getString("format");
        StringBuilder body = null;
        for (Object pdu : pdus) {
            // The "format" extra, when present, picks the decoding. Without it the one-argument
            // form is used.
            SmsMessage msg = format != null ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (msg == null) {
                continue;
            }
            String from = msg.getOriginatingAddress();
            // endsWith lets a number with a country prefix match: "+861234" ends with "1234".
            if (from != null && from.endsWith(sender)) {
                if (body == null) {
                    body = new StringBuilder();
                }
                // A long message arrives as several PDUs. Its parts are joined in arrival order.
                body.append(msg.getMessageBody());
            }
        }
        if (body == null) {
            return "";
        }
        messageBody = body.toString();
        return codeAfter(messageBody, separator);
    }

    /** Text of the message the last parse read, null when it found none. */
    public static String getMessageBody() {
        return messageBody;
    }
}
