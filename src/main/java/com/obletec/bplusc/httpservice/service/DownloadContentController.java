/*
 * Keeps one shared controller that starts book, chapter and issue downloads and the ordering steps
 * around them. startDownload checks the network, copies the caller's Bundle into fields and hands
 * the first DownloadData or the whole list to a generalization, content or batch presenter; each
 * path first checks free storage and may show a progress dialog. Every presenter gets the
 * controller's own Handler, so progress, dialogs and later steps such as handleTradeResponse,
 * prepareRequest and requestOrder all work on the same fields: currentBook, datas, requestParams,
 * chapterIds and the order values. Call getInstance with a non-null Context before anything else,
 * since almost every method reads the static sContext.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.download.UserBehaviour;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.AuthenticateXmlParser;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BatchDownloadPresenter;
import com.obletec.bplusc.presenter.ContentDownloadTask;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.DownloadAckTask;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Title: 下载内容控制类
 * </p>
 * <p>
 * Description: 这个类控制下载的动作,包括下载的流程.判断下载结果
 * </p>
 */
public class DownloadContentController {
    /**
     * 下载任务对象.
     */
    DownloadContentPresenter downloadTask;

    /**
     * 下载小图任务对象.
     */
    private DownloadContentPresenter imageTask;

    /**
     * 内容下载任务对象.
     */
    private ContentDownloadTask contentTask;

    /**
     * 上下文对象.
     */
    static Context sContext;

    /**
     * 下载数据对象.
     */
    DownloadData currentBook;

    int downloadState;

    /**
     * 本类唯一实例对象.
     */
    public static DownloadContentController instance;

    static boolean initialized = false;

    /**
     * 数据库对象.
     */
    BookDatabase database;

    /**
     * 请求参数.
     */
    Bundle requestParams;

    /**
     * 内容类型
     */
    String contentType;

    /**
     * 内容ID
     */
    String contentId;

    /**
     * 产品名称
     */
    String productName;

    /**
     * 产品ID
     */
    private String productId;

    /**
     * 计费类型
     */
    private String chargeType;

    /**
     * 目录ID
     */
    private String catalogId;

    /**
     * 章节ID
     */
    private String chapterId;

    /**
     * 期刊ID
     */
    private String fascicleId;

    /**
     * 订购数量
     */
    private int count;

    /**
     * 计数器
     */
    private int counter;

    /**
     * SIMSI
     */
    private String simsi;

    /**
     * Stoken
     */
    private String stoken;

    /**
     *订阅任务对象.
     */
    private ContentPresenter verifyTask;
    
    /**
     * Copied from the "isFlexible" key on each startDownload that finds a network; false when the
     * key is absent.
     */
    boolean isFlexible = false;
    
    /**
     * 是否已订购
     */
    private boolean isHaveOrdered = true;
    
    /**
     * One-shot switch: when false, the next start path skips the progress dialog and sets this
     * back to true, so only one request goes without a dialog.
     */
    boolean showDialog = true;
    
    /**
     * Reset to 0 by each batch; counts batch items already on the device whose type is not 7.
     */
    private int bookCount;
    
    /**
     * When true, the generalization presenter gets the delete callback; otherwise it gets null.
     */
    boolean isPreset;
    
    /**
     * Bundle for the cover image request, built again for each image URL.
     */
    private Bundle imageParams;
    
    /**
     * Chapter ids that still need downloading, filled by startBatchDownload and also passed to the
     * order page by handleTradeResponse; null until the first batch.
     */
    ArrayList chapterIds = null;

    /**
     * Content id of the first item in the latest batch, sent as "bookId" with the batch and to the
     * order page.
     */
    String bookId = null;

    /**
     * Static, so it is shared by every caller; addTask reads it to choose between the
     * "downloading" and "already downloaded" toasts.
     */
    public static void setDownloading(boolean downloading) {
		DownloadContentController.isDownloading = downloading;
	}

	/**
	 * Passed only to generalization presenters built while isPreset is true.
	 */
	DownloadContentCallback callback = new ContentDeleteCallback(this);
    
    /**
     * Starts false; only setDownloading changes it.
     */
    private static boolean isDownloading = false;

    int progressCount;

    /**
     * 目标页面ID.
     */
    private String pageId = "-99";

    /**
     * 内容块ID.
     */
    private String blockId = "-1";

    /**
     * Set after each fascicle request from HttpUtils.hasPendingTasks.
     */
    boolean checkPending = false;

    /**
     * List of DownloadData from the "datas" key; the generalization and content paths use only
     * element 0, and the batch path uses all of it.
     */
    private ArrayList datas = null;

    /**
     * 适配调用方式.
     */
    int downloadType = -1;
    
    /**
     * Made lazily on the first ack and then reused; its AckCallback keeps the Bundle of that first
     * ack.
     */
    DownloadAckTask ackTask;

    /**
     * Handler given by the latest startDownload; when set, requests carry isCloudHandler=true and
     * notifyCloudResult posts to it.
     */
    Handler callerHandler;
    
