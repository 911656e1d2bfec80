/*
 * Bottom bar that keeps its own list of selectable BookshelfItems and drives delete, classify and
 * select-all or cancel-select actions on them. setItems rebuilds that list from the shelf models
 * and resets the bar to the nothing-selected state, or hides the bar when nothing qualifies.
 * refreshDeleteLabel recounts the selected items and picks one of three button states through
 * updateButtonState. folderListener must be set before select-all or cancel-select is clicked,
 * because both call notifyDataChanged on it, and the folder dialogs receive it too; delete hands
 * the selection to BookshelfDeleteManager.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.bookshelf.folder.FolderListDialog;
import com.obletec.bplusc.bookshelf.folder.FolderNewDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bottom bar for bookshelf edit mode, with delete, classify, and select-all / cancel-select
 * buttons. Only items with type 0 that are BookshelfItems, other than status 1 and 6, can be
 * selected.
 */
public class LocalBookShelfBottomBar extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private Resources resources;
	private int screenWidth;
	private int barHeight;
	private TextView selectAllButton;
	private TextView cancelSelectButton;
	private TextView classifyButton;
	private TextView deleteButton;
	private int selectedCount;
	/**
	 * The ids are compile-time constants, so onClick can use them as case labels; partialState is
	 * a button state, not a view id.
	 */
	private final int selectAllId = 1;
	private final int cancelSelectId = 2;
	private final int classifyId = 3;
	private final int deleteId = 4;
	private final int partialState = 5;
	private List items = new ArrayList();
	FolderCallback folderListener;

	public LocalBookShelfBottomBar(Context context) {
		super(context);
		init(context);
	}

	public LocalBookShelfBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LocalBookShelfBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		loadResources();
		applyBackground();
		addButtons();
	}

	private void loadResources() {
		resources = this.getResources();
		screenWidth = resources.getDisplayMetrics().widthPixels;
		barHeight = (int) resources.getDimension(R.dimen.top_title_height);
	}

	private void applyBackground() {
		Drawable personalBg = ColorUtil.getDrawable(R.drawable.bottombar_background);
		this.setBackgroundDrawable(personalBg);
	}

	private void addButtons() {
		LayoutParams ps;
		// Integer division runs first, e.g. barHeight 50: 50 / 4 = 12, times 5 = 60, not 62.5.
		int buttonHeight = barHeight / 4 * 5;

		int buttonWidth = screenWidth / 3;

		//删除按钮
		deleteButton = new TextView(context);
		// deleteButton must exist before any setupButton call, because setupButton sets its color
		// every time.
		selectedCount = 0;
		String label = resources.getString(R.string.button_delete) + "(" + selectedCount + ")";
		setupButton(deleteButton, deleteId, label);
		//分类按钮
		classifyButton = new TextView(context);
		label = resources.getString(R.string.button_classify);
		setupButton(classifyButton, classifyId, label);
		//全选、取消选择按钮
		selectAllButton = new TextView(context);
		setupButton(selectAllButton, selectAllId, resources.getString(R.string.select_all));
		cancelSelectButton = new TextView(context);
		label = resources.getString(R.string.button_cancelSelect);
		setupButton(cancelSelectButton, cancelSelectId, label);
		//取消选择按钮初始不可见
		cancelSelectButton.setVisibility(View.GONE);
		//删除按钮靠左
		ps = new LayoutParams(buttonWidth, buttonHeight);
		ps.addRule(ALIGN_PARENT_LEFT);
		ps.addRule(CENTER_VERTICAL);
		ps.addRule(ALIGN_PARENT_BOTTOM);
		//分类按钮居中
		LayoutParams bs = new LayoutParams(buttonWidth + 30, buttonHeight);
		bs.addRule(CENTER_HORIZONTAL);
		bs.addRule(CENTER_VERTICAL);
		bs.addRule(ALIGN_PARENT_BOTTOM);
		//选择按钮靠右
		LayoutParams ss = new LayoutParams(buttonWidth, buttonHeight);
		ss.addRule(ALIGN_PARENT_RIGHT);
		ss.addRule(CENTER_VERTICAL);
		ss.addRule(ALIGN_PARENT_BOTTOM);

		this.addView(deleteButton, ps);
		this.addView(classifyButton, bs);
		this.addView(selectAllButton, ss);
		// Select-all and cancel-select share one LayoutParams and one slot at the right;
		// updateButtonState keeps only one of them visible.
		this.addView(cancelSelectButton, ss);
	}

	private void setupButton(TextView v, int id, String label) {
		v.setId(id);
		v.setText(label);
		v.setTextColor(ColorUtil.getColor(R.color.blue));
		// Every call turns the delete label gray, whatever button is being set up;
		// updateButtonState later recolors it when items are selected.
		deleteButton.setTextColor(Color.GRAY);
		v.setFocusable(false);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 0, 0, 0);
		v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case deleteId:
			deleteSelected();
			break;
		case classifyId:
			showClassifyDialog();
			break;
		case selectAllId:
			selectAll();
			// After refreshing the label, selectedCount is set back to 0; the label keeps the
			// count already written into it.
			refreshDeleteLabel();
			selectedCount = 0;
			break;
		case cancelSelectId:
			cancelSelectAll();
			refreshDeleteLabel();
			selectedCount = 0;
			break;		
		}
	}

	private void selectAll() {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			BookshelfItem item = (BookshelfItem) items.get(i);
			// Every item in the filtered list is selected; items skipped by setItems are never
			// touched.
			item.selected = true;
		}
		updateButtonState(selectAllId);
		folderListener.notifyDataChanged();
	}

	public void cancelSelectAll() {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			BookshelfItem item = (BookshelfItem) items.get(i);
			item.selected = false;
		}
		updateButtonState(cancelSelectId);
		folderListener.notifyDataChanged();
	}

	private void updateButtonState(int viewId) {
		if (viewId == selectAllId) {
			deleteButton.setTextColor(ColorUtil.getColor(R.color.blue));
			deleteButton.setEnabled(true);
			classifyButton.setTextColor(ColorUtil.getColor(R.color.blue));
			classifyButton.setEnabled(true);
			selectAllButton.setVisibility(View.GONE);
			cancelSelectButton.setVisibility(View.VISIBLE);
		} else if (viewId == cancelSelectId) {
			deleteButton.setTextColor(Color.GRAY);
			deleteButton.setEnabled(false);
			classifyButton.setTextColor(Color.GRAY);
			classifyButton.setEnabled(false);
			cancelSelectButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.VISIBLE);
		} else if (viewId == partialState) {
			deleteButton.setTextColor(ColorUtil.getColor(R.color.blue));
			deleteButton.setEnabled(true);
			classifyButton.setTextColor(ColorUtil.getColor(R.color.blue));
			classifyButton.setEnabled(true);
		}
	}

	public void refreshDeleteLabel() {
		// The label is rebuilt from the live selection, e.g. 5 items with 2 selected gives the
		// partial state, all 5 the select-all state, and 0 the disabled cancel state.
		selectedCount = getSelectedItems().size();
		String label = resources.getString(R.string.button_delete) + "(" + selectedCount + ")";
		setupButton(deleteButton, deleteId, label);
		if (selectedCount > 0) {
			if (selectedCount >= items.size()) {
				updateButtonState(selectAllId);
			} else {
				updateButtonState(partialState);
			}
		} else {
			updateButtonState(cancelSelectId);
		}
	}

	public void setItems(List models) {
		// The selected flags on the incoming items are not cleared here, only the count.
		items.clear();
		selectedCount = 0;

		Iterator iterator = models.iterator();

		while (iterator.hasNext()) {
			ShelfItem shelfItem = (ShelfItem) iterator.next();
			// Only ordinary book items are selectable. Other view types, non-BookshelfItems and
			// statuses 1 and 6 are skipped.
			if(shelfItem.type != 0)
				continue;

			if(!(shelfItem instanceof BookshelfItem))
				continue;

			BookshelfItem item = (BookshelfItem)shelfItem;

			if (item.status != 1
					&& item.status != 6) {
				items.add(item);
			}
		}
		if (items.size() > 0) {
			// The bar always reopens in the nothing-selected state with a label count of 0.
			updateButtonState(cancelSelectId);
			String label = resources.getString(R.string.button_delete) + "(" + selectedCount + ")";
			setupButton(deleteButton, deleteId, label);
			LocalBookShelfBottomBar.this.setVisibility(View.VISIBLE);
		} else {
			hide();
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);		
	}

	private void showClassifyDialog() {
		reportEvent("bs_menuCS_classTo", "");
		Context context = this.context;
		int c = BookshelfDbManager.getInstance(context).getFolders().size(); //查询文件夹的数量
		Dialog dialog = null;
		// With no folders yet, a new-folder dialog opens with 1 as its mode argument; otherwise
		// the folder list opens as a full-width sheet anchored at the bottom, dimmed behind at
		// 0.25, with alpha 0.9.
		if (c == 0) {
			dialog = new FolderNewDialog(context, getSelectedItems(), 1, folderListener);
			dialog.show();
		} else {
			dialog = new FolderListDialog(context, getSelectedItems(), folderListener);                   
			Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();       
			p.dimAmount = 0.25f;
			p.alpha = 0.9f;
			// Uses the display width so the list dialog spans the screen.
			p.width = d.getWidth();   
			dialog.getWindow().setAttributes(p);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// 设置dialog 能否点击外部取消  
			Window window = dialog.getWindow();  
			window.setGravity(Gravity.BOTTOM);  
			window.setWindowAnimations(R.style.mystyle);
			dialog.setCanceledOnTouchOutside(true); 

			dialog.show();        
		}
	}

	private List getSelectedItems() {
		// Returns a new list in the same order as items on each call.
		List selectedList = new ArrayList();

		int size = items.size();

		for (int i = 0; i < size; i++) {
			BookshelfItem item = (BookshelfItem) items.get(i);
			if (item.selected) {
				selectedList.add(item);
			}
		}

		return selectedList;
	}

	private void deleteSelected() {
		reportEvent("bs_menuCS_delete", "");
		final List selectedItems = getSelectedItems();
		String deleteMessage = null;
		// The message depends on whether every selectable item is selected, e.g. 3 of 3 gives
		// clear_download_list and 2 of 3 gives delete_current_downloading.
		if(selectedItems.size() >= items.size()) {
			deleteMessage = context.getString(R.string.clear_download_list);
		}
		else {
			deleteMessage = context.getString(R.string.delete_current_downloading);
		}

		// BottomBarDeleteCallback gets this bar so it can act on it once the batch delete
		// finishes.
		final BookshelfDeleteManager deleteManager = new BookshelfDeleteManager(context, new BottomBarDeleteCallback(this));

		deleteManager.showBatchDeleteDialog(selectedItems, deleteMessage);
	}

	public void setFolderListener(FolderCallback folderListener) {
		this.folderListener = folderListener;
	}

	private void reportEvent(String label, String step) {
		AnalyticsTracker.getInstance().trackEvent(context, label, step);
	}

}
