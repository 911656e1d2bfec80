/*
 * Deletes bookshelf entries, one at a time or in batches, after an optional confirmation dialog
 * that can offer a checkbox for also removing files. Each delete path first does per-status
 * bookmark and preset cleanup on the calling thread and shows the progress dialog. It then runs
 * applyItemAction for every item on a new worker thread. When the worker finishes it calls
 * notifyUpdate, which posts message 5 to the handler, so dismissProgress runs on the thread that
 * built the manager; that call notifies the folder callback and closes the dialog. The progress
 * dialog field is static, so all instances share it, and isProgressShowing reports on it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.ConfirmDialog;
import com.obletec.bplusc.app.PendingTask;
import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.bookshelf.preset.PresetBookManager;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地书柜删除管理器类
 */
public class BookshelfDeleteManager {
	Context context;
	/**
	 * Static, so a second manager's showProgress replaces the reference the first one set;
	 * dismissProgress resets it to null, so isProgressShowing returns false afterwards.
	 */
	private static LocalImportDialog progressDialog;
	private FolderCallback folderManager;
	
	/**
	 * Called at the start of each delete path before the worker thread starts; the dialog is
	 * closed only through dismissProgress.
	 */
	private void showProgress() {
    	progressDialog = new LocalImportDialog(context);
    	progressDialog.showTask(5);
    }
	
    /**
     * 当前对话框是否处于显示状态
     * 
     * @return 对话框正在显示时返回true
     */
    public static boolean isProgressShowing() {
		if (null != progressDialog && progressDialog.isShowing()) {
			return true;
		}
		return false;
	}
    
