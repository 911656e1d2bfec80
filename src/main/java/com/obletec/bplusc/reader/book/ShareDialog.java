/*
 * Shows a dialog of share targets and turns the chosen one into an action. The constructors only
 * copy book and share details into fields. onCreate inflates the layout at a width based on the
 * screen, gives each row its own click listener holding this dialog plus one shared press-feedback
 * listener, and hides the fourth row when shareType is "7". shareBySms packs the fields into an
 * Intent for ShareSMSActivity, together with share text built from the quote, book name, shareType
 * and sourceType.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

public class ShareDialog extends AlertDialog
{
    /**
     * Package-private, because the click listeners read it for toasts and to find a hosting
     * BookReader.
     */
    Context   context;
    private ImageView sinaImage;
    private LinearLayout sinaLayout;
    private ImageView wxImage;
    private ImageView crowdImage;
    private LinearLayout wxLayout;
    private LinearLayout crowdLayout;
    private LinearLayout recommLayout;
    private LinearLayout qrLayout;

    private String quoteText;
    private String bookName;
    private String authorName;
    private String sourceName;
    
    private String shareType;
    private String contentId;
    private String chapterId;
    private String tag;
    private String bookType;
    private String bookStatus;
    private String bookPrice;
    private String sourceType;
    private String shareLink;
    private String coverUrl;
    private String extraInfo;
    private String wxAppId;
    private String shareUrl;
    
    private final String wxAppIdKey = "wx_app_id";
    /**
     * Set true by both constructors; onCreate wires the recommend row only while this is true.
     */
    private boolean recommendEnabled = true ;

    /**
     * One instance serves every row, since it keeps no per-row state.
     */
    View.OnTouchListener touchListener = new ShareButtonTouchListener(this);
    
    /**
     * This form takes a tag and leaves sourceName and shareLink null.
     */
    public ShareDialog(Context context, String quote,String bookName, String authorName ,
            String shareType,String contentId, String chapterId, String tag, String bookType, String bookStatus, String bookPrice, String sourceType, String coverUrl, String extraInfo) {
    	super(context, R.style.sharePop);
    	this.context = context;
    	this.quoteText = quote;
    	this.bookName = bookName;
    	this.authorName = authorName;
    	this.shareType = shareType;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.tag = tag;
        this.bookType = bookType;
        this.bookStatus = bookStatus;
        this.bookPrice = bookPrice;
        this.sourceType = sourceType;
        this.coverUrl = coverUrl;
        this.extraInfo = extraInfo;
        recommendEnabled = true;
    }
    
    /**
     * This form takes sourceName and shareLink and leaves tag null.
     */
    public ShareDialog(Context context, String quote, String bookName, String authorName ,
            String sourceName, String shareType,String contentId, String chapterId, String bookType, String bookStatus, String bookPrice, String sourceType, String shareLink, String coverUrl, String extraInfo) {
        super(context, R.style.sharePop);
        this.context = context;
        this.quoteText = quote;
        this.bookName = bookName;
        this.authorName = authorName;
        this.sourceName = sourceName;
        this.shareType = shareType;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.bookType = bookType;
        this.bookStatus = bookStatus;
        this.bookPrice = bookPrice;
        this.sourceType = sourceType;
        this.coverUrl = coverUrl;
        this.shareLink = shareLink;
        this.extraInfo = extraInfo; 
        recommendEnabled = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The dialog is 80 px narrower than the screen from 720 px up, and 60 px narrower below
        // that: 1080 gives 1000, 720 gives 640, and 480 gives 420.
        DisplayMetrics dp = context.getResources().getDisplayMetrics();
        int width = dp.widthPixels;
        if (width >= 720) {
            width = width - 80;
        } else {
            width = width - 60;
        }
        // Inflated without a parent, so the width and wrap-content height come only from the
        // params passed to setContentView.
        View smsDialog = LayoutInflater.from(getContext()).inflate(R.layout.share_list_dialog, null);
        
        setContentView(smsDialog, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        ImageButton btnCancel = (ImageButton)smsDialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new ShareCancelClickListener(this));
        
        ImageView line1 = (ImageView)this.findViewById(R.id.line_1);
        ViewGroup.LayoutParams params = line1.getLayoutParams();
        // The divider line_1 is forced to 2 px high.
        params.height = 2;
        line1.setLayoutParams(params);
        
        // Looks up the icon views and reads the app id from manifest metadata before the rows are
        // wired.
        initViews();
        
       wxLayout = (LinearLayout) this.findViewById(R.id.share_to_wx);
       wxLayout.setOnClickListener(new ShareWxClickListener(this));
        
        wxLayout.setOnTouchListener(touchListener);
        
       crowdLayout = (LinearLayout) this.findViewById(R.id.share_to_crowd);
       crowdLayout.setOnClickListener(new ShareCrowdClickListener(this));
       
       crowdLayout.setOnTouchListener(touchListener);
        
        if (recommendEnabled) {
        	recommLayout = (LinearLayout) this.findViewById(R.id.recomm_to_friend);
            recommLayout.setOnClickListener(new RecommendClickListener(this));
            recommLayout.setOnTouchListener(touchListener);
        }
        
        sinaLayout = (LinearLayout) this.findViewById(R.id.share_sina_layout);
        sinaLayout.setOnClickListener(new SinaClickListener(this));
        sinaLayout.setOnTouchListener(touchListener);
        
        LinearLayout ll = (LinearLayout)this.findViewById(R.id.share_list_fourth_raw);
        qrLayout = (LinearLayout)this.findViewById(R.id.share_qr_layout);
        
        // shareType must be non-null here, because equals is called on it directly.
        if (shareType.equals("7"))
        {
            ll.setVisibility(View.GONE);
        }
        
        qrLayout.setOnClickListener(new ShareQrClickListener(this));
        
        qrLayout.setOnTouchListener(touchListener);
    }
		
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// onFocusGained runs on gaining focus, before the superclass handles the change.
		if(hasFocus)
		{
			onFocusGained();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initViews()
    {
        sinaImage  = (ImageView)findViewById(R.id.sina_icon);
        wxImage = (ImageView)findViewById(R.id.share_to_wx_image);
        crowdImage = (ImageView)findViewById(R.id.share_to_crowd_image);
        wxAppId = readWxAppId();

    }
	
	private void onFocusGained()
	{
	}
 
    final void shareToSina()
    {
        return;
    }
	

    final void shareBySms() 
    {    	
    	// Every book field is passed as an extra, nulls included, so ShareSMSActivity receives the
    	// same keys on every path.
    	Intent intent = new Intent(context, ShareSMSActivity.class);

    	intent.putExtra("contentID", contentId);
    	intent.putExtra("chapterID", chapterId);
    	intent.putExtra(BookColumns.BOOK_NAME, bookName);
    	intent.putExtra(BookColumns.AUTHOR_NAME, authorName);
        intent.putExtra(BookColumns.SHARE_TYPE, shareType);
        intent.putExtra(BookColumns.BOOK_TYPE, bookType);
        intent.putExtra(BookColumns.BOOK_STATUS, bookStatus);
        intent.putExtra(BookColumns.BOOK_PRICE, bookPrice);
        intent.putExtra(BookColumns.SOURCE_TYPE, sourceType);
        intent.putExtra(BookColumns.COVER_URL, coverUrl);
        intent.putExtra(BookColumns.EXTRA_INFO, extraInfo);
        
    	String content;
    	
        // When there is no quote, the text is a default: the app text when bookName is null,
        // otherwise the listen or book template filled in with bookName.
        if(quoteText == null)
        {
            if(bookName == null)
            {
                content = context.getString(R.string.share_sms_default_from_app);
            }
            else
            {
                // 来源类型为"5"时使用听书的默认分享文案
                boolean isListenFromChapterList = !StringUtils.isEmpty(sourceType) && sourceType.equalsIgnoreCase("5");
                if(isListenFromChapterList)
                {
                    content = context.getString(R.string.share_sms_default_from_listen);
                }
                else
                {
                    content = context.getString(R.string.share_sms_default_from_book);
                }
                
                content = String.format(content, bookName);
            }
            intent.putExtra(BookColumns.SHARE_CONTENT, content);
        }
        else if(shareType != null && shareType.equalsIgnoreCase("7") && bookName != null)
        {
            // With a quote, shareType "7" and a book name, the quote is trimmed so that quote plus
            // book text stays within 38 chars. Example: a 30-char book text leaves 8, so a 20-char
            // quote keeps its first 8 chars, and the added quote marks make 40 in all. If the book
            // text reaches 38, the quote is dropped.
            String formatString = context.getString(R.string.share_sms_content);
            content = String.format(formatString, bookName);
            
            int maxQuoteLength = 38;
            
            maxQuoteLength -= content.length();
            
            if(quoteText.length() > maxQuoteLength)
            {
                if(maxQuoteLength > 0)
                {
                    // This overwrites the quoteText field, so a later call on the same dialog
                    // starts from the trimmed quote.
                    quoteText = quoteText.substring(0, maxQuoteLength);
                }
                else
                {
                    quoteText = "";
                }
            }
            
            if(quoteText.length() > 0)
            {
                content = "\u201c" + quoteText + "\u201d" + content;
            }
            
        	intent.putExtra(BookColumns.SHARE_CONTENT, content);
        }
        else
        {
        	 // Any other quote is sent as is, with no length limit.
        	 intent.putExtra(BookColumns.SHARE_CONTENT, quoteText);
        }
    	
    	context.startActivity(intent);
    	
    }
    
    public void setShareUrl(String url) {
        shareUrl = url;
    }

    /**
     * Reads the wx_app_id string from the app's manifest metadata. It returns "" when there is no
     * metadata block or the package lookup fails, and null when the block lacks that key.
     */
    private String readWxAppId()
    {
        String wxAppId = "";
        try
        {
            String pkn = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkn, PackageManager.GET_META_DATA);
            if(applicationInfo.metaData != null)
            {
                
                wxAppId = applicationInfo.metaData.getString(wxAppIdKey);
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return wxAppId;
    }
}
