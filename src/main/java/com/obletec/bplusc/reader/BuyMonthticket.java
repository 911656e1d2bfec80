/*
 * Activity that shows a monthly ticket price and sends a ticket request for one content item.
 * onCreate keeps a single live instance in a static field, reads the content id, ticket code and
 * price text from the Intent, and binds the buy button to a separate click listener. requestTicket
 * sends the request through MonthTicketPresenter with resultHandler. handleResult turns each
 * response code into a dialog, toast, follow-up request or closing of the screen. showProgress and
 * dismissDialog share the progressDialog field.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.MonthTicketPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

public class BuyMonthticket extends CMActivity {
	private final String TAG = "BuyMonthticket";

	private final String LOG_TAG = "BuyMonthticket";

	private Handler resultHandler = new TicketResultHandler(this);

	LoginCallback2 loginCallback = new BuyTicketLoginCallback(this);

	private String contentId;

	String ticketCode;

	private String priceDesc;

	private Button buyButton;

	private Dialog progressDialog;

	private MonthlyTicketInfo ticketInfo;

	/**
	 * At most one instance is referenced here; each new onCreate finishes the previous one.
	 */
	private static BuyMonthticket instance;

	/**
	 * 1 from onCreate until onDestroy, 0 otherwise.
	 */
	private int activeState = 0;

	private final int ticketType = 0;

	private int status = 2;

	private ErrorDialogManager couponDialog;
	
	/**
	 * Set by onActivityResult for request code 0 with result codes 1, 2 or 3.
	 */
	boolean ticketSubmitted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_monthticket);
		
		// Finishing the older screen keeps only one of these screens open.
		if (instance != null && instance != this) {
			instance.finish();
			instance = null;
		}
		instance = this;
		activeState = 1;
		// 获取从上一Activity中传递过来的ContentId参数
		initData();
		// 初始化界面
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activeState = 0;
		instance = null;
	}

	private void initData() {
		Intent intent = this.getIntent();
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		ticketCode = intent.getStringExtra("TICKETCODE");
		Logger.log(TAG, "initData(), mTicketCode = " + ticketCode);
		// A missing or empty code shows the network error toast and finishes; finish only
		// schedules the close, so onCreate still goes on to initView.
		if (ticketCode == null || "".equals(ticketCode)) {
			Toast.makeText(BuyMonthticket.this,
					R.string.network_error_hint, Toast.LENGTH_LONG)
					.show();
			finish();
		}
		priceDesc = intent.getStringExtra("PRICEDESC");
	}

	private void initView() {
		TextView priceInfo = (TextView) this.findViewById(R.id.price_info);
		buyButton = (Button) this.findViewById(R.id.buy_monthticket_btn);
		this.setTitleBarText(getString(R.string.buy_monthticket_title));
		priceInfo.setText(priceDesc);
		buyButton.setText(R.string.buy_monthticket_buy);
		buyButton.setOnClickListener(buyClickListener);
	}

	/**
	 * Built with the other fields before onCreate runs, so it is ready when initView attaches it.
	 */
	private View.OnClickListener buyClickListener = new BuyButtonClickListener(this);

	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       // Results 1, 2 and 3 for request code 0 all mark the ticket as submitted; other results
	       // leave the flag unchanged.
	       if (requestCode == 0) {
	           if (resultCode == 2) {
	        	   ticketSubmitted = true;
	           } else if (resultCode == 3 || resultCode == 1) {
	        	   ticketSubmitted = true;
	           }
	       }
	   }

	private void showCouponDialog() {
		// ChapterViewHolder serves as the dialog here; its window is stretched to full width
		// before it is shown.
		ChapterViewHolder couponDialog = new ChapterViewHolder(this);
		couponDialog.setCallback(new CouponDialogListener(this, couponDialog));
		couponDialog.setTitleText(this.getResources().getString(
				R.string.book_coupon_notenough));
		couponDialog.setTipsText(this.getResources().getString(
				R.string.buy_monthticket_remind));
		couponDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		couponDialog.show();
	}

	/**
	 * Request 0 is ignored. The codes -1, 7071, -2 and 7187 are checked before the request id, so
	 * they apply to any other request, and the remaining branches apply only to request 15. It
	 * returns true on every path. With a null responseCode on request 15 no branch matches, and
	 * the progress dialog stays open.
	 */
	public boolean handleResult(String responseCode, int request, ResponseData response) {
		if (request == 0) {
			return true;
		}

		if (responseCode != null && (responseCode.equalsIgnoreCase("-1") || responseCode.equalsIgnoreCase("7071"))) {
			dismissDialog();
			// A session error dialog is built only when dismissDialogsIfNeeded returns false.
			if (!ErrorDialogManager.dismissDialogsIfNeeded(this)) {
				new ErrorDialogManager(this).handleSessionError(true, responseCode,
						new SessionErrorListener(this));
			}
		} else if (responseCode != null && responseCode.equals("-2")) {
			dismissDialog();
			Toast.makeText(this,
					AppConfig.getServerResponseMessage(responseCode),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if("7187".equals(responseCode)){
			dismissDialog();
			LoginDialogs.showDefaultWarning(this);
		} else if(request == 15){
			if (responseCode != null && responseCode.equalsIgnoreCase("7114")) {
				dismissDialog();
				this.showCouponDialog();
			} else if (responseCode != null && responseCode.equalsIgnoreCase("0")) {
				dismissDialog();
				try {
					if (response == null) {
						dismissDialog();
						Toast.makeText(this, R.string.network_error_hint,
								Toast.LENGTH_LONG).show();
					} else {
						ticketInfo = ResponseParser.getInstance().parseTicketResult(
								response);
						if (ticketInfo == null) {
							dismissDialog();
							Toast.makeText(this, R.string.network_error_hint,
									Toast.LENGTH_LONG).show();
						} else {
							Logger.log("BuyMonthticket",
									"handleResult(int request),getContentId = "
											+ ticketInfo.getContentId());
							Logger.log("BuyMonthticket",
									"handleResult(int request),getMonthlyTicketValue = "
											+ ticketInfo.getMonthlyTicketValue());
							Logger.log("BuyMonthticket",
									"handleResult(int request),getRankValue = "
											+ ticketInfo.getRankValue());
							Toast.makeText(
									this,
									R.string.submit_minthly_ticket_successed,
									Toast.LENGTH_LONG).show();

							setResult(527);

							finish();
						}
					}
				} catch (Exception e) {
					couponDialog = new ErrorDialogManager(this);
					couponDialog.showRetryPrompt(false);
					e.printStackTrace();
					dismissDialog();
				}
			} else if (responseCode != null && responseCode.equalsIgnoreCase("7107")) {
				// On 7107 the response carries a new ticket code; the request is sent again with
				// type 2 and that code, and the progress dialog is left open for it.
				try {
					if (response == null) {
						dismissDialog();
						Toast.makeText(this, R.string.network_error_hint,
								Toast.LENGTH_LONG).show();
					} else {
						ticketInfo = ResponseParser.getInstance().parseTicketCodeResult(
								response);
						if (ticketInfo == null) {
							dismissDialog();
							Toast.makeText(this, R.string.network_error_hint,
									Toast.LENGTH_LONG).show();
						} else {
							if (ticketInfo != null) {
								ticketCode = ticketInfo.getTicketCode();
								requestTicket(2, ticketCode);
							}
						}
					}
				} catch (Exception e) {
					dismissDialog();
					e.printStackTrace();
				}
			} else if (responseCode != null && !responseCode.equalsIgnoreCase("0")) {
				dismissDialog();
				Toast.makeText(this,
						AppConfig.getServerResponseMessage(responseCode),
						Toast.LENGTH_LONG).show();
				if (responseCode.equalsIgnoreCase("7111")
						|| responseCode.equalsIgnoreCase("2049")) {
					finish();
				}
			}
		}
		return true;
	}

	/**
	 * Nulls the reference after dismissing, so further calls, as several branches above make, have
	 * no effect.
	 */
	private void dismissDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The dialog can't be cancelled by the user, so it stays until dismissDialog runs.
	 */
	final void showProgress() {
		progressDialog = LoadingDialog.showDialog(this, "",
				this.getString(R.string.boutique_reserve_progress_info),
				true, true, false);
		progressDialog.setCancelable(false);
	}

	/**
	 * The caller chooses type and code, while verifyCode and needSubVC are always sent as null.
	 */
	final void requestTicket(int type, String code) {
		AbsPresenter p = new MonthTicketPresenter(this, resultHandler);
		Bundle b = new Bundle();
		b.putString("contentId", contentId);
		b.putInt("type", type);
		b.putString("ticketCode", code);
		b.putString("verifyCode", null);
		b.putString("needSubVC", null);
		p.sendRequest(b);
	}
}
