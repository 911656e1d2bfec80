/*
 * Asks whether to download the full version of a preset book. It reuses the bookstore dialog
 * layout, with its line, title and checkbox row hidden, inside a ReaderFinishDialog. The book's
 * DownloadData travels in the arguments under BOOK_DESC_TAG. downloadPresetBook reads it back,
 * copies selected fields into a string map, lets DownloadContentController.createContent build a
 * new download entry from it, and starts the download with the IS_PRESET flag set.
 */
package com.obletec.bplusc.bookshelf.preset;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.book.ReaderFinishDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PresetFullBookDialog extends DialogFragment {

	public static PresetFullBookDialog newInstance(DownloadData downloadData) {
		
		PresetFullBookDialog dialog = new PresetFullBookDialog();
        Bundle args = new Bundle();
        
        args.putSerializable("BOOK_DESC_TAG",downloadData);
        dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ReaderFinishDialog dialog = new ReaderFinishDialog(getActivity());
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.bookstore_dialog, null);
		
		((LinearLayout) root.findViewById(R.id.line_layout)).setVisibility(View.GONE);
		
		TextView title = (TextView) root.findViewById(R.id.TitleText);
		title.setText(R.string.book_reader_exit_remind);
		// The title view is hidden, so only the body text and the buttons are visible.
		title.setVisibility(View.GONE);
		
		TextView content = (TextView) root.findViewById(R.id.DialogText);
		content.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		content.setText(R.string.preset_download_full_book);
		// Centres the prompt vertically in its view.
		content.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout check = (RelativeLayout) root.findViewById(R.id.DialogLinearLayout_checkbox);
		check.setVisibility(View.GONE);	
		
		dialog.setBodyView(root);
	    // setOkListener returns the dialog, which allows the cancel listener to be chained. Both
	    // listeners are given this fragment.
	    dialog.setOkListener(new DownloadFullBookClickListener(this)).setCancelListener(new CancelFullBookClickListener(this));
		
		return dialog;
	}
	
	final void downloadPresetBook() {
		
        // Requires the fragment to be built through newInstance. If the stored data is null, the
        // method does nothing.
        DownloadData mDownloadData = (DownloadData)getArguments().getSerializable("BOOK_DESC_TAG");
        if (mDownloadData != null) {
        	
        	 Bundle bundle = new Bundle();
        	 ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
        	 
        	 // The download entry is built from this map rather than passed through directly, so
        	 // only the listed fields reach it. HashMap accepts null values for any field that is
        	 // missing.
        	 HashMap<String, String> fileInfoMap = new HashMap<String, String>();
             fileInfoMap.put("contentID", mDownloadData.contentId);
             fileInfoMap.put("authorName", mDownloadData.authorName);
             fileInfoMap.put("contentName", mDownloadData.contentName);
             fileInfoMap.put("bigLogo", mDownloadData.bigLogo);
             fileInfoMap.put("chargeMode","1");
             fileInfoMap.put("contentType","1");
             datas.add(DownloadContentController.createContent(fileInfoMap, 1));
             
             bundle.putSerializable("datas", datas);
             bundle.putString("imageUrl", mDownloadData.bigLogo);
             bundle.putInt("DownloadType", 1);
             // Marks the request as a preset download, unlike PresetDownloadDialog, which sets the
             // isFlexible flag instead.
             bundle.putBoolean("IS_PRESET",true);
             
             DownloadContentController.getInstance(getActivity()).startDownload(bundle);
        }
	}
}
