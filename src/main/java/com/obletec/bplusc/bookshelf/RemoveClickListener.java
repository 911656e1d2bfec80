package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

import java.io.File;

class RemoveClickListener implements View.OnClickListener {

	final FileListAdapter adapter;

	final int position;

	final ViewHolder holder;

	RemoveClickListener(FileListAdapter adapter, int position,
			ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// 移除按钮的点击事件

		String path = ((FileItem) adapter.fileItems.get(position))
				.getPath();
		File file = new File(path);
		if (LocalFileUtil.isExternalStorageMounted() && file.exists()) {

			adapter.fileChecker.removeFile(file);
			// Flips the buttons back directly. The next bind recomputes them from isImported.
			holder.removeText.setVisibility(View.GONE);
			holder.importText.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(
					adapter.context,
					adapter.context
							.getString(R.string.toast_file_exception),
					Toast.LENGTH_LONG).show();
		}

	}
}