	/**
	 * The folder callback is told before the dialog closes, and it is still notified when no
	 * dialog is open.
	 */
	final void dismissProgress() {
    	if (null != folderManager) {
    		folderManager.onDeleteFinished();
    	}
    	if (null != progressDialog) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
    
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread constructing this
	 * manager, which must have one; message 5 is the only one acted on.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
            	dismissProgress();
            }
        }
    };
    
    /**
     * Called from the worker threads; posting message 5 moves the dismissal onto the handler's
     * thread instead of touching the dialog from the worker.
     */
    final void notifyUpdate() {
		if (null != handler) {
			handler.sendEmptyMessage(5);
		} else {
			dismissProgress();
		}
	}
    
    public BookshelfDeleteManager(Context c, FolderCallback fm) {
    	this.context = c;
    	this.folderManager = fm;
	}
	
	/**
	 * 在单个删除图书时，显示删除确认框
	 * 
	 * @param item 需要删除的书柜数据对象BookshelfItem
	 */
	public void showDeleteConfirmDialog(BookshelfItem item) {
		// Inflated fresh on every call with no parent, so each dialog gets its own views and
		// checkbox state.
		View view=LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
		
		((TextView)view.findViewById(R.id.TitleText)).setTextColor(ColorUtil.getColor(R.color.blue));
		TextView message=((TextView)view.findViewById(R.id.DialogText));
		message.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		
		final RelativeLayout deleteCheckLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
		LinearLayout deleteCheckLayoutFather = (LinearLayout)view.findViewById(R.id.DialogLinearLayout);
		((TextView) view.findViewById(R.id.DialogText_checkbox)).setTextColor(ColorUtil.getColor(R.color.cmalertdialog_cancelbtn_text_color));
		final CheckBox imgFileDelete = (CheckBox) view.findViewById(R.id.DialogImage_checkbox);

		message.setText(context.getString(R.string.delete_current_downloading));

		// Only status 4 items show the file-deletion checkbox; for any other status it stays
		// unchecked, so deleteItem receives false.
		if (item.status == 4) {
			deleteCheckLayout.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams scrollViewLayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Replacing the parent's layout params adds top and bottom margins and a left inset,
			// and this happens only when the checkbox row is visible.
			scrollViewLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			scrollViewLayoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			scrollViewLayoutParams.leftMargin = (int)context.getResources().getDimension(R.dimen.content_text_margin_left);
			deleteCheckLayoutFather.setLayoutParams(scrollViewLayoutParams);

			// 实现勾选删除文件项
			deleteCheckLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != imgFileDelete) {
						imgFileDelete.setChecked(!imgFileDelete.isChecked());
					}
				}
			});
		} else { // 非下载中的图书
			deleteCheckLayout.setVisibility(View.GONE);
		}

		final ConfirmDialog deleteDialog = new ConfirmDialog(context, view)
		.setPendingTask(new PendingTask() {
			@Override
			public void run(Object arg) {
				// Reads the checkbox when the user confirms, so the last toggle before confirming
				// decides whether files are removed.
				deleteItem(item, imgFileDelete.isChecked());
			}
		});
		deleteDialog.getDialog().setCanceledOnTouchOutside(true);
		
		Window window = deleteDialog.getDialog().getWindow();
		// Widened to the full screen width and anchored to the bottom, with 0.95 alpha and a 0.25
		// dim behind it; the edited attributes take effect through setAttributes below.
		WindowManager.LayoutParams lp = deleteDialog.getDialog().getWindow().getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.alpha = 0.95f; // 透明度
		lp.dimAmount = 0.25f; // 黑暗度
		lp.width = d.widthPixels; // 宽度
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		
		deleteDialog.getDialog().getWindow().setAttributes(lp);
		deleteDialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		deleteDialog.enqueueAndShow();
	}
	
	/**
	 * 在书柜列表多个删除时，弹出删除确认对话框
	 * 
	 * @param data 选中图书的列表
	 * @param message 对话框提示文字
	 */
	public void showBatchDeleteDialog(final List data, final String message) {
		View view=LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
		
		TextView messageTextView=((TextView)view.findViewById(R.id.DialogText));
		messageTextView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		
		final RelativeLayout deleteCheckLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
		LinearLayout deleteCheckLayoutFather = (LinearLayout)view.findViewById(R.id.DialogLinearLayout);
		((TextView) view.findViewById(R.id.DialogText_checkbox)).setTextColor(ColorUtil.getColor(R.color.cmalertdialog_cancelbtn_text_color));
		final CheckBox imgFileDelete = (CheckBox) view.findViewById(R.id.DialogImage_checkbox);
		
		messageTextView.setText(message);
		// Shows the checkbox if at least one selected item has status 4; the single checked flag
		// then applies to every item in the batch.
		if (hasDeletableItem(data)) {
			deleteCheckLayout.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams scrollViewLayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollViewLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			scrollViewLayoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.bind_number_padding_bottom);
			scrollViewLayoutParams.leftMargin = (int)context.getResources().getDimension(R.dimen.content_text_margin_left);
			deleteCheckLayoutFather.setLayoutParams(scrollViewLayoutParams);
		}else { // 非下载中的图书
			deleteCheckLayout.setVisibility(View.GONE);
		}
		// 实现勾选删除文件项
		deleteCheckLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgFileDelete.setChecked(!imgFileDelete.isChecked());
			}
		});
		
		ConfirmDialog deleteDialog = new ConfirmDialog(context,view)
		.setPendingTask(new PendingTask() {
			@Override
			public void run(Object arg) {
				deleteItems(data, imgFileDelete.isChecked());
			}
		});
		deleteDialog.getDialog().setCanceledOnTouchOutside(true);
		deleteDialog.enqueueAndShow();
	}
	
	/**
	 * With an empty contentId the bookmark is removed locally through the DAO by bookmarkId;
	 * otherwise a delete request carrying the bookmarkId is sent through the presenter with no
	 * callback.
	 */
	private void deleteBookmarkRecord(BookshelfItem item) {
		if (StringUtils.isEmpty(item.data.contentId)) {
			BookmarkDao.getInstance().deleteBookmark(item.data.bookmarkId);
		} else {
			DeleteBookmarkPresenter presenter = new DeleteBookmarkPresenter(context, null);
			Bundle args = new Bundle();
			args.putString("bookmarkId", item.data.bookmarkId);
			presenter.sendRequest(args);
		}
	}

	private void deleteItem(BookshelfItem item, boolean needDelFile) {
		// A null item returns before showProgress, so no dialog opens and the folder callback is
		// not notified.
		if (null == item) {
			return;
		}
		showProgress();
		// Status 1 items lose their bookmark only when bookmarkId is non-empty, but the success
		// toast shows either way.
		if (item.status == 1) {
			if (!StringUtils.isEmpty(item.data.bookmarkId)) {
				deleteBookmarkRecord(item);
			}
			android.widget.Toast.makeText(context,
					context.getString(R.string.abstract_delete_local_shelfbookmark_success),
					android.widget.Toast.LENGTH_SHORT).show();
		} else if (item.status == 2
				|| item.status == 3) {
			new ShelfBookmarkManager(context).deleteBookmark(context, null, item.data.contentId);
			// For status 3, local bookmarks for the contentId are also deleted when the item has a
			// preset path and its url contains isPreSetBook=1.
			if (item.status == 3) {
				if (item.data != null && !StringUtils.isEmpty(item.data.presetPath)
						&& item.data.url != null && item.data.url.contains("isPreSetBook=1")) {
					BookmarkDao.getInstance().deleteByContentId(item.data.contentId);
				}
			}
		} else if (item.status == 6) {
			PresetBookManager.delete(context, item.data.contentId);
		}
		// Database deletion through applyItemAction runs off the calling thread; notifyUpdate
		// comes after it, so the dialog closes only once the item is processed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				applyItemAction(item, needDelFile);
				notifyUpdate();
			}
		}).start();
	}
	
	/**
	 * 多删除图书列表
	 * 
	 * @param data 要删除的图书列表
	 * @param deleteFiles 是否删除文件
	 */
	public void deleteItems(List data, final boolean deleteFiles) {
		// A null list returns before the dialog is shown; an empty list still shows it and calls
		// deleteBookmarks with an empty list, and the worker then dismisses the dialog at once.
		if (null == data) {
			return;
		}
		showProgress();
		// Content ids of status 2 and 3 items are gathered so their shelf bookmarks are removed in
		// one deleteBookmarks call; every element must be a BookshelfItem or the cast throws.
		ArrayList bookIdList = new ArrayList<String>();
		int size = data.size();
		for (int i = 0; i < size; i++) {
			BookshelfItem item = (BookshelfItem) data.get(i);
			if (item.status == 2
					|| item.status == 3) {
				bookIdList.add(item.data.contentId);
			} else if (item.status == 1 && !StringUtils.isEmpty(item.data.bookmarkId)) {
				// Status 1 bookmark deletion happens per item here, with no toast, unlike the
				// single delete.
				deleteBookmarkRecord(item);
			} else if (item.status == 6) {
				PresetBookManager.delete(context, item.data.contentId);
			}
		}
		new ShelfBookmarkManager(context).deleteBookmarks(context, null, bookIdList);
		// The caller's list reference is captured as is, so the worker iterates whatever that list
		// holds when it runs.
		final List itemList = data;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = itemList.size();
				for (int i = 0; i < size; i++) {
					BookshelfItem item = (BookshelfItem)itemList.get(i);
					applyItemAction(item, deleteFiles);
				}
				notifyUpdate();
			}
		}).start();
	}
	
	/**
	 * 在后台删除多条书柜数据
	 * 
	 * @param data 书柜数据BookshelfItem列表
	 */
	public void deleteItemsInBackground(List data) {
		if (null == data) {
			return;
		}
		// There is no confirmation and no per-status bookmark cleanup on this path; only
		// applyItemAction runs, always with deleteFiles true, so status 4 downloads always lose
		// their files.
		showProgress();
		final List itemList = data;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = itemList.size();
				// notifyUpdate is called once after all items, so the dialog is dismissed only
				// when deletion has finished, including for an empty list.
				for (int i = 0; i < size; i++) {
					BookshelfItem item = (BookshelfItem)itemList.get(i);
					applyItemAction(item, true);
				}
				notifyUpdate();
			}
		}).start();
	}
	
	/**
	 * 是否有可以删除文件的图书
	 * 
	 * @param data 书柜数据BookshelfItem列表
	 * @return 如果有类型为4的书柜数据返回true
	 */
	private boolean hasDeletableItem(List data) {
		// Returns at the first status 4 item, and an empty list gives false; data must not be null
		// because size() is called on it directly.
		int size = data.size();
		for (int i = 0; i < size; i++) {
			if (((BookshelfItem)data.get(i)).status == 4) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除书柜数据
	 * 
	 * @param item 书柜数据BookshelfItem
	 * @param deleteFiles 是否同时删除文件
	 */
	final void applyItemAction(BookshelfItem item, boolean deleteFiles) {
		// Statuses 1, 2, 4 and 3 each take one database path; any other status, including 6, does
		// nothing here because its cleanup already ran before the worker started.
		if (item.status == 1) {
			BookshelfDbManager.getInstance(context).deleteContent(item.data.contentId);
		} else if (item.status == 2) {
			BookshelfDbManager.getInstance(context).deleteShelfRecord(item.data.contentId);
		} else if (item.status == 4) {
			BookshelfDbManager.getInstance(context).deleteDownload(item.data, deleteFiles);
		} else if (item.status == 3) {
			// The download notification is cancelled only when it was last raised for this item's
			// notifyId; a null lastNotifyId skips the cancel.
			if (null != DownloadNotifier.lastNotifyId && DownloadNotifier.lastNotifyId.equals(item.data.notifyId)) {
				DownloadNotifier.cancelNotification(
						context, DownloadNotificationType.NOTIFICATION_DOWNLOAD.ordinal());
			}
			// Content types "2", "5" and "6" are removed chapter by chapter through
			// deleteDownloadChapters; any other type is removed as a single download record.
			if (item.data.contentType.equals("2")
					|| item.data.contentType.equals("5")
					|| item.data.contentType.equals("6")) {
				deleteDownloadChapters(item.data);
			} else {
				BookshelfDbManager.getInstance(context).deleteDownloadRecord(item.data);
				// 删除下载数据时，如果正在下载中，同时删除等待下载列表中的数据
				if (item.data.status == DownloadState.DOWNLOAD_STARTING.ordinal() 
						|| item.data.status == DownloadState.DOWNLOAD_WAIT.ordinal()  
						|| item.data.status == DownloadState.DOWNLOAD_PAUSE.ordinal()  
						|| item.data.status == DownloadState.DOWNLOAD_FAIL.ordinal()) {
					// Besides the starting and waiting states, paused and failed downloads also
					// get a delete request here.
					deleteDownloadTask(item.data);
				} 
				
				if (null != item.data && !StringUtils.isEmpty(item.data.presetPath)
						&& item.data.url != null && item.data.url.contains("isPreSetBook=1")) {
					BookmarkDao.getInstance().deleteByContentId(item.data.contentId);
				}
			}
		}
	}
	
	/**
	 * 取消当前下载任务
	 * @param downloadData 下载任务数据实体
	 */
	private void deleteDownloadTask(DownloadData downloadData) {
		// Sends a DOWNLOAD_DELETE request carrying both the url and the whole DownloadData, and
		// passes no callback.
		DownloadContentPresenter presenter = new DownloadContentPresenter(context, null, RequestType.DOWNLOAD_DELETE);
		Bundle args = new Bundle();
		args.putString("url", downloadData.url);
		args.putSerializable("downloadData", downloadData);
		presenter.sendRequest(args);
	}
	
	
	/**
     * 删除图书的所有下载章节 
     * 
     * @param downloadData 下载任务数据实体
     */
	private void deleteDownloadChapters(DownloadData downloadData) {
		// Fetches the download records matching downloadData with mode 1; an empty result deletes
		// nothing.
		List<DownloadData> list = BookshelfDbManager.getInstance(context).queryDownloads(downloadData, 1);
		// 如果查询到，则取消当前任务
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				DownloadData data = list.get(i);
				Logger.debug("bookdel", "delete book , chaptername is " + data.chapterName
						+ "  contentName is " + data.contentName + "   status" + data.status);
				// Only starting or waiting chapters get a delete request here, not paused or
				// failed ones as in the single-record path; every chapter record is deleted from
				// the database regardless.
				if (data.status == DownloadState.DOWNLOAD_STARTING.ordinal() 
						|| data.status == DownloadState.DOWNLOAD_WAIT.ordinal()) {
					deleteDownloadTask(data);
				}
				
				BookshelfDbManager.getInstance(context).deleteDownloadRecord(data);
			}
		}
	}
	}
