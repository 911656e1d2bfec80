/*
 * A collapsible announcement banner that cycles through a list of AdvertiseItem records held in
 * static fields, so every instance shares the same list and current index. Records come from
 * unread entries in ReadRecordStore (loadAdvertises), from a parsed server response
 * (applyParsedList), or one at a time as the next entry (addRecordAsNext); the receiver and
 * handler classes reach the private steps through the static access methods at the end.
 * showCurrent reads the item at position, sizes the summary area, asks imageLoader to download its
 * picture, and then calls showShrinkState or showExpandState. A click starts the SMS_wakeup
 * activity with the item's jump url, marks the record read and opens its detail. release must be
 * called to unregister the receiver that init registers.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.gexin.ReadRecordStore;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.ContentOpenPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalAdvertiseView extends RelativeLayout {

	private ImageView arrowhead;
	private TextView shrinkTitle;
	private TextView expandBookTitle;
	private TextView expandBookSummary;
	private RelativeLayout shrinkTitleLayout;
	private RelativeLayout expandLayout;
	ImageView expandActivityImage;
	ImageView expandBookCover;
    /**
     * Declared but never read or written by any method here.
     */
    SoftReference coverCache;

	Context context;
	private int screenWidth;	//屏幕宽度
	private String titleText;	//标题字符串
	private String summaryText;	//摘要字符串
    private String primaryUrl;		//先加载
    private String fallbackUrl;	//后加载
    private String jumpUrl;
    private String currentUrl;
    /**
     * Snapshot of the unread store records, refreshed by loadAdvertises and reloadReadRecords;
     * markCurrentAsRead searches it by msgId.
     */
    List readRecords = new ArrayList();
    /**
     * Static, so loading, clearing or inserting through one view changes what every
     * LocalAdvertiseView shows.
     */
    static ArrayList advView = new ArrayList<>();
    /**
     * Static index shared by all instances; position is the per-instance index that showCurrent
     * and updateExpandHeight read, and switchToNext and refreshView2 set both to the same value.
     */
    static int currentIndex = 0;
	private int position = 0;
	private int charsPerLine;	//单行文字
	private int shrinkHeight;	//标题栏高度
	private int expandHeight;	//展开后的高度
	private int expandSummaryHeight;
	private DownloadContentPresenter imageLoader; //调用http加载图片
	/**
	 * switchToNext does nothing while this is false; a finished recommendation request sets it.
	 */
	boolean autoSwitch = false;	
	boolean hasImage = false;
	boolean expanded = false;	//展开与缩小状态，包含摘要和图片的时候控制广告位摘要是否显示
	String displayType;	//0表示只显示标题，1表示显示标题和摘要
	/**
	 * True while the expanded layout is shown; expanded only decides, for items with no image,
	 * whether that layout uses the full height with the cover.
	 */
	boolean expandedState = false;	//展示与收回状态

	public LocalAdvertiseView(Context context) {
		super(context);
		this.context = context;
		AppSettings.init(this.context);
		this.setBackgroundColor(Color.WHITE);
		init();
	}

	public LocalAdvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		AppSettings.init(this.context);
		this.setBackgroundColor(Color.WHITE);
		init();
	}

	public LocalAdvertiseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		AppSettings.init(this.context);
		this.setBackgroundColor(Color.WHITE);
		init();
	}

	private void init() {
		// The refreshReceiver and handler fields are already set at this point, because field
		// initializers run right after super(...) returns and before the constructor body calls
		// init.
		setupLayerType();

		screenWidth = AppConfig.getScreenWidth();
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.advertiseView_padding_left);
		int paddingRight = getResources().getDimensionPixelSize(R.dimen.advertiseView_padding_right);
		int itemSize = getResources().getDimensionPixelSize(R.dimen.advertiseView_summary_size);			
		// Integer division gives whole characters per summary line, e.g. screen 720, paddings 20
		// and 20, item size 14: (720 - 40) / 14 = 48.
		charsPerLine =  (screenWidth - paddingLeft - paddingRight) / itemSize;

		shrinkHeight = (int) this.getResources().getDimension(R.dimen.advertiseView_shrink_content_height);
		// The expanded height covers the title bar plus the expanded content.
		expandHeight = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height) + shrinkHeight;

		IntentFilter intentFilter = new IntentFilter();	
		intentFilter.addAction("GET_RECOMMENDMSG_SUCCESScom.norvovik.client");
		intentFilter.addAction("action_local_advertise_updatecom.norvovik.client");
		intentFilter.addAction("GET_RECOMMENDMSG_CHANGE_TO_NIGHTcom.norvovik.client");
		if(refreshReceiver != null){
			context.registerReceiver(refreshReceiver, intentFilter);
		}

		imageLoader = new DownloadContentPresenter(context, handler, RequestType.DOWNLOAD_IMAGE_HTTP);
	}

	/**
	 * 去掉硬件加速
	 */
	private void setupLayerType(){
		if (Build.VERSION.SDK_INT >= 11){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are bound only after XML inflation finishes; the show methods and click
		// listeners rely on these fields being set.
		findView();
	}

	//绑定控件
	private void findView() {
		shrinkTitleLayout = (RelativeLayout) findViewById(R.id.shrink_title_Layout);
		shrinkTitle = (TextView) findViewById(R.id.shrink_title);
		arrowhead = (ImageView) findViewById(R.id.arrowhead);
		expandLayout = (RelativeLayout) findViewById(R.id.expand_relativeLayout);
		expandActivityImage = (ImageView) findViewById(R.id.expand_activity_image);
		expandBookTitle = (TextView) findViewById(R.id.expand_book_title);
		expandBookSummary = (TextView) findViewById(R.id.expand_book_summary);
		expandBookCover = (ImageView) findViewById(R.id.expand_book_cover);

		// The banner stays hidden until showShrinkState or showExpandState makes it visible.
		this.setVisibility(View.GONE);
		this.setLongClickable(false);
		arrowhead.setOnClickListener(new OnClickListener() {	//箭头点击打开广告详情		
			@Override
			public void onClick(View v) {
				onMarketClick();
			}
		});

		shrinkTitleLayout.setOnClickListener(new OnClickListener() {	//缩小时展开；展开时切换摘要的展开状态
			@Override
			public void onClick(View v) {
				// In the expanded state a click only flips expanded, for title-and-summary items
				// without an image; for any other item the click changes nothing.
				if(!expandedState){	
					showExpandState();
				}else{
					if("1".equals(displayType)){
						if(!hasImage){	
							if(expanded){
								expanded = false;
								showExpandState();							
							}else{
								expanded = true;
								showExpandState();								
							}
						}
					}
				}
			}
		});

		expandLayout.setOnClickListener(new OnClickListener() {	//点击广告条
			@Override
			public void onClick(View v) {
				onMarketClick();							
			}
		});
	}

	//读取数据库公告信息
	final void loadAdvertises(){
		// Keeps the queried records so markCurrentAsRead can later update the matching entry.
		readRecords = ReadRecordStore.getInstance(context).query("is_read", 0, "date");
		// Walks the records from last to first, converts each to an AdvertiseItem, skips any whose
		// uesUrl is already listed, and then sorts the whole list by AdvertiseItem's natural
		// ordering.
		for(int i = readRecords.size() - 1; i >= 0; i--){
			GexinItem os = (GexinItem)readRecords.get(i);
			AdvertiseItem op = new AdvertiseItem();
			op.setContentId(os.contentId);
			op.setMsgId(os.msgId);
			op.setRecommendType(os.recommendType);
			op.setTitle(os.title);
			op.setSummary(os.summary);
			op.setImageUrl(os.imageUrl);
			op.setUesUrl(os.uesUrl);
			// Records loaded here are unread, so they are marked 0 and markCurrentAsRead persists
			// their read state.
			op.setReadState(0);//0：未读 -1：已读
			op.setFallbackImageUrl(os.fallbackImageUrl);
			op.setDisplayType(os.displayType);
			if(!isDuplicate(advView, op)){
				advView.add(op);
			}
		}
		Collections.sort(advView);
	}

	/**
	 * Despite the local name, duplicates are matched on uesUrl, so two messages with different
	 * msgIds but the same url count as one.
	 */
	private boolean isDuplicate(ArrayList advView, AdvertiseItem item) {
		final String newMsgID = item.getUesUrl();
        for (AdvertiseItem subItem: (ArrayList<AdvertiseItem>) advView) {
            if (subItem.getUesUrl().equals(newMsgID)) {
                return true;
            }
        }
        return false;
	}

	final void reloadReadRecords(){
		readRecords = ReadRecordStore.getInstance(context).query("is_read", 0, "date");
	}

	private void applyParsedList(ResponseData decryptResponse) {
		if(decryptResponse != null){
			if(advView != null){		
				// Replaces the shared list with the parser result; the null check on advView only
				// guards the assignment, not the contents.
				AdvertiseListParser parser = new AdvertiseListParser(decryptResponse);
				advView = parser.parse();
			}				
		}
	}

	private void reportEvent(String lable, String step) {
		AnalyticsTracker.getInstance().trackEvent(context, lable, step);
	}

	//标记已读
	private void markCurrentAsRead(){
		// The record is marked read only when its state is 0, which holds for unread items loaded
		// from the store or added through addRecordAsNext. The detail screen opens either way.
		if(advView != null && !advView.isEmpty()){
			// Uses currentIndex rather than position. Both match after switchToNext and
			// refreshView2.
			String messageId = ((AdvertiseItem) advView.get(currentIndex)).getMsgId();
			if(((AdvertiseItem) advView.get(currentIndex)).getReadState() == 0){
				// Updates only the first record whose msgId matches, then stops.
				for(int j = 0; j < readRecords.size(); j++){
					GexinItem os = (GexinItem) readRecords.get(j);
					if(os.msgId.equals(messageId)){
						os.isRead = "1";
						ReadRecordStore.getInstance(context).update(os);	
						break;
					}
				}
			}
			openDetail((AdvertiseItem) advView.get(currentIndex));
		}
	}

	//从第一条开始重新显示
	public void refreshView2(){
		if(advView != null && !advView.isEmpty()){
			position = 0;
			currentIndex = 0;
			Logger.debug("xr", "[LocalAdvertiseView] refreshView()");
			showCurrent();
		}
	}

	private void reAuthAndRetry(Message msg) {	
		Logger.debug("xr", "[LocalAdvertiseView] reAuthAndTryAgain");
		if(!ErrorDialogManager.dismissDialogsIfNeeded(context)){
			// Session error handling starts only when dismissDialogsIfNeeded returns false; the
			// message's arg1 is passed as text, and LocalAdvertiseResendCallback gets this view.
			new ErrorDialogManager(context).handleSessionError(true, String.valueOf(msg.arg1), new LocalAdvertiseResendCallback(this));
		} 
	}

	final String resolveCurrentUrl() {
		// currentUrl is the picture url that showCurrent last requested, with "" passed as the
		// default.
		return HttpUtils.getConfigValue(currentUrl, "");
	}

	//将新公告插入为下一条
	private void addRecordAsNext(GexinItem record) {
		AdvertiseItem newOp = new AdvertiseItem();
		newOp.setContentId(record.contentId);
		newOp.setMsgId(record.msgId);
		newOp.setRecommendType(record.recommendType);
		newOp.setTitle(record.title);
		newOp.setSummary(record.summary);
		newOp.setImageUrl(record.imageUrl);
		newOp.setUesUrl(record.uesUrl);
		newOp.setReadState(0);//0：未读 -1：已读
		newOp.setFallbackImageUrl(record.fallbackImageUrl);
		newOp.setDisplayType(record.displayType);
		// The new item goes right after the current one so the next switchToNext shows it, e.g.
		// size 3, currentIndex 1 inserts at 2; when currentIndex is the last index it is appended.
		// Items whose uesUrl is already present are skipped.
		if(advView != null && !isDuplicate(advView, newOp)){
			if(currentIndex < advView.size() - 1){
				advView.add(currentIndex + 1, newOp);
			}else{
				advView.add(newOp);
			}
		}
	}

	//接收公告更新的广播
	BroadcastReceiver refreshReceiver = new LocalAdvertiseUpdateReceiver(this);

	public void release(){
		if(refreshReceiver != null){
			// Nulling the field makes a second release call skip unregisterReceiver, which throws
			// for a receiver that is not registered.
			context.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if(imageLoader != null){
			imageLoader.release();
			imageLoader = null;
		}
	}

	private Bitmap loadAdvPicture(String url) {	
		Bitmap banner = null;
		try {
			// Screens narrower than 480 px decode with 2 as the second argument instead of 1.
			if(screenWidth < 480){
				banner = BitmapUtil.decodeFile(url, 2, true, true);
			}else{
				banner = BitmapUtil.decodeFile(url, 1, true, true);
			}				
		}catch (OutOfMemoryError e) {
			Logger.error("xr", "[LocalAdvertiseView] getAdvPicture OutOfMemoryError");
			return banner = null;
		}	
		if (banner != null){	
			return banner;
		}else{
			return banner = null;
		}
	}

	public void openDetail(AdvertiseItem item){
		// The presenter reports to this view's handler; when item is null nothing is sent.
		ContentOpenPresenter openOrDownload = new ContentOpenPresenter(context, this.handler);
		if (item != null) {
			String recommendMsgId = item.getMsgId();
			String contentType = item.getContentType();
			String recommendType = item.getRecommendType();
			String contentId = item.getContentId();
			String uesUrl = item.getUesUrl();
			Bundle extra = new Bundle();
			extra.putString("recommendMsgId", recommendMsgId);
			extra.putString("recommendType", recommendType);
			extra.putString("contentType", contentType);
			// contentId and uesUrl are put in the bundle only when non-null, so the receiver sees
			// them as absent rather than null.
			if(contentId != null)
				extra.putString("contentId", contentId);
			if(uesUrl != null)
				extra.putString("uesUrl", uesUrl);
			openOrDownload.sendRequest(extra);
		}
	}

	private Handler handler = new LocalAdvertiseHandler(this);

	public void switchToNext(){
		// Does nothing until autoSwitch is set. The index wraps around, e.g. size 3: currentIndex
		// 2 becomes 3, then resets to 0.
		if(autoSwitch && advView != null && !advView.isEmpty()){
			Logger.debug("xr", "[LocalAdvertiseView] switchContent()");
			currentIndex++;
			if(currentIndex >= advView.size()){				
				currentIndex = 0;					
			}
			position = currentIndex;
			showCurrent();
		}
	}

	private void showCurrent() {
		hasImage = false;
		expanded = false;
		// Precondition: advView is non-empty and position is a valid index; both callers check the
		// first.
		AdvertiseItem msg = (AdvertiseItem) advView.get(position);	

		primaryUrl = msg.getImageUrl();
		fallbackUrl = msg.getFallbackImageUrl();
		displayType = msg.getDisplayType();
		jumpUrl = msg.getUesUrl();

		updateExpandHeight();

		Bundle extra = new Bundle();
		if (primaryUrl != null && !"".equals(primaryUrl)) {
			// Only the primary url sets hasImage; a fallback picture is still downloaded but the
			// item keeps the text layout.
			hasImage = true;
			currentUrl = primaryUrl;
			extra.putString("url", primaryUrl);
			imageLoader.sendRequestWithBundle(extra);
		} else if (fallbackUrl != null && !"".equals(fallbackUrl)) {
			currentUrl = fallbackUrl;
			extra.putString("url", fallbackUrl);
			imageLoader.sendRequestWithBundle(extra);
		}

		// A displayType other than "0" or "1" calls neither show method, so visibility and height
		// stay as they were.
		if("0".equals(displayType)){
			showShrinkState();
		}else if("1".equals(displayType)){
			if(!hasImage){	
				showExpandState();						
			}else{
				showShrinkState();
			}
		}
	}

	private void updateExpandHeight() {
		if(advView == null || advView.size() == 0){
			return;
		}
		titleText = ((AdvertiseItem) advView.get(position)).getTitle();
		summaryText = ((AdvertiseItem) advView.get(position)).getSummary();

		int rows = 1;
		// Row count is the ceiling of length / charsPerLine, e.g. 100 chars at 48 per line: 100 %
		// 48 = 4, so 100 / 48 + 1 = 3 rows. An empty summary gives 0 rows and falls to the
		// default.
		if((summaryText.length() % charsPerLine) == 0){
			rows = summaryText.length() / charsPerLine;
		}else{
			rows = summaryText.length() / charsPerLine + 1;
		}

		switch (rows) {
		case 1:
			expandSummaryHeight = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height1);
			break;
		case 2:
			expandSummaryHeight = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height2);
			break;
		case 3:
			expandSummaryHeight = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height3);
			break;
		default:
			// Four or more rows are capped at the three-row height.
			expandSummaryHeight = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height3);
		break;
		}
	}

	public void showShrinkState(){	
		expandedState = false;	
		// Changes the existing LayoutParams in place; requestLayout below makes the new height
		// take effect.
		this.getLayoutParams().height = shrinkHeight;
		shrinkTitle.setText(titleText);

		arrowhead.setImageDrawable(getResources().getDrawable(R.drawable.down_arrowhead));

		shrinkTitle.setVisibility(View.VISIBLE);
		expandLayout.setVisibility(View.GONE);

		this.requestLayout();
		this.setVisibility(View.VISIBLE);
	}	

	public void showExpandState(){
		expandedState = true;
		// Items with an image use the fixed expanded height and show only the activity image,
		// leaving out the text views and cover.
		if(hasImage){
			this.getLayoutParams().height = expandHeight;
			expandLayout.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height);
			expandBookCover.setVisibility(View.GONE);
			expandBookTitle.setVisibility(View.GONE);
			expandBookSummary.setVisibility(View.GONE);
			expandActivityImage.setVisibility(View.VISIBLE);
		}else{	
			expandBookTitle.setText(titleText);
			expandBookSummary.setText(summaryText);

			expandBookTitle.setVisibility(View.VISIBLE);
			expandBookSummary.setVisibility(View.VISIBLE);
			expandActivityImage.setVisibility(View.GONE);

			if(expanded){
				this.getLayoutParams().height = expandHeight;
				expandLayout.getLayoutParams().height = (int) this.getResources().getDimension(R.dimen.advertiseView_expand_relativeLayout_height);
				expandBookCover.setVisibility(View.VISIBLE);
			}else{
				// The collapsed text variant is sized to the summary row count through
				// getTotalExpandedHeight.
				this.getLayoutParams().height = getTotalExpandedHeight();
				expandLayout.getLayoutParams().height = expandSummaryHeight;
				expandBookCover.setVisibility(View.GONE);
			}
		}

		shrinkTitle.setVisibility(View.GONE);
		arrowhead.setImageDrawable(getResources().getDrawable(R.drawable.up_arrowhead));

		expandLayout.setVisibility(View.VISIBLE);

		this.requestLayout();
		this.setVisibility(View.VISIBLE);
	}

	//清空公告列表并重置当前位置
	public static void clearAll() {
		// Static, so it empties the list shared by all instances; currentIndex is reset, but each
		// instance's position is not.
		if(advView != null && !advView.isEmpty()){
			advView.clear();
		}

		currentIndex = 0;
	}

	//点击打开公告详情
	final void onMarketClick(){
		reportEvent("bs_market_click", "");
		// The detail screen is started first; markCurrentAsRead then updates the store and also
		// sends an openDetail request for the current item.
		Intent intent = new Intent(context, SMS_wakeup.class);
		intent.putExtra("jump_detailed_information", true);
		intent.putExtra("URL", jumpUrl);
		context.startActivity(intent);
		markCurrentAsRead();
	}

	public int getShrinkHeight(){
		return shrinkHeight;
	}
	public int getExpandHeight(){
		return expandHeight;
	}	
	public int getTotalExpandedHeight(){
		// Sum of the summary area, the title bar and the dotted divider.
		return expandSummaryHeight + shrinkHeight + (int) this.getResources().getDimension(R.dimen.advertiseView_dotted_line_height);
	}
	public boolean isExpanded() {
		return expanded;
	}
	public boolean hasImageContent() {
		return hasImage;
	}

	//供消息处理器和广播接收器调用的私有方法入口
	static Bitmap accessLoadAdvPicture(LocalAdvertiseView view, String url) {
		return view.loadAdvPicture(url);
	}

	static void accessReAuthAndRetry(LocalAdvertiseView view, Message msg) {
		view.reAuthAndRetry(msg);
	}

	static void accessAddRecordAsNext(LocalAdvertiseView view, GexinItem record) {
		view.addRecordAsNext(record);
	}

	static void accessApplyParsedList(LocalAdvertiseView view, ResponseData decryptResponse) {
		view.applyParsedList(decryptResponse);
	}
}
