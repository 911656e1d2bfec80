/*
 * Shows one bookshelf item in a full-width dialog with no title: its cover, name, author and
 * reading progress, with share, folder and delete actions. onCreate calls setupDialog, which
 * builds the whole view. It hides actions by content type, network state and item status, scales
 * the three action icons to the screen width, and fills in the text and cover views. The listener
 * objects are built with this dialog, and the package-private final methods showBookInfo,
 * showFolderMenu, deleteBook and shareBook are the entry points they can reach; none of them is
 * called from inside this class. The folder callback given to the constructor is passed on to the
 * folder list dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.bookshelf.folder.FolderListDialog;
import com.obletec.bplusc.bookshelf.folder.FolderNewDialog;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情对话框
 */
public class BookDetailDialog extends Dialog {
	/**
	 * Used for resources, inflation, database access and for building the child dialogs.
	 */
	private Context context;

	/**
	 * The item's status and its data fields decide which views are shown and what they contain.
	 */
	private BookshelfItem bookItem;
	
	/**
	 * Kept so that a second tap does nothing while a share dialog is still on screen.
	 */
	private ShareDialog bookInfoDialog;
	
	/**
	 * Passed on unchanged to FolderListDialog when at least one folder exists.
	 */
	FolderCallback folderManager;

	/**
	 * Only stores its arguments; no view is built until onCreate runs.
	 */
	public BookDetailDialog(Context context, BookshelfItem bookItem,
			FolderCallback folderManager) {
		super(context);
		this.context = context;
		this.bookItem = bookItem;
		this.folderManager = folderManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built after super.onCreate, once the dialog's window exists.
		setupDialog();
	}

	private void setupDialog() {
		// A tap outside the dialog dismisses it.
		this.setCanceledOnTouchOutside(true);
		
		setupKeyListener();
		setupLayout();
	}

	private void setupKeyListener() {
		setOnKeyListener(new KeyListener(this));
	}

	private void setupLayout() {
		// The content's width is the screen width in pixels, so on a 1080-pixel display the layout
		// is 1080 wide and its height wraps the content.
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The window stretches across the screen, which the full-width content needs.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 加载布局
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.local_book_detial_dialog, null);

		ImageView share_image = (ImageView)dialogView.findViewById(R.id.share_image);
		ImageView folder_image = (ImageView)dialogView.findViewById(R.id.folder_image);
		// The delete icon is looked up by the generic id R.id.image.
		ImageView delete_image = (ImageView)dialogView.findViewById(R.id.image);
		
		LinearLayout share_layout = (LinearLayout)dialogView.findViewById(R.id.share_layout);
		LinearLayout folder_layout = (LinearLayout)dialogView.findViewById(R.id.folder_layout);
		
		// Share is hidden for document formats or when no network is available; isDocumentFile
		// calls contains on the type, so contentType must not be null here.
		if(isDocumentFile(bookItem.data.contentType) || !NetworkManager.getInstance().isNetworkAvailable()){
			share_layout.setVisibility(View.GONE);
		}
		
		// The whole folder action is hidden for status 1 or 6.
		if (bookItem.status == 1
				|| bookItem.status == 6) {
			folder_layout.setVisibility(View.GONE);
		}
		
		// The share icon's intrinsic size is the base size for all three icons.
		Drawable image = ColorUtil.getDrawable(R.drawable.share_image);
		// The width sets the scale: 320 or less gives half size, below 720 gives two thirds, above
		// 800 gives three halves, and 720 to 800 keeps the intrinsic size. With a 96-pixel icon
		// that is 48, 64, 144 or 96 pixels, since integer division truncates.
		if (dm.widthPixels <= 320) {
			// The same params object from share_image is given to all three icons, so they share
			// one instance and one size.
			ViewGroup.LayoutParams params = share_image.getLayoutParams();
			params.height = image.getIntrinsicHeight() / 2;
			params.width = image.getIntrinsicWidth() / 2;
			
			share_image.setLayoutParams(params);
			folder_image.setLayoutParams(params);
			delete_image.setLayoutParams(params);
		} else if (dm.widthPixels < 720) {
			ViewGroup.LayoutParams params = share_image.getLayoutParams();
			params.height = image.getIntrinsicHeight() * 2 / 3;
			params.width = image.getIntrinsicWidth() * 2 / 3;
			
			share_image.setLayoutParams(params);
			folder_image.setLayoutParams(params);
			delete_image.setLayoutParams(params);
		} else if (dm.widthPixels > 800) {
			ViewGroup.LayoutParams params = share_image.getLayoutParams();
			params.height = image.getIntrinsicHeight() * 3 / 2;
			params.width = image.getIntrinsicWidth() * 3 / 2;
			
			share_image.setLayoutParams(params);
			folder_image.setLayoutParams(params);
			delete_image.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = share_image.getLayoutParams();
			params.height = image.getIntrinsicHeight();
			params.width = image.getIntrinsicWidth();
			
			share_image.setLayoutParams(params);
			folder_image.setLayoutParams(params);
			delete_image.setLayoutParams(params);
		}
		
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The window background is transparent, so only the inflated layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		this.setContentView(dialogView, dialogLayoutParams);

