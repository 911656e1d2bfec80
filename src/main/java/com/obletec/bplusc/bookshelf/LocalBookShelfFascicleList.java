/*
 * Shows the installments of one content item as a vertical stack of rows, and handles the server
 * replies for reloading that list and for buying one installment. onCreate reads the list and the
 * content details from the launching Intent, creates three presenters that all take uiHandler as
 * their result target, and draws the rows at once from the list it was given. handleResponse takes
 * a status string and a request tag. It checks shared statuses first (session errors, low balance,
 * warnings), then tag 23 refreshes the list through parseFascicleList. Tag 24 stores a bought
 * installment in the database and queues its download. The activity result starts at 10 and
 * becomes 2 after a successful purchase.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.FascicleListPresenter;
import com.obletec.bplusc.presenter.OrderPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.presenter.parser.FascicleDocumentParser;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.reader.FascicleInfo;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.RechargeWebPage;
import com.norvovik.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 付费章节列表（用于展示详细章节信息）
 */

public class LocalBookShelfFascicleList extends CMActivity
{
    /**
     * Taken from the singleton in readIntentExtras; a bought installment is written to it in the
     * tag 24 case.
     */
    private BookDatabase             bookDatabase;

    /**
     * Installment entries from the Intent, cast to FascicleInfo on every read; parseFascicleList
     * clears and refills it in place, and markFascicleOrdered flips one entry's isOrdered flag.
     */
    private List                     fascicleInfos;

    /**
     * Holds only the block built last by refreshFascicleViews, since each loop pass replaces it.
     */
    private FascicleBlock            fascicleItemView;

    /**
     * Not assigned in this class, so refreshFascicleViews passes null as the parent to getView.
     */
    private ListView                 listView;

    private ScrollView scrollView;

    /** 购买频道分期的productid */
    private String                   productId;

    /** 内容Id tag */
    private String                   contentId;

    /** 书籍Id tag */
    private String                   bookId;

    /** 书籍名 tag */
    private String                   bookName;

    /** 名称 tag */
    private String                   name;
    
    /** 内容类型 tag **/
    private String                   contentType;
    
    /**
     * 计费模式 tag
     */
    private String                   chargeMode;

    /**
     * 目录Id tag
     */
    public final String              catalogIdTag  = "CATALOG_ID_TAG";

    /** 书籍名 tag */
    public final String              bookNameTag   = "BOOK_NAME_TAG";

    private FascicleListPresenter    fascicleListPresenter;

    public ContentPresenter             contentPresenter;

    public OrderPresenter       orderPresenter;
    
    private LinearLayout contentLayout;
    
    /**
     * Set in onCreate to the same LoadingDialog as loadingDialog, so dismissing either closes the
     * one dialog; onDestroy clears only this reference.
     */
    LoadingDialog alertDialog;
    
    /**
     * source id
     */
    private String sourceId;
    
    /**
     * LoadingDialog对象
     */
    LoadingDialog                    loadingDialog;

    /**
     * True when the Intent flag under comeFromBookReaderTag is set; passed to every row block.
     */
    private boolean fromBookReader = false;

    public String comeFromBookReaderTag = "COME_FROM_BOOKREADER_TAG";

    /**
     * Last totalRecordCount read from a list reply; pageCount and pageSize are derived from it.
     */
    private int totalRecordCount = 0;

    /**
     * 分页数据，当前第几页，从0开始
     */
    private int pageIndex = 0;

    /**
     * 分页数据,共几页
     */
    private int pageCount = 0;

    /**
     * 分页数据,当前页面最大的Page_Size
     */
    private int pageSize = 0;

    /**
     * 最大pageSize
     */
    private final int maxPageSize = 9999;

    /**
     * Activity result set after a purchase reply with status 0 or 2022, replacing
     * statusDownloading set in onCreate.
     */
    final public int resultOk = 2;

    /**
     * Sent as PAYMENT_LINK_TYPE to the recharge page by openRechargePage.
     */
    final public int paymentLinkType = 4; //跳转到充值页

    final public int statusRetry = 5;

