/*
 * Shows a bookshelf header entry in one of two forms: a member layout with a monthly name and book
 * name, or a nonmember layout with an info text. Both forms are filled from the MemberVipPresenter
 * singleton. Construction registers a broadcast receiver that holds this view and release
 * unregisters it, so release must run when the header is discarded. The entry starts hidden after
 * inflation, and showMemberLayout, showNonmemberLayout and hideAll then choose which layout shows
 * and whether the entry is visible at all. Clicks and touches on either layout go to listener
 * objects that are given this view.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.parser.MemberVipPresenter;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class BookshelfHeaderMemberEntry extends RelativeLayout {
    private LinearLayout memberLayout;
    private TextView memberMonthName;
    private TextView memberMonthBookName;
    private LinearLayout nonmemberLayout;
    private TextView nonmemberInfo;
    View clickView;
    MemberVipPresenter presenter;
    /**
     * Starts with the default set in init. Either show method replaces it with any non-empty URL
     * the presenter supplies, and the new value persists across calls.
     */
    String url = "";
    
    BroadcastReceiver receiver;
    
    Context context;
    /**
     * Hold the last non-empty texts from the presenter. An empty presenter value on a later call
     * leaves the previous text in place.
     */
    private String memberMonthNameText = "";
    private String memberMonthBookNameText = "";
    private String nonmemberInfoText = "";
    
    public BookshelfHeaderMemberEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BookshelfHeaderMemberEntry(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Runs from both constructors, before inflation has finished, so it touches no child views.
     */
    private void init() {
        receiver = new BookshelfHeaderMemberReceiver(this);
        enableHardwareLayer();
        IntentFilter filter = new IntentFilter("action_local_member_updatecom.norvovik.client");
        if (receiver != null)
            context.registerReceiver(receiver, filter);
        presenter = MemberVipPresenter.getInstance();
        url = "http://wap.reader.example/rbc/p/huiyuan.jsp";
        nonmemberInfoText = getResources().getString(R.string.bookshelf_header_nonmember_month_info);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        memberLayout = (LinearLayout)findViewById(R.id.bookshelf_header_member_layout);
        memberMonthName = (TextView)findViewById(R.id.bookshelf_header_member_month_name);
        memberMonthBookName = (TextView)findViewById(R.id.bookshelf_header_member_month_book_name);
        nonmemberLayout = (LinearLayout)findViewById(R.id.bookshelf_header_nonmember_layout);
        nonmemberInfo = (TextView)findViewById(R.id.bookshelf_header_nonmember_info);
        
        memberLayout.setOnClickListener(clickListener);
        memberLayout.setOnTouchListener(touchListener);

        nonmemberLayout.setOnClickListener(clickListener);
        nonmemberLayout.setOnTouchListener(touchListener);

        clickView = findViewById(R.id.click_view);
        // The entry stays hidden until a show method makes it visible.
        setVisibility(GONE);
    }

    /**
     * setLayerType exists only from API level 11 on, hence the version check. The call selects a
     * software layer.
     */
    private void enableHardwareLayer() {
        if(Build.VERSION.SDK_INT >= 11)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }


    
    /**
     * Field initializers run before the constructor body, so both listeners exist before init and
     * onFinishInflate use them.
     */
    private OnClickListener clickListener = new MemberEntryClickListener(this);
    
    private OnTouchListener touchListener = new MemberEntryTouchListener(this);
    
    final void hideAll() {
        memberLayout.setVisibility(View.GONE);
        nonmemberLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
    
    /**
     * Each presenter value is taken only when non-empty. The member layout is then shown only if
     * the URL, the name and the book name are all non-empty; otherwise visibility stays as it was,
     * which right after inflation means hidden.
     */
    final void showMemberLayout() {
        String vipUserMonthUrl = presenter.memberMonthUrl;
        String vipUserMonthName = presenter.memberMonthName;
        String vipUserMonthBookName = presenter.memberMonthBookName;
        
        Logger.debug("xr", "[BookshelfHeaderMemberEntry] showMemberLayout mVipUserMonthUrl = " + vipUserMonthUrl);
        Logger.debug("xr", "[BookshelfHeaderMemberEntry] showMemberLayout mVipUserMonthName = " + vipUserMonthName);
        Logger.debug("xr", "[BookshelfHeaderMemberEntry] showMemberLayout mVipUserMonthBookName = " + vipUserMonthBookName);
        
        if (vipUserMonthUrl != null && (!"".equals(vipUserMonthUrl)))
            url = vipUserMonthUrl;
        if (vipUserMonthName != null && (!"".equals(vipUserMonthName))) {
            memberMonthNameText = vipUserMonthName;
            memberMonthName.setText(memberMonthNameText);
        }
        if (vipUserMonthBookName != null && (!"".equals(vipUserMonthBookName))) {
            memberMonthBookNameText = vipUserMonthBookName;
            memberMonthBookName.setText(memberMonthBookNameText);
        }

        if (!("".equals(url)) 
                && (!"".equals(memberMonthNameText)) && (!"".equals(memberMonthBookNameText))) {

            memberLayout.setVisibility(View.VISIBLE);
            nonmemberLayout.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Unlike the member form, this always shows. An empty presenter info keeps the previous text,
     * which starts as the string resource loaded in init.
     */
    final void showNonmemberLayout() {
        String userMonthUrl = presenter.nonmemberMonthUrl;
        String userMonthInfo = presenter.nonmemberMonthInfo;
        
        Logger.debug("xr", "[BookshelfHeaderMemberEntry] showNonmemberLayout mUserMonthUrl = " + userMonthUrl);
        Logger.debug("xr", "[BookshelfHeaderMemberEntry] showNonmemberLayout mUserMonthInfo = " + userMonthInfo);
        
        if (userMonthUrl != null && (!"".equals(userMonthUrl)))
            url = userMonthUrl;
        if (userMonthInfo != null && (!"".equals(userMonthInfo)))
            nonmemberInfoText = userMonthInfo;
        nonmemberInfo.setText(nonmemberInfoText);
        
        memberLayout.setVisibility(View.GONE);
        nonmemberLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Afterwards presenter is null, so the show methods must not run again. Setting receiver to
     * null makes a second call skip unregistering; Android throws when unregistering a receiver
     * twice.
     */
    public void release(){
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        
        presenter = null;
    }
}