		// 作者
		TextView author = (TextView) dialogView.findViewById(R.id.author);
		author.setTextColor(ColorUtil.getColor(R.color.gray));
		// 书名
		TextView bookName = (TextView) dialogView.findViewById(R.id.bookname);
		bookName.setTextColor(ColorUtil.getColor(R.color.black));

		// 封面
		ImageView cover = (ImageView) dialogView.findViewById(R.id.picture);
		cover.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// With no cover URL, the stored cover path is tried when cover data exists; otherwise, or
		// when it fails to load, the default cover for the type and name is shown.
		if (StringUtils.isEmpty(bookItem.data.coverUrl)) {
			// A path is looked up only when cover data exists; if setImageURI gives no drawable,
			// for example because the file is unreadable, the default cover is set instead.
			if (bookItem.data.coverData != null) {
				String path = BookCoverHelper.getBookCoverPath(bookItem.data);
				if (path != null) {
					cover.setImageURI(Uri.parse(path));
					if(cover.getDrawable() == null){
						cover.setImageDrawable(BookCoverHelper.getCoverDrawable(bookItem.data.contentType, bookItem.data.contentName));
					}
				} else {
					cover.setImageDrawable(BookCoverHelper.getCoverDrawable(bookItem.data.contentType, bookItem.data.contentName));
				}
			} else {
				cover.setImageDrawable(BookCoverHelper.getCoverDrawable(bookItem.data.contentType, bookItem.data.contentName));
			}
		} else {
			// The cover URL is mapped to a local file path; null means no local copy exists, so
			// the default cover for the type and name is used.
			String url = BookImageLoader.resolveLocalImage(bookItem.data.coverUrl);
			if(url != null) {
				cover.setImageURI(Uri.parse(url));			
			} else {
				cover.setImageDrawable(BookCoverHelper.getCoverDrawable(bookItem.data.contentType, bookItem.data.contentName));
			}
		}
		
		
		// 进度条
		LinearLayout progressLayout = (LinearLayout) dialogView.findViewById(R.id.progress_layout);
		TextView progressTitle = (TextView) dialogView.findViewById(R.id.progress_title);
		progressTitle.setTextColor(ColorUtil.getColor(R.color.gray));
		TextView progress = (TextView) dialogView.findViewById(R.id.progress_text);
		
		// 删除
		TextView delete = (TextView) dialogView.findViewById(R.id.delete);
		delete.setTextColor(ColorUtil.getColor(R.color.black));
		// 分类
		TextView classify = (TextView) dialogView.findViewById(R.id.classify);
		classify.setTextColor(ColorUtil.getColor(R.color.black));
		// 分享
		TextView share = (TextView) dialogView.findViewById(R.id.share);
		share.setTextColor(ColorUtil.getColor(R.color.black));
		
		share_layout.setOnClickListener(shareListener);
		
		// Only status 1 hides the classify label; status 6 has already hidden the whole folder
		// layout above.
		if (bookItem.status == 1) {
			classify.setVisibility(View.GONE);
		} else {
			classify.setVisibility(View.VISIBLE);
		}

		folder_layout.setOnClickListener(folderListener);
		
		LinearLayout detail_layout = (LinearLayout) dialogView.findViewById(R.id.delete_layout);
		detail_layout.setOnClickListener(deleteListener);

		String writer = bookItem.data.authorName;
		// The author is blank when it is empty or when the content type counts as a supported
		// local file extension; the view stays visible in both cases.
		if (StringUtils.isEmpty(writer) || LocalFileUtil.isSupportedExtension(bookItem.data.contentType)) {
			writer = "";
			author.setText(writer);
			author.setVisibility(View.VISIBLE);
		} else {
			author.setText(writer);
			author.setVisibility(View.VISIBLE);
		}

