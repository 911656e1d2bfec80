/*
 * Routes presenter results back to BookshelfSyncManager, and ignores every message once the
 * owner's stopped flag is set. Message 37 carries the bookmark sync result. When arg1 is 0 and
 * there is data, the bundle goes to the owner. Any other result broadcasts a failed update and
 * reports a service error, with a network toast added when arg1 is -1. Message 1 marks a finished
 * cover download.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.norvovik.client.R;

/**
 * 消息处理器
 */
class BookshelfMessageHandler extends Handler {
    final BookshelfSyncManager owner;

    BookshelfMessageHandler(BookshelfSyncManager manager) {
        owner = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!owner.stopped) {
            if (msg.what == 37) {
                if (msg.arg1 == 0 && msg.getData() != null) {
                    owner.handleBundleResult(msg.getData(), 37);
                }
                // http响应异常
                else {
                    if (msg.arg1 == -1) {
                        Toast.makeText(owner.context,
                                owner.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                    }
                    owner.sendBookmarkUpdate(false, -1);
                    // 同步书签
                	String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.syncErrorCode + 1);
                	ErrorReporter.getInstance().report(owner.context, new ErrorInfo("Service", errorCode, null), null, String.valueOf(msg.arg1));
                }
            }
        	else if (msg.what == 1) {
        		String path = null;
        		String url = null;
        		// 处理封面下载情况
        		Bundle data = msg.getData();
				if (data != null) {
					url = data.getString("image_uri");
					path = data.getString("image_path");
				}
				// A shelf refresh is broadcast only when the saved path matches the local path
				// resolved for the URL, ignoring case; a null resolved path never matches.
				if (path != null && url != null && path.equalsIgnoreCase(BookImageLoader.resolveLocalImage(url))) {
					owner.sendShelfUpdateBroadcast();
				}
            }
        }
    }
}
