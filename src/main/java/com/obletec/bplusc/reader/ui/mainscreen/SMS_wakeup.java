/*
 * Routes an incoming launch to the right screen and then closes itself at once, so it shows no
 * screen of its own. onCreate passes the launch intent to resolveTargetIntent, which checks
 * notification extras in a fixed order and then ACTION_VIEW links, and builds a target intent with
 * one of the builder helpers. dispatchIntent then starts that target directly when the main
 * activity is alive and no gift notice is showing, or otherwise through launchMainWithIntent,
 * which wraps it in a main-activity intent. buildBookstoreIntent sets returnToBookstore,
 * resolveTargetIntent clears it first, and launchMainWithIntent reads it, so these calls must run
 * in that order.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalBookShelfUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.FilterWebView;
import com.norvovik.client.R;

public class SMS_wakeup extends CMActivity{
	
	private final String bidUrlPrefix = "http://wap.obletec.com/rbc/l/v.jsp?vt=3&bid="; // 跳转wap端的地址
	/**
	 * Static, so every instance shares it; release and isActive read it together with dialog.
	 */
	private static LoadingDialog popupView = null;
	private static Dialog dialog;
	/**
	 * Set only by buildBookstoreIntent; it decides which extras launchMainWithIntent adds.
	 */
	private boolean returnToBookstore = false;
    
	/**
	 * These fields are filled only in the custom-scheme share branch of resolveTargetIntent and
	 * keep their values on this instance afterwards.
	 */
	private String contentType;
	private String contentId;
	private String chapterId;
	private String bigLogoUrl;
	private String bookName;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
		Logger.log("zh.d", "[SMS_wakeup] onCreate() 1");
        dispatchIntent(getIntent());
        // Finishing right after dispatch means this activity only forwards the launch and is
        // removed once the target has been started.
        finish();
    }  

    /**
	 * 关闭popup窗口
	 */
	public static void release() {
		// Nothing is dismissed unless both the loading view and the dialog are set.
		if ((popupView != null)&&(dialog != null)) {
			popupView.dismiss2();
			dialog.dismiss();
		}
	}

	/**
	 * 当前是否显示popup窗口
	 */
	public static boolean isActive() {
		return popupView != null && popupView.isShowing();
	}

    private void dispatchIntent(Intent intent) {
    	// A null result means no screen matched, and nothing is started.
    	final Intent dispatchedIntent = resolveTargetIntent(intent);
    	if (dispatchedIntent != null) {   
    		// 从最近任务启动时清除通知标记
    		boolean isFromRecent = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    		if (isFromRecent) {
    			Logger.log("SMS_wakeup", "Clear IS_FROM_NOTIFICATION flag when app was open from recent app.");
    			dispatchedIntent.putExtra("is_from_notification", false);
    		}
    		
    		// The target is started directly only if the main activity exists and no gift notice
    		// is up. Otherwise the main activity is brought forward and gets the target under the
    		// "SMS_wakeupintent" extra, so it can handle it later.
    		if (LocalMainActivity.getInstance() != null && !AppSettings.isGiftNoticeShowing()) {
    			if (dispatchedIntent != null) {
    				Logger.log("zh.d", "[SMS_wakeup] onCreate() 12");
    				startActivity(dispatchedIntent);
    			}
    		}
    		else {
    			Logger.log("zh.d", "[SMS_wakeup] onCreate() 13");
        		launchMainWithIntent(dispatchedIntent);
    		}
    	}
    }
    
    /**
     * 启动主界面，并携带目标intent
     * @param targetIntent 主界面启动后要处理的intent
     */
    private void launchMainWithIntent(Intent targetIntent){
    	final Intent newIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
    	// REORDER_TO_FRONT reuses an existing main activity instead of stacking a new copy.
    	newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (targetIntent != null) {
			// A bookstore result (returnToBookstore true) gets the bookstore-return extras. Any
			// other target is marked "SMS", and also "IS_FROM_DOWNLOAD" when it carries
			// is_from_notification=true.
			if (returnToBookstore) {
				newIntent.putExtra("from_sms_wakeup", true);
				newIntent.putExtra("return_bookstore", true);
			}
			else {
				newIntent.putExtra("SMS", true);
				// This is already false for launches from the recent-apps list, because
				// dispatchIntent clears the flag before this point.
				if(targetIntent.getBooleanExtra("is_from_notification", false)){
					newIntent.putExtra("IS_FROM_DOWNLOAD", true);
				}
			}
			newIntent.putExtra("SMS_wakeupintent", targetIntent);
			
		}
		startActivity(newIntent);
    }
    private Intent resolveTargetIntent(Intent intent) {
    	Logger.log("zh.d", "[SMS_wakeup] onCreate() 0");
        
    	// Cleared on every call so that a bookstore result from an earlier launch cannot affect
    	// this one.
    	returnToBookstore = false;
        final String method = intent.getAction();
        Intent dispatchIntent = null;
        // 直接进入我的空间
        if (intent.getBooleanExtra("jump_myspace_reserve", false)) {
        	dispatchIntent = new Intent(this, LocalMainActivity.class);
            
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            dispatchIntent.putExtra("CHANNEL_TAG_KEY",  "CHANNEL_TAG_MYSPACE");
            dispatchIntent.putExtra("BOTTOM_TAB_TAG_KEY",  "TAB_TAG_RESERVE");
            
        } else if (intent.getBooleanExtra("jump_loading", false)) {
        	// With the main activity alive, the reader or bookshelf is opened directly. Without
        	// it, the main activity is launched fresh and carries the download details as extras.
        	if(LocalMainActivity.getInstance() != null){
	        	dispatchIntent = buildDownloadReaderIntent(intent);
	        } else {
	        	dispatchIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
	            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            dispatchIntent.putExtra("isFromDownloadNotice", true);
	            // addDownloadNotificationExtras reads getIntent(), which is the same intent passed
	            // in here when called from onCreate.
	            dispatchIntent = addDownloadNotificationExtras(dispatchIntent);
	        }
        }else if (intent.getBooleanExtra("jump_detailed_information", false)) {      // 彩信wap方式
           
            Logger.log("xr", "[SMS_wakeup] getSMS_wakeupIntent() JUMP_DETAILED_INFORMATION");
            dispatchIntent = new Intent(getApplicationContext(), CommonWebPage.class);
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            dispatchIntent.putExtra("isFromNotice", true);             
            dispatchIntent.putExtra("msgList", intent.getStringExtra("msgList"));
            dispatchIntent.putExtra("URL", intent.getStringExtra("URL"));
            dispatchIntent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
            dispatchIntent.putExtra("MN_PAPER_FROM_C", true);  
            // NEW_TASK together with EXCLUDE_FROM_RECENTS opens the notice page in its own task,
            // which does not appear in the recent-apps list.
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }else if (Intent.ACTION_VIEW.equals(method)) {
        	Logger.log("zh.d", "[SMS_wakeup] onCreate() 2");
        	
            final Uri uri = intent.getData();
            final String uriStr = intent.getDataString();

            // The data string is matched by substrings, so order matters. For example, a link
            // containing "viewbook.a?type=1&bid=123" takes this branch and opens the book page URL
            // ending in bid 123.
            if (uriStr != null && uriStr.contains("viewbook.a")) {
                final String contentType = uri.getQueryParameter("type");
                final String contentId = uri.getQueryParameter("bid");

                // The type parameter is only checked for presence here; buildBookIntent does not
                // use it.
                if (contentId == null || contentType == null || contentId.equalsIgnoreCase("")) {// 参数不合法时进入书城
                	Logger.log("zh.d", "[SMS_wakeup] onCreate() 4");
                	dispatchIntent = buildBookstoreIntent();
                }
                else{
                	Logger.log("zh.d", "[SMS_wakeup] onCreate() 3");
                	dispatchIntent = buildBookIntent(contentType, contentId);
                }

            } else if (uriStr != null && (uriStr.contains("huodong.a") || uriStr.contains("n.a"))) {
            	
            	Logger.log("zh.d", "[SMS_wakeup] onCreate() 5");
            	dispatchIntent = buildWebIntent(uriStr);
            } else if (uriStr != null && uriStr.contains(".a") && !uriStr.contains("viewbook.a") && !uriStr.contains("huodong.a") && !uriStr.contains("n.a")) {
                // 非法链接
                Logger.log("zh.d", "[SMS_wakeup] onCreate() 6");
                dispatchIntent = buildBookstoreIntent();
            } 
            else if ("obletec".equals(uri.getScheme())) {        // cmread协议链接
               
                Logger.log("zh.d", "[SMS_wakeup] onCreate() 7");
                String NOTIFICATION_URL = null;
                String contentID = null;
                contentID = uri.getQueryParameter("CONTENT_ID_TAG");
                
                // These two query parameters are read, but their values are not used.
                uri.getQueryParameter("cm");
                uri.getQueryParameter("token");
                
                if (contentID != null) {

                    NOTIFICATION_URL = "http://wap.obletec.com/rbc/" + contentID
								+ "/index.htm?vt=3";
                    Logger.log("zh.d", "[SMS_wakeup] onCreate() 8");
                    dispatchIntent = buildWebIntentWithBar(NOTIFICATION_URL, true);
                }
                else
                {        	    // 跳转wap通知消息
                	
                	Logger.log("zh.d", "[SMS_wakeup] onCreate() 9");
                	String url = uri.getQueryParameter("url");
                    if (null != url)
                    {
                    	if(!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                            
                        Uri bookUrl = Uri.parse(url);
                            
                        contentType = bookUrl.getQueryParameter("b_type");
                        contentId   = bookUrl.getQueryParameter("b_id");
                        chapterId  = bookUrl.getQueryParameter("c_id");
                        bigLogoUrl  = bookUrl.getQueryParameter("b_logo");
                        bookName  = bookUrl.getQueryParameter("b_name");
                        Logger.log("preq1480","[SMS_wakeup] uri=" + uri);
                        Logger.log("preq1480","[SMS_wakeup] contentType=" + contentType);
                        Logger.log("preq1480","[SMS_wakeup] contentId=" + contentId);
                        Logger.log("preq1480","[SMS_wakeup] chapterId=" + chapterId);
                        Logger.log("preq1480","[SMS_wakeup] bigLogo=" + bigLogoUrl);
                        Logger.log("preq1480","[SMS_wakeup] bookName=" + bookName);
                            
                        // All five book parameters must be present to open the share page in the
                        // main activity. If any is missing, the link is treated as a web page
                        // instead.
                        if (contentId != null && contentType != null && chapterId!=null&& bigLogoUrl !=null&& bookName!=null)
                        {
                        	dispatchIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
                            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                
                            dispatchIntent.putExtra("isFromSharePage", true);
                            dispatchIntent.putExtra("CONTENT_TYPE_TAG", contentType);
                            dispatchIntent.putExtra("CONTENT_ID_TAG", contentId);
                            dispatchIntent.putExtra("CHAPTER_ID_TAG", chapterId);
                            dispatchIntent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
                            dispatchIntent.putExtra("BOOKNAME_TAG", bookName);
                            dispatchIntent.putExtra("return_local_bookshelf", true);
                    		// The startup update check runs only for this share-page path.
                    		HttpUtils.handleAppStartUpdate(); 
                        }
                        else if (!FilterWebView.isPageHostUrl(url, null))
                        {
                        	// 非本站页面，进入书城
                        	dispatchIntent = buildBookstoreIntent();
                        }
                        else
                        {
                        	dispatchIntent = new Intent(getApplicationContext(), CommonWebPage.class);
                            dispatchIntent.putExtra("isFromNotice", false);
                            dispatchIntent.putExtra("URL", url);
                            dispatchIntent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
                            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        }
                    }

                }
            }
            else {
                // A VIEW link that matches nothing opens the bookstore only when the app is not
                // running. Otherwise null is returned, and the app stays where it is.
                if(LocalMainActivity.getInstance() == null) {
                	Logger.log("zh.d", "[SMS_wakeup] onCreate() 10");
                	dispatchIntent = buildBookstoreIntent();
                }
                
            }

        }
        else if (LocalMainActivity.getInstance() == null) {
        	Logger.log("zh.d", "[SMS_wakeup] onCreate() 11");
        	dispatchIntent = buildBookstoreIntent();
        }
    	return dispatchIntent;
    }
    
	/**
	 * Building this intent also sets returnToBookstore, so launchMainWithIntent adds the
	 * bookstore-return extras.
	 */
	private Intent buildBookstoreIntent() {
		final Intent dispatchIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
        dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dispatchIntent.putExtra("from_sms_wakeup", true);
        dispatchIntent.putExtra("return_bookstore", true);
		returnToBookstore = true;
		return dispatchIntent;
    }

	/**
	 * The broadcast is sent as soon as the intent is built, before it is started. This happens on
	 * every call, including calls made through buildWebIntent.
	 */
	private Intent buildWebIntentWithBar(String url, boolean needBar) {
		final Intent intent = new Intent(getApplicationContext(), CommonWebPage.class);
		intent.putExtra("URL", url);
		intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
		// 是否显示上方的bar
		intent.putExtra("SHOW_BACK_MM_BAR", needBar);
        // 通知已打开的网页界面结束
		Intent finishedIntent = new Intent("FINISH_COMMON_WEB_PAGEcom.norvovik.client");
		sendBroadcast(finishedIntent);
		
		return intent;
	}
	
	private Intent buildWebIntent(String url) {
		return buildWebIntentWithBar(url,false);
    }
    
    /**
     * Only contentId goes into the URL. The intent has no extra flags, unlike the notice pages.
     */
    private Intent buildBookIntent(String contentType, String contentId) {
    	
    	final Intent dispatchIntent = new Intent(getApplicationContext(), CommonWebPage.class);          
		dispatchIntent.putExtra("URL", bidUrlPrefix + contentId);  // 跳转wap的bookid
		dispatchIntent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
		
		return dispatchIntent;
    }
    
    /**
     * An unfinished download only asks for the local bookshelf. A finished one copies the reading
     * fields for type 1 or the listening fields for type 5. Any other type, or the default 0, gets
     * only is_from_notification.
     */
    private Intent addDownloadNotificationExtras(Intent dispatchIntent) {
    	final Intent srcIntent = getIntent();
		if (!srcIntent.getBooleanExtra("is_download_finish", false)) {
			// 跳转书架
			dispatchIntent.putExtra("return_local_bookshelf", true);
		}
		else {
			// 跳转本地阅读页面
			dispatchIntent.putExtra("is_from_notification", true);

			int contentType = srcIntent.getIntExtra("notification_contentType", 0);
			switch (contentType) {
			case 1: {// 阅读
				dispatchIntent.putExtra("notification_contentType", 1);
				dispatchIntent.putExtra("CONTENT_ID_TAG",
						srcIntent.getStringExtra("CONTENT_ID_TAG"));
				dispatchIntent.putExtra("BOOKNAME_TAG",
						srcIntent.getStringExtra("BOOKNAME_TAG"));
				dispatchIntent.putExtra("PATH", srcIntent.getStringExtra("PATH"));
				// For reading, the chapter ID is copied only if present. The listening case below
				// always copies it.
				if (srcIntent.getStringExtra("CHAPTER_ID_TAG") != null) {
					dispatchIntent.putExtra("CHAPTER_ID_TAG", srcIntent.getStringExtra("CHAPTER_ID_TAG"));
				}
				dispatchIntent.putExtra("CHAPTER_NUM_TAG", srcIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
				dispatchIntent.putExtra("DOWNLOAD_FLAG", true);
				dispatchIntent.putExtra("BIG_LOGO_TAG", srcIntent.getStringExtra("BIG_LOGO_TAG"));
				dispatchIntent.putExtra("COME_FROM_OFFLINE", true);

				break;
			}
			case 5: {// 听书
				dispatchIntent.putExtra("notification_contentType", 5);
				dispatchIntent.putExtra("CONTENT_ID_TAG",
						srcIntent.getStringExtra("CONTENT_ID_TAG"));
				dispatchIntent.putExtra("CHAPTER_ID_TAG", srcIntent.getStringExtra("CHAPTER_ID_TAG"));
				dispatchIntent.putExtra("CHAPTER_NAME_TAG", srcIntent.getStringExtra("CHAPTER_NAME_TAG"));
				dispatchIntent.putExtra("CHAPTER_NUM_TAG", srcIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
				dispatchIntent.putExtra("BOOKNAME_TAG", srcIntent.getStringExtra("BOOKNAME_TAG"));
				dispatchIntent.putExtra("DOWNLOAD_FLAG", true);
				dispatchIntent.putExtra("BIG_LOGO_TAG", srcIntent.getStringExtra("BIG_LOGO_TAG"));
				dispatchIntent.putExtra("COME_FROM_OFFLINE", true);

				String BOOK_DESC_TAG = srcIntent.getStringExtra("BOOK_DESC_TAG");
				// The description is passed on only when it is non-empty.
				if (BOOK_DESC_TAG != null && !BOOK_DESC_TAG.equals("")) {
					dispatchIntent.putExtra("BOOK_DESC_TAG",  BOOK_DESC_TAG);
				}
				break;
			}
			}
		}
		return dispatchIntent;
    }

	/**
	 * Closes office screens first. For an unfinished download, it also closes the listening and
	 * reader screens, and below API 19 it pops all activities but one, before returning to the
	 * bookshelf.
	 */
	private Intent buildDownloadReaderIntent(Intent intent) {
		Intent allBackIntent = null;
		CMActivity.finishOffice();
		// 跳转书架
		if (!intent.getBooleanExtra("is_download_finish", false)) {
			if( Build.VERSION.SDK_INT < 19) {
				CMActivity.popAllActivityExceptOne();
			}
			CMActivity.finishListeningAcitivity();
			CMActivity.finishBookReaderAcitivity();
			
			allBackIntent = new Intent(getApplicationContext(),
					LocalMainActivity.class);
			// close all activity
			allBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			allBackIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			allBackIntent.putExtra("return_local_bookshelf", true);
		}
		else {
			int contentType = intent.getIntExtra("notification_contentType", 0);
			BookDatabase bookDatabase = BookDatabase.getInstance();
			DownloadData downloadData = bookDatabase.findDownloadData(intent.getStringExtra("CONTENT_ID_TAG"));

			// The zip is unpacked and the stored path updated before the type switch, so the
			// extension check below sees the unpacked file's path instead of ".zip".
			if (downloadData != null && downloadData.filePath != null && downloadData.filePath.endsWith(".zip")) {
				//解析压缩包下载到本地，并修改数据库
				downloadData.filePath = LocalBookShelfUtil.unzipToCache(downloadData.filePath);
				bookDatabase.update(downloadData);
			}
			
			// Only reading downloads (type 1) produce an intent. Any other type leaves
			// allBackIntent null, so nothing is started.
			switch (contentType) {
				case 1: {// 阅读
					// A stored file with a "txt" extension opens in the local text reader,
					// imported by path. Anything else, including a missing database record, opens
					// in BookReader.
					if (downloadData != null && LocalFileUtil.getExtension(downloadData.filePath).equalsIgnoreCase("txt")) {
						allBackIntent = new Intent(getApplicationContext(), LocalBookReader.class);
						allBackIntent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
						allBackIntent.putExtra(LocalBookReader.EXTRA_FILE_PATH, downloadData.filePath);
					} else {
						allBackIntent = new Intent(getApplicationContext(), BookReader.class);
					}
					allBackIntent.putExtra("notification_contentType", 1);
					allBackIntent.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
					allBackIntent.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
					allBackIntent.putExtra("PATH", intent.getStringExtra("PATH"));
					// Chapter number and ID from the database record take priority over the
					// notification's extras.
					if (downloadData != null) {
						allBackIntent.putExtra("CHAPTER_NUM_TAG", downloadData.chapterNum);
						allBackIntent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
					} else {
						allBackIntent.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
						if (intent.getStringExtra("CHAPTER_ID_TAG") != null) {
							allBackIntent.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
						}
					}
					
					allBackIntent.putExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", true);
					allBackIntent.putExtra("DOWNLOAD_FLAG", true);
					allBackIntent.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
					allBackIntent.putExtra("COME_FROM_OFFLINE", true);

					// 预置卡默认图书打开 
					if (downloadData != null && downloadData.extraInfo != null && downloadData.extraInfo.contains("isPreSetBook=1")) {
						allBackIntent.putExtra("IS_PRESET", true);
						allBackIntent.putExtra("BOOK_DESC_TAG", downloadData);
					}
					break;
				}
			}
			if (allBackIntent != null) {
				allBackIntent.putExtra("is_from_notification", true);
			}
		}
		return allBackIntent;
	}

}