		String name = bookItem.data.contentName;
		if (StringUtils.isEmpty(name)) {
			name = "";
			author.setText(name);
			author.setVisibility(View.VISIBLE);
		} else {
			bookName.setText(name);
		}

		// A non-empty progressDesc is shown first. Otherwise readProgress -1 shows "0.0%", content
		// type "1" with a readPercent shows that percent, and any other case hides the progress
		// row.
		if (StringUtils.isEmpty(bookItem.data.progressDesc)) {
			if (bookItem.data.readProgress == -1) {
				progress.setText("0.0%");
				progressLayout.setVisibility(View.VISIBLE);
			} else {
				if ("1".equals(bookItem.data.contentType)) {
					if (bookItem.data.readPercent != null) {
						progress.setText(bookItem.data.readPercent);
						progressLayout.setVisibility(View.VISIBLE);
					} else {
						progress.setText("");
						progressLayout.setVisibility(View.GONE);
					}
				} else {
					progress.setText("");
					progressLayout.setVisibility(View.GONE);
				}
			}
		} else {
			progress.setText(bookItem.data.progressDesc);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 判断是否为文档类文件
	 */
	private boolean isDocumentFile(String type){
		
		// Matching is by case-sensitive substring, so "x-epub" matches but "EPUB" does not.
		if(type.contains("pdf") || type.contains("umd") || type.contains("epub") || type.contains("pdf")
				|| type.contains("doc") || type.contains("docx") || type.contains("xls")
				|| type.contains("xlsx") || type.contains("ppt") || type.contains("pptx")
				|| type.contains("txt")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The listener fields are set when the dialog is constructed, and each one receives this
	 * dialog.
	 */
	protected View.OnClickListener shareListener = new ShareClickListener(this);
	
	final void showBookInfo() {
		// A share dialog that is still showing blocks a new one; a dismissed one is replaced.
		if (bookInfoDialog != null && bookInfoDialog.isShowing()) {
			return;
		}
		
		bookInfoDialog = new ShareDialog(context, null, bookItem.data.contentName, bookItem.data.authorName, "1", bookItem.data.contentId, bookItem.data.chapterId, bookItem.data.readPercent, null, null, null, bookItem.data.contentType, bookItem.data.coverUrl, null);
		bookInfoDialog.show();
	}

	protected View.OnClickListener folderListener = new FolderClickListener(this);
	
	final void showFolderMenu() {
		// With no folders, a new-folder dialog opens with a one-item list holding this book;
		// otherwise the folder picker opens.
		if (BookshelfDbManager.getInstance(context).getFolders().size() == 0) {
			List<BookshelfItem> list = new ArrayList<BookshelfItem>();
			list.add(bookItem);
			new FolderNewDialog(context, list, 1).show();
		} else {
			FolderListDialog folderListDialog = new FolderListDialog(context, bookItem, folderManager);
			// 设置窗口属性
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			// The window attributes are set before show: a 25% dim behind, 95% opacity, and a
			// width equal to the screen width in pixels.
			WindowManager.LayoutParams params = folderListDialog.getWindow().getAttributes();
			params.dimAmount = 0.25f;
			params.alpha = 0.95f;
			params.width = dm.widthPixels;
			folderListDialog.getWindow().setAttributes(params);
			folderListDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// 设置显示位置
			Window window = folderListDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			// 设置显示动画
			window.setWindowAnimations(R.style.mystyle);
			// 设置外面触摸取消
			folderListDialog.setCanceledOnTouchOutside(true);
			// 显示
			folderListDialog.show();
		}
	}

	// 删除
	protected View.OnClickListener deleteListener = new DeleteClickListener(this);
	
	final void deleteBook() {
		// Deletion is passed to BookshelfDeleteManager, starting with its confirm dialog for this
		// item and a DeleteCallback that holds this dialog.
		BookshelfDeleteManager delBook = new BookshelfDeleteManager(context, new DeleteCallback(this));
		delBook.showDeleteConfirmDialog(bookItem);
	}

	protected View.OnClickListener moreListener = new MoreClickListener(this);

	/**
	 * Only records an analytics event with the given name and label; nothing is shared here.
	 */
	final void shareBook(String eventName, String label) {
		AnalyticsTracker.getInstance().trackEvent(context, eventName, label);
	}
	
}
