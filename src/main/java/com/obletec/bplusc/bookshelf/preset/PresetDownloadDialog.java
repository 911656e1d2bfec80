/*
 * Shows a download prompt for one preset book, using a DownloadData object passed in through the
 * fragment's arguments. newInstance stores the data under the key "data", and onCreateDialog reads
 * it back from there, so the dialog can be rebuilt after the fragment is recreated. The dialog
 * shows the title, author and a description, and gives its OK and cancel listeners a reference to
 * this fragment. startDownload wraps the single item in a list and passes a bundle to
 * DownloadContentController.
 */
package com.obletec.bplusc.bookshelf.preset;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

import java.util.ArrayList;

public class PresetDownloadDialog extends DialogFragment {
	
	public static PresetDownloadDialog newInstance(DownloadData mDownloadData) {
		
		PresetDownloadDialog dialog = new PresetDownloadDialog();
        Bundle args = new Bundle();
        
        args.putSerializable("data",mDownloadData);
        dialog.setArguments(args);
		
		return dialog;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Fails if the fragment was created without newInstance, because getArguments is then
    	// null.
    	DownloadData data = (DownloadData)getArguments().getSerializable("data");
    	 
		ReaderDialog dialog = new ReaderDialog(getActivity(), 0, 2);
		RelativeLayout detailLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_download_preset_book, null);
		TextView author = (TextView) detailLayout.findViewById(R.id.author_name);
		author.setText(data.authorName);
		author.setTextColor(ColorUtil.getColor(R.color.Unite_hint_text));
		TextView description = (TextView) detailLayout.findViewById(R.id.description);
		SpannableStringBuilder descString = new SpannableStringBuilder(getString(R.string.listening_introduce));
        ForegroundColorSpan descSpan = new ForegroundColorSpan(ColorUtil.getColor(R.color.Unite_title_text));
        // Colours only the first three characters of the intro string, so that string must have at
        // least three characters or setSpan throws. The description appended after it keeps the
        // hint colour set on the view.
        descString.setSpan(descSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descString.append(data.description);
        description.setTextColor(ColorUtil.getColor(R.color.Unite_hint_text));
		description.setText(descString);
		dialog.setTitle(data.contentName);
		dialog.setCustomContent(detailLayout);
		dialog.setOkButton(R.string.btn_download_preset_book, new DownloadPresetClickListener(this,data)).setCancelButton("", new DismissClickListener(this));
	    return dialog;
    }
    
    final void startDownload(DownloadData downloadData) {
    	
    	Bundle bundle = new Bundle();
        // An ArrayList is used because putSerializable needs a Serializable object, and ArrayList
        // implements Serializable while the List interface does not.
        ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
        
        datas.add(downloadData);
        
        bundle.putSerializable("datas", datas);
        // Sends the large logo URL alongside the item list, with the flexible flag set.
        bundle.putString("imageUrl", downloadData.bigLogo);
        bundle.putInt("DownloadType", 1);
        bundle.putBoolean("isFlexible", true);
        
        DownloadContentController.getInstance(getActivity()).startDownload(bundle);
    }
}
