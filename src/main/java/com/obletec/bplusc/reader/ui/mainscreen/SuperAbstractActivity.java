/*
 * Shows one page at a time inside the subclass's container, each page a BaseMainScreenView cached
 * in pagesByKey under the HashMap of parameters that opened it. switchPage asks createPage for
 * missing pages, puts the page view beneath shared overlays, and runs stop, save, pause, update
 * and resume on the old and new pages. The loading, login-loading, cancel and error overlays are
 * inflated in onCreate, added on the first switch, and toggled by the show and hide methods.
 * onDestroy destroys every cached page before clear releases everything.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.norvovik.client.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 平台化Activity的基类
 * 维护页面生命周期
 * 管理页面转化切换
 *
 */

public abstract class SuperAbstractActivity extends CMActivity{
    protected final HashMap pageHistory = new HashMap(); // Notice:Unused
    /**
     * Lifecycle callbacks, key events and context menus are forwarded to currentPage.
     */
    protected BaseMainScreenView currentPage;
    protected BaseMainScreenView previousPage;

    /**
     * The page cache is keyed by parameter maps, so lookups use HashMap equality, while switchPage
     * compares currentKey and previousKey by reference.
     */
    protected HashMap pagesByKey = new HashMap();
    protected HashMap previousKey = new HashMap();
    protected HashMap currentKey = new HashMap();

    /**
     * True from onCreate until the first switchPage, which adds the overlays to the container only
     * while it is set.
     */
    private boolean initialized;
    private LoadingHintView loadingView; // 加载GIF动画进度条
    private LogionLoadingHintView logionLoadingView; 
    private LoadingErrorView errorView; // 错误出错提示View
    private LoadingCancelView cancelView; // 取消提示View
    private TextView cancelTipTextOne, cancelTipTextThree, cancelTipTextTwo; // 取消提示文本内容
    private Button cancelButton; // 取消提示View取消按钮
    /**
     * Set by the show methods and cancelled by the back key and by switchPage; either hide method
     * sets it to null.
     */
    private LoadingCallback loadingCallback;
    private ViewGroup.LayoutParams layoutParams;

