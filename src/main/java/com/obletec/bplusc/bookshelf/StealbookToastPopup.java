/*
 * Builds a popup whose only content is one styled TextView showing one of five string resources,
 * picked at random. The message is chosen once, in the constructor, so a given popup instance
 * always shows the same text. Showing and placing the popup is left to the caller through the
 * inherited PopupWindow methods.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.Random;

/**
 * 书柜Toast视图类
 * 
 */
public class StealbookToastPopup extends PopupWindow {
    final BookShelfListViewAdapter view;

    private String[] toastTexts;

    public StealbookToastPopup(BookShelfListViewAdapter v) {
        super(v.context);
        this.view = v;
        // Must be filled before initView runs, because initView reads from this array.
        this.toastTexts = new String[] { view.context.getResources().getString(R.string.stealbook_toast_text_1),
                view.context.getResources().getString(R.string.stealbook_toast_text_2),
                view.context.getResources().getString(R.string.stealbook_toast_text_3),
                view.context.getResources().getString(R.string.stealbook_toast_text_4),
                view.context.getResources().getString(R.string.stealbook_toast_text_5), };
        setBackgroundDrawable(new BitmapDrawable(v.context.getResources()));
        initView();
    }

    private void initView() {
        TextView stealbookToastText = new TextView(view.context);
        stealbookToastText.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.stealbook_toast));
        stealbookToastText.setTextColor(ColorUtil.getColor(R.color.stealbook_toast_color));
        // getDimension returns pixels, so the size is passed to setTextSize with the pixel unit.
        stealbookToastText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                view.context.getResources().getDimension(R.dimen.stealbook_toast_text_size));
        stealbookToastText.setLineSpacing(0, 1.25f);
        // Left, right and bottom share one dimension, and only the top padding uses its own.
        stealbookToastText.setPadding(
                (int) view.context.getResources().getDimension(R.dimen.stealbook_toast_text_margin_right_left_bottom),
                (int) view.context.getResources().getDimension(R.dimen.stealbook_toast_text_margin_top), (int) view
                        .context.getResources().getDimension(R.dimen.stealbook_toast_text_margin_right_left_bottom),
                (int) view.context.getResources().getDimension(R.dimen.stealbook_toast_text_margin_right_left_bottom));
        Random r = new Random();
        // nextInt(5) returns 0 to 4, matching the five entries; adding a text means changing both
        // the array and this bound.
        int index = r.nextInt(5);
        stealbookToastText.setText(toastTexts[index]);
        setContentView(stealbookToastText);

    }
}
