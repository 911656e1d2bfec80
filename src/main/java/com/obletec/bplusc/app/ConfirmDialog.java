/*
 * Wraps a ReaderDialog that shows the given content view with confirm and cancel buttons. It
 * records shown dialogs in a static queue shared by all instances. enqueueAndShow either clears
 * that queue, when the dialog has no window or context, or appends this instance, logs the queue
 * and shows the dialog if it is not already showing.
 */
package com.obletec.bplusc.app;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 自定义Confirm对话框
 * the dialog is queued before it is shown.
 */
public class ConfirmDialog {
    /**
     * next to show dialog
     */
    static public Queue dialogQueue = new LinkedList();
    protected Context context;

    private View contentView;
    ReaderDialog dialog;
    private ReaderDialog shownDialog;

    Runnable cancelTask;
    /**
     * Set through setPendingTask, which returns this so calls can be chained.
     */
    PendingTask pendingTask;

    public ConfirmDialog(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        dialog = new ReaderDialog(context, 0, 2);
        dialog.setTitleView(contentView);
        dialog.setOkButton(R.string.button_confirm, new ConfirmButtonListener(this))
	        .setCancelButton(R.string.button_cancel, new CancelButtonListener(this));
        shownDialog = dialog;
    }

    public ReaderDialog getDialog() {
        return dialog;
    }

    public ConfirmDialog setPendingTask(PendingTask runnable) {
        pendingTask = runnable;
        return this;
    }

    /**
     * enqueue the dialog and show it if it is not showing yet
     */
    public synchronized void enqueueAndShow() {
    	// shownDialog is set in the constructor. If its window or context is gone, the whole
    	// shared queue is dropped and nothing is shown.
    	if (shownDialog == null || shownDialog != null && (shownDialog.getWindow() == null || shownDialog.getContext() == null)) {
    		dialogQueue.clear();
    	} else {
            dialogQueue.offer(this);
            int i = 0;
            Iterator iter = dialogQueue.iterator();
            while (iter.hasNext()) {
                Logger.d("s", "#" + i + ": Dialog " + iter.next());
                i++;
            }
    		try {
            	// Showing is skipped when the dialog is already visible. Any exception from show()
            	// is printed rather than thrown.
            	if(!shownDialog.isShowing()){
                    shownDialog.show();
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
}
