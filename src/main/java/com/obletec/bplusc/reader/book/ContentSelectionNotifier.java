package com.obletec.bplusc.reader.book;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.html.SelectStatusNotify;
import com.norvovik.client.R;

/**
 * 内容选择时的通知实现类
 */
class ContentSelectionNotifier implements SelectStatusNotify
{
    /**
     * Forwards the html engine's selection callbacks to the display view's cursors, selection menu
     * and listener.
     */
    final ContentDisplayView displayView;

    ContentSelectionNotifier( ContentDisplayView displayView )
    {
        this.displayView = displayView;
    }

    @Override
    public void a(PointF leftPoint, float leftHeight, PointF rightPoint, float rightHeight)
    {
        displayView.selectionEndHeight = rightHeight;
        displayView.selecting = true;

        displayView.readerView.showHint(displayView.context.getString(R.string.share_hint_text));
        displayView.leftCursor.setVisibility(View.VISIBLE);
        displayView.rightCursor.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams leftLayoutParam = (RelativeLayout.LayoutParams)displayView.leftCursor.getLayoutParams();
        RelativeLayout.LayoutParams rightLayoutParam = (RelativeLayout.LayoutParams)displayView.rightCursor.getLayoutParams();
        int[] rightLocation = {0, 0};
        // Both cursors are offset by the content view's location; rightLocation is never used.
        int[] leftLocation = displayView.contentView.getLocation();
        displayView.leftCursorHeight = (int)(displayView.cursorExtraHeight + leftHeight);
        displayView.rightCursorHeight = (int)(displayView.cursorExtraHeight + rightHeight);
        leftLayoutParam.height = displayView.leftCursorHeight;
        rightLayoutParam.height = displayView.rightCursorHeight;
        leftLayoutParam.leftMargin = (int)leftPoint.x + leftLocation[0] - displayView.cursorOffsetX;
        leftLayoutParam.topMargin = (int)leftPoint.y + leftLocation[1] - displayView.leftCursorHeight;
        rightLayoutParam.leftMargin = (int)rightPoint.x + leftLocation[0] - displayView.cursorOffsetX;
        // Subtracting only the line height places the right cursor's top at the line top, with the
        // extra height extending below the text.
        rightLayoutParam.topMargin = (int)rightPoint.y + leftLocation[1] - (displayView.rightCursorHeight - displayView.cursorExtraHeight);
        displayView.leftCursor.setLayoutParams(leftLayoutParam);
        displayView.rightCursor.setLayoutParams(rightLayoutParam);
        // The menu is only re-laid out while it is visible; it is shown in b() and hidden in a().
        if (displayView.selectionMenu.getVisibility() == View.VISIBLE)
        {
            displayView.layoutSelectionMenu();
        }
    }

    @Override
    public void a()
    {
        displayView.selectionMenu.setMenuVisibility(View.GONE);
    }

    @Override
    public void b()
    {
        displayView.layoutSelectionMenu();
        displayView.selectionMenu.setMenuVisibility(View.VISIBLE);
        displayView.selectionMenu.updatePosition();
    }

    @Override
    public void c()
    {
        displayView.readerView.invalidate();
    }

    @Override
    public void d()
    {
        if (null != displayView.selectionListener)
        {
            displayView.selectionListener.onSelectionEnd();
        }
    }
}