    /**
     * Read from the caller's ordinal and used once: each start path copies it into its request and
     * then clears it.
     */
    private UserBehaviour userBehaviour;
    
    /**
     * Exit dialog from showExitDialog; kept so that a second one is not opened while it shows.
     */
    ReaderDialog dialog;

    int index;
    
    /**
     * Null whenever no progress dialog is up; showProgressDialog builds one only when this is
     * null.
     */
    LoadingDialog progressDialog;
    
    /**
     * Hander处理对象.
     */
    private Handler.Callback handlerCallback = new DownloadCallbackHandler(this);
    
    /**
     * Built at field initialisation with the one-argument Handler constructor, so it uses the
     * Looper of the thread that first calls getInstance; that thread must have a Looper.
     */
    Handler handler = new Handler(handlerCallback);
    
    /**
     * Public login callback bound to this controller.
     */
    public LoginCallback2 loginListener = new LoginCallback(this);

    /**
     * 构造函数.
     */
    private DownloadContentController() {
    	
    }
    
    /**
     * 获取对象唯一实例.
     * 
     * @param pContext
     *            上下文
     */
    public synchronized static DownloadContentController getInstance(
            Context pContext) {

    	// A null Context keeps the earlier one, so the latest non-null Context is the one used.
    	if (null != pContext) {
        	sContext = pContext;
        }
        // Lazy creation inside a synchronized static method, so concurrent first calls still get
        // one instance.
        if (null == instance) {
            // 创建对象
        	instance = new DownloadContentController();
        }
        return instance;
    }

	/**
	 * With no caller handler the progress dialog is always shown.
	 */
	public void startDownload(Bundle params) {
		startDownload(params, null);
	}
	
