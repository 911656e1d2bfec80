/*
 * Builds a scrolling list of article rows under a title bar, then fills in row images as downloads
 * finish. The constructor only does work for a non-empty list. It measures the screen, builds
 * every row, and sends one download request for each big or small logo item, each request given
 * the same handler. For a null or empty list it adds nothing and leaves context and items null.
 * onImageLoaded maps a downloaded file back to its row through the hash code of the item's URL,
 * decodes the file and puts the bitmap into that row's ImageView. Each bitmap decoded this way
 * stays in loadedBitmaps until onDestroy recycles them.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.view.CMTitleBar;
import com.norvovik.client.R;

import java.util.LinkedList;
import java.util.List;

public class GexinNewspaperView extends LinearLayout implements LifecycleListener {
	/**
	 * Tags set on rows and dividers; nothing in this class reads them back.
	 */
	private final String bigLogoTag = "big_logo";
	private final String smallLogoTag = "small_logo";
	private final String dividerTag = "divider";

	/**
	 * Values of GexinItem.type that pick a row layout. An empty type gives a text-only small row,
	 * and any other value gives no row at all.
	 */
	private final String bigLogoType = "1";
	private final String smallLogoType = "2";

	
	/**
	 * 屏幕分辨率高
	 */
	private int screenHeight;
	/**
	 * 屏幕分辨率宽
	 */
	private int screenWidth;

	/**
	 * 显示图片的linearlayout
	 */
	private LinearLayout listLayout;

	/**
	 * 外层的ScrollView
	 */
	private ScrollView scrollView;

	/**
	 * context
	 */
	private Context context;

	/**
	 * GexinItem的数据
	 */
	private List<GexinItem> items;

	/**
	 * 处理图片下载结果的handler
	 */
	private Handler handler = new GexinHandler2(this);
	
	/**
	 * 大LOGO的bitmap
	 */
	private Bitmap bigLogoBitmap;
	
	/**
	 * 小LOGO的bitmap
	 */
	private Bitmap smallLogoBitmap;
	
	/**
	 * 已下载的图片
	 */
	private List loadedBitmaps;



	/**
	 * 构造函数
	 * @param context
	 * @param items
	 */
	public GexinNewspaperView(Context context, List items) {
		super(context);
		// The whole build and download sequence is skipped for null or empty input, because
		// applyPadding, isFirstItemBig and isLastItemBig read items.get(0) and the last item.
		if (items != null && items.size() != 0) {
			this.context = context;
			this.items = items;

			// Must run first: buildViews and createDivider size everything from screenWidth, and
			// decodeBitmap adds to the list created there.
			initMetrics();

			// 添加子View
			buildViews();

			// 发起图片下载请求
			preloadImages();
		}
	}



	/**
	 * 获取分辨率
	 */
	private void initMetrics() {
		this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Created here so decodeBitmap has a list to fill; recycleBitmaps sets it back to null.
		loadedBitmaps = new LinkedList();
	}


	/**
	 * 添加子View
	 */
	private void buildViews() {
		// logo及边框距离
		int padding = screenWidth / 32;
		
		LinearLayout.LayoutParams linearLPWFWC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);

		// 添加外层LinearLayout
		this.setLayoutParams(linearLPWFWC);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(ColorUtil.getColor(R.color.gexin_newspaper_outside_background));

		// 添加标题栏
		this.addView(this.createTitleBar());

		LinearLayout.LayoutParams linearLPHeightFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);

		// 添加滚动View
		this.scrollView = new ScrollView(this.context);
		this.scrollView.setLayoutParams(linearLPHeightFill);

		// 添加一层layout来设置padding
		LinearLayout.LayoutParams linearLPFWFH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout paddingLayout = new LinearLayout(context);
		paddingLayout.setLayoutParams(linearLPFWFH);
		// Gray outer margin of screenWidth/32 on every side; on a 720 px wide screen that is 22
		// px.
		paddingLayout.setPadding(padding, padding, padding, padding);
		paddingLayout.setOrientation(LinearLayout.VERTICAL);
		paddingLayout.setBackgroundColor(ColorUtil.getColor(R.color.gexin_newspaper_outside_background));
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		this.listLayout = new LinearLayout(context);
		this.listLayout.setLayoutParams(layoutParams);
		this.listLayout.setOrientation(LinearLayout.VERTICAL);
		// The white list gets top or bottom padding only when the first or last item is a big
		// logo, because small rows already carry their own vertical padding.
		this.applyPadding(this.listLayout, padding);
		this.listLayout.setBackgroundColor(ColorUtil.getColor(R.color.white));

		paddingLayout.addView(this.listLayout);

		// A ScrollView hosts a single direct child, so the padding layout wraps the list.
		this.scrollView.addView(paddingLayout);
		this.addView(this.scrollView);
		
		// 添加子view
		for (int i = 0; i < items.size(); i++) {
			GexinItem item = items.get(i);
			// Text-only rows pass a null bitmap, so no ImageView is made. A divider follows every
			// small or text row unless that item is the last one, and big rows get none.
			if ("".equals(item.type)) {
				listLayout.addView(createSmallLogoItem(item, null));
				if(i<items.size()-1){
					listLayout.addView(createDivider());
				}
			} else if (bigLogoType.equals(item.type)) {
				// createBigLogoItem falls back to a text-only small row when the default big logo
				// could not be decoded.
				listLayout.addView(createBigLogoItem(item, getBigLogo()));
			} else if (smallLogoType.equals(item.type)) {
				listLayout.addView(createSmallLogoItem(item, getSmallLogo()));
				if(i<items.size()-1){
					listLayout.addView(createDivider());
				}
			}
		}
	}

	
	/**
	 * 创建分割线
	 * @return
	 */
	private LinearLayout createDivider() {
		// Seven eighths of the screen wide and 1 px high: on a 720 px screen, 720 - 90 = 630 px.
		// It has no children, which is how findChildAt tells it apart from rows.
		int width = this.screenWidth - this.screenWidth / 8;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, 1);
		LinearLayout layout = new LinearLayout(this.context);
		layout.setLayoutParams(lp);
		layout.setBackgroundColor(ColorUtil.getColor(R.color.gexin_newspaper_outside_background));
		layout.setTag(dividerTag);
		return layout;
	}

	
	/**
	 * 设置padding
	 * @param layout
	 * @param padding
	 */
	private void applyPadding(LinearLayout layout, int padding) {
		int top = 0;
		int bottom = 0;
		if (isFirstItemBig()) {
			top = padding;
		}
		if (isLastItemBig()) {
			bottom = padding;
		}
		layout.setPadding(padding, top, padding, bottom);
	}



	/**
	 * Checks the same value as bigLogoType, for the first item only; isLastItemBig does the same
	 * for the last item.
	 */
	private boolean isFirstItemBig() {
		return items.get(0).type.equals("1");
	}



	private boolean isLastItemBig() {
		return items.get(items.size() - 1).type.equals("1");
	}



	/**
	 * 创建标题
	 * 
	 * @return
	 */
	private LinearLayout createTitleBar() {
		int height = (int) context.getResources().getDimension(R.dimen.top_title_height);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT, height);
		CMTitleBar bar = new CMTitleBar(context);
		bar.setLayoutParams(layoutParams);
		bar.setTitle(context.getResources().getString(R.string.gexin_title));

		return bar;
	}


	/**
	 * 发起图片下载请求
	 */
	private void preloadImages() {
		// Text-only items and items of unknown type get no request.
		for (int i = 0; i < items.size(); i++) {
			GexinItem item = items.get(i);
			if ((bigLogoType.equals(item.type) || smallLogoType.equals(item.type))) {
				loadImage(item.imageUrl);
			}
		}
	}


	private void loadImage(String imageUrl) {
		// A new presenter is made for each image, and each one is given the single handler field
		// of this view.
		DownloadContentPresenter presenter = new DownloadContentPresenter(context, handler, RequestType.DOWNLOAD_IMAGE_HTTP);
		Bundle bundle = new Bundle();
		// indexOfItem later expects the downloaded file name to contain this URL's hashCode.
		bundle.putString("url", imageUrl);
		presenter.sendRequestWithBundle(bundle);
	}
	
	
	/**
	 * 当图片下载成功时调用
	 * @param fileName
	 */
	final void onImageLoaded(String fileName) {
		// Index counts rows, not children of listLayout; findChildAt maps it past dividers, which
		// have no children of their own.
		int index = indexOfItem(fileName);
		// -1 means no row item's URL hash appears in the file name, so the file changes nothing.
		if (index != -1) {
			Bitmap bitmap = decodeBitmap(fileName);
			// A file BitmapFactory cannot decode gives null and leaves the row as it was.
			if(bitmap != null){
				ViewGroup childLayout = findChildAt(index, listLayout);
				// Only a row built with a bitmap has an ImageView as its first child. A text-only
				// row starts with its RelativeLayout, so the instanceof check leaves it alone.
				View child = childLayout.getChildAt(0);
				if (child != null && child instanceof ImageView) {
					ImageView imageView = (ImageView) child;
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}


	/**
	 * 跳过没有子View的分割线，查找第index个条目的View
	 */
	private ViewGroup findChildAt(int index, ViewGroup layout) {
		// Counts only children that have children of their own, which skips dividers. Example:
		// items big, small, text, small give the children big, small, divider, text, divider,
		// small, so row 3 maps to child 5.
		int childCount = layout.getChildCount();
		int currentIndex = 0;
		for (int i = 0; i < childCount; i++) {
			// Each child of listLayout is a LinearLayout or RelativeLayout, so this cast holds.
			ViewGroup childLayout = (ViewGroup) layout.getChildAt(i);
			if(!isEmpty(childLayout)){
				if(currentIndex == index){
					return (ViewGroup)layout.getChildAt(i);
				}
				currentIndex++;
			}
		}
		
		return (ViewGroup)layout.getChildAt(currentIndex);
	}


	private boolean isEmpty(ViewGroup layout) {
		return layout.getChildCount() == 0;
	}


	private Bitmap decodeBitmap(String fileName) {
		// A null result is stored as well; recycleBitmaps skips nulls.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		// Recreates the list when recycleBitmaps has already run, so a result handled after
		// onDestroy is still tracked.
		if(null == loadedBitmaps){
			loadedBitmaps = new LinkedList();
		}
		loadedBitmaps.add(bitmap);
		return bitmap;
	}


	private int indexOfItem(String fileName) {
		// Counts only items that buildViews turned into a row.
		int row = 0;
		for (int i = 0; i < items.size(); i++) {
			String type = items.get(i).type;
			// Skips exactly the types buildViews skips, and text-only items count too, so row
			// stays in step with the rows actually added.
			if (!"".equals(type) && !bigLogoType.equals(type) && !smallLogoType.equals(type)) {
				continue;
			}
			// Matches when the file name contains the decimal hashCode of the item's URL. The
			// first matching item wins, so duplicate URLs all map to the earliest row.
			if (fileName.contains(String.valueOf(items.get(i).imageUrl.hashCode()))) {
				return row;
			}
			row++;
		}
		return -1;
	}



	/**
	 * 获取大logo
	 * 
	 * @return
	 */
	private Bitmap getBigLogo() {
		// Decoded once and cached; the second argument is 2 when AppConfig reports a width under
		// 480 px and 1 otherwise. The same bitmap is shared by every big row and is not in
		// loadedBitmaps, so recycleBitmaps leaves it alone.
		if (null == bigLogoBitmap) {
			if (AppConfig.getScreenWidth() < 480) {
				bigLogoBitmap = BitmapUtil.decodeResource(R.drawable.gexin_default_big_logo, 2, true, true);
			} else {
				bigLogoBitmap = BitmapUtil.decodeResource(R.drawable.gexin_default_big_logo, 1, true, true);
			}
		}
		return bigLogoBitmap;
	}


	/**
	 * 获取小logo
	 * 
	 * @return
	 */
	private Bitmap getSmallLogo() {
		// Same lazy caching as getBigLogo, for the small default logo.
		if (null == smallLogoBitmap) {
			if (AppConfig.getScreenWidth() < 480) {
				smallLogoBitmap = BitmapUtil.decodeResource(R.drawable.gexin_default_small_logo, 2, true, true);
			} else {
				smallLogoBitmap = BitmapUtil.decodeResource(R.drawable.gexin_default_small_logo, 1, true, true);
			}
		}
		return smallLogoBitmap;
	}


	/**
	 * 创建大logo
	 * 
	 * @param item
	 *            GexinItem的内容
	 * @param bitmap
	 *            设置的bitmap
	 * @return
	 */
	private View createBigLogoItem(GexinItem item, Bitmap bitmap) {
		
		if (bitmap == null) {
			return createSmallLogoItem(item, null);
		}


		// logo左右的边框
		int padding = screenWidth / 8;

		int heightWidthRatio = 3;
		// Row height is the screen width less one eighth, divided by three: at 720 px, (720 - 90)
		// / 3 = 210 px.
		int height = (screenWidth - padding) / heightWidthRatio;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		RelativeLayout logoLayout = new RelativeLayout(context);
		logoLayout.setLayoutParams(layoutParams);
		logoLayout.setTag(bigLogoTag);
		logoLayout.setOnClickListener(new ItemClickListener(context, item));

		LinearLayout.LayoutParams linearLPFWFC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(linearLPFWFC);
		imageView.setImageBitmap(bitmap);
		// CENTER_CROP fills the fixed-height row and crops what does not fit, both for the default
		// logo and for a downloaded image set later.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The ImageView has to stay child 0, because onImageLoaded only updates getChildAt(0).
		logoLayout.addView(imageView);

		// 阴影
		RelativeLayout.LayoutParams rlpFWWCAlignParent = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.FILL_PARENT, height / 4);
		// The shadow strip is a quarter of the row height (52 px for a 210 px row) and sits at the
		// bottom. The title is added after it, so the title draws on top.
		rlpFWWCAlignParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView shadow = new ImageView(context);
		shadow.setLayoutParams(rlpFWWCAlignParent);
		Drawable d = context.getResources().getDrawable(R.drawable.gexin_title_bg);
		shadow.setBackgroundDrawable(d);
		logoLayout.addView(shadow);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.BOTTOM);
		textView.setTextColor(ColorUtil.getColor(R.color.white));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textView.setText(item.title);
		textView.setSingleLine();// 单行
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		logoLayout.addView(textView);

		return logoLayout;
	}


	/**
	 * 创建小logo
	 * 
	 * @param item
	 *            GexinItem的内容
	 * @param bitmap
	 *            设置的bitmap
	 * @return
	 */
	private View createSmallLogoItem(GexinItem item, Bitmap bitmap) {
		// 小图片高度
		int height = (int) context.getResources().getDimension(R.dimen.gexin_item_height);

		// 图片竖直方向的padding
		int vPadding = height / 6;

		// 小图片水平方向的padding
		int hPadding = screenWidth / 40;

		// 小图片的宽度
		int imageWidth = height - vPadding * 2;

		// Row height comes from the gexin_item_height dimension. Vertical padding is a sixth of
		// it, and the image width is the height minus both paddings: a height of 96 gives padding
		// 16 and an image 64 wide. The gap beside the image is screenWidth/40, which is 18 px at
		// 720.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setLayoutParams(layoutParams);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setPadding(0, vPadding, 0, vPadding);
		itemLayout.setTag(smallLogoTag);
		itemLayout.setOnClickListener(new ItemClickListener(context, item));

		RelativeLayout.LayoutParams rlpWFWF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout textLayout = new RelativeLayout(context);
		textLayout.setLayoutParams(rlpWFWF);

		RelativeLayout.LayoutParams rlpWCWCAlignTop = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpWCWCAlignTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		TextView title = new TextView(context);
		title.setLayoutParams(rlpWCWCAlignTop);
		// The title always takes two lines and is cut with an ellipsis at the end, while the
		// subtitle stays on one line pinned to the bottom.
		title.setLines(2);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		title.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
		title.setText(item.title);

		RelativeLayout.LayoutParams rlpWCWCAlignBottom = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlpWCWCAlignBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		TextView content = new TextView(context);
		content.setLayoutParams(rlpWCWCAlignBottom);
		// 单行
		content.setSingleLine();
		// 省略号
		content.setEllipsize(TextUtils.TruncateAt.END);
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		content.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_Text));
		content.setText(item.subtitle);

		// The ImageView is added before the text block so it becomes child 0, which onImageLoaded
		// relies on. Without a bitmap the text starts flush left.
		if (bitmap != null) {
			textLayout.setPadding(hPadding, 5, 0, 5);
			LinearLayout.LayoutParams linearLPIW = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(linearLPIW);
			imageView.setImageBitmap(bitmap);
			itemLayout.addView(imageView);
		} else {
			textLayout.setPadding(0, 5, 0, 5);
		}

		textLayout.addView(title);
		textLayout.addView(content);
		itemLayout.addView(textLayout);

		return itemLayout;
	}
	


	
	/**
	 * Recycles every decoded download and then drops the list; views still showing these bitmaps
	 * must not be drawn afterwards.
	 */
	private void recycleBitmaps() {
		if (loadedBitmaps == null) {
			return;
		}
		for(int i=0; i < loadedBitmaps.size(); i++){
			Bitmap b = (Bitmap)loadedBitmaps.get(i);
			if(b != null){
				b.recycle();
			}
		}
		loadedBitmaps = null;
	}




	/**
	 * Among the lifecycle callbacks only onDestroy does any work.
	 */
	@Override
	public void onCreate() {
	}


	@Override
	public void onStart() {
	}


	@Override
	public void onResume() {
	}


	@Override
	public void onPause() {
	}


	@Override
	public void onDestroy() {
		recycleBitmaps();
	}
}
