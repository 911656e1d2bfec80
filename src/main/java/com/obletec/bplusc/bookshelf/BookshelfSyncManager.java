/*
 * Syncs bookmarks from the server into local storage and downloads cover images for local books.
 * startSync clears the stopped flag and, when the network is up, sends a get-all bookmark request;
 * the reply reaches BookshelfMessageHandler, which calls handleBundleResult. That method writes
 * the lists on a low-priority BookmarkUploadThread. Success and failure are reported to other
 * components by broadcast. stop only makes the handler ignore later messages, while cancelRequests
 * releases every live presenter.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.recentlyread.ReadingHistoryLoader;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;

/**
 * 书架同步管理类，负责同步云端书架和本地书架
 * 
 */
public class BookshelfSyncManager {
    /**
     * The one handler is created with the object and passed to every presenter, so all results
     * return through it.
     */
    private Handler handler = new BookshelfMessageHandler(this);
    
    private BookmarkSyncPresenter bookmarkSyncPresenter;
    private DownloadContentPresenter imageDownloadPresenter;
    /**
     * Presenters replaced during downloadCovers are kept here until cancelRequests releases them.
     */
    private final List<DownloadContentPresenter> earlierImagePresenters = new ArrayList<DownloadContentPresenter>();

    Context context;
    LocalBookShelfUtil bookshelfHelper;
    
    int syncType = 0;
    
    /**
     * Read by the handler; stop sets it and startSync clears it.
     */
    boolean stopped = false;

    public BookshelfSyncManager(Context context) {
        this.context = context;
        bookshelfHelper = new LocalBookShelfUtil(context);
    }
    
    public void startSync(int type) {
        stopped = false;
        syncType = type;
        
        startBookmarkSync();
    }
    
    /**
     * 处理接收到Bundle的消息
     * 
     * @param resultBundle
     * @param requestType
     */
    @SuppressWarnings("unchecked")
    void handleBundleResult(Bundle resultBundle, int requestType) {
        switch (requestType) {
            case 37:
                // 处理书签同步结果
                try {
                	// A failed cast or any other exception is caught below, which broadcasts a
                	// failure and reports a system error.
                	BookmarkList sysList = (BookmarkList)resultBundle.getSerializable("sys");
                	BookmarkList userList = (BookmarkList)resultBundle.getSerializable("user");
                	
                	BookshelfDao bookshelfDao = BookshelfDao.getInstance();
                	ReadingHistoryLoader historyLoader = new ReadingHistoryLoader(context);
                	
                	// 起线程写书签数据
                	BookmarkUploadThread bkThread = new BookmarkUploadThread(this, historyLoader, sysList, bookshelfDao, userList);
                	// The thread runs at minimum priority, so the database writes do not compete
                	// with the UI thread.
                	bkThread.setPriority(Thread.MIN_PRIORITY);
                	bkThread.start();
                } catch (Exception e) {
                	sendBookmarkUpdate(false, -1);
                	
        			// 同步书签
        			String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.syncErrorCode + 2);
        			ErrorReporter.getInstance().report(context, new ErrorInfo("System", errorCode, null), null, e);
                }
                break;
        }
    }
    
    
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * 开始书签同步
     */
    private void startBookmarkSync() {
        if(NetworkManager.getInstance().isNetworkAvailable()) {
            Bundle extras = new Bundle();

        	// The previous request is released before a new one starts, so only one bookmark
        	// request is live at a time.
        	if (bookmarkSyncPresenter != null) {
              bookmarkSyncPresenter.release();
              bookmarkSyncPresenter = null;
            }
            bookmarkSyncPresenter = new BookmarkSyncPresenter(context, handler);
            extras.putInt("markType", 3);
            extras.putBoolean("is_get_all", true);
            bookmarkSyncPresenter.sendRequestWithBundle(extras);
        }
    }
    
    /**
     * 发送书签更新广播
     * 
     * @param success
     *            是否成功
     * @param type
     */
    void sendBookmarkUpdate(boolean success, int type) {
        // Both failure paths pass -1, so their broadcasts carry only the result extra and no type.
        if(context != null) {
            // The action is a literal string, so receivers must register exactly this string.
            Intent intent = new Intent("action_localbookmark_update_datacom.norvovik.client");
            intent.putExtra("result", success);
            if (type != -1) {
                intent.putExtra("type", type);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * 发送更新本地书架消息
     */
    final void sendShelfUpdateBroadcast() {
        // 发送更新书架消息
        if(context != null) {
            Intent intent = new Intent("action_localbookshelf_update_imagecom.norvovik.client");
            context.sendBroadcast(intent);
        }
    }
    
    public void stop() {
        stopped = true;
    }
    
    // /////////////////////////////////////////////////////////////////////
    
    /**
     * 下载本地书籍封面，遇到已存在的封面即停止
     */
    final void downloadCovers() {
    	// 下载本地书籍封面
    	BookmarkList list = BookmarkDao.getInstance().getBookmarkList();
    	// A null list counts as 0, and the method returns before the loop.
    	int count = list == null ? 0 : list.size();
    	// size() is only called when list is not null.
    	if (list == null || count <= 0) {
    		return;
    	}
    	ContentInfo contentInfo = null;
    	String url = null;
    	
    	for (int i = 0; i < count; i ++) {
    		contentInfo = list.get(i);
    		// 检测封面URL
        	if (!StringUtils.isEmpty(contentInfo.imageUrl)) {
        		url = contentInfo.imageUrl;
        	} else if (!StringUtils.isEmpty(contentInfo.backupImageUrl)) {
        		url = contentInfo.backupImageUrl;
        	} else {
        		url = null;
        	}
        	if (StringUtils.isEmpty(url)) {
        		continue;
        	}
        	// 检测封面文件是否存在
        	String coverName = BookCoverHelper.imageDir + StorageUtil.getImageFileName(url);
        	// The first book whose cover file already exists ends the loop. If the third book's
        	// cover exists, downloads are started only for the first two, and only if they have
        	// URLs.
        	if (FileUtil.exists(coverName)) {
        		break;
        	}
        	// 下载封面
			if (imageDownloadPresenter != null) {
				// The previous presenter is saved rather than dropped, so its request can still be
				// released later.
				earlierImagePresenters.add(imageDownloadPresenter);
				imageDownloadPresenter = null;
			}
    		imageDownloadPresenter = new DownloadContentPresenter(context, handler, RequestType.DOWNLOAD_IMAGE_HTTP);
    		// 设置请求参数
    		Bundle extras = new Bundle();
    		extras.putString("url", url);
    		imageDownloadPresenter.sendRequestWithBundle(extras);
    	}
    }

    /**
     * Releases the bookmark request and every image request, and nulls the fields so the next sync
     * creates new presenters.
     */
    public void cancelRequests() {
        if (bookmarkSyncPresenter != null) {
            bookmarkSyncPresenter.release();
            bookmarkSyncPresenter = null;
        }
         
		if (imageDownloadPresenter != null) {
			imageDownloadPresenter.release();
			imageDownloadPresenter = null;
		}
		for (DownloadContentPresenter presenter : earlierImagePresenters) {
			presenter.release();
		}
		earlierImagePresenters.clear();
    }
}
