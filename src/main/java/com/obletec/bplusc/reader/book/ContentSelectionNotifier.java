/*
 * Receives selection callbacks through SelectStatusNotify and applies them to a ContentDisplayView
 * by writing its fields directly. The four-argument a places the two selection cursors at the
 * reported points. The no-argument a hides the share toolbar, b lays it out and shows it, and c
 * and d redraw the content view.
 */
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
    final ContentDisplayView displayView;

    ContentSelectionNotifier( ContentDisplayView displayView )
    {
        this.displayView = displayView;
    }

    @Override
    public void a(PointF leftPoint, float leftHeight, PointF rightPoint, float rightHeight)
    {
        displayView.extraOffset = rightHeight;
        displayView.selectable = true;

        displayView.contentView.setFooterText(displayView.context.getString(R.string.share_hint_text));
        displayView.pickerBegin.setVisibility(View.VISIBLE);
        displayView.pickerEnd.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams leftLayoutParam = (RelativeLayout.LayoutParams)displayView.pickerBegin.getLayoutParams();
        RelativeLayout.LayoutParams rightLayoutParam = (RelativeLayout.LayoutParams)displayView.pickerEnd.getLayoutParams();
        int[] rightLocation = {0, 0};
        // Both cursors are offset by the content view's position in this view; rightLocation is never used.
        int[] leftLocation = {displayView.contentView.getLeft(), displayView.contentView.getTop()};
        // Each cursor is pickerOffset taller than its line height and shifted left by pickerWidth.
        // The begin cursor's bottom sits on leftPoint, while the end cursor starts rightHeight
        // above rightPoint and reaches pickerOffset below it. E.g. pickerOffset 20, rightHeight 30
        // and y 100, with content top 0, give a height of 50 spanning 70 to 120.
        displayView.pickerBeginHeight = (int)(displayView.pickerOffset + leftHeight);
        displayView.pickerEndHeight = (int)(displayView.pickerOffset + rightHeight);
        leftLayoutParam.height = displayView.pickerBeginHeight;
        rightLayoutParam.height = displayView.pickerEndHeight;
        leftLayoutParam.leftMargin = (int)leftPoint.x + leftLocation[0] - displayView.pickerWidth;
        leftLayoutParam.topMargin = (int)leftPoint.y + leftLocation[1] - displayView.pickerBeginHeight;
        rightLayoutParam.leftMargin = (int)rightPoint.x + leftLocation[0] - displayView.pickerWidth;
        rightLayoutParam.topMargin = (int)rightPoint.y + leftLocation[1] - (displayView.pickerEndHeight - displayView.pickerOffset);
        displayView.pickerBegin.setLayoutParams(leftLayoutParam);
        displayView.pickerEnd.setLayoutParams(rightLayoutParam);
        // The toolbar is relaid out only when already showing, so it follows the moving cursors.
        if (displayView.shareToolBar.getVisibility() == View.VISIBLE)
        {
            displayView.layoutShareToolBar();
        }
    }

    @Override
    public void a()
    {
        displayView.shareToolBar.setToolbarVisibility(View.GONE);
    }

    @Override
    public void b()
    {
        displayView.layoutShareToolBar();
        displayView.shareToolBar.setToolbarVisibility(View.VISIBLE);
        displayView.shareToolBar.requestLayout();
    }

    @Override
    public void c()
    {
        displayView.contentView.invalidate();
    }

    /**
     * Same as c, but skips the redraw when the content view is null.
     */
    @Override
    public void d()
    {
        if (null != displayView.contentView)
        {
            displayView.contentView.invalidate();
        }
    }
}