    final public int statusDownloading = 10;

    final public int statusCompleted   = 11;

    final public int statusFailed      = 12;

    final public int statusPaused      = 13;

    /**
     * loading标记
     */
    public boolean loading = false;

    /**
     * 是否为首次加载，首次刷新列表时滚动到顶部
     */
    private boolean firstLoad = false;

    /**
     * 是否为首次请求
     */
    boolean initialRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_fasciclelist_page);
        
        scrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);
        
        setTitleBarText(getResources().getString(R.string.fascicle_list_title));
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setMessage(getString(R.string.boutique_reserve_progress_info)); // 数据刷新...
        loadingDialog.setCancelable(true);
        alertDialog = loadingDialog;
        contentLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);
        // Runs before refreshFascicleViews, which builds its rows from the list and content fields
        // filled here.
        readIntentExtras();
        firstLoad = true;
        // 创建各请求的presenter，结果回调到uiHandler
        fascicleListPresenter = new FascicleListPresenter(this, uiHandler);
        contentPresenter = new ContentPresenter(this, uiHandler);
        orderPresenter = new OrderPresenter(this, uiHandler);
        // Default result for the caller; the tag 24 success path replaces it with resultOk.
        setResult(statusDownloading);

        // The first draw uses only the list passed in the Intent, with no server request.
        refreshFascicleViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null)
        {
            if (alertDialog.isShowing())
                alertDialog.dismiss2();
            alertDialog = null;
        }
    }
    
    /**
     * 读取Intent传递过来的参数
     */
    private void readIntentExtras()
    {
        bookDatabase = BookDatabase.getInstance();
        Intent intent = getIntent();
        // Throws if the Intent carries no extras at all; a missing fascicleInfos key leaves the
        // list null, and refreshFascicleViews then draws no rows.
        fascicleInfos = (List) this.getIntent().getExtras().getSerializable("fascicleInfos");
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        bookName = intent.getStringExtra("BOOKNAME_TAG");
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        // 是否从书籍阅读页进入
        fromBookReader = intent.getBooleanExtra(comeFromBookReaderTag, false);
        name = intent.getStringExtra("NAME_TAG");
        chargeMode = intent.getStringExtra("CHARGEMODE");
    }

    /**
     * 请求分期数据
     */
    public void requestFascicles()
    {
        Bundle b = new Bundle();
        b.putString("contentId", contentId);
        // Start index is 1-based and a page holds 9999 records, the same value as maxPageSize:
        // page 0 asks for records 1 to 9999, and page 1 starts at 10000.
        b.putInt("start", pageIndex * 9999 + 1);
        b.putInt("count", 9999);

        // The encoded MSISDN from LoginModel is sent as a header, in a map stored in the bundle
        // under the key "hesders".
        Map<String, Serializable> hesders = new HashMap<String, Serializable>();
        hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
        b.putSerializable("hesders", (Serializable) hesders);
        fascicleListPresenter.request(b);
    }

    /**
     * Initiate background color
     */
    private void applyBackgroundColor()
    {
        scrollView.setBackgroundColor(ColorUtil.resolveColor(R.color.background_color_oct));
    }

    /**
     * 重绘分期列表
     */
    private void refreshFascicleViews()
    {
        // Old rows are removed only when there is something to redraw, so with a null or empty
        // list the previous rows stay on screen.
        if (fascicleInfos != null && fascicleInfos.size() > 0)
        {
            contentLayout.removeAllViews();
        }
        
        applyBackgroundColor();
        if (fascicleInfos != null && fascicleInfos.size() > 0)
        {
            for (int i = 0; i < fascicleInfos.size(); i++)
            {
                // One block per entry, built from that entry's id, fee text, product id and order
                // flag plus the shared content fields; the view its adapter returns for position i
                // becomes the row.
                fascicleItemView = new FascicleBlock(this, loadingDialog.getDialog(), contentType, contentId,
				        bookId, ((FascicleInfo) fascicleInfos.get(i)).fascicleId,
				        ((FascicleInfo) fascicleInfos.get(i)).feeDescription, ((FascicleInfo) fascicleInfos.get(i)).productId,
				        fromBookReader, ((FascicleInfo) fascicleInfos.get(i)).isOrdered, bookName, productId, fascicleInfos, sourceId);
                contentLayout.addView(fascicleItemView.adapter.getView(i, null, listView));
            }
        }
        
        // 若为首次加载则显示到列表头部
        if (firstLoad)
        {
            findViewById(R.id.book_main_page_scrollview).scrollTo(0, 0);
            firstLoad = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back also finishes the BookReader instance if one exists, then the key still goes to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (BookReader.getInstance() != null)
            {
                BookReader.getInstance().finish();
            }
        }
        // The menu key is consumed here and never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Given to all three presenters in onCreate as their result target.
     */
    public Handler uiHandler = new StatResultCallback(this);

    /**
     * Shared status codes are checked before the tag, so for example a 2053 reply shows the
     * payment prompt whatever request it answers. False is returned only when a missing tag or
     * status, or a failed list reply, closes the screen. Every other path returns true, including
     * tags other than 23 and 24, which do nothing after the shared checks.
     */
    public boolean handleResponse(String status, int responseTag, Bundle extData)
    {
        // A zero tag or a null status means no usable reply: show the retry prompt, then close
        // this screen and the reader.
        if (responseTag == 0 || status == null)
        {
            alertDialog.dismiss2();
            new ErrorDialogManager(this).showRetryPrompt(false);
            finish();
            if (BookReader.getInstance() != null)
            {
                BookReader.getInstance().finish();
            }
            return false;
        }
        // -1 and 7071 go to the session error handler, built with an UpdateKey holding the tag,
        // unless dismissDialogsIfNeeded returns true.
        if (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071"))
        {
            alertDialog.dismiss2();
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss2();
            }
            if (!ErrorDialogManager.dismissDialogsIfNeeded(this))
            {
                new ErrorDialogManager(this).handleSessionError(true, status, new UpdateKey(
                        this, responseTag));
            }
        }
        else
        {
            // -2 shows the server message, then closes both this list and the reader; unlike the
            // first branch it still returns true.
            if (status.equals("-2"))
            {
                alertDialog.dismiss2();
                Toast.makeText(this, AppConfig.getServerResponseMessage(status),
                        Toast.LENGTH_SHORT).show();
                finish();

                if (BookReader.getInstance() != null)
                {
                    BookReader.getInstance().finish();
                }
            }
            else if ("9002".equals(status) || "9003".equals(status))
            {
                if (!ErrorDialogManager.dismissDialogsIfNeeded(this))
                {
                    new ErrorDialogManager(this).handleSessionError(true, status, new IndicatorClickListener(
                            this));
                }
            }
            else if ("9004".equals(status))
            {
                // 9004 only closes the loading dialog.
                if (alertDialog != null && alertDialog.isShowing())
                {
                    alertDialog.dismiss2();
                }
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss2();
                }
            }
            else if (status.equalsIgnoreCase("2053"))
            {
                // 余额不足时显示
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss2();
                }
                showPaymentDialog();
            }
            else if ("7187".equals(status))
            {
                if (alertDialog != null && alertDialog.isShowing())
                {
                    alertDialog.dismiss2();
                }
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss2();
                }

                LoginDialogs.showDefaultWarning(this);
            }
            else
            {
                // Handle each specific request
                switch (responseTag)
                {
                // 本地直接显示分期数据
                case 23:
                {
                    // A list reply with any status other than 0 closes this screen and the reader.
                    if (!status.equalsIgnoreCase("0"))
                    {
                        alertDialog.dismiss2();
                        Toast.makeText(this, AppConfig.getServerResponseMessage(status),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        if (BookReader.getInstance() != null)
                        {
                            BookReader.getInstance().finish();
                        }
                        return false;
                    }
                    ResponseData doc = (ResponseData) extData.getSerializable("doc");
                    // With no doc the list keeps its entries, but the rows are still redrawn
                    // below.
                    if (doc != null)
                    {
                        parseFascicleList(doc);
                    }
                    
                    // 根据新的分期列表去重绘分期解锁信息
                    refreshFascicleViews();
                    
                    
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss2();
                    
                
                    if(initialRequest)
                    {
                        initialRequest = false;
                    }
                    break;
                }

                // 分期购买
                case 24:
                {

                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss2();
                    }
                    
                    if (alertDialog != null && alertDialog.isShowing())
                    {
                        alertDialog.dismiss2();
                    }
                    
                    // 2022 is handled like 0, except that no success toast is shown.
                    if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("2022"))
                    {
                        if (status.equalsIgnoreCase("0"))
                        {
                            Toast.makeText(this, getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // 设置处理后的返回结果
                        setResult(resultOk);
                        String fascicleId = null;

                        // 获取预订，下载的fascicleId参数
                        Bundle b = extData;
                        // The installment id comes from extData, not from the parsed doc, and
                        // overwrites whatever the parser set.
                        fascicleId = b.getString("fascicleId");
                        // 获取解析出来的fascicle
                        ResponseData doc = (ResponseData) extData.getSerializable("doc");

                        FascicleDocumentParser parser = new FascicleDocumentParser(doc);
                        DownloadFascicle fascicle = parser.parse();

                        fascicle.fascicleId = fascicleId;
                        // 预订成功后将全局的分期对象中的此分期更新
                        markFascicleOrdered(fascicle.fascicleId);
                        fascicle.contentId = contentId;
                        // 将分期数据写入数据库
                        bookDatabase.insertFascicle(fascicle);
                        // Cleared only after the parser has read it and the fascicle has been
                        // stored.
                        doc.clear();
                        // 准备添加到下载队列
                        DownloadData downloadData = new DownloadData();

                        downloadData.chargeModeType = StringUtils.formatChargeMode(chargeMode);
                        downloadData.contentId = contentId;
                        downloadData.contentName = bookName;
                        downloadData.name = name;
                        // Both product id fields take this activity's productId field, not the
                        // installment's own product id.
                        downloadData.productId = productId;                    
                        downloadData.purchaseProductId = productId;
                        downloadData.contentType = (contentType);
                        downloadData.totalSize = fascicle.totalSize;
                        
                        // The queued download holds just this one installment, and its total size
                        // is that installment's totalSize.
                        downloadData.fascicles.add(fascicle);

                        
                        DownloadContentController.getInstance(this).addTask(downloadData);
                        refreshFascicleViews();
                    }
                    else if (status.equalsIgnoreCase("2053"))
                    {
                        // 余额不足时显示
                        showPaymentDialog();
                    }
                    else
                    {
                        Toast.makeText(this, AppConfig.getServerResponseMessage(status),
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }

                }
            }
        }
        return true;
    }

    /**
     * 预订成功后在全局FascicleInfos里去改对应Fascicle的isOrder字段
     */
    private void markFascicleOrdered(String fascicleId)
    {
        // Stops at the first entry whose id matches; with no match nothing changes.
        for (int i = 0; i < fascicleInfos.size(); i++)
        {
            if (((FascicleInfo) fascicleInfos.get(i)).fascicleId.equals(fascicleId))
            {
                ((FascicleInfo) fascicleInfos.get(i)).isOrdered = true;
                return;
            }
        }
    }

    /**
     * Builds the low-balance prompt from the bookstore_dialog layout with the checkbox row hidden.
     * The OK button is wired to PayClickListener and the cancel button to SeekBarListener, and
     * each is given the dialog.
     */
    private void showPaymentDialog()
    {
        ReaderDialog bookReaderDialog = new ReaderDialog(this, 0, 2);
        View titleView = LayoutInflater.from(this).inflate(R.layout.bookstore_dialog, null);
        TextView titleText = (TextView) titleView.findViewById(R.id.TitleText);
        titleText.setText(getResources().getString(R.string.book_reader_exit_remind));
        TextView dialogText = (TextView) titleView.findViewById(R.id.DialogText);
        dialogText.setTextColor(ColorUtil.resolveColor(R.color.content_text_color));
        RelativeLayout checkBoxLayout = (RelativeLayout) titleView.findViewById(R.id.DialogLinearLayout_checkbox);
        dialogText.setText(getResources().getString(
                R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay));
        checkBoxLayout.setVisibility(View.GONE);

        bookReaderDialog.setCustomContent(titleView)
                .setOkButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
                        new PayClickListener(this, bookReaderDialog))
                .setCancelButton(R.string.boutique_reserve_cancel,
                        new SeekBarListener(this, bookReaderDialog));

        bookReaderDialog.show();
    }

    final void openRechargePage()
    {
        // Opens the recharge web page with link type 4 and request code 0.
        Intent intent = new Intent(this, RechargeWebPage.class);
        intent.putExtra("PAYMENT_LINK_TYPE", paymentLinkType);
        startActivityForResult(intent, 0);
    }

    /**
     * 解析分期信息
     */
    public boolean parseFascicleList(ResponseData responseData)
    {
        // Reads the total, derives the page count and this page's size, then replaces the list
        // contents with that many entries. Any exception in this block is only printed and the
        // method still returns true. So a reply with fewer FascicleInfo nodes than pageSize keeps
        // only the entries read before the failure.
        try
        {
          	/** 响应包结构如下 */
            // --Response
            // ----GetFascicleListRsp
            // ------totalRecordCount
            // ------FascicleInfoList
            // --------FascicleInfo
            // ----------fascicleID
            // ----------productID
            // ----------feeDescription
            ResponseNode rootPresentor = (ResponseNode) responseData.findNodes("Response.GetFascicleListRsp").get(0);

            totalRecordCount = Integer.parseInt(((ResponseNode) rootPresentor.findNodes("totalRecordCount").get(0)).getValue());
            // Ceiling division by 9999: a total of 25 gives 1 page, and a total of 10000 gives 2.
            pageCount = totalRecordCount / maxPageSize;
            if (totalRecordCount % maxPageSize != 0)
            {
                pageCount++;
            }
            // A zero total returns before clear(), so the current entries remain and are drawn
            // again.
            if (totalRecordCount == 0)
            {
                return true;
            }
            // 非最后一页取Max_Page_Size条数据，最后一页取余量数据
            pageSize = (pageIndex == pageCount - 1) ? (totalRecordCount - (pageCount - 1)
                    * maxPageSize) : maxPageSize;

            ArrayList resultSet = responseData.findNodes("Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo");

            // A null node list returns false and leaves the entries untouched.
            if (resultSet == null)
            {
                return false;
            }
            
            fascicleInfos.clear();
            for (int i = 0; i < pageSize; i++)
            {

                ResponseNode fascicleInfo = (ResponseNode) resultSet.get(i);
                String fascicleID = ((ResponseNode) fascicleInfo.findNodes("fascicleID").get(0)).getValue();
                String productID = ((ResponseNode) fascicleInfo.findNodes("productID").get(0)).getValue();
                String feeDescription = ((ResponseNode) fascicleInfo.findNodes("feeDescription").get(0)).getValue();

                // isOrdered stays false when the node is missing; parseBoolean gives true only for
                // the text "true", in any letter case.
                boolean isOrdered = false;
                try
                {
                    isOrdered = Boolean.parseBoolean(((ResponseNode) fascicleInfo.findNodes("isOrdered").get(0)).getValue());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                FascicleInfo fi = new FascicleInfo();

                fi.fascicleId = (fascicleID);
                fi.productId = (productID);
                fi.feeDescription = (feeDescription);
                fi.isOrdered = isOrdered;
                // Name and size are optional and read in one try block, so a missing fascicleName
                // also skips mebSize.
                try
                {
                    fi.fascicleName = (((ResponseNode)fascicleInfo.findNodes("fascicleName").get(0)).getValue());
                    fi.mebSize = (((ResponseNode)fascicleInfo.findNodes("mebSize").get(0)).getValue());
                }
                catch(Exception e)
                {
                    
                }
                
                fascicleInfos.add(fi);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }
    
}
