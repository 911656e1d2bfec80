/*
 * Handles presenter replies for ShelfBookmarkManager on the Looper of the thread that created it.
 * Every reply dismisses the owner's dialog; add-bookmark replies (what 4) are passed to the owner,
 * and replies to a single delete (38), a batch delete (97) and what 99 show a toast or start
 * session-error handling. The owner's skipNextResult flag guards the delete branches: when it is
 * false, the handler sets it back to true and returns, so one reply passes without a toast.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.norvovik.client.R;

import java.util.ArrayList;

class ShelfBookmarkHandler extends Handler  
{

	final ShelfBookmarkManager owner;
		
    ShelfBookmarkHandler( ShelfBookmarkManager owner )
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) 
    { 
    	super.handleMessage(msg);
    	int msgType = msg.what;
		// arg1 carries the numeric result, so 0 becomes "0" for the string checks below.
		String resultCode = String.valueOf(msg.arg1);	
        
        if (owner.dialog != null)
        {
        	owner.dialog.dismissDialog();
		}
        // Add replies reach the owner before the skip check, so that check never hides them.
        if(msg.what == 4 )
        {
        	// 添加书签
        	String resultCode1 = String.valueOf(msg.arg1);
        	owner.onAddBookmarkResult(resultCode1, msg.what, (ResponseData) msg.obj);
        }
        
    	if(!owner.skipNextResult)
    	{
    		owner.skipNextResult=true;
    		return;
    	}
		switch (msgType) 
		{
			case 38:// 删除书签
			{
				if ("0".equals(resultCode))
				{
				    Toast.makeText(owner.context, owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed),Toast.LENGTH_SHORT) .show();					
				  
				}
				else if (resultCode.equalsIgnoreCase("-1")|| resultCode.equalsIgnoreCase("7071"))
				{
					if (msg.obj instanceof String)
					{
					    String contentID = (String) msg.obj;
					    // handleSessionError runs only when dismissDialogsIfNeeded returns false.
					    if (!ErrorDialogManager.dismissDialogsIfNeeded(owner.context)) 
					    {
					    	ErrorDialogManager errorHandler = new ErrorDialogManager(owner.context);
							errorHandler.handleSessionError(true, resultCode, new SpaceChangeListener(this, contentID));
						}
					}
				}
				break;
			}
			case 97:// 批量删除书签
			{
				if ("0".equals(resultCode))
				{
				    Toast.makeText(owner.context, owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT).show();
				   
				}
                else if(resultCode.equalsIgnoreCase("7071"))
                {
                	ArrayList contentIDs = (ArrayList) msg.obj;
					if(!ErrorDialogManager.dismissDialogsIfNeeded(owner.context))
					{
					    ErrorDialogManager errorHandler = new ErrorDialogManager(owner.context);
			            //登录出错(会话失效)
			            errorHandler.handleSessionError(true, resultCode,
			                    new BatchDeleteRetryCallback(this, contentIDs));
					}
                }
                else
                {
                    //不管是离线还是在线，均要提示用户删除本地书签成功
                    Toast.makeText(owner.context, owner.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
                }
				break;
			}
			// Code 0 shows the cloud deletion message; any other code shows the local one.
			case 99:
			{	
				if ("0".equals(resultCode))
				{
				    Toast.makeText(owner.context, owner.context.getString(R.string.abstract_deleteshelfbookmark_from_bs_successed),Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(owner.context, owner.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();                  
				}
				break;			
			}			
		}			
    }     
}
