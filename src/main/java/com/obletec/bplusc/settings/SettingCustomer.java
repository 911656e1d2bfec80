/*
 * Activity for the settings menu, with rows for user info, privacy, system, plugins, help,
 * feedback and about, plus a login or logout button. onCreate sets up AppSettings and the layout,
 * initResources loads drawables and counts visits, and initViews binds help, feedback, about and
 * login. onResume then runs refreshTheme, which reloads and resizes every icon and binds all seven
 * rows. Leaving through the back key or back click finishes the activity and, when a session is
 * valid, reloads the personal page in LocalMainActivity; onDestroy drops view and drawable
 * references.
 */
package com.obletec.bplusc.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

public class SettingCustomer extends CMActivity {
	private LinearLayout rootLayout;

	private RelativeLayout userInfoLayout;

	private TextView userInfoText;

	private RelativeLayout privateLayout;

	private TextView privateText;

	private RelativeLayout systemLayout;

	private TextView systemText;

	private RelativeLayout pluginLayout;

	TextView pluginText;

	ImageView pluginNewIcon;

	private RelativeLayout helpLayout;

	private TextView helpText;

	private RelativeLayout feedbackLayout;

	private TextView feedbackText;

	private RelativeLayout aboutLayout;

	private TextView aboutText;

	private UpdateSettingPopup settingMenu;

	Drawable arrowIcon;

	private Drawable userInfoIcon;

	private Drawable privateIcon;

	private Drawable systemIcon;

	Drawable pluginIcon;

	private Drawable helpIcon;

	private Drawable feedbackIcon;

	private Drawable aboutIcon;

	private Drawable newPluginIcon;

	private Button loginButton;

	private Button dialogButton;

	public static int defaultValue = 100;

	private static SettingCustomer instance;

	private RelativeLayout emptyLayout;

	private TextView emptyText;

	private LoadingDialog progressView;

	/**
	 * Set to 1 once onCreate has finished its setup.
	 */
	private int step = 0;

	public static SettingCustomer getInstance() {
		return instance;
	}

	private int savedMode;

	private int currentMode;

	private boolean initialMode;

	private boolean modeChanged;

