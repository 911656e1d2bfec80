/*
 * Wraps an app-level loading dialog with show/dismiss bookkeeping, a back handler and a cancel
 * callback. Each show() adds this instance to a static queue shared by all instances and posts
 * message 0 to its handler, which can drive a timeout. dismiss2() removes that message, resets the
 * tick count, fires a one-shot dismiss listener and trims the queue. The various show, dismiss and
 * isShowing methods all delegate to these same calls. After release() drops the dialog, context,
 * handler and callback, show() and dismiss2() only clear the queue and return.
 */
package com.obletec.bplusc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.app.OnBackListener;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.LinkedList;
import java.util.Queue;

public class LoadingDialog
{
    private com.obletec.bplusc.app.LoadingDialog dialog;
    protected Context context;
    private Handler handler;
    private CancelableTask callback;
    private OnBackListener dialogListener = null;
    private DismissListener dismissListener;
    /**
     * Static and raw-typed, so every instance shares one queue. show() adds to it, dismiss2()
     * drops the head only once it holds three or more entries, and a show or dismiss on a dead
     * window empties it completely.
     */
    public static Queue pendingDialogs = new LinkedList();
    private final long delayMillis = 900;
    private final int maxRetries = 60;

    /**
     * Called by the timeout handler after it has dismissed the dialog; unlike the dismiss
     * listener, it is kept after firing.
     */
    TimeoutListener timeoutListener;
    /**
     * Counts timeout ticks since the last dismiss; LoadingTimeoutHandler reads and increments it,
     * and dismiss2() resets it to zero.
     */
    int retryCount = 0;

    public void release()
    {
        if (dialog != null)
        {
            dialog.reset();
            dialog = null;
        }
        context = null;
        handler = null;
        callback = null;
    }

    public void setDismissListener(DismissListener dl)
    {
        dismissListener = dl;
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    public void onShow()
    {

    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    public boolean isDialogShowing()
    {
        return dialog.isShowing();
    }

    public boolean isProgressShowing()
    {
        return dialog.isShowing();
    }

    public void showDialog()
    {
        show();
    }

    public void dismissDialog()
    {
        dismiss2();
    }

    public void dismissProgress()
    {
        dismiss2();
    }


    public void setMessage(CharSequence msg)
    {
        dialog.setMessage(msg);
    }

    public void setCancelable(boolean evt)
    {
        dialog.setCancelable(evt);
    }

    public void hide()
    {
        dialog.hide();
    }

    /**
     * A non-full-screen dialog uses the default-theme constructor. A BookChapterList context gets
     * a non-cancelable dialog; any other context gets a cancelable one.
     */
    public LoadingDialog(Context context, boolean isFullScreen)
    {
        this.context = context;
        if (isFullScreen)
        {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context, R.style.CMModelessDialogFullScreen);
        }
        else
        {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context);
        }

        if (context instanceof BookChapterList)
        {
            dialog.setCancelable(false);
        }
        else
        {
            dialog.setCancelable(true);
        }
        if (dialogListener == null)
        {
            dialogListener = new DialogListener(this);
        }
        dialog.setBackHandler(dialogListener);
        handler = new DialogHandler(this);
    }

    /**
     * Same setup as the two-argument constructor, with these differences: alpha is passed through,
     * style 0 is used when not full screen, a BookReader context is made non-cancelable, and ticks
     * run through a LoadingTimeoutHandler.
     */
    public LoadingDialog(Context context, boolean isFullScreen, boolean alpha)
    {
        this.context = context;
        if (isFullScreen)
        {
            dialog =
                    new com.obletec.bplusc.app.LoadingDialog(this.context, R.style.CMModelessDialogFullScreen, alpha);
        }
        else
        {
            dialog = new com.obletec.bplusc.app.LoadingDialog(this.context, 0, alpha);
        }

        if (context instanceof BookReader)
        {
            dialog.setCancelable(false);
        }
        else
        {
            dialog.setCancelable(true);
        }
        if (dialogListener == null)
        {
            dialogListener = new DialogBackListener(this);
        }
        dialog.setBackHandler(dialogListener);
        handler = new LoadingTimeoutHandler(this);
    }

    /**
     * The dialog, its window and its context must all exist; otherwise the whole shared queue is
     * cleared and nothing is shown.
     */
    public synchronized void show()
    {
        if (dialog
                == null
                || (dialog != null && (dialog.getWindow() == null || dialog.getContext()
                        == null)))
        {
            pendingDialogs.clear();
            return;
        }
        pendingDialogs.offer(this);
        // Message 0 starts the tick chain; with a LoadingTimeoutHandler the first tick runs at
        // once and then repeats every 900 ms.
        handler.sendEmptyMessage(0);
        try
        {
            // An already visible dialog is not shown again, but the queue entry and the message
            // above are still added. Failures while showing are printed and swallowed.
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any current dialog first, so installing a callback during loading hides it; the
     * callback then becomes the dialog's cancel handler.
     */
    public void setCallback(CancelableTask callback)
    {
        dismiss2();
        this.callback = callback;
        dialog.setCancelHandler(this.callback);
    }

    public synchronized void dismiss2()
    {

        Logger.d("", "zxc loading dismiss()");
        if (dialog
                == null
                || (dialog != null && (dialog.getWindow() == null || dialog.getContext()
                        == null)))
        {
            Logger.f("s", "leak window error ,dismiss ");
            pendingDialogs.clear();
            return;
        }
        // The early return above skips this block and its finally, so in that case the queue is
        // cleared rather than trimmed.
        try
        {
        	// Removing pending message 0 ends the timeout chain, and zeroing retryCount gives the
        	// next show() a full timeout.
        	if(handler != null)
        		handler.removeMessages(0);
            retryCount = 0;
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }

            // The listener fires once and is then cleared, so it must be set again before each
            // show that needs it.
            if (dismissListener != null)
            {
                dismissListener.onDismiss();
                dismissListener = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // With three or more entries, one entry is dropped from the head. For example, after
            // three shows and one dismiss, the queue goes from 3 entries to 2.
            if (pendingDialogs.size() >= 3)
            {
                Logger.f("s", "#: remove " + pendingDialogs.poll());
            }
        }
    }

    /**
     * Builds a standalone dialog outside this class's queue, handler and back handling. A null
     * context yields null, and a dialog without a window is returned unshown.
     */
    public static Dialog showDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate,
            boolean cancelable, boolean isFullSencreen)
    {
        com.obletec.bplusc.app.LoadingDialog dialog = null;
        if (context == null)
        {
            return dialog;
        }
        if (isFullSencreen)
        {
            dialog =
                    new com.obletec.bplusc.app.LoadingDialog(context, R.style.CMModelessDialogFullScreen);
        }
        else
        {
            dialog = new com.obletec.bplusc.app.LoadingDialog(context);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        if (dialog.getWindow() != null)
        {
            dialog.show();
        }
        return dialog;
    }

    public void setTimeoutListener(TimeoutListener timeoutListener)
    {
        this.timeoutListener = timeoutListener;
    }
}
