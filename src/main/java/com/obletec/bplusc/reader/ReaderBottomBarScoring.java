/*
 * Shows a rating dialog for one content item and sends the chosen score to the server. Callers
 * create it with newInstance; onCreate reads the content id and host activity, onCreateDialog
 * builds the ReaderDialog around the rating bar and creates the ScorePresenter, and
 * onRatingChanged keeps the latest whole-star score. submitScore depends on onCreateDialog having
 * run, since it uses the presenter. handleScoreResponse turns the response code and request type
 * into a toast, a session-error flow or dismissal.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ScorePresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.HashMap;

/**
 * 阅读页面对书籍进行评分
 */
public class ReaderBottomBarScoring extends android.support.v4.app.DialogFragment
implements RatingBar.OnRatingBarChangeListener {
	private String contentId;
	private Dialog progressDialog;
	private View ratingView;
	private RatingBar ratingBar;
	/**
	 * Whole stars from the rating bar; stays 0 if the user never moves it, and 0 is then sent as
	 * the mark.
	 */
	int score;
	Context context;
	private ScorePresenter scorePresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		contentId = getArguments().getString("CONTENT_ID_TAG");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Created at construction, before onCreateDialog hands it to ScorePresenter.
	 */
	Handler handler = new ScoringHandler(this);

	/**
	 * 显示进度框
	 */
	final void showProgressDialog() {
		progressDialog = LoadingDialog.showDialog(context, "",
				getString(R.string.boutique_reserve_progress_info),
				true, true, false);
		// Made non-cancelable after creation, whatever flags were passed to showDialog, so it
		// stays up until dismissProgressDialog runs.
		progressDialog.setCancelable(false);
	}

	/**
	 * 消失进度框
	 */
	private void dismissProgressDialog() {
		// Dismisses only a dialog that is showing but always drops the reference, so a second call
		// does nothing.
		if (progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * 初始化对话框
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ratingView = LayoutInflater.from(context).inflate(
				R.layout.reader_bottombar_ratingbar_scoring, null);
		ratingBar = (RatingBar) ratingView
				.findViewById(R.id.bookabstract_score_ratingbar);
		ratingBar.setOnRatingBarChangeListener(this);

		// The dialog is built in onCreateDialog, and the presenter shares the handler field, so results
		// arrive through ScoringHandler.
		ReaderDialog dialog = new ReaderDialog(context,0,2);
		dialog.setCustomContent(ratingView)
		.setOkButton(R.string.button_confirm,new ScoringConfirmListener(this, dialog))
		.setCancelButton(R.string.button_cancel, new ScoringCancelListener(this, dialog));

		scorePresenter = new ScorePresenter(context, handler);

		return dialog;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast truncates a half star: a rating of 3.5 becomes 3.
		score = (int) ratingBar.getRating();
	}

	/**
	 * 发起打分评论请求
	 */
	final void submitScore() {
		// The bundle carries contentId, the int mark and a header map with the encoded msisdn
		// under x-obletec-msisdn; a null contentId here means onCreate found no CONTENT_ID_TAG
		// argument.
		Bundle params = new Bundle();
		params.putString("contentId", contentId);
		params.putInt("mark", score);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn",
				LoginModel.getEncodedMsisdn());
		params.putSerializable("hesders", headers);
		scorePresenter.sendRequestWithBundle(params);
	}

	/**
	 * 处理打分请求返回结果
	 *
	 * @param code
	 * 			 错误码
	 * @param type
	 * 			 处理不同的请求
	 * @param data
	 * 			 返回数据
	 */
	public boolean handleScoreResponse(String code, int type, ResponseData data) {
		// Type 0 returns at once and leaves the progress dialog as it is; every other path also
		// ends by returning true.
		if (type == 0) {
			return true;
		}
		// A null code only closes the progress dialog; the rating dialog stays open.
		if (code == null) {
			dismissProgressDialog();

		} else if(code.equals("-1")||code.equalsIgnoreCase("7071")) {
			dismissProgressDialog();
			// The session-error flow starts only when dismissDialogsIfNeeded returns false; in
			// either case the rating dialog is not dismissed here.
			if (!ErrorDialogManager.dismissDialogsIfNeeded(context)) {
				ErrorDialogManager manager = new ErrorDialogManager(context);
				manager.handleSessionError(true, code, new ScoreErrorCallback(this));
			}
		} else if(code.equals("-2")) {
			dismissProgressDialog();
			Toast.makeText(context, AppConfig.getServerResponseMessage(code),
					Toast.LENGTH_SHORT).show();
			dismiss();
		} else if (type == 65) {
			dismissProgressDialog();
			// For codes "0" and "7102", null data ends handling here with no toast and the dialog
			// left open; otherwise the response's result is cleared first.
			if (code.equalsIgnoreCase("0")||code.equalsIgnoreCase("7102")) {
				if(data == null)
					return true;
				if(data != null)
					data.clearResult();
			}
			// Codes "0", "7101" and "7102" each show their own toast and close the dialog; any
			// other code shows the server's message and leaves the dialog open.
			if (code.equalsIgnoreCase("0")) {
				Toast.makeText(context, R.string.bookabstract_mark_success,
						Toast.LENGTH_SHORT).show();
				dismiss();
			} else if (code.equalsIgnoreCase("7101")) {
				Toast.makeText(context, R.string.bookabstract_marked_fen,
						Toast.LENGTH_SHORT).show();
				dismiss();
			} else if(code.equalsIgnoreCase("7102")){
				Toast.makeText(context, context.getString(R.string.score_7102), Toast.LENGTH_SHORT).show();
				dismiss();
			} else {
				Toast.makeText(context, AppConfig.getServerResponseMessage(code),
						Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	public final String scoringOkKey = "scoringok";
	public final String scoringOtherKey = "scoringother";

	@Override
	public void dismiss() {
		// The confirm button already closed the dialog, and with it this fragment.
		if (isAdded())
			super.dismiss();
	}

	/**
	 * This is the only factory that stores CONTENT_ID_TAG in the arguments, which onCreate then reads.
	 */
	public static ReaderBottomBarScoring newInstance(String contentId) {
		ReaderBottomBarScoring dialog = new ReaderBottomBarScoring();

		Bundle bundle = new Bundle();
		bundle.putString("CONTENT_ID_TAG", contentId);
		dialog.setArguments(bundle);
		return dialog;
	}
}
