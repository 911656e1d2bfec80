/*
 * Shows the user's recently read books as a pull-to-refresh list and keeps it in step with a
 * server bookmark sync. The constructor inflates the layout, wires the list and starts loadData.
 * loadData, refresh and pullRefreshStart each cancel any running BookmarkSyncPresenter and start a
 * new one that posts to messageHandler, a RecentlyReadHandler. That handler calls back into
 * updateList, which runs buildItems to turn ReadingHistoryLoader's ContentInfo records into
 * ShelfItemData rows. The package-private fields (items, adapter, reloadPending, hasSysData,
 * selectedPosition) are shared with that handler and with the listener classes built from this
 * view.
 */
package com.obletec.bplusc.recentlyread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfHelper;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;
import com.obletec.bplusc.reader.listeningbook.TimeFormatter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainScreenView;
import com.obletec.bplusc.reader.ui.mainscreen.LoadingCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ShelfItemData;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.norvovik.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentlyReadMoreView extends BaseMainScreenView implements PullRefreshListener {
	/**
	 * These popup fields are set in showMenuPopup, and dispatchKeyEvent calls that method before
	 * using layoutParams and windowManager.
	 */
	private WindowManager.LayoutParams layoutParams;
	private CenterMenuView menuPopup;
	private ToolbarMenuConfig popupConfig;
	private WindowManager windowManager;

	private TextView emptyHintView;
	private final int sourceIndex = 0;
	private final String tag = "RecentlyReadMore";
	private LinearLayout contentLayout;	
	/**
	 * While true, RecentlyReadHandler ignores the result code and just rebuilds the list from
	 * local data. loadData, refresh, pullRefreshStart and resetReloadFlag clear it.
	 */
	boolean reloadPending = false;
	boolean hasSysData = false;
	RecentlyReadAdapter adapter;
	LoginCallback2 loginListener = new RecentlyReadLoginCallback(this);
	BookmarkSyncPresenter presenter;
	private LayoutInflater inflater;
	BookDatabase database;
	/**
	 * Holds ShelfItemData rows; buildItems clears and refills this same instance whenever it is
	 * non-null.
	 */
	ArrayList items;
	String sinceId = "-15";
	String endId = "-1";
	private BlockListView listView;
	/**
	 * Index into the adapter and items that RecentlyReadHandler uses for its delete message (what
	 * 38).
	 */
	int selectedPosition;

	/**
	 * onPause sets paused and stopped. loadData shows a loading hint only when paused is true and
	 * stopped is false, and refresh uses paused to choose between its two hints.
	 */
	boolean paused = false;
	private boolean firstResume = true;
	boolean stopped = false;

	private PullRefreshLayout contentView;

	public RecentlyReadMoreView(SuperAbstractActivity parent, HashMap param) {
		super(parent, parent);
		items = new ArrayList();
		inflater = LayoutInflater.from(mParent);
		contentLayout = (LinearLayout) inflater.inflate(
				R.layout.bookstore_montly_pay_more, null);
		listView = (BlockListView) contentLayout
				.findViewById(R.id.bookstore_monthly_pay_more_list);
		contentView = new PullRefreshLayout(mParent, contentLayout,listView,this);
		database = BookDatabase.getInstance();

		// The flag is looked up by name and added only if the platform defines it; if the field is
		// missing or inaccessible, the window is left as is.
		try {
			Field field = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			mParent.getWindow().addFlags(
					field.getInt(null));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		// Field initializers such as longClickListener and messageHandler have already run by this
		// point. initListView needs contentLayout, and loadData must come last because updateList
		// returns early until listView and emptyHintView exist.
		resetReloadFlag();
		initListView();		
		removeAllViews();
		addView(contentView);
		showCancelView();
		loadData();
	}

	public boolean isListEmpty() {
		Logger.trace("zh.d", "111" + hasSysData);
		Logger.trace("zh.d", "222" + adapter);

		// With no adapter yet, the list counts as empty.
		return adapter != null ? adapter.isEmpty() : true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		}
	}

	@Override
	public void onDestroy() {
		super.clear();
		Logger.debug("RecentlyReadMore", "zxc onDestroy()");
		removeAllViews();
		if (listView != null) {
			listView.destroyDrawingCache();
			listView.setAdapter(null);
			listView = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		// Pending messages are removed before the handler is dropped, so no queued sync result
		// runs against the fields being nulled below.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		if (contentView != null) {
			contentView.removeAllViews();
			contentView.release();
			contentView.setBackgroundDrawable(null);
			contentView = null;
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout.setBackgroundDrawable(null);
			contentLayout = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}

		inflater = null;
		database = null;
		emptyHintView = null;
		sinceId = null;
		endId = null;
		longClickListener = null;
		setBackgroundDrawable(null);
		if (presenter != null) {
			presenter.cancel();
			presenter = null;
		}
		System.gc();
	}

	private void resetReloadFlag() {
		reloadPending = false;
	}

	private void initListView() {
		listView = (BlockListView) contentLayout
				.findViewById(R.id.bookstore_monthly_pay_more_list);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(longClickListener);
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		mParent.registerForContextMenu(listView);
		emptyHintView = (TextView) contentLayout
				.findViewById(R.id.data_empty);

	}

	public void onDataLoaded() {
	}

	protected AdapterView.OnItemLongClickListener longClickListener = new ItemLongClickListener(
			this);

	Handler messageHandler = new RecentlyReadHandler(this);

	public void loadData() {
		hideAllHints();
		hideCancelView();
		updateList(null);
		// The local history is drawn first by updateList(null), so the list has content even when
		// the network is down and no request is sent.
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			if (paused && !stopped) {
				showLoadingHint(loadingHintCallback);
			}
			reloadPending = false;
			if (presenter != null) {
				presenter.cancel();
				presenter = null;
			}
			presenter = new BookmarkSyncPresenter(mParent,
					messageHandler);
			Bundle data = new Bundle();
			presenter.sendRequest(data);
		}
		// The activity result is set to canceled whether or not a request was started.
		mParent.setResult(Activity.RESULT_CANCELED);
	}


	public void hideAllHints() {
		// This also stops the pull layout's refresh state, through finishRefresh(false).
		setContentLoading(false);
		hideLoadingHint();
		hideLogionLoadingHintView();
	}

	@Override
	public void refresh() {
		// Offline, the toast is followed by a list rebuilt from local data. Online, the hint
		// depends on paused: showLoadingHint after a pause or an offline pull, otherwise the
		// login-style hint.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			hideAllHints();
			Toast.makeText(mParent, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
			updateList(null);
		} else {
			hideLogionLoadingHintView();
			if (paused) {
				showLoadingHint(loadingHintCallback);
			} else {
				showLogionLoadingHintView(loadingHintCallback);
			}
			paused = false;
			reloadPending = false;
			if (presenter != null) {
				presenter.cancel();
				presenter = null;
			}
			presenter = new BookmarkSyncPresenter(mParent,
					messageHandler);
			Bundle data = new Bundle();
			presenter.sendRequest(data);
			super.refresh();
		}
	}

	private LoadingCallback loadingHintCallback = new LoadingHintCallbackImpl(
			this);

	public void showDeleteDialog() {
		// 弹出框
		LayoutInflater inflater = LayoutInflater.from(mParent);
		View dialog = inflater.inflate(R.layout.bookitem_delete_dialog,
				null);
		TextView text = (TextView) dialog.findViewById(R.id.DialogText);
		text.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		text.setText(mParent.getString(R.string.delete_current_downloading));
		// Both button listeners receive this view and the dialog itself.
		ReaderDialog downloadDlg = new ReaderDialog(mParent, 0, 2);

		downloadDlg.setTitleView(dialog)
				.setOkButton(R.string.bookstore_reserve_confirm,
						new ReserveConfirmListener(this, downloadDlg))
				.setCancelButton(R.string.bookstore_reserve_cancel,
						new ReserveCancelListener(this, downloadDlg)).show();

	}

	void updateList(BookmarkList syslist) {
		// A failure in buildItems is printed but does not stop the code below from switching
		// between the list and the empty hint.
		try {
			buildItems(syslist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After onDestroy nulls these views, only the item rebuild above happens.
		if (null == listView || null == emptyHintView) {
			return;
		}
		if (items == null || items.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyHintView.setVisibility(View.VISIBLE);
			emptyHintView.setText(R.string.data_null_no_history);
		} else {
			emptyHintView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The adapter is attached again on every non-empty update.
			listView.setAdapter(adapter);
		}
	}

	private void buildItems(BookmarkList list) {
		if (items == null) {
			items = new ArrayList();
		} else {
			items.clear();
		}
		// The server list may be null; the loader returns the ContentInfo records to show.
		ReadingHistoryLoader loader = new ReadingHistoryLoader(mParent);
		List contents = loader.load(list);
		for (int i = 0; i < contents.size(); i++) {
			ShelfItemData item = new ShelfItemData();
			ContentInfo content = (ContentInfo) contents.get(i);
			// A null contentId becomes "" so the length test below works, and such items get an
			// empty contentId that updateItem matches by path.
			if (content.contentId == null) {
				content.contentId = "";
			}
			// The key is the book (its contentId, or a file's path) and chapterId joined by "|".
			// Delete handling takes the part before the first "|" as the book's key.
			item.key = (content.contentId.length() > 0 ? content.contentId : content.path) + "|"
					+ content.bookmark.chapterId;
			item.contentType = content.contentType;
			item.contentName = content.contentName;
			if (StringUtils.toInt(content.contentType) == 5) {// 听书
				// For listening books, position is divided by 1000 before formatting; a position
				// of 125000 gives 125.
				int timelength = content.bookmark.position;
				item.chapterName = content.bookmark.chapterName + "   "
						+ TimeFormatter.formatTime(mParent, timelength / 1000);
			} else {
				item.chapterName = content.bookmark.chapterName;
			}
			item.bookId = content.contentId;
			item.contentId = content.contentId;
			item.chapterIndex = String.valueOf(content.bookmark.chapterIndex);
			item.position = String.valueOf(content.bookmark.position);
			item.coverUrl = content.logoUrl;
			item.path = content.path;
			item.authorName = content.author;
			item.status = content.status;
			item.url = content.url;
			item.updateTime = content.bookmark.updateTime;

			items.add(item);
		}
		// The adapter is created once, around this items list, and later only receives it again
		// through setItems.
		if (adapter == null) {
			adapter = new RecentlyReadAdapter(mParent, items,
					listView);
		} else {
			adapter.setItems(items);
		}

		// An open popup gets item 2 re-enabled and then disabled again if the list is empty,
		// keeping it in step with the new contents.
		if (menuPopup != null && menuPopup.showing) {
			menuPopup.enableItem(2);
			if (isListEmpty()) {
				menuPopup.disableItem(2);
			}
		}

	}

	/**
	 * Runs only once the adapter exists. An empty list gets a full rebuild from local data.
	 * Otherwise each stored bookmark and history record is merged into the existing rows, and the
	 * adapter is notified only if at least one row changed.
	 */
	public void syncWithDatabase() {
		boolean dataChanged = false;

		if (adapter != null) {
			if (items.isEmpty()) {
				buildItems(null);
			} else {
				BookmarkDao dao = BookmarkDao.getInstance();
				BookmarkList earlyUrls = dao.getBookmarkList();
				if (earlyUrls != null && earlyUrls.size() > 0) {

					for (int i = 0; i < earlyUrls.size(); i++) {
						// 更新数据
						ContentInfo info = (ContentInfo) earlyUrls.get(i);
						if (updateItem(info)) {
							dataChanged = true;
						}

					}
					// Both lists are cleared after use; they are not read again here.
					earlyUrls.clear();
				}
				List histinfo = dao.getHistoryList();
				if (histinfo != null && histinfo.size() > 0) {
					for (int i = 0; i < histinfo.size(); i++) {
						// 更新数据
						ContentInfo info = (ContentInfo) histinfo.get(i);
						if (updateItem(info)) {
							dataChanged = true;
						}

					}
					histinfo.clear();
				}
				if (dataChanged) {
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}

			}

		}

	}

	/**
	 * Updates every row that matches, not just the first. Rows without a contentId match on path.
	 * Rows with one need the same contentId and an info updateTime that parses more than 1000
	 * higher: with parsed times of 5000 for the row and 6500 for info, the difference of 1500
	 * counts as a match, while 5800 does not.
	 */
	private boolean updateItem(ContentInfo info) {
		boolean itemUpdated = false;
		for (int i = 0; i < items.size(); i++) {

			ShelfItemData item = (ShelfItemData) items.get(i);
			if (item != null) {
				boolean matched = false;
				if (StringUtils.isEmpty(item.contentId)) {

					if (item.path != null && item.path.equals(info.path)) {
						matched = true;
					}
				} else {
					if (item.contentId.equals(info.contentId)
							&& (BookshelfHelper.parseTime(info.bookmark.updateTime)-BookshelfHelper
									.parseTime(item.updateTime)) > 1000L) {
						matched = true;
					}
				}

				if (matched) {
					item.updateTime = info.bookmark.updateTime;
					item.chapterIndex = String.valueOf(info.bookmark.chapterIndex);
					item.position = String.valueOf(info.bookmark.position);
					// A matched row's status is reset to 0 along with its new position.
					item.status = 0;
					if (StringUtils.toInt(info.contentType) == 5) {// 听书
						int timelength = info.bookmark.position;
						item.chapterName = info.bookmark.chapterName + "   "
								+ TimeFormatter.formatTime(mParent, timelength / 1000);
					} else {
						item.chapterName = info.bookmark.chapterName;
					}
					items.set(i, item);					
					itemUpdated = true;
				}

			}

		}
		return itemUpdated;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// One delete entry, with item id 0.
		menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
	}
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = null;
		try {
			// A menu info of the wrong type is reported with code ERROR_CODE_PREFIX followed by
			// ERROR_CODE_BASE + 2, and the event is left unhandled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Logger.error("RecentlyReadMore", "bad menuInfo", e);
			String code = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE + 2);
			ErrorInfo errorInfo = new ErrorInfo("Service", code, null);
			ErrorReporter.getInstance().report(mParent, errorInfo, null, e);
			return false;
		}
		ShelfItemData resultInfo = (ShelfItemData) adapter.getItem(info.position);
		switch (item.getItemId()) {
		case 0:
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 过滤MENU事件, 弹出菜单
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key is consumed on both down and up, but the popup is rebuilt only on down.
		// Back runs exitPage and still reaches super.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				showMenuPopup();
				// The new popup is added to the window only when it has no parent yet.
				if (menuPopup.getParent() == null) {
					windowManager.addView(menuPopup, layoutParams);
				}
			}
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				exitPage();
			}
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	private void showMenuPopup() {
		// Any open popup is dismissed and a new one is built on every call.
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}
		if (menuPopup == null) {
			popupConfig = new ToolbarMenuConfig();
			// The menu set depends on night mode and on the login option. For any other option,
			// the config stays as constructed.
			if (!AppSettings.isNightMode()) {
				switch (LoginHelper.getLoginOption()) {
				case OPTION_LOGIN:
					popupConfig.loadMenu(180);
					break;
				case OPTION_LOGOUT:
					popupConfig.loadMenu(62);
					break;
				default:
					break;
				}
			} else {
				switch (LoginHelper.getLoginOption()) {
				case OPTION_LOGIN:
					popupConfig.loadMenu(181);
					break;
				case OPTION_LOGOUT:
					popupConfig.loadMenu(162);
					break;
				default:
					break;
				}
			}
			menuPopup = new CenterMenuView(mParent,
					popupConfig.getIconIds(), popupConfig.getTitleIds(),
					popupConfig.getActionIds());
			// Item 2 is disabled while the list is empty; buildItems keeps it updated while the
			// popup is showing.
			menuPopup.resetItem(2);
			if (isListEmpty()) {
				menuPopup.disableItem(2);
			}
			menuPopup.setVisibility(View.VISIBLE);
			switch (LoginHelper.getLoginOption()) {
			case OPTION_LOGIN:
				menuPopup.resetItem(0);
				break;
			case OPTION_LOGOUT:
				menuPopup.resetItem(0);
				break;
			default:
				break;
			}

			// windowManager is assigned here and later used by dispatchKeyEvent to attach the
			// popup.
			windowManager = mParent.getWindowManager();
			menuPopup.show(windowManager);
			layoutParams = new WindowManager.LayoutParams(ScreenUtil
					.getScreenWidth(mParent), WindowManager.LayoutParams.WRAP_CONTENT,
					0, 0, 1000,
					135168,
					-2);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM;

			menuPopup.setItemClickListener(clickListener);

		}

	}


	public void exitPage() {
		// Hints are hidden before the activity finishes.
		hideAllHints();
		mParent.finish();
	}

	protected View.OnClickListener clickListener = new MenuItemClickListener(
			this);

	@Override
	public void onStop() {
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (listView != null) {
			listView.destroyDrawingCache();
		}
		paused = true;
		// Once stopped is set, loadData stops showing its loading hint.
		stopped = true;
	}
	
	
	@Override
	public void pullRefreshStart() {
		// paused stays true when offline, so the next refresh shows showLoadingHint; online, it is
		// cleared before the new sync starts.
		paused = true;
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			hideAllHints();
			Toast.makeText(mParent, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
		} else {
			paused = false;
			reloadPending = false;
			if (presenter != null) {
				presenter.cancel();
				presenter = null;
			}
			presenter = new BookmarkSyncPresenter(mParent,
					messageHandler);
			Bundle data = new Bundle();
			presenter.sendRequest(data);
		}
	}

	public void setContentLoading(boolean loading) {
		// Does nothing after onDestroy has released the pull layout.
		if(contentView != null){
			contentView.finishRefresh(loading);
		}		
	}

	
}
