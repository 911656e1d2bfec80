/*
 * Handles server replies posted as messages: what is the command ID, arg1 the result code, and obj
 * the ResponseData. While activity.loadStarted is true, or for command 0, it only dismisses the
 * loading indicator. Codes -1 and 7071 go to ErrorDialogManager, and -2 shows the network message.
 * Otherwise command 29 reads pub_msisdn_list_max into activity.batchSize and then queries contact
 * status. Command 110 either marks registered contacts and refreshes the adapters, or on 3235 sets
 * up a new ConfigPresenter to fetch that parameter with replies going to activity.userInfoHandler.
 */
package com.obletec.bplusc.reader.ui.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

import java.util.ArrayList;

/**
     *  接口回调Handler
     **/
    class ShareMessageHandler extends Handler {
        
        final ContactsActivity activity;
        
        ShareMessageHandler(ContactsActivity ca) {
            activity = ca;
        }

        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            
            final int cmd = msg.what;
            // The result code is turned into a string so it can be compared with the code strings
            // below.
            final String errorCode = String.valueOf(msg.arg1);
            
            if (activity.loadStarted || cmd == 0 || errorCode == null) {
                activity.dismissLoading();
                return;
            }
            
            // 错误码处理
            if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("7071")) {
            	// 取消提示框
                activity.dismissLoading();
                
                // A new session-error dialog is shown only when dismissDialogsIfNeeded returns
                // false. The listener gets this handler and the command.
                if (ErrorDialogManager.dismissDialogsIfNeeded(activity.getBaseContext()) == false) {
                    ErrorDialogManager errorDlgMgr = new ErrorDialogManager(activity.getBaseContext());
                    errorDlgMgr.handleSessionError(true, errorCode, new SessionErrorListener(this, cmd));
                }
            } else if (errorCode.equals("-2")) { // 网络异常
                // 取消提示框
                activity.dismissLoading();
                Toast.makeText(activity.getBaseContext(), AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();


            } else {
                switch (cmd) {
                case 29: // 参数配置回调
                    if (errorCode.equals("0")) {
                        ResponseData respData = (ResponseData) msg.obj;
                        ParamsParser pp = new ParamsParser();
                        // The parameter must be a decimal integer string, because Integer.parseInt
                        // throws otherwise.
                        activity.batchSize = Integer.parseInt((String) pp.parse(respData).get("pub_msisdn_list_max"));
                        // batchSize is set before the status query starts, which is why these two
                        // lines come in this order.
                        activity.queryContactStatus();
                    }
                    break;
                case 110: // 联系人状态回调
                    if (errorCode.equals("0")) {
                        ResponseData respData = (ResponseData) msg.obj;
                        if (respData == null) {
                            Toast.makeText(activity.getBaseContext(), activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                        } else {
                            // Registered contacts are marked first, then every list is redrawn to
                            // show the has-app icons.
                            activity.markRegisteredContacts(respData);
                            activity.refreshAdapters();
                        }
                    } else if (errorCode.equalsIgnoreCase("3235")) {
                        if (activity.presenter != null) {
                            // The old presenter is released before it is replaced, so only one is
                            // active.
                            activity.presenter.release();
                            activity.presenter = null;
                        }
                        activity.presenter = new ConfigPresenter(activity, activity.userInfoHandler);
                        Bundle bParams = new Bundle();
                        ArrayList<String> keys = new ArrayList<String>();
                        keys.add("pub_msisdn_list_max");
                        bParams.putStringArrayList("keys", keys);
                        activity.presenter.fetchParams(bParams);
                    } else if (AppConfig.getServerResponseMessage(errorCode) != null &&!"".equals(AppConfig.getServerResponseMessage(errorCode))){
                        Toast.makeText(activity.getBaseContext(), AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }
