/*
 * Change-password screen: the login name comes from the intent and is shown read-only, and the
 * save button's SaveClickListener leads to submitModify. That method validates the old, new and
 * repeated passwords in order, clearing fields on each failure. It then encrypts the old and new
 * passwords through LoginModel and sends them with ModifyPasswordPresenter. Replies go to the
 * ModifyPasswordHandler built in the constructor.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

/**
 * 修改密码
 */
public class WlanModifyPassword extends CMActivity {
	private final String logTag = "WlanModifyPassword";
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static WlanModifyPassword instance;
	/**
	 * Created in the constructor, so it exists before onCreate; submitModify sends message 777 to
	 * it and hands it to the presenter.
	 */
	Handler handler;
	private Dialog waitDialog = null;
	/**
	 * Plain new password, stored only once a request has been sent.
	 */
	String newPassword;
	/**
	 * Reset to false before each request is sent.
	 */
	boolean passwordChanging = false;
	/**
	 * 0 after construction and after onDestroy, 1 once onCreate has run.
	 */
	private int activityState;
	
	private EditTextWithDel loginNoInput = null;
	
	EditTextWithDel oldPasswordInput = null;
	EditTextWithDel newPasswordInput = null;
	EditTextWithDel againPasswordInput = null;
	
	private Button saveButton = null;
	
	/**
	 * One watcher per password field, each built on its own input.
	 */
	private PasswordWatcher oldPasswordWatcher = null;
	private PasswordWatcher newPasswordWatcher = null;
	private PasswordWatcher againPasswordWatcher = null;
	
	private ModifyPasswordPresenter modifyPresenter;

	public WlanModifyPassword() {
		super();
		this.activityState = 0;
		this.handler = new ModifyPasswordHandler(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.wlan_modify_password);
		WlanModifyPassword.instance = this;
		this.activityState = 1;
		
		
		// The views must exist before loadLoginName fills the login field.
		this.initViews();
	
		
	
		this.loadLoginName();
	}
	
	
	@Override
	protected void onResume()
	{
	   super.onResume();
	}
	@Override
    public void onDestroy() {
		super.onDestroy();
		WlanModifyPassword.instance = null;
		this.activityState = 0;
			
		this.loginNoInput = null;
		this.oldPasswordInput = null;
		this.newPasswordInput = null;
		this.againPasswordInput = null;
		this.oldPasswordWatcher = null;
		this.newPasswordWatcher = null;
		this.againPasswordWatcher = null;
 		
        dismissWaitDialog();
        
        if(null != this.saveButton) {
        	this.saveButton.setBackgroundDrawable(null);
        	this.saveButton = null;
        }

		if(null != modifyPresenter)
		{
		    modifyPresenter.release();
		    modifyPresenter = null;
		}
	}

	private void initViews() {
		
		this.loginNoInput = (EditTextWithDel)this.findViewById(R.id.loginNoET);
		this.loginNoInput.setDrawables(null, null, null, null, false);
		
		this.oldPasswordInput = (EditTextWithDel)this.findViewById(R.id.oldPasswordET);
		this.oldPasswordInput.setDrawables(null, null, null, null, false);
		
		this.newPasswordInput = (EditTextWithDel)this.findViewById(R.id.newPasswordET);
		this.newPasswordInput.setDrawables(null, null, null, null, false);
		
		this.againPasswordInput = (EditTextWithDel)this.findViewById(R.id.againPasswordET);
		this.againPasswordInput.setDrawables(null, null, null, null, false);
		
		// The same dimension is used for left and right padding on all three password fields.
		this.oldPasswordInput.setPadding((int)this.getResources().getDimension(R.dimen.EditText_Padding_Left_New),
				0,
				(int)this.getResources().getDimension(R.dimen.EditText_Padding_Left_New),
				0);

		this.newPasswordInput.setPadding((int)this.getResources().getDimension(R.dimen.EditText_Padding_Left_New),
				0,
				(int)this.getResources().getDimension(R.dimen.EditText_Padding_Left_New),
				0);

		this.againPasswordInput.setPadding((int)this.getResources().getDimension(R.dimen.EditText_Padding_Left_New),
				0,
				(int)this.getResources().getDimension(R.dimen.EditText_Padding_Left_New),
				0);
		
		this.oldPasswordWatcher = new PasswordWatcher(this.oldPasswordInput);
		this.newPasswordWatcher = new PasswordWatcher(this.newPasswordInput);
		this.againPasswordWatcher = new PasswordWatcher(this.againPasswordInput);
		
		this.oldPasswordInput.addTextChangedListener(this.oldPasswordWatcher);
		this.newPasswordInput.addTextChangedListener(this.newPasswordWatcher);
		this.againPasswordInput.addTextChangedListener(this.againPasswordWatcher);
		
		this.saveButton = (Button)this.findViewById(R.id.savePasswordBut);
		this.saveButton.setOnClickListener(new SaveClickListener(this));
	}

	private void loadLoginName() {
		
		AppSettings.init(this);
		// A NullPointerException while reading the name is logged and the field is left unfilled.
		try{
			String userName = this.getIntent().getStringExtra("name");
			this.loginNoInput.setText(userName);
		} catch(NullPointerException npe) {
			Logger.warn(logTag, "we met NullPointerException when we get 'name' from other page, " +
					"so the text on the view probably be blank!");
		}
 
		// Not focusable, so the login name cannot be edited.
		this.loginNoInput.setFocusable(false); 
	}

   
	
