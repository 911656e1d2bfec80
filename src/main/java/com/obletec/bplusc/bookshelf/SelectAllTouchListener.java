/*
 * Toggles LocalFileActivity between scan mode and plain directory browsing when scanLayout is
 * released, provided external storage is mounted. Entering scan mode starts a scan, makes
 * folderLayout clickable and shows arrowImage. Leaving it reloads currentDir, clears the static
 * scannedPaths, hides the arrow and resets the folder label to the all-files text.
 */
package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class SelectAllTouchListener implements View.OnTouchListener
{
    final LocalFileActivity activity;

    SelectAllTouchListener(LocalFileActivity a)
    {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            activity.scanLayout.setPressed(true);
        }
        else
        {
            if (MotionEvent.ACTION_UP == event.getAction())
            {
                activity.scanLayout.setPressed(false);
                if (LocalFileUtil.isExternalStorageMounted())
                {
                    // inScanMode is the toggle, and in both branches it is flipped only after the
                    // matching work has been started.
                    if (!activity.inScanMode)
                    {
                        LocalFileActivity.accessSetScanMode(activity, true);
                        activity.startScan();// 开始扫描
                        activity.inScanMode = true;
                        activity.folderLayout.setClickable(true);//可以选择全部
                        activity.arrowImage.setVisibility(View.VISIBLE);//显示箭头图片
                    }
                    else
                    {
                        LocalFileActivity.accessSetScanMode(activity, false);
                        LocalFileActivity.accessLoadDirectory(activity, activity.currentDir);
                        // scannedPaths is static on LocalFileActivity, so clearing it discards the
                        // results for every instance.
                        LocalFileActivity.scannedPaths = null;
                        activity.inScanMode = false;
                        activity.folderLayout.setClickable(false);
                        activity.arrowImage.setVisibility(View.GONE);//隐藏箭头图片
                        activity.setFolderLabel(activity.context.getString(R.string.local_file_style_all));
                    }
                }
                else
                {
                    Toast.makeText(activity.context, activity.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
        // Returning false leaves the event to the view's own touch handling.
        return false;
    }

}
