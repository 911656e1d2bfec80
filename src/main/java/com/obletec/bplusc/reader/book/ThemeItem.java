package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A theme swatch: filled with the theme's page colour, framed in its text colour while selected.
 * It is a RadioButton (without the button mark), so the brightness bar can treat the same layout's
 * swatches as radio buttons.
 */
public class ThemeItem extends RadioButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int themeIndex = 0;

    public ThemeItem(Context context) {
        super(context);
        // No radio mark is drawn; onDraw paints the swatch instead.
        setButtonDrawable(null);
    }

    public ThemeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    /**
     * index must be valid in both bgColorsA and bgColorsB, or onDraw throws.
     */
    public void setThemeIndex(int index) {
        themeIndex = index;
        invalidate();
    }

    public void setThemeSelected(boolean selected) {
        setChecked(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ReaderThemeResources.bgColorsA[themeIndex]);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (isChecked()) {
            // The frame is 3dp wide and drawn inset by half the stroke, so the whole line stays
            // inside the view.
            float stroke = 3 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(ReaderThemeResources.bgColorsB[themeIndex]);
            canvas.drawRect(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2, paint);
        }
        // super runs last, so the button's text is drawn over the swatch.
        super.onDraw(canvas);
    }
}
