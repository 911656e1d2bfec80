/*
 * Runs app startup and then hosts the main screen: a four-page pager with the local bookshelf at
 * index 0, the store web page at 1, an empty find page at 2 and the personal web page at 3, plus a
 * bottom navigation bar and a title bar that follow the selected tab. onCreate sets up global
 * settings and services, shows either a welcome page or a splash image, builds the main view
 * off-screen with initMainView, and routes the launch intent through finishInit. Later,
 * refreshView or onActivityResult put mainContentView on screen and set the static initComplete
 * flag. The static activeInstance and initComplete together allow one live instance, and onDestroy
 * and clear() release shared singletons only for that instance. Later intents, key events and
 * touch events are routed per tab, and drags resize the collapsible advertisement header.
 */
package com.obletec.bplusc.bookshelf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.BookshelfDatabase;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.gexin.GexinNotifier;
import com.obletec.bplusc.gexin.GexinSdkMsgReceiver;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.block.parser.BlockDataParser;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.data.ImageAdsInfo;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginUtil;
import com.obletec.bplusc.plugin.PluginRegistry;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.Presenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.ChapterCache;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.CustomViewPager;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageBottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenListener;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchHelper;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.LogFileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.util.UpdateNoticeHelper;
import com.obletec.bplusc.view.CoinRainView;
import com.obletec.bplusc.view.ShelfItemData;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.MainWebPage;
import com.obletec.stat.StatReporter;
import com.norvovik.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalMainActivity extends SuperAbstractActivity implements View.OnClickListener, ContentChangeListener {

	
	/**
	 * Set to this in initGlobalState and set to null at the end of clear(). Broadcasts, dialogs
	 * and receiver registration all go through it, so it must be set before initMainView and
	 * initReceivers run.
	 */
	Context context;
	
	/**
	 * Set back to true on every onCreate. clear() sends its value as the OFFLINE_DOWNLOAD_FLAG
	 * extra of its final broadcast.
	 */
	public static boolean offlineDownloadFlag = true;

	public final String logTag = "LocalMainActivity";
	
	/**
	 * Launcher broadcast actions: removeShortcut sends the first and addShortcut sends the second.
	 */
	private final String uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private final String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
	private final String loadingTitle = "Loading";
	private final String appPackage = "com.norvovik.client";
	
    public MainPageBottomNavigationView bottomNavigation;

    public RelativeLayout localContentView;

	private View mainContentView;
	private ImageView welcomeImageView;
	private View localView;
	public boolean welcomeDone = false;
	/**
	 * True once initWelcomePage has put a WelcomePageView on screen. finishInit then skips the
	 * delayed hide that the splash image uses.
	 */
	private boolean welcomeShown;
	
	/**
	 * Page order here fixes the pager indexes. The same numbers are the currentTab values that
	 * switchTab, dispatchKeyEvent and onResume compare against.
	 */
	private ArrayList pageViews;
	
	public LocalBookshelfView bookShelfPresenter;
	Presenter presenter;
	public MainWebPage personalWebPage;
	MainWebPage bookStoreWebPage;
	
	/**
	 * Set once refreshView has started the new-function page. Both scrawl helpers do nothing until
	 * it is true.
	 */
	private boolean newFunctionShown = false;
	/**
	 * Set by onNewIntent branches that open a reader or return to the shelf. The next onResume
	 * reads it and clears it, so it suppresses the office launch only once.
	 */
	private boolean skipResumeFlag;
	
	public boolean fromDownloadNotice;
	public boolean fromSharePage;
	/**
	 * Filled by onTitleSetLoad from a parsed response. importWelcomeRows later copies these values
	 * into every welcome row it writes.
	 */
	private String pollingType = "";
	private String pollingTime = "";
	
	private ArrayList welcomeItems = new ArrayList();
	
	private ImageButton searchButton;
    private ImageButton voiceButton;
    private VoiceSearchHelper voiceSearch;
    private RelativeLayout allLayout;


    public CustomViewPager viewPager;
    public LocalAdvertiseView advertiseView;
	private RelativeLayout bookStoreSearchLayout;

	/**
	 * 0 bookshelf, 1 store, 2 find, 3 personal. switchTab writes it, and so do showFindTab,
	 * showPersonalTab and initMainView.
	 */
	int currentTab = 0;

	/**
	 * Starts true in initMainView. The first showBookStoreTab call passes true to loadUrlFirst and
	 * selects the navigation tab, then clears the flag, so later calls take the plain reload path.
	 */
	private boolean firstTabLoaded = false;
	boolean openOfficeFlag;
	
	/**
	 * Both flags are set to true together in onActivityResult. Each one is cleared only when its
	 * tab's scrawl dialog is actually shown.
	 */
	private boolean bookShelfScrawlPending = false;
	private boolean bookStoreScrawlPending = false;

	private ScrawlDialog bookShelfScrawlDialog;
	private ScrawlDialog bookStoreScrawlDialog;

	String bookStoreUrl = "http://" + AppConfig.getPageHost() + "/rbc/p/zonghesy.jsp?vt=3";
	private String personalUrl = "http://" + AppConfig.getPageHost() + "/hbc/p/MyPHomepage.jsp?vt=3";
	private WelcomeListener welcomeCallback = new WelcomeCallbackImpl(this);
	LoginManager officeHelper;
	/**
	 * Header drag state kept between touch events. dragHeight is the header height captured on
	 * ACTION_DOWN, and touchStartY is the finger position at that moment.
	 */
	private int scrollMin, scrollMax, scrollMid;
	private float touchStartY;
	private int dragHeight;
	
	/**
	 * When this is true during onResume, the personal page is reloaded and the flag is cleared.
	 */
	private boolean loadingFlag = false;
	/**
	 * startTtsFlag, openOfficeFlag and pendingFlag are set from the launch intent by
	 * handleTtsIntent. onResume launches the office reader only when openOfficeFlag is true and
	 * the other two are false.
	 */
	private boolean startTtsFlag = false;
	private boolean fromOfficeNotice = false;
	private boolean pendingFlag = false;

	private String pendingUrl = "";
	private String pendingTitle = "";
	private String pendingIntentData = null;
	public boolean autoLoad = true;
	private int pendingTab = 0;
	ImageView eyeProtectionButton;
	
	private final String searchUrl = "http://" + AppConfig.getPageHost() + "/rbc/p/t_search.jsp?";
	MainScreenCallback mainScreenCallback = new MainScreenCallbackImpl(this);
	/**
	 * Set to null in clear(), so anything that posts to it after teardown must check it first.
	 */
	public Handler handler = new MessageHandler(this);
	private MainScreenListener bottomNavListener = new MainScreenListenerImpl(this);
	
	/**
	 * Static, so it outlives a single instance. Each onCreate that gets past the duplicate check
	 * resets it to false. refreshView and onActivityResult set it to true, and onDestroy and
	 * clear() use it to decide whether shared state may be released.
	 */
	private static boolean initComplete = false;
	
	WelcomePageView welcomeView;
	/**
	 * Saved under "mHasShowWelcomeView" by onSaveInstanceState. When it is restored as true,
	 * onCreate skips both the welcome page and the download service start. It also gates the
	 * upgrade notice and the offline-download dialog.
	 */
	public boolean welcomeViewShown = false;

	/**
	 * Startup order matters. The window feature must be requested before any setContentView, and
	 * initWelcomePage is the first caller. initGlobalState sets context and activeInstance, which
	 * initMainView hands to LocalBookshelfView. finishInit runs after the views exist because it
	 * may switch tabs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offlineDownloadFlag = true;
        // Only one live instance is allowed. A second launch while the first is still running
        // finishes itself at once, before any global setup runs. It is not the active instance, so
        // its onDestroy skips the cleanup in clear().
        if (activeInstance != null && !activeInstance.isFinishing()) {
            Logger.info("startup", "[LocalMainActivity] onCreate finish");
            finish();
            return;
        }
        // Cleared before any setup, so a destroy that arrives during this start skips clear() and
        // leaves shared state alone.
        initComplete = false;

        Logger.init();
        Logger.trace("lifecycle", "<LocalMainActivity>onCreate--taskId: " + this.getTaskId() + "isTaskRoot(): "
                + this.isTaskRoot());
        // Whether the download service was already running, read before startDownloadService can
        // start it. The value is passed to DownloadStartThread, which runs on its own thread.
        boolean offlineDownloadFlag = DownloadContentService.running;
        UpgradeDialog.isDialogOpen = false;

		AnalyticsTracker.getInstance().trackEvent(LocalMainActivity.this, "start_app",
				"sa_start_app");
		ColorUtil.init(getApplicationContext());
		AppConfig.setContext(getApplicationContext());
		AppConfig.initApp(getApplicationContext());
		AbsPresenter.setDebugEnabled(true);
		AbsPresenter.connectService(getApplicationContext());
		NetworkManager.getInstance().start();
		
		// Android requires requestWindowFeature before content is set, and initWelcomePage below
		// is the first call to setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		getWindow().setBackgroundDrawableResource(R.color.white);

		// Stores the window brightness and the current system brightness. exitApp later restores
		// the stored system value.
		int brightnessLimit = BrightnessSettings.getWindowBrightness(this);
		AppSettings.setBrightness(brightnessLimit);
		int currentBrightness = BrightnessSettings.getSystemBrightness((Context) this);
		AppSettings.setSystemBrightness(currentBrightness);
		AppSettings.commit();

		// The first run takes the channel id from resources and saves it; later runs reuse the
		// saved id. Either way, the stat reporter gets the same value.
		if (AppSettings.getChannelId() == null) {
			AppSettings.setChannelId(this.getResources().getString(
					R.string.channel_id));
			StatReporter.setChannelId(this.getResources().getString(
					R.string.channel_id));
		} else {
			StatReporter.setChannelId(AppSettings.getChannelId());
		}
		this.initDisplayMetrics();
		if ( savedInstanceState != null) {
			welcomeViewShown = savedInstanceState.getBoolean("mHasShowWelcomeView", false);
		}
		// Returns false only when the intent asked for text-to-speech and TTSManagement was
		// started instead. In that case no welcome screen is set here, but the download service is
		// still started.
		boolean startIntent = this.handleTtsIntent(getIntent());
		
		if(!welcomeViewShown){
			if(startIntent){
				this.initWelcomePage();
			}
			this.startDownloadService();
		}
		
		this.initGlobalState();
		
		new Thread(new DownloadStartThread(this, offlineDownloadFlag)).start();

		LoginManager.getInstance(this).requestConfig(this);
		
		this.initMainView();
		
		this.finishInit();
		// copyJsAssets copies only files that are missing, so this call and the one in finishInit
		// leave existing copies untouched.
		this.copyJsAssets(this, "file:///android_asset/js/jquery-1.8.2.min.js", "/data/data/com.norvovik.client/jquery/");
		// Assigned again after initMainView, although initGlobalState has already set it.
		activeInstance = this;
		this.initReceivers();
	}
	
	/**
	 * Passes the display size in pixels to HttpUtils.
	 */
	private void initDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		HttpUtils.saveScreenResolution(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
	
	/**
	 * Chooses between the welcome page and the splash image. The welcome page needs stored welcome
	 * rows, an existing file for the first row, and a show count below 3. For example, a count of
	 * 2 shows the page and stores 3, so the next launch falls back to the splash image.
	 */
	private void initWelcomePage() {
		Logger.info("startup", "[LocalMainActivity] initWelcomePage");

		int welcomeCount = AppSettings.getWelcomeShowCount();
		String version = AppConfig.getClientVersion();
		
		List<ImageAdsInfo> welcomeInfos = new ArrayList<ImageAdsInfo>();
		try {
			// On a new client version, stored welcome info is cleared when a login page image
			// exists, and the upgrade notice is marked pending for checkUpgradeNotice.
			if (version != null && !version.equals(AppSettings.getLastVersion())) {
				if (this.hasLoginPageImage()) {
					Logger.info("startup", "[LocalMainActivity] initWelcomePage clearWelcomeInfo");
					BookshelfDatabase.getInstance().clearWelcomeInfo();
				}
				AppSettings.setUpgradeNoticePending(true);
			}
			Logger.info("startup", "[LocalMainActivity] initWelcomePage getWelcomeInfoList");
			welcomeInfos = BookshelfDatabase.getInstance().getWelcomeInfoList();

		} catch (Exception e) {
			// If the database throws, welcomeInfos keeps the empty list created above and the
			// splash image path is taken. A null return also leads there through the check below.
			Logger.error("startup", "[LocalMainActivity] initWelcomePage Exception e = " + e.toString());
		}

		if (welcomeInfos != null && !welcomeInfos.isEmpty()
				&& FileUtil.exists(welcomeInfos.get(0).getFilePath())
				&& welcomeCount < 3) {
			welcomeView = new WelcomePageView(this,welcomeCallback);
			setContentView(welcomeView);
			this.welcomeShown = true;
			AppSettings.setWelcomeShowCount(welcomeCount + 1);

		} else {
			welcomeImageView = new ImageView(this);
			welcomeImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.setWelcomeBackground(welcomeImageView);
			setContentView(welcomeImageView);
		}
		

		// The response cache is cleared on every start that shows a welcome screen.
		StorageUtil.clearResponseCache();

	}
	
	/**
	 * killProcessOnDestroy is set to false before startService, so the flag is already in place
	 * when the service starts.
	 */
	private void startDownloadService() {
		Intent intent = new Intent(this, DownloadContentService.class);
		DownloadContentService.killProcessOnDestroy = false;
		startService(intent);
	}
	
	/**
	 * Marks interrupted book downloads as paused and sends pause requests for
	 * plugins that are still downloading.
	 */
	final void pauseDownloads(boolean serviceRunning) {
		// Runs only when the service was not running. Rows from the query with status STARTING or
		// WAIT are set to PAUSE and written back, except those whose contentType is "7".
		if (!serviceRunning) {
			List list = BookDatabase.getInstance().query("type <> 3 ", null, "chapter_id", false);
			if (list != null && list.size() != 0) {
				for (DownloadData item : (List<DownloadData>) list) {
					if (!"7".equalsIgnoreCase(item.contentType)
							&& (item.status == DownloadState.DOWNLOAD_STARTING.ordinal()
							|| item.status == DownloadState.DOWNLOAD_WAIT.ordinal())) {
						item.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
						BookDatabase.getInstance().update(item);
					}
				}
			}
		}
		// One presenter sends a pause request for each plugin whose stored config status is "1" or
		// "6".
		DownloadContentPresenter pausePresenter = new DownloadContentPresenter(this, null,
				RequestType.DOWNLOAD_PLUGIN_PAUSE);
		String[] pluginIds = PluginRegistry.pluginIds;
		for (String pluginId : pluginIds) {
			String status = HttpUtils.getConfigValue(pluginId, "status");
			if ("1".equalsIgnoreCase(status) || "6".equalsIgnoreCase(status)) {
				PluginInfoData info = PluginUtils.createPluginBuilder(pluginId).getPluginInfo(this);
				if (info == null || info.pluginId == null) {
					return;
				}
				// The file suffix comes from the plugin type: APK_PLUG_IN gives "apk", ZIP_PLUG_IN
				// gives "zip", and any other type gives an empty string.
				String suffix = "";
				switch (info.type) {
				case APK_PLUG_IN:
					suffix = "apk";
					break;
				case ZIP_PLUG_IN:
					suffix = "zip";
					break;
				default:
					break;
				}
				Logger.debug("DownloadContentPresenter", " 111  plugin id :" + pluginId);
				DownloadData downloadData = new DownloadData();
				// The id is the negated hash of the plugin id. A hash of 12345, for example, gives
				// -12345.
				downloadData.id = -info.pluginId.hashCode();
				downloadData.url = info.downloadUrl;
				downloadData.contentId = info.pluginId;
				downloadData.version = String.valueOf(info.version);
				downloadData.contentName = String.valueOf(info.name);
				downloadData.totalSize = String.valueOf(Integer.valueOf(info.size));
				Bundle bundle = new Bundle();
				bundle.putSerializable("downloadData", downloadData);
				bundle.putString("file_suffix", suffix);
				bundle.putString("url", info.downloadUrl);
				pausePresenter.sendRequest(bundle);
			}
		}
	}
	
	/**
	 * Marks startup complete. On a new client version, it starts the new-function page for result
	 * with request code 0, only once per instance; onActivityResult then finishes the switch.
	 * Otherwise it puts the main view on screen, runs the scrawl and shortcut steps, and frees the
	 * splash bitmap.
	 */
	final void refreshView() {
		Logger.info("startup", "[LocalMainActivity] refreshView 1");
		String version = AppConfig.getClientVersion();
		if (!this.isInitComplete()) {
			this.setInitComplete(true);
		}
		if (version != null && !version.equals(AppSettings.getLastVersion())) {
			if(!this.newFunctionShown){
				Logger.info("startup", "[LocalMainActivity] refreshView 2 start NewFunctionActivity");
				NewFunctionRemindPageActivity.showing = true;
				this.startActivityForResult(new Intent(this.context, NewFunctionRemindPageActivity.class), 0);
				this.newFunctionShown = true;
			}
		} else {
			Logger.error("startup", "[LocalMainActivity] refreshView 3");
			setContentView(mainContentView);

			initScrawl();
			
			createShortcuts();
			this.checkUpgradeNotice();
			this.recycleWelcomeBitmap();
		}
	}
	
	/**
	 * Does nothing while SMS_wakeup is active or the version is unchanged. Otherwise it clears the
	 * JS cache (failures are ignored) and shows the pending scrawl dialog for the current tab,
	 * after dismissing the other tab's dialog.
	 */
	private void initScrawl() {
		AppSettings.init(this);
		if (SMS_wakeup.isActive()) {
			return;
		}
		String version = AppConfig.getClientVersion();
		if (version != null && !version.equals(AppSettings.getLastVersion())) {
			Logger.info("startup", "[LocalMainActivity] initScrawl 1");
			try {
				LogFileUtil.clearJsCache();
			} catch (Exception e) {
			}
			if (currentTab == 0 && bookShelfScrawlPending) {
				if (bookStoreScrawlDialog != null && bookStoreScrawlDialog.isShowing()) {
					bookStoreScrawlDialog.dismissAndRecycle();
					bookStoreScrawlDialog = null;
				}
				bookShelfScrawlDialog = new ScrawlDialog(LocalMainActivity.this, "2");
				if (bookShelfScrawlDialog != null) {
					bookShelfScrawlDialog.show();
					bookShelfScrawlPending = false;
					// The last version is saved only when a dialog is shown, so a later call with
					// the same version skips this block.
					AppSettings.setLastVersion(version);
					AppSettings.commit();
				}
			} else if (currentTab == 1 && bookStoreScrawlPending) {
				if (bookShelfScrawlDialog != null && bookShelfScrawlDialog.isShowing()) {
					bookShelfScrawlDialog.dismissAndRecycle();
					bookShelfScrawlDialog = null;
				}
				bookStoreScrawlDialog = new ScrawlDialog(LocalMainActivity.this, "1");
				if (bookStoreScrawlDialog != null) {
					bookStoreScrawlDialog.show();
					bookStoreScrawlPending = false;
					AppSettings.setLastVersion(version);
					AppSettings.commit();
				}
			}
		}
	}
	

	/**
	 * Sends an Intent that has neither an action nor a component.
	 */
	private void sendEmptyBroadcast() {
		Intent intent = new Intent();
		sendBroadcast(intent);
	}

	private void hideWelcomeDelayed() {
		// Posts message 0 to DelayedHideHandler with a 3500 ms delay.
		new DelayedHideHandler(this).sendEmptyMessageDelayed(0, 3500L);
	}

	/**
	 * 创建快捷方式
	 */
	private void createShortcuts() {
		// Both older launcher shortcuts are removed on every call. The current shortcut is added
		// only once, which the stored shortcut-created flag tracks.
		String oldAppName = AppConfig.getContext().getResources().getString(R.string.old_app_name);
		removeShortcut(oldAppName, appPackage, loadingTitle, true);

		String oldPackageName = "com.obletec.bplusc.bookshelf";
		String oldClassName = "LocalMainActivity";
		removeShortcut(AppConfig.getContext().getResources().getString(R.string.old_app_name),
				oldPackageName, oldClassName, false);

		if (!AppSettings.isShortcutCreated()) {
			this.addShortcut();
			AppSettings.setShortcutCreated(true);
			AppSettings.commit();
		}
	}

	/**
	 * packageAdd decides the component's package. removeShortcut(n, "a.b", "C", true) targets
	 * ComponentName("a.b", "a.b.C"), while false targets ComponentName(getPackageName(), "a.b.C").
	 */
	private void removeShortcut(String appName, String packageName, String className, boolean packageAdd) {
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");
		if (packageAdd) {
			shortcutIntent.setComponent(new ComponentName(packageName, packageName + "." + className));
		} else {
			shortcutIntent.setComponent(new ComponentName(getPackageName(), packageName + "." + className));
		}
		shortcutIntent.setAction("android.intent.action.MAIN");
		shortcutIntent.addCategory("android.intent.category.LAUNCHER");
		Intent intent = new Intent(uninstallShortcutAction);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(intent);
	}
	
	/**
	 * Builds a launcher intent for this activity with NEW_TASK and RESET_TASK_IF_NEEDED, and
	 * broadcasts an install request with the app name and icon.
	 */
	private void addShortcut() {
		Intent shortcutIntent = new Intent(getApplicationContext(),
				LocalMainActivity.class);
		shortcutIntent.setClass(LocalMainActivity.this,
				LocalMainActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent intent = new Intent(installShortcutAction);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 不允许重复创建
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(LocalMainActivity.this, R.drawable.cmcc_mainmenu_mobilereader));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(intent);
	}
	
	private void initGlobalState() {
		context = this;
		// Must be set before initMainView, which passes activeInstance to LocalBookshelfView.
		activeInstance = this;
		StartupInitializer initializer = new StartupInitializer();
		initializer.initialize(this);
		AppSettings.init(context);
		
		// A stored font size of 0 means none has been chosen, so 19 is stored and committed.
		if (AppSettings.getFontSize() == 0) {
        	DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int w = displayMetrics.widthPixels;
			int h = displayMetrics.heightPixels;
			if ((w * h == 1280 * 720) || (w * h == 1920 * 1080)) {
				AppSettings.setFontSize(19);
			} else {
				AppSettings.setFontSize(19);
			}
			AppSettings.commit();
		}
	}
	
	/**
	 * Copies three bundled scripts from assets into directory, one at a time and only when the
	 * target file is missing, using a 7 KB buffer. mkdir creates only the last level of the path.
	 * An exception stops the remaining copies and is only printed.
	 */
	public static void copyJsAssets(Context context, String fileUrl, String directory) {
		
		String jqueryFile = directory + "jquery-1.8.2.min.js";
		String zeptoFile =  directory + "zepto.js";
		String b2cJsFile =  directory + "b2c-at-client.js";
		
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		byte[] buffer = new byte[1024 * 7];
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File jqueryUrl = new File(jqueryFile);
			if (!jqueryUrl.exists()) {
				is = context.getResources().getAssets().open("js/jquery-1.8.2.min.js");
				fos = new FileOutputStream(jqueryFile, false);
	        	int count = 0;
	            while ((count = is.read(buffer)) > 0) {
	                fos.write(buffer, 0, count);
	            }
	            fos.close();
				is.close();
			}
			
			File zeptoUrl = new File(zeptoFile);
			if (!zeptoUrl.exists()) {
				is = context.getResources().getAssets().open("js/zepto.js");
				fos = new FileOutputStream(zeptoFile, false);
	        	int count = 0;
	            while ((count = is.read(buffer)) > 0) {
	                fos.write(buffer, 0, count);
	            }
	            fos.close();
				is.close();

			}
			
			File b2cJsUrl = new File(b2cJsFile);
			if (!b2cJsUrl.exists()) {
				is = context.getResources().getAssets().open("js/b2c-at-client.js");
				fos = new FileOutputStream(b2cJsFile, false);
	        	int count = 0;
	            while ((count = is.read(buffer)) > 0) {
	                fos.write(buffer, 0, count);
	            }
	            fos.close();
				is.close();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Also registers the SD card receiver as a side effect, before the image path is resolved.
	 */
	public boolean hasLoginPageImage() {
		StorageUtil.registerSdcardReceiver(this.getApplicationContext());
        String base = StorageUtil.getImagePath();
        File file = new File(base + "LoginPage.png");
        return file.exists() ? true : false;
	}
	
	
	/**
	 * Uses the downloaded login page image unless that page is disabled. Without the image, the
	 * login page id is reset to "-1", the page is disabled, and the bundled offline background is
	 * used.
	 */
	private void setWelcomeBackground(ImageView aImageView) {
		if ( hasLoginPageImage()
				&& !AppSettings.isLoginPageDisabled()) {
			aImageView.setBackgroundDrawable(this.loadLoginBackground());
			if (aImageView.getBackground() == null) {
				aImageView.setBackgroundDrawable(this.createOfflineBackground());
			}
		} else {
			AppSettings.setLoginPageId("-1");
			AppSettings.setLoginPageEnabled(false);
			aImageView.setBackgroundDrawable(this.createOfflineBackground());
		}
	}
	
	/**
	 * Screens narrower than 480 px pass 2 rather than 1 to BitmapUtil.decodeResource. The bitmap
	 * is kept in welcomeBitmap so recycleWelcomeBitmap can free it.
	 */
	private BitmapDrawable createOfflineBackground() {
		if (AppConfig.getScreenWidth() < 480) {
			welcomeBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg, 2, true, true);
		} else {
			welcomeBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg, 1, true, true);
		}
		return new BitmapDrawable(this.getResources(), welcomeBitmap);
	}
	
	/**
	 * Decodes the login page image from storage and keeps the bitmap in welcomeBitmap for later
	 * recycling.
	 */
	private BitmapDrawable loadLoginBackground() {
        String path = StorageUtil.getImagePath() + "LoginPage.png";
        welcomeBitmap = BitmapFactory.decodeFile(path);
        return new BitmapDrawable(this.getResources(), welcomeBitmap);
	}
	
	
	
	/**
	 * The view's drawables are detached before recycle(), because a view that draws a recycled
	 * bitmap throws. welcomeImageView is non-null here because welcomeBitmap is only set while
	 * setting up that view.
	 */
	private void recycleWelcomeBitmap() {
		if (welcomeBitmap != null && !welcomeBitmap.isRecycled()) {
			welcomeImageView.setBackgroundDrawable(null);
            welcomeImageView.setImageBitmap(null);
            welcomeBitmap.recycle();
            welcomeBitmap = null;
            welcomeImageView.destroyDrawingCache();
            welcomeImageView = null;
		}
	}
	
	private Bitmap welcomeBitmap;
		
	
	/**
	 * Restores the shelf bottom bar unless the shelf is in edit mode, and shows the pending
	 * upgrade notice. It updates the eye-protection icon and shows the offline-download dialog
	 * once on the shelf tab. It may launch the office reader, and on the find tab it hides the
	 * listening button. Last, it reloads the personal page if loading was requested.
	 */
	@Override
	public void onResume(){
		Logger.trace("lifecycle", "<LocalMainActivity>onResume--taskId: " + this.getTaskId() + "isTaskRoot(): "
                + this.isTaskRoot());
		if (!bookShelfPresenter.getShelfView().isEditMode()) {
			bookShelfPresenter.getShelfView().showBottomBar();
		}
		getBookshelfPresenter().onResume();
		
		this.checkUpgradeNotice();
		
		if (AppSettings.isEyeProtectionOn()) {
			eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_open);
		} else {
			eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_close);
		}
		if (AppSettings.isNoticePending() && currentTab == 0 && !AppSettings.isNoticeShown()&&welcomeViewShown) {
			officeHelper.showOfflineDownloadDialog(context);
			AppSettings.setNoticePending(false);
		}
		
		
	
		try {
			if (!skipResumeFlag) {
				if (openOfficeFlag && !startTtsFlag && !pendingFlag) {
					Intent intent = new Intent();
					intent.setClassName(
							"com.ophone.reader.office",
							"com.ophone.reader.ui.office.OfficeReader");
					intent.putExtra("STARTFROMMAINAPP", true);
					startActivity(intent);
					openOfficeFlag = false;
				}
			}
			// Cleared on every resume, so a skip requested by onNewIntent applies to one resume
			// only.
			skipResumeFlag = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (this.currentTab == 2) {
			registerOfficeReceiver();
			setTitleBarListeningVisibility(View.GONE);
		}

		if(this.isLoading()){
			loadPersonalPage();
			loadingFlag = false;
		}
			
		super.onResume();

	}
	
	
	/**
	 * Shows the upgrade notice only when the welcome view has been shown, the new-function page is
	 * not showing, the helper is ready and a notice is pending. The pending flag is then cleared,
	 * so the notice appears at most once.
	 */
	final void checkUpgradeNotice() {
		if (welcomeViewShown && !NewFunctionRemindPageActivity.getShowing()
				&& UpdateNoticeHelper.getInstance().isReady() && AppSettings.isUpgradeNoticePending()) {
			UpdateNoticeHelper.getInstance().show(this);
			AppSettings.setUpgradeNoticePending(false);
		}
	}

	@Override
	public void onPause(){
		Logger.trace("lifecycle", "<LocalMainActivity>onPause--taskId: " + this.getTaskId() + "isTaskRoot(): "
                + this.isTaskRoot());
		bookShelfPresenter.onPause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// When the app is still in the foreground, the shared coin-rain view is hidden.
		if (isAppOnForeground() && CoinRainView.getInstance() != null) {
			CoinRainView.getInstance().setVisibility(View.GONE);
		}
		super.onStop();
	}
	
	/**
	 * Only the live, fully started instance runs logout cancellation, clear(), a GC request and
	 * cancellation of all notifications.
	 */
	@Override
	public void onDestroy(){

		Logger.trace("lifecycle", "<LocalMainActivity>onDestroy--taskId: " + this.getTaskId() + "isTaskRoot(): "
                + this.isTaskRoot());

		// If startup never finished, or this is a duplicate instance, shared state is left alone,
		// because clear() would release objects that still belong to the live instance.
		if (!initComplete || activeInstance != this) {
			Logger.info("startup", "[LocalMainActivity] onDestroy mInitCompleteFlag = false");
			// An instance closed during its start is no live instance for the next start.
			if (activeInstance == this) {
				activeInstance = null;
			}
			super.onDestroy();										
			return;
		}
		
		if (LoginModel.smsTokenPending) {
			LoginUtil.cancelPendingLogin();
		}
		
		this.clear();
		super.onDestroy();

		// 释放垃圾
		System.gc();

		this.cancelNotifications();
		
	}
	
    /**
     * Returns at once when readyToSend is true and sendingToken is false. Otherwise the first
     * argument to show depends on whether a free-flow number is stored, on phone login and on both
     * flags. For example, a stored number with phone login and both flags true gives show(context,
     * 1, -2).
     */
    private void updatePushNotification() {
        if (GexinSdkMsgReceiver.readyToSend && !GexinSdkMsgReceiver.sendingToken) {
            return;
        }
        if (!StringUtils.isEmpty(AppSettings.getFreeFlowNumber())) {
            if (LoginModel.isPhoneLogin()) {
                if (GexinSdkMsgReceiver.sendingToken && GexinSdkMsgReceiver.readyToSend) {
                    GexinNotifier.show(context, 1, -2);
                } else {
                    GexinNotifier.show(context, 2, -1);
                }
            } else {
                GexinNotifier.show(context, 3, -1);
            }
        } else {
            if (LoginModel.isPhoneLogin()) {
                if (GexinSdkMsgReceiver.sendingToken && GexinSdkMsgReceiver.readyToSend) {
                    GexinNotifier.show(context, 1, -2);
                } else {
                    GexinNotifier.show(context, 6, -1);
                }
            } else {
                GexinNotifier.show(context, 7, -1);
            }
        }
        
    }

	/**
	 * Cancels every notification this app has posted.
	 */
	private void cancelNotifications() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * The first matching branch wins. setIntent is not called, so getIntent() still returns the
	 * launch intent. Download and notification intents set skipResumeFlag and open a reader, and
	 * an SMS-wakeup return picks the store or the shelf by network. A share intent adds the book
	 * to the shelf. Any other intent after startup closes other activities and may return to the
	 * shelf.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		Logger.trace("lifecycle", "<LocalMainActivity>onNewIntent--taskId: " + this.getTaskId() + "isTaskRoot(): "
                + this.isTaskRoot());
		fromSharePage = intent.getBooleanExtra("isFromSharePage", false);
		fromDownloadNotice = intent.getBooleanExtra("isFromDownloadNotice", false);
		if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 18");
			skipResumeFlag = true;

			// Download intents carry the real notification intent nested in the "SMS_wakeupintent"
			// extra.
			intent = ((Intent) intent.getExtras().get("SMS_wakeupintent"));

			this.handleNotificationIntent(intent);

		} else if (intent.getBooleanExtra("is_from_notification", false)) {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 19");
			skipResumeFlag = true;

			this.handleNotificationIntent(intent);
		} else if (intent.getBooleanExtra("from_sms_wakeup", false)
				&& intent.getBooleanExtra("return_bookstore", false)) {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 20");
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				showBookStoreTab();
			} else {
				showBookShelfTab();
			}
		}else if( intent.getBooleanExtra("isFromSharePage", false)) {
			
			Logger.info("navigation", "[SMS_wakeup] onCreate() 21");
			String contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
			String contentId = intent.getStringExtra("CONTENT_ID_TAG");
			String chapterId = null;
			chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
			String bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
			String bookName = intent.getStringExtra("BOOKNAME_TAG");
			DownloadData data =  BookDatabase.getInstance().findDownloadData(contentId);
			showBookShelfTab();
			// The book is added only when it is neither in the download table nor on the shelf,
			// and a toast reports which case happened.
			if (data == null && !BookshelfDao.getInstance().isBookInShelf(contentId)) {
				
				ChapterCache.save(contentType, contentId, chapterId);
				
				ContentInfo delItem = new ContentInfo();
				delItem.contentId = contentId;
				delItem.contentName = bookName;
				delItem.contentType = contentType;
				delItem.bookmark.chapterId = chapterId;
				delItem.bigLogo = bigLogo;
				delItem.source = "88888";
				BookshelfDao.getInstance().addBook(delItem);
				Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.abstract_addshelfbookmark_from_bs_successed), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				final Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT);
				toast.show();
			}
			
			
		}else if (initComplete ) {
			popAllActivityExceptOne();
			if (intent.getBooleanExtra("return_local_bookshelf", false)) {
				Logger.info("navigation", "[SMS_wakeup] onCreate() 23");
				skipResumeFlag = true;

				viewPager.setCurrentPage(0);
				bottomNavigation.selectTab(null, "TAB_TAG_BOOKSHELF", null);
				this.switchTab(0);
			}
		} else {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 22");
		}
		
	}
		
	
	
	/**
	 * Notification content type 1 builds a BookReader intent from the extras. A data Uri replaces
	 * that intent with a LocalBookReader import of the Uri path, so a type-1 intent with a Uri
	 * opens LocalBookReader. When a target exists, the main view is shown and the welcome view
	 * destroyed before the reader starts.
	 */
	private void handleNotificationIntent(Intent intent) {
		int contentType = intent.getIntExtra("notification_contentType", 0);
		Intent mIntent = null;
		
		switch (contentType) {
		
		case 1:
			mIntent = new Intent(this.getApplicationContext(), BookReader.class);
			mIntent.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
			mIntent.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
			mIntent.putExtra("PATH", intent.getStringExtra("PATH"));
			if (intent.getStringExtra("CHAPTER_ID_TAG") != null) {
				mIntent.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
			}
			mIntent.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
			mIntent.putExtra("DOWNLOAD_FLAG", true);
			mIntent.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
			mIntent.putExtra("COME_FROM_OFFLINE", true);
			break;
		
		default:
			break;
		
		}
		
		Uri uri = intent.getData();
		
		if (uri != null) {
			mIntent = new Intent(this.getApplicationContext(), LocalBookReader.class);
			mIntent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
			mIntent.putExtra(LocalBookReader.EXTRA_FILE_PATH, uri.getPath());
			mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		
		if (mIntent != null) {
			this.refreshView();
			if (welcomeView != null) {
				welcomeView.destroy();
				welcomeView = null;
			}
			this.startActivity(mIntent);
		}
	}
	
	/**
	 * Routes the launch intent in three ways. Without the "SMS" extra it starts loading. A
	 * download intent starts loading and opens the nested notification intent. Any other intent
	 * unwraps the nested SMS_wakeupintent and hands it to LoginManager after replacing the welcome
	 * view.
	 */
	private void handleSmsIntent() {
		Logger.info("navigation", "[SMS_wakeup] onCreate() 14");
		loadingFlag = false;
		String version = AppConfig.getClientVersion();
		// A new client version resets the sync time to 0 and asks both the shelf and the store to
		// refresh.
		if (version != null && !version.equals(AppSettings.getLastVersion())) {
			AppSettings.setSyncTime(String.valueOf(0));
			AppSettings.setShelfRefreshNeeded(true);
			AppSettings.setStoreRefreshNeeded(true);
		}
		
		officeHelper = LoginManager.getInstance(LocalMainActivity.this);

		Intent intent = getIntent();
		Logger.info("tag", "LocalMainActivity : intent.getBooleanExtra(SMS_wakeup.SMS, false) = " + intent.getBooleanExtra("SMS", false));
		if (!intent.getBooleanExtra("SMS", false)) {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 15");
			officeHelper.startLoading();

			if (intent.getBooleanExtra("from_sms_wakeup", false)
					&& intent.getBooleanExtra("return_bookstore", false)) {
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					showBookStoreTab();
				} else {
					showBookShelfTab();
				}
			}

		} else if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 16");
			officeHelper.startLoading();
			intent = ((Intent) getIntent().getExtras().get("SMS_wakeupintent"));
			this.handleNotificationIntent(intent);
		} else {
			Logger.info("navigation", "[SMS_wakeup] onCreate() 17");
			intent = (Intent) getIntent().getExtras().get("SMS_wakeupintent");
			fromSharePage  = intent.getBooleanExtra("isFromSharePage", false);
			fromDownloadNotice = intent.getBooleanExtra("isFromDownloadNotice", false);
			if (welcomeView != null) {
				refreshView();
				welcomeViewShown = true;
				welcomeView.destroy();
				welcomeView = null;
			}
			officeHelper.handleIntent(intent);
		}
	}
	
	/**
	 * Returns early if startup has already completed. Otherwise it routes the launch intent and,
	 * when the splash image rather than the welcome page is showing, schedules its delayed hide.
	 */
	private void finishInit() {
		if (initComplete ) {
			return;
		}
		
		this.handleSmsIntent();
		if (!welcomeShown) {
			this.hideWelcomeDelayed();
		} else if (welcomeView != null) {
		}
		this.sendEmptyBroadcast();
		this.copyJsAssets(context, "file:///android_asset/js/jquery-1.8.2.min.js", "/data/data/com.norvovik.client/jquery/");
		HttpUtils.init(context);
	}
	
	/**
	 * Builds mainContentView without putting it on screen, wires navigation, search and voice,
	 * creates the shelf and the two web pages, and fills the pager. A launch with no extras opens
	 * the store when the network is up; every other case opens the shelf.
	 */
	private void initMainView(){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        mainContentView = mInflater.inflate(R.layout.main_content_view, null);
        
        // 底部导航条
        bottomNavigation = (MainPageBottomNavigationView) mainContentView.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.setListener(bottomNavListener);
        
        // 底部内容
        viewPager = (CustomViewPager) mainContentView.findViewById(R.id.content_view);
        viewPager.setPagingEnabled(true);

		bookStoreSearchLayout = (RelativeLayout) mainContentView.findViewById(R.id.bookstore_search_layout);
		searchButton = (ImageButton)mainContentView.findViewById(R.id.btn_search);
		voiceButton = (ImageButton)mainContentView.findViewById(R.id.btn_voice);
		allLayout = (RelativeLayout) mainContentView.findViewById(R.id.relativeLayout_all);

		voiceSearch = new VoiceSearchHelper(this,
	                "LocalVoiceSearch", "");
		voiceSearch.setListener(this);
		allLayout.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
        
        this.initTitleView(mainContentView);

        localView = mInflater.inflate(R.layout.local_main, null);
        localContentView = (RelativeLayout)localView.findViewById(R.id.local_content_view);
        bookShelfPresenter = new LocalBookshelfView(context,LocalMainActivity.activeInstance);
        localContentView.removeAllViews();
        bookShelfPresenter.attachTo(localContentView);
        advertiseView = bookShelfPresenter.getAdvertiseView();
        
		bookStoreWebPage = new MainWebPage(this, bookStoreUrl, false,false);

		personalWebPage  = new MainWebPage(this, personalUrl, false,false);

		firstTabLoaded = true;

		pageViews = new ArrayList();
		pageViews.add(localView);
		pageViews.add(bookStoreWebPage);
		pageViews.add(new View(this)); // the find tab (page 2) has a title only
		pageViews.add(personalWebPage);

		viewPager.setPagerAdapter(new TabPagerAdapter(pageViews));
    
		if (getIntent().getExtras() == null)
		{
			if (NetworkManager.getInstance().isNetworkAvailable())
			{
				Logger.info("navigation", "[LocalMainActivity] initView() bookstore");
				currentTab = 1;
				bottomNavigation.selectTab(null, "TAB_TAG_BOOKSTORE", null);
				bookStoreWebPage.loadUrlFirst(false);
			} else
			{
				Logger.info("navigation", "[LocalMainActivity] initView() bookshelf1");
				currentTab = 0;
				bottomNavigation.selectTab(null, "TAB_TAG_BOOKSHELF", null);
			}
		} else
		{
			Logger.info("navigation", "[LocalMainActivity] initView() bookshelf2");
			currentTab = 0;
			bottomNavigation.selectTab(null, "TAB_TAG_BOOKSHELF", null);
		}

		viewPager.setCurrentPage(currentTab);
		initEyeButton() ;
		this.switchTab(currentTab);
	}
	
	
	private void initEyeButton() {
		eyeProtectionButton = (ImageView) localView.findViewById(R.id.local_eye_protection);
		eyeProtectionButton.setOnClickListener(new EyeProtectionClickListener(this));
		eyeProtectionButton.setOnLongClickListener(new EyeLongClickListener(this));
	}
	
	/**
	 * Share and download-notice launches start on the shelf; all others start on the store.
	 */
	public void routeToStartTab(){
		if(fromSharePage || fromDownloadNotice){
			this.showBookShelfTab();
		}else{
			this.showBookStoreTab();
		}
	}
	
	/**
	 * On the first call after initMainView, loadUrlFirst(true) is used and the navigation tab is
	 * selected. Later calls use loadUrlFirst(false) and scroll back to the top.
	 */
	public void showBookStoreTab()
	{
		if (firstTabLoaded)
		{
			bookStoreWebPage.loadUrlFirst(true);
			viewPager.setCurrentPage(1);
			bottomNavigation.selectTab(null, "TAB_TAG_BOOKSTORE", null);
			this.switchTab(1);
			firstTabLoaded = false;
		} else
		{
			bookStoreWebPage.loadUrlFirst(false);
			bookStoreWebPage.scrollTo(0,0);
			viewPager.setCurrentPage(1);
			this.switchTab(1);
		}
	}

	public void showBookShelfTab()
	{
		viewPager.setCurrentPage(0);
		bottomNavigation.selectTab(null, "TAB_TAG_BOOKSHELF", null);
		this.switchTab(0); 
	}

	
	

	/**
	 * Reloads the personal page with the current login type appended to its URL.
	 */
	public void loadPersonalPage()
	{
		String tempUrl = appendLoginType(personalUrl);

		personalWebPage.setPersonalView();
		personalWebPage.loadUrl(tempUrl,true);

	}

	/**
	 * Updates currentTab, the navigation highlight and the title bar for the tab. It does not move
	 * the pager, so callers call setCurrentPage first. Indexes outside 0 to 3 are ignored.
	 */
	public void switchTab(int index)
	{
		Logger.info("navigation", "[LocalMainActivity] contentChange() flag =" + index);

		switch (index)
		{
		case 0:
			currentTab = 0;
			bottomNavigation.setCurrentTab("TAB_TAG_BOOKSHELF");
			showBookShelfScrawl();
			if (bookShelfPresenter.getShelfView().isEditMode()) {
				this.showManageTitle();

			} else {
				this.showBookShelfTitle();
			}
			
			showEyeProtectionIfNeeded();
			if (GuideManager.isShowing()) {
				GuideManager.instance.dismiss();
			}
			break;
		case 1:
			currentTab = 1;
			bottomNavigation.setCurrentTab("TAB_TAG_BOOKSTORE");
			showBookStoreScrawl();
			showBookStoreBar();
			// A login loading status above 0 is handled as soon as the store tab is shown.
			if (LoginManager.getInstance(this).loadingStatus > 0) {
				LoginManager.getInstance(this).handleLoadingStatus();
			}
			bottomNavigation.hasNewContent  = false;
			break;
		case 2:
			currentTab = 2;
			bottomNavigation.setCurrentTab("TAB_TAG_FIND");
			showFindBar();
			if (GuideManager.isShowing()) {
				GuideManager.instance.dismiss();
			}
			break;
		case 3:
			currentTab = 3;
			bottomNavigation.setCurrentTab("TAB_TAG_PERSONAL");
			showPersonalBar();
			if (GuideManager.isShowing()) {
				GuideManager.instance.dismiss();
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * Shows the shelf scrawl only when it is pending and the new-function page has been shown, and
	 * dismisses any store scrawl first.
	 */
	private void showBookShelfScrawl() {
		
		Logger.info("startup","[LocalMainActivity] showBookShelfScrawl isNeedShowBookShelfScrawl = " 
				+ bookShelfScrawlPending + " , isStartActivity = " + newFunctionShown);
		
		if (!bookShelfScrawlPending || !newFunctionShown) {
			return;
		}
		
		if (bookStoreScrawlDialog != null && bookStoreScrawlDialog.isShowing()) {
			Logger.info("startup","[LocalMainActivity] showBookShelfScrawl mLoadingBookStoreScrawlDialog != null, dismissScrawlDialog");
			bookStoreScrawlDialog.dismissAndRecycle();
			bookStoreScrawlDialog = null;
		}
		bookShelfScrawlDialog = new ScrawlDialog(LocalMainActivity.this, "2");

		if (bookShelfScrawlDialog != null) {
			bookShelfScrawlDialog.show();
			bookShelfScrawlPending = false;
		}
		
	}

	/**
	 * Unlike the shelf variant, this dismisses a showing shelf scrawl even when the store scrawl
	 * is not pending.
	 */
	private void showBookStoreScrawl() {
		Logger.info("startup","[LocalMainActivity] showBookStoreScrawl isNeedShowBookStoreScrawl = " + bookStoreScrawlPending + 
				" , isStartActivity = " + newFunctionShown);
		if (bookShelfScrawlDialog != null && bookShelfScrawlDialog.isShowing()) {
			Logger.info("startup","[LocalMainActivity] showBookStoreScrawl mLoadingBookShelfScrawlDialog != null, dismissScrawlDialog");

			bookShelfScrawlDialog.dismissAndRecycle();
			bookShelfScrawlDialog = null;
			
		}

		if (!bookStoreScrawlPending || !newFunctionShown) {
			return;
		}

		bookStoreScrawlDialog = new ScrawlDialog(LocalMainActivity.this, "1");

		if (bookStoreScrawlDialog != null) {
			bookStoreScrawlDialog.show();
			bookStoreScrawlPending = false;
		}
	}

	

	/**
	 * The single live instance. It is set during onCreate, cleared in clear(), and cleared in
	 * onDestroy when startup did not finish.
	 */
	private static LocalMainActivity activeInstance;

	public static LocalMainActivity getInstance()
	{
		return activeInstance;
	}

	public int getCurrentTab()
	{
		return currentTab;
	}


	/**
	 * Reads the polling settings and welcome items from the response, for importWelcomeRows to
	 * write later.
	 */
	final void onTitleSetLoad(ResponseData response){
		
		BlockDataParser parser = new BlockDataParser(LocalMainActivity.activeInstance,handler);
		pollingType = parser.getPollingType(response);
		pollingTime = parser.getPollingTime(response);
		welcomeItems = parser.getWelcomeItems(response);
		
	}
	
	
	/**
	 * Writes the welcome rows only when every item's image file exists. For example, with 3 items
	 * where the second file is missing, nothing is written. An empty or null list writes nothing.
	 * On success, the paperwelcome table is emptied and refilled in one transaction, so readers
	 * never see a partial set.
	 */
	final void importWelcomeRows() {
		/**插入数据库*/
		boolean picDownFinish = true;
		if (welcomeItems != null && welcomeItems.size() != 0 ) {
			for (int i = 0; i < welcomeItems.size(); ++i) {
				String fileUrl = ((ShelfItemData)welcomeItems.get(i)).imagePath;

				if (fileUrl == null) {
					picDownFinish = false;
					break;
				}

				File iconFile = new File(fileUrl);
				if (!iconFile.exists() ) {
					picDownFinish = false;
					break;
				} else {
					picDownFinish = true;
				}
			}
		} else {

			picDownFinish = false;
		}

		if (picDownFinish==true) {

			List listValues = new ArrayList();
			for ( int j = 0; j < welcomeItems.size(); j++) {
				ContentValues viewValue = new ContentValues();
				viewValue.clear();

				viewValue.put("show_type", ((ShelfItemData)welcomeItems.get(j)).showType);
				viewValue.put("detail_url", ((ShelfItemData)welcomeItems.get(j)).detailUrl);
				viewValue.put("image_url", ((ShelfItemData)welcomeItems.get(j)).imagePath);
				viewValue.put("share_text", ((ShelfItemData)welcomeItems.get(j)).shareText);
				viewValue.put("polling_type", pollingType);
				viewValue.put("polling_time", pollingTime);
				viewValue.put("online_url", ((ShelfItemData)welcomeItems.get(j)).onlineUrl);

				listValues.add(viewValue);
			}

			SQLiteDatabase db = null;
			DatabaseHelper dhelper = null;

			try {
				dhelper = new DatabaseHelper(activeInstance);
				db = dhelper.getWritableDatabase();
				db.beginTransaction();
				db.delete("paperwelcome", null, null);
				for (int i = 0; i < welcomeItems.size(); i++) {
					db.insert("paperwelcome", null, ((ContentValues) listValues.get(i)));
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					if (db.isOpen() == true) {
						db.close();
					}
				}
				if (dhelper != null) {
					dhelper.close();
				}
			}
		}
	}

	/**
	 * Moves the pager to the find page and updates the bars.
	 */
	public void showFindTab()
	{
		currentTab = 2;
		viewPager.setCurrentPage(currentTab);
		this.switchTab(currentTab); 
	}

	/**
	 * A logged-in user gets the personal page loaded with the login type appended; otherwise the
	 * page shows its logged-out view.
	 */
	public void showPersonalTab()
	{
		currentTab = 3;
		if (LoginModel.isLoggedIn())
		{
			try
			{
				personalWebPage.setPersonalView();
				String tempUrl = appendLoginType(personalUrl);
				personalWebPage.loadUrl(tempUrl,false);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	
			else {

				personalWebPage.setUnloginView();
			}			


		viewPager.setCurrentPage(currentTab);
		this.switchTab(currentTab); 
	}

	@Override
	protected void createPage(HashMap keyMap){
		// A bookshelf tag maps the key to the shelf presenter, and any other tag maps it to the
		// store page. A missing BOTTOM_NAVIGATION_VIEW entry throws NullPointerException.
		if (((String)keyMap.get("BOTTOM_NAVIGATION_VIEW")).equalsIgnoreCase("TAB_TAG_BOOKSHELF")){
			
			pagesByKey.put(keyMap, this.bookShelfPresenter);
			
		}
		else{
			pagesByKey.put(keyMap, this.bookStoreWebPage);
			
		}
	}
	
	@Override
	protected ViewGroup getContentView(){
		return viewPager;
	}
	
	/**
	 * 截获 MENU 和 BACK 键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// MENU down is always consumed. It is forwarded to the current tab's page only after both
		// the welcome view and the splash image are gone.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(welcomeView == null &&  welcomeImageView == null){
				if(currentTab ==  0){											
					this.getBookshelfPresenter().dispatchKeyEvent(event);
				}else if(currentTab ==  3){
					personalWebPage.dispatchKeyEvent(event);
				}else if(bookStoreWebPage != null){
					bookStoreWebPage.dispatchKeyEvent(event);
				}
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(welcomeView == null){
				if(this.getLoadingView().isShown()){	
					 super.dispatchKeyEvent(event);
				}
				if(currentTab !=  0){										
					if(currentTab ==  1 || currentTab ==  3){	
						bookStoreWebPage.dispatchKeyEvent(event);
					}
					if (AppSettings.isNoticePending() && currentTab == 0 && !AppSettings.isNoticeShown()) {
						officeHelper.showOfflineDownloadDialog(context);
						AppSettings.setNoticePending(false);
					}
				}else{
					this.getBookshelfPresenter().dispatchKeyEvent(event);
				}
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(currentTab ==  1 || currentTab ==  3){	
				bookStoreWebPage.dispatchKeyEvent(event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	/**
	 * Moves the pager to the shelf and updates the bars.
	 */
	public void switchToBookShelf(){
		viewPager.setCurrentPage(0);
		this.switchTab(0);
	}
	
	/**
	 * Resizes the advertisement header by drag. ACTION_DOWN captures its height, and moves add the
	 * finger offset clamped between shrink and expand heights. For example, with shrink 100 and
	 * max 300 the midpoint is 200, so starting at 150 and dragging 80 px gives 230 and the expand
	 * state. Hitting either limit stops resizing until the next ACTION_DOWN.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch(event.getAction())
        {
		case MotionEvent.ACTION_DOWN:
			if (advertiseView != null) {
				dragHeight = advertiseView.getHeight();
			}
			if (bookShelfPresenter.getShelfView().inForeground) {
				bookShelfPresenter.getShelfView().needsRefresh = true;
				touchStartY = event.getY();
			}
            break;
        case MotionEvent.ACTION_MOVE:
        	if(dragHeight != 0 && bookShelfPresenter.getShelfView().needsRefresh) {
				boolean expanded = advertiseView.isExpanded();

				// When the collapsed header has image content, an upward move only shows the
				// shrink state and no resizing happens.
				if (advertiseView.hasImageContent() && !expanded) {
					if (event.getY() - touchStartY < 0) {
						advertiseView.showShrinkState();
					}
					break;
				}
				
				if (advertiseView != null) {
					scrollMin = advertiseView.getShrinkHeight();
					if (expanded) {
						scrollMax = advertiseView.getExpandHeight();
					} else {
						scrollMax = advertiseView.getTotalExpandedHeight();
					}
					scrollMid = (scrollMin + scrollMax) / 2;
				}

				int newHeight = (int) (dragHeight + (event.getY() - touchStartY));
				
				if (newHeight > scrollMax) {
					newHeight = scrollMax;
					dragHeight = newHeight;
					bookShelfPresenter.getShelfView().needsRefresh = false;
				}
				
				if (newHeight < scrollMin) {
					newHeight = scrollMin;
					dragHeight = newHeight;
					bookShelfPresenter.getShelfView().needsRefresh = false;
				}
				
				if (newHeight > scrollMid) {
					advertiseView.showExpandState();
				} else {
					advertiseView.showShrinkState();
				}
				
				advertiseView.getLayoutParams().height = newHeight;
				
				bookShelfPresenter.getShelfView().headerLayout.requestLayout();
			}
        	break;
        case MotionEvent.ACTION_UP:
        	// Sends the recover action on every ACTION_UP; PauseReceiver is registered for it in
        	// registerRecoverReceiver.
        	context.sendBroadcast(new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.norvovik.client"));
			break;
		default:
			break;
        }

		// Every event is still passed on, so child views get the touches too.
		return super.dispatchTouchEvent(event);
	}
	
	private long lastBackPressTime = 0;
	/**
	 * Two presses within 2000 ms exit the app. For example, a press at 10000 ms shows the toast
	 * and a press at 11500 ms exits. A press at 12500 ms instead shows the toast again and
	 * restarts the window.
	 */
	public void handleBackPress() {
		long time = System.currentTimeMillis();
		if (lastBackPressTime == 0 || time - lastBackPressTime >= 2000) {
			lastBackPressTime = time;
			Toast.makeText(context, R.string.toast_quit,
					Toast.LENGTH_SHORT).show();
		} else {
			this.exitApp();
		}
	}
	
	/**
	 * All downloads and plugin downloads are paused when the network is known and not WIFI, or
	 * when WAP downloads are disabled. Caches, notifications, login state, analytics, brightness
	 * and databases are then released, and every activity is popped last.
	 */
	public void exitApp(){
		AbsPresenter.setDebugEnabled(false);
		String networkType = NetworkManager.getNetState();
		boolean downloadWapEnable = AppSettings.isWapDownloadEnabled();
		
		if ((networkType != null && !"WIFI".equals(networkType)) || !downloadWapEnable) {
			DownloadContentPresenter presenter = new DownloadContentPresenter(
					context, null, RequestType.DOWNLOAD_ALL_PAUSE);
			presenter.sendRequest((Bundle) null);
			presenter = new DownloadContentPresenter(context, null,
					RequestType.DOWNLOAD_PLUGIN_ALL_PAUSE);
			presenter.sendRequest((Bundle) null);
		}
		this.updatePushNotification();

		LocalAdvertiseView.clearAll();

		LocalFileActivity.clearScanCache();
		
		AppSettings.setFlowType("electronicbook");

		DownloadNotifier.cancelAll(context);
		AppSettings.init(context);
		AppSettings.setExitFlag(true);
		AppSettings.setOnlineFlag(false);
		AppSettings.commit();
		JSWebView.clearHTTPCache();

		LoginModel.getInstance(context).release();
		AnalyticsTracker.getInstance().onExit();
		BrightnessSettings.restoreBrightness(context,
				AppSettings.getSystemBrightness());
		DatabaseManager.closeAll();
		CMActivity.popAllActivity();
	}

	/**
	 * The request codes 37, 15 and 16 go to the shelf, and 321 reloads the personal page on tab 3.
	 * Any other request with result 0 completes startup: the main view is shown, both scrawls are
	 * marked pending, shortcuts are made and the welcome resources are freed. Result 2 refreshes
	 * the store page, and other results go to LoginManager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 37||requestCode == 15||requestCode==16)
		{
			bookShelfPresenter.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == 321){
			if(this.currentTab == 3){
				this.loadPersonalPage();
			}
		} else if (resultCode == 0) {
			setContentView(mainContentView);
			if (!isInitComplete()) {
				setInitComplete(true);
			}
			
			this.bookShelfScrawlPending = true;
			this.bookStoreScrawlPending = true;
			this.initScrawl();
			this.createShortcuts();
			this.recycleWelcomeBitmap();
			if (welcomeView != null) {
				welcomeView.destroy();
				welcomeView = null;
			}
			officeHelper.handleLoadingStatus();
		} else if (resultCode == 2 && bookStoreWebPage != null) {
			bookStoreWebPage.refresh();
		} else {
			this.getOfficeHelper().onActivityResult(resultCode);
		}
	}

	public static boolean isInitComplete() {
		return initComplete;
	}
	
	public static void setInitComplete(boolean f) {
		initComplete = f;
	}
	
	/**
	 * Recreates the shelf presenter on demand after clear() has set it to null.
	 */
	public LocalBookshelfView getBookshelfPresenter(){
    	if (bookShelfPresenter == null) {
    		bookShelfPresenter = new LocalBookshelfView(context,LocalMainActivity.activeInstance);
    	}
		return bookShelfPresenter;
	}
	
	/**
	 * Fetches the LoginManager on first use when it is not set yet.
	 */
	private LoginManager getOfficeHelper(){
		
    	if (officeHelper == null) {
    		officeHelper = LoginManager.getInstance(this); 
    	}
    	return officeHelper;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// While the welcome view exists, it receives every touch that reaches the activity.
		if (welcomeView != null) {
			return welcomeView.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads back.
		outState.putBoolean("mHasShowWelcomeView", welcomeViewShown);
	}
	
 
	public  boolean isMainScreen(){
		return true;
	}
	
	/**
	 * Shows the eye-protection button only outside edit mode.
	 */
	public void showEyeProtectionIfNeeded(){
		if (!getBookshelfPresenter().getShelfView().isEditMode()) showEyeProtection();
	}
	
	public void hideBottomBar(){
		bottomNavigation.setVisibility(View.GONE);
	}
	
	public void showBottomBar(){
		bottomNavigation.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only registerRecoverReceiver registers anything: PauseReceiver, for four actions, through
	 * context.
	 */
	private void initReceivers() {
		this.registerOfficeReceiver();
		this.registerRecoverReceiver();
	}
	
	private void releaseReceivers() {
		this.unregisterRecoverReceiver();
	}
	
	private void registerOfficeReceiver() {
	}
	
	private BroadcastReceiver receiver = new PauseReceiver(this);
	
	private void registerRecoverReceiver() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action_update_playinfo_b+ccom.norvovik.client");
		intentFilter.addAction("office_onPause");
		intentFilter.addAction("MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.norvovik.client");
		intentFilter.addAction("MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.norvovik.client");
        context.registerReceiver(receiver, intentFilter);

	}
	
	
	/**
	 * receiver is set to null after unregistering, so a second call does nothing. Unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private void unregisterRecoverReceiver() {
		if(receiver!= null && context!= null){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void showBookShelfTitle() {
		this.setTitleBarText(R.string.bottom_navigation_bookshelf_text);
		this.setTitleBarSearchVisibility(View.VISIBLE);
		this.setTitleBarMenuVisibility(View.VISIBLE);
		this.setTitleBarSettingVisibility(View.GONE);
		this.setTitleBarListeningVisibility(View.GONE);
		this.setTitleBarBackVisibility(View.GONE);
		this.setTitleBarVisibility(View.VISIBLE);
		bookStoreSearchLayout.setVisibility(View.GONE);
	}

	/**
	 * The store tab hides the title bar and shows its own search bar. A shelf left in edit mode is
	 * taken out of it, and its bottom bars and eye button are restored.
	 */
	private void showBookStoreBar() {
		this.setTitleBarVisibility(View.GONE);
		bookStoreSearchLayout.setVisibility(View.VISIBLE);
		BookshelfView shelfView = bookShelfPresenter.getShelfView();
		if (shelfView.isEditMode()) {
			shelfView.exitEditMode();
			shelfView.showBottomBar();
			showBottomBar();
			showEyeProtection();
		}
	}

	private void showFindBar() {
		this.setTitleBarText(R.string.bottom_navigation_findpage_text);
		this.setTitleBarSearchVisibility(View.VISIBLE);
		this.setTitleBarMenuVisibility(View.GONE);
		this.setTitleBarSettingVisibility(View.GONE);
		registerOfficeReceiver();
	    this.setTitleBarListeningVisibility(View.GONE);
		this.setTitleBarBackVisibility(View.GONE);
		this.setTitleBarVisibility(View.VISIBLE);
		bookStoreSearchLayout.setVisibility(View.GONE);
		
	}
	
	private void showPersonalBar() {
		this.setTitleBarText(R.string.cm_title_bar_personpage_text);
		this.setTitleBarSettingVisibility(View.VISIBLE);
		this.setTitleBarSearchVisibility(View.GONE);
		this.setTitleBarMenuVisibility(View.GONE);
		this.setTitleBarListeningVisibility(View.GONE);
		this.setTitleBarBackVisibility(View.GONE);
		this.setTitleBarVisibility(View.VISIBLE);
		bookStoreSearchLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The manage title shows only the back button and hides the other title buttons.
	 */
	public void showManageTitle() {
		this.setTitleBarText(R.string.manage_bookshelf);
		this.setTitleBarSettingVisibility(View.GONE);
		this.setTitleBarSearchVisibility(View.GONE);
		this.setTitleBarMenuVisibility(View.GONE);
		this.setTitleBarListeningVisibility(View.GONE);
		this.setTitleBarBackVisibility(View.VISIBLE);
		this.setTitleBarVisibility(View.VISIBLE);
		bookStoreSearchLayout.setVisibility(View.GONE);
	}

	@Override
	public void onTitleSet(String title) {
		
	}
	
	@Override
	public void onMenuClickListener() {
		this.startTrackOnEvent("bs_click_menuIcon", ""	);
		bookShelfPresenter.showPopupMenu(false);
	}

	@Override
	public void onSearchClickListener() {
	}

	@Override
	public void onListeningClickListener() {
	
	}

	/**
	 * The back button leaves edit mode and restores the shelf bars, the title and the eye button.
	 */
	@Override
	public void onBackClickListener() {
		BookshelfView shelfView = this.getBookshelfPresenter().getShelfView();
		if (shelfView.isEditMode()) {
			shelfView.exitEditMode();
			shelfView.showBottomBar();
			showBottomBar();
			showBookShelfTitle();
			LocalMainActivity.getInstance().showEyeProtection();
		}
	}

	
	/**
	 * Releases views, web pages, navigation, helpers and the welcome bitmap, then receivers and
	 * shared singletons. It broadcasts offlineDownloadFlag and finally sets handler, context and
	 * activeInstance to null. releaseReceivers must run before context is set to null, because
	 * unregisterRecoverReceiver skips its work when context is null.
	 */
	@Override
	public void clear(){	
		// Skipped for an instance that never finished startup, or while another instance is the
		// live one, so a duplicate cannot tear down shared singletons.
		if (!LocalMainActivity.isInitComplete() || (activeInstance != null && activeInstance != this)) {
			Logger.info("startup", "[LocalMainActivity] clear mInitCompleteFlag = false");
			return; 
		}

		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager.setBackgroundDrawable(null);
			viewPager = null;
		}
		localContentView = null;

		if (GuideManager.isShowing()) {
			if (LoginManager.getInstance(LocalMainActivity.getInstance()).pendingCallback != null) {
				LoginManager.getInstance(LocalMainActivity.getInstance()).pendingCallback.dismiss();				
			}
		}
		
		if (bookShelfPresenter != null) {
			bookShelfPresenter.onDestroy();
			bookShelfPresenter= null;
		}
		if (bookStoreWebPage != null) {
			bookStoreWebPage.stopLoading();
			bookStoreWebPage.clear();
			bookStoreWebPage= null;
		}
		
		if (personalWebPage != null) {
			personalWebPage.stopLoading();
			personalWebPage.clear();
			personalWebPage= null;
		}
		
		if (bottomNavigation != null) {
			bottomNavigation.release();
			bottomNavigation= null;
		}
		if (localView != null) {
			localView= null;
		}
		
		if (welcomeView != null) {
			welcomeView.destroy();
			welcomeView = null;
		}
		
		if (officeHelper != null) {
			officeHelper.reset();
			officeHelper = null;
		}
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
		if (welcomeBitmap != null && !welcomeBitmap.isRecycled()) {
			welcomeImageView.setBackgroundDrawable(null);
            welcomeImageView.setImageBitmap(null);
            welcomeBitmap.recycle();
            welcomeBitmap = null;
            welcomeImageView = null;
		}
		
		this.releaseReceivers();
		ReaderSettings.getInstance().release();	
		StorageUtil.unregisterSdcardReceiver(getApplicationContext());
		NetworkManager.getInstance().stop();
		
		
		Intent  broadIntent = new Intent("OFFLINE_DOWNLOAD_BROADCASTcom.norvovik.client");
		broadIntent.putExtra("OFFLINE_DOWNLOAD_FLAG", offlineDownloadFlag);
		sendBroadcast(broadIntent);
		
		handler = null;
		context = null;
		activeInstance = null;
		

	}
	
	/**
	 * While true, onResume does not launch the office reader.
	 */
	public void setPendingFlag(boolean pending){
		this.pendingFlag = pending;
	}

	/**
	 * An office-notice intent forces openOfficeFlag and cancels any text-to-speech request.
	 * Otherwise a TTS request starts TTSManagement and returns false, which tells onCreate not to
	 * show a welcome screen.
	 */
	private boolean handleTtsIntent(Intent intent){
		
		startTtsFlag = intent.getBooleanExtra("tag_start_tts", false);
		fromOfficeNotice = intent.getBooleanExtra("from_office_notice", false);
		if(fromOfficeNotice) {
			openOfficeFlag = true;
			startTtsFlag = false;
			pendingFlag = false;
		}
		if(startTtsFlag){
			Intent ttsIntent = new Intent(this,TTSManagement.class);
			ttsIntent.putExtra("tag_start_tts", true);
			ttsIntent.putExtra("above_office", false);
			startActivity(ttsIntent);
			startTtsFlag = false;
			return false;
		}
		return true;
	}
	

	
	
	/**
	 * Adds the ftl_loginType parameter to the url, or replaces its value.
	 * 
	 * @param url
	 * @return
	 */
	private String appendLoginType(String url) {
		// Works on the login type number. For example, with type 2, "a.jsp?vt=3" becomes
		// "a.jsp?vt=3&ftl_loginType=2" and "a.jsp" becomes "a.jsp?ftl_loginType=2".
		// "a.jsp?ftl_loginType=1&x=y" has its parameter rewritten to 2. String.replace changes
		// every copy of the matched text.
		LoginModel loginModel = LoginModel.getInstance(HttpUtils.getContext());
		int type = loginModel.getLoginType();
		
		String reg = "ftl_loginType=";
		if (url.contains(reg)) {
			int start = url.indexOf(reg);
			int end = url.indexOf("&", start);
			String s = null;
			if (end == -1) {
				s = url.substring(start);
			} else {
				s = url.substring(start, end);
			}
			if (!s.equalsIgnoreCase("ftl_loginType=" + type)) {
				url = url.replace(s, "ftl_loginType=" + type);
			}
		} else {
			if (!url.contains("?")) {
				url += "?";
			} else if (!url.endsWith("?")) {
				url += "&";
			}
			url += "ftl_loginType=" + type;
		}
		return url;
	}
	
	public void showEyeProtection() {
		eyeProtectionButton.setVisibility(View.VISIBLE);
	}
	
	public void hideEyeProtection() {
		eyeProtectionButton.setVisibility(View.GONE);
	}

    /**
     * Only the voice button acts here, starting voice search. Clicks from the other registered
     * views fall to the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_voice:
                voiceSearch.start();
                break;
            default:
                break;
        }
    }
	
    /** The tabs answer only once the main view is up and while the bottom bar shows (not in manage mode). */
    public boolean isTabEnabled() {
        return isInitComplete() && bottomNavigation != null && bottomNavigation.getVisibility() == View.VISIBLE;
    }

    public MainPageBottomNavigationView getBottomNavigation() {
        return bottomNavigation;
    }
    
    public void setLoadingFlag(boolean loadingFlag) {
    	this.loadingFlag = loadingFlag;
    }
    
    public boolean isLoading() {
    	return loadingFlag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

}
