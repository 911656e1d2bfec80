package com.obletec.bplusc.reader.ui.mainscreen;

import java.util.HashMap;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The base of the pages the main screen switches between (bookshelf, web pages, notes, recently
 * read): a view that lives inside a {@link SuperAbstractActivity}, follows its life cycle and
 * shows the activity's loading, cancel and error overlays.
 */
public abstract class BaseMainScreenView extends FrameLayout {

    /** The activity the page lives in. */
    public SuperAbstractActivity mParent;

    /** Set when the activity pauses, so that the next resume can tell it comes back. */
    protected boolean resumed;

    public BaseMainScreenView(Context context, SuperAbstractActivity parent) {
        super(context);
        // The hint methods below call the parent directly, so they need it set. LoadingErrorView
        // can pass null.
        this.mParent = parent;
    }

    /**
     * The life-cycle hooks do nothing here, and subclasses override the ones they need.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /** Keeps the page's state before another page takes its place. */
    public void savePageVariables() {
    }

    /** Hands the page the parameters it is shown with. */
    public void updatePageVariables(HashMap pageParams) {
    }

    public void refresh() {
    }

    /** Drops the page's views and references. */
    public void clear() {
        // Only the child views are removed. A subclass that keeps other references drops them
        // itself.
        removeAllViews();
    }

    public void showLoadingHint(LoadingCallback callback) {
        mParent.showLoadingView(callback);
    }

    public void hideLoadingHint() {
        mParent.hideLoadingView();
    }

    public void showLogionLoadingHintView(LoadingCallback callback) {
        mParent.showLogionLoadingView(callback);
    }

    public void hideLogionLoadingHintView() {
        mParent.hideLogionLoadingView();
    }

    public void showCancelView() {
        mParent.showCancelView();
    }

    public void hideCancelView() {
        mParent.hideCancelView();
    }

    /** The loading overlay without a load to cancel. */
    public void showLoadingHint() {
        // With a null callback, the overlay has no load to cancel.
        mParent.showLoadingView(null);
    }

    /** The login loading overlay without a load to cancel. */
    public void showLogionLoadingHintView() {
        mParent.showLogionLoadingView(null);
    }

    /** The page's context menu; pages that have one fill it in. */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /** A context menu item of the page was chosen; true when the page handled it. */
    public boolean onContextItemSelected(MenuItem item) {
        // Pages without a menu return false and leave the item to the activity.
        return false;
    }
}