	private boolean backPressed = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// AppSettings is set up before initResources reads the show count and user id from it.
		AppSettings.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_custom_new);
		initResources();
		initViews();
		step = 1;
	}

	private void initResources() {
		// 加载必要的帐号信息
		loadAccountId();
		// The show count grows by one per creation and is saved only while below 3, so it stops at
		// 3: 0 becomes 1, 2 becomes 3, and 3 stays 3 with no save.
		int count = AppSettings.getShowCount();
		if (count < 3) {
			count++;
			AppSettings.setShowCount(count);
			AppSettings.save();
		}

		arrowIcon = ColorUtil.getDrawable(R.drawable.setting_plugin_arrow);
		// ColorUtil may yield null for this drawable, so the app's own resource is the fallback
		// and setBounds below has an object to work on.
		if (arrowIcon == null) {
			arrowIcon = getResources().getDrawable(R.drawable.setting_plugin_arrow);
		}
		userInfoIcon = ColorUtil.getDrawable(R.drawable.user_info_image);
		privateIcon = ColorUtil.getDrawable(R.drawable.private_setting_image);
		systemIcon = ColorUtil.getDrawable(R.drawable.system_setting_image);
		pluginIcon = ColorUtil.getDrawable(R.drawable.plug_manage_image);
		helpIcon = ColorUtil.getDrawable(R.drawable.help_page_image);
		feedbackIcon = ColorUtil.getDrawable(R.drawable.feedback_image);
		aboutIcon = ColorUtil.getDrawable(R.drawable.about_image);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Only a screen reporting exactly 1440 by 2392 pixels gets the arrow at twice its
		// intrinsic size, so 24 by 24 becomes 48 by 48; refreshTheme sets these bounds again on
		// resume.
		if (metrics.heightPixels == 2392 && metrics.widthPixels == 1440) {
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth() * 2, arrowIcon.getIntrinsicHeight() * 2);
		} else {
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
		}
		newPluginIcon = ColorUtil.getDrawable(R.drawable.new_plugin_icon);
		if (newPluginIcon == null) {
			newPluginIcon = getResources().getDrawable(R.drawable.new_plugin_icon);
		}
		// setCompoundDrawables draws each drawable at its existing bounds, so every drawable
		// handed to it needs setBounds first.
		newPluginIcon.setBounds(0, 0, newPluginIcon.getIntrinsicWidth(), newPluginIcon.getIntrinsicHeight());
		// The popup is built once per activity instance, and an existing menu is kept.
		if (settingMenu == null) {
			settingMenu = new UpdateSettingPopup(SettingCustomer.this);
		}
	}

	// 加载必要的帐号信息
	private void loadAccountId() {
		accountId = AppSettings.getUserId();
	}

	private void initViews() {
		// Both flags still hold their default false here, so modeChanged starts equal to
		// initialMode.
		modeChanged = initialMode;
		// Only help, feedback, about and login are bound here; the user info, privacy, system and
		// plugin rows are first bound by refreshTheme in onResume.
		initHelp();
		initFeedback();
		initAbout();
		initLogin();
		// rootLayout must be found here, because refreshTheme in onResume sets its background
		// straight away.
		rootLayout = (LinearLayout) findViewById(R.id.setting_customer_layout);
	}

	@Override
	protected void onResume() {
		// Running refreshTheme on every resume rebuilds icons, colours and the login label, so
		// changes made on other screens show when this one returns.
		refreshTheme();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initUserInfo() {
		userInfoLayout = (RelativeLayout) findViewById(R.id.userinfo_layout);
		userInfoText = (TextView) findViewById(R.id.userinfo_txt);
		userInfoText.setCompoundDrawables(userInfoIcon, null, arrowIcon, null);
		userInfoLayout.setOnClickListener(userInfoListener);
		userInfoText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
	}

	private void initPrivate() {
		privateLayout = (RelativeLayout) findViewById(R.id.private_setting_layout);
		privateText = (TextView) findViewById(R.id.private_setting_txt);
		privateText.setCompoundDrawables(privateIcon, null, arrowIcon, null);
		privateLayout.setOnClickListener(privateListener);
		privateText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
	}

	private void initSystem() {
		systemLayout = (RelativeLayout) findViewById(R.id.system_setting_layout);
		systemLayout.setOnClickListener(systemListener);
		systemText = (TextView) findViewById(R.id.system_setting_txt);
		systemText.setCompoundDrawables(systemIcon, null, arrowIcon, null);
		systemText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
	}

	private void initPlugin() {
		pluginLayout = (RelativeLayout) findViewById(R.id.plugin_layout);
		pluginLayout.setOnClickListener(pluginListener);
		pluginText = (TextView) findViewById(R.id.plugin_txt);
		pluginText.setCompoundDrawables(pluginIcon, null, arrowIcon, null);
		pluginNewIcon = (ImageView) findViewById(R.id.plugin_new_icon);
		// The new-plugin badge is filled and made visible only when AppSettings reports a new
		// plugin; otherwise the view keeps its layout state.
		if (AppSettings.hasNewPlugin()) {
			pluginNewIcon.setBackgroundDrawable(newPluginIcon);
			pluginNewIcon.setVisibility(View.VISIBLE);
			pluginText.setCompoundDrawables(pluginIcon, null, arrowIcon, null);
		}
		pluginText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
	}

	private void initHelp() {
		helpLayout = (RelativeLayout) findViewById(R.id.setting_customer_helppage);
		helpText = (TextView) findViewById(R.id.setting_customer_helppage_txt);
		helpText.setCompoundDrawables(helpIcon, null, arrowIcon, null);
		helpText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
		helpLayout.setOnClickListener(new HelpClickListener(this));

	}

	private void initFeedback() {
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_customer_user_feedbackt);
		feedbackText = (TextView) findViewById(R.id.setting_customer_user_feedbackt_txt);
		feedbackText.setCompoundDrawables(feedbackIcon, null, arrowIcon, null);
		feedbackText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
		feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
	}

	private void initAbout() {
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_customer_help_about);
		aboutText = (TextView) findViewById(R.id.setting_customer_help_about_txt);
		aboutText.setCompoundDrawables(aboutIcon, null, arrowIcon, null);
		aboutText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
		aboutLayout.setOnClickListener(new AboutClickListener(this));
	}

	private void initLogin() {
		loginButton = (Button) findViewById(R.id.login_layout);
		// The label follows the current session, and refreshTheme repeats this check on each
		// resume.
		if (LoginModel.hasValidSession()) {
			loginButton.setText(R.string.menu_logout);
		} else {
			loginButton.setText(R.string.menu_login);
		}
		loginButton.setOnClickListener(new LoginButtonClickListener(this));
	}

	/**
	 * Field initialisers like this one run before onCreate, so every listener and callback exists
	 * before the init methods attach them.
	 */
	LoginCallback2 loginFailCallback = new LoginFailCallback(this);
	String oldValue;
	String newValue;
	private boolean changed = false;
	private String accountId;

	/**
	 * Callers use the changed flag returned here to choose between a save toast and a plain
	 * finish.
	 */
	private boolean hasChanges() {
		if (currentMode == savedMode && modeChanged != initialMode) {
		}
		return changed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is always consumed here, and other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Acting only when backPressed was set by a matching key-down in this activity keeps a
			// stray key-up from closing it; clearing the flag makes one press close only once.
			if (event.getAction() == KeyEvent.ACTION_UP && backPressed) {
				backPressed = false;

				// With changes, the toast is shown and the activity finishes without reloading the
				// personal page; without changes, the page is reloaded when a session is valid.
				if (hasChanges()) {
					showSaveSuccess();
				} else {
					finish();
					if (LoginModel.hasValidSession()) {
						// Any exception from reaching LocalMainActivity or its web page is printed
						// and ignored, so closing still completes.
						try {
							LocalMainActivity.getInstance().personalWebPage.setPersonalView();
							LocalMainActivity.getInstance().personalWebPage.loadUrl(personalUrl, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-down and menu are consumed by returning true.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// This only records the press; the activity is closed on the matching key-up.
				backPressed = true;
				return flag;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// the menu key is consumed
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	/**
	 * Callers rely on this method to close the activity as well as to show the toast.
	 */
	private void showSaveSuccess() {
		Toast.makeText(SettingCustomer.this, R.string.settings_saveMofify_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onDestroy() {
		// References are dropped before super.onDestroy, and each null check covers fields that
		// were never bound, such as rows bound only in refreshTheme if the activity never resumed.
		if (dialogButton != null) {
			dialogButton.setBackgroundDrawable(null);
			dialogButton = null;
		}
		arrowIcon = null;
		userInfoIcon = null;
		privateIcon = null;
		systemIcon = null;
		pluginIcon = null;
		helpIcon = null;
		feedbackIcon = null;
		aboutIcon = null;
		newPluginIcon = null;
		if (settingMenu != null) {
			settingMenu = null;
		}

		if (userInfoText != null) {
			userInfoText = null;
		}
		if (privateText != null) {
			privateText = null;
		}
		if (systemText != null) {
			systemText = null;
		}
		if (pluginText != null) {
			pluginText = null;
		}
		if (helpText != null) {
			helpText = null;
		}
		if (feedbackText != null) {
			feedbackText = null;
		}
		if (aboutText != null) {
			aboutText = null;
		}
		if (emptyLayout != null) {
			// Layouts lose their children and backgrounds before the reference is cleared, which
			// detaches drawables from the views.
			emptyLayout.removeAllViews();
			emptyLayout.setBackgroundDrawable(null);
			emptyLayout = null;
		}
		if (emptyText != null) {
			emptyText = null;
		}

		if (progressView != null) {
			progressView = null;
		}

		if (userInfoLayout != null) {
			userInfoLayout.removeAllViews();
			userInfoLayout.setBackgroundDrawable(null);
			userInfoLayout = null;
		}
		if (privateLayout != null) {
			privateLayout.removeAllViews();
			privateLayout.setBackgroundDrawable(null);
			privateLayout = null;
		}
		if (systemLayout != null) {
			systemLayout.removeAllViews();
			systemLayout.setBackgroundDrawable(null);
			systemLayout = null;
		}
		if (pluginLayout != null) {
			pluginLayout.removeAllViews();
			pluginLayout.setBackgroundDrawable(null);
			pluginLayout = null;
		}
		if (pluginNewIcon != null) {
			pluginNewIcon.setBackgroundDrawable(null);
			pluginNewIcon = null;
		}
		if (helpLayout != null) {
			helpLayout.removeAllViews();
			helpLayout.setBackgroundDrawable(null);
			helpLayout = null;
		}
		if (feedbackLayout != null) {
			feedbackLayout.removeAllViews();
			feedbackLayout.setBackgroundDrawable(null);
			feedbackLayout = null;
		}
		if (aboutLayout != null) {
			aboutLayout.removeAllViews();
			aboutLayout.setBackgroundDrawable(null);
			aboutLayout = null;
		}
		if (loginButton != null) {
			loginButton.setBackgroundDrawable(null);
			loginButton = null;
		}
		// rootLayout is cleared last, after the rows inside it.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout.setBackgroundDrawable(null);
			rootLayout = null;
		}
		super.onDestroy();
	}

	public void refreshTheme() {
		// This needs rootLayout from initViews, so it must not run before onCreate has finished.
		rootLayout.setBackgroundColor(ColorUtil.getColor(R.color.bookshelf_bg_color));
		
		arrowIcon = ColorUtil.getDrawable(R.drawable.setting_plugin_arrow);
		if (arrowIcon == null) {
			arrowIcon = getResources().getDrawable(R.drawable.setting_plugin_arrow);
		}
		// Row icons come straight from the app resources, while the arrow and new-plugin icons go
		// through ColorUtil with the same fallback as initResources.
		userInfoIcon = getResources().getDrawable(R.drawable.user_info_image);
		privateIcon = getResources().getDrawable(R.drawable.private_setting_image);
		systemIcon = getResources().getDrawable(R.drawable.system_setting_image);
		pluginIcon = getResources().getDrawable(R.drawable.plug_manage_image);
		helpIcon = getResources().getDrawable(R.drawable.help_page_image);
		feedbackIcon = getResources().getDrawable(R.drawable.feedback_image);
		aboutIcon = getResources().getDrawable(R.drawable.about_image);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Every row icon is sized from userInfoIcon's intrinsic size, so all seven share one size.
		// Widths up to 320 halve it and widths below 720 take two thirds. Exactly 1080 takes three
		// halves with the height less 6, and widths above 800 take three halves. Exactly 720 adds
		// 4 wide and 1 high to all but user info, and widths 721 to 800 keep intrinsic size.
		if (metrics.widthPixels <= 320) {
			userInfoIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			privateIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			systemIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			pluginIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			helpIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			feedbackIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			aboutIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() / 2, userInfoIcon.getIntrinsicHeight() / 2);
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth() / 2, arrowIcon.getIntrinsicHeight() / 2);
		} else if (metrics.widthPixels < 720) {
			// This uses integer maths: at width 480 with a 60 by 60 user icon, 60 * 2 / 3 gives
			// 40, so each row icon is 40 by 40.
			userInfoIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			privateIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			systemIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			pluginIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			helpIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			feedbackIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			aboutIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 2 / 3, userInfoIcon.getIntrinsicHeight() * 2 / 3);
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth() * 2 / 3, arrowIcon.getIntrinsicHeight() * 2 / 3);
		} else if (metrics.widthPixels == 1080) {
			userInfoIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			privateIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			systemIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			pluginIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			helpIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			feedbackIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			aboutIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2 - 6);
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth() * 3 / 2, arrowIcon.getIntrinsicHeight() * 3 / 2);
		} else if (metrics.widthPixels > 800) {
			userInfoIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			privateIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			systemIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			pluginIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			helpIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			feedbackIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			aboutIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() * 3 / 2, userInfoIcon.getIntrinsicHeight() * 3 / 2);
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth() * 3 / 2, arrowIcon.getIntrinsicHeight() * 3 / 2);
		} else if (metrics.widthPixels == 720) {
			userInfoIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			privateIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() + 4, userInfoIcon.getIntrinsicHeight() + 1);
			systemIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() + 4, userInfoIcon.getIntrinsicHeight() + 1);
			pluginIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() + 4, userInfoIcon.getIntrinsicHeight() + 1);
			helpIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() + 4, userInfoIcon.getIntrinsicHeight() + 1);
			feedbackIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() + 4, userInfoIcon.getIntrinsicHeight() + 1);
			aboutIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth() + 4, userInfoIcon.getIntrinsicHeight() + 1);
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
		} else {
			userInfoIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			privateIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			systemIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			pluginIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			helpIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			feedbackIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			aboutIcon.setBounds(0, 0, userInfoIcon.getIntrinsicWidth(), userInfoIcon.getIntrinsicHeight());
			arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
		}
		// The new-plugin icon keeps its intrinsic size on every screen, unlike the row icons.
		newPluginIcon = ColorUtil.getDrawable(R.drawable.new_plugin_icon);
		if (newPluginIcon == null) {
			newPluginIcon = getResources().getDrawable(R.drawable.new_plugin_icon);
		}
		newPluginIcon.setBounds(0, 0, newPluginIcon.getIntrinsicWidth(), newPluginIcon.getIntrinsicHeight());	
		// The login label is refreshed here as well, so logging in or out elsewhere shows on
		// return.
		if (LoginModel.hasValidSession()) {
			loginButton.setText(R.string.menu_logout);
		} else {
			loginButton.setText(R.string.menu_login);
		}
		
		// Rows are bound again after the new drawables are built, because each TextView keeps the
		// drawable objects it was last given.
		initUserInfo();
		initPrivate();
		initSystem();
		initPlugin();
		initHelp();
		initFeedback();
		initAbout();
	}

	@Override
	public void onBackClickListener() {
		goBack();
	}

	/**
	 * saveAndExit finishes the activity before the personal page reload is tried; the reload runs
	 * only with a valid session and ignores any exception.
	 */
	protected void goBack() {
		saveAndExit();
		if (LoginModel.hasValidSession()) {
			try {
				LocalMainActivity.getInstance().personalWebPage.setPersonalView();
				LocalMainActivity.getInstance().personalWebPage.loadUrl(personalUrl, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveAndExit() {
		// The toast is shown only when hasChanges reports changes, and the activity is closed
		// either way.
		if (hasChanges()) {
			showSaveSuccess();
		}
		finish();
	}


	/**
	 * Click listeners receive this activity and are created when the instance is constructed,
	 * ahead of onCreate.
	 */
	private View.OnClickListener userInfoListener = new UserInfoClickListener(this);

	/**
	 * Callbacks for login success, logout, sync and account change are each built with this
	 * activity.
	 */
	LoginCallback2 loginSuccessCallback = new LoginSuccessCallback(this);

	private View.OnClickListener privateListener = new PrivateClickListener(this);

	LoginCallback2 logoutCallback = new LogoutCallback(this);

	LoginCallback2 syncCallback = new SyncCallback(this);

	private View.OnClickListener systemListener = new SystemClickListener(this);

	private View.OnClickListener pluginListener = new PluginClickListener(this);

	/**
	 * This page is loaded into LocalMainActivity's personal web view on exit when a session is
	 * valid.
	 */
	String personalUrl = "http://wap.reader.example/hbc/p/MyPHomepage.jsp?vt=3";

	boolean flag = false;
	public LoginCallback2 accountChangeCallback = new AccountChangeCallback(this);
}
