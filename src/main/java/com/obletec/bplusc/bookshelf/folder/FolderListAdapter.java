/*
 * Feeds folder rows to a list that belongs to FolderListDialog, reading all of its data and state
 * straight from the host dialog: folderItems, batchMode, currentFolderId and contentText. Each row
 * reuses a FolderItemHolder that is stored as the view's tag. Outside batch mode, the row of the
 * current folder gets the selected icon, and its holder is written back to host.selectedHolder.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.database.model.FolderInfo;
import com.norvovik.client.R;

class FolderListAdapter extends BaseAdapter {

	final FolderListDialog host;

	FolderListAdapter(FolderListDialog host) {
		super();
		this.host = host;
	}

	public Object getItem(int position) {

		return getItemAt(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FolderInfo info = (FolderInfo) host.folderItems.get(position);
		FolderItemHolder holder;
		// A null entry skips binding, and convertView is returned exactly as it was passed in.
		if (info != null) {
			if (convertView == null) {
				convertView = LayoutInflater.from(host.context).inflate(
						R.layout.folder_list_item, null);
				holder = new FolderItemHolder(this);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (FolderItemHolder) convertView.getTag();
			}
			holder.nameView.setText(info.name);
			// Matching uses info.id.equals, so every folder entry needs a non-null id. In batch
			// mode no row is marked, even the current folder.
			if (!host.batchMode && info.id.equals(host.currentFolderId)) {
				holder.nameView.setTextColor(host.context.getResources().getColor(R.color.black));
				Drawable drawable = host.context.getResources().getDrawable(R.drawable.local_bookshelf_folder_selected);
				// Clears any compound drawables from the host's contentText each time the current
				// folder's row is bound.
				host.contentText.setCompoundDrawables(null, null, null, null);

				holder.iconView.setBackgroundDrawable(drawable);
				holder.iconView.setVisibility(View.VISIBLE);
				// Holders are recycled, so this holder may later be bound to another position.
				// selectedHolder points at whichever view last showed the current folder.
				host.selectedHolder = holder;
			} else {
				holder.nameView.setTextColor(host.context.getResources()
						.getColor(R.color.black));
				holder.iconView.setBackgroundDrawable(null);
				holder.iconView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public int getCount() {
		return host.folderItems.size();
	}

	public FolderInfo getItemAt(int i) {
		return (FolderInfo) host.folderItems.get(i);
	}

	/**
	 * The id is the position, so ids shift whenever folderItems changes.
	 */
	public long getItemId(int position) {
		return position;
	}

}
