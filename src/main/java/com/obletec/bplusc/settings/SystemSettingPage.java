/*
 * Shows and edits the app's system settings in an Android activity, backed by the static
 * AppSettings store. onCreate initialises AppSettings, snapshots the stored values into the saved*
 * fields, copies them into working fields, and builds each settings row from those working values.
 * Listener objects built with this activity change the working values, and the activity applies
 * some changes directly through AppSettings and SettingPresenter. On back or exit,
 * hasSettingsChanged compares the working values with the snapshot to decide between showing the
 * save result and simply finishing. onResume restyles every row through refreshViewStyles, which
 * needs the views found during initViews.
 */
package com.obletec.bplusc.settings;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfListener;
import com.obletec.bplusc.bookshelf.LoginManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.SettingPresenter;
import com.obletec.bplusc.reader.book.ContentDisplayView;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.shakelottery.ShakeDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.PushStatus;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields without the private modifier are visible to the whole package, so helper classes in this
 * package that receive this activity can read and change them.
 */
public class SystemSettingPage extends CMActivity
{
	/**
	 * SDCARD and PHONE are the only store-position values this class writes; an empty stored value
	 * is treated as "not chosen yet" by initStorePositionView.
	 */
	private static final String SDCARD = "sdcard";
	private static final String PHONE = "phone";
	/**
	 * Sent as the single entry of the names array in sendSettingRequest.
	 */
	private static final String KEY_DOWNLOAD_CODE_RATE = "downloadCodeRate";

	Button soundOnButton;
	Button soundOffButton;
	private RelativeLayout comicShowPageLayout;
	private TextView comicShowPageText;
	TextView comicShowPageStatus;
	Button comicShowPageOnButton;
	Button comicShowPageOffButton;
	TextView continuePlayStatus;
	private RelativeLayout defaultSettingLayout;
	private TextView defaultSettingText;
	private UpdateSettingPopup settingHelper;

	/**
	 * The saved* fields are filled once by loadSavedSettings and serve as the baseline that
	 * hasSettingsChanged compares against; only the store-position branches in
	 * initStorePositionView change savedStorePosition afterwards.
	 */
	private int savedScreenLevel;
	private boolean savedMemoryFlag;
	/**
	 * Holds AppSettings.isOfflineDownloadEnabled() at load time and is the baseline for
	 * offlineDownloadFlag.
	 */
	private boolean savedEyeProtection;
	private String savedStorePosition;
	private boolean savedSoundEnabled;
	private boolean savedComicShowEnabled;
	private boolean savedContinuePlay;
	private int savedScreenOffTimeout;
	/**
	 * Working copy of savedMemoryFlag; a difference between the two marks memoryResidentChanged,
	 * and restoreDefaultSettings sets it to false.
	 */
	private boolean memoryResidentChangedFlag;
	/**
	 * Copy of savedScreenLevel made in initViews; hasSettingsChanged treats any difference between
	 * the two as a change.
	 */
	private int savedLevel;
	String statusText;
	String pendingTextA, pendingTextB, trackEventName, trackEventParam, downloadQualityItem;

	private RelativeLayout spareLayout1;
	private RelativeLayout spareLayout2;
	private RelativeLayout spareLayout3;
	private RelativeLayout downloadQualityLayout;
	private TextView downloadQualityText;
	private RelativeLayout dialogDeleteLayout;
	private RelativeLayout dialogFolderLayout;
	private RelativeLayout dialogShareLayout;
	private RelativeLayout dialogItemFourLayout;
	private RelativeLayout dialogItemFiveLayout;
	private RelativeLayout spareLayout4;
	/**
	 * soundChanged and comicShowChanged are recomputed on every hasSettingsChanged call.
	 */
	private boolean soundChanged;
	private boolean comicShowChanged;

	boolean offlineDownloadFlag;
	String storePositionValue;
	boolean soundEnabled;
	boolean comicShowEnabled;
	boolean continuePlayEnabled;
	int screenOffTimeout;
	private boolean savedMemoryResident;
	TextView memoryResidentStatus;
	String previousValue;
	String currentValue;
	LoadingDialog loadingDialog;
	private String savedDefaultInfo;

	ImageView timeoutRadioNever;
	ImageView timeoutRadioOneMinute;
	ImageView timeoutRadioThreeMinute;
	ImageView timeoutRadioFiveMinute;
	ImageView timeoutRadioTenMinute;
	private ImageView qualityRadioLow;
	private ImageView qualityRadioMedium;
	private ImageView qualityRadioHigh;

	String timeoutValue;
	ShakeDialog screenProtectDialog;
	private Drawable arrowDrawable;
	private Drawable newIconDrawable;
	private LinearLayout settingContainer;
	private RelativeLayout clearCacheLayout;
	private TextView clearCacheText;
	TextView downloadQualityStatus;
	private TextView screenTimeoutStatus;
	private SettingPresenter settingPresenter;
	DownloadContentPresenter requestPresenter;
	private int savedCodeRate;
	int downloadCodeRate;
	List<String> downloadQualityItems;
	private List screenTimeoutItems;
	TextView offlineDownloadStatus;
	private RelativeLayout storePositionLayout;
	private TextView storePositionText;
	private TextView storePositionStatus;
	Button sdModeButton;
	Button phoneModeButton;
	private RelativeLayout soundLayout;
	private TextView soundText;
	TextView soundStatus;

