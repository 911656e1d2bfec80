/*
 * Adds and deletes cloud bookmarks for shelf books through presenter requests, and stores the
 * bookmark id that a successful add returns. Requests are sent only when the network is available
 * and the user is logged in (add) or has a valid session (delete). Otherwise, and when no bookmark
 * id is found, a delete only shows a toast saying the local bookmark was deleted. Replies go to
 * ShelfBookmarkHandler unless the caller passes its own handler. addBookmark sets contentId and
 * skipNextResult, and they are read again when the reply arrives, so a reply always applies to the
 * latest add.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.BatchDeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.PresenterFactory;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;

/**
 * 书架书签的添加与删除
 * 
 */
public class ShelfBookmarkManager {
	/**
	 * Dismissed by ShelfBookmarkHandler on every reply when set.
	 */
	protected ShelfDialog dialog;
	Handler handler = new ShelfBookmarkHandler(this);
	Context context;
	/**
	 * When false, the next reply shows no toast or error dialog, and the flag goes back to true.
	 */
	boolean skipNextResult=true;
	/**
	 * Taken from the last addBookmark call; onAddBookmarkResult uses contentId to find and update
	 * the bookmark record.
	 */
	String contentId,chapterId;

	public ShelfBookmarkManager(Context context) 
	{
		this.context = context;
	}
	
	/**
	 * 添加云书签
	 * @param contentId	内容id
	 * @param position	进度条
	 * @param chapterId	章节id
	 */
	public void addBookmark(Context context, Handler newHandler, String contentId, int position, String chapterId, boolean skipNextResult)
	{
		// Without network or login the method returns with no request and no toast, and the
		// earlier flags and ids stay as they were.
		if(!NetworkManager.getInstance().isNetworkAvailable())
		{
			return;
		}
		if(!LoginModel.isLoggedIn())
			return;
		this.skipNextResult=skipNextResult;
		this.contentId=contentId;
		this.chapterId=chapterId;			
		Bundle params = new Bundle();
		params.putString("contentID", contentId);
		params.putString("chapterID", chapterId);
		params.putInt("position", position);
		params.putInt("markType", 3);//mark_type 暂时传一个3
		AddBookmarkPresenter presenter;
		// With a caller's handler the reply skips ShelfBookmarkHandler, so onAddBookmarkResult
		// runs only if that handler calls it.
		if(newHandler!=null)
			presenter = new AddBookmarkPresenter(context, newHandler);
		else
			presenter = new AddBookmarkPresenter(context, handler);
		
		presenter.sendRequest(params);	
			
	}

	/** The portal's id of a book's mark: the shelf record's, else the one in BookDbHelper; null when none. */
	public static String getBookmarkId(String contentID)
	{
        	String bookmarkID = null;
    		BookmarkRecord bookmarkRecord = BookshelfDao.getInstance().getBookmarkRecord(contentID);
            if(bookmarkRecord != null && bookmarkRecord.bookmarkId != null
                    && !"".equals(bookmarkRecord.bookmarkId))
            {
            	bookmarkID = bookmarkRecord.bookmarkId;
            }
            else
            {
            	bookmarkID=BookDatabase.getInstance().getBookmarkId(contentID);
            }
            return bookmarkID;
	}

	/**
	 * A null contentID does nothing at all; toasts use the context from the constructor, while the
	 * presenter uses the one passed in.
	 */
	public void deleteBookmark(Context context, Handler newHandler, String contentID)
	{
		if (contentID != null)
        {
        	String bookmarkID = getBookmarkId(contentID);
            
            // No bookmark id means there is nothing on the server to remove, so only local success
            // is reported.
            if (bookmarkID == null)
            {
            	Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
            }
            else
            {
            	if(!NetworkManager.getInstance().isNetworkAvailable())
				{
            		Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
            	}
            	//删除云端书签
            	else if(!LoginModel.hasValidSession())
            	{
            		Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		DeleteBookmarkPresenter presenter = null;
                    if(newHandler != null)
    					presenter = new DeleteBookmarkPresenter( context, newHandler );
    				else
    					presenter = new DeleteBookmarkPresenter( context, handler );            		
            		Bundle params = new Bundle();
            		params.putString("bookmarkId", bookmarkID);
            		presenter.sendRequest(params);
            	}
            	
			}            
        }
 	}

