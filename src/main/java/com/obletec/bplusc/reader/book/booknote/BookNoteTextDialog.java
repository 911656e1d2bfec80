/*
 * Shows a book note's text in a title-less popup dialog placed next to a screen rectangle, with a
 * small triangle pointing at the rectangle's horizontal centre. The constructor inflates and
 * styles the views once through initViews. show stores the note and hands its content to showAt.
 * showAt measures the content and clamps the window between side paddings and half the screen
 * height. It places the window below the rectangle when there is room, otherwise above it, and
 * then shows the dialog. Taps on the text go to a click listener built with this dialog.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.html.view.region.Rectangle;
import com.norvovik.client.R;

public class BookNoteTextDialog extends Dialog {

	private RelativeLayout contentLayout;

	private LinearLayout containerLayout;

	private TextView textView;
	private ScrollView scrollView;
	private ImageView triangleImage;
	private ImageView triangleImageTop;

	private Context context;
	private DisplayMetrics displayMetrics;

	BookNote bookNote;

	BookNoteListener chapterListener;

	/**
	 * Pointer triangle height, read from a dimension resource in showAt. Half of it becomes the
	 * container's top and bottom margin, and the full value pushes each triangle outward by a
	 * negative margin.
	 */
	private float noteArrayHeight;

	public BookNoteTextDialog(Context context, BookNoteListener listener) {
		super(context, R.style.booknote_text_dialog);
		this.context = context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.chapterListener = listener;
		initViews();
	}

	private void initViews() {
		displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		this.setContentView(R.layout.booknote_text_dialog_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.booknote_text_dialog_layout);
		containerLayout = (LinearLayout) findViewById(R.id.booknote_text_dialog_container);
		containerLayout.setBackgroundResource(R.drawable.annotation_bg);
		textView = (TextView) findViewById(R.id.booknote_text_dialog_text);
		scrollView = (ScrollView) findViewById(R.id.booknote_text_dialog_scrollview);
		triangleImage = (ImageView) findViewById(R.id.booknote_text_dialog_triangle_image);
		triangleImage.setBackgroundResource(R.drawable.annotation_triangle_bottom);
		triangleImageTop = (ImageView) findViewById(R.id.booknote_text_dialog_triangle_image2);
		triangleImageTop.setBackgroundResource(R.drawable.annotation_triangle_top);
		textView.setTextColor(Color.BLACK);

		// Tapping outside the popup dismisses it.
		this.setCanceledOnTouchOutside(true);


		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setFadingEdgeLength(0);
		scrollView.setBackgroundColor(Color.TRANSPARENT);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);

		textView.setOnClickListener(new BookNoteTextClickListener(this));
	}

	public void show(BookNote bNote, Rectangle style) {
		// The note is kept in a package-visible field after showing. Only its content string is
		// used for layout.
		bookNote = bNote;
		showAt(bookNote.getContent(), style);
	}

	public void showAt(String text, Rectangle style) {

		RelativeLayout.LayoutParams arraylayoutparams = (RelativeLayout.LayoutParams) containerLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams triangleLayoutParams = (RelativeLayout.LayoutParams) triangleImage
				.getLayoutParams();
		RelativeLayout.LayoutParams triangleLayoutParamsTop = (RelativeLayout.LayoutParams) triangleImageTop
				.getLayoutParams();

		// Measured without constraints only to learn the triangle's natural width, which is used
		// to centre it on the rectangle's midpoint.
		triangleImage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = triangleImage.getMeasuredWidth();
		noteArrayHeight = context.getResources().getDimension(R.dimen.note_array_height);
		arraylayoutparams.topMargin = (int) noteArrayHeight / 2;
		arraylayoutparams.bottomMargin = (int) noteArrayHeight / 2;
		triangleLayoutParams.bottomMargin = -(int) noteArrayHeight;
		triangleLayoutParamsTop.topMargin = -(int) noteArrayHeight;

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int paddingSize = 25;

		textView.setText(text);
		scrollView.scrollTo(0, 0);
		scrollView.setMinimumWidth(60);
		// For example, a screen 1920 pixels high gives (1920 - 65) / 2 = 927 pixels of maximum
		// window height.
		int maxHeight = (int) ((displayMetrics.heightPixels * 1.0 - 25 - 40) / 2);
		float tp;
		// The left padding shrinks to the rectangle's left edge when that edge is closer than 25
		// pixels, so with left = 10 the padding is 10. The right padding below follows the same
		// rule against the right screen edge.
		if (paddingSize > style.left) {
			tp = style.left;
		} else {
			tp = paddingSize;
		}
		float bp;
		if (paddingSize > displayMetrics.widthPixels - style.right) {
			bp = displayMetrics.widthPixels - style.right;
		} else {
			bp = paddingSize;
		}

		// For example, a screen 1080 pixels wide with both paddings at 25 gives maxWidth 1030, and
		// the text may wrap at 1020.
		int maxWidth = (int) (displayMetrics.widthPixels - tp - bp);
		textView.setMaxWidth((int) (maxWidth - 10));
		// The layout is measured after setText and setMaxWidth, so the measured size reflects the
		// new, wrapped text.
		contentLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		int contentWidth = contentLayout.getMeasuredWidth();
		int contentHeight = contentLayout.getMeasuredHeight() + (int) noteArrayHeight;
		int targetWidth = Math.min(contentWidth, maxWidth);
		int targetHeight = Math.min(contentHeight, maxHeight);
		float centerX = (style.left + style.right) / 2;
		int targetX, targetY;

		// Center the dialog over the selection, kept inside the side paddings
		if (style.left < displayMetrics.widthPixels / 2) {
			// The window is centred on the rectangle's midpoint and then clamped. With centerX 150
			// and width 400, x = -50, which is below the padding of 25, so x becomes 25.
			targetX = Math.min(contentWidth, maxWidth);
			targetX = (int) (centerX - targetX / 2);
			if (targetX < tp) {
				targetX = (int) tp;
			} else if (targetX + targetWidth > displayMetrics.widthPixels - bp) {
				targetX = (int) (displayMetrics.widthPixels - bp - targetWidth);
			}
			// The triangle's offset inside the window is the rectangle's midpoint minus the window
			// x minus half the triangle width. With left 100, right 200, x 25 and triangle width
			// 20, the offset is 100 - 25 + 50 - 10 = 115.
			triangleLayoutParams.leftMargin = (int) (style.left - targetX + (style.right - style.left) / 2 - width / 2);
			triangleLayoutParamsTop.leftMargin = (int) (style.left - targetX + (style.right - style.left) / 2 - width
					/ 2);
		} else {
			targetX = Math.min(contentWidth, maxWidth);
			targetX = (int) (centerX - targetX / 2);
			if (targetX < tp) {
				targetX = (int) tp;
			} else if (targetX + targetWidth > displayMetrics.widthPixels - bp) {
				targetX = (int) (displayMetrics.widthPixels - bp - targetWidth);
			}
			triangleLayoutParams.leftMargin = (int) (style.left - targetX + (style.right - style.left) / 2 - width / 2);
			triangleLayoutParamsTop.leftMargin = (int) (style.left - targetX + (style.right - style.left) / 2 - width
					/ 2);
		}
		triangleImage.setLayoutParams(triangleLayoutParams);
		triangleImageTop.setLayoutParams(triangleLayoutParamsTop);
		containerLayout.setLayoutParams(arraylayoutparams);
		// Show below the selection if there is room, otherwise above it
		if ((displayMetrics.heightPixels - style.bottom - paddingSize) > targetHeight) {
			targetY = (int) style.bottom;
			triangleImageTop.setVisibility(View.GONE);
			triangleImage.setVisibility(View.VISIBLE);
		} else {
			// For example, with screen height 1920, bottom 1500 and targetHeight 500, 1920 - 1500
			// - 25 = 395 is not more than 500. The window therefore ends at the rectangle's top,
			// and the top triangle shows.
			targetY = (int) (style.top - targetHeight);
			triangleImage.setVisibility(View.GONE);
			triangleImageTop.setVisibility(View.VISIBLE);
		}
		params.width = targetWidth;
		params.height = targetHeight;
		params.x = targetX;
		params.y = targetY;

		// With LEFT and TOP gravity, x and y are offsets from the window area's top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		window.setAttributes(params);
		super.show();
	}

}
