/*
 * Builds the main screen's bottom bar of four tabs of equal width (bookshelf, bookstore, find,
 * personal) and keeps their look in step with the focused tag. selectTab is the entry point: it
 * stores the page name, fills the parallel resource lists in initTabData and picks the focus.
 * buildTabs then inflates one item per tag, records its icon and title views, places the personal
 * tab's badge and calls setCurrentTab to paint the focus. Each item's clickable layout carries its
 * tag and the shared tabClickListener. release nulls the lists, so it has to be the last call made
 * on the view.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.parser.MemberVipPresenter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页面底部导航条
 * 
 */
public class MainPageBottomNavigationView extends LinearLayout implements FocusTabHolder {

    public boolean hasNewContent;

    /**
     * Activity page file name
     */
    private String pageName;

    /**
     * Current focused tab
     */
    String focusTab;

    /**
     * Callback action for main screen navigation and hint
     */
    MainScreenListener navListener;

    /**
     * Badge that hideDiscoveryHint hides the first time the find tab gets focus, recording in
     * AppSettings that it has been shown.
     */
    private ImageView discoveryHint;
    
    /**
     * Badge on the personal tab, found during buildTabs; it stays null until then, which the show
     * and hide methods check for.
     */
    private ImageView personalNewHint;

    /**
     * Parallel lists: index i in normalIcons, titleResIds, selectedIcons and tags describes tab i,
     * in the order initTabData adds them.
     */
    private ArrayList normalIcons = new ArrayList();

    private ArrayList titleResIds = new ArrayList();

    private ArrayList selectedIcons = new ArrayList();

    private ArrayList tags = new ArrayList();

    /**
     * Filled by buildTabs in tag order, so setCurrentTab can index them the same way as tags.
     */
    private ArrayList iconViews = new ArrayList();

    private ArrayList titleViews = new ArrayList();

    private HashMap iconById = new HashMap();

    private HashMap titleById = new HashMap();

    private Context context;

    /**
     * Loop scratch shared by buildTabs and setCurrentTab; after either one runs, it points to the
     * last tab's icon.
     */
    private ImageView currentIcon;

    private LayoutInflater inflater;

    private View currentItem;

    private String sourcePage;

    private String sourceTag;

    /**
     * 底部导航按钮点击处理
     */
    private OnClickListener tabClickListener = new MainPageTabClickListener(this);