    private HashMap focusTabs = new HashMap(); // each tab host maps to it's corresponding focus tab
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        // AppSettings is initialized here, so subclasses can rely on it once super.onCreate
        // returns.
        AppSettings.init(this);
        
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fill-parent params used when switchPage adds the overlays, which are inflated without a
        // parent.
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        loadingView = (LoadingHintView)mInflater.inflate(R.layout.loading_data_hint, null); // 加载页面
        logionLoadingView = (LogionLoadingHintView)mInflater.inflate(R.layout.logion_loading_data_hint, null); // 登录加载页面
        logionLoadingView.setBackgroundColor(ColorUtil.getColor(R.color.Loading_Background)); 
        cancelView = (LoadingCancelView)mInflater.inflate(
                R.layout.loading_data_cancel_view, null); // 取消页面
        cancelTipTextOne = (TextView) cancelView.findViewById(R.id.loading_data_cancel_view1);
        cancelTipTextThree = (TextView) cancelView.findViewById(R.id.loading_data_cancel_view3);
        cancelTipTextTwo = (TextView) cancelView.findViewById(R.id.loading_data_cancel_view2);
        cancelButton = (Button)cancelView.findViewById(R.id.loading_data_cancel_button);
        errorView = (LoadingErrorView)mInflater.inflate(R.layout.loading_data_error_view, null); // 出错页面
        initialized = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentPage != null) {
            currentPage.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentPage != null) {
            currentPage.onPause();
            // Sets the resumed flag on pause itself; BaseMainScreenView decides what this flag means.
            currentPage.setResumed(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Keys are cast to HashMap, so every key that createPage stores must be one. All cached
        // pages get onDestroy, not only the current one, before clear empties the cache.
        Set keys = pagesByKey.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            HashMap key = (HashMap)iter.next();
            BaseMainScreenView page = (BaseMainScreenView)pagesByKey.get(key);
            if (page != null) {
                page.onDestroy();
            }
        }
        clear(); 
        loadingView = null;
        logionLoadingView = null;
        cancelView = null;
        errorView = null;
        layoutParams = null; 
        
        // super.onDestroy runs last, after the pages and overlays are released.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Save current tab
        HashMap tabStaus = getFocusTabs();
        if (tabStaus != null) {
            bundle.putSerializable("currentTab", tabStaus);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        if (currentPage != null) {
            currentPage.onCreateContextMenu(menu, v, menuInfo);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (currentPage != null) {
            // The page sees the item first, but its result is discarded and super decides the
            // return value.
            currentPage.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // The callback is cancelled before hiding because both hide methods null loadingCallback.
        // Without a loading overlay, back finishes the activity, and the event still goes on to
        // the current page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	// 点击返回键，如果当前处于加载状态，不结束本Activity
        	if ((loadingView != null && loadingView.getVisibility() == View.VISIBLE) 
        			|| (logionLoadingView != null && logionLoadingView.getVisibility() == View.VISIBLE)) {
        		if (loadingCallback != null) {
                    loadingCallback.cancel();
                }
        		hideLoadingView();
        		hideLogionLoadingView();
        		return true;
        	} else {
        		finish();
        	}
        }
        return currentPage != null ? currentPage.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    /**
     * 切换页面
     * @param pageParams
     */
    protected final void switchPage(HashMap pageParams) {
        // Runs once after onCreate: the four overlays join the container, the cancel view and its
        // button start visible, and the rest start hidden. If the container is null on that first
        // call, the overlays are never added, because initialized is cleared below regardless.
        if (getContentView() != null && initialized) {
            getContentView().addView(loadingView, layoutParams);
            getContentView().addView(logionLoadingView, layoutParams);
            getContentView().addView(cancelView, layoutParams);
            getContentView().addView(errorView, layoutParams);
            cancelView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            logionLoadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        // Cancel comes before hiding, since hideLoadingView clears the callback.
        if (loadingCallback != null) {
            loadingCallback.cancel();
        }
        hideLoadingView();
        initialized = false;

        // Keys are rotated before the lookup. createPage must put the new page into pagesByKey
        // under pageParams, or the error view stands in as the page.
        previousKey = currentKey;
        currentKey = pageParams;
        View newView = null;
        
        if (pagesByKey.get(pageParams) == null) {
            createPage(pageParams);
        }
        previousPage = currentPage;
        currentPage = (BaseMainScreenView) pagesByKey.get(pageParams);
        if (currentPage == null) {
            // This cast assumes the error layout's view class also implements BaseMainScreenView.
            currentPage = (BaseMainScreenView) errorView;
        }

        // 出错View始终留在容器中，只做显示或隐藏
        if (!(previousPage instanceof LoadingErrorView)) {
            getContentView().removeView((View)previousPage);
        } else {
            hideErrorView();
        }
        
        newView =  currentPage instanceof BaseMainScreenView ? (View)currentPage : null;
        if (newView != null) {
            if (!(newView instanceof LoadingErrorView)) {
                // Index 0 keeps the page beneath the overlays, which were added earlier and draw
                // above it.
                getContentView().addView(newView, 0);
            } else {
                showErrorView();
            }
        }

        // This is a reference comparison. Passing the same map instance again only resumes the
        // page, while a new but equal map finds the same cached page and still runs the full stop,
        // save, pause, update and resume cycle on it.
        if (currentKey != previousKey) {
            // Stops previousPage before its variables are saved and it is paused.
            stopPage(null, false);

            if (previousPage != null) {
                previousPage.savePageVariables();
                previousPage.onPause();
            }

            // 为页面Controller传入页面参数
            currentPage.updatePageVariables(pageParams);
            currentPage.onResume();
        } else {
            currentPage.onResume();
        }

        getContentView().requestLayout();
    }

    /**
     * 停止页面
     * @param pageName 未使用
     * @param currentPageOnly true时停止当前页面，否则停止前一个页面
     */
    protected void stopPage(String pageName, boolean currentPageOnly) {
        BaseMainScreenView controller = null;
        if (currentPageOnly) {
            controller = currentPage;
        } else {
            controller = previousPage;
        }
        if (controller != null) {
            controller.onStop();
        }
    }

    /**
     * 创建静态的页面处理实例
     * @param pageParams
     */
    protected abstract void createPage(
        HashMap pageParams);

    /**
     * 获取当前页面视图根容器
     */
    protected abstract ViewGroup getContentView();

    public Button getCancelButton() {
        return cancelButton;
    }
    /**
     * 显示侦听过程中GIF动画进度条
     */
    public void showLoadingView(LoadingCallback loadingCallback) {
        // Does nothing after clear, when cancelView is null. Otherwise it shows only the GIF
        // overlay, on top, and keeps the callback so that back or a page switch can cancel it.
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            logionLoadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingView.startLoading();
            this.loadingCallback = loadingCallback;
        }
    }
    
    public void showLogionLoadingView(LoadingCallback loadingCallback) {
        // There is no null check here, so this must be called only before clear.
        cancelView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        logionLoadingView.setVisibility(View.VISIBLE);
        logionLoadingView.bringToFront();
        logionLoadingView.startLoading();
        this.loadingCallback = loadingCallback;
    }

    /**
     * 隐藏侦听过程中GIF动画进度条
     */
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // Hiding either overlay drops the callback, even one set by the other show method.
            loadingCallback = null;
        }
    }
    
    /**
     * 隐藏登录过程中GIF动画进度条
     */
    public void hideLogionLoadingView() {
        if (logionLoadingView != null) {
            logionLoadingView.stopLoading();
            logionLoadingView.setVisibility(View.GONE);
            loadingCallback = null;
        }
    }


    /**
     * 显示侦听取消提示View
     */
    public void showCancelView() {
    	// Any exception here, such as one from fields already nulled by clear, is printed and
    	// swallowed, leaving the overlays partly updated.
    	try {
	        errorView.setVisibility(View.GONE);
	        cancelView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
	        cancelView.setVisibility(View.VISIBLE);
	        cancelTipTextOne.setTextColor(ColorUtil
                .getColor(R.color.Unite_Black_Text));
	        cancelTipTextThree.setTextColor(ColorUtil
                .getColor(R.color.Unite_Black_Text));
	        cancelButton
                .setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.button_background));
	        cancelButton.setVisibility(View.VISIBLE);
	        cancelView.bringToFront();
	        // 既非WIFI也非移动网络时显示提示
	        if (NetworkManager.getInstance().getProxyType() != NetworkType.WIFI && NetworkManager.getInstance().getProxyType() != NetworkType.MOBILE_NET)  {
	        	cancelTipTextTwo.setTextColor(ColorUtil
	                    .getColor(R.color.Unite_Black_Text));
	        	cancelTipTextTwo.setVisibility(View.VISIBLE);
	        } else {
	        	cancelTipTextTwo.setVisibility(View.GONE);
	        }
    	} catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 显示侦听出错提示View
     */
    public void showErrorView() {
        // Also drops the loading callback through hideLoadingView.
        hideLoadingView();
        cancelView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
    }


    /**
     * 隐藏侦听取消提示View
     */
    public void hideCancelView() {
        if (cancelView != null) {
            cancelView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏侦听出错提示View
     */
    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public HashMap getFocusTabs() {
        // Builds a fresh String-keyed map of each tab host's focus tab and skips null holders;
        // callers get this map, not focusTabs itself.
        HashMap result = new HashMap();
        Set keys = focusTabs.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String)iter.next();
            FocusTabHolder value = (FocusTabHolder)focusTabs.get(key);
            if (value != null) {
                result.put(key, value.getFocusTab());
            }
        }
        return result;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getLogionLoadingView() {
    	return logionLoadingView;
    }
    
    /**
     * 析构统一资源
     */
    public void clear() {
        // Afterwards showLoadingView and the hide methods do nothing, but switchPage would fail on
        // the null maps.
        loadingCallback = null;

        if (loadingView != null) {
            loadingView.release();
            loadingView.destroyDrawingCache();
            loadingView = null;
        }

        if (logionLoadingView != null) {
        	logionLoadingView.release();
        	logionLoadingView = null;
        }
        
        if (cancelView != null) {
            cancelView.recycle();
            cancelView = null;
        }

        if (errorView != null) {
            errorView.removeAllViews();
            errorView.setBackgroundDrawable(null);
            errorView = null;
        }
        cancelTipTextOne = null;
        cancelTipTextThree = null;
        cancelTipTextTwo = null;
        if (cancelButton != null) {
            cancelButton.setBackgroundDrawable(null);
            cancelButton = null;
        }

        layoutParams = null;
        
        currentPage = null;
        previousPage = null;
        if (pageHistory != null) {
            pageHistory.clear();
        }
        if (pagesByKey != null) {
            // Cached pages are not destroyed here; onDestroy does that before calling clear.
            pagesByKey.clear();
            pagesByKey = null;
        }
        // currentKey and previousKey are the parameter maps passed to switchPage, so clearing them
        // also empties the maps the callers passed in.
        if (previousKey != null) {
            previousKey.clear();
            previousKey = null;
        }
        if (currentKey != null) {
            currentKey.clear();
            currentKey = null;
        }
        if (focusTabs != null) {
            focusTabs.clear();
            focusTabs = null;
        }
        super.clear();
    }
}