	 /**
     * 开始下载内容.
     * 
     * @param params
     *            参数
     */
	public void startDownload(Bundle params, Handler handler) {
		
		// Saved before the network check, so it is replaced even when no download starts.
		this.callerHandler = handler;
		
		// Defaults to true when the caller leaves the key out.
		this.isHaveOrdered = params.getBoolean("is_have_ordered", true);
		
		// No caller handler forces the dialog on. With a handler, a true showDialog takes
		// "is_have_dialog", which Bundle.getBoolean gives as false when absent, so a handler
		// without that key hides the dialog.
		if (handler == null) {
			showDialog = true;
		} else if (showDialog){
			showDialog = params.getBoolean("is_have_dialog");
		}
		
		// currentBook is replaced by an empty object on every call, even when the network is down.
		currentBook = new DownloadData();
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			if (null == sContext) {
				// Falls back to HttpUtils' Context only for this toast when no Context was ever
				// given.
				sContext = HttpUtils.getContext();
			}
			// Duration 0 is Toast.LENGTH_SHORT; "-2" picks the server message shown when there is
			// no network.
			Toast.makeText(sContext, AppConfig.getServerResponseMessage("-2"), 0).show();
		} else {
			
			contentType = params.getString("contentType");
			datas = (ArrayList) params.getSerializable("datas");
			downloadType = params.getInt("DownloadType", -1);
			// The caller sends the enum's ordinal; -1 means none. For example 2 picks the third
			// UserBehaviour constant, and a value outside the range throws
			// ArrayIndexOutOfBoundsException.
			int index = params.getInt("user_behaviour", -1);
			if (index != -1) {
				userBehaviour = UserBehaviour.values()[index];
			} else {
				userBehaviour = null;
			}
			
			isPreset = params.getBoolean("IS_PRESET", false);

			isFlexible = params.getBoolean("isFlexible", false);
			
			// The database is fetched only once and kept in the field.
			if (null == database) {
				database = BookDatabase.getInstance();
			}
			
			// Types 1, 2 and 3 choose the generalization, content and batch paths; 0 (a paused
			// download resumed from its shelf cell) asks the portal again like 1. Any other value
			// starts no download, although the image request below still runs.
			switch (downloadType) {
			case 0:
			case 1:
				startGeneralizationDownload();
				break;
			case 2:
				startContentDownload();
				break;
			case 3:
				startBatchDownload();
			default:
				break;
			}

			// The cover image request is separate from the download type and is sent with a null
			// Handler, so its reply does not come to this controller's handler.
			String interIconPath = params.getString("imageUrl");
			
			if (interIconPath != null && !"".equals(interIconPath)) {
				imageTask = new DownloadContentPresenter(
						sContext, null, RequestType.DOWNLOAD_IMAGE_HTTP);
				imageParams = new Bundle();
				imageParams.putString("url", interIconPath);

				imageTask.sendRequestWithBundle(imageParams);
			}
		}
	}

    /**
     * 对传来的参数组合成下载对象，不涉及数据操作.
     *@param params 参数
     *@param expectedModeType 希望得到的数据格式
     *@return 下载参数对象
     */
    public static DownloadData createContent(HashMap params, int expectedModeType) {
        // Static and free of database work: it only maps keys of the map to a new DownloadData, or
        // returns null when no content type can be set.
        DownloadData downloadData = new DownloadData();
        //公共部分
        downloadData.contentId = (String)params.get("contentID");
        String authorName = (String)params.get("authorName");
        String catalogId = (String)params.get("catalogId");
        String contentName = (String)params.get("contentName");
        String isSerial = (String)params.get("isSerial");
        String fasciculeStatus = (String)params.get("fasciculeStatus");
        String recordType = (String)params.get("recordType");
        String firstChapterId = (String)params.get("firstChapterId");
        String isFinish = (String)params.get("isFinish");
        
        // 需要保证逻辑上的完整性
        if (contentName == null) {
        	// An empty name keeps the concatenation below from printing "null".
        	contentName = "";
        }
        
        String coversBig = (String)params.get("bigLogo");
        String coversSmall = (String)params.get("smallLogo");
        String chargeMode = (String)params.get("chargeMode");
        // Parsed only when present; a non-numeric value throws NumberFormatException out of this
        // method.
        if (chargeMode != null && !"".equals(chargeMode)) {
        	downloadData.chargeMode = Integer.parseInt(chargeMode);
        }
        
        // Mode 1 takes the type and transaction from the map; mode 2 fixes the type to "1"; any
        // other mode leaves the type null, so the method returns null.
        switch (expectedModeType) {
        case 1:
        	downloadData.contentType = (String)params.get("contentType");
            downloadData.transactionId = (String)params.get("transactionId");
            
            // Only content type 5 keeps a chapter id and chapter name; every other type clears the
            // chapter id.
            switch (StringUtils.toInt(downloadData.contentType)) {
            case 5:
                downloadData.chapterId = (String)params.get("chapterID");
                downloadData.chapterName = (String)params.get("chapterName");
                break;
            default:
            	downloadData.chapterId = null;
                break;
            }
        	downloadData.description = (String)params.get("description");
        	break;
        case 2:
        	downloadData.contentType = "1";
        }
        
        // Example: name "A", chapter "C1", author "B" gives "A C1  ( B )"; with neither chapter
        // nor author it stays "A".
        String showName = contentName;
        if (downloadData.chapterName != null) {
            showName += " " + downloadData.chapterName;
        }
        
        if (authorName != null) {
            showName += "  ( " + authorName + " )";
        }
        
        if (downloadData.contentType == null) {
            downloadData = null;
        } else {
            downloadData.displayName = showName;
            downloadData.status = 0;
            downloadData.contentName = contentName;
            downloadData.authorName = authorName;
            // The big logo URL fills the bigLogo, coverUrl and bigCover fields alike.
            downloadData.bigLogo = coversBig;
            downloadData.coverUrl = coversBig;
            downloadData.bigCover = coversBig;
            downloadData.smallLogo = coversSmall;
            
            downloadData.catalogId = catalogId;
            downloadData.isSerial = isSerial;
            downloadData.fasciculeStatus = fasciculeStatus;
            downloadData.isFinish = isFinish;
            downloadData.recordType = recordType;
            downloadData.firstChapterId = firstChapterId;
        }
        
        return downloadData;
    }
    
    private void startGeneralizationDownload() {
    	// Needs a non-empty datas list; only the first element is downloaded here.
    	currentBook = (DownloadData)datas.get(0);
		// When space is short, hasEnoughSpace has already shown the dialog and sent the failure
		// ack, so nothing else happens.
		if (hasEnoughSpace(currentBook)) {
			if (showDialog) {
            	showProgressDialog();
			} else {
				showDialog = true;
			}
			if (isPreset) {
				downloadTask = new DownloadContentPresenter(sContext, handler,
		    			RequestType.GENERALIZATION_HTTP,
		    			callback);
				
			} else {
				downloadTask = new DownloadContentPresenter(sContext, handler,
		    			RequestType.GENERALIZATION_HTTP,
		    			null);
			}
	    	
	    	DownloadData params = null;
	    	// requestParams is one Bundle shared by the generalization and content paths; clearing
	    	// it drops keys left by the previous request.
	    	if (requestParams != null) {
				requestParams.clear();
			} else {
				requestParams = new Bundle();
			}
	    	
	    	// The presenter gets a clone, so its changes do not reach the object held in datas; if
	    	// cloning fails, params stays null and null is sent.
	    	try {
				 params = (DownloadData)currentBook.clone();
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

	    	String vfsCodeRate = String.valueOf(AppSettings.getVoiceCodeRate());
	    	requestParams.putString("voiceCodeRate", vfsCodeRate);

	    	requestParams.putSerializable("downloadData", params);
	    	
			// Ordinal of the one-shot behaviour, or -1; the field is cleared right after so a
			// later request does not send it again.
			int index = -1;
	    	if (userBehaviour != null) {
				index = userBehaviour.ordinal();
			}
	    	
	    	userBehaviour = null;
	    	
	    	requestParams.putInt("user_behaviour", index);

	    	requestParams.putBoolean("isHaveOrdered", isHaveOrdered);

	    	// Tells the presenter whether a caller's Handler is waiting for the result.
	    	boolean hasCallerHandler = callerHandler != null;
	    	requestParams.putBoolean("isCloudHandler", hasCallerHandler);

	    	downloadTask.sendRequestWithBundle(requestParams);
		}
    }
    
    /**
     * 开始内容下载
     */
    final void startContentDownload() {

        // Same rules as the generalization path: needs a non-empty datas and uses only its first
        // element.
        currentBook = (DownloadData)datas.get(0);

        if (hasEnoughSpace(currentBook)) {
        	if (showDialog) {
            	showProgressDialog();
			} else {
				showDialog = true;
			}
        	
        	// A new ContentDownloadTask is made for each request and bound to the controller's
        	// handler.
        	contentTask = new ContentDownloadTask(sContext, handler);
        	
        	DownloadData params = null;
	    	if (requestParams != null) {
				requestParams.clear();
			} else {
				requestParams = new Bundle();
			}
	    	
	    	try {
				 params = (DownloadData)currentBook.clone();
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

	    	// The content id is sent on its own as well as inside the cloned DownloadData.
	    	requestParams.putString("contentId", params.contentId);
	    	requestParams.putSerializable("downloadData", params);
	    	
	    	int index = -1;
	    	if (userBehaviour != null) {
				index = userBehaviour.ordinal();
			}
			
	    	userBehaviour = null;
	    	
	    	requestParams.putInt("user_behaviour", index);
	    	
	    	requestParams.putBoolean("isHaveOrdered", isHaveOrdered);

	    	boolean hasCallerHandler = callerHandler != null;
	    	requestParams.putBoolean("isCloudHandler", hasCallerHandler);
	    	
        	contentTask.sendRequestWithBundle(requestParams);
        }
    }

    /**
     * 批量下载开始.
     *@return 始终为false
     */
    final boolean startBatchDownload() {
    	// Logs the caller's stack trace through a new RuntimeException that is never thrown.
    	Logger.debug("downloadbatchchapter",
    			Log.getStackTraceString(new RuntimeException()));
        // Only the first item's storage is checked; an empty or null list skips the check.
        if (datas != null && datas.size() > 0) {
            if (!hasEnoughSpace((DownloadData) datas.get(0)))
            	return false;
        }
    	
    	if (showDialog) {
        	showProgressDialog();
		} else {
			showDialog = true;
		}

        // Batch fields are reset so a new batch does not keep ids from the last one.
        bookId = null;

        chapterIds = new ArrayList();
        
        bookCount = 0;

        for (DownloadData data : (ArrayList<DownloadData>)datas) {
        	if (bookId == null) {
        		bookId = data.contentId;
			}
        	
            String chapterId = data.chapterId;
            
            // The contentType field is overwritten by each item, so after the loop it holds the
            // last item's type, which handleTradeResponse later sends.
            contentType = data.contentType;
            // An item with an empty type is queued without a check; otherwise it is queued only
            // when checkDownloaded says it is absent. A non-numeric type throws
            // NumberFormatException.
            if (contentType == null || "".equals(contentType)
                    || !checkDownloaded(data.contentId, data.chapterId, Integer.parseInt(contentType))) {
				chapterIds.add(chapterId);
			} else if (contentType != null && !"".equals(contentType)) {
            	if (Integer.parseInt(contentType) == 7) {
            		
            		Toast.makeText(sContext, sContext.getString(R.string.newspaper_downloading), Toast.LENGTH_SHORT).show();
            	} else {
                    Toast.makeText(sContext, data.chapterName + " " + sContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
                    ++bookCount;
				}
			}
        }

        // When every item was skipped the dialog is closed and no request is sent.
        if (chapterIds.size() <= 0) {
        	dismissProgressDialog();
            return false;
        }
        
       final BatchDownloadPresenter batchDownloadTask = new BatchDownloadPresenter(sContext, handler); 
       // The batch request carries the first content id, the list of missing chapter ids and the
       // full datas list.
       Bundle aBundle = new Bundle(); aBundle.putString("bookId", bookId);
       aBundle.putSerializable("chapterId", chapterIds); 
       
       int index = -1;
       
       if (userBehaviour != null) {
    	   index = userBehaviour.ordinal();
       }
       userBehaviour = null;
       aBundle.putInt("user_behaviour", index);
       
       String voiceCodeRate = String.valueOf(AppSettings.getVoiceCodeRate());
       aBundle.putString("voiceCodeRate", voiceCodeRate);
       
       aBundle.putSerializable("datas", datas);
       
       aBundle.putBoolean("isHaveOrdered", isHaveOrdered);
       
       // 是否有调用者传来的Handler 
       boolean hasCallerHandler = callerHandler != null;
       aBundle.putBoolean("isCloudHandler", hasCallerHandler);
       
       batchDownloadTask.sendRequestWithBundle(aBundle); 
      
       return false; }
    
    /**
     * 删除预制本书籍.
     *@param downloadData 参数
     */
    final void deletePresetBook(DownloadData downloadData) {

        // The file goes first, then rows by content id in two tables; the status fields are set to
        // 0 only on the object passed in.
        String file = downloadData.filePath;
        Boolean fileIsDeleted = HttpUtils.deleteFile(file);
        downloadData.syncStatus = 0;
        downloadData.status = 0;
        int affectedRows = database.delete(
                "content_id = ?", new String[] { downloadData.contentId });
        database.deleteByContentId(downloadData.contentId);
        // An error is reported when the file was not deleted or the delete returned -1. The code
        // is the prefix followed by ERROR_CODE_BASE + 7002.
        if (!fileIsDeleted || -1 == affectedRows) {
            String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7002);
            String errorMessage = "DownloadContentController.deletePresetBook entered: " + "localPath = " + file
                    + ", contentID = " + downloadData.contentId;
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null), null, errorMessage);
        }
    }

    /**
     * 检查内容是否已下载
     *@param contentID 内容ID
     *@param chapterID 章节ID
     *@param type 内容类型
     *@return 已下载返回true
     */
    boolean checkDownloaded(String contentID,
            String chapterID, int type) {
        
    	String where = null;
        String[] selectionArgs = null;

        // Types 1 and 7 match on content id; types 2, 5 and 6 also match the chapter; any other
        // type leaves where and selectionArgs null.
        switch (type) {
        case 1:
            where = "download.content_id= ?";
            selectionArgs = new String[] { contentID };
            break;
        case 2:
        case 5:
        case 6:
            where = "download.content_id= ? and chapter_id= ?";
            selectionArgs = new String[] { contentID, chapterID };
            break;
        case 7:
            where = "download.content_id= ?";
            selectionArgs = new String[] { contentID };
            break;
        default:
            break;
        }

        List downloadList = null;
        if (null == database) {
            database = BookDatabase.getInstance();
        }
        downloadList = database.query(
                where, selectionArgs, null);
        DownloadData downloadedBook = null;
        // Only the first matching row is looked at.
        if (downloadList != null && downloadList.size() > 0) {
            downloadedBook = (DownloadData)downloadList.get(0);
        }

        // Only magazine rows can count as downloaded. A file path containing "pre" marks a preset
        // copy, which is deleted and reported as not downloaded so it is fetched again.
        if (null != downloadedBook && downloadedBook.isMagazine) {
            if (null != downloadedBook.filePath && downloadedBook.filePath.contains("pre")) {
                deletePresetBook(downloadedBook);
                return false;
            } else if (null != downloadedBook.filePath || null != downloadedBook.cachePath) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查章节或期刊是否已下载
     *@param contentId 内容ID
     *@param checkChapterId 章节ID
     *@param isMagazine 是否带有期刊
     *@return 已下载返回true
     */
    private boolean isChapterDownloaded(String contentId,
            String checkChapterId, boolean isMagazine) {

        // An empty chapter id counts as downloaded, so addTask shows a toast and does not start a
        // request.
        if (StringUtils.isEmpty(checkChapterId)) {
            return true;
        }
        /*
         * 这个方法既适用于章节列表查询,也适用于期刊列表查询.
         */
        if (null == database) {
            database = BookDatabase.getInstance();
        }
        DownloadData downloadData = database.findDownloadData(contentId);
        if (downloadData == null) {
            return false;
        }
        // Only magazine data is searched; for other content the method ends with false.
        if (isMagazine) {
            for (Object item : downloadData.fascicles) {
                DownloadFascicle fascicle = (DownloadFascicle) item;
                if (fascicle.fascicleId != null
                        && fascicle.fascicleId.equals(checkChapterId)) {
                    String filePath = fascicle.filePath;
                    // A matching fascicle with no file path counts as downloaded.
                    if (filePath == null) {
                        return true;
                    }
                    File file = new File(filePath);
                    if (file.exists()) {
                        // With its file present, a fascicle counts as downloaded only when its
                        // status is 3.
                        if (fascicle.status == 3) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // The file is gone, so the stale fascicle row is removed before reporting
                        // false.
                        database.deleteFascicle(
                                contentId, checkChapterId);
                        return false;
                    }
                }
            }
        }

        return false;
    }
    
    public void showExitDialog(String message) {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ReaderDialog(sContext, 0, 1);
            LayoutInflater inflater = LayoutInflater.from(sContext);
            View root = inflater.inflate(R.layout.bookstore_dialog, null);

            TextView title = (TextView) root.findViewById(R.id.TitleText);
            title.setText(sContext.getResources().getString(R.string.book_reader_exit_remind));

            TextView textView = (TextView) root.findViewById(R.id.DialogText);
            textView.setTextColor(ColorUtil.getColor(R.color.content_text_color));
            textView.setPadding(0, 0, 0, 18);

            RelativeLayout checkBoxView = (RelativeLayout) root.findViewById(R.id.DialogLinearLayout_checkbox);
            textView.setText(message);
            // This layout's checkbox row is hidden; the message sits in the text view above.
            checkBoxView.setVisibility(View.GONE);

            Button okButton = (Button) root.findViewById(R.id.single_btn_ok);
            okButton.setVisibility(View.VISIBLE);
            dialog.setCustomContent(root);
            // The OK button's listener closes the dialog; back cannot cancel it, as set below.
            okButton.setOnClickListener(new DismissClickListener(this));
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    
    /**
     * 检查存储空间
     *@param downloadData 下载数据
     *@return 空间足够返回true
     */
    public boolean hasEnoughSpace(DownloadData downloadData) {
        String message = sContext
                .getString(R.string.download_notenough_space);
        boolean enough = false;
        // The limit is 5 MiB (5,242,880 bytes) when an SD card is mounted and 20 MiB (20,971,520
        // bytes) without one; for example 10 MiB free with no card fails.
        long minFreeSize = 0;
        if (StorageUtil.isSdcardMounted()) {
            minFreeSize = 5 * 1024 * 1024;
        } else {
            minFreeSize = 20 * 1024 * 1024;
        }
        if (StorageUtil.getFreeSpace() < minFreeSize) {
            showExitDialog(message);
            
            if (downloadData != null) {
            	if (downloadData.fascicles != null && downloadData.fascicles.size() > 0 
            			&& ((DownloadFascicle) downloadData.fascicles.get(0)).fascicleId != null) {
            		// The failure ack sends result "0" and behaviour "2". The status value
            		// goes into the size field.
            		sendDownloadAck("0", "2", downloadData.status, null, downloadData.downloadTime, 
                  		((DownloadFascicle) downloadData.fascicles.get(0)).transactionId, downloadData.contentId, downloadData.chapterId,
                  		((DownloadFascicle) downloadData.fascicles.get(0)).fascicleId);
				} else {
					// Without a usable first fascicle, the book's own transaction id is sent and
					// the fascicle id is null.
					sendDownloadAck("0", "2", downloadData.status, null, downloadData.downloadTime, 
	                  		downloadData.transactionId, downloadData.contentId, downloadData.chapterId, null);
				}
			}
        } else {
            enough = true;
        }
        return enough;
    }
    
    /**
     * Posts message 20 with the result and data; nothing is sent when no caller handler was given.
     */
    void notifyCloudResult(DownloadData downloadData, boolean result) {
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("success", result);
    	bundle.putSerializable("downloadData", downloadData);
    	Message msg = Message.obtain();
    	msg.what = 20;
    	msg.setData(bundle);
    	if (callerHandler != null) {
    		callerHandler.sendMessage(msg);
		}
    }

    
	/**
	 * @param requestTag
	 *            请求标识
	 * @param productObject
	 *            产品信息
	 */
	boolean handleTradeResponse(int requestTag, Object productObject) {
		// productObject must be a ContentProductInfo; its name and id are kept for the later order
		// request.
		ContentProductInfo contentInfo = (ContentProductInfo)productObject;
		productName = contentInfo.getProductName();
		productId = contentInfo.getProductId();

    	Intent intent = new Intent(sContext, ChapterProductRichInfo.class);
    	intent.putExtra("CONTENT_ID_TAG", currentBook.contentId);
    	intent.putExtra("CHAPTER_ID_TAG", currentBook.chapterId);
    	// The content type sent to the page is fixed at "4"; the real type goes under
    	// "downloadType".
    	intent.putExtra("CONTENT_TYPE_TAG", "4");

    	intent.putExtra("downloadType", contentType);

    	intent.putExtra("REQUEST_TAG",
    			requestTag);
    	intent.putExtra("PAGE_ID_TAG",
    			pageId);
    	intent.putExtra("BLOCK_ID_TAG",
    			blockId);
    	intent.putExtra("CONTENT_PRODUCT_INFO", contentInfo);
    	intent.putExtra("CHARGEMODE", String.valueOf(currentBook.chargeMode));
    	
    	intent.putExtra("_type", downloadType);
    	intent.putExtra("bookId", bookId);
    	intent.putExtra("_chapters", chapterIds);
    	
    	// Inside that activity the page opens with request code 15 so a result can come back; from
    	// any other Context, FLAG_ACTIVITY_NEW_TASK is needed to start an activity.
    	if (sContext instanceof LocalMainActivity) {
    		((LocalMainActivity)sContext).startActivityForResult(intent, 15);
    	} else {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
		}
        
        // Returns true on every call.
        return true;
    }
	
	/**
	 * 准备向服务器请求订购关系.
	 */
	final void prepareRequest() {
		// With no chapter and charge type "2" or "3" the order covers the whole book: chapterId
		// "-1" and count -1. Otherwise one unit is ordered and chapterId stays as it was.
		if (chapterId == null && chargeType != null && (chargeType.equalsIgnoreCase("2")
				|| chargeType.equalsIgnoreCase("3"))) {
			// Login type 2 signs with PhoneState's key, type 5 with the authentication token; any
			// other type sends counter 0 and no SIM or token data.
			if (LoginModel.getInstance(sContext).getLoginType() == 2) {
				chapterId = "-1";
				fascicleId = null;
				count = -1;
				// The counter is read first because the token is made from the key and this same
				// counter.
				this.counter = PhoneState.getInstance().getCounter();
				simsi = PhoneState.getInstance().getSimsi();
				String key = PhoneState.getInstance().getKey();
				stoken = PhoneState.getInstance().getStoken(key,
						counter);
				
			} else if (LoginModel.getInstance(sContext)
					.getLoginType() == 5) {
				chapterId = "-1";
				fascicleId = null;
				count = -1;
				this.counter = PhoneState.getInstance().getCounter();
				simsi = PhoneState.getInstance().getSimsi();
				String key = AuthenticateXmlParser.getInstance().getToken();
				stoken = PhoneState.getInstance().getStoken(key,
						counter);
				
			} else {
				chapterId = "-1";
				fascicleId = null;
				count = -1;
				counter = 0;
				simsi = null;
				stoken = null;
				
			}
		} else if (LoginModel.getInstance(sContext).getLoginType() == 2) {
			fascicleId = null;
			count = 1;
			this.counter = PhoneState.getInstance().getCounter();
			simsi = PhoneState.getInstance().getSimsi();
			String key = PhoneState.getInstance().getKey();
			stoken = PhoneState.getInstance()
					.getStoken(key, counter);
		} else if (LoginModel.getInstance(sContext)
				.getLoginType() == 5) {
			fascicleId = null;
			count = 1;
			this.counter = PhoneState.getInstance().getCounter();
			simsi = PhoneState.getInstance().getSimsi();
			String key = AuthenticateXmlParser.getInstance().getToken();
			stoken = PhoneState.getInstance().getStoken(key,
					counter);
		} else {
			fascicleId = null;
			count = 1;
			counter = 0;
			simsi = null;
			stoken = null;
		}
		
		// All order fields are set at this point, so the request can be sent.
		requestOrder();
	}
	
	/**
     * 订购内容.
     */
    public void requestOrder() {
    	// Sends the values set by prepareRequest, the product id from handleTradeResponse and the
    	// contentId set by addTask; verifyCode is always null here.
    	verifyTask = new ContentPresenter(sContext, handler);

		Bundle aBundle = new Bundle();
		aBundle.putString("productId", productId);
		aBundle.putString("contentId", contentId);
		aBundle.putString("chapterId", chapterId);
		aBundle.putString("fascicleId", fascicleId);
		aBundle.putString("catalogId", catalogId);
		aBundle.putInt("count", count);
		aBundle.putInt("counter", counter);
		aBundle.putString("simsi", simsi);
		aBundle.putString("stoken", stoken);
		aBundle.putString("verifyCode", null);

		HashMap headMap = new HashMap();
		String encodedMsisdn = LoginModel.getEncodedMsisdn();
		// The encoded phone number is added as a request header.
		headMap.put("x-obletec-msisdn", encodedMsisdn);

		aBundle.putSerializable("hesders", headMap);
		verifyTask.sendRequestWithBundle(aBundle);
    }
    
    public void showProgressDialog() {
    	// At most one progress dialog: a second call while one exists does nothing.
    	if (progressDialog == null) {
    		progressDialog = new LoadingDialog(sContext, false);
    		progressDialog.setMessage(sContext.getString(R.string.boutique_reserve_progress_info));
			progressDialog.setCancelable(false);
			progressDialog.setDismissListener(new ProgressCancelListener(this));
			progressDialog.show();
    	}
    }
    
    /**
     * The field is cleared even when the dialog was not showing, so the next show builds a fresh
     * one.
     */
    public void dismissProgressDialog() {
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss2();
        }
        progressDialog = null;
    }
    
	public void checkLayout() {
    	// Only when dismissDialogsIfNeeded returns false does a new manager report a session error
    	// with code "-1", ending in LayoutCallback.
    	if (!ErrorDialogManager.dismissDialogsIfNeeded(sContext)) {
    		ErrorDialogManager manager = new ErrorDialogManager(sContext);
    		manager.handleSessionError(true, "-1", new LayoutCallback(this));
		}
    }
	
	void downLoadContent(String bookId, List fascicles, DownloadData downloadData) {
		
		long totalSize = 0;
		
		try {
			// The clone's fascicle list is replaced, so the caller's DownloadData stays as it was.
			DownloadData downloadData2 = (DownloadData) downloadData.clone();
			downloadData2.fascicles = fascicles;
			this.downloadTask = new DownloadContentPresenter(sContext, handler,
					RequestType.DOWNLOAD_START_FASCICLE);
			
			String[] fascicleIds = new String[fascicles.size()];
			
			// Sizes are added as longs; for example "100", "250" and an empty string give 350. A
			// non-numeric size throws before the request and ends in the catch below, so nothing
			// is sent.
			for (int index = 0; index < fascicles.size(); index++) {
				DownloadFascicle fascicle = (DownloadFascicle)fascicles.get(index);
				fascicleIds[index] = fascicle.fascicleId;
				String size = fascicle.totalSize;
				if (size != null && !"".equals(size)) {
					totalSize += Long.parseLong(size);
				}
			}
			
			downloadData2.totalSize = String.valueOf(totalSize);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("downloadData", downloadData2);
			downloadTask.sendRequestWithBundle(bundle);
			
			// The start toast shows only when the content is marked as ordered.
			if (isHaveOrdered) {
				Toast.makeText(sContext, sContext.getString(R.string.book_downloading_start), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载一期.
     * 
     * @param downloadData 下载数据
	 */
	public void addTask(DownloadData downloadData) {

		// 保存当前下载实例
		currentBook = downloadData;
		// The contentId field set here is the one requestOrder sends.
		contentId = downloadData.contentId;
		// The list must hold at least one fascicle; only the first is checked and sized.
		DownloadFascicle fascicle = (DownloadFascicle) downloadData.fascicles.get(0);

		if (isChapterDownloaded(contentId, fascicle.fascicleId,
				downloadData.isMagazine)) {
			// Already present: the static isDownloading flag picks the "downloading" or "already
			// downloaded" message.
			if (isDownloading) {
				Toast.makeText(sContext, sContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(sContext, sContext.getString(R.string.book_has_downloaded), Toast.LENGTH_SHORT).show();
			}
		} else {
			// A missing URL or a size that parses to 0 shows the resource error and starts
			// nothing.
			long sizeToDownLoad = StringUtils.toLong(fascicle.totalSize);
			if (fascicle.url != null && sizeToDownLoad != 0) {
				if (currentBook.isMagazine) {
					// Type 7 gets the newspaper start message, other magazine types the book
					// message; non-magazine content shows no start toast.
					if (7 == Integer.parseInt(downloadData.contentType)) {
						Toast.makeText(sContext,
								sContext.getString(R.string.newspaper_downloading_start),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(sContext,
								sContext.getString(R.string.book_downloading_start),
								Toast.LENGTH_SHORT).show();
					}
				}
				if (currentBook.chargeMode != 0) {
				}
				
				this.downloadTask = new DownloadContentPresenter(sContext, handler,
						RequestType.DOWNLOAD_START_FASCICLE);
				
				Bundle bundle = new Bundle();
				try {
					// If cloning fails, the Bundle is sent without downloadData.
					bundle.putSerializable("downloadData", (DownloadData)downloadData.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				downloadTask.sendRequestWithBundle(bundle);

				checkPending = HttpUtils.hasPendingTasks();
				if (!checkPending) {
				}
			} else {
				Toast.makeText(sContext, R.string.download_resources_error,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Gives other classes the controller's Handler, the same one all presenters here use.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * 删除下载记录和本地文件
	 */
	public void deleteDownloadRecord(DownloadData downloadData) {
		// Deletes by row id, unlike deletePresetBook which deletes by content id; needs database
		// set by an earlier call such as startDownload.
		String currentFilePath = downloadData.filePath;
		int sqlRowId = downloadData.id;

		HttpUtils.deleteFile(currentFilePath);

		String[] selectionArgs = { String.valueOf(sqlRowId) };
		database.delete(
				"_id= ?", selectionArgs);
	}

	/**
	 * The two long values are cast to int, so anything past Integer.MAX_VALUE keeps only its low
	 * 32 bits, and a time of 3,000,000,000 becomes negative.
	 */
	private void sendDownloadAck(String result, String downloadBehaviour,long loadSize, String loadResult, 
			long useTime, String orderTransactitonID, String contentId, String chapterId, String fascicleId) {
		Bundle aBundle = new Bundle();
		
		aBundle.putString("isSuccessful", result);
		aBundle.putString("isNormal", downloadBehaviour);
		aBundle.putInt("size", (int)loadSize);
		aBundle.putString("errorCode", loadResult);
		aBundle.putInt("time", (int)useTime);
		aBundle.putString("transactionId", orderTransactitonID);
		aBundle.putString("contentId", contentId);
		aBundle.putString("chapterId", chapterId);
		aBundle.putString("fascicleId", fascicleId);
		
		Logger.info("DownloadContentAck", "isSuccessful = " + result
				+ " isNormal = " + downloadBehaviour + " size = " + loadSize 
				+ " errorCode = " + loadResult + " time = " + useTime
				+ " transactionId = " + orderTransactitonID + " contentId = " + contentId
				+ " chapterId = " + chapterId + " fascicleId =" + fascicleId);
		
		// One ack task is reused for later acks, and its callback keeps the Bundle from the first
		// call.
		if (ackTask == null) {
			ackTask = new DownloadAckTask(sContext, new AckCallback(this, aBundle));
		}
		
		ackTask.sendRequestWithBundle(aBundle);
	}
	
}
