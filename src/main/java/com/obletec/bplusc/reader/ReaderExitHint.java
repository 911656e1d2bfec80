/*
 * Runs the prompt shown when the user leaves a book, with mark, comment, continue and exit buttons
 * plus a quit checkbox, for the content id passed as CONTENT_ID_TAG. A static activeInstance keeps
 * only the newest prompt open: onCreate finishes any earlier one before registering itself.
 * Requests such as voteContent report through an ExitHintHandler built on this activity, and
 * handleResult dispatches results by request type to toasts, dialogs or finishing the prompt. The
 * back key is split across onKeyDown and onKeyUp so the prompt closes only on a press that began
 * here.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.VoteContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.manager.TicketManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

public class ReaderExitHint extends CMActivity {
	Context appContext;
	/**
	 * Shared across instances; set in onCreate and used by the back-key and type 69 paths to
	 * finish the prompt.
	 */
	static ReaderExitHint activeInstance = null;
	String contentId = null;
	private Dialog progressDialog = null;
	String ticketTitle;
	String ticketContent;
	private TextView titleText;
	private TextView markButton = null;
	private TextView commentButton = null;
	private Button exitButton;
	private Button continueButton;
	private TextView starText;
	private TextView commentIcon;
	private TextView quitCheckboxText = null;
	CheckBox quitCheckbox = null;
	/**
	 * Set by a back key-down in this activity and consumed by the matching key-up.
	 */
	private boolean exitRequested = false;
	TicketResult ticketResult;
	/**
	 * 1 from onCreate until onDestroy sets it back to 0.
	 */
	private int activityState = 0;
	String sourceTag ="read_book";
	private Handler handler = new ExitHintHandler(this);
	LoginCallback2 loginCallback = new ExitHintScoringTask(this);
	LoginCallback2 loginErrorCallback = new ExitHintBookstoreTask(this);

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		appContext = this.getApplicationContext();
		// Window features must be requested before setContentView or Android throws, so this order
		// is fixed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.readonline_hint_dialog);
		activityState = 1;
		// Finishes a prompt still open from an earlier launch, so at most one instance is
		// registered at a time.
		if (activeInstance != null) {
			activeInstance.finish();
			activeInstance = null;
		}
		activeInstance = this;
		readContentIdFromIntent();
		initViews();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityState = 0;
	}

	private void readContentIdFromIntent() {
		contentId = this.getIntent().getStringExtra("CONTENT_ID_TAG");
	}

	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout layout = (LinearLayout) findViewById(R.id.readonline_hint_layout);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		// The panel takes 80% of the display width, truncated to whole pixels: a 1080 px wide
		// screen gives 864.
		params.width = (int)(dm.widthPixels * 0.8);
		layout.setLayoutParams(params);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setTextColor(ColorUtil.getColor(R.color.Title_MainTitle_Text));
		starText = (TextView)findViewById(R.id.xingxing_text);
		starText.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.xingxing));
		markButton = (TextView)findViewById(R.id.mark_button);
		markButton.setTextColor(ColorUtil.getColor(R.color.Title_MainTitle_Text));
		markButton.setOnClickListener(new MarkClickListener(this));
		commentIcon = (TextView)findViewById(R.id.comment_text);
		commentIcon.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.comment_icon));
		commentButton = (TextView)findViewById(R.id.comment_button);
		commentButton.setTextColor(ColorUtil.getColor(R.color.Title_MainTitle_Text));
		commentButton.setOnClickListener(new CommentClickListener(this));
		continueButton = (Button)findViewById(R.id.continue_button);
		continueButton.setTextColor(ColorUtil.getColor(R.color.Title_MainTitle_Text));
		continueButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.btn_blue_style));
		continueButton.setOnClickListener(new ContinueClickListener(this));
		exitButton = (Button)findViewById(R.id.exit_button);
		exitButton.setTextColor(ColorUtil.getColor(R.color.show_quit_cancel_button_text_color));
		exitButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.button_background));
		exitButton.setOnClickListener(new ExitClickListener(this));
		quitCheckboxText = (TextView)findViewById(R.id.quit_checkbox_text);
		quitCheckboxText.setTextColor(ColorUtil.getColor(R.color.Title_MainTitle_Text));
		quitCheckboxText.setOnClickListener(new QuitTextClickListener(this));
		quitCheckbox = (CheckBox)findViewById(R.id.quit_checkbox);
		quitCheckbox.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.checkbox_style));
		quitCheckbox.setOnCheckedChangeListener(new QuitCheckChangeListener(this));
	}

	private void showNotEnoughTicketDialog() {
		// A new dialog is built on each call, and the same dialog object is handed to both the
		// confirm and cancel listeners.
		ReaderDialog dialog = new ReaderDialog(this,0,2);
		dialog.setTitleText(R.string.monthly_ticket_notenough).setOkButton(R.string.setting_alert_ok, new TicketConfirmListener(this, dialog))
		.setCancelButton(R.string.setting_alert_cancel, new TicketCancelListener(this, dialog)).show();

	}

	final void showProgressDialog() {
		// No progress dialog is shown when there is no live BookReader or it has no toolsBar; the
		// last showDialog flag is false while that bar is visible and true otherwise.
		// dismissProgressDialog tolerates the null this leaves.
		if(BookReader.getInstance() == null){
			return;
		}

		if (BookReader.getInstance().toolsBar == null) {
			return;
		}

		if (BookReader.getInstance().toolsBar.getVisibility() == View.VISIBLE) {
			progressDialog = LoadingDialog.showDialog(this, "", getString(R.string.boutique_reserve_progress_info), true, true, false);
		} else {
			progressDialog = LoadingDialog.showDialog(this, "", getString(R.string.boutique_reserve_progress_info), true, true, true);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public boolean handleResult(String code, int type, ResponseData data) {
		if (type == 0) {
			return true;
		}

		// Session codes "-1" and "7071" are checked before any request type, so they take the
		// session-error flow for every type; that flow starts only if dismissDialogsIfNeeded
		// returns false.
		if (code != null && (code.equalsIgnoreCase("-1") || code.equalsIgnoreCase("7071"))) {
			if((progressDialog != null) && (progressDialog.isShowing())) {
				dismissProgressDialog();
			}
			if (!ErrorDialogManager.dismissDialogsIfNeeded(this)) {
				ErrorDialogManager manager = new ErrorDialogManager(this);
				manager.handleSessionError(true, code, new ExitHintErrorCallback(this, type));
			}
		} else if("7187".equals(code)){
			dismissProgressDialog();
			LoginDialogs.showDefaultWarning(appContext);
		} else if(type == 7) {
			//拦截送花结果
			if((progressDialog != null) && (progressDialog.isShowing())) {
				dismissProgressDialog();
			}
			// For type 7 any code other than "0", including null, shows the server message.
			if(!"0".equalsIgnoreCase(code)) {
				Toast.makeText(this, AppConfig.getServerResponseMessage(code),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.uilit_send_flower) + getString(R.string.success), Toast.LENGTH_SHORT).show();
			}
		} else if (type == 15) {
			Logger.d("ReaderExitHint", "request = 15");
			Logger.d("ReaderExitHint", "status  = " + code);
			dismissProgressDialog();
			// Any non-null code other than "0" or "7107" is shown as the server's failure message.
			if (code != null && (!code.equalsIgnoreCase("0") && !code.equalsIgnoreCase("7107"))) {
				//提示订购失败
				Toast.makeText(this, AppConfig.getServerResponseMessage(code),
						Toast.LENGTH_LONG).show();
			} else {
				if (code != null && code.equalsIgnoreCase("0")) {
					//提示订购成功
					if (data == null) {
						Toast.makeText(this, R.string.network_error_hint,
								Toast.LENGTH_LONG).show();
					} else {
						//对包月票订购结果进行解析、分析和处理
						ticketResult = TicketManager.getInstance().submitTicket(data);
						if (ticketResult == null) {
							Toast.makeText(this, R.string.network_error_hint,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this,R.string.submit_minthly_ticket_successed,
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (code != null && code.equalsIgnoreCase("7107")) {
					try {
						if(data==null){
							Toast.makeText(this, R.string.network_error_hint,
									Toast.LENGTH_LONG).show();
						} else {
							//包月票不足，提示用户进行包月票订购
							ticketResult = TicketManager.getInstance().submitTicketWithCheck(data);
							if (ticketResult == null) {
								Toast.makeText(this, R.string.network_error_hint,
										Toast.LENGTH_LONG).show();
							}else{
								if (ticketResult != null) {
									ticketTitle = ticketResult.getTicketTitle();
									ticketContent = ticketResult.getTicketContent();
								}
								showNotEnoughTicketDialog();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (type == 69) {
			dismissProgressDialog();
			if ("0".equalsIgnoreCase(code)) {
				Toast.makeText(this, this.getString(R.string.magazine_reserveupdate_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, AppConfig.getServerResponseMessage(code),
						Toast.LENGTH_LONG).show();
			}
			activeInstance.finish();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down and only arms exitRequested; Menu is swallowed; every other
		// key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitRequested = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			// Finishing only when exitRequested is set ignores a back key-up whose key-down this
			// activity never saw.
			if (exitRequested) {
				exitRequested = false;
				activeInstance.finish();
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	/**
	 * 发起点赞请求
	 */
	final void voteContent() {
		// A new presenter is built for each vote and reports through the shared handler field.
		AbsPresenter presenter = new VoteContentPresenter(this, handler);
		Bundle params = new Bundle();
		params.putString("contentID", contentId);
		params.putString("vote", "1");
		presenter.sendRequestWithBundle(params);
	}
}