    public MainPageBottomNavigationView(Context context) {
        super(context);
        this.context = context;
    }
    public MainPageBottomNavigationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }
    
    /**
     * 初始化底部菜单显示项
     */
    private void initTabData() {
        // Clearing first makes repeat calls from selectTab rebuild the four entries instead of
        // adding to them. The four groups below must keep the same order, since index i in each
        // list describes the same tab.
        normalIcons.clear();
        titleResIds.clear();
        selectedIcons.clear();
        tags.clear();
        iconById.clear();
        titleById.clear();
        //正常状态图标
        normalIcons.add(R.drawable.bottombar_bookshelf_button_default);
        normalIcons.add(R.drawable.bottombar_bookstore_button_default);
        normalIcons.add(R.drawable.bottombar_findpage_button_default);
        normalIcons.add(R.drawable.bottombar_personpage_button_default);
        //选中状态图标
        selectedIcons.add(R.drawable.bottombar_bookshelf_button_click);
        selectedIcons.add(R.drawable.bottombar_bookstore_button_click);
	    selectedIcons.add(R.drawable.bottombar_findpage_button_click);
	    selectedIcons.add(R.drawable.bottombar_personpage_button_click);
        //标签名称文本
        titleResIds.add(R.string.bottom_navigation_bookshelf_text);
        titleResIds.add(R.string.bottom_navigation_bookstore_text);
        titleResIds.add(R.string.bottom_navigation_findpage_text);
        titleResIds.add(R.string.bottom_navigation_personpage_text);
        //页面判断参数
        tags.add("TAB_TAG_BOOKSHELF");
        tags.add("TAB_TAG_BOOKSTORE");
        tags.add("TAB_TAG_FIND");
        tags.add("TAB_TAG_PERSONAL");
        
    }
    /**
     * 加载底部导航栏
     */
    private void buildTabs() {
        // Drops the views of any earlier build, so repeat selectTab calls do not stack a second
        // set of tabs.
        iconViews.clear();
        titleViews.clear();
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        // get layout inflater system service
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = tags.size();
        /**
         * Build the bottom navigation view dynamically via xml
         */
        for (int index = 0; index < count; index++) {
            // inflate layout
            currentItem = inflater.inflate(R.layout.bottom_navigation_item,null);
            // find the views inside the layout
            currentItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
            // Each item gets weight 1.0 in the LayoutParams set just above, so the tabs split the
            // bar's width evenly. The tag is set on the clickable layout, so the click listener
            // receives a view tagged with its tab.
            LinearLayout layout = (LinearLayout) currentItem.findViewById(R.id.bottom_navigation_layout);
            layout.setTag(tags.get(index));
            layout.setWeightSum(4.0f);
            currentIcon = (ImageView) currentItem.findViewById(R.id.bottom_navigation_item_imageview);
            currentIcon.setTag(tags.get(index));
            layout.setOnClickListener(tabClickListener);
            TextView currentTitle = (TextView) currentItem.findViewById(R.id.bottom_navigation_item_text);
            currentTitle.setTag(tags.get(index));
            iconViews.add(currentIcon);
            titleViews.add(currentTitle);
            // Only the personal tab gets a badge. Its left margin is widthPixels/8 (integer
            // division, half the width of one of four equal tabs) plus half the icon size minus
            // discovery_hint_right. For example, a 1080 px screen, a 48 px icon and a 10 px offset
            // give 135 + 24 - 10 = 149. The top margin adds a sixth of the icon size to the bar's
            // top margin and subtracts discovery_hint_top.
            if(((String)tags.get(index)).equalsIgnoreCase("TAB_TAG_PERSONAL")){
                //计算显示提示信息的区域参数 坐标以及区域大小
                int discoveryMaginLeft = (int) (context.getResources().getDisplayMetrics().widthPixels/8 + context.getResources().getDimension(R.dimen.bottom_navigation_img_size)/2 - context.getResources().getDimension(R.dimen.discovery_hint_right)); 
                int discoveryMaginTop = (int) (context.getResources().getDimension(R.dimen.bottom_navigation_margin_top) + context.getResources().getDimension(R.dimen.bottom_navigation_img_size)/6 - context.getResources().getDimension(R.dimen.discovery_hint_top));
                //取得提示信息的布局，位置
                personalNewHint = (ImageView) currentItem.findViewById(R.id.bottom_navigaton_item_new_hint);
                RelativeLayout.LayoutParams mesParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                mesParams.setMargins(discoveryMaginLeft, discoveryMaginTop, 0, 0);
                personalNewHint.setLayoutParams(mesParams);
                // Any value other than the exact string "true" hides the badge, and so does a null
                // instance; a null flag also fails the last test.
                if (MemberVipPresenter.getInstance() == null || "".equals(MemberVipPresenter.getInstance().newHintFlag) || !"true".equals(MemberVipPresenter.getInstance().newHintFlag)) {
                    // 隐藏新手提示
                    hidePersonalHint();
                }else {
                    // 显示新手提示
                    showPersonalHint();
                }
            }
            
            // add the box to the bottom navigation view
            addView(currentItem);
        }
        // Paints the focus only after every item exists, because setCurrentTab indexes iconViews
        // and titleViews.
        setCurrentTab(focusTab);
    }
    
    /**
     * 设置焦点
     * 
     * @param currentTag
     */
    public void setCurrentTab(String currentTag) {
        // Repaints every tab. The match, ignoring case, gets its selected icon and
        // booklist_title_click_color and becomes focusTab. The others get the normal icon,
        // bottombar_text_color and no icon background. A tag that matches none leaves focusTab
        // unchanged and draws every tab normal. currentTag must not be null, because it is
        // dereferenced after the loop.
        int tabCount = tags.size();
        for (int index = 0; index < tabCount; index++) {
            currentIcon = (ImageView) iconViews.get(index);
            TextView currentTitle = (TextView) titleViews.get(index);
            if (((String) tags.get(index)).equalsIgnoreCase(currentTag)) {
                currentIcon.setImageDrawable(ColorUtil.getDrawable(((Integer) selectedIcons.get(index)).intValue()));
                currentTitle.setText(((Integer) titleResIds.get(index)).intValue());
                currentTitle.setTextColor(ColorUtil.getColor(R.color.booklist_title_click_color));
                focusTab = currentTag;
            } else {
                currentIcon.setImageDrawable(ColorUtil.getDrawable(((Integer) normalIcons.get(index)).intValue()));
                currentTitle.setText(((Integer) titleResIds.get(index)).intValue());
                currentTitle.setTextColor(ColorUtil.getColor(R.color.bottombar_text_color));
                currentIcon.setBackgroundDrawable(null);
            }

        }
        // Focusing the find tab is what hides the discovery badge and saves that it has been seen.
        if (currentTag.equalsIgnoreCase("TAB_TAG_FIND")) {
            hideDiscoveryHint();
        }
    }
    
    /**
     * Clears and nulls the lists and drops the context and the string state. After this,
     * initTabData and setCurrentTab would dereference null lists, so no other call may follow.
     */
    public void release() {
        if (normalIcons != null) {
            normalIcons.clear();
            normalIcons = null;
        }
        if (selectedIcons != null) {
            selectedIcons.clear();
            selectedIcons = null;
        }
        if (tags != null) {
            tags.clear();
            tags = null;
        }
        if (iconViews != null) {
            iconViews.clear();
            iconViews = null;
        }
        if (titleViews != null) {
            titleViews.clear();
            titleViews = null;
        }
        if (iconById != null) {
            iconById.clear();
            iconById = null;
        }

        context = null;
        inflater = null;
        pageName = null;
        focusTab = null;
        sourcePage = null;
        sourceTag = null;
    }

    @Override
    public String getFocusTab() {
        return focusTab;
    }

    public void selectTab(String pageName, String defaultTab, String tag) {
        this.pageName = pageName;
        initTabData();
        // A null defaultTab focuses the first tag, TAB_TAG_BOOKSHELF, because initTabData has just
        // refilled tags.
        this.focusTab = (defaultTab == null) ? (String) tags.get(0) : defaultTab;
        // An exception thrown from buildTabs is caught here and does not reach the caller.
        try {
            // build the tabs
            this.buildTabs();
        } catch (Exception error) {
        }
    }

    public void setListener(MainScreenListener mainScreenCallback) {
        this.navListener = mainScreenCallback;
    }
    /**
     * Acts only while the badge is visible: it hides the badge, then calls init, set and save on
     * AppSettings in that order to store that the hint has been shown.
     */
    private void hideDiscoveryHint() {
        if (discoveryHint != null && discoveryHint.getVisibility() == View.VISIBLE) {
            discoveryHint.setVisibility(View.GONE);
            AppSettings.init(context);
            AppSettings.setDiscoveryHintShown(true);
            AppSettings.save();
        }
    }
    /**
     * Shows the badge whenever it exists, with no check of its current state.
     */
    public void showPersonalHint() {
        if (personalNewHint != null) {
        	personalNewHint.setVisibility(View.VISIBLE);
		}
    }
    /**
     * Hides the badge only when it exists and is visible.
     */
    public void hidePersonalHint() {
    	if (personalNewHint != null && personalNewHint.getVisibility() == View.VISIBLE) {
    		personalNewHint.setVisibility(View.GONE);
		 }
        
    }

    /**
     * Opens the offer wall, a third-party advertising service that this build does not carry:
     * a plain stand-in that shows no offers. The main screen is never left, so the loading flag
     * its caller set is cleared here, as the return to the main screen does.
     */
    public void openOfferWall() {
        LocalMainActivity.getInstance().setLoadingFlag(false);
    }
}
