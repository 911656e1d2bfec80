/*
 * A SeekBar whose thumb is replaced after inflation by a bitmap resource scaled to 36 × 25 dp. A
 * static helper recolors any SeekBar's progress drawable while keeping its bounds. applyThumb runs
 * only through onFinishInflate, so a SeekbarPlus built in code keeps the default thumb.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.DisplayUtil;
import com.norvovik.client.R;

public class SeekbarPlus extends SeekBar
{
    Context context;

    public SeekbarPlus(Context context)
    {
        super(context);
        this.context = context;
    }

    public SeekbarPlus(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public SeekbarPlus(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        applyThumb();
        super.onFinishInflate();
    }

    private void applyThumb()
    {
        int width = DisplayUtil.dipToPx(this.context, 36.0F);
        int height = DisplayUtil.dipToPx(this.context, 25.0F);

        BitmapDrawable seekBarThumb =
                createThumbDrawable(this.context, R.drawable.paper_bottom_bar_seek_tip, width, height);

        // The current offset is read first and restored after setThumb(), because setThumb()
        // recomputes the offset from the new thumb's width.
        int thumbOffset = getThumbOffset();
        if (seekBarThumb != null)
        {
            setThumb(seekBarThumb);
            setThumbOffset(thumbOffset);
            invalidate();
        }
    }

    public BitmapDrawable createThumbDrawable(Context context, int nResId, int width, int height)
    {
        Bitmap bitmap = null;

        int screenWidth = AppConfig.getScreenWidth();

        // Narrow screens load the bitmap downsampled by two
        if (screenWidth < 480)
        {
            bitmap = BitmapUtil.decodeResource(nResId, 2, true, true);
        }
        else
        {
            bitmap = BitmapUtil.decodeResource(nResId, 1, true, true);
        }

        // Either way the bitmap is then scaled to exactly width by height, so the sample size only
        // lowers decode memory and source detail.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);


        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTargetDensity(context.getResources().getDisplayMetrics());

        return drawable;
    }

    /**
     * Replaces sb's progress drawable with one built from color c. The old drawable's bounds are
     * saved first and copied onto the new one, which would otherwise have empty bounds and not
     * draw until the next layout.
     */
    public static void applyProgressDrawable(SeekBar sb, int c)
    {

        Rect r = sb.getProgressDrawable().getBounds();

        sb.setProgressDrawable(ColorUtil.createProgressDrawable(c));
        Drawable drawable = sb.getProgressDrawable();
        if (drawable != null)
        {
            drawable.setBounds(r);
        }

        // Older platforms only redraw the new drawable after the progress changes
        if (Build.VERSION.SDK_INT < 14)
        {
            // setProgress() ignores an unchanged value, so the value is set to 0 and back to force
            // the redraw; for example, progress 42 becomes 0 and then 42 again.
            int nProgress = sb.getProgress();
            sb.setProgress(0);
            sb.setProgress(nProgress);
        }
    }

}
