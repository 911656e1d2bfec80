/*
 * Entry screen that decides what to show from the books stored in BookDatabase: with none it
 * closes, with one it opens BookReader at once, and with several it fills a shelf list through
 * CollectionAdapter. On creation it also reports the screen size to HttpUtils, starts statistics
 * reporting, and registers a receiver for preset-book broadcasts. It then requests the
 * recommendation list over the network and rewrites the launcher shortcuts. The network reply goes
 * to RecommendHandler, and parseRecommendJson stores the recommendation title and list in
 * AppSettings. findBookById and openBookReader look an entry up again in the database and start
 * the reader for it.
 */
package com.obletec.bplusc.collection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.stat.StatReporter;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.StartupInitializer;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.network.http.request.NetworkRequest;
import com.network.http.request.RequestQueue;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListActivity extends CMActivity{

    boolean initialized = false;
    private ListView contentListView;
    private CollectionAdapter adapter;
    ImageView loadingView;
    Context context;
    
    private String appName;
    private Bitmap loadingBitmap;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window features before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        initScreenSize();
        
        // The reporter is given channel, version and device data before init, and is started with
        // the activity context only after the content view is set.
        StatReporter.setChannelId(getResources().getString(R.string.channel_id));
        StatReporter.setClientVersion(AppConfig.getClientVersion());
        StatReporter.setDeviceInfo(AppConfig.getDeviceInfo());
        StatReporter.init();
        
		setContentView(R.layout.collection_list_layout);
		// context has to be set here, before requestRecommendList may show a Toast with it and
		// before setupViews hands it to the adapter.
		context = this;
		StatReporter.start(context);
		loadingView = (ImageView) findViewById(R.id.loading_view);
		loadingView.setBackgroundDrawable(loadBackgroundDrawable());
		
        // Besides the receiver, this also creates folders and preset books; createShortcuts reads
        // and writes AppSettings, so it runs only after AppSettings.init.
        registerReceivers();
        AppSettings.init(context);
        String url = "http://wap.books.example/rbc/t/downloadTJ.jsp?vt=9&isConsole=true";
        requestRecommendList(url);
        createShortcuts();
	}

    /**
     * 将屏幕尺寸传给HTTP服务
     */
    private void initScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        HttpUtils.saveScreenResolution(screenWidth, screenHeight);
    }
    /**
     * 初始化并注册广播接收器
     */
    private void registerReceivers() {
        // Folder and preset-book setup run first, ahead of registering the receiver for the
        // preset-book broadcast.
        StartupInitializer initializer = new StartupInitializer();
        initializer.initFolders(this);
        initializer.initPresetBooks(this);

        // 监听预置书籍广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PRESET_MEB_BOOK_BROADCAST");
        registerReceiver(bookReceiver, intentFilter);
    }
    /**
     * 初始化视图
     */
    private void setupViews() {
    	
        TextView titleTxtView = (TextView) findViewById(R.id.collection_title);
        contentListView = (ListView) findViewById(R.id.collection_content_listview);
        
        appName = getResources().getString(R.string.app_name);
        titleTxtView.setText(appName);
        // entries must already hold the list built by loadDownloadedBooks; the adapter shares the
        // activity's itemClickListener for row taps.
        adapter = new CollectionAdapter(context,entries,itemClickListener) ;
        contentListView.setFocusable(false);
        contentListView.setAdapter(adapter);
        // The LayoutListener is given this activity and is called on each global layout pass of
        // the list.
        contentListView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(CollectionListActivity.this));
    }


	/**
	 * Created when the activity object is built, so it already exists when onCreate registers it
	 * and when onDestroy unregisters it.
	 */
	private BroadcastReceiver bookReceiver = new BookBroadcastReceiver(this);
	@Override
	protected void onDestroy() {
        // Pairs with the registration in registerReceivers; the receiver is unregistered first,
        // then the base class finishes tearing down.
        unregisterReceiver(bookReceiver);
        super.onDestroy();
	}
    /**
     *  创建快捷方式
     */
    private void createShortcuts() {
        // Both removals run on every start under the old app name: the first targets the Loading
        // activity in the separate reader package, the second a LocalMainActivity class inside
        // this app's package.
        uninstallShortcut(
                AppConfig.getContext().getResources().getString(R.string.old_app_name),
                readerPackage,
                loadingActivityName, true);

        uninstallShortcut(
                AppConfig.getContext().getResources().getString(R.string.old_app_name),
                "com.obletec.bplusc.bookshelf",
                "LocalMainActivity", false);

        // The new shortcut is installed only once; the flag is committed so that later starts skip
        // this step.
        if (!AppSettings.isShortcutCreated()) {
            installShortcut();
            AppSettings.setShortcutCreated(true);
            AppSettings.commit();
        }

    }
    /**
     * 卸载快捷方式
     * @param name
     * @param pkgName
     * @param clsName
     * @param hasPrefix
     */
    private void uninstallShortcut(String name, String pkgName,
            String clsName, boolean hasPrefix) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // With hasPrefix true the component is pkgName / pkgName.clsName; with false it is this
        // app's package plus that class name, for example
        // com.obletec.bplusc.bookshelf.LocalMainActivity inside the running app.
        String className = pkgName + "." + clsName;
        if (hasPrefix) {
            intent.setComponent(new ComponentName(pkgName,  className));
        } else {
            intent.setComponent(new ComponentName(this.getPackageName(), className));
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The launcher broadcast carries the shortcut name and the launch intent built above,
        // identifying which shortcut to remove.
        Intent installer = new Intent(uninstallShortcutAction);
        installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(installer);
    }
    /**
     * 安装快捷方式
     */
    private void installShortcut() {
        final Intent shortcutIntent = new Intent(getApplicationContext(),
                CollectionListActivity.class);
        shortcutIntent.setClass(this, CollectionListActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final Intent installer = new Intent(
                installShortcutAction);
        installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // Tells the launcher not to add a second icon when one with this name already exists.
        installer.putExtra("duplicate", false);
        installer.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.cmcc_mainmenu_mobilereader));
        installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(installer);
    }

    /**
     * Filled only when more than one download exists, and null until then.
     */
    private List entries;
    /**
     * Routes by count: a null list or 0 rows finishes the activity, 1 row opens that book in the
     * reader and finishes, and 2 or more rows build the shelf. Each BookEntry copies the id,
     * chapter, logos, author and name from its DownloadData.
     */
    final void loadDownloadedBooks() {
        BookDatabase db = new BookDatabase(this);
        final List downloadBooks = db.getDownloadDataList();
        if (downloadBooks == null || downloadBooks.size() <= 0) {
        	finish();
        	return;
        }

        final int count = downloadBooks.size();
        Logger.d("booklist", "downloadBooks.size() is:" + downloadBooks.size());
        if (count == 1) {
        	DownloadData downloadData = (DownloadData) downloadBooks.get(0);
        	BookEntry entry = new BookEntry();
    		entry.contentId = downloadData.contentId;
    		entry.chapterId = downloadData.chapterId;
    		entry.chapterNum = downloadData.chapterNum;
    		entry.smallLogo = downloadData.smallLogo;
    		entry.bigLogo = downloadData.bigLogo;
    		entry.authorName = downloadData.authorName;
    		entry.bookName = downloadData.contentName;
    		
    		// The reader is started and this activity then finished, so going back from the reader
    		// does not return to this screen.
    		openBookReader(entry);
    		finish();
    		
        } else {
    		entries = new ArrayList();
        	for (int i=0; i<count; i++) {
        		DownloadData downloadData = (DownloadData) downloadBooks.get(i);
        		BookEntry entry = new BookEntry();
        		entry.contentId = downloadData.contentId;
        		entry.chapterId = downloadData.chapterId;
        		entry.chapterNum = downloadData.chapterNum;
        		entry.smallLogo = downloadData.smallLogo;
        		entry.bigLogo = downloadData.bigLogo;
        		entry.authorName = downloadData.authorName;
        		entry.bookName = downloadData.contentName;
        		Logger.d("booklist", "parse entry info ..." + entry.toString());
        		entries.add(entry);
        	}
        	// Views are set up only in this branch, so the list exists only when there are at
        	// least two books.
        	setupViews();
        }
    	
	}
    
    private OnEntryClickListener itemClickListener = new RowClickListener(this);

    /**
     * Reloads the download list and matches contentId without regard to case, returning null when
     * the id is empty or nothing matches. The loop does not stop at a hit, so when several rows
     * match, the last one wins.
     */
    final BookEntry findBookById(BookEntry entry) {
    	String bookIdToFind=entry.contentId;
    	BookEntry entryFound=null;
        if (StringUtils.isEmpty(bookIdToFind)) {
        	return entryFound;
        }
        BookDatabase db = new BookDatabase(this);
        final List downloadBooks = db.getDownloadDataList();
        if (downloadBooks == null || downloadBooks.size() <= 0) {
        	return entryFound;
        }

        final int count = downloadBooks.size();
    	for (int i=0; i<count; i++) {
    		DownloadData downloadData = (DownloadData) downloadBooks.get(i);
    		if(downloadData.contentId.equalsIgnoreCase(bookIdToFind)) {
	    		entryFound = new BookEntry();
	    		entryFound.contentId = downloadData.contentId;
	    		entryFound.chapterId = downloadData.chapterId;
	    		entryFound.chapterNum = downloadData.chapterNum;
	    		entryFound.smallLogo = downloadData.smallLogo;
	    		entryFound.bigLogo = downloadData.bigLogo;
	    		entryFound.authorName = downloadData.authorName;
	    		entryFound.bookName = downloadData.contentName;
    		}
    	}
    	return entryFound;

	}

    final void openBookReader(BookEntry entry) {
		Intent intent = new Intent(this, BookReader.class);
		intent.putExtra("CONTENT_ID_TAG", entry.contentId);
		intent.putExtra("CHAPTER_ID_TAG", entry.chapterId);
		// The chapter number is held as text in the entry but sent to the reader as an int,
		// through StringUtils.parseInt with 0 as its second argument.
		intent.putExtra("CHAPTER_NUM_TAG", StringUtils.parseInt(entry.chapterNum, 0));
		intent.putExtra("SMALL_LOGO_TAG", entry.smallLogo);
		intent.putExtra("BIG_LOGO_TAG", entry.bigLogo);
		intent.putExtra("AUTHOR_NAME_TAG", entry.authorName);
		intent.putExtra("BOOKNAME_TAG", entry.bookName);
		startActivity(intent);
	}
    
    
    
	private BitmapDrawable loadBackgroundDrawable() {
		// Screens narrower than 480 px pass 2 instead of 1 to BitmapUtil.decodeResource; the
		// decoded bitmap stays referenced in loadingBitmap.
		if (480 > AppConfig.getScreenWidth()) {
			loadingBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg, 2, true,
					true);
		} else {
			loadingBitmap = BitmapUtil.decodeResource(R.drawable.offline_loading_bg, 1, true,
					true);
		}
		BitmapDrawable backgroundDrawable = new BitmapDrawable(this.getResources(), loadingBitmap);
		return backgroundDrawable;
	}
    

    /**
     * Receives the reply to the recommendation request that requestRecommendList queues.
     */
    private Handler responseHandler = new RecommendHandler(this);
	private final String readerPackage= "com.ophone.reader.ui";
	private final String loadingActivityName="Loading";
	private final String uninstallShortcutAction="com.android.launcher.action.UNINSTALL_SHORTCUT";
	private final String installShortcutAction="com.android.launcher.action.INSTALL_SHORTCUT";

	private void requestRecommendList(String recommendURL){
        // Offline, the only action is a Toast with the message for code -1, and nothing is queued;
        // online, request id 121 is queued with responseHandler as its callback.
        if(!NetworkManager.getInstance().isNetworkAvailable()) {
        	Toast.makeText(context, AppConfig.getServerResponseMessage("-1"), Toast.LENGTH_SHORT).show();
        } else {
	        NetworkRequest request = 
	            new NetworkRequest(121, recommendURL, responseHandler);
	        RequestQueue.getInstance().add(request);	        
        }
	}
	
	/**
	 * Trims the reply; if it is empty, nothing is stored and null is returned. Each key is stored
	 * only when present and not JSON null, and all settings are then committed together. On a
	 * JSONException the stack trace is printed, the commit is skipped, and any title read so far
	 * is returned.
	 */
	final String parseRecommendJson(String jsonString) {
        String recommendTitle = null;
		try {
			Logger.d("booklist", "praseJson json = " + jsonString);
	        jsonString = jsonString.trim();
	        if (!StringUtils.isEmpty(jsonString)) {
		        JSONObject jsonObject = null;
		        jsonObject = new JSONObject(jsonString);
		        if (!jsonObject.isNull("recommendTitle")) {
		        	recommendTitle = jsonObject.getString("recommendTitle");
		            AppSettings.setRecommendTitle(recommendTitle);
		            
		        }
		        if (!jsonObject.isNull("recommendList")) {
	            	AppSettings.setRecommendList(jsonObject.getString("recommendList"));
		        }
		        AppSettings.commit();
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendTitle;
        
	}

	
	/**
	 * The CMActivity menu callbacks are all left empty, so those actions do nothing on this
	 * screen.
	 */
	@Override
	public void onBookStoreClickListener() {
		
	}
	@Override
	public void onCatalogClickListener() {
		
	}
	@Override
	public void onSearchClickListener() {
		
	}
	@Override
	public void onSettingClickListener() {
		
	}
	@Override
	public void onWeatherClickListener() {
		
	}
	@Override
	public void onMenuClickListener() {
	}
	@Override
	public void onListeningClickListener() {
	}
}
