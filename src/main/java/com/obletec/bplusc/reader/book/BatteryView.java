/*
 * Draws a small battery gauge whose fill follows the device charge. While the view is attached, a
 * broadcast receiver turns each battery update into a percentage in level and asks for a redraw.
 * onSizeChanged derives anchor offsets from the view size. onDraw rebuilds one shared Path for the
 * outline, then draws the fill as one or two rectangles sized from level. The other pixel sizes
 * come from dp values fixed in the constructor.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvovik.client.R;

public class BatteryView extends ImageView {
	private int height = 0;
	private int width = 0;
	private int savedLevel = -1;
	private int level = 0;
	private Path path = new Path();
	private Paint paint = new Paint();
	private float inset = 0;
	private float capHeight = 0;
	private float barScale = 1.8f;
	private int topOffset = 0;
	private int bodyWidth = 0;
	private float thinLine = 0;
	private float lineWidth = 0;
	private float levelScale = 0;
	private int bottomMargin = 6;
	private Context context;
	// The level in percent, from the battery broadcasts while the view is attached.
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// A missing or non-positive scale falls back to 100, so the division below cannot
			// divide by zero.
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer math rounds down, for example level 150 at scale 200 gives 75.
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
			// Requests onDraw so the fill reflects the new level.
			invalidate();
		}
	};

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// These dp sizes are converted once, so they stay fixed for the view's lifetime.
		thinLine = dpToPx(this.context, 0.5f);
		lineWidth = dpToPx(this.context, 1f);
		bottomMargin = (int) this.getResources().getDimension(
				R.dimen.battery_margin_bottom);
		topOffset = dpToPx(this.context, 11f);
		bodyWidth = dpToPx(this.context, 20f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		this.height = h;
		this.width = w;
		// Both values feed onDraw, which places the battery's right edge at width minus two insets
		// and its bottom a third of the height below the vertical centre.
		inset = this.width / 10.0f;
		capHeight = this.height / 3.0f;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering here pairs with the registration made on attach, so each attach and detach
		// cycle holds the receiver exactly once.
		context.unregisterReceiver(batteryReceiver);
		super.onDetachedFromWindow();
	}

	private int dpToPx(Context mContext, float dp) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, so 0.5dp at density 2 gives 1
		// and at density 1.5 gives 1.
		return (int) (0.5f + dp * density);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// x1 and y1 are the right and bottom edges; every outline and fill coordinate is measured
		// back from them.
		final float y1 = height / 2.0f + capHeight + bottomMargin;
		final float x1 = width - 2 * inset;

		// At density 2, thinLine is 1 and lineWidth is 2. That gives hSmall 3, hBold 4, vSmall 5,
		// vBold 6, vMax 7 and vMaxBold 8.
		final float hSmall = thinLine + lineWidth ;
		final float hBold = hSmall + thinLine;
		final float vSmall = thinLine + lineWidth * 2;
		final float vBold = hSmall * 2;
		final float vMax = thinLine + lineWidth * 3;
		final float vMaxBold = thinLine * 2 + lineWidth * 3;

		float yStart = y1 - topOffset;
		float xStart = x1 - bodyWidth;
		float xEnd = x1 - bodyWidth + lineWidth + thinLine;

		/* Boundary */
		path.reset();
		path.moveTo(x1, yStart);
		path.lineTo(xEnd, yStart);
		path.lineTo(xEnd, yStart + vMax);
		path.lineTo(xEnd + lineWidth, yStart + vMax);
		path.lineTo(xEnd + lineWidth, yStart + lineWidth);
		path.lineTo(x1, yStart + lineWidth);
		path.lineTo(x1, yStart);
		path.close();

		path.moveTo(xEnd + lineWidth, yStart + vSmall);
		path.lineTo(xStart, yStart + vSmall);
		path.lineTo(xStart, y1 - vSmall);
		path.lineTo(xEnd - thinLine, y1 - vSmall);
		path.lineTo(xEnd - thinLine, yStart + vMax);
		path.lineTo(xEnd + lineWidth, yStart + vMax);
		path.close();

		path.moveTo(xStart, y1 - vMax);
		path.lineTo(xStart, y1 - vSmall);
		path.lineTo(xEnd, y1 - vSmall);
		path.lineTo(xEnd, y1);
		path.lineTo(xEnd + lineWidth, y1);
		path.lineTo(xEnd + lineWidth, y1 - vMax);
		path.close();

		path.moveTo(xEnd, y1 - lineWidth);
		path.lineTo(xEnd, y1);
		path.lineTo(x1, y1);
		path.lineTo(x1, yStart);
		path.lineTo(x1 - lineWidth, yStart);
		path.lineTo(x1 - lineWidth, y1 - lineWidth);
		path.close();

		canvas.drawPath(path, paint);
		/* Draw Battery Level */
		levelScale = (bodyWidth - vBold) / 100;
		float levelReal = level * levelScale;
		// At density 2, x1 - xEnd is 37, so the cut points are 31, 33 and 34. Level 50 gives 17
		// px, drawn leftward from the right edge. Level 95 gives 32.3 px, which fills the whole
		// body. Level 98 gives 33.32 px, which adds a second rectangle. Level 100 gives 34 px and
		// the final branch.
		if (levelReal < (x1 - xEnd - vBold)) {
			canvas.drawRect(x1 - hSmall - levelReal, yStart + hSmall, x1 - hSmall,
					y1 - hSmall, paint);
		} else if ((level * levelScale >= (x1 - xEnd - vBold))
				&& (levelReal <= (x1 - xEnd - hBold))) {
			canvas.drawRect(xEnd + hSmall, yStart + hSmall, x1 - hSmall, y1 - hSmall,
					paint);
		} else if ((levelReal > (x1 - xEnd - hBold))
				&& (levelReal < (x1 - xEnd - hSmall))) {
			canvas.drawRect(xEnd + hSmall, yStart + hSmall, x1 - hSmall, y1 - hSmall,
					paint);
			// This second rectangle reaches past xEnd + hSmall toward the left, using the narrower
			// vMaxBold inset from top and bottom.
			canvas.drawRect(x1 - hSmall - levelReal, yStart + vMaxBold,
					xEnd + hSmall, y1 - vMaxBold, paint);
		} else if (levelReal >= (x1 - xEnd - hSmall))  {
			canvas.drawRect(xEnd + hSmall, yStart + hSmall, x1 - hSmall, y1 - hSmall,
					paint);
			canvas.drawRect(xEnd, yStart + vMaxBold, xEnd + hSmall, y1 - vMaxBold,
					paint);
		}
	}
}
