/*
 * Popup of filters for the local file list: all files, txt, epub, pdf, umd and the office group.
 * The constructor keeps the activity and the full file list, then builds and sets the content view
 * and makes the window focusable. Each option's TextView gets a listener chosen by its view id.
 * The listeners receive this popup and work through its activity, files and context fields.
 * filterList is held here as the list that filtering fills.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击风格按钮弹出的窗口
 */
public class FileStylePopupWindow extends PopupWindow {

	Context context;

	LocalFileActivity activity;// 被弹出的窗体

	List files; // 所有的文件

	/**
	 * Emptied here each time an extension option is bound, which happens once while the view is
	 * built.
	 */
	List filterList;// 保存筛选出来的文件

	public FileStylePopupWindow(Context context, LocalFileActivity activity,
			List fileList, File file) {
		super(context);

		this.context = context;
		this.files = fileList;
		this.activity = activity;
		filterList = new ArrayList();
		// 设置窗口属性
		setupWindow();
	}

	/**
	 * 设置弹出窗口的一些属性
	 */
	private void setupWindow() {

		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);// 自适应布局
		// A non-null background is set because PopupWindow relies on one to close on outside
		// touches and the back key.
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setContentView(createContentView(context));
		setFocusable(true);

	}

	/**
	 * 进行view的创建和控件的初始化工作。
	 */
	private View createContentView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.localbookshelf_popwindow_file_style, null);

		// 点击风格弹出窗口的最外层的layout的点击事件	
		LinearLayout styleLayout = (LinearLayout) view
				.findViewById(R.id.local_file_style_layout);
		// Clicks on the outer layout go to StyleLayoutClickListener, with this popup.
		styleLayout.setOnClickListener(new StyleLayoutClickListener(this));

		// “全部”的选项
		TextView allStyle = (TextView) view
				.findViewById(R.id.local_file_style_all_text);

		// 按照txt格式筛选
		TextView fileStyleTxtText = (TextView) view
				.findViewById(R.id.local_file_style_txt_text);

		// 按照epub格式筛选
		TextView fileStyleEpubText = (TextView) view
				.findViewById(R.id.local_file_style_epub_text);

		// 按照pdf格式筛选
		TextView fileStylePdfText = (TextView) view
				.findViewById(R.id.local_file_style_pdf_text);

		TextView fileStyleUmdText = (TextView)view.findViewById(R.id.local_file_style_umd_text);
		
		// 按照office格式筛选
		TextView fileStyleOfficeText = (TextView) view
				.findViewById(R.id.local_file_style_office_text);
		
		
		// Every option is drawn in white from the theme colour lookup.
		allStyle.setTextColor(ColorUtil.getColor(R.color.white));
		fileStyleTxtText.setTextColor(ColorUtil.getColor(R.color.white));
		fileStyleEpubText.setTextColor(ColorUtil.getColor(R.color.white));
		fileStylePdfText.setTextColor(ColorUtil.getColor(R.color.white));
		fileStyleUmdText.setTextColor(ColorUtil.getColor(R.color.white));
		fileStyleOfficeText.setTextColor(ColorUtil.getColor(R.color.white));

		// Each option is bound by its own id. An id missing from the switch below would get no
		// listener.
		bindStyleClick(R.id.local_file_style_all_text, allStyle);
		bindStyleClick(R.id.local_file_style_txt_text, fileStyleTxtText);
		bindStyleClick(R.id.local_file_style_epub_text, fileStyleEpubText);
		bindStyleClick(R.id.local_file_style_pdf_text, fileStylePdfText);
		bindStyleClick(R.id.local_file_style_umd_text, fileStyleUmdText);
		
		bindStyleClick(R.id.local_file_style_office_text, fileStyleOfficeText);
		return view;
	}

	private void bindStyleClick(int styleId,
			TextView style) {

		// 根据不同的风格绑定不同的点击事件
		switch (styleId) {
		case R.id.local_file_style_all_text:// 全部
			style.setOnClickListener(new AllStyleClickListener(this));
			break;
		case R.id.local_file_style_txt_text://  txt
			// A single-extension option gets an ExtensionClickListener carrying that one lowercase
			// extension.
			bindExtensionClick(LocalFileUtil.FILE_EXTENSION_TXT, style);
			break;
		case R.id.local_file_style_epub_text://  epub
			bindExtensionClick(LocalFileUtil.FILE_EXTENSION_EPUB, style);
			break;
		case R.id.local_file_style_pdf_text://  pdf
			bindExtensionClick(LocalFileUtil.FILE_EXTENSION_PDF, style);
			break;
		case R.id.local_file_style_umd_text://  umd
			bindExtensionClick(LocalFileUtil.FILE_EXTENSION_UMD, style);
			break;			
		case R.id.local_file_style_office_text://  office
			// Office uses the multi-extension listener with the six office extensions from
			// LocalFileUtil.
			bindExtensionsClick(LocalFileUtil.officeExtensions, style);
			break;
		}
	}

	/**
	 * OFFICE类型的样式点击监听器。
	 * 
	 * @param style	点击的样式
	 */
	private void bindExtensionsClick(final String[] exts,
			TextView style) {
		// 初始化一些参数
		style.setOnClickListener(new ExtensionsClickListener(this, exts));
		// The clear runs at bind time, not on each click.
		filterList.clear();
	}

	/**
	 * 类型的样式点击监听器。
	 * 
	 */
	private void bindExtensionClick(final String ext,
			TextView style) {
		// 初始化一些参数
		style.setOnClickListener(new ExtensionClickListener(this, ext));
		filterList.clear();
	}

}
