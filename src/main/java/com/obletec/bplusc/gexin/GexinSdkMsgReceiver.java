/*
 * Handles broadcasts from the push SDK and from the system. A push payload is passed to
 * GexinManager; a new client id is saved in AppSettings. Connectivity changes and login events
 * then call reportStatus, which decides whether to restart the SDK. The two static flags are
 * shared by all instances of this receiver, and reportStatus resets and sets them.
 */
package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.igexin.sdk.aidl.ClientidInfo;

/**
 * 
 * This class is a BroadcastReceiver handle the events of GexinSDK service
 * 
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver
{
    /**
     * Set to false at the start of each reportStatus call and set to true only when that call
     * starts the SDK.
     */
    public static boolean sendingToken = false;

    private final String payloadKey = "payload";
    private final String clientIdKey = "clientid";

    /**
     * Set to true here only when a send is started; it is never set to false in this class.
     */
    public static boolean readyToSend = true;

    private final String logTag = "GexinSdkMsgReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug(logTag, "*************************************");
        // Must run before any AppSettings read, including the client id comparison and the reads
        // in reportStatus.
        AppSettings.init(context);

        String payload = null;
        Bundle bundle = intent.getExtras();

        if (null != bundle)
        {
            // getInt gives 0 when the key is missing, which goes to default, so such a bundle only
            // reaches the intent action checks below.
            int action = bundle.getInt("action");
            switch (action)
            {
                // payload message
                case 10001:
                    byte[] bytes = bundle.getByteArray(payloadKey);
                    if (null != bytes)
                    {
                        // Decodes with the platform default charset.
                        payload = new String(bytes);
                        Logger.debug(logTag, "payload = " + payload);
                        GexinManager.getInstance(context).onPayload(payload);
                    }
                    break;

                // client id received
                case 10002:
                    if (com.igexin.c.a_2.a() != null
                            && context != null)
                    {
                    }
                    String cid = bundle.getString(clientIdKey);
                    Logger.debug(logTag, "RECEIVE_CID " + cid);
                    // A first id, a different id or a null cid counts as changed, so it is stored
                    // and the pending login flag is cleared.
                    if (!AppSettings.getClientId().equals(cid))
                    {
                        // 此处判断clientid 是否与上次相同
                        Logger.debug(logTag, "RECEIVE_CID CHANGED");
                        AppSettings.setClientId(cid);
                        AppSettings.setPendingLogin(false);
                    }

                    // Reported whether or not the id changed.
                    reportStatus(context, 1);
                    break;

                default:
                    break;
            }
        }

        // Checked independently of the bundle switch above, so one intent can trigger both paths.
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
        {
            Logger.debug(logTag, "ACTION_CONNECTIVITY_CHANGE");
            reportStatus(context, 3);
        }
        else if ("AUTHENTICATE_SUCCESScom.norvovik.client".equals(action))
        {
            Logger.debug(logTag, "AUTHENTICATE_SUCCESS");
            // Defaults to false when the extra is absent.
            boolean isChangeUid = intent.getBooleanExtra(
                    "isChangeUser", false);

            if (isChangeUid)
            {
                Logger.debug(logTag, "AUTHENTICATE_SUCCESS UID CHANGED");
                AppSettings.setPendingLogin(false);
            }

            reportStatus(context, 2);

        }
        else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
        {

        }
    }

    // type: 1 = client id received, 2 = user authenticated, 3 = connectivity refresh
    private void reportStatus(Context context, int type)
    {
        boolean needSend = AppSettings.needSendOnRefresh();
        String uid = AppSettings.getUserId();
        String cid = AppSettings.getClientId();

        sendingToken = false;
        // Type 1 skips this because onReceive has just stored the id. For types 2 and 3 with no
        // stored id, the SDK is asked for one, and only a non-empty result is saved.
        if (type != 1 && StringUtils.isEmpty(cid))
        {
            ClientidInfo ci = null;

            ci = com.igexin.c.a_2.a().c(context);

            if (null != ci)
            {
                cid = ci.a();
            }

            Logger.debug(logTag, "GET_CID FROM SDK " + cid);
            if (!StringUtils.isEmpty(cid))
            {
                AppSettings.setClientId(cid);
            }
        }
        Logger.debug(logTag, "CHECK VALUES ");

        Logger.debug(logTag, "AUTHENTICATE "
                + ((LoginModel.isLoggedIn()) ? "PASS" : "NOT PASS"));
        Logger.debug(logTag, "UID " + uid);
        Logger.debug(logTag, "CID " + cid);

        // Used only for logging; any type other than 1 or 2 is logged as REFRESH.
        String tag = "GET_CID";
        if (type == 1)
        {
            tag = "GET_CID";
        }
        else if (type == 2)
        {
            tag = "GET_UID";
        }
        else
        {
            tag = "REFRESH";
        }
        Logger.debug(logTag, "TYPE " + tag);

        String s = "NOT NEED SEND IN REFRESH";
        if (needSend)
        {
            s = "NEED SEND IN REFRESH";
        }
        Logger.debug(logTag, "STATUE " + s);

        // When logged in, types 1 and 2 always restart the SDK, while type 3 does so only if
        // needSendOnRefresh is true. For example, a connectivity change with needSend false starts
        // nothing. When not logged in, the notifier is shown for every type.
        if (LoginModel.isLoggedIn())
        {
            if ((type == 1)
                    || (type == 2)
                    || (type == 3 && needSend))
            {
                Logger.debug(logTag, "sendSaveAoiToken true");
                readyToSend = true;
                sendingToken = true;
                GexinManager.getInstance(context).startSdk();
            }
        }
        else
        {
            GexinNotifier.show(context, 3, -1);
        }

    }
}
