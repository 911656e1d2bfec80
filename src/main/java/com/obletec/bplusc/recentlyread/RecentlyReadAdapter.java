/*
 * List adapter that shows reading-history entries as rows with title, author, chapter, cover and a
 * "new" badge. getView inflates or recycles a row, stores its RecentlyReadViewHolder as the row
 * tag and calls bindItemView, which reads the holder back from that tag. A cover comes from a
 * local path, from a Uri registered through cacheImage for an http URL, or from a generated cover.
 * setItems swaps the list, and release drops every reference.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BookCoverHelper;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ShelfItemData;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentlyReadAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * Raw list whose elements getView casts to ShelfItemData.
	 */
	protected ArrayList items;
	protected Context context;
	private int networkIconWidth;
	private int frontIconX;
	private int textX;
	/**
	 * Maps an http cover URL to the Uri of a local copy; bindItemView decodes String.valueOf of
	 * that Uri as a path, and shows the generated cover while no entry exists.
	 */
	public HashMap imageUrlCache = new HashMap();
	private int headerOffset;

	public RecentlyReadAdapter(Context paramContext, ArrayList itemsMetadata,
			ListView listView) {
		context = paramContext;
		this.inflater = ((LayoutInflater) this.context
				.getSystemService("layout_inflater"));
		items = itemsMetadata;

		// Three horizontal measures read once here; bindItemView subtracts their sum from the
		// screen width to cap the title width.
		this.networkIconWidth = ((int) paramContext.getResources()
				.getDimension(R.dimen.ListItem_networkIcon_width));
		this.frontIconX = ((int) paramContext.getResources().getDimension(
				R.dimen.ListItem1_frontIcon_x));
		this.textX = ((int) paramContext.getResources().getDimension(
				R.dimen.ListItem1_Text1_x));
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ShelfItemData item = (ShelfItemData)items.get(position);

		RecentlyReadViewHolder holder;
		// A fresh row gets a new holder with its child views looked up once; a recycled row reuses
		// the holder already stored in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.recently_read_block_item, viewGroup, false);
			holder = new RecentlyReadViewHolder(this);
			holder.item = item;
			holder.iconContainer = view.findViewById(R.id.vg1);
			holder.contentNameView = (TextView)view.findViewById(R.id.recently_read_block_item_content_name);
			holder.authorNameView = (TextView)view.findViewById(R.id.recently_read_block_item_author_name);
			holder.chapterNameView = (TextView)view.findViewById(R.id.recently_read_block_item_chapter_name);
			holder.iconView = (ImageView)holder.iconContainer.findViewById(R.id.recently_read_block_item_icon);
			holder.newIconView = (ImageView)view.findViewById(R.id.recently_read_block_item_iconnew);
			holder.listenBookIconView = (ImageView)view.findViewById(R.id.recently_read_block_item_listenbook_icon);
		} else {
			holder = (RecentlyReadViewHolder) view.getTag();
		}
		// The tag must be set before bindItemView, which reads the holder from it instead of
		// taking it as a parameter.
		view.setTag(holder);
		bindItemView(view, item);
		view.setPressed(false);
		return view;
	}

	protected void bindItemView(View view, ShelfItemData item) {
		RecentlyReadViewHolder holder = (RecentlyReadViewHolder) view
				.getTag();

		String contentName = (item.contentName != null) ? item.contentName : "";
		String chapterName = (item.chapterName != null) ? item.chapterName : "";

		holder.contentNameView.setTextColor(ColorUtil
				.getColor(R.color.Unite_Black_Text));
		holder.contentNameView.setText(contentName);
		holder.authorNameView.setText(item.authorName);
		holder.chapterNameView.setText(chapterName);

		if (!StringUtils.isEmpty(item.coverUrl)) {
			if (!item.coverUrl.startsWith("http://")) {
				if (item.coverUrl.equals("0")) {
					holder.iconView.setImageDrawable(BookCoverHelper
							.getCoverDrawable(item.contentType, item.contentName));
				} else {
					// Decodes a bitmap downsampled toward the list image width and height read
					// from resources.
					Bitmap coverBitmap = BitmapUtil
							.decodeSampledBitmap(item.coverUrl, context.getResources()
									.getDimensionPixelSize(
											R.dimen.ListItem_image_above_width),
									context.getResources()
											.getDimensionPixelSize(
													R.dimen.ListItem_image_above_height));
					holder.iconView.setImageBitmap(coverBitmap);
				}
			} else {
				if (imageUrlCache.get(item.coverUrl) != null) {
					Bitmap coverBitmap = BitmapUtil.decodeSampledBitmap(String
							.valueOf(imageUrlCache.get(item.coverUrl)), context
							.getResources().getDimensionPixelSize(
									R.dimen.ListItem_image_above_width),
							context.getResources()
									.getDimensionPixelSize(
											R.dimen.ListItem_image_above_height));
					holder.iconView.setImageBitmap(coverBitmap);

				} else {
					holder.iconView.setImageDrawable(BookCoverHelper
							.getCoverDrawable(item.contentType, item.contentName));
				}
			}
		} else {
			holder.iconView.setImageDrawable(BookCoverHelper.getCoverDrawable(
					item.contentType, item.contentName));
		}

		DisplayMetrics displayMetric = context.getResources()
				.getDisplayMetrics();
		int windowWidth = displayMetric.widthPixels;

		if (item.newFlag == 1) {
			// 图片宽度 + ImageView的左外边距 + 文本的外边距
			holder.newIconView.setVisibility(View.VISIBLE);
			holder.newIconView.setBackgroundDrawable(ColorUtil
					.getDrawable(R.drawable.cmcc_reader_icon_new));
			// With the badge shown the three measures are subtracted twice to leave room for it:
			// on a 1080-pixel screen with a sum of 100 and headerOffset 0 the cap is 880, against
			// 980 without the badge.
			holder.contentNameView.setMaxWidth(windowWidth
					- (networkIconWidth + frontIconX + textX) * 2
					- headerOffset);
		} else {
			holder.contentNameView.setMaxWidth(windowWidth
					- (networkIconWidth + frontIconX + textX)
					- headerOffset);
			holder.newIconView.setVisibility(View.GONE);
		}

	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	/**
	 * Rows bound after this call show the cached cover; rows already on screen keep their image
	 * until they are rebound, since nothing is notified here.
	 */
	public void cacheImage(String url, Uri uri) {
		imageUrlCache.put(url, uri);
	}

	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * After release the adapter holds no data, and getCount returns zero.
	 */
	public void release() {
		inflater = null;
		// The null checks let release run twice without failing; notifyDataSetChanged fires only
		// if a list was still held.
		if (imageUrlCache != null) {
			imageUrlCache.clear();
			imageUrlCache = null;
		}
		context = null;
		if (items != null) {
			items.clear();
			items = null;
			notifyDataSetChanged();
		}
	}

}
