/*
 * Shows a top-aligned overlay image over the reader without darkening what lies behind it, and
 * closes it on any touch or a complete Back press. The first constructor decodes the image at a
 * scale chosen by screen width and keeps it in the bitmap field. recycleAndDismiss frees the
 * bitmap held by the image view, while dismissAndRecycle frees the field's bitmap and clears the
 * field.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class ScrawlDialog extends Dialog {
	private static ContentValues contentValues = new ContentValues();

	public static String flagOn = "1";
	public static String flagOff = "0";

	private boolean backPressed = false;

	// 涂鸦图片
	private Bitmap bitmap;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            A context reference.
	 */
	public ScrawlDialog(Context context, int pdfReaderstyle) {
		super(context, R.style.Dialog_Fullscreen);
		setContentView(R.layout.magzine_scrawl);

		ImageView scrawl = (ImageView) findViewById(R.id.magzine_scrawl_background);

		try {
			if (pdfReaderstyle == 4) {
				bitmap = (loadBitmap(R.drawable.book_reader_scrawl));
			} else if (pdfReaderstyle == 7) {
				bitmap = (loadBitmap(R.drawable.book_reader_scrawl));
			} else {
				bitmap = (loadBitmap(R.drawable.book_reader_scrawl));
			}
		} catch (OutOfMemoryError e) {
			// After an out-of-memory error the bitmap is cleared to null, so the overlay still
			// opens, just without an image.
			Logger.log("xr", "[ScrawlDialog] ScrawlDialog OutOfMemoryError 2");
			// OOM时报错
			if (bitmap != null && !(bitmap.isRecycled())) {
				bitmap.recycle();
			}
			bitmap = null;
		}

		scrawl.setImageBitmap(bitmap);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.TOP;
		// 设置宽度和高度
		lp.height = -1;
		// -1 is MATCH_PARENT, so with the height above the window fills the screen; dimAmount 0
		// keeps the dim flag from darkening the reader.
		lp.width = -1;

		lp.dimAmount = 0.0f;// 背景不变暗
		getWindow().setAttributes(lp);

	}

	public ScrawlDialog(Context context, String isTurnOn) {
		super(context, R.style.Dialog);
		setContentView(R.layout.magzine_scrawl);

		ImageView scrawl = (ImageView) findViewById(R.id.magzine_scrawl_background);

		if (bitmap != null) {
			scrawl.setImageBitmap(bitmap);
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.TOP;
		// 设置宽度和高度
		lp.height = -1;
		lp.width = -1;

		lp.dimAmount = 0.0f;// 背景不变暗
		getWindow().setAttributes(lp);

	}

	/**
	 * 
	 * 功能描述 根据分辨率选择在不同情况下加载图片 条件 返回类型 参数
	 * 
	 * @param idbook_reader_scrawl 图片资源ID
	 * @return Bitmap.
	 * 
	 */
	public Bitmap loadBitmap(int idbook_reader_scrawl) {
		Bitmap bitmap = null;
		// Screens narrower than 480 pass 2 to BitmapUtil.decodeResource and wider ones pass 1; the
		// resource and the other arguments are the same in both branches.
		if (AppConfig.getScreenWidth() < 480) {
			bitmap = BitmapUtil.decodeResource(
					idbook_reader_scrawl, 2,
					true, true);
			return bitmap;
		} else {
			bitmap = BitmapUtil.decodeResource(
					idbook_reader_scrawl, 1,
					true, true);
			return bitmap;
		}
	}

	/*
	 * 功能描述 处理点击屏幕时涂鸦界面消失
	 * 
	 * @see android.app.Dialog#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the dialog recycles the shown image and closes it before the
		// default handling runs.
		recycleAndDismiss();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent press) {
		boolean res = false;
		if (press.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (press.getAction() == KeyEvent.ACTION_DOWN) {
				// Back is consumed on both down and up; this flag records that the press began
				// while this dialog was showing.
				backPressed = true;
			}
			res = true;
		} else {
			res = super.onKeyDown(keyCode, press);
		}
		return res;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent press) {
		boolean res = false;
		if (press.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (press.getAction() == KeyEvent.ACTION_UP) {
				// Dismissing only when the matching down was seen here stops a Back key pressed
				// before the dialog opened, but released after, from closing it.
				if (backPressed) {
					backPressed = false;
					recycleAndDismiss();
				}
			}
			res = true;
		} else {
			res = super.onKeyUp(keyCode, press);
		}
		return res;

	}

	public void recycleAndDismiss() {
		recycleImage((ImageView) findViewById(R.id.magzine_scrawl_background));
		dismiss();
	}

	private void recycleImage(ImageView image) {
		if (image != null) {
			// The drawable is removed from the view before its bitmap is recycled, so the view
			// never draws a recycled bitmap.
			BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
			image.setImageDrawable(null);
			if (bd != null) {
				Bitmap bmp = bd.getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	public void dismissAndRecycle() {
		this.dismiss();
		if (bitmap != null && !(bitmap.isRecycled())) {
			bitmap.recycle();
		}
		bitmap = null;
	}

}
