/*
 * After the session-error login finishes, this callback restarts whichever operation the
 * controller was running, or reports failure if the login did not succeed.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.norvovik.client.R;

// 登录回调执行的操作
class ResendRequestCallback implements LoginCallback
{      
    final BookshelfMessageHandler2 handler;
     
    ResendRequestCallback(BookshelfMessageHandler2 handler)
    {
        this.handler = handler;
    }

    // 登录成功后重新发送请求
    @Override
    public void resendRequest(boolean loginSuccess)
    {
        if (loginSuccess)
        {
            // State 102 restarts the backup upload from page 0, state 103 runs the sync again, and
            // any other state does nothing. A failed login always goes through onBackupFailed,
            // whatever the state.
            if (handler.controller.state == 102)
            {
                handler.controller.pageIndex = 0;
                handler.controller.uploadBackupChunk();
            }
            else if (handler.controller.state == 103)
            {
                handler.controller.sync();
            }
        }   
        else
        {
            Toast.makeText(handler.controller.context, handler.controller.context.getResources().getString(
                    R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            handler.controller.onBackupFailed();
        }
    }
}
