package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.network.PhoneState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acknowledgement of an SMS direct login. The records of AckRecordManager are written to the work
 * file smsDirectloginAck001.xml under {@link #ackPath}; LoginModel then keeps it as the confirmed
 * file smsDirectloginAck.xml while the ack timer runs, and drops it when the timer ends.
 */
public class LoginUtil
{
    /**
     * Ends with a slash, because file names are appended to it directly.
     */
    public static String ackPath = "/data/data/com.norvovik.client/files/";

    /** How long a confirmed acknowledgement is kept. */
    static long ackTimeout = 5 * 60 * 1000L;

    /**
     * At most one timer exists. startAckTimer and stopAckTimer replace or clear it under the class
     * lock.
     */
    private static Timer ackTimer;

    /** Writes the acknowledgement and reports to the handler: SMS_ACK_RESULT, arg1 0 or -1. */
    static void sendAck(Context context, Handler handler)
    {
        // Any failure to write gives -1. The handler gets the result in arg1, not in obj.
        int result = writeAck(new File(ackPath + "smsDirectloginAck001.xml")) ? 0 : -1;
        if (handler != null)
        {
            Message msg = handler.obtainMessage(LoginConstants.SMS_ACK_RESULT);
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }

    private static boolean writeAck(File file)
    {
        AckRecordManager manager = AckRecordManager.getInstance();
        StringBuilder sb = new StringBuilder("<SmsDirectLoginAck>");
        append(sb, "TokenAck", manager.getTokenAck());
        append(sb, "LoginAck", manager.getLoginAck());
        sb.append("</SmsDirectLoginAck>");
        FileOutputStream out = null;
        try
        {
            // The result of mkdirs is not checked. A missing directory shows up as the stream
            // failing to open.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(sb.toString().getBytes("UTF-8"));
            return true;
        }
        catch (Exception e)
        {
            // Any exception, from mkdirs to write, ends as false. A partly written file may then
            // remain.
            return false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    private static void append(StringBuilder sb, String name, AckRecordManager.AckRecord record)
    {
        // Each record becomes one element. Fields that are null are left out entirely, not written
        // empty.
        sb.append('<').append(name).append('>');
        element(sb, "result", record.result);
        element(sb, "resultCode", record.resultCode);
        element(sb, "tokenSource", record.tokenSource);
        element(sb, "loginType", record.loginType);
        element(sb, "description", record.description);
        element(sb, "extra", record.extra);
        sb.append("</").append(name).append('>');
    }

    private static void element(StringBuilder sb, String name, String value)
    {
        if (value != null)
        {
            // & is replaced first so the &lt; and &gt; added next are not escaped again. Example:
            // "a<b&c" becomes "a&lt;b&amp;c".
            sb.append('<').append(name).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
        }
    }

    /** Deletes the confirmed acknowledgement file. */
    static void deleteWorkFile()
    {
        File file = new File(ackPath + "smsDirectloginAck.xml");
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * The earlier timer is stopped first, so a restart begins the full ackTimeout again (300000
     * ms, five minutes).
     */
    static synchronized void startAckTimer()
    {
        stopAckTimer();
        // A daemon thread, so a waiting timer does not keep the process alive.
        ackTimer = new Timer("smsAck", true);
        ackTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                deleteWorkFile();
            }
        }, ackTimeout);
    }

    static synchronized void stopAckTimer()
    {
        if (ackTimer != null)
        {
            ackTimer.cancel();
            ackTimer = null;
        }
    }

    /** The app closes while an SMS login waits for its token: the wait is given up. */
    public static void cancelPendingLogin()
    {
        // The flag is dropped first, so nothing still treats the token as awaited while the timers
        // stop.
        LoginModel.smsTokenPending = false;
        stopAckTimer();
        PhoneState.getInstance().cancelTimeout();
    }
}
