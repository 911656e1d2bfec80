/*
 * A title-less progress dialog with a frame animation and one message line; showTask chooses the
 * text and whether it can be cancelled from a task code. onCreate inflates the layout, clears the
 * window background and sizes the window to three quarters of the screen width. The animation
 * starts when window focus changes and stops on dismiss, and key events go to
 * ImportDialogKeyListener.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

/**
 * 功能：本地标签导入下载提示对话框
 */
public class LocalImportDialog extends Dialog
{

    /**
     * Assigned in onCreate, so it stays null until the dialog has been created.
     */
    private TextView messageView;

    /**
     * 动画图片
     */
    private ImageView processImage = null;

    /**
     * 加载动画
     */
    private AnimationDrawable processAnimation = null;

    private Context context;

    /**
     * Name: LocalImportDialog
     * Description: 构造函数
     * 
     * @param context
     *            上下文
     */
    public LocalImportDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.local_file_all_import_dialog, null);

        processImage = (ImageView) layout.findViewById(R.id.process_img);
        // The animation is process_img's background drawable, so the layout must give that view an
        // animation-list background or this cast fails.
        processAnimation = (AnimationDrawable) processImage.getBackground();
        // requestFeature must come before setContentView, otherwise Android throws when the
        // feature is requested.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        setContentView(layout);

        messageView = (TextView) layout.findViewById(R.id.dialog_message);
        messageView.setTextColor(ColorUtil.getColor(R.color.black));
        
        int dialogHeight = (int) context.getResources().getDimension(R.dimen.all_import_dialog_height);
        // Example: a 1080-pixel-wide screen gives 1080 - 270 = 810 pixels of width. The height
        // comes from the all_import_dialog_height dimension.
        getWindow().setLayout(screenWidth - screenWidth / 4, dialogHeight);

        setOnKeyListener(new ImportDialogKeyListener(this));

    }

    @Override
    public void onAttachedToWindow()
    {
    }

    @Override
    public void dismiss()
    {
        // The null check covers a dismiss before onCreate has run.
        if (processAnimation != null)
        {
            processAnimation.stop();
        }
        super.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (processAnimation != null)
        {
            // Runs on every focus change. AnimationDrawable.start does nothing while the animation
            // is already running.
            processAnimation.start();
        }
    }

    public void showTask(int taskValue)
    {
        // show() comes first because on the first call it triggers onCreate, which creates
        // messageView. Codes 1 and 3 show the import-all text and 2 and 4 the remove-all text; 5
        // and 8 show the delete and classify texts. All of these are non-cancelable, while 6 and 7
        // (bookshelf_cloud_baking, bookshelf_cloud_synchronizing) are cancelable. Other codes show
        // the dialog with its message unchanged.
        show();
        switch (taskValue)
        {
            case 1:
            {
                messageView.setText(context.getString(R.string.dialog_import_all_text));
                setCancelable(false);
            }
                break;
            case 2:
            {
                messageView.setText(context.getString(R.string.dialog_remove_all_text));
                setCancelable(false);
            }
                break;
            case 3:
            {
                messageView.setText(context.getString(R.string.dialog_import_all_text));
                setCancelable(false);
            }
                break;
            case 4:
            {
                messageView.setText(context.getString(R.string.dialog_remove_all_text));
                setCancelable(false);
            }
                break;
            case 5:
            {
                messageView.setText(context.getString(R.string.dialog_delete_text));
                setCancelable(false);
            }
                break;
            case 6:
            {
                messageView.setText(context.getString(R.string.bookshelf_cloud_baking));
                setCancelable(true);
            }
                break;
            case 7:
            {
                messageView.setText(context.getString(R.string.bookshelf_cloud_synchronizing));
                setCancelable(true);
            }
                break;
            case 8:
            {
                messageView.setText(context.getString(R.string.dialog_classify_text));
                setCancelable(false);
            }
                break;
            default:
                break;
        }
    }

}
