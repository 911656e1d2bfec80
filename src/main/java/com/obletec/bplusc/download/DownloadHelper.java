/*
 * Singleton helper that bundles the app's download chores: it finds and decodes cover images kept
 * in three local directories, and packs DownloadData into Bundles for DownloadContentController or
 * the presenters. It also builds the counter, stoken and simsi values from the current login type,
 * converts BookRecord2 rows into download models, turns a fascicle-list response into FascicleInfo
 * objects and opens a book page in CommonWebPage. The image directory fields are set only by the
 * private constructor, so image lookups rely on getInstance having created the instance. Each
 * getCounter call with login type 2 or 5 advances the shared PhoneState counter, so callers that
 * need one counter value for several fields must fetch it once.
 */
package com.obletec.bplusc.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.model.BookRecord2;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.UserBehaviour;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.AuthenticateXmlParser;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.FascicleListPresenter;
import com.obletec.bplusc.presenter.OrderPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.FascicleInfo;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.web.CommonWebPage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHelper
{
	/**
	 * Three directories searched, in field order, by findLocalImagePath; they stay null until the
	 * first getInstance call runs the constructor.
	 */
	private static String	imageDirPath;
	private static String	cacheDirPath;
	private static String	backupDirPath;

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static DownloadHelper	instance;
	
	private DownloadHelper() {
		imageDirPath = "/sdcard/BookReaderClient/Images/";
		cacheDirPath = "/data/data/com.norvovik.client/BookReaderClient/Images/";
		backupDirPath = "/data/data/com.norvovik.client/bak_image/";
	}
	
	public static DownloadHelper getInstance()
	{
		if(null == instance) {
			instance = new DownloadHelper();
		}
		return instance;
	}
	
	/**
	 * Returns null for a null path or a missing file. Otherwise it decodes through BitmapUtil,
	 * passing 2 instead of 1 as the second argument when the screen is narrower than 480 pixels
	 * (for example 320).
	 */
	public Bitmap loadBitmap(String strImagePath) {
		if(null == strImagePath || false == new File(strImagePath).exists()) {
			return null;
		}
		Bitmap bitmap;
		
		if (AppConfig.getScreenWidth() < 480) {
			bitmap =  BitmapUtil.decodeFile(strImagePath, 2, true, true);
		} 
		else {
			bitmap =  BitmapUtil.decodeFile(strImagePath, 1, true, true);
		}
		
		return bitmap;
	}
	
	/**
	 * Maps a remote image URL to its cached local file, or checks a local path directly; returns
	 * null when nothing exists.
	 */
	public String findLocalImagePath(String originalUrl) {
    	if (StringUtils.isEmpty(originalUrl))
    		return null;
    	
    	String localImagePath = null;
    	
    	// For http URLs the same file name from StorageUtil is tried in the image, cache and
    	// backup directories. The first existing file wins, so a copy in the image directory hides
    	// the other two.
    	if (originalUrl.startsWith("http://")) {
    		//	获得图片和对应的下载路径
			//	获得SD里路径
			localImagePath =  imageDirPath + StorageUtil.getImageFileName(originalUrl);
			String cacheUrl = cacheDirPath + StorageUtil.getImageFileName(originalUrl);
			String bakDirUrl = backupDirPath + StorageUtil.getImageFileName(originalUrl);
	    	if (FileUtil.exists(localImagePath))
	    		return localImagePath;
	    	if (FileUtil.exists(cacheUrl))
	    		return cacheUrl;
	    	if (FileUtil.exists(bakDirUrl))
	    		return bakDirUrl;
	    	return null;
    	} else {
    		// Any other string is treated as a local path: it is returned if the file exists,
    		// otherwise the still-null localImagePath is returned.
    		if (FileUtil.exists(originalUrl)) 
    			return originalUrl;	
    	}
    	return localImagePath;
	}
	
	/**
	 * A null downloadData still sends a request, but with an empty Bundle that has no "url" or
	 * "downloadData" entry.
	 */
	public void startPresenterDownload(Context context,DownloadData downloadData,RequestType type) {
		DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(context, null, type);
		Bundle map = new Bundle();
		if(downloadData != null)
		{
			map.putString("url", downloadData.url);
			map.putSerializable("downloadData", downloadData);
		}
		downloadContentPresenter.sendRequestWithBundle(map);
		
	}
	
	/**
	 * 下载单本书
	 * 
	 * @param context
	 * @param downloadData
	 *            : 下载的书籍相关信息
	 * @param handler
	 *            : ui刷新回调接口
	 * @param downloadType
	 *            : 下载类型
	 */
	public void startDownload(Context context, DownloadData downloadData, Handler handler, int downloadType) {
	
		List listData = new ArrayList();
		// Without a content type nothing can be routed, so the call silently does nothing. A
		// contentType that is not an integer makes the later Integer.parseInt throw
		// NumberFormatException.
		if (null == downloadData.contentType) {
			return;
		}
		DownloadData dataB = downloadData;
		// 内容类型为1时，克隆一份数据并清空 couponInfo
		if (downloadData.contentType.equals(String.valueOf(1))) {
			try {
				// The clone keeps the caller's object untouched while couponInfo is dropped. If
				// cloning fails, dataB stays the original, which keeps its couponInfo.
				dataB = (DownloadData) downloadData.clone();
				dataB.couponInfo = null;
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		listData.add(dataB);
		Bundle bundle = new Bundle();
		bundle.putSerializable("datas", (Serializable) listData);
		bundle.putInt("DownloadType", downloadType);
		bundle.putString("imageUrl", dataB.imageUrl);
		int resourcetype = Integer.parseInt(dataB.contentType);
		bundle.putBoolean("is_have_ordered", false);
		bundle.putBoolean("is_have_dialog", false);
		bundle.putString("contentType", dataB.contentType);
		// Example: contentType "5" overwrites DownloadType with 3 and goes to the handler
		// overload. "7" uses the overload without a handler and returns, so the handler gets no
		// callbacks.
		switch (resourcetype) {
		case 2:
		case 5:
			bundle.putInt("DownloadType", 3);
			break;
		case 7:
			DownloadContentController.getInstance(context).startDownload(bundle);
			return;
		default:
			break;
		}
		DownloadContentController.getInstance(context).startDownload(bundle, handler);
	}
	
	/**
	 * 带用户行为的startDownload
	 * 
	 */
	public void startDownloadWithBehaviour(Context context, DownloadData downloadData, Handler handler, int downloadType, UserBehaviour behaviour){
		// Same flow as startDownload, plus the behaviour ordinal under "user_behaviour";
		// "is_have_dialog" is not set here. A null behaviour throws NullPointerException at
		// ordinal().
		List listData = new ArrayList();
		if (null == downloadData.contentType) {
			return;
		}
		DownloadData dataB = downloadData;
		// 内容类型为1时，克隆一份数据并清空 couponInfo
		if (downloadData.contentType.equals(String.valueOf(1))) {
			try {
				dataB = (DownloadData) downloadData.clone();
				dataB.couponInfo = null;
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		listData.add(dataB);
		Bundle bundle = new Bundle();
		bundle.putSerializable("datas", (Serializable) listData);
		bundle.putInt("DownloadType", downloadType);
		bundle.putString("imageUrl", dataB.imageUrl);
		bundle.putInt("user_behaviour", behaviour.ordinal());
		int resourcetype = Integer.parseInt(dataB.contentType);
		bundle.putBoolean("is_have_ordered", false);
		bundle.putString("contentType", dataB.contentType);
		switch (resourcetype) {
		case 2:
		case 5:
			bundle.putInt("DownloadType", 3);
			break;
		case 7:
			DownloadContentController.getInstance(context).startDownload(bundle);
			return;
		default:
			break;
		}
		DownloadContentController.getInstance(context).startDownload(bundle, handler);
	}

	
	/**
	 * Draws a fresh counter through getCounter, so every call advances the PhoneState counter for
	 * login types 2 and 5.
	 */
	public String getStoken(Context context) {
		return getStoken(context, getCounter(context));
	}

	/**
	 * Login type 2 derives the token from PhoneState's decrypted stored value and type 5 from the
	 * token held by AuthenticateXmlParser. Any other type, or a null LoginModel, gives null.
	 */
	private String getStoken(Context context, int counter) {
		// 检查登录类型
		String STokenWithCounter = null;
		if (LoginModel.getInstance(context) == null) {
			return null;
		}
		if (LoginModel.getInstance(context).getLoginType() == 2) {
			STokenWithCounter = PhoneState.getInstance().getSTokenWithCounter(
					PhoneState.getInstance().getDecryptedStoredValue(), counter);
		} else if (LoginModel.getInstance(context).getLoginType() == 5) {
			STokenWithCounter = PhoneState.getInstance().getSTokenWithCounter(
					AuthenticateXmlParser.getInstance().getToken(), counter);
		}

		return STokenWithCounter;
	}
	
	/**
	 * 获取SImsi
	 */
	public String getSimsi(Context context) {
		// Both recognised login types, 2 and 5, return PhoneState's cached IMSI hash; other types
		// and a null LoginModel give null.
		if (LoginModel.getInstance(context) == null) {
			return null;
		}
		String cachedImsiHash = null;
		if (LoginModel.getInstance(context).getLoginType() == 2) {
			cachedImsiHash = PhoneState.getInstance().getCachedImsiHash();
		} else if (LoginModel.getInstance(context).getLoginType() == 5) {
			cachedImsiHash = PhoneState.getInstance().getCachedImsiHash();
		}
		return cachedImsiHash;
	}

	/**
	 * 获取计数
	 */
	public int getCounter(Context context) {
		// Returns 0 without touching the counter when there is no LoginModel or the login type is
		// neither 2 nor 5. Otherwise it returns the value from incrementCounter.
		if (LoginModel.getInstance(context) == null) {
			return 0;
		}
		int mCounter = 0;
		if (LoginModel.getInstance(context).getLoginType() == 2) {
			mCounter = PhoneState.getInstance().incrementCounter();
		} else if (LoginModel.getInstance(context).getLoginType() == 5) {
			mCounter = PhoneState.getInstance().incrementCounter();
		}
		return mCounter;
	}
	
	// 转换数据结构
	public DownloadData toDownloadData(BookRecord2 momentBookRecord) {

		// Builds a paused DownloadData from a stored record. Integer.parseInt on chapterCount
		// throws if that field is null or not numeric.
		DownloadData downloadData = new DownloadData();
		downloadData.recordKey = momentBookRecord.recordKey;
		downloadData.recordId = momentBookRecord.recordId;
		StringBuilder sb = new StringBuilder();
		sb.append(momentBookRecord.contentName);
		String resourcetypeStr = momentBookRecord.contentType;

		// Display name example: contentName "A", type "2", chapterName "B", suffixName "C" gives
		// "AB(C)". For type "1" the chapter is left out, giving "A(C)".
		if ("2".equals(resourcetypeStr) || "5".equals(resourcetypeStr) || "6".equals(resourcetypeStr)) {
			if (momentBookRecord.chapterName != null && !momentBookRecord.chapterName.equals("")) {
				sb.append(momentBookRecord.chapterName);
			}
		}
		if (momentBookRecord.suffixName != null && !momentBookRecord.suffixName.equals("")) {
			sb.append("(").append(momentBookRecord.suffixName).append(")");
		}

		downloadData.displayName = sb.toString();
		downloadData.couponInfo = momentBookRecord.couponInfo;
		downloadData.chapterName = momentBookRecord.chapterName;
		downloadData.chapterCount = Integer.parseInt(momentBookRecord.chapterCount);
		downloadData.contentId = momentBookRecord.contentId;
		downloadData.contentName = momentBookRecord.contentName;

		downloadData.contentType = momentBookRecord.contentType;
		// Types 2 and 5 get no filePath copied, so their filePath keeps DownloadData's default.
		if (!"2".equals(resourcetypeStr) && !"5".equals(resourcetypeStr)) {
			downloadData.filePath = momentBookRecord.filePath;
		}
		downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();

		downloadData.partialDownload = false;

		// A non-empty fascicleId becomes a single paused DownloadFascicle in the fascicles list;
		// with an empty id the list is left as constructed.
		if (momentBookRecord.fascicleId != null && !momentBookRecord.fascicleId.equals("")) {
			DownloadFascicle fas = new DownloadFascicle();
			fas.fascicleId = momentBookRecord.fascicleId;
			fas.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
			downloadData.fascicles.add(fas);
		}

		downloadData.authorName = momentBookRecord.author;
		downloadData.detail = momentBookRecord.detail;
		// readProgress is parsed only when non-empty, and updateTime only when non-null; either
		// still throws if it holds non-numeric text.
		if (momentBookRecord.readProgress != null && !momentBookRecord.readProgress.equals("")) {
			downloadData.readProgress = Integer.parseInt(momentBookRecord.readProgress);
		}
		if (momentBookRecord.updateTime != null) {
			downloadData.updateTime = Long.valueOf(momentBookRecord.updateTime);
		}

		downloadData.tag = momentBookRecord.tag;

		return downloadData;
	}
	
	public DownloadFascicle toDownloadChapter(BookRecord2 momentBookRecord) {

		// Carries only contentId, fascicleId and the paused status; every other DownloadFascicle
		// field keeps its default.
		DownloadFascicle downloadChapter = new DownloadFascicle();
		downloadChapter.contentId = momentBookRecord.contentId;
		downloadChapter.fascicleId = momentBookRecord.fascicleId;
		downloadChapter.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
		return downloadChapter;
	}
	
	public void requestOrderInfo(Context context, String contentID,
			String fasciceID, Handler handler, long BatchID) {
		Bundle bundle = new Bundle();
		// A BatchID of -1 means no batch, so "batch_id" is left out of the request.
		if (BatchID != -1) {
			bundle.putLong("batch_id", BatchID);
		}
		bundle.putString("contentId", contentID);
		bundle.putString("fascicleId", fasciceID);
		// The stoken is built with the same counter value that is sent as "counter".
		int counter = this.getCounter(context);
		bundle.putInt("counter", counter);
		bundle.putString("simsi", this.getSimsi(context));
		bundle.putString("stoken", this.getStoken(context, counter));
		bundle.putString("verifyCode", null);
		Map<String, String> headers = new HashMap<String, String>();
		String encodedMsisdn = LoginModel.getEncodedMsisdn();
		headers.put("x-obletec-msisdn", encodedMsisdn);
		// The header map is passed under the key "hesders", which the presenter reads; renaming
		// the key here alone would drop the header.
		bundle.putSerializable("hesders", (Serializable) headers);
		OrderPresenter presenter = new OrderPresenter(context, handler);
		presenter.sendRequestWithBundle(bundle);
	}

	public void requestFascicleList(Context context, String bookId,
			Handler handler) {
		Bundle bundle = new Bundle();
		bundle.putString("contentId", bookId);
		// Asks for records 1 to 9999 in a single request rather than paging.
		bundle.putInt("start", 1);
		bundle.putInt("count", 9999);
		
		Map<String, String> headers = new HashMap<String, String>();
		String encodedMsisdn = LoginModel.getEncodedMsisdn();
		headers.put("x-obletec-msisdn", encodedMsisdn);
		bundle.putSerializable("hesders", (Serializable) headers);
		FascicleListPresenter presenter = new FascicleListPresenter(context, handler);
		presenter.sendRequestWithBundle(bundle);
	}
	
	/**
	 * Returns null when totalRecordCount is 0 or the FascicleInfo nodes are absent. Any other
	 * parse error is caught, and the list built so far is returned, or null if it was not yet
	 * created.
	 */
	public List parseFascicleList(ResponseData responseData) {
		int totalRecordCount =0;
		ArrayList fascicleInfos = null;
		// 解析中途出错时返回已解析的部分
		List fascicleInfoList = null;
		try {
			List getFascicleListRsp = responseData
					.getNodes("Response.GetFascicleListRsp");
			totalRecordCount = Integer
					.parseInt(((ResponseNode) ((ResponseNode) getFascicleListRsp
							.get(0)).getChildren("totalRecordCount").get(0)).getValue());
			if (totalRecordCount == 0) return null;
			fascicleInfos = responseData
					.getNodes("Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo");
			if (fascicleInfos == null) return null;
			fascicleInfoList = new ArrayList();
			// The loop runs totalRecordCount times, not over fascicleInfos.size(). If the response
			// has fewer nodes, get(i) throws and the outer catch returns the entries parsed before
			// it.
			for (int i = 0; i < totalRecordCount; i++) {
				ResponseNode fascicleInfo = (ResponseNode) fascicleInfos.get(i);
				String fascicleId = ((ResponseNode) fascicleInfo.getChildren("fascicleID")
						.get(0)).getValue();
				String productId = ((ResponseNode) fascicleInfo
						.getChildren("productID").get(0)).getValue();
				String feeDescription = ((ResponseNode) fascicleInfo
						.getChildren("feeDescription").get(0)).getValue();

				// A missing or unreadable isOrdered child leaves the fascicle marked as not
				// ordered instead of stopping the parse.
				boolean isOrdered = false;
				try {
					String orderStr = ((ResponseNode) fascicleInfo
							.getChildren("isOrdered").get(0)).getValue();
					isOrdered = Boolean.parseBoolean(orderStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				FascicleInfo info = new FascicleInfo();
				info.fascicleId = fascicleId;
				info.productId = productId;
				info.feeDescription = feeDescription;
				info.isOrdered = isOrdered;
				// 名称和大小为可选字段
				try {
					String fasciceName = ((ResponseNode) fascicleInfo
							.getChildren("fascicleName").get(0)).getValue();
					info.fascicleName = fasciceName;
					String fileSize = ((ResponseNode) fascicleInfo.getChildren("mebSize")
							.get(0)).getValue();
					info.mebSize = fileSize;
				} catch (Exception e) {

				}
				fascicleInfoList.add(info);
			}
			return fascicleInfoList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fascicleInfoList;
	}
	
	public void openBookWebPage(Context context, String bid) {
		// Opens CommonWebPage on the bookstore page URL with bid appended unescaped, and shows the
		// bookstore icon on the right of the title bar.
		Intent intent = new Intent(context, CommonWebPage.class);
		intent.putExtra("URL", "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=" + bid);
		intent.putExtra("right_icon", 
				CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
		context.startActivity(intent);
	}
}
