package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

class ScoringConfirmListener implements View.OnClickListener {

	final ReaderBottomBarScoring scoring;
	final ReaderDialog dialog;

	ScoringConfirmListener(ReaderBottomBarScoring scoring, ReaderDialog dialog) {
		this.scoring = scoring;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// dismiss the dialog
		dialog.dismiss();

		// check the scoring value
		if (scoring.score == 0) {
			// the user didn't score yet
			Toast.makeText(scoring.context, R.string.score_first,Toast.LENGTH_SHORT).show();
			return;
		}

		// show the progress dialog
		scoring.showProgressDialog();

		// submit the score
		scoring.submitScore();
	}
}