	/**
	 * offlineChanged, storePositionChanged, continuePlayChanged and screenOffTimeoutChanged are
	 * reassigned on every hasSettingsChanged call, but memoryResidentChanged and autoStartChanged
	 * are only ever set to true, so once raised they stay true for the life of the activity.
	 */
	private boolean offlineChanged = false;
	private boolean storePositionChanged = false;
	private boolean continuePlayChanged = false;
	private boolean memoryResidentChanged = false;
	private boolean screenOffTimeoutChanged = false;
	/**
	 * Set when the stored position was SDCARD but no card is mounted; with no other changes, the
	 * back and exit paths then persist PHONE and show a toast.
	 */
	boolean storeChangedToPhone = false;
	/**
	 * Set to 1 once onCreate has finished building the page.
	 */
	private int createdState = 0;
	/**
	 * Set by a back-key press in onKeyDown, so onKeyUp only acts on a back release whose press
	 * also reached this activity.
	 */
	private boolean backKeyDown = false;
	private boolean autoStartChanged = false;
	boolean memoryResident = false;
	/**
	 * Set to true by restoreDefaultSettings after the defaults are committed.
	 */
	boolean settingsSaved = false;
	/**
	 * The presenter is built with this handler in initPresenter, so it must exist before onCreate
	 * runs.
	 */
	private Handler resultHandler = new SettingResultHandler(this);
	private BookshelfListener bookshelfListener = new BookshelfCallback(this);
	/**
	 * True when hasSettingsChanged found external storage in the MEDIA_SHARED state;
	 * showSaveResult then rolls the store position back instead of reporting success.
	 */
	boolean storageShared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// AppSettings must be initialised before loadDrawables reads the stored values through
		// loadSavedSettings.
		AppSettings.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_setting_custom);

		// Must run before initViews: it fills the snapshot that initViews copies and creates
		// arrowDrawable, which the rows attach as their right-hand icon.
		loadDrawables();
		initViews();
		// Created after the views exist; sendSettingRequest and onDestroy use settingPresenter.
		initPresenter();
		createdState = 1;
	}

	/**
	 * Loads the settings snapshot, then prepares the two shared icons with their bounds and
	 * creates the popup helper once.
	 */
	private void loadDrawables()
	{
		loadSavedSettings();

		// ColorUtil can return null here, so the plain resource drawable is used as a fallback;
		// the same pattern applies to the new icon below.
		arrowDrawable = ColorUtil.getDrawable(R.drawable.setting_plugin_arrow_systemsetting);
		if (arrowDrawable == null)
		{
			arrowDrawable = getResources().getDrawable(R.drawable.setting_plugin_arrow_systemsetting);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Only a display measuring exactly 1440 wide by 2392 high gets the doubled arrow;
		// refreshViewStyles, which runs in onResume after onCreate, recomputes these bounds from
		// the width alone.
		if (dm.heightPixels == 2392 && dm.widthPixels == 1440)
		{
			arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 2,
					arrowDrawable.getIntrinsicHeight() * 2);
		}
		else
		{
			arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
		}

		newIconDrawable = ColorUtil.getDrawable(R.drawable.new_plugin_icon);
		if (newIconDrawable == null)
		{
			newIconDrawable = getResources().getDrawable(R.drawable.new_plugin_icon);
		}
		newIconDrawable.setBounds(0, 0, newIconDrawable.getIntrinsicWidth(), newIconDrawable.getIntrinsicHeight());

		// Guarded so that the helper is created only once per activity instance.
		if (settingHelper == null)
		{
			settingHelper = new UpdateSettingPopup(this);
		}
	}

	/**
	 * Reads each persisted value once; both savedMemoryFlag and savedMemoryResident take the same
	 * isMemoryResident value but are compared against different working fields later.
	 */
	private void loadSavedSettings()
	{
		savedEyeProtection = AppSettings.isOfflineDownloadEnabled();
		savedStorePosition = AppSettings.getStorePosition();
		savedContinuePlay = AppSettings.isContinuePlayEnabled();
		savedMemoryFlag = AppSettings.isMemoryResident();
		savedMemoryResident = AppSettings.isMemoryResident();
		savedScreenLevel = AppSettings.getScreenLevel();
		savedScreenOffTimeout = AppSettings.getScreenOffTimeout();
		savedSoundEnabled = AppSettings.isSoundEnabled();
		savedComicShowEnabled = AppSettings.isComicShowPageEnabled();
		savedCodeRate = AppSettings.getDownloadCodeRate();
		savedDefaultInfo = AppSettings.getDefaultInfo();
	}

	/**
	 * Copies the snapshot into the working fields before any row is built, because each init*View
	 * method picks its drawables from those working values.
	 */
	private void initViews()
	{
		offlineDownloadFlag = savedEyeProtection;
		storePositionValue = savedStorePosition;
		continuePlayEnabled = savedContinuePlay;

		memoryResidentChangedFlag = savedMemoryFlag;
		memoryResident = savedMemoryResident;
		savedLevel = savedScreenLevel;
		screenOffTimeout = savedScreenOffTimeout;
		downloadCodeRate = savedCodeRate;
		soundEnabled = savedSoundEnabled;
		comicShowEnabled = savedComicShowEnabled;

		initClearCacheView();
		initOfflineDownloadView();
		initStorePositionView();
		initSoundView();
		initComicShowPageView();
		initContinuePlayView();
		initMemoryResidentView();
		initScreenOffTimeoutView();

		initEyeProtectionView();
		initDownloadQualityView();
		initDefaultSettingView();

		setTitleBarText(getString(R.string.menu_system_setting));
		// Looked up last; refreshViewStyles dereferences it without a null check, which relies on
		// initViews having run in onCreate before the first onResume.
		settingContainer = (LinearLayout) findViewById(R.id.setting_customer_layout);
	}

	/**
	 * Shows the memory-resident toggle as open or closed, then attaches a fresh listener;
	 * refreshViewStyles calls this again on each resume, replacing the previous listener.
	 */
	private void initMemoryResidentView()
	{
		memoryResidentStatus = (TextView) findViewById(R.id.memory_resident_status);

		if (memoryResident)
		{
			memoryResidentStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
		}
		else
		{
			memoryResidentStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
		}

		ReceiveMessageToggleListener memoryResidentListener = new ReceiveMessageToggleListener(this);
		memoryResidentStatus.setOnClickListener(memoryResidentListener);
	}

	private void initPresenter()
	{

		settingPresenter = new SettingPresenter(this, resultHandler);
	}

	@Override
	protected void onResume()
	{
		// Restyling runs on every resume, so theme colours or night mode changed while the page
		// was hidden are picked up before it is shown again.
		refreshViewStyles();

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Maps a download code rate to its position in downloadQualityItems and marks the matching
	 * quality radio when that view is set. For example, 64 gives index 1, the second quality
	 * label. 128 and any unlisted rate fall through to the default of 2, so the result is always a
	 * valid index into the three-item list.
	 */
	final int qualityToIndex(int quality)
	{
		int index = 2;
		switch (quality)
		{
		case 32:
			index = 0;
			if (qualityRadioLow != null)
			{
				qualityRadioLow.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			}
			break;

		case 64:
			index = 1;
			if (qualityRadioMedium != null)
			{
				qualityRadioMedium.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			}
			break;

		case 128:
			if (qualityRadioHigh != null)
			{
				qualityRadioHigh.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			}
			break;
		}

		return index;
	}

	/**
	 * Maps a timeout value to its position in buildScreenTimeoutItems: -1 and Integer.MAX_VALUE
	 * give 0, 180000 gives 2, 300000 gives 3 and 600000 gives 4. 60000 and any unlisted value (say
	 * 45000) keep the default of 1, so the result is always within the five-item list.
	 */
	private int timeoutToIndex(int timeout)
	{
		int index = 1;
		switch (timeout)
		{
		case -1:
		case Integer.MAX_VALUE:
			index = 0;
			break;

		case 60000:
			break;

		case 180000:
			index = 2;
			break;

		case 300000:
			index = 3;
			break;

		case 600000:
			index = 4;
			break;
		}
		return index;
	}

	/**
	 * Builds the download-quality row, attaches its click listener, and shows the label for the
	 * current downloadCodeRate.
	 */
	private void initDownloadQualityView()
	{
		downloadQualityLayout = (RelativeLayout) findViewById(R.id.listen_book_download_quility_tip);
		downloadQualityLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_click_without_bottomline_bg));
		downloadQualityText = (TextView) findViewById(R.id.listen_book_download_quility_tip_txt);
		downloadQualityText.setCompoundDrawables(null, null, arrowDrawable, null);
		downloadQualityText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));

		downloadQualityStatus = (TextView) findViewById(R.id.setting_quilityresult);
		downloadQualityStatus.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));

		downloadQualityLayout.setOnClickListener(new DownloadQualityClickListener(this));

		downloadQualityItems = buildDownloadQualityItems();

		// qualityToIndex returns 0 to 2, which matches the three entries built just above, so get
		// cannot go out of range.
		int index = qualityToIndex(downloadCodeRate);
		String qualityValue = downloadQualityItems.get(index);
		if (qualityValue != null)
		{
			downloadQualityStatus.setText(qualityValue);
		}

	}

	/**
	 * Restyles the quality row for the current theme without rebuilding its listener or label
	 * text; the status colour switches on night mode.
	 */
	private void refreshDownloadQualityView()
	{
		downloadQualityLayout = (RelativeLayout) findViewById(R.id.listen_book_download_quility_tip);
		downloadQualityLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_click_without_bottomline_bg));
		downloadQualityText = (TextView) findViewById(R.id.listen_book_download_quility_tip_txt);
		downloadQualityText.setCompoundDrawables(null, null, arrowDrawable, null);
		downloadQualityText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));

		if (AppSettings.isNightMode())
		{
			downloadQualityStatus.setTextColor(ColorUtil.getColor(R.color.setting_page_textview_color));
		}
		else
		{
			downloadQualityStatus.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));
		}

	}

	/**
	 * Resets the working code rate to 32 (quality index 0) and sends it to the server;
	 * restoreDefaultSettings calls this as its final step.
	 */
	private void setDownloadCodeRate()
	{
		downloadCodeRate = 32;
		sendSettingRequest();
	}

	/**
	 * Packs one name/value pair into a Bundle, with totalRecordCount matching the single-element
	 * arrays. With the default rate the values are names ["downloadCodeRate"] and values ["32"].
	 * The presenter was built with resultHandler in initPresenter.
	 */
	final void sendSettingRequest()
	{
		String[] name =
		{ KEY_DOWNLOAD_CODE_RATE };
		String[] valueString =
		{ String.valueOf(downloadCodeRate) };
		Bundle extraData = new Bundle();
		extraData.putInt("totalRecordCount", 1);
		extraData.putStringArray("names", name);
		extraData.putStringArray("values", valueString);
		settingPresenter.sendRequestWithBundle(extraData);
	}

	/**
	 * Passes true, bookshelfListener and 3 to the login manager; bookshelfListener is the
	 * BookshelfCallback built with this activity.
	 */
	final void queryBookshelf()
	{
		LoginManager.getInstance(this).loginWithCallback(true, bookshelfListener, 3);

	}

	/**
	 * Inflates a new timeout dialog on each call and marks the radio for the current
	 * screenOffTimeout. It also refreshes the row label and attaches one listener per row, in the
	 * order never, 1, 3, 5 and 10, matching the item order of buildScreenTimeoutItems.
	 */
	final void showScreenProtectDialog()
	{
		View contentView = LayoutInflater.from(this).inflate(R.layout.screen_protect_dialog, null);
		dialogDeleteLayout = (RelativeLayout) contentView.findViewById(R.id.delete_layout);
		dialogFolderLayout = (RelativeLayout) contentView.findViewById(R.id.folder_layout);
		dialogShareLayout = (RelativeLayout) contentView.findViewById(R.id.share_layout);
		dialogItemFourLayout = (RelativeLayout) contentView.findViewById(R.id.screen_dialog_item_four_layout);
		dialogItemFiveLayout = (RelativeLayout) contentView.findViewById(R.id.screen_dialog_item_five_layout);
		timeoutRadioNever = (ImageView) contentView.findViewById(R.id.image);
		timeoutRadioOneMinute = (ImageView) contentView.findViewById(R.id.two_image);
		timeoutRadioThreeMinute = (ImageView) contentView.findViewById(R.id.third_image);
		timeoutRadioFiveMinute = (ImageView) contentView.findViewById(R.id.four_image);
		timeoutRadioTenMinute = (ImageView) contentView.findViewById(R.id.five_image);

		screenProtectDialog = new ShakeDialog(this, 0);
		screenProtectDialog.addCenteredContent(contentView);

		// Must follow the findViewById calls above, because showTimeoutRadio dereferences the five
		// radio views.
		showTimeoutRadio(screenOffTimeout);

		int index = timeoutToIndex(screenOffTimeout);
		screenTimeoutItems = buildScreenTimeoutItems();
		String timeoutValue = (String) screenTimeoutItems.get(index);
		if (timeoutValue != null)
		{
			screenTimeoutStatus.setText(timeoutValue);
		}

		screenProtectDialog.setCanceledOnTouchOutside(true);
		screenProtectDialog.show();
		dialogDeleteLayout.setOnClickListener(new TimeoutNeverClickListener(this));
		dialogFolderLayout.setOnClickListener(new Timeout1MinClickListener(this));
		dialogShareLayout.setOnClickListener(new Timeout3MinClickListener(this));
		dialogItemFourLayout.setOnClickListener(new Timeout5MinClickListener(this));
		dialogItemFiveLayout.setOnClickListener(new Timeout10MinClickListener(this));
	}

	/**
	 * Persists screenOffTimeout, updates the row label from the timeout list, and pushes the value
	 * to BrightnessSettings. screenTimeoutItems must already exist, which initScreenOffTimeoutView
	 * or showScreenProtectDialog ensure.
	 */
	final void applyScreenTimeout()
	{
		int index = timeoutToIndex(screenOffTimeout);
		timeoutValue = (String) screenTimeoutItems.get(index);
		AppSettings.setScreenOffTimeout(screenOffTimeout);
		AppSettings.commit();

		if (timeoutValue != null)
		{
			int newIndex = timeoutToIndex(screenOffTimeout);
			String newTimeout = (String) screenTimeoutItems.get(newIndex);

			if (newTimeout != null)
			{
				screenTimeoutStatus.setText(newTimeout);
			}
		}
		AppSettings.setScreenOffTimeout(screenOffTimeout);
		AppSettings.commit();
		BrightnessSettings.setScreenOffTimeout(this, screenOffTimeout);
	}

	/**
	 * Marks the dialog radio for a timeout value; any unlisted value marks the one-minute radio,
	 * matching the default index 1 in timeoutToIndex.
	 */
	private void showTimeoutRadio(int timeoutValue)
	{
		switch (timeoutValue)
		{
		case -1:
		case Integer.MAX_VALUE:
			timeoutRadioNever.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			break;
		case 60000:
			timeoutRadioOneMinute.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			break;
		case 180000:
			timeoutRadioThreeMinute.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			break;
		case 300000:
			timeoutRadioFiveMinute.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			break;
		case 600000:
			timeoutRadioTenMinute.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
			break;
		default:
			timeoutRadioOneMinute.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_radio_button_checked));
		}
	}

	/**
	 * Builds the screen-timeout row, creates the five label strings, and shows the label for the
	 * current working timeout.
	 */
	private void initScreenOffTimeoutView()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.screen_off_timeout_tip);

		TextView screenTimeoutText = (TextView) findViewById(R.id.screen_off_timeout_tip_txt);
		screenTimeoutText.setCompoundDrawables(null, null, arrowDrawable, null);

		screenTimeoutStatus = (TextView) findViewById(R.id.setting_screenresult);
		layout.setOnClickListener(new ScreenTimeoutClickListener(this));

		screenTimeoutItems = buildScreenTimeoutItems();

		int index = timeoutToIndex(screenOffTimeout);
		String timeoutString = (String) screenTimeoutItems.get(index);

		if (timeoutString != null)
		{
			screenTimeoutStatus.setText(timeoutString);
		}
	}

	/**
	 * Reads the eye-protection state straight from AppSettings rather than from the snapshot, so a
	 * change made elsewhere shows when refreshViewStyles reruns this on resume.
	 */
	private void initEyeProtectionView()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.eye_protection);
		layout.setOnClickListener(new EyeProtectionClickListener(this));

		TextView eyeProtectionText = (TextView) findViewById(R.id.eye_protection_txt);
		eyeProtectionText.setCompoundDrawables(null, null, arrowDrawable, null);

		TextView eyeProtectionStatus = (TextView) findViewById(R.id.eye_protection_status);
		if (AppSettings.isEyeProtectionOn())
		{
			eyeProtectionStatus.setText(R.string.settingpref_eye_protection_start);
		}
		else
		{
			eyeProtectionStatus.setText(R.string.settingpref_eye_protection_stop);
		}
	}

	/**
	 * The order of these three strings must match the indexes produced by qualityToIndex.
	 */
	private List buildDownloadQualityItems()
	{
		List items = new ArrayList();
		items.add(getString(R.string.settingqulity_download_item1));
		items.add(getString(R.string.settingqulity_download_item2));
		items.add(getString(R.string.settingqulity_download_item3));
		return items;
	}

	/**
	 * The order of these five strings must match the indexes produced by timeoutToIndex and the
	 * row order in showScreenProtectDialog.
	 */
	private List buildScreenTimeoutItems()
	{
		List items = new ArrayList();
		items.add(getString(R.string.settingpref_screenOffTimeout_item1));
		items.add(getString(R.string.settingpref_screenOffTimeout_item2));
		items.add(getString(R.string.settingpref_screenOffTimeout_item3));
		items.add(getString(R.string.settingpref_screenOffTimeout_item4));
		items.add(getString(R.string.settingpref_screenOffTimeout_item5));
		return items;
	}

	/**
	 * Styles the sd-card and phone buttons so the selected one has no background and the textview
	 * colour, while the other gets the white button background.
	 */
	private void initStorePositionView()
	{

		storePositionLayout = (RelativeLayout) findViewById(R.id.store_position);
		storePositionLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));
		storePositionText = (TextView) findViewById(R.id.store_position_txt);
		storePositionText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
		storePositionStatus = (TextView) findViewById(R.id.setting_store_position);
		storePositionStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_blue_button_bg));

		sdModeButton = (Button) findViewById(R.id.sdMode);
		phoneModeButton = (Button) findViewById(R.id.phoneMode);

		// With no stored choice yet, SDCARD is picked when a card is mounted, otherwise PHONE. The
		// snapshot and the working value are both updated, so this default is not reported as a
		// user change.
		if ("".equals(storePositionValue))
		{
			if (isSdCardMounted())
			{
				sdModeButton.setBackgroundDrawable(null);
				sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));
				phoneModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
				phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));
				savedStorePosition = SDCARD;
				storePositionValue = SDCARD;
			}
			else
			{
				sdModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
				sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));

				phoneModeButton.setBackgroundDrawable(null);
				phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));

				savedStorePosition = PHONE;
				storePositionValue = PHONE;
			}
		}
		else if (PHONE.equals(storePositionValue))
		{
			sdModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
			sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));

			phoneModeButton.setBackgroundDrawable(null);
			phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));
		}
		else if (SDCARD.equals(storePositionValue))
		{
			sdModeButton.setBackgroundDrawable(null);
			sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));

			phoneModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
			phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));
		}

		// Without a mounted card, PHONE is forced in both the snapshot and the working value, so
		// hasSettingsChanged cannot see this change; storeChangedToPhone carries it to the back
		// and exit paths instead.
		if (!isSdCardMounted())
		{
			sdModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
			sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));

			phoneModeButton.setBackgroundDrawable(null);
			phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));

			if (SDCARD.equals(storePositionValue))
			{
				storeChangedToPhone = true;
			}
			storePositionValue = PHONE;
			savedStorePosition = PHONE;
		}

		StoragePositionClickListener storePositionClickListener = new StoragePositionClickListener(this);
		// The buttons are made clickable only when the page was not opened with the
		// COME_FROM_OFFLINE extra set and the network is available; the listener is attached in
		// both cases.
		if (!getIntent().getBooleanExtra("COME_FROM_OFFLINE", false)
				&& NetworkManager.getInstance().isNetworkAvailable())
		{
			sdModeButton.setClickable(true);
			phoneModeButton.setClickable(true);
		}
		else
		{
			sdModeButton.setClickable(false);
			phoneModeButton.setClickable(false);
		}

		sdModeButton.setOnClickListener(storePositionClickListener);
		phoneModeButton.setOnClickListener(storePositionClickListener);
	}

	/**
	 * Only MEDIA_MOUNTED counts, so states such as shared or unmounted report false.
	 */
	final boolean isSdCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void initClearCacheView()
	{
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_webview_cache_layout);
		clearCacheText = (TextView) findViewById(R.id.clear_webview_cache_txt);
		clearCacheText.setCompoundDrawables(null, null, arrowDrawable, null);
		clearCacheText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));

		clearCacheLayout.setOnClickListener(new ClearCacheClickListener(this));
	}

	/**
	 * Picks the WebView cache directory by SDK level: 15 to 18 use webviewCacheChromium under the
	 * cache dir, 19 and above use app_webview/Cache under the package's data directory, and lower
	 * levels use webviewCache. It returns true as soon as one child has been visited, whatever
	 * deleteRecursive reported, so an empty or missing directory gives false.
	 */
	final boolean clearWebViewCache()
	{
		boolean fileDeleted = false;
		File cacheDir = null;
		if (Build.VERSION.SDK_INT >= 15 && Build.VERSION.SDK_INT < 19)
		{
			cacheDir = new File(getCacheDir() + "/webviewCacheChromium");
		}
		else if (Build.VERSION.SDK_INT >= 19)
		{
			cacheDir = new File("/data/data/" + getPackageName() + "/app_webview/Cache");
		}
		else
		{
			cacheDir = new File(getCacheDir() + "/webviewCache");
		}
		if (null != cacheDir && cacheDir.exists() && cacheDir.isDirectory())
		{
			File[] children = cacheDir.listFiles();
			for (File child : children)
			{
				deleteRecursive(child);
				fileDeleted = true;
			}
		}
		return fileDeleted;
	}

	/**
	 * Deletes children depth-first, since File.delete removes only empty directories. It stops at
	 * the first failure and returns false, which leaves the remaining siblings and the directory
	 * itself in place.
	 */
	private boolean deleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++)
			{
				if (!deleteRecursive(new File(fileOrDirectory, children[i])))
				{
					return false;
				}
			}
		}

		return fileOrDirectory.delete();
	}

	/**
	 * Shows the offline-download toggle as open or closed from offlineDownloadFlag and attaches
	 * its listener.
	 */
	private void initOfflineDownloadView()
	{
		offlineDownloadStatus = (TextView) findViewById(R.id.offline_download_status);

		if (offlineDownloadFlag)
		{
			offlineDownloadStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
		}
		else
		{
			offlineDownloadStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
		}

		OfflineDownloadToggleListener offlineDownloadListener = new OfflineDownloadToggleListener(this);
		offlineDownloadStatus.setOnClickListener(offlineDownloadListener);
	}

	/**
	 * Builds the sound row; the status starts as open and is then corrected from soundEnabled, and
	 * both on and off buttons share one listener. refreshViewStyles does not call this, so this
	 * row is only styled in onCreate.
	 */
	private void initSoundView()
	{
		soundLayout = (RelativeLayout) findViewById(R.id.sound_button_layout);
		soundLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));

		soundText = (TextView) findViewById(R.id.sound_button_txt);
		soundText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
		soundStatus = (TextView) findViewById(R.id.sound_button_status);
		soundStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));

		soundOnButton = (Button) findViewById(R.id.sound_button_on);
		soundOffButton = (Button) findViewById(R.id.sound_button_off);

		soundOnButton.setBackgroundDrawable(null);
		soundOffButton.setBackgroundDrawable(null);

		if (soundEnabled)
		{
			soundStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
		}
		else
		{
			soundStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
		}

		SoundButtonToggleListener soundButtonToggleListener = new SoundButtonToggleListener(this);
		soundOnButton.setOnClickListener(soundButtonToggleListener);
		soundOffButton.setOnClickListener(soundButtonToggleListener);
	}

	/**
	 * Built the same way as the sound row, from comicShowEnabled, and also not rerun by
	 * refreshViewStyles.
	 */
	private void initComicShowPageView()
	{
		comicShowPageLayout = (RelativeLayout) findViewById(R.id.comic_show_page_layout);
		comicShowPageLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));


		comicShowPageText = (TextView) findViewById(R.id.comic_show_page_txt);
		comicShowPageText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
		comicShowPageStatus = (TextView) findViewById(R.id.comic_show_page_status);
		comicShowPageStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));

		comicShowPageOnButton = (Button) findViewById(R.id.comic_show_page_on);
		comicShowPageOffButton = (Button) findViewById(R.id.comic_show_page_off);

		comicShowPageOnButton.setBackgroundDrawable(null);
		comicShowPageOffButton.setBackgroundDrawable(null);

		if (comicShowEnabled)
		{
			comicShowPageStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
		}
		else
		{
			comicShowPageStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
		}

		OfflineToggleListener offlineToggleListener = new OfflineToggleListener(this);
		comicShowPageOnButton.setOnClickListener(offlineToggleListener);
		comicShowPageOffButton.setOnClickListener(offlineToggleListener);
	}

	/**
	 * Shows the continue-play toggle from continuePlayEnabled and attaches its listener.
	 */
	private void initContinuePlayView()
	{
		continuePlayStatus = (TextView) findViewById(R.id.setting_continue_play);
		if (continuePlayEnabled)
		{
			continuePlayStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
		}
		else
		{
			continuePlayStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
		}

		PlayToggleListener playToggleListener = new PlayToggleListener(this);
		continuePlayStatus.setOnClickListener(playToggleListener);
	}

	/**
	 * The restore-defaults row is shown and clickable only under the same condition as the store
	 * buttons: no COME_FROM_OFFLINE extra and the network is available.
	 */
	private void initDefaultSettingView()
	{
		defaultSettingLayout = (RelativeLayout) findViewById(R.id.default_Setting);
		defaultSettingText = (TextView) findViewById(R.id.default_Setting_txt);
		defaultSettingText.setCompoundDrawables(null, null, null, null);
		defaultSettingText.setTextColor(ColorUtil.getColor(R.color.eye_restore_mode));
		defaultSettingLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_item_head_bg));

		RestoreDefaultClickListener restoreDefaultClickListener = new RestoreDefaultClickListener(this);
		if (!getIntent().getBooleanExtra("COME_FROM_OFFLINE", false)
				&& NetworkManager.getInstance().isNetworkAvailable())
		{
			defaultSettingLayout.setVisibility(View.VISIBLE);
			defaultSettingLayout.setClickable(true);
		}
		else
		{
			defaultSettingLayout.setVisibility(View.GONE);
			defaultSettingLayout.setClickable(false);
		}
		defaultSettingLayout.setOnClickListener(restoreDefaultClickListener);
	}

	/**
	 * Writes a full set of defaults to AppSettings and updates the matching working fields and
	 * status views so the rows show the new values. It commits once, then shows the loading dialog
	 * and sends code rate 32. The snapshot fields are left untouched, so a later
	 * hasSettingsChanged sees these defaults as changes.
	 */
	final void restoreDefaultSettings()
	{
		AppSettings.setFullScreen(true);
		AppSettings.setLandscapeMode(false);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Either branch writes font size 19.
		float totalScreenSize = metrics.widthPixels * metrics.heightPixels;
		if ((totalScreenSize == 921600.0F) || (totalScreenSize == 2073600.0F))
		{
			AppSettings.setFontSize(19);
		}
		else
		{
			AppSettings.setFontSize(19);
		}
		AppSettings.setVolumeKeyTurnPage(true);
		AppSettings.setLineSpacing(1.34F);
		AppSettings.setParagraphSpacing(0.4F);
		AppSettings.setBrightness(-1.0F);

		AppSettings.setTextColor(-1);
		AppSettings.setBackgroundColor(-1);
		AppSettings.setNightTextColor(-1);

		AppSettings.setNightBackgroundColor(-1);
		AppSettings.setNightBrightness(-1.0F);

		AppSettings.setBackgroundImage(-1);
		AppSettings.setPageFlipMode(2);

		AppSettings.setFontName("normal");
		AppSettings.setTheme(0);
		AppSettings.setShowReadingProgress(true);
		setCacheFlag(true);

		AppSettings.setAutoScroll(false);
		AppSettings.setCustomFontEnabled(false);
		AppSettings.setSelectionColor(0x4D000000);
		AppSettings.setNoteColor(0x1AFF3000);
		AppSettings.setHorizontalMargin(40);
		AppSettings.setVerticalMargin(30);

		// The reader config (the layout values derived from the layout type) reloads after the
		// reader values are set, and the views are refreshed before the rest of the values are written.
		ContentDisplayView.init(this);

		refreshViewStyles();

		AppSettings.setShowStatusBar(true);

		AppSettings.setAutoScrollSpeed(120);
		// Memory resident is written as false here and as true further down, so the committed
		// value is true, matching the working field and the open toggle.
		AppSettings.setMemoryResident(false);

		memoryResidentChangedFlag = false;

		AppSettings.setTtsSpeed(3);
		AppSettings.setSleepTimerEnabled(false);
		AppSettings.setShowBattery(true);

		AppSettings.setMemoryResident(true);

		memoryResident = true;
		memoryResidentStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));

		AppSettings.setScreenOffTimeout(60000);
		BrightnessSettings.setScreenOffTimeout(this, 60000);
		// 60000 maps to timeout index 1, which gives the label set below.
		screenOffTimeout = 60000;

		// timeoutToIndex returns 0 to 4 for any input, so this lookup stays inside the five-item
		// list whatever downloadCodeRate holds.
		int index = timeoutToIndex(downloadCodeRate);
		timeoutValue = (String) screenTimeoutItems.get(index);

		if (timeoutValue != null)
		{
			int newIndex = timeoutToIndex(screenOffTimeout);
			String quality = (String) screenTimeoutItems.get(newIndex);

			if (quality != null)
			{
				screenTimeoutStatus.setText(quality);
			}
		}

		AppSettings.setAutoPurchase(false);
		AppSettings.setListenVoice("second2");
		AppSettings.setAutoDownloadNext(false);
		// Chooses the default store position by mount state, with the same button styling as
		// initStorePositionView.
		if (isSdCardMounted())
		{
			sdModeButton.setBackgroundDrawable(null);
			sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));
			phoneModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
			phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));

			AppSettings.setStorePosition(SDCARD);
			storePositionValue = SDCARD;
		}
		else
		{
			sdModeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.setting_white_button_bg));
			sdModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_button_textcolor));
			phoneModeButton.setBackgroundDrawable(null);
			phoneModeButton.setTextColor(ColorUtil.getColor(R.color.setting_custom_bplusc_textview_textcolor));

			AppSettings.setStorePosition(PHONE);
			storePositionValue = PHONE;
		}

		AppSettings.setWifiOnlyDownload(false);
		AppSettings.setUpdateReminder(false);
		AppSettings.setOfflineDownloadEnabled(true);

		offlineDownloadFlag = true;
		AppSettings.setShakeEnabled(false);
		AppSettings.setSoundEnabled(true);
		soundEnabled = true;
		soundStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));

		AppSettings.setComicShowPageEnabled(true);
		comicShowEnabled = true;
		comicShowPageStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));

		offlineDownloadStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
		AppSettings.setContinuePlayEnabled(true);
		continuePlayEnabled = true;
		continuePlayStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));

		AppSettings.commit();

		// Order matters here: everything is committed before the loading dialog appears and the
		// code-rate request goes out.
		settingsSaved = true;
		showLoadingDialog();
		setDownloadCodeRate();
	}

	/**
	 * Recomputes every change flag from the working values and the snapshot, and returns true if
	 * any flag is set. For example, with a working screenOffTimeout of 180000 against a saved
	 * 60000, screenOffTimeoutChanged becomes true and so does the result.
	 */
	private boolean hasSettingsChanged()
	{
		boolean changed = false;

		if (screenOffTimeout != savedScreenOffTimeout)
		{
			screenOffTimeoutChanged = true;
		}
		else
		{
			screenOffTimeoutChanged = false;
		}

		if ((savedScreenLevel != savedLevel) || (memoryResidentChangedFlag != savedMemoryFlag))
		{
			memoryResidentChanged = true;
		}

		if (offlineDownloadFlag == savedEyeProtection)
		{
			offlineChanged = false;
		}
		else
		{
			offlineChanged = true;
		}

		if (!(storePositionValue.equals(savedStorePosition)))
		{
			storePositionChanged = true;
		}
		else
		{
			storePositionChanged = false;
		}

		if (savedSoundEnabled == soundEnabled)
		{
			soundChanged = false;
		}
		else
		{
			soundChanged = true;
		}

		if (savedComicShowEnabled == comicShowEnabled)
		{
			comicShowChanged = false;
		}
		else
		{
			comicShowChanged = true;
		}

		if (savedContinuePlay == continuePlayEnabled)
		{
			continuePlayChanged = false;
		}
		else
		{
			continuePlayChanged = true;
		}

		// While storage is shared, a store-position change is not counted, and storageShared tells
		// showSaveResult to restore the saved position.
		if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState()))
		{
			storePositionChanged = false;
			storageShared = true;
		}
		else
		{
			storageShared = false;
		}

		if (savedMemoryResident != memoryResident)
		{
			autoStartChanged = true;
		}

		boolean defaultSettingsChanged = false;
		// Compares the snapshot with the current stored value, so a default-info change written
		// while the page is open counts; a null snapshot never counts.
		if (savedDefaultInfo != null && !savedDefaultInfo.equals(AppSettings.getDefaultInfo()))
		{
			defaultSettingsChanged = true;
		}

		if (storePositionChanged || offlineChanged || memoryResidentChanged || continuePlayChanged
				|| soundChanged || comicShowChanged || (autoStartChanged) || screenOffTimeoutChanged
				|| defaultSettingsChanged)
		{
			changed = true;
		}

		return changed;
	}

	/**
	 * Consumes every back-key release, acting only when the matching press set backKeyDown; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP && backKeyDown)
			{
				backKeyDown = false;
				if (hasSettingsChanged())
				{
					// saveOrDiscardAndFinish may keep the page open when the stored position is
					// SDCARD and no card is mounted.
					saveOrDiscardAndFinish();
				}
				else
				{
					// With nothing else changed, the forced switch to phone storage from
					// initStorePositionView is persisted only here and in exitWithPrompt.
					if (storeChangedToPhone)
					{
						AppSettings.setStorePosition(storePositionValue);
						AppSettings.commit();
						Toast.makeText(SystemSettingPage.this,
								R.string.settings_store_change_phone, Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			}
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * Follows the same decision as the back-key path, but finish() runs after either branch, so
	 * the page closes even when saveOrDiscardAndFinish only showed the discard toast.
	 */
	private void exitWithPrompt()
	{
		if (hasSettingsChanged())
		{
			saveOrDiscardAndFinish();
		}
		else
		{
			if (storeChangedToPhone)
			{
				AppSettings.setStorePosition(storePositionValue);
				AppSettings.commit();
				Toast.makeText(SystemSettingPage.this, R.string.settings_store_change_phone,
						Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	/**
	 * Back presses are recorded for onKeyUp and consumed, menu presses are consumed with no
	 * action, and all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				backKeyDown = true;
			}
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
			// the menu key is consumed without action
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Applies the side effects of a detected change, then reports the outcome. When memoryResident
	 * is false it calls b on com.igexin.c.a_2 with the application context. Otherwise, when
	 * LoginManager.pushSwitch is "1", it calls a and sets PushStatus.pushStarted.
	 */
	public void showSaveResult()
	{
		if (screenOffTimeoutChanged)
		{
			BrightnessSettings.setScreenOffTimeout(this, screenOffTimeout);
		}

		if (!memoryResident)
		{
			com.igexin.c.a_2.a().b(this.getApplicationContext());
		}
		else
		{
			if (LoginManager.pushSwitch.equals("1"))
			{
				com.igexin.c.a_2.a().a(this.getApplicationContext());
				PushStatus.pushStarted = true;
			}
		}

		// The store position is rolled back to the snapshot and a failure toast replaces the
		// success toast.
		if (storageShared)
		{
			AppSettings.setStorePosition(savedStorePosition);
			AppSettings.commit();
			Toast.makeText(SystemSettingPage.this, R.string.settingpref_save_store_failed,
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(SystemSettingPage.this, R.string.settings_saveMofify_success,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any dialog still showing is dismissed first, so at most one loading dialog is tracked;
	 * dismissal is reported to a TimeoutDialogListener built with this activity.
	 */
	final void showLoadingDialog()
	{
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(this, false);
		loadingDialog.setDismissListener(new TimeoutDialogListener(this));
		loadingDialog.show();
	}

	/**
	 * The reference is cleared only when the dialog was showing.
	 */
	final void dismissLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss2();
			loadingDialog = null;
		}
	}

	/**
	 * Checks the stored position in AppSettings, not the working value. With SDCARD stored and no
	 * card mounted it shows the discard toast and returns without saving or finishing.
	 */
	private void saveOrDiscardAndFinish()
	{
		if (SDCARD.equals(AppSettings.getStorePosition()) && !isSdCardMounted())
		{
			Toast.makeText(this, getString(R.string.settings_store_discard), Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			showSaveResult();
			finish();
		}
	}

	/**
	 * Releases the presenter, detaches child views and backgrounds, and drops view, drawable and
	 * list references so the destroyed activity does not keep them alive.
	 */
	@Override
	protected void onDestroy()
	{
		newIconDrawable = null;
		arrowDrawable = null;
		screenTimeoutStatus = null;
		downloadQualityStatus = null;
		downloadQualityText = null;
		continuePlayStatus = null;
		storePositionStatus = null;
		timeoutRadioNever = null;
		timeoutRadioOneMinute = null;
		timeoutRadioThreeMinute = null;
		timeoutRadioFiveMinute = null;
		timeoutRadioTenMinute = null;
		qualityRadioLow = null;
		qualityRadioMedium = null;

		storePositionText = null;
		defaultSettingText = null;
		defaultSettingText = null;
		offlineDownloadStatus = null;
		clearCacheText = null;
		memoryResidentStatus = null;

		if (settingContainer != null)
		{
			settingContainer.removeAllViews();
			settingContainer.setBackgroundDrawable(null);
			settingContainer = null;
		}

		if (clearCacheLayout != null)
		{
			clearCacheLayout.removeAllViews();
			clearCacheLayout.setBackgroundDrawable(null);
			clearCacheLayout = null;
		}

		if (settingPresenter != null)
		{
			settingPresenter.release();
			settingPresenter = null;
		}

		if (downloadQualityItems != null)
		{
			downloadQualityItems.clear();
			downloadQualityItems = null;
		}

		if (screenTimeoutItems != null)
		{
			screenTimeoutItems.clear();
			screenTimeoutItems = null;
		}

		if (storePositionLayout != null)
		{
			storePositionLayout.removeAllViews();
			storePositionLayout.setBackgroundDrawable(null);
			storePositionLayout = null;
		}

		if (sdModeButton != null)
		{
			sdModeButton.setBackgroundDrawable(null);
			sdModeButton = null;
		}

		if (phoneModeButton != null)
		{
			phoneModeButton.setBackgroundDrawable(null);
			phoneModeButton = null;
		}

		if (defaultSettingLayout != null)
		{
			defaultSettingLayout.removeAllViews();
			defaultSettingLayout.setBackgroundDrawable(null);
			defaultSettingLayout = null;
		}

		if (settingHelper != null) settingHelper = null;

		if (spareLayout1 != null)
		{
			spareLayout1.removeAllViews();
			spareLayout1.setBackgroundDrawable(null);
			spareLayout1 = null;
		}

		if (spareLayout2 != null)
		{
			spareLayout2.removeAllViews();
			spareLayout2.setBackgroundDrawable(null);
			spareLayout2 = null;
		}

		if (spareLayout3 != null)
		{
			spareLayout3.removeAllViews();
			spareLayout3.setBackgroundDrawable(null);
			spareLayout3 = null;
		}

		if (downloadQualityLayout != null)
		{
			downloadQualityLayout.removeAllViews();
			downloadQualityLayout.setBackgroundDrawable(null);
			downloadQualityLayout = null;
		}
		if (dialogDeleteLayout != null)
		{
			dialogDeleteLayout.removeAllViews();
			dialogDeleteLayout.setBackgroundDrawable(null);
			dialogDeleteLayout = null;
		}
		if (dialogFolderLayout != null)
		{
			dialogFolderLayout.removeAllViews();
			dialogFolderLayout.setBackgroundDrawable(null);
			dialogFolderLayout = null;
		}
		if (dialogShareLayout != null)
		{
			dialogShareLayout.removeAllViews();
			dialogShareLayout.setBackgroundDrawable(null);
			dialogShareLayout = null;
		}
		if (dialogItemFourLayout != null)
		{
			dialogItemFourLayout.removeAllViews();
			dialogItemFourLayout.setBackgroundDrawable(null);
			dialogItemFourLayout = null;
		}
		if (dialogItemFiveLayout != null)
		{
			dialogItemFiveLayout.removeAllViews();
			dialogItemFiveLayout.setBackgroundDrawable(null);
			dialogItemFiveLayout = null;
		}
		if (dialogDeleteLayout != null)
		{
			spareLayout4.removeAllViews();
			spareLayout4.setBackgroundDrawable(null);
			spareLayout4 = null;
		}
		if (loadingDialog != null)
		{
			loadingDialog = null;
		}

		super.onDestroy();
	}

	/**
	 * Reloads the theme icons, sizes the arrow by screen width, and reruns most row builders so
	 * colours follow the current theme. Widths up to 320 halve the arrow, below 720 take two
	 * thirds, above 800 take one and a half, and 720 to 800 keep the intrinsic size. With integer
	 * maths, an intrinsic width of 24 becomes 36 at width 1080, and 25 becomes 16 at width 480.
	 */
	public void refreshViewStyles()
	{
		settingContainer.setBackgroundColor(ColorUtil.getColor(R.color.bookshelf_bg_color));
		arrowDrawable = ColorUtil.getDrawable(R.drawable.setting_plugin_arrow_systemsetting);
		if (arrowDrawable == null)
		{
			arrowDrawable = getResources().getDrawable(R.drawable.setting_plugin_arrow_systemsetting);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels <= 320)
		{
			arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() / 2,
					arrowDrawable.getIntrinsicHeight() / 2);
		}
		else if (dm.widthPixels < 720)
		{
			arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 2 / 3,
					arrowDrawable.getIntrinsicHeight() * 2 / 3);
		}
		else if (dm.widthPixels > 800)
		{
			arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 3 / 2,
					arrowDrawable.getIntrinsicHeight() * 3 / 2);
		}
		else
		{
			arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(),
					arrowDrawable.getIntrinsicHeight());
		}

		newIconDrawable = ColorUtil.getDrawable(R.drawable.new_plugin_icon);
		if (newIconDrawable == null)
		{
			newIconDrawable = getResources().getDrawable(R.drawable.new_plugin_icon);
		}

		newIconDrawable.setBounds(0, 0, newIconDrawable.getIntrinsicWidth(),
				newIconDrawable.getIntrinsicHeight());

		// Each rebuild also attaches fresh click listeners, replacing the ones set in onCreate or
		// on the last resume.
		initClearCacheView();

		initOfflineDownloadView();
		initStorePositionView();


		initContinuePlayView();

		refreshDownloadQualityView();
		initMemoryResidentView();
		initScreenOffTimeoutView();
		initEyeProtectionView();
		initDefaultSettingView();
	}

	/**
	 * Exit goes through exitWithPrompt, so the title-bar back button and the bookstore button
	 * follow the same save-or-finish rules as the back key.
	 */
	protected void exitPage()
	{
		exitWithPrompt();
	}

	/**
	 * Stores the flag in the static AnalyticsTracker.recreateFlag, so it is shared beyond this
	 * activity; restoreDefaultSettings sets it to true.
	 */
	private void setCacheFlag(boolean recreateFlag)
	{
		AnalyticsTracker.recreateFlag = recreateFlag;
	}

	@Override
	public void onBackClickListener()
	{
		exitPage();
	}

	@Override
	public void onBookStoreClickListener()
	{
		// The exit decision runs before the superclass handles the bookstore click.
		exitPage();
		super.onBookStoreClickListener();
	}
}
