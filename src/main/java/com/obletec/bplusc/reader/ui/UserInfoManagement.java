/*
 * Shows the account settings screen for binding a phone number, binding a third-party number, and
 * setting or changing a password. onCreate either reopens the main screen, when that screen's
 * instance is missing, or inflates the layout and runs initViews. initViews decides from
 * LoginModel and AppSettings which rows appear, which are clickable and what the bind row says.
 * Click handling lives in separate listener classes given this activity; UnbindConfirmListener,
 * for one, writes isBound and bindPhoneTxt and calls reloadPersonalInfo. A result code of 5
 * records a newly bound number, and onDestroy releases views and the unbind controller.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.recentlyread.UnbindController;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户个人信息管理界面,该界面中实现绑定手机号、绑定第三方号码、
 * 解除绑定手机号
 */

public class UserInfoManagement extends CMActivity {  
    
    private RelativeLayout bindMyphoneLayout, bindPhoneLayout;
    private Drawable arrowDrawable;    
    private TextView bindMyphoneTxt;
    /**
     * Package-private so UnbindConfirmListener can relabel the row after unbinding.
     */
    TextView bindPhoneTxt;
    /**
     * Whether a phone counts as bound on this screen; written by initViews, onActivityResult and
     * UnbindConfirmListener.
     */
    boolean isBound = false;
    private RelativeLayout bindThirdNumberLayout;
    private TextView bindThirdNumberTxt;
    private RelativeLayout passwordSetLayout;
    private TextView passwordSetTxt;
    private RelativeLayout passwordModifyLayout;
    private TextView passwordModifyTxt;
    private String phoneNumber;
    /**
     * Holds the latest controller started by reloadPersonalInfo so onDestroy can release it.
     */
    private UnbindController recentlyReadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
 
        // The no-title feature must be requested before any content is set, hence before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);            
        super.onCreate(savedInstanceState);

