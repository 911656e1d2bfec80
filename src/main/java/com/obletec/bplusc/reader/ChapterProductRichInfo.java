/*
 * Shows the purchase options for a book, chapter or audio item as generated HTML in a
 * script-enabled web view, and turns clicks in that page into order, recharge, binding and
 * download requests. onCreate reads ids and a ContentProductInfo from the Intent, and loadPage
 * builds one HTML block per available offer, arranges the blocks in a template or default order,
 * and loads the page. Clicks come back through handleJSCallback into showBatchSubscribeRequest,
 * which calls a presenter. Each presenter reply arrives on presenterHandler or bookHandler and
 * goes to onResponseStatus or onResponseBundle depending on its payload. Network errors, login
 * prompts and low-balance recharges store a request code or pendingAction so the same step can be
 * replayed, and the caller is told the outcome through setResult codes 1, 2, 3 or 13.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.NetworkCallback;
import com.obletec.bplusc.presenter.BatchDownloadPresenter;
import com.obletec.bplusc.presenter.BatchOrderPresenter;
import com.obletec.bplusc.presenter.CatalogOrderPresenter;
import com.obletec.bplusc.presenter.CatalogProductPresenter;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.ContentDetailPresenter;
import com.obletec.bplusc.presenter.ContentDownloadTask;
import com.obletec.bplusc.presenter.ContentInfoPresenter;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.OrderMode;
import com.obletec.bplusc.presenter.ReaderOrderPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.BatchPayItem;
import com.obletec.bplusc.presenter.parser.ChapterInfoCache;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.RechargeWebPage;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapterProductRichInfo extends CMActivity implements JSWebView.JsObserver
{

	/**
	 * Handle to the most recently created page. onCreate finishes any earlier instance, and
	 * dialogs built elsewhere in the class use it as their owner.
	 */
	private static ChapterProductRichInfo instance;

	private Context context;

	private ContentPresenter subscribeContentPresenter;
	private ContentInfoPresenter contentInfoPresenter;
	private ReaderOrderPresenter readerOrderPresenter;
	private CatalogProductPresenter catalogProductPresenter;
	private ContentDetailPresenter contentDetailPresenter;
	private BatchOrderPresenter batchOrderPresenter;
	private ConfigPresenter rechargeIdPresenter;
	private CatalogOrderPresenter catalogOrderPresenter;
	private BatchDownloadPresenter batchDownloadPresenter;
	private ContentDownloadTask downloadDataPresenter;

	/**
	 * Shared progress dialog. It is shown before most requests and closed when a reply arrives or
	 * when the generated page finishes loading. onDestroy sets it to null, which is why every use
	 * checks for null first.
	 */
	LoadingDialog loadingDialog;

	private JSWebView webView;
	private FrameLayout contentFrame;

	private final int modeOne = 1;
	private final int modeZero = 0;
	private final int modeOneAlt = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;
	private final int modeFive = 5;

	// 当前所需要完成的操作
	int pendingAction = -1;
	// 目录购买、包月、版权定购时使用
	ContentProductInfo productInfo;
	String productId;

	private String contentId;
	private String catalogId;
	private String chapterId;
	String fascicleId;
	/**
	 * Copied unchanged from the Intent into the reader and listening order bundles under
	 * "fetchRemaining".
	 */
	private String fetchRemaining;
	String typeCode;
	private String downloadType;
	private String bookName;
	private int requestCode;
	private String requestParameter;
	/**
	 * Rebuilt on each download-data request with only contentId filled in. A clone of it is what
	 * gets sent.
	 */
	private DownloadData downloadRecord;
	private String pageId;
	private String blockId;

	private String chargeMode;
	private int firstChapterNum = 0;
	private String bookId;
	private ArrayList chapterList;
	/**
	 * Cached recharge id. Once it is set, startRecharge opens the recharge page directly instead
	 * of asking the config presenter again.
	 */
	private String rechargeableId;
	private String promotionType;
	private String dialogMessage;

	// 是否是首次创建View
	private int createdFlag = 0;
	private final String logTag = "ChapterProductInfo";
	private int pageOrder = 0;

	/**
	 * Keys passed to showDisconnectDialog. They tell its retry callback which request to resend
	 * once the network is back.
	 */
	private final String fromCommonCatalogKey = "requestIsFromCommonCatalog";
	private final String fromPrepayCatalogKey = "requestIsFromPrepayCatalog";
	private final String fromProductKey = "requestIsFromProduct";
	private final String getProductInfoKey = "requestIsGetContentProductInfo";
	private final String fromFascicleSubscribeKey = "requestIsFromFascicleSubscribeContent";
	private final String batchFascicleDownloadKey = "requestIsBatchFascicleDownload";
	private final String valueOne = "1";
	private final String valueTwo = "2";

	private final int zeroValue = 0;
	private final String valueThreeAlt = "2";
	private final String valueThree = "3";

	// 传递给BookReader的Intent
	private Intent resultIntent;

	// 网络错误的重试次数
	private int retryCount = 0;
	// 需要重试的请求
	private int errorRetryCount = 0;
	// 订购结果的返回次数
	private int orderResponseCount = 0;

	private String typeCodeValue = valueTwo;

	// 请求类型，3 为目录批量订购
	private int requestType;

	// 登录成功返回后置为true
	private boolean loginReturned = false;

	/**
	 * Returns the page created last, or null if onCreate has not run yet.
	 */
	public static ChapterProductRichInfo getInstance()
	{
		return instance;
	}

	/**
	 * Builds the web view inside the layout frame, reads every parameter from the Intent, creates
	 * the presenters, then renders. The order matters: the template must be parsed before
	 * updateTitle reads it, and the presenters must exist before any click or response can use
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A second launch replaces the first, so at most one copy of this page keeps running and
		// instance always points at the visible one.
		if (instance != null && instance != this)
		{
			instance.finish();
			instance = null;
		}
		context = this;
		instance = this;

		setContentView(R.layout.common_simple_page_layout);

		contentFrame = (FrameLayout)findViewById(R.id.simple_page_content_frameLayout);

		webView = new JSWebView(this);
		// With caching off, the stylesheet and script referenced by the generated HTML are read
		// again on each load instead of being served from the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layout);
		// The page's buttons call chapterProductInfoClicked with their id. That call arrives in
		// handleJSCallback because this activity is registered as the observer.
		webView.setJsObserver(this);
		webView.setWebChromeClient(new WebChromeClient());

		WebViewClient webViewClient = new WebViewClient()
			{
				// 页面载入完成
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					// pageLoading is set only by loadPage, so a page load closes the dialog
					// loadPage opened but not one shown for a request that is still pending.
					if (pageLoading)
					{
						pageLoading = false;
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
					}
				}
			};
		webView.setWebViewClient(webViewClient);

		webView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
		contentFrame.addView(webView);
		loadingDialog = new LoadingDialog(this, false);
		loadingDialog.setMessage(getString(R.string.boutique_reserve_progress_info));
		// The user can dismiss the progress dialog with back. Replies that arrive afterwards are
		// still handled, because their dismiss calls check isShowing first.
		loadingDialog.setCancelable(true);

		// 从Intent获取所需要的参数
		Intent intent = getIntent();

		// Type 3 means several chapters are ordered at once. Only then are the chapter list and
		// book id read, and requestBatchOrder and requestBatchDownload depend on both.
		requestType = intent.getIntExtra("_type", -1);
		if (requestType == 3)
		{
			chapterList = (ArrayList)intent.getSerializableExtra("_chapters");
			bookId = intent.getStringExtra("bookId");

		}

		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		catalogId = intent.getStringExtra("CATALOG_ID_TAG");
		chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
		fetchRemaining = intent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
		typeCode = intent.getStringExtra("CONTENT_TYPE_TAG");
		// typeCode is dereferenced here, so the Intent must supply it. Only type "4" also carries
		// a downloadType, which later chooses between a listening order and a content
		// subscription.
		if (typeCode.equals("4"))
		{
			downloadType = intent.getStringExtra("downloadType");
		}
		bookName = intent.getStringExtra("BOOKNAME_TAG");
		requestCode = intent.getIntExtra("REQUEST_TAG", -1);
		Logger.info(logTag, "mRequest = " + requestCode);
		requestParameter = intent.getStringExtra("REQUEST_PARAMETER_TAG");
		pageOrder = intent.getIntExtra("MORE_THAN_ONEPAGE", 0);
		Logger.debug("BookReader", "4384.....mAutoSubsPageOrder=" + pageOrder);
		// firstChapterNum is read from the Intent only further down, so at this point it still
		// holds 0 and the fallback parameter is "0,1".
		if (null == requestParameter)
		{
			requestParameter = String.valueOf(firstChapterNum) + ",1";
		}

		pageId = intent.getStringExtra("PAGE_ID_TAG");
		blockId = intent.getStringExtra("BLOCK_ID_TAG");

		chargeMode = intent.getStringExtra("CHARGEMODE");
		firstChapterNum = intent.getIntExtra("CHAPTER_FIRST_NUM_TAG", 0);

		productInfo = (ContentProductInfo)intent.getSerializableExtra("CONTENT_PRODUCT_INFO");
		// A template is looked up only when a product arrives with the Intent. Otherwise
		// useDefaultTemplate and useDefaultCss stay true, and every builder uses its default
		// markup.
		if (null != productInfo)
			template = parseTemplate();
		bigLogo = intent.getStringExtra("BIG_LOGO_TAG");

		createdFlag = 1;

		// 页面跳转所需要的参数并不完整
		if (-1 == requestCode)
		{
			finish();
		}

		// Every presenter reports to presenterHandler except catalogOrderPresenter. Its replies go
		// to bookHandler, which always routes them to onResponseStatus.
		subscribeContentPresenter = new ContentPresenter(context, presenterHandler);
		catalogOrderPresenter = new CatalogOrderPresenter(context, bookHandler);
		readerOrderPresenter = new ReaderOrderPresenter(context, presenterHandler);
		catalogProductPresenter = new CatalogProductPresenter(context, presenterHandler);// 目录订购
		contentInfoPresenter = new ContentInfoPresenter(context, presenterHandler);
		contentDetailPresenter = new ContentDetailPresenter(context, presenterHandler);// 分期
		batchOrderPresenter = new BatchOrderPresenter(context, presenterHandler);// 目录批量订购
		downloadDataPresenter = new ContentDownloadTask(context, presenterHandler);
		batchDownloadPresenter = new BatchDownloadPresenter(context, presenterHandler);
		rechargeIdPresenter = new ConfigPresenter(context, presenterHandler);// 获取充值id

		// The title and resultIntent come first because loadPage may finish the activity straight
		// away when no block can be built.
		updateTitle();
		prepareResultIntent();
		loadPage();
	}

	private void updateTitle()
	{
		// Uses the template title with newline characters removed. It falls back to the resource
		// string when there is no template or no title, or when nothing is left after stripping.
		// For example, a title of one newline becomes "" and the default is shown.
		String defaultTitle = getString(R.string.chapter_product_info_title);
        String title = defaultTitle;
		if (!useDefaultTemplate)
		{
			String titleTemplate = template.title;
			if (titleTemplate != null)
			{
                title = titleTemplate.replaceAll("\\n", "");
                if ("".equals(title))
                {
                    title = defaultTitle;
                }
			}
		}
		setTitleBarText(title);
	}

	@Override
	public void onResume()
	{
		// Clears the click guard so buttons respond again after returning from a recharge, binding
		// or link screen. The three build flags are also reset here, and buildPageHtml resets them
		// on every rebuild anyway.
		bindTextPending = false;
		bindTextAdded = false;
		primaryButtonShown = false;
		clickPending = false;
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Releases each presenter that still exists and drops the reference. It then clears the
		// web view's HTTP cache and destroys the view. webView is null afterwards, so nothing may
		// use it after this point.
		super.onDestroy();
		htmlBuilder = null;

		if (null != loadingDialog && loadingDialog.isShowing())
		{
			loadingDialog.dismiss2();
		}
		loadingDialog = null;

		if (null != catalogOrderPresenter)
		{
			catalogOrderPresenter.release();
			catalogOrderPresenter = null;
		}
		if (null != subscribeContentPresenter)
		{
			subscribeContentPresenter.release();
			subscribeContentPresenter = null;
		}
		if (null != contentInfoPresenter)
		{
			contentInfoPresenter.release();
			contentInfoPresenter = null;
		}
		if (null != readerOrderPresenter)
		{
			readerOrderPresenter.release();
			readerOrderPresenter = null;
		}
		if (null != catalogProductPresenter)
		{
			catalogProductPresenter.release();
			catalogProductPresenter = null;
		}
		if (null != contentDetailPresenter)
		{
			contentDetailPresenter.release();
			contentDetailPresenter = null;
		}
		if (null != batchOrderPresenter)
		{
			batchOrderPresenter.release();
			batchOrderPresenter = null;
		}
		if (null != rechargeIdPresenter)
		{
			rechargeIdPresenter.release();
			rechargeIdPresenter = null;
		}
		if (null != downloadDataPresenter)
		{
			downloadDataPresenter.release();
			downloadDataPresenter = null;
		}

		if (null != batchDownloadPresenter)
		{
			batchDownloadPresenter.release();
			batchDownloadPresenter = null;
		}

		JSWebView.clearHTTPCache();
		webView.stopLoading();
		webView.destroy();
		webView = null;
	}

	private void prepareResultIntent()
	{
		// resultIntent exists only when a product came with the Intent. In every other case
		// setResult(2, resultIntent) passes a null Intent, and the caller gets no PRODUCT_PRICE.
		if (productInfo != null)
		{
			resultIntent = new Intent();
			resultIntent.putExtra("PRODUCT_PRICE", productInfo.productPrice);
		}
	}

	private String getBlockOrder()
	{
		// Returns block numbers separated by "|", which appendBlocks walks in order. A template
		// value wins when it is not empty after its newlines are removed. Otherwise the order is
		// "1|2|3|4|5".
		if (!useDefaultTemplate)
		{
			String blockOrder = template.blockOrder;
			if (null != blockOrder)
			{
				blockOrder = blockOrder.replaceAll("\\n", "");
				if (!"".equals(blockOrder))
				{
					return blockOrder;
				}
			}
		}
		return "1|2|3|4|5";
	}

	private void appendHtmlHead()
	{
		// Starts a new builder on each call, so a reload replaces the whole previous page. The
		// relative css and js paths resolve against the asset base URL given in loadPage. The
		// product stylesheet comes from the template folder only when parseTemplate found both
		// that stylesheet and its images. The main div is left open here and closed in
		// appendHtmlFoot.
		htmlBuilder = new StringBuilder();

		htmlBuilder.append("<html>");
		htmlBuilder.append("<head>");
		htmlBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		htmlBuilder.append("<meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height, target-densitydpi=device-dpi\" />  ");
		htmlBuilder.append("<title></title>");

		htmlBuilder.append("<link href=\"css/media.css\" rel=\"stylesheet\" type=\"text/css\" />");
		if (useDefaultCss)
			htmlBuilder.append("<link href=\"css/chapter_product_info.css\" rel=\"stylesheet\" type=\"text/css\" />");
		else
		{
			String destPath = StorageUtil.getTemplateCssPath();
			htmlBuilder.append("<link href=\"" + destPath + "/chapter_product_info.css\" rel=\"stylesheet\" type=\"text/css\" />");
		}

		htmlBuilder.append("<script src=\"js/product_rich_info.js\"></script>");
		htmlBuilder.append("</head>");

		htmlBuilder.append("<body>");
		htmlBuilder.append("<div class=\"main\">");
	}

	private void appendHtmlFoot()
	{
		// Closes the main div, the body and the html element that appendHtmlHead opened. It must
		// run after appendBlocks has added all content.
		htmlBuilder.append("</div>");
		htmlBuilder.append("</body>");
		htmlBuilder.append("</html>");
	}

	private boolean buildPageHtml()
	{
		// Returns true when at least one builder produced a block. The |= lets all five builders
		// run even after one succeeds, because each may also set bindTextPending or take the blue
		// primary button. The product builder runs first so its button takes the blue style. With
		// no product info, false is returned and loadPage shows an error and finishes.
		boolean isSucceed = false;
		if (productInfo != null)
		{
			// Matched entries are removed from this list by appendBlocks, so it is cleared on each
			// build to avoid stale or repeated blocks.
			blockHtmlList.clear();
			primaryButtonShown = false;
			bindTextPending = false;
			bindTextAdded = false;

			appendHtmlHead();

			isSucceed |= buildProductBlock();
			isSucceed |= buildCatalogBlock();
			isSucceed |= buildBatchBlocks();
			isSucceed |= buildFascicleBlock();
			isSucceed |= buildBatchFascicleBlock();

			appendBlocks(blockHtmlList);

			appendHtmlFoot();

		}
		return isSucceed;
	}

	// 创建版权信息挂件块
	private boolean buildProductBlock()
	{
		// Needs both a product id and a description. A block order of zero or less becomes slot 1.
		// Button type 0 gives "btn_product_pay", type 1 gives "btn_product_recharge", and any
		// other value gives no button. The description, coupon text and button text are placed
		// into the markup exactly as received.
		boolean isSucceed = false;
		if (productInfo.getProductId() != null && productInfo.getProductDescription() != null)
		{
			int blockOrder = productInfo.getProductBlockOrder();
			if (blockOrder <= 0)
				blockOrder = 1;
			String block = "<div class=\"block_" + blockOrder + "\">";
			block += productInfo.getProductDescription(); // 描述信息
			if (productInfo.getCouponsText() != null)
			{
				block += "<br/><span class=\"bookCouponsStyle\">" + productInfo.getCouponsText() + "</span><br/>";
			}
			int mktIndClickable = productInfo.getProductButtonType();
			if (mktIndClickable == 0 || 1 == mktIndClickable)
			{

				block += "<button id=\"";
				String btnNumStr = "btn_product_pay";
				if (mktIndClickable == 1)
				{
					btnNumStr = "btn_product_recharge";
				}
				block += btnNumStr + "\"";
				block += " onclick=\"chapterProductInfoClicked('" + btnNumStr + "')\"";
				block += " class=\"btn_blue btn_big\">";
				// The product button is always blue. Setting this flag makes the batch and
				// batch-fascicle builders use grey for theirs.
				primaryButtonShown = true;

				if (productInfo.getProductButtonText() != null)
					block += productInfo.getProductButtonText();
				else
				{
					String text_buttonClick = getString(R.string.boutique_reserve_confirm);
					block += text_buttonClick;
				}
				block += "</button>";
			}
			block += "</div>";
			blockHtmlList.add(block);
			isSucceed = true;
		}

		// The bind flag is read even when no block was built, so a bind link can appear without a
		// product block.
		int bindFlag = productInfo.getProductBindFlag();
		if (1 == bindFlag)
		{
			bindTextPending = true;
		}

		return isSucceed;
	}

	// 创建目录挂件块
	private boolean buildCatalogBlock()
	{
		// Needs a catalog id and a description, and defaults to slot 3. The catalog order button
		// is always grey, with id btn_catalog_pay for type 0 or btn_catalog_recharge for type 1.
		boolean isSucceed = false;
		if (productInfo.getCatalogId() != null && productInfo.getCatalogDescription() != null)
		{
			int blockOrder = productInfo.getCatalogBlockOrder();
			if (blockOrder <= 0)
				blockOrder = 3;
			// The class attribute is left open here on purpose. buildTemplatedHeader adds an
			// optional " add_border", then the closing quote and bracket, so that call must follow
			// straight after.
			String block = "<div class=\"block_" + blockOrder;
			String typeOfService = getString(R.string.tab_name_month);// 包月
			String entryType = getString(R.string.member);// 会员

			block += buildTemplatedHeader(blockOrder, typeOfService, entryType, true);

			block += "<br><span class=\"descriptionStyle\">" + productInfo.getCatalogDescription() + "</span>";
			int mktIndClickable_catalog = productInfo.getCatalogButtonType();
			if (mktIndClickable_catalog == 0 || 1 == mktIndClickable_catalog)
			{
				block += "<button id=\"";
				String btnNumStr_catalog = "btn_catalog_pay";
				if (mktIndClickable_catalog == 1)
				{
					btnNumStr_catalog = "btn_catalog_recharge";
				}
				block += btnNumStr_catalog + "\"";
				block += " onclick=\"chapterProductInfoClicked('" + btnNumStr_catalog + "')\"";
				block += " class=\"btn_grey btn_big\">";

				if (productInfo.getCatalogButtonText() == null)
				{
					String text_buttonClick = getString(R.string.boutique_reserve_confirm);
					block += text_buttonClick;
				}
				else
				{
					block += productInfo.getCatalogButtonText();
				}
				block += "</button>";
			}

			// A second button is added for prepay type "1" (btn_catalog_prepay) or "2"
			// (btn_catalog_prepay_after_recharge). Each click handler sets pendingAction 2, which
			// makes requestCatalogProduct send the promotion type.
			if (productInfo.getPrepayType() != null && productInfo.getPrepayType().equals(valueOne)) // 再次购买优惠
			{
				block += "<button id=\"btn_catalog_prepay\"";
				block += " onclick=\"chapterProductInfoClicked('btn_catalog_prepay')\"";
				block += " class=\"btn_grey btn_big\">";
				block += productInfo.getPrepayButtonText();
				block += "</button>";
			}
			// 再次购买优惠且需要充值才可购买后激活的产品
			else if (productInfo.getPrepayType() != null && productInfo.getPrepayType().equals(valueTwo))
			{
				block += "<button id=\"btn_catalog_prepay_after_recharge\"";
				block += " onclick=\"chapterProductInfoClicked('btn_catalog_prepay_after_recharge')\"";
				block += " class=\"btn_grey btn_big\">";
				block += productInfo.getPrepayButtonText();
				block += "</button>";
			}
			block += "</div>";
			blockHtmlList.add(block);
			isSucceed = true;
		}
		int bindFlag = productInfo.getCatalogBindFlag();
		if (1 == bindFlag)
		{
			bindTextPending = true;
		}

		return isSucceed;
	}

	// 创建批量订购挂件块
	private boolean buildBatchBlocks()
	{
		// Joins every batch item into a single list entry, so appendBlocks places the whole group
		// by the block number of the first item. For example, two items with orders 0 and 2 become
		// "block_1" and "block_2" divs with buttons btn_batch_pay_0 and btn_batch_pay_1, and the
		// pair is matched as slot 1. The first button is blue only if no product button took that
		// style.
		boolean isSucceed = false;
		StringBuilder batchBlocks = new StringBuilder();
		if (productInfo.getBatchList() != null)
		{

			ArrayList list = productInfo.getBatchList();

			int listLength = list.size();
			for (int i = 0; i < listLength; i++)
			{
				int blockOrder = ((BatchPayItem)list.get(i)).blockOrder;
				if (blockOrder <= 0)
					blockOrder = 1;

				String block = "<div class=\"block_" + blockOrder + "\">";
				block += ((BatchPayItem)list.get(i)).description; // 描述信息

				block += "<button id=\"";
				String btnNumStr_batch = "btn_batch_pay_" + i;
				block += btnNumStr_batch + "\"";
				block += " onclick=\"chapterProductInfoClicked('" + btnNumStr_batch + "')\"";

				if (primaryButtonShown)
					block += " class=\"btn_grey btn_big\">";
				else
				{
					block += " class=\"btn_blue btn_big\">";
					primaryButtonShown = true;
				}

				String text_buttonClick = getString(R.string.boutique_reserve_confirm);
				block += text_buttonClick;
				block += "</button>";
				block += "</div>";
				batchBlocks.append(block);
			}
			isSucceed = true;
			blockHtmlList.add(batchBlocks.toString());
		}
		return isSucceed;
	}

	// 分期
	private boolean buildFascicleBlock()
	{
		// Needs the fascicle id, the fascicle product id and a description, and defaults to slot
		// 4. The header is built with naviEntry false, so this block never gets an out-link. Its
		// button btn_Fascicle_pay is always grey and sits inside a w100 div.
		boolean isSucceed = false;
		if (productInfo.getFascicleId() != null && productInfo.getFascicleProductId() != null && productInfo.getFascicleDescription() != null)
		{
			int blockOrder = productInfo.getFascicleBlockOrder();
			if (blockOrder <= 0)
				blockOrder = 4;
			String block = "<div class=\"block_" + blockOrder;
			String buyMode = getString(R.string.batch_order);// 批量订购
			String price = getString(R.string.preferential);// 优惠价

			block += buildTemplatedHeader(blockOrder, buyMode, price, false);

			block += "<br>" + productInfo.getFascicleDescription();
			block += "<div class = \"w100\"><button id=\"";
			String btnNumStr_catalog = "btn_Fascicle_pay";
			block += btnNumStr_catalog + "\"";
			block += " onclick=\"chapterProductInfoClicked('" + btnNumStr_catalog + "')\"";
			block += " class=\"btn_grey btn_big\">";
			if (productInfo.getFascicleButtonText() == null)
			{
				String text_buttonClick = getString(R.string.boutique_reserve_confirm);
				block += text_buttonClick;
			}
			else
			{
				block += productInfo.getFascicleButtonText();
			}

			block += "</button></div>";
			block += "</div>";
			blockHtmlList.add(block);
			isSucceed = true;
		}
		return isSucceed;
	}

	// 创建批量分期订购挂件块
	private boolean buildBatchFascicleBlock()
	{
		// A missing block order is written back into productInfo as 5, not kept locally. Type 1
		// shows btn_batch_fascicle_recharge with the charge-and-subscribe label, type 0 shows
		// btn_batch_fascicle_pay, and other types show no button. The button is blue only when no
		// earlier one took that style.
		boolean isSucceed = false;
		if (productInfo.batchFascicleDescription != null)
		{
			if (productInfo.batchFascicleBlockOrder <= 0)
				productInfo.batchFascicleBlockOrder = 5;
			String block = "<div class=\"block_" + productInfo.batchFascicleBlockOrder + "\">";
			block += productInfo.batchFascicleDescription; // 描述信息
			int mktIndClickable_catalog = productInfo.getBatchFascicleButtonType();
			if (mktIndClickable_catalog == 0 || 1 == mktIndClickable_catalog)
			{
				block += "<button id=\"";
				String btnNumStr_catalog;
				if (1 == mktIndClickable_catalog)
				{
					btnNumStr_catalog = "btn_batch_fascicle_recharge";
					block += btnNumStr_catalog + "\"";
					block += " onclick=\"chapterProductInfoClicked('" + btnNumStr_catalog + "')\"";
					if (primaryButtonShown)
						block += " class=\"btn_grey btn_big\">";
					else
					{
						block += " class=\"btn_blue btn_big\">";
						primaryButtonShown = true;
					}
					String rechageAndPay = getString(R.string.charge_and_subscribe);// 充值并订购
					block += rechageAndPay;
				}
				else
				{
					btnNumStr_catalog = "btn_batch_fascicle_pay";
					block += btnNumStr_catalog + "\"";
					block += " onclick=\"chapterProductInfoClicked('" + btnNumStr_catalog + "')\"";
					if (primaryButtonShown)
						block += " class=\"btn_grey btn_big\">";
					else
					{
						block += " class=\"btn_blue btn_big\">";
						primaryButtonShown = true;
					}
					String buy = getString(R.string.chapter_product_info_batch_download);
					block += buy;
				}

				block += "</button>";
			}
			block += "</div>";
			blockHtmlList.add(block);
			isSucceed = true;
		}

		int bindFlag = productInfo.getBatchFascicleBindFlag();
		if (1 == bindFlag)
		{
			bindTextPending = true;
		}

		return isSucceed;
	}

	// 按照指定顺序展示相应模块
	private void appendBlocks(ArrayList list)
	{

		// For each number in the order string, appends the first remaining block whose class
		// starts with that "block_" digit, then removes it so each block is used once. Blocks
		// never matched are appended afterwards in list order. Only the single character after
		// "block_" is read, so a block order of 12 would be matched as 1.
		String blockOrder = getBlockOrder();
		blockOrder = blockOrder.trim();
		String[] orders = blockOrder.split("\\|");
		if (orders.length > 0)
		{
			for (int i = 0; i < orders.length; i++)
			{
				// Worked example with the default order and the list [product "block_1", catalog
				// "block_3", batch group starting "block_1"]. Order 1 takes the product block, 2
				// finds nothing, 3 takes the catalog block, and 4 and 5 find nothing. The batch
				// group is then added by the leftover loop. A template order must hold only digits
				// and "|", or parseInt throws.
				int orderNum = Integer.parseInt(orders[i]);

				boolean isAppended = false;
				int j = 0;
				for (j = 0; j < list.size(); j++)
				{
					String block = (String)list.get(j);
					int index = block.indexOf("block_");
					index += "block_".length();
					int curOrderNum = Integer.parseInt(String.valueOf(block.charAt(index)));
					if (orderNum == curOrderNum)
					{
						htmlBuilder.append(block);
						// The bind link is inserted once, right after the first block that matches
						// the order. Blocks appended by the leftover loop never trigger it.
						if (bindTextPending && !bindTextAdded)
						{
							htmlBuilder.append(addBindText());
							bindTextAdded = true;
						}
						isAppended = true;
						break;
					}
				}
				if (isAppended)
					list.remove(j);
			}

			if (list.size() != 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					String block = (String)list.get(i);
					htmlBuilder.append(block);
				}
			}
		}
		else
		{
			for (int i = 0; i < list.size(); i++)
			{
				String block = (String)list.get(i);
				htmlBuilder.append(block);
			}
		}

		// The charge text always comes last, outside the ordering and after any leftover blocks.
		if (productInfo.getChargeText() != null)
		{
			String block = "<div class=\"block_charge_text\">";
			block += productInfo.getChargeText();
			block += "</div>";
			htmlBuilder.append(block);
		}
	}

	private ProductTemplate parseTemplate()
	{
		// Looks for a stored template matching the product's template name and version. When one
		// is found, its title, block order, entries and bind text take effect and
		// useDefaultTemplate becomes false. The stylesheet switches to the template's copy only if
		// the CSS file and the images both exist. When none is found, stored templates are cleared
		// and null is returned, so the defaults stay in place.
		ProductTemplate productTemplate = null;
		TemplateLoader templateLoader = new TemplateLoader(context);

		if (templateLoader.hasTemplate(productInfo.templateName, productInfo.templateVersion))
		{
			boolean isUseCompleTemplate = false;
			String templatePath = templateLoader.getTemplatePath(productInfo.templateName, productInfo.templateVersion);
			productTemplate = ProductTemplate.parse(templatePath);
			Logger.info("xr", "[ChapterProductRichInfo] parseTemplate templeteName = " + productInfo.templateName + ", templeteVersion = " + productInfo.templateVersion);
			useDefaultTemplate = false;

			isUseCompleTemplate = templateLoader.hasFile("chapter_product_info.css");
			Logger.info("xr", "[ChapterProductRichInfo] parseTemplate isCSSFile1Exist = " + isUseCompleTemplate);
			if (isUseCompleTemplate)
			{
				isUseCompleTemplate = templateLoader.hasImages();
				Logger.info("xr", "[ChapterProductRichInfo] parseTemplate isImageFileExist = " + isUseCompleTemplate);
				if (isUseCompleTemplate)
				{
					useDefaultCss = false;
				}
			}
		}
		else
		{
			templateLoader.clearTemplates();
		}
		return productTemplate;
	}

	private void loadPage()
	{
		// Runs at startup and again whenever a response delivers new product info. Type-1 buttons
		// get the charge-and-subscribe label before the HTML is built, and productId is cached for
		// later order requests. On success, pageLoading is set so onPageFinished closes the
		// dialog, and the HTML is loaded against the asset folder so "css/" and "js/" resolve. If
		// no block was built, the page shows an error toast and finishes.
		if (productInfo != null)
		{
			if (productInfo.getProductButtonType() == 1)
			{// 可充值
				String rechage = context.getString(R.string.charge_and_subscribe);// 充值并订购
				productInfo.setProductButtonText(rechage);
			}
			if (productInfo.getCatalogButtonType() == 1)
			{// 可充值
				String rechageAndPay = context.getString(R.string.charge_and_subscribe);// 充值并订购
				productInfo.setCatalogButtonText(rechageAndPay);
			}
			productId = productInfo.getProductId();
		}
		if (buildPageHtml())
		{
			if (loadingDialog != null && !loadingDialog.isShowing())
			{
				pageLoading = true;
				loadingDialog.show();
			}
			webView.loadDataWithBaseURL("file:///android_asset/", htmlBuilder.toString(), "text/html", "utf-8", null);
		}
		else
		{
			Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void openBindActivity()
	{
		// Starts the payment-number binding screen with request id 0. Whatever result code it
		// returns is handled by onActivityResult, which ignores the request id.
		Intent it = new Intent(context, BindPaymentNumber.class);
		it.putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
		super.startActivityForResult(it, 0);
	}

	// 在登录成功后进入到相应得到流程
	private void dispatchPendingAction()
	{
		// Replays the step stored in pendingAction after a successful login. 0 is a product
		// purchase with recharge skipped, 1 a catalog order, 2 the catalog prepay confirmation, 3
		// the fascicle content detail, 4 the batch order and 5 the content subscription. The
		// initial -1, or any other value, does nothing.
		if (pendingAction == 0)
		{
			startPurchase(true);
		}
		else if (pendingAction == 1)
		{
			requestCatalogProduct();
		}
		else if (pendingAction == 2)
		{
			handleCatalogPrepay(true);
		}
		else if (pendingAction == 3)
		{
			requestContentDetail();
		}
		else if (pendingAction == 4)
		{
			requestBatchOrder();
		}
		else if (pendingAction == 5)
		{
			requestSubscribeContent();
		}
	}

	// 登录成功返回后，检查网络后再请求接口
	private void resumeAfterAuth()
	{
		// Acts only after a login has returned during this activity's life. It then fetches data
		// again based on requestCode: 77 loads download data, 94 loads the batch download, and any
		// other code loads content info. The replies to the last two may reload the page. When
		// offline, code 82 uses the batch-fascicle retry key and everything else uses the
		// content-info key.
		if (loginReturned)
		{
			if (loadingDialog != null && !loadingDialog.isShowing())
			{
				loadingDialog.show();
			}

			// 没有网络连接时的统一提示
			if (!NetworkManager.getInstance().isNetworkAvailable())
			{
				Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
				setResult(3);
				finish();
			}

			if (PhoneState.getInstance().checkNetworkAvailable())
			{
				if (requestCode == 77)
				{
					requestDownloadData();
				}
				else if (requestCode == 94)
				{
					requestBatchDownload();
				}
				else
				{
					requestContentInfo();
				}
			}
			else
			{
				// 弹出网络不可用提示
				if (requestCode == 82)
				{
					showDisconnectDialog(batchFascicleDownloadKey);
				}
				else
				{
					showDisconnectDialog(getProductInfoKey);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestId, final int resultCode, final Intent intent)
	{
		// Only the result code is examined. Codes 1 and 3 close the dialog and pass on result 3.
		// Code 4 is a login reply and replays pendingAction. Code 13 is passed straight back to
		// the caller, and the page finishes.
		switch (resultCode)
		{
			case 1:
			case 3:
				if (null != loadingDialog && loadingDialog.isShowing())
				{
					loadingDialog.dismiss2();
				}
				setResult(3);
				break;
			case 2:
			case 5:
			case 12:
			{
				// For codes 2, 5 and 12, an Intent with PAYMENTMUNSTR stores the number and marks
				// it bound, while no Intent marks it unbound. Either way the settings are saved
				// before data is requested again.
				if (intent != null)
				{
					AppSettings.setPaymentNumber(intent.getStringExtra("PAYMENTMUNSTR"));
					AppSettings.setPaymentNumberBound(true);
				}
				else
				{
					AppSettings.setPaymentNumberBound(false);
				}
				AppSettings.save();

				if (loadingDialog != null && !loadingDialog.isShowing())
				{
					loadingDialog.show();
				}

				// 没有网络连接时的统一提示
				if (!NetworkManager.getInstance().isNetworkAvailable())
				{
					Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
					setResult(3);
					finish();
				}

				// Same reload choice as resumeAfterAuth, but without requiring a prior login. The
				// early returns skip the super call at the end.
				if (PhoneState.getInstance().checkNetworkAvailable())
				{
					if (requestCode == 77)
					{
						requestDownloadData();
						return;
					}
					else if (requestCode == 94)
					{
						requestBatchDownload();
						return;
					}
					requestContentInfo();
				}
				else
				{
					// 弹出网络不可用提示
					if (requestCode == 82)
					{
						showDisconnectDialog(batchFascicleDownloadKey);
						return;
					}
					showDisconnectDialog(getProductInfoKey);
				}
			}
				break;
			case 4:
				loginReturned = true;
				dispatchPendingAction();
				break;
			case 13:
				setResult(13);
				finish();
				break;
			default:
				break;
		}

		super.onActivityResult(requestId, resultCode, intent);
	}

	private void startPurchase(boolean shouldSkipRecharge)
	{
		// A product button of recharge type, with shouldSkipRecharge false, stores pendingAction 0
		// and opens the recharge page. The later replay passes true and goes straight to the
		// order. Otherwise typeCode decides: "1" places a reader order and sets BookReader to
		// autoPlay, "4" goes through prepareSubscribe, and "5" places a listening order.
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		if (productInfo.getProductButtonType() != 0 && !shouldSkipRecharge)
		{
			if (productInfo.getProductButtonType() != 0)
			{
				pendingAction = 0;
				startRecharge();
			}
		}
		else if ("1".equalsIgnoreCase(typeCode))
		{
			startChapterPurchase();
			if (BookReader.getInstance() != null)
			{
				BookReader.getInstance().autoPlay = true;
			}
		}
		else if ("4".equalsIgnoreCase(typeCode))
		{
			prepareSubscribe();
		}
		else if ("5".equalsIgnoreCase(typeCode))
		{
			Logger.debug(logTag, "subscribe listening book");
			requestListeningOrder();
		}
	}

	/**
	 * Batch mode hands off to requestBatchOrder. Otherwise it sends a reader order. chapterId
	 * becomes "-1" when none was given and chargeMode is "2" or "3", the same rule used by
	 * prepareSubscribe and requestContentInfo. orderMode is set on the presenter before
	 * sendRequest.
	 */
	private void startChapterPurchase()
	{
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		if (requestType == 3)
		{
			requestBatchOrder();
		}
		else
		{
			Bundle fValue = new Bundle();
			fValue.putString("fetchRemaining", fetchRemaining);
			fValue.putString("productId", productInfo.getProductId());
			fValue.putString("contentId", contentId);
			if (chapterId == null && chargeMode != null && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3")))
			{
				fValue.putString("chapterId", "-1");
			}
			else
			{
				fValue.putString("chapterId", chapterId);
			}
			fValue.putString("fascicleId", null);
			fValue.putString("catalogId", catalogId);
			fValue.putInt("pageOrder", pageOrder);
			readerOrderPresenter.orderMode = OrderMode.BOOK_READER;
			readerOrderPresenter.sendRequest(fValue);
		}
	}

	/**
	 * Refreshes productId from productInfo before sending. It needs the bookId and chapterList
	 * that onCreate reads only for requestType 3. retryPendingRequest resends it under request
	 * code 95.
	 */
	private void requestBatchOrder()
	{
		productId = productInfo.getProductId();
		Bundle oValue = new Bundle();
		oValue.putString("bookId", bookId);
		oValue.putString("productId", productId);
		oValue.putSerializable("chapterId", chapterList);
		batchOrderPresenter.sendRequest(oValue);
	}

	// 收听订购
	private void requestListeningOrder()
	{
		// Same bundle as startChapterPurchase but without the "-1" chapter substitution, and sent
		// with the listening orderMode. Batch mode again goes to requestBatchOrder.
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		if (requestType == 3)
		{
			requestBatchOrder();
		}
		else
		{
			Bundle fValue = new Bundle();
			fValue.putString("fetchRemaining", fetchRemaining);
			fValue.putString("productId", productInfo.getProductId());
			fValue.putString("contentId", contentId);
			fValue.putString("chapterId", chapterId);
			fValue.putString("fascicleId", null);
			fValue.putString("catalogId", catalogId);
			fValue.putInt("pageOrder", pageOrder);
			readerOrderPresenter.orderMode = OrderMode.LISTENING_BOOK;// 收听
			readerOrderPresenter.sendRequest(fValue);
		}
	}

	// 目录产品订购
	public void requestCatalogProduct()
	{
		// catalogId is overwritten from productInfo on every call. The promotion type is sent only
		// while pendingAction is 2, that is, for the prepay flows. The encoded MSISDN travels in a
		// map under the bundle key "hesders", as in the other content requests.
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		Bundle bValue = new Bundle();
		catalogId = productInfo.getCatalogId();
		bValue.putString("catalogId", catalogId);
		if (pendingAction == 2)
		{
			promotionType = productInfo.getPromotionType();
			bValue.putString("promotionType", promotionType);
		}
		HashMap hesders = new HashMap();
		hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
		bValue.putSerializable("hesders", hesders);
		catalogProductPresenter.sendRequest(bValue);
	}

	/**
	 * For whole-book or monthly charging with no chapter, chapterId itself is set to "-1" and
	 * stays that way for later calls. The other branch clears fascicleId, so a fascicle chosen by
	 * an earlier btn_Fascicle_pay click is not resent. downloadType "5" then selects a listening
	 * order instead of a subscription.
	 */
	private void prepareSubscribe()
	{
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		if (chapterId == null && chargeMode != null && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3")))
		{
			// 全本订购/包月
			productId = productInfo.getProductId();
			chapterId = "-1";
		}
		else
		{
			// 章订购/次订购/其他
			productId = productInfo.getProductId();
			fascicleId = null;
		}
		if (null != downloadType && downloadType.equals("5"))
		{
			requestListeningOrder();
		}
		else
		{
			requestSubscribeContent();
		}
	}

	/**
	 * Asks the config presenter for the single key "pub_rechargeable_bc_id". The reply comes back
	 * as request 29 and goes to handleRechargeIdResult, which caches the id and opens the recharge
	 * page.
	 */
	private void requestRechargeableId()
	{
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		Bundle eValue = new Bundle();
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("pub_rechargeable_bc_id");
		eValue.putStringArrayList("keys", keys);
		rechargeIdPresenter.sendRequest(eValue);
	}

	/**
	 * shouldSkipRecharge is true when replaying after login and false from the prepay button. With
	 * true, the confirmation dialog appears for any prepay type. Type "1" also goes straight to
	 * the dialog. Type "2" without skip stores pendingAction 2 and opens the recharge page first.
	 * The prepay type must be non-null here, which the builder guarantees by creating these
	 * buttons only for "1" or "2".
	 */
	private void handleCatalogPrepay(boolean shouldSkipRecharge)
	{
		// 没有网络连接时的统一提示
		if (!NetworkManager.getInstance().isNetworkAvailable())
		{
			Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
			setResult(3);
			finish();
		}
		if (this.productInfo.getPrepayType().equals(valueOne) || shouldSkipRecharge) // 再次购买优惠
		{
			String zoom = this.productInfo.getOrderType();
			catalogId = this.productInfo.getCatalogId();
			promotionType = this.productInfo.getPromotionType();
			dialogMessage = this.productInfo.getPrepayMessage();
			final ReaderDialog dialog = new ReaderDialog(instance, 0, 2);
			dialog.setTitleText(R.string.default_title_text);
			// Order type "6" uses the fixed resource message, while every other order type shows
			// the server-supplied prepay message. Pressing OK calls requestCatalogProduct, which
			// includes the promotion type because pendingAction is 2.
			if (zoom.equalsIgnoreCase("6"))
			{
				dialog.setMessage(R.string.boutque_reserve_alert_type_6);
			}
			else
			{
				String remindText = dialogMessage;
				dialog.setMessage(remindText);
			}
			dialog.setOkButton(R.string.boutique_reserve_confirm, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
						requestCatalogProduct();
					}
				}).setCancelButton(R.string.boutique_reserve_cancel, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				}).show();
		}
		// 再次购买优惠且需要充值才可购买后激活的产品
		else if (this.productInfo.getPrepayType().equals(valueTwo))
		{
			pendingAction = 2;
			catalogId = this.productInfo.getCatalogId();
			promotionType = this.productInfo.getPromotionType();
			startRecharge();
		}
	}

	private void requestBatchFascicle()
	{
		// Button type 0 reports result 2 to the caller before sending, then stores pendingAction
		// (4 in batch mode, 3 otherwise) so a low-balance reply can replay the same step. Any
		// other type stores the same pendingAction and opens the recharge page first.
		if (productInfo.getBatchFascicleButtonType() == 0)
		{
			if (loadingDialog != null && !loadingDialog.isShowing())
			{
				loadingDialog.show();
				Toast.makeText(context, getResources().getString(R.string.waiting_text), Toast.LENGTH_LONG).show();
			}

			setResult(2, resultIntent);

			if (requestType == 3)
			{
				// 批量订购
				pendingAction = 4;
				requestBatchOrder();
			}
			else
			{
				pendingAction = 3; // 分期
				requestContentDetail();
			}
		}
		else if (productInfo.getBatchFascicleButtonType() != 0)
		{
			pendingAction = requestType != 3 ? 3 : 4;
			startRecharge();
		}
	}

	// 分期
	final void requestContentDetail()
	{
		// Sends only the content id and the encoded MSISDN header. The reply is request 82, whose
		// insufficient-balance path stores pendingAction 3.
		Bundle aValue = new Bundle();
		aValue.putString("contentId", contentId);
		HashMap hesders = new HashMap();
		hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
		aValue.putSerializable("hesders", hesders);
		contentDetailPresenter.sendRequest(aValue);
	}

	public void requestSubscribeContent()
	{
		try
		{
			// Records pendingAction 5 so that a login or balance replay sends this subscription
			// again. A non-empty fascicleId takes priority and nulls the chapter id. Otherwise
			// chapterId is sent, or "-1" when it is absent. Any exception is only logged, so the
			// dialog may stay open.
			if (loadingDialog != null && !loadingDialog.isShowing())
			{
				loadingDialog.show();
			}
			Logger.error("devuser_6", "sendSubscribeContentRequest");
			if (requestType == 3)
			{
				requestBatchOrder();
			}
			else
			{
				pendingAction = 5;
				Bundle dValue = new Bundle();
				dValue.putString("productId", productId);

				dValue.putString("contentId", contentId);

				if (fascicleId != null && fascicleId.length() != 0)
				{
					dValue.putString("chapterId", null);
					dValue.putString("fascicleId", fascicleId);
				}
				else
				{
					if (chapterId != null)
					{
						dValue.putString("chapterId", chapterId);
					}
					else
					{
						dValue.putString("chapterId", "-1");
					}
				}
				dValue.putString("catalogId", catalogId);

				HashMap hesders = new HashMap();
				hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
				dValue.putSerializable("hesders", hesders);

				Logger.error("devuser_6", "sendSubscribeContentRequest");
				subscribeContentPresenter.sendRequest(dValue);
			}
		}
		catch (Exception e)
		{
			Logger.error("xr", "[ChapterProductRichInfo] sendSubscribeContentRequest Exception = " + e.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets result 1 and then lets the default handling close the page. The menu key is
		// consumed so it has no effect here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(1);
		}
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleRechargeIdResult(String status, ResponseData doc)
	{
		// Status "0" reads the id from the parsed parameters and caches it in rechargeableId, so
		// the next startRecharge skips this lookup. Any other status shows a toast and the
		// recharge page is not opened.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss2();
		}
		if (status.equals("0"))
		{
			rechargeableId = (String)new ParamsParser().parse(doc).get("pub_rechargeable_bc_id");
			openRechargeWebPage(rechargeableId);
		}
		else
		{
			Toast.makeText(this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
		}
	}

	public boolean onResponseStatus(String status, int request, Object doc)
	{
		// Handles replies whose payload is not a Bundle. While retryCount is at most 5, statuses
		// 9002, 9003 and 7071 show a retry dialog, 9004 resends at once, and 9009 starts a login.
		// Once retryCount exceeds 5, the counter is reset and the reply falls through to normal
		// handling. Example: showNetworkRetry raises retryCount with each dialog, so after six
		// dialogs it reads 6, and the seventh error is handled as an ordinary status.
		boolean bConsume = true;
		Logger.info(logTag, "request = " + request + ",status = " + status);
		if (retryCount > 5)
		{
			retryCount = 0;
		}
		else
		{
			if ("9002".equals(status) || "9003".equals(status) || "7071".equals(status))
			{
				if (typeCode.equalsIgnoreCase("4"))
				{
					DownloadContentController.getInstance(this).dismissProgressDialog();
				}
				// Despite its name, errorRetryCount holds the request code to resend, and
				// retryPendingRequest switches on that value.
				errorRetryCount = request;
				showNetworkRetry(StringUtils.toInt(status));
				return bConsume;
			}
			else if ("9004".equals(status))
			{
				if (typeCode.equalsIgnoreCase("4"))
				{
					DownloadContentController.getInstance(this).dismissProgressDialog();
				}
				errorRetryCount = request;
				retryPendingRequest();
				return bConsume;
			}
			else if ("9009".equals(status))
			{
				if (typeCode.equalsIgnoreCase("4"))
				{
					DownloadContentController.getInstance(this).dismissProgressDialog();
				}
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss2();
				LoginHelper.startLogin(this, loginCallback);
				return bConsume;
			}
		}
		// Any reply that gets here clears both counters, so the next failure starts with a fresh
		// allowance of retries.
		retryCount = 0;
		errorRetryCount = 0;

		// The warning statuses are checked before the request code. Each closes the progress
		// dialogs and shows its warning, and the page stays open.
		if ("2049".equals(status))
		{
			if (typeCode.equalsIgnoreCase("4"))
			{
				DownloadContentController.getInstance(this).dismissProgressDialog();
			}
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss2();
			String title = getString(R.string.consume_warning_title);
			String message = getString(R.string.server_response_2049);
			ConsumeWarningDialog.showConsumeWarning(context, title, message);
		}
		else if ("7087".equals(status) || "7088".equals(status) || "7089".equals(status) || "7090".equals(status))
		{
			if (typeCode.equalsIgnoreCase("4"))
			{
				DownloadContentController.getInstance(this).dismissProgressDialog();
			}

			if (null != loadingDialog && loadingDialog.isShowing())
			{
				loadingDialog.dismiss2();
			}
			LoginDialogs.showConsumeWarning(context);
		}
		else if ("7187".equals(status))
		{
			if (typeCode.equalsIgnoreCase("4"))
			{
				DownloadContentController.getInstance(this).dismissProgressDialog();
			}
			if (null != loadingDialog && loadingDialog.isShowing())
			{
				loadingDialog.dismiss2();
			}
			LoginDialogs.showDefaultWarning(context);
		}
		else
		{
			// Requests 8, 9, 11, 82 and 95 share one pattern: status 2053 stores the pendingAction
			// that replays that request and offers a recharge, and any other status goes to
			// deliverResult, which finishes the page. Requests 12, 77 and 94 instead rebuild the
			// page from fresh product info.
			switch (request)
			{
				case 8:
					if (status != null && status.equalsIgnoreCase("2053"))
					{// 余额不足
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
						resumeAfterAuth();
						setResult(3);
						pendingAction = 5;
						showInsufficientTokenDialog();
					}
					else
					{
						deliverResult(status, request, doc);
					}
					break;
				case 9:
					if (status != null && status.equalsIgnoreCase("2053"))
					{// 余额不足
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
						resumeAfterAuth();
						setResult(3);
						pendingAction = 0;
						showInsufficientTokenDialog();
					}
					else
					{
						deliverResult(status, request, doc);
					}
					break;
				case 11:// 目录购买
					if (status != null && status.equalsIgnoreCase("2053"))
					{// 余额不足
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
						resumeAfterAuth();
						setResult(3);
						// Keeps pendingAction 2, set by a prepay button, so a low-balance reply to
						// the catalog order does not turn the replay into a plain catalog order.
						if (pendingAction < 0)
							pendingAction = 1;
						showInsufficientTokenDialog();
					}
					else
					{
						deliverResult(status, request, doc);
					}
					break;
				case 12:
					if (status == null)// 会话为空
					{
						ErrorDialogManager manager = new ErrorDialogManager(this);
						manager.showRetryPrompt(false);
						setResult(3);
						finish();
						return false;
					}
					if ("9009".equals(status))
					{
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
						LoginHelper.startLogin(this, loginCallback);
						break;
					}
					if (!status.equals("-1") && !status.equals("-2"))
					{
						if (status.equalsIgnoreCase("0"))
						{
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss2();
							try
							{
								// The new product info replaces the current one and the page is
								// rebuilt with it. If the cast fails, the error is only printed
								// and the old page stays.
								productInfo = (ContentProductInfo)doc;
								loadPage();
								orderResponseCount = 0;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
						}
						// The server message is shown only when the config returns non-blank text
						// other than "null". The page then reports result 3 and finishes either
						// way.
						String txt = AppConfig.getServerResponseMessage(status);
						if (txt != null && !"".equals(txt.trim()) && !"null".equalsIgnoreCase(txt))
						{
							Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
						}
						setResult(3);
						finish();
						break;
					}
					Toast.makeText(this, AppConfig.getServerResponseMessage(status), Toast.LENGTH_SHORT).show();
					setResult(3);
					finish();
					break;
				case 29:
					handleRechargeIdResult(status, (ResponseData)doc);
					break;
				case 77:
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss2();
					}

					if (status == null)// 会话为空
					{
						ErrorDialogManager manager = new ErrorDialogManager(this);
						manager.showRetryPrompt(false);
						setResult(3);
						finish();
						return false;
					}
					// For requests 77 and 94 the reload status is "2016", not "0". Any other
					// status shows the mapped message and finishes with result 3.
					if (status.equalsIgnoreCase("2016"))
					{
						try
						{
							productInfo = (ContentProductInfo)doc;
							loadPage();
							orderResponseCount = 0;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						String txt = AppConfig.getServerResponseMessage(status);
						if (txt != null && !"".equals(txt.trim()) && !"null".equalsIgnoreCase(txt))
						{
							Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
						}
						setResult(3);
						finish();
					}
					break;
				case 82:// 分期
					if (status != null && status.equalsIgnoreCase("2053"))
					{// 余额不足
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
						resumeAfterAuth();
						setResult(3);
						pendingAction = 3;
						showInsufficientTokenDialog();
					}
					else
					{
						deliverResult(status, request, doc);
					}
					break;
				case 94:
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss2();
					}

					if (status == null)// 会话为空
					{
						ErrorDialogManager manager = new ErrorDialogManager(this);
						manager.showRetryPrompt(false);
						setResult(3);
						finish();
						return false;
					}
					if (status.equalsIgnoreCase("2016"))
					{
						try
						{
							productInfo = (ContentProductInfo)doc;
							loadPage();
							orderResponseCount = 0;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						String txt = AppConfig.getServerResponseMessage(status);
						if (txt != null && !"".equals(txt.trim()) && !"null".equalsIgnoreCase(txt))
						{
							Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
						}
						setResult(3);
						finish();
					}
					break;
				case 95:// 目录批量订购
					if (status != null && status.equalsIgnoreCase("2053"))
					{// 余额不足
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss2();
						resumeAfterAuth();
						setResult(3);
						pendingAction = 4;
						showInsufficientTokenDialog();
					}
					else
					{
						deliverResult(status, request, doc);
					}
					break;
				default:
					break;
			}
		}
		return bConsume;
	}

	public void onResponseBundle(String status, int request, Bundle doc)
	{
		// Same retry handling as onResponseStatus, except that 9009 does not start a login and
		// exceeding five retries does not reset the counter before falling through.
		if (retryCount <= 5)
		{
			if ("9002".equals(status) || "9003".equals(status) || "7071".equals(status))
			{
				errorRetryCount = request;
				showNetworkRetry(StringUtils.toInt(status));
				return;
			}
			else if ("9004".equals(status))
			{
				errorRetryCount = request;
				retryPendingRequest();
				return;
			}
		}
		retryCount = 0;
		errorRetryCount = 0;

		if ("2049".equals(status))
		{
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss2();
			String title = getString(R.string.consume_warning_title);
			String message = getString(R.string.server_response_2049);
			ConsumeWarningDialog.showConsumeWarning(context, title, message);
		}
		else if ("7087".equals(status) || "7088".equals(status) || "7089".equals(status) || "7090".equals(status))
		{
			if (null != loadingDialog && loadingDialog.isShowing())
			{
				loadingDialog.dismiss2();
			}
			LoginDialogs.showConsumeWarning(context);
		}
		else if ("7187".equals(status))
		{

			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss2();
			}
			LoginDialogs.showDefaultWarning(context);
		}
		else
		{
			// count is the value before the increment. For example, the first "0" or "2017" reply
			// sees 0, notifies and leaves the page open, and the second sees 1, closes the dialog
			// and finishes. A null Bundle still raises the counter but is otherwise ignored.
			int count = orderResponseCount++;
			if (doc == null)
				return;
			if (status != null && status.equalsIgnoreCase("2053"))// 余额不足
			{
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss2();
				resumeAfterAuth();
				setResult(3);
				pendingAction = 0;
				showInsufficientTokenDialog();
			}
			else
			{
				// Result 2 is set before the status is checked. Statuses other than "0" and "2017"
				// close the dialog, notify and finish straight away.
				setResult(2, resultIntent);
				if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("2017"))
				{
					if (count < 1)
					{
						notifyBundleResult(status, request, doc);
					}
					else
					{

						if (loadingDialog != null && loadingDialog.isShowing())
						{
							loadingDialog.dismiss2();
						}
						notifyBundleResult(status, request, doc);
						finish();
					}
					return;
				}
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					loadingDialog.dismiss2();
				}
				notifyBundleResult(status, request, doc);
				finish();

			}
		}
	}

	private void showInsufficientTokenDialog()
	{
		// Inside a parent activity the dialog is attached to the parent, otherwise to this page.
		// The checkbox row of the shared layout is hidden. OK opens the recharge page, and the
		// caller has already stored pendingAction.
		Activity owner = getParent() != null ? getParent() : this;
		final ReaderDialog dlg = new ReaderDialog(owner, 0, 2);
		View parent = LayoutInflater.from(instance).inflate(R.layout.bookstore_dialog, null);

		TextView text = (TextView)parent.findViewById(R.id.TitleText);
		text.setText(instance.getResources().getString(R.string.book_reader_exit_remind));

		TextView dialogText = (TextView)parent.findViewById(R.id.DialogText);
		dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		RelativeLayout dialog_linearLayout = (RelativeLayout)parent.findViewById(R.id.DialogLinearLayout_checkbox);
		dialogText.setText(instance.getResources().getString(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay));
		dialog_linearLayout.setVisibility(View.GONE);

		dlg.setCustomContent(parent).setOkButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dlg.dismiss();
					// 充值完成后自动重新订购
					startRecharge();
				}
			}).setCancelButton(R.string.boutique_reserve_cancel, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		dlg.show();
	}

	/** 返回前一页面 */
	private void deliverResult(String status, int request, Object doc)
	{
		// Always reports result 2 and finishes. For type "1" the open BookReader receives the raw
		// status, request and document. For type "4" the download controller's handler gets a
		// Message with requestType in arg1, the status as an int in arg2 and the request code in
		// what. For calls through the handlers the status comes from String.valueOf of an int, so
		// parseInt succeeds.
		setResult(2, resultIntent);

		if (typeCode.equalsIgnoreCase("1") && BookReader.getInstance() != null)
		{
			// 通知阅读器订购结果
			BookReader.getInstance().processSubscribeContent2Result(status, request, doc);
		}

		if (typeCode.equalsIgnoreCase("4"))
		{
			Message msg = new Message();
			msg.arg1 = requestType;
			msg.arg2 = Integer.parseInt(status);
			msg.what = request;
			Bundle data = new Bundle();
			// Listening downloads also get a description string in the form
			// chapterId||size,formatSize,downloadUrl,chapterName,key. For example, chapter 7 with
			// size 2048, format "2K", url u, name n and key k gives "7||2048,2K,u,n,k".
			if (null != downloadType && downloadType.equals("5"))
			{
				ChapterInfoRsp chapterInfoRsp = ChapterInfoCache.getInstance().getChapterInfo((ResponseData)doc);
				if (chapterInfoRsp != null)
				{
					String size = chapterInfoRsp.getSize();
					String formatSize = chapterInfoRsp.getFormatSize();
					String key = chapterInfoRsp.getKey();
					StringBuilder builder = new StringBuilder();
					builder.append(chapterInfoRsp.getChapterId()).append("||").append(size).append(",").append(formatSize).append(",").append(chapterInfoRsp.getDownloadUrl())
							.append(",").append(chapterInfoRsp.getChapterName()).append(",").append(key);
					data.putString("description", builder.toString());
				}
			}
			data.putSerializable("doc", (ResponseData)doc);
			msg.setData(data);

			DownloadContentController cc = DownloadContentController.getInstance(HttpUtils.getContext());
			cc.getHandler().sendMessage(msg);
		}
		else if (typeCode.equalsIgnoreCase("5"))
		{
		}
		finish();
	}

	private void notifyBundleResult(String status, int request, Bundle data)
	{

	}

	public void requestContentInfo()
	{
		// Fetches the content's product info. The reply is request 12, and its status "0" rebuilds
		// the page. The "-1" chapter rule applies only to the bundle here; the chapterId field is
		// left unchanged.
		if (loadingDialog != null && !loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
		Bundle cValue = new Bundle();
		cValue.putString("contentId", contentId);
		if (chapterId == null && chargeMode != null && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3")))
		{
			cValue.putString("chapterId", "-1");
		}
		else
		{
			cValue.putString("chapterId", chapterId);
		}
		HashMap hesders = new HashMap();
		hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
		cValue.putSerializable("hesders", hesders);
		contentInfoPresenter.sendRequest(cValue);
	}

	private void requestDownloadData()
	{
		// A new record is created on each call and only its clone is put in the bundle, together
		// with the content id. The reply is request 77, which rebuilds the page on status "2016".
		downloadRecord = new DownloadData();
		downloadRecord.contentId = contentId;

		Bundle ddValue = new Bundle();
		DownloadData dc;
		try
		{
			dc = (DownloadData)downloadRecord.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			dc = null;
		}
		ddValue.putString("contentId", dc.contentId);
		ddValue.putSerializable("downloadData", dc);
		downloadDataPresenter.sendRequest(ddValue);
	}

	private void requestBatchDownload()
	{
		// Sends the book id and chapter list read in batch mode. The reply is request 94, handled
		// like request 77.
		Bundle bbd = new Bundle();
		bbd.putString("bookId", bookId);
		bbd.putSerializable("chapterId", chapterList);
		batchDownloadPresenter.sendRequest(bbd);
	}

	final void startRecharge()
	{
		// The recharge id is resolved in three steps: the cached value first, then the default
		// from ParamsParser, and only if both are null an asynchronous lookup, after which
		// handleRechargeIdResult opens the page.
		if (rechargeableId == null)
		{
			rechargeableId = ParamsParser.getDefaultRechargeId();
		}
		if (rechargeableId != null)
		{
			openRechargeWebPage(rechargeableId);
		}
		else
		{
			requestRechargeableId();
		}
	}

	private void openRechargeWebPage(String url)
	{
		// Adds fsrc=1 and fee=5 unless "fsrc=" is already present. For example, "page" becomes
		// "page?fsrc=1&fee=5", "page?a=b" becomes "page?a=b&fsrc=1&fee=5", and "page?" becomes
		// "page?fsrc=1&fee=5". The page is started with request id 0, and its result code goes
		// through onActivityResult.
		if (url != null)
		{
			if (!url.contains("fsrc="))
			{
				if (!url.contains("?"))
				{
					url = url + "?" + "fsrc=1";
					url = url + "&" + "fee=5";
				}
				else if (!url.endsWith("?"))
				{
					url = url + "&" + "fsrc=1";
					url = url + "&" + "fee=5";
				}
				else
				{
					url = url + "fsrc=1";
					url = url + "&" + "fee=5";
				}
			}
			Intent itt = new Intent(ChapterProductRichInfo.this, RechargeWebPage.class);
			itt.putExtra("URL", url);
			startActivityForResult(itt, 0);
		}
	}

	public String getCatalogName()
	{
		// productInfo must be set before this is called, because it is dereferenced without a
		// check.
		return productInfo.getCatalogName();
	}

	private void showDisconnectDialog(final String connectionKey)
	{
		// Shows a dialog only when ErrorDialogManager.dismissDialogsIfNeeded returns false. Its
		// retry callback checks the network again and shows the same dialog once more while still
		// offline. The content-info key resends requestContentInfo, the batch-fascicle key resends
		// requestDownloadData, and the product key restarts startPurchase(false).
		Logger.info("ChapterProductInfo", "showDisconnectDialog() enter");

		if (!ErrorDialogManager.dismissDialogsIfNeeded(ChapterProductRichInfo.this))
		{
			ErrorDialogManager manager = new ErrorDialogManager(ChapterProductRichInfo.this);
			manager.handleSessionError(true, "-1", new NetworkCallback()
				{
					@Override
					public void onNetworkRetry()
					{
						if (loadingDialog != null && !loadingDialog.isShowing())
						{
							loadingDialog.show();
						}
						if (getProductInfoKey.equals(connectionKey))
						{
							if (PhoneState.getInstance().checkNetworkAvailable())
							{
								requestContentInfo();
							}
							else
							{
								showDisconnectDialog(connectionKey);
							}
						}
						else if (batchFascicleDownloadKey.equals(connectionKey))
						{
							if (PhoneState.getInstance().checkNetworkAvailable())
							{
								requestDownloadData();
							}
							else
							{
								showDisconnectDialog(connectionKey);
							}
						}
						else if (fromProductKey.equals(connectionKey))
						{
							if (PhoneState.getInstance().checkNetworkAvailable())
							{
								startPurchase(false);
							}
							else
							{
								showDisconnectDialog(connectionKey);
							}
						}
					}
				});
		}
	}

	/**
	 * Passed to LoginHelper.startLogin when a reply has status 9009. A successful login sets
	 * loginReturned, so resumeAfterAuth becomes active, and replays pendingAction. A cancelled
	 * login reports result 3 and finishes.
	 */
	public LoginCallback2 loginCallback = new LoginCallback2()
		{

			@Override
			public void execute()
			{
				loginReturned = true;
				dispatchPendingAction();
			}

			@Override
			public void onCancel()
			{
				setResult(3);
				finish();
			}
		};

	private void showNetworkRetry(int networkErrorType)
	{
		// retryCount rises only when a dialog is actually shown. The dialog's retry action runs
		// networkCallback, which resends the request stored in errorRetryCount.
		if (!ErrorDialogManager.dismissDialogsIfNeeded(context))
		{
			retryCount++;
			ErrorDialogManager manager = new ErrorDialogManager(context);
			manager.handleSessionError(true, String.valueOf(networkErrorType), networkCallback);
		}

	}

	public void retryPendingRequest()
	{
		// Maps a stored request code back to the method that sends it. Codes 9 and 10 both restart
		// the product purchase with recharge skipped. Unknown codes, including the reset value 0,
		// do nothing.
		switch (errorRetryCount)
		{
			case 8:
				requestSubscribeContent();
				break;
			case 9:
			case 10:
				startPurchase(true);
				break;
			case 11:
				requestCatalogProduct();
				break;
			case 12:
				requestContentInfo();
				break;
			case 29:
				requestRechargeableId();
				break;
			case 77:
				requestDownloadData();
				break;
			case 82:
				requestContentDetail();
				break;
			case 94:
				requestBatchDownload();
				break;
			case 95:
				requestBatchOrder();
				break;
			default:
				break;
		}
	}

	NetworkCallback networkCallback = new NetworkCallback()
		{
			public void onNetworkRetry()
			{
				retryPendingRequest();
			}
		};

	/**
	 * Holds each block's HTML between the builders and appendBlocks. appendBlocks removes the
	 * entries it matches, and buildPageHtml clears the list on each build.
	 */
	ArrayList blockHtmlList = new ArrayList();

	/**
	 * Rebuilt by appendHtmlHead for each page and set to null in onDestroy.
	 */
	private StringBuilder htmlBuilder;

	/**
	 * bindTextPending is set by any builder whose bind flag is 1, and bindTextAdded makes sure the
	 * bind link is added only once per page.
	 */
	private boolean bindTextPending = false;
	private boolean bindTextAdded = false;
	/**
	 * The first batch or batch-fascicle button that finds this false is styled blue and sets it,
	 * so each page has at most one blue button from these builders.
	 */
	private boolean primaryButtonShown = false;
	private String outLinkUrl = "http://wap.bookstore.example/rbc/p/hytq.jsp?vt=3";
	private String bigLogo;
	private ProductTemplate template;
	/**
	 * Stays true until parseTemplate finds a stored template. useDefaultCss becomes false only
	 * when that template's stylesheet and images are both present.
	 */
	private boolean useDefaultTemplate = true;
	private boolean useDefaultCss = true;

	private String addBindText()
	{

		// Clicking the link sends btn_bind, which opens the binding screen. A non-empty template
		// bind text is inserted as given. Otherwise two resource strings are used, and the second
		// is wrapped in the phone-number style.
		String bindTextBlock = "<div class=\"bindTextStyle\"";
		bindTextBlock += " id=\"btn_bind\"";
		bindTextBlock += " onclick=\"chapterProductInfoClicked('btn_bind')\">";
		String text_bindText1 = "";
		String text_bindText2 = "";

		if (useDefaultTemplate)
		{
			text_bindText1 = getString(R.string.bindText1);
			text_bindText2 = getString(R.string.bindText2);
			bindTextBlock += text_bindText1;
			bindTextBlock += "<span class=\"bindPhoneNumStyle\">";
			bindTextBlock += text_bindText2;
			bindTextBlock += "</span>";
			Logger.info("xr", "[ChapterProductRichInfo] addBindText() isUseDefaultTemplate bindString = " + bindTextBlock);
		}
		else
		{
			String bindString = template.bindText;
			if (bindString != null && !"".equals(bindString))
			{
				bindTextBlock += bindString;
			}
			else
			{
				text_bindText1 = getString(R.string.bindText1);
				text_bindText2 = getString(R.string.bindText2);
				bindTextBlock += text_bindText1;
				bindTextBlock += "<span class=\"bindPhoneNumStyle\">";
				bindTextBlock += text_bindText2;
				bindTextBlock += "</span>";
			}
			Logger.info("xr", "[ChapterProductRichInfo] addBindText() cPITTemplateInfo.bindText = " + bindString);
		}

		bindTextBlock += "</div>";
		return bindTextBlock;
	}

	private String buildTemplatedHeader(int blockOrder, String typeOfService, String entryType, boolean naviEntry)
	{
		// Maps a block slot to a template entry by subtracting one. For example, catalog slot 3
		// uses entry 2 and fascicle slot 4 uses entry 3. A slot outside the array, or a null
		// entry, falls back to the default header. The returned text starts inside the class
		// attribute that the caller opened.
		if (useDefaultTemplate)
		{
			return buildDefaultEntry(typeOfService, entryType, naviEntry, "");
		}
		int templateOrder = blockOrder - 1;
		if (templateOrder < template.entries.length && template.entries[templateOrder] != null)
		{
			return buildTemplateEntry(naviEntry, "", templateOrder);
		}
		else
		{
			return buildDefaultEntry(typeOfService, entryType, naviEntry, "");
		}
	}

	private String buildTemplateEntry(boolean naviEntry, String style, int templateOrder)
	{
		// Empty fields get defaults that depend on the entry index. Index 2 gets the monthly and
		// member texts, and every other index gets the batch and preferential texts. A missing
		// link text becomes the membership label.
		String entryName = template.entries[templateOrder].name;
		String entryType = template.entries[templateOrder].type;
		String boxURL = template.entries[templateOrder].linkText;

		if (entryName == null || "".equals(entryName))
		{
			if (2 == templateOrder)
				entryName = getString(R.string.monthly_payment);
			else
				entryName = getString(R.string.batch_order);
		}
		if (entryType == null || "".equals(entryType))
		{
			if (2 == templateOrder)
				entryType = getString(R.string.member);
			else
				entryType = getString(R.string.preferential);
		}
		if (boxURL == null || "".equals(boxURL))
		{
			boxURL = getString(R.string.membership);
		}

		String entryBlock = style;
		if (template.entries[templateOrder].showBorder)
		{
			entryBlock += " add_border";
		}
		entryBlock += "\">";
		entryBlock += "<span class=\"bookTitleStyle\">" + entryName + "</span>";
		// The badge is chosen by comparing the entry type with the member resource string. Any
		// other text, including a template-specific value, gets the preferential badge.
		if (getString(R.string.member).equals(entryType))
		{
			entryBlock += "<span class=\"member\"></span>";
		}
		else
		{
			entryBlock += "<span class=\"preferential\"></span>";
		}

		// The out-link id carries the entry index, for example btn_outLink_2. Clicking it opens
		// that entry's linkUrl.
		if (naviEntry)
		{
			entryBlock += "<textView id=\"";
			String btnOutLinkNumStr = "btn_outLink_" + templateOrder;
			entryBlock += btnOutLinkNumStr + "\"";
			entryBlock += "onclick=\"chapterProductInfoClicked('" + btnOutLinkNumStr + "')\">";
			entryBlock += "<span class=\"outLinkStyle\">" + boxURL + "</span>";
			entryBlock += "</textView>";
		}
		return entryBlock;
	}

	private String buildDefaultEntry(String typeOfService, String entryType, boolean naviEntry, String style)
	{
		// Always adds the border. The out-link id is fixed at btn_outLink_2, the index
		// buildTemplateEntry would use for catalog slot 3. When there is no template, clicking it
		// opens the stored default outLinkUrl.
		String entryBlock = style;
		entryBlock += " add_border";

		entryBlock += "\">";
		entryBlock += "<span class=\"bookTitleStyle\">" + typeOfService + "</span>";
		if (getString(R.string.member).equals(entryType))
		{
			entryBlock += "<span class=\"member\"></span>";
		}
		else
		{
			entryBlock += "<span class=\"preferential\"></span>";
		}

		if (naviEntry)
		{
			entryBlock += "<textView id=";
			entryBlock += "\"btn_outLink_2\"";
			entryBlock += "onclick=\"chapterProductInfoClicked('" + "btn_outLink_2" + "')\">";
			entryBlock += "<span class=\"outLinkStyle\">" + getString(R.string.membership) + "</span>";
			entryBlock += "</textView>";
		}
		return entryBlock;
	}

	// 页面载入时显示了等待框
	boolean pageLoading = false;
	// 正在处理按钮点击，防止重复点击
	boolean clickPending = false;

	// 将接口返回分发给结果处理
	public Handler presenterHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// The status string is built from arg1 and the request code comes from what. A
				// Bundle payload goes to onResponseBundle, and every other payload goes to
				// onResponseStatus.
				String status = String.valueOf(msg.arg1);
				if (msg.obj instanceof Bundle)
				{
					onResponseBundle(status, msg.what, (Bundle)msg.obj);
				}
				else
				{
					onResponseStatus(status, msg.what, msg.obj);
				}
			}
		};
	private Handler bookHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Used only by the catalog order presenter. Its replies always go to
				// onResponseStatus, whatever their payload.
				onResponseStatus(String.valueOf(msg.arg1), msg.what, msg.obj);
			}
		};

	@Override
	public void handleJSCallback(BPlusCWebView.Actions action, Bundle bundle)
	{
		// clickPending drops any further click until showBatchSubscribeRequest clears it at its
		// end, or until onResume does. The button id is read from "btn_id".
		switch (action)
		{
			case chapterProductInfoClicked :
				if (clickPending == true)
				{
					return;
				}
				else
				{
					clickPending = true;
				}
				showBatchSubscribeRequest(bundle.getString("btn_id"));
				break;
			default :

				break;
		}
	}

	private void showBatchSubscribeRequest(String buttonId)
	{
		// Each handler is reached only while online and only for a non-null id. Otherwise a toast
		// is shown and the page finishes with result 3. Most branches store pendingAction before
		// starting their flow, so a login or balance replay repeats the same choice.
		if (!NetworkManager.getInstance().isNetworkAvailable())
		{
			Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
			setResult(3);
			finish();
		}
		else if (buttonId == null)
		{
			Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
			setResult(3);
			finish();
		}
		else if (buttonId.equalsIgnoreCase("btn_bind"))
		{
			openBindActivity();
		}
		else if (buttonId.equalsIgnoreCase("btn_product_recharge"))
		{
			pendingAction = 0;
			startRecharge();
		}
		else if (buttonId.equalsIgnoreCase("btn_product_pay"))
		{
			pendingAction = 0;
			if (PhoneState.getInstance().checkNetworkAvailable())
			{
				startPurchase(false);
			}
			else
			{
				showDisconnectDialog(fromProductKey);
			}
		}
		else if (buttonId.equalsIgnoreCase("btn_catalog_pay"))
		{
			pendingAction = 1;
			showCatalogSaleDialog();
		}
		else if (buttonId.equalsIgnoreCase("btn_catalog_recharge"))
		{
			pendingAction = 1;
			startRecharge();
		}
		else if (buttonId.equalsIgnoreCase("btn_catalog_prepay"))
		{
			pendingAction = 2;
			startCatalogPrepay();
		}
		else if (buttonId.equalsIgnoreCase("btn_catalog_prepay_after_recharge"))
		{
			pendingAction = 2;
			startRecharge();
		}
		else if (buttonId.equalsIgnoreCase("btn_Fascicle_pay"))
		{
			if (PhoneState.getInstance().checkNetworkAvailable())
			{
				setResult(2, resultIntent);
				if (typeCode.equalsIgnoreCase("4"))
				{
					DownloadContentController.getInstance(context).showProgressDialog();
				}
				// Switches productId and fascicleId to the fascicle's values, so
				// requestSubscribeContent sends the fascicle. For type "4", the download progress
				// dialog is shown and is closed again by the retry and warning paths in
				// onResponseStatus.
				productId = productInfo.getFascicleProductId();
				fascicleId = productInfo.getFascicleId();
				requestSubscribeContent();
			}
			else
			{
				showDisconnectDialog(fromFascicleSubscribeKey);
			}
		}
		else if (buttonId.startsWith("btn_batch_pay_") && productInfo.getBatchList() != null)
		{
			// For "btn_batch_pay_3", the suffix "3" gives index 3. A parse error is only printed,
			// and nothing is sent.
			String index = buttonId.substring("btn_batch_pay_".length());
			if (index != null && index.length() > zeroValue)
			{
				try
				{
					int i = StringUtils.toInt(index);
					requestBatchSubscribe(i);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		else if (buttonId.startsWith("btn_more_fascicale"))
		{
			// Opens the fascicle list for the same content with request id 10. Its result code is
			// handled by onActivityResult like any other.
			Intent it = new Intent(this, FascicleList.class);
			it.putExtra("CONTENT_ID_TAG", contentId);
			it.putExtra("CATALOG_ID_TAG", catalogId);
			it.putExtra("CONTENT_TYPE_TAG", typeCode);
			it.putExtra(FascicleList.EXTRA_IS_SINGLE, true);
			it.putExtra("BOOKNAME_TAG", bookName);
			it.putExtra("PAGE_ID_TAG", pageId);
			it.putExtra("BLOCK_ID_TAG", blockId);
			it.putExtra("BIG_LOGO_TAG", bigLogo);
			startActivityForResult(it, 10);
		}
		else if (buttonId.equalsIgnoreCase("btn_batch_fascicle_pay"))
		{
			if (PhoneState.getInstance().checkNetworkAvailable())
			{
				requestBatchFascicle();
			}
			else
			{
				showDisconnectDialog(batchFascicleDownloadKey);
			}
		}
		else if (buttonId.equalsIgnoreCase("btn_batch_fascicle_recharge"))
		{
			// Uses the same pendingAction choice as requestBatchFascicle: 4 in batch mode and 3
			// otherwise.
			pendingAction = requestType == 3 ? 4 : 3;
			startRecharge();
		}
		else if (buttonId.startsWith("btn_outLink_"))
		{
			String idStr = buttonId.substring("btn_outLink_".length());
			// For "btn_outLink_2" the index is 2. When the template has that entry, its linkUrl
			// replaces outLinkUrl, and otherwise the previous value is opened. The link page is
			// started with request id 0.
			int i = Integer.parseInt(idStr);
			if (template != null && i < template.entries.length && template.entries[i] != null)
				outLinkUrl = template.entries[i].linkUrl;

			Intent it = new Intent(context, CommonWebPage.class);
			it.putExtra("URL", outLinkUrl);
			it.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
			super.startActivityForResult(it, 0);
		}
		// Reached after every branch, including those that finish, because no branch returns
		// early.
		clickPending = false;

	}

	private void requestBatchSubscribe(int index)
	{
		// The index is checked only against the size of the batch list, and the item itself is not
		// read. The request reuses the current productId, chapterId and catalogId, or goes to
		// requestBatchOrder in batch mode. An index out of range does nothing.
		ArrayList list = productInfo.getBatchList();
		if (index >= 0 && index < list.size())
		{
			if (loadingDialog != null && !loadingDialog.isShowing())
			{
				loadingDialog.show();
			}
			if (requestType == 3)
			{
				requestBatchOrder();
			}
			else
			{
				Bundle dValue = new Bundle();
				dValue.putString("productId", productId);
				dValue.putString("contentId", contentId);
				dValue.putString("chapterId", chapterId);
				dValue.putString("fascicleId", null);
				dValue.putString("catalogId", catalogId);
				HashMap hesders = new HashMap();
				hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
				dValue.putSerializable("hesders", hesders);
				subscribeContentPresenter.sendRequest(dValue);
			}
		}
	}

	private void startCatalogPrepay()
	{
		// Passes false, so prepay type "2" goes through a recharge before the confirmation dialog
		// appears.
		handleCatalogPrepay(false);
	}

	private void showCatalogSaleDialog()
	{
		// Order type "6" shows its fixed message, and every other type shows the sale
		// confirmation. OK calls requestCatalogProduct. The caller has set pendingAction 1, so no
		// promotion type is sent.
		String zoom = productInfo.getOrderType();
		final ReaderDialog dlg = new ReaderDialog(instance, 0, 2);
		View parent = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);

		LinearLayout line_layout = (LinearLayout)parent.findViewById(R.id.line_layout);
		line_layout.setVisibility(View.VISIBLE);

		TextView text = (TextView)parent.findViewById(R.id.TitleText);
		text.setText(R.string.book_reader_exit_remind);

		TextView dialogText = (TextView)parent.findViewById(R.id.DialogText);
		dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		dialogText.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout dialog_linearLayout = (RelativeLayout)parent.findViewById(R.id.DialogLinearLayout_checkbox);
		dialog_linearLayout.setVisibility(View.GONE);

		if (zoom.equalsIgnoreCase("6"))
		{
			dialogText.setText(R.string.boutque_reserve_alert_type_6);
		}
		else
		{
			dialogText.setText(R.string.boutique_sale_reserve_confirm_sale);
		}

		dlg.setCustomContent(parent);

		dlg.setOkButton(R.string.boutique_reserve_confirm, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dlg.dismiss();
					if (loadingDialog != null && !loadingDialog.isShowing())
					{
						loadingDialog.show();
					}
					requestCatalogProduct();
				}
			}).setCancelButton(R.string.boutique_reserve_cancel, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		dlg.show();
	}

	@Override
	public void onBackClickListener()
	{
		// Reports result 1, the same as the hardware back key, before the base class handles
		// navigation.
		setResult(1);
		super.onBackClickListener();

	}

	/** The product's description, shown in the "reserved" message. */
	public String getProductDetail()
	{
		return productInfo == null || productInfo.getProductDescription() == null ? "" : productInfo.getProductDescription();
	}
}
