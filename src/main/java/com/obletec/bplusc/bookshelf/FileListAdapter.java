/*
 * Binds a list of FileItem entries to list rows. Folders show a child count and an arrow; files
 * show their type, their size, and either an import or a remove button. Rows are recycled through
 * a ViewHolder stored as the view's tag, so each getView call sets every visible property again
 * instead of relying on what the layout starts with. The import and remove listeners get this
 * adapter, the row position and the holder. At click time they read the item back from fileItems,
 * ask fileChecker to act, and then swap the two buttons. setFileItems must run before the list
 * asks for a count, because getCount reads fileItems directly.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.List;

/**
 * 本地文件的适配器类
 */
public class FileListAdapter extends BaseAdapter {
	Context context;

	FileImportHandler fileChecker;

	/**
	 * Raw list read by position. The click listeners look up adapter.fileItems when clicked, so
	 * replacing the list changes what already bound listeners resolve.
	 */
	List fileItems;

	public FileListAdapter(Context context, FileImportHandler fileImportHandler) {
		this.context = context;
		this.fileChecker = fileImportHandler;
	}

	/**
	 * Stores the reference as is and does not call notifyDataSetChanged itself.
	 */
	public void setFileItems(List fileItems) {
		this.fileItems = fileItems;
	}

	@Override
	public int getCount() {
		return fileItems.size();
	}

	@Override
	public Object getItem(int position) {

		return fileItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every entry is cast to FileItem, so the list may hold only FileItem objects or null. A
		// null entry returns convertView, or an empty view when none is passed in.
		FileItem item = (FileItem) fileItems.get(position);
		if (item != null) {
			ViewHolder holder = null;
			// A recycled view is reused only when its tag is a ViewHolder. The blank views made
			// for null entries carry no tag, so they are replaced by a fresh inflation.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.local_file_list_item, null);
				holder = new ViewHolder(this);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.local_file_list_item_layout);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_file_icon);
				// The folder drawable's intrinsic size is the base for scaling. The icon size is
				// set only when a row is first inflated, so recycled rows keep the size they
				// already have.
				Drawable cover = ColorUtil.getDrawable(R.drawable.folder_image);
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// 根据屏幕宽度缩放图标大小
				if (dm.widthPixels <= 320) {
					// Width buckets: up to 320 px halves the size, 321–719 takes two thirds,
					// 720–800 keeps it, and above 800 multiplies by 1.5. With integer division, a
					// 60 px icon becomes 30, 40, 60 or 90.
					ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
					lp.height = cover.getIntrinsicHeight() / 2;
					lp.width = cover.getIntrinsicWidth() / 2;
					holder.icon.setLayoutParams(lp);
				} else if (dm.widthPixels < 720) {
					ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
					lp.height = cover.getIntrinsicHeight() * 2 / 3;
					lp.width = cover.getIntrinsicWidth() * 2 / 3;
					holder.icon.setLayoutParams(lp);
				} else if (dm.widthPixels > 800) {
					ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
					lp.height = cover.getIntrinsicHeight() * 3 / 2;
					lp.width = cover.getIntrinsicWidth() * 3 / 2;
					holder.icon.setLayoutParams(lp);
				} else {
					ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
					lp.height = cover.getIntrinsicHeight();
					lp.width = cover.getIntrinsicWidth();
					holder.icon.setLayoutParams(lp);
				}
				holder.nameText = (TextView) convertView
						.findViewById(R.id.item_file_name);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.item_file_type);

				holder.sizeText = (TextView) convertView
						.findViewById(R.id.item_file_size);
				holder.dirImage = (ImageView) convertView
						.findViewById(R.id.item_file_dir);
				holder.dirImage
						.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_plugin_arrow_systemsetting));
				holder.importText = (TextView) convertView
						.findViewById(R.id.item_file_import);
				holder.removeText = (TextView) convertView
						.findViewById(R.id.item_file_remove);

				holder.divider = (ImageView) convertView
						.findViewById(R.id.divider);

				// Tagging the holder is what lets the else branch below reuse this row.
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			
			// Backgrounds, colours and listeners are applied again on every bind, so a recycled
			// row never keeps state from the item it showed before.
			holder.layout
					.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.list_item_bg));
			holder.icon
					.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.folder_image));
			holder.divider
					.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.local_file_item_btn_divider));

			// 设置导入移除按钮字体的颜色
			holder.importText.setTextColor(ColorUtil.getColor(R.color.blue));
			// New listeners are created on each bind and capture this position and holder.
			holder.importText.setOnClickListener(new ImportClickListener(this , position ,  holder));

			holder.removeText.setTextColor(ColorUtil.getColor(R.color.blue));
			holder.removeText.setOnClickListener(new RemoveClickListener(this , position , holder));

			// 设置按钮不获得焦点，否则会充listView点击事件
			holder.importText.setFocusable(false);
			holder.removeText.setFocusable(false);
			// 设置文件名的字体颜色
			holder.nameText
					.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
			holder.nameText.setText(item.getName());

			// 设置字体颜色
			holder.typeText
					.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_Text));
			holder.sizeText
					.setTextColor(ColorUtil.getColor(R.color.Unite_Gray_Text));

			if (item.isFolder()) {

				// 若是文件夹，显示其包含文件数目；
				// 不显示文件大小；不显示导入、移除按钮。
				int childCount = item.getChildCount();
				String itemText = context.getString(R.string.item_text);

				// 显示文件夹的类型文字
				holder.typeText.setText(context
						.getString(R.string.btn_folder_text));
				// Shows, for example, 5 followed by the item_text string, with no separator added
				// here.
				holder.sizeText.setText(childCount + itemText);

				// 显示图标
				holder.icon
						.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.folder_image));
				holder.icon.setVisibility(View.VISIBLE);
				holder.dirImage.setVisibility(View.VISIBLE);
				holder.dirImage
						.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_plugin_arrow_systemsetting));

				// 设置按钮和分隔符
				holder.importText.setVisibility(View.GONE);
				holder.removeText.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);

			} else {
				// 若是文件，显示其类型；
				// 显示文件大小；
				// 显示导入或移除按钮
				String sizeStr = item.getSize();
				holder.typeText.setText(item.getType());
				// Three leading spaces pad the size away from the type text.
				holder.sizeText.setText("   " + sizeStr);

				holder.icon.setVisibility(View.GONE);
				holder.dirImage.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);

				// The visible button follows fileChecker's import state for this path, so the row
				// reflects that state each time it is bound.
				if (fileChecker.isImported(item.getPath())) {
					holder.removeText.setVisibility(View.VISIBLE);
					holder.importText.setVisibility(View.GONE);
				} else {
					holder.importText.setVisibility(View.VISIBLE);
					holder.removeText.setVisibility(View.GONE);
				}
			}
		} else if (convertView == null) {
			// An untagged blank view, so a later bind of a real item inflates a proper row instead
			// of reusing this one.
			convertView = new View(context);
		}
		return convertView;
	}

}