        // Without the main screen's instance, this activity closes all tracked activities and
        // reopens the main screen instead of showing its own layout. initViews is skipped, so the
        // view fields stay null and onDestroy's null checks cover that case.
        if (LocalMainActivity.getInstance() == null){
            CMActivity.popAllActivity();
            Intent intent = new Intent(getApplicationContext(),
                LocalMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else{
            setContentView(R.layout.userinfo_management);
            initViews(); 
        }  
    }      
    
    private void initViews() {      
        
        // Prefers the drawable from ColorUtil and falls back to the app's own resource when that
        // returns null.
        arrowDrawable = ColorUtil.getDrawable(R.drawable.setting_plugin_arrow);
        if(arrowDrawable == null){
        arrowDrawable = getResources().getDrawable(R.drawable.setting_plugin_arrow);        
        }

        // Bounds must be set explicitly because setCompoundDrawables draws with the drawable's
        // current bounds. Screens up to 320 px wide get half size, below 720 two thirds, above 800
        // one and a half times, and 720 to 800 natural size. For example, a 24x24 arrow on a
        // 480-pixel-wide screen becomes 16x16; every row below shares this one drawable.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.widthPixels <= 320) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() / 2,
                arrowDrawable.getIntrinsicHeight() / 2);
        }
        else if (dm.widthPixels < 720) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 2 / 3,
                arrowDrawable.getIntrinsicHeight() * 2 / 3);
        }
        else if (dm.widthPixels > 800) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 3 / 2,
                arrowDrawable.getIntrinsicHeight() * 3 / 2);
        }
        else {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(),
                arrowDrawable.getIntrinsicHeight());
        }
        //绑定第三方号码
        bindThirdNumberLayout = (RelativeLayout)findViewById(R.id.bind_third_number_layout);
        bindThirdNumberLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));
        // bindThirdClick and the other listener fields are created during construction with this
        // activity, so they already exist when attached here.
        bindThirdNumberLayout.setOnClickListener(bindThirdClick);
        bindThirdNumberTxt = (TextView)findViewById(R.id.bind_third_number_txt);
        bindThirdNumberTxt.setCompoundDrawables(null, null, arrowDrawable, null);
        bindThirdNumberTxt.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        //绑定手机号码
        bindPhoneLayout = (RelativeLayout)findViewById(R.id.bind_phone_layout);
        bindPhoneLayout.setOnClickListener(bindPhoneClick);
        bindPhoneTxt = (TextView)findViewById(R.id.bind_phone_txt);
        bindPhoneTxt.setCompoundDrawables(null, null, arrowDrawable, null);
        bindPhoneTxt.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        //绑定自己的号码
        bindMyphoneLayout = (RelativeLayout)findViewById(R.id.bind_myphone_layout);
        bindMyphoneTxt = (TextView)findViewById(R.id.bind_myphone_txt);
        bindMyphoneTxt.setCompoundDrawables(null, null, arrowDrawable, null);
        bindMyphoneTxt.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        Logger.log("zh.d", "[UserInfoManagement] initView() LocalMainActivity.instance111() = "
                + LocalMainActivity.getInstance());
        String username = LoginModel.getInstance(this).getAuthUserName();     
        // In effect the row is clickable when no valid session exists or the stored user name is
        // exactly "0"; otherwise it is hidden.
        if(!LoginModel.hasValidSession() || (LoginModel.hasValidSession() && username != null && !"".equals(username) && "0".equals(username))){
            bindMyphoneLayout.setOnClickListener(bindMyphoneClick); 
        }
        else{
            bindMyphoneLayout.setVisibility(View.GONE);
        }
        //设置【手机解除绑定】的初始状态
        String password = LoginModel.getInstance(this).getAuthPassword();
        // A saved bind state lets the stored flag and phone number decide the label; otherwise the
        // state is derived from the stored login password. An empty password means unbound and
        // marks the state saved. A non-empty one counts as bound, is appended to the label and
        // leaves the state unsaved, so the next visit derives it again. None of these writes is
        // committed here.
        if (AppSettings.isBindStateSaved()) {
            if (AppSettings.isPhoneBound()) {//已绑定
                isBound = true;
                String strPhoneNumber = AppSettings.getBoundPhoneNumber();
                bindPhoneTxt.setText(this.getResources().getString(
                        R.string.unbind_phone)
                        + strPhoneNumber);    
            }
            else {
                isBound = false;
            }
        }
        else {
            if (password == null || "".equals(password)) {
                isBound = false;
                AppSettings.setBindStateSaved(true);
            }
            else {
                isBound = true;
                bindPhoneTxt.setText(this.getResources().getString(
                        R.string.unbind_phone)
                        + password);
                AppSettings.setBindStateSaved(false);
            }
        }     
        //设置密码功能开关的相关信息
        passwordSetLayout = (RelativeLayout)findViewById(R.id.password_set_layout);
        passwordSetLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_click_without_bottomline_bg));
        passwordSetTxt = (TextView)findViewById(R.id.password_set_txt);
        passwordSetTxt.setCompoundDrawables(null, null, arrowDrawable, null);
        // The set-password row is offered only to logged-in users of login type 3 with the
        // password feature enabled whose encoded MSISDN fails the mobile pattern; when it is
        // hidden, the third-number row's head background is reapplied.
        if(LoginModel.isLoggedIn() && 
            LoginModel.getInstanceOrCreate().getLoginType() == 3 &&
            !AppSettings.isPasswordFeatureDisabled() &&
            !this.isMobileNumber(LoginModel.getEncodedMsisdn())){
            passwordSetTxt.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
            passwordSetLayout.setOnClickListener(passwordSetClick);
        }else{
            bindThirdNumberLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));
            passwordSetLayout.setVisibility(View.GONE);
        }
        //修改密码
        passwordModifyLayout = (RelativeLayout)findViewById(R.id.password_modify_layout);
        passwordModifyLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));
        passwordModifyTxt = (TextView)findViewById(R.id.password_modify_txt);
        passwordModifyTxt.setCompoundDrawables(null, null, arrowDrawable, null);
        // Same conditions as the set-password row minus the mobile-number check, so a user whose
        // MSISDN matches the pattern can change a password but not set one.
        if(LoginModel.isLoggedIn() && 
            LoginModel.getInstanceOrCreate().getLoginType() == 3 &&
            !AppSettings.isPasswordFeatureDisabled()){
            passwordModifyTxt.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
            passwordModifyLayout.setOnClickListener(passwordModifyClick);
        }else{
            bindThirdNumberLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));
            passwordModifyLayout.setVisibility(View.GONE);
        }      
    }
    
    /**
     * 判断输入的用户名是否为手机号码
     */
    private boolean isMobileNumber(String userName){
        // Requires the whole string to be eleven digits: 13 plus any digit, 15 plus any digit but
        // 4, or 18 plus 0 or 5 to 9, then eight more digits. For example, "15012345678" matches
        // and "15412345678" does not.
        Pattern usernamePattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher matcher = usernamePattern.matcher(userName);
        if (matcher.matches()){
            return true;
        }
        return false;
    }
   
    /** 修改密码按钮监听器 */
    private View.OnClickListener passwordModifyClick = new PasswordModifyClickListener(this);

    /** 设置密码按钮监听器 */
    private View.OnClickListener passwordSetClick = new PasswordSetClickListener(this);
    
    /** 绑定第三方号码按钮监听器 */
    private View.OnClickListener bindThirdClick = new BindThirdClickListener(this);

    /** 绑定手机号码按钮监听器 */
    private View.OnClickListener bindPhoneClick = new BindPhoneClickListener(this);
    
    
    /** 绑定自己号码监听器 */
    private View.OnClickListener bindMyphoneClick = new BindMyphoneClickListener(this);
    
    /**
     * 重新加载个人信息
     */
    final void reloadPersonalInfo() {
        //发送广播
        Intent intentbroad = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.norvovik.client");
        // The broadcast carries showLoadingHint set to true for its receivers while the info
        // reloads.
        intentbroad.putExtra("showLoadingHint", true);
        sendBroadcast(intentbroad);  
        //重新加载个人信息
        recentlyReadManager = new UnbindController(UserInfoManagement.this);
        recentlyReadManager.startUnbind();
    }
    
    public void showUnbindDialog() {
        // The dialog's title area reuses the bookstore dialog layout with its checkbox row hidden,
        // carrying the unbind title and message.
        View titleView = LayoutInflater.from(this)
                .inflate(R.layout.bookstore_dialog, null);
        TextView dialogText = (TextView)titleView.findViewById(R.id.DialogText);        
        dialogText.setTextColor(ColorUtil.getColor(R.color.black));        
        ((TextView)titleView.findViewById(R.id.TitleText))
                .setText(R.string.unbind_phone_number_title);
        RelativeLayout dialogCheckboxRelLay = (RelativeLayout)titleView
                .findViewById(R.id.DialogLinearLayout_checkbox);
        dialogText.setText(this.getResources().getString(R.string.unbind_phone_number));    
        dialogCheckboxRelLay.setVisibility(View.GONE);
     // 显示“确定”“取消”两个按钮
        final ReaderDialog dialog = new ReaderDialog(this, 0, 2);
        dialog.setTitleView(titleView).setOkButton(R.string.button_confirm,
             new UnbindConfirmListener(this, dialog)).setCancelButton(
                R.string.button_cancel, new UnbindCancelListener(this, dialog));
        dialog.show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches children and backgrounds of each row and drops view references; the
        // controller's presenter is released last, just before super.onDestroy.
        if (bindPhoneLayout != null) {
            bindPhoneLayout.removeAllViews();
            bindPhoneLayout.setBackgroundDrawable(null);
            bindPhoneLayout = null;
        }
        if (bindMyphoneLayout != null) {
            bindMyphoneLayout.removeAllViews();
            bindMyphoneLayout.setBackgroundDrawable(null);
            bindMyphoneLayout = null;
        }
        if (bindPhoneTxt != null) {
            bindPhoneTxt = null;
        }
        if (bindMyphoneTxt != null) {
            bindMyphoneTxt = null;
        }
        if (arrowDrawable != null) {
            arrowDrawable = null;
        }
        if (bindThirdNumberLayout != null) {
            bindThirdNumberLayout.removeAllViews();
            bindThirdNumberLayout.setBackgroundDrawable(null);
            bindThirdNumberLayout = null;
        }
        if (bindThirdNumberTxt != null) {
            bindThirdNumberTxt = null;
        }
        if (passwordSetLayout != null) {
            passwordSetLayout.removeAllViews();
            passwordSetLayout.setBackgroundDrawable(null);
            passwordSetLayout = null;
        }
        if (passwordSetTxt != null) {
            passwordSetTxt = null;
        }
        if (passwordModifyLayout != null) {
            passwordModifyLayout.removeAllViews();
            passwordModifyLayout.setBackgroundDrawable(null);
            passwordModifyLayout = null;
        }
        if (passwordModifyTxt != null) {
            passwordModifyTxt = null;
        }
        if (recentlyReadManager != null) {
            recentlyReadManager.releasePresenter();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){        
        // Result code 5 is treated as a successful bind whatever the requestCode. The number from
        // the PAYMENTMUNSTR extra is shown on the row, then the number, bound flag and saved flag
        // are stored and committed together.
        if(resultCode == 5) {
            /*
             * 绑定手机号码成功后，将手机号码保存到本地
             */
            phoneNumber = intent.getStringExtra("PAYMENTMUNSTR");
            bindPhoneTxt.setText(this.getResources().getString(R.string.unbind_phone) + phoneNumber);
            isBound = true;       
            AppSettings.setBoundPhoneNumber(phoneNumber);
            AppSettings.setPhoneBound(isBound);     
            AppSettings.setBindStateSaved(true);     	     
            AppSettings.commit();
        }
        super.onActivityResult(requestCode,resultCode,intent);   
    }  
    

}
