/*
 * A dialog that shows a loading hint view whose animation runs between onStart and onStop, with an
 * optional message set before showing. When the owner context is a book reader, volume keys are
 * passed to that reader. The back key runs the cancel and back handlers instead of the dialog's
 * own back handling.
 */
package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.view.CancelableTask;
import com.obletec.bplusc.view.LoadingHintView;
import com.norvovik.client.R;

public class LoadingDialog extends Dialog {
	/**
	 * Read in onCreate. The three-argument constructor sets it after the superclass constructor
	 * has run, which is before onCreate.
	 */
	private boolean fullScreen = true;

	private Context ownerContext;
	protected CancelableTask cancelHandler;
	protected OnBackListener backHandler;

	public LoadingDialog(Context context) {
		this(context, 0);
	}

	public LoadingDialog(Context context, int themeResId, boolean fullScreen) {
		this(context, themeResId);
		this.fullScreen = fullScreen;
	}

	public LoadingDialog(Context context, int themeResId) {
		// A theme id of 0 selects R.style.CMModelessDialog.
		super(context, (themeResId == 0) ? R.style.CMModelessDialog
				: themeResId);

		this.ownerContext = context;
	}

	/**
	 * Drops both handlers and releases the hint view, so back presses no longer cancel anything.
	 */
	public void reset() {
		cancelHandler = null;
		backHandler = null;

		if (hintView != null) {
			hintView.release();
			hintView = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mLayoutInflater = (LayoutInflater) ownerContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hintView = (LoadingHintView) mLayoutInflater.inflate(
				R.layout.loading_data_hint, null);

		this.setContentView(hintView);
		if (fullScreen) {
			// -1 is MATCH_PARENT, so the window fills the screen in both directions.
			getWindow().setLayout(-1, -1);
		}

		messageView = (TextView) hintView.findViewById(R.id.loading_data_view_text);
	}

	@Override
	protected void onStart() {
		hintView.startLoading();
		// The message is applied only when the dialog starts. A setMessage call while the dialog
		// is showing appears on the next start.
		if (message != null) {
			messageView.setText(message);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		hintView.stopLoading();
		super.onStop();
	}

	public void setCancelHandler(CancelableTask handler) {
		this.cancelHandler = handler;
	}

	public void setBackHandler(OnBackListener handler) {
		this.backHandler = handler;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	private CharSequence message;
	private LoadingHintView hintView;
	private TextView messageView;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// For back, the cancel handler runs only on key-up, while the back handler runs on every
		// back event reaching here. Returning true without calling super means the dialog is not
		// dismissed by back.
		boolean r = true;
		if (ownerContext != null
				&& ownerContext instanceof BookReader
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			r = ((BookReader) ownerContext).dispatchKeyEvent(event);
		} else if (ownerContext != null
				&& ownerContext instanceof LocalBookReader
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			r = ((LocalBookReader) ownerContext).dispatchKeyEvent(event);
		} else if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
				if (cancelHandler != null) {
					cancelHandler.cancel();
				}
			}
			if (backHandler != null) {
				backHandler.onBack();
			}
		} else {
			r = super.onKeyUp(keyCode, event);
		}
		return r;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		if (ownerContext != null
				&& ownerContext instanceof BookReader
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			r = ((BookReader) ownerContext).dispatchKeyEvent(event);
		} else if (ownerContext != null
				&& ownerContext instanceof LocalBookReader
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			r = ((LocalBookReader) ownerContext).dispatchKeyEvent(event);
		} else if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return r;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean r = true;
		// Volume keys are passed to the owning reader before the dialog's own handling, so they
		// keep acting on the reader while the dialog has focus. All other keys go through the
		// normal Dialog dispatch.
		if (ownerContext != null
				&& ownerContext instanceof BookReader
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			r = ((BookReader) ownerContext).dispatchKeyEvent(event);
		} else if (ownerContext != null
				&& ownerContext instanceof LocalBookReader
				&& (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event
						.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
			r = ((LocalBookReader) ownerContext).dispatchKeyEvent(event);
		} else {
			r = super.dispatchKeyEvent(event);
		}
		return r;
	}
}