	/**
	 * Gathers one bookmark id for each non-null content id, preferring the shelf record's id and
	 * falling back to a non-empty BookDatabase id. With three ids where one has a shelf id, one
	 * has only a database id and one has neither, two ids are sent. contentIDs itself must not be
	 * null.
	 */
	public void deleteBookmarks(Context context, Handler newHandler, ArrayList contentIDs)
	{
		String bookmarkID = null;
        BookshelfDao bookshelfDao = BookshelfDao.getInstance();
        ArrayList<String> bookmarkIDs = new ArrayList<String>();
        int contentSize = contentIDs.size();
        for(int i=0; i<contentSize; i++)
        {
        	if(contentIDs.get(i) != null)
        	{
        		BookmarkRecord bookmarkRecord = bookshelfDao.getBookmarkRecord((String)contentIDs.get(i));
        		if(bookmarkRecord != null && bookmarkRecord.bookmarkId != null
        				&& !"".equals(bookmarkRecord.bookmarkId))
        		{
        			bookmarkIDs.add(bookmarkRecord.bookmarkId);
		        }
			    else
			    {
			    	bookmarkID=BookDatabase.getInstance().getBookmarkId((String)contentIDs.get(i));
			    	if(bookmarkID != null && !"".equals(bookmarkID))
			    	{
			    		bookmarkIDs.add(bookmarkID);
	        		}	        		
        		}
			}
		}
        // If no ids were found, or there is no network or valid session, the user only sees the
        // local deletion message.
        if (bookmarkIDs != null && bookmarkIDs.size() > 0)
		{
        	if(!NetworkManager.getInstance().isNetworkAvailable())
			{
        		Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
        	}
        	else if(!LoginModel.hasValidSession())
        	{
        		Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		BatchDeleteBookmarkPresenter presenter = null;
        		if(newHandler != null)
					presenter = new BatchDeleteBookmarkPresenter( context, newHandler );
				else
					presenter = new BatchDeleteBookmarkPresenter( context, handler );
        		
        		Bundle params = new Bundle();
        		params.putStringArrayList("bookmarkIds", bookmarkIDs);
        		presenter.sendRequest(params);
        	}        	
        }
        else
        {
        	Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
        }
	}
	
    public void setDialog(ShelfDialog dialog)
    {
    	this.dialog = dialog;
 	}
    
	
    /**
     * 添加书签的请求结果处理，成功时将书签数据存入数据库
     * @param resultCode
     * @param msgType
     * @param responseData
     */
    void onAddBookmarkResult(String resultCode, int msgType, ResponseData responseData)
    {
    	// For code 0 the bookmark record is read before the new id is saved, so "already exists"
    	// is shown only when the record already held an id.
    	if(StringUtils.toInt(resultCode) == 0)
		{
			// 添加书签成功
			BookshelfDao shlefDao = BookshelfDao.getInstance();		
			BookmarkRecord bookmarkRecord = shlefDao.getBookmarkRecord(contentId);
			if(skipNextResult)
			{
				if(bookmarkRecord!=null&&bookmarkRecord.bookmarkId!=null&&!"".equals(bookmarkRecord.bookmarkId))
				{
					Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
				}
				else 
				{
					Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT).show();	
				}
			}
			else
			{
				skipNextResult=true;
			}
		}
    	// Codes 0 and 3124 both go to the else branch, which stores the bookmark id from the
    	// response; every other code goes to the error handling here.
    	if (StringUtils.toInt(resultCode)!= 0&& StringUtils.toInt(resultCode)!= 3124)
			{
			
				if(!skipNextResult)
				{
					skipNextResult=true;
				}
				else
				switch (StringUtils.toInt(resultCode)) {
				case -1:
				case 7071:
				{
					if (!ErrorDialogManager.dismissDialogsIfNeeded(context)) 
					{						
						ErrorDialogManager errorHandler = new ErrorDialogManager(context);
						// ProgressCallback is given this manager so the session error handling can
						// call back into it.
						errorHandler.handleSessionError(true, resultCode,
								new ProgressCallback(this));
					}
					break;
				}
				case 3124://书签已存在
				{
					Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
					break;
				}
				// Codes other than -1, 7071 and 3125 show nothing.
				case 3125:
				{
					Toast.makeText(this.context, this.context.getString(R.string.server_response_3125), Toast.LENGTH_SHORT).show();
					break;
				}						
				}
			}
			else
			{
				if(responseData != null)
				{
		        	// 保存书签相关信息
		        	String bookmarkId = PresenterFactory.getInstance().parse(responseData).getBookmarkId();
		        	if (BookshelfDao.getInstance().isBookInShelf(contentId)) {// 书架中有此书则更新书架记录，否则更新数据库
	        		BookshelfDao.getInstance().updateBookmarkId(contentId,bookmarkId);
		        	}
		        	else {
		        		BookDatabase.getInstance().updateBookmarkId(contentId,bookmarkId);
					}
		        	// Released once the id has been read; responseData is not used after this.
		        	responseData.release();
				}
			}
			// A 3124 reply shows "already exists" unless this reply was marked to be skipped.
			if(StringUtils.toInt(resultCode)== 3124 && skipNextResult)
			{
				Toast.makeText(this.context, this.context.getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
			}
    }
}