	final void submitModify() {
		// Checks run old, new, repeated, then equality, and each failure clears the other fields.
		// For example, a 3-character old password fails the 4-character minimum and clears the new
		// and repeated fields too; the check itself clears the old one.
		String oldPassword = this.oldPasswordInput.getText().toString().trim();
		if(!this.checkOldPassword(oldPassword, this.oldPasswordInput)) {
				
			this.againPasswordInput.setText("");
			this.newPasswordInput.setText("");
			
			return;
		}
		
		String newPassword = this.newPasswordInput.getText().toString().trim();
		if(!this.checkNewPassword(newPassword, this.newPasswordInput)) {
			this.againPasswordInput.setText("");
			return;
		}

		String againPassword = this.againPasswordInput.getText().toString().trim();
		if(!this.checkNewPassword(againPassword, this.againPasswordInput)) {
			this.newPasswordInput.setText("");
			return;
		}
		// Once both pass the length checks, a mismatch clears both new fields and puts focus back
		// on the new one.
		if(!(newPassword.equals(againPassword)))
		{
			Toast.makeText(this, this.getString(R.string.error_check_againPassword), Toast.LENGTH_LONG).show();
			this.newPasswordInput.setText("");
			this.newPasswordInput.requestFocus();
			this.againPasswordInput.setText("");
			return;
		}
		else {
		    // Show wait dialog UI feedback
            handler.sendEmptyMessage(777);
			
			// Modify password operation should not be performed if no internet connection is available
			if (!NetworkManager.getInstance().isNetworkAvailable()) {
				// Without network only a toast is shown; message 777 has already been sent.
				Toast.makeText(this,
						R.string.network_error_hint,
						Toast.LENGTH_LONG).show();
			} else {
				
				passwordChanging = false;
				
				modifyPresenter = new ModifyPasswordPresenter(this, handler);
				Bundle resultBundle = new Bundle();
				// Both passwords go into the bundle only after LoginModel encrypts them; the
				// answer entry is explicitly null.
				resultBundle.putString("oldPassword", LoginModel.getInstance(this).encryptPassword(oldPassword));
				resultBundle.putString("newPassword", LoginModel.getInstance(this).encryptPassword(newPassword));
				resultBundle.putString("answer", null);
				modifyPresenter.sendRequest(resultBundle);

				// Stored after sendRequest returns; the no-network path keeps the earlier value.
				this.newPassword = newPassword;
			}
		}

	}

 
  
   
	
	/**
	 * Trims, then rejects an empty value or a length outside 6 to 14, each with its own toast,
	 * clearing the field and making it focusable; for example, 5 characters fails, 6 or 14 pass,
	 * and 15 fails.
	 */
	private boolean checkNewPassword(String password, EditText passwordInput)
	{
		String tempPassword = password.trim();
		// A value that is empty after trimming counts as missing.
		if(tempPassword != null && !"".equals(tempPassword))
		{
			// check length
			if(tempPassword.length() < 6)
			{
				Toast.makeText(this, R.string.wlan_error_message_password_length_less_than_six, Toast.LENGTH_LONG).show();
				passwordInput.setText("");
				passwordInput.setFocusable(true);
				return false;
			}
			
			if(tempPassword.length() > 14)
			{
				Toast.makeText(this,
						R.string.wlan_error_message_password_length_more_than_fourteen,
						Toast.LENGTH_LONG).show();
				passwordInput.setText("");
				passwordInput.setFocusable(true);
				return false;
			}
		}
		else
		{
			Toast.makeText(this, 
			  R.string.wlan_modify_password_empty,
					Toast.LENGTH_LONG).show();
			passwordInput.setText("");
			passwordInput.setFocusable(true);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same rules as checkNewPassword with a lower limit of 4: lengths 4 to 14 pass, so a
	 * 4-character old password is accepted even though it would fail as a new one.
	 */
	private boolean checkOldPassword(String password, EditText passwordInput)
	{
		String tempPassword = password.trim();
		if(tempPassword != null && !"".equals(tempPassword))
		{
			// check length
			if(tempPassword.length() < 4)
			{
				Toast.makeText(this, R.string.wlan_error_message_password_length_less_than_four, Toast.LENGTH_LONG).show();
				passwordInput.setText("");
				passwordInput.setFocusable(true);
				return false;
			}
			
			if(tempPassword.length() > 14)
			{
				Toast.makeText(this,
						R.string.wlan_error_message_password_length_more_than_fourteen,
						Toast.LENGTH_LONG).show();
				passwordInput.setText("");
				passwordInput.setFocusable(true);
				return false;
			}
		}
		else
		{
			Toast.makeText(this, 
			  R.string.wlan_modify_password_empty,
					Toast.LENGTH_LONG).show();
			passwordInput.setText("");
			passwordInput.setFocusable(true);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Back finishes the screen and Menu is consumed with no action; other keys go to super.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnflag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			returnflag = super.onKeyDown(keyCode, event);
			break;
		}
		return returnflag;
		
	}

	final void showWaitDialog() {
		// The dialog is kept so dismissWaitDialog can close it; its text is the wlan_registering
		// string.
		this.waitDialog = LoadingDialog.showDialog(this, "", "" + this.getString(R.string.wlan_registering), true, false, false);
	}

	final void dismissWaitDialog() {
		// Nulls the field after dismissing, so extra calls, such as the one in onDestroy, do
		// nothing.
		if(null != this.waitDialog) {
			this.waitDialog.dismiss();
			this.waitDialog = null;
		}
	}
	
}
