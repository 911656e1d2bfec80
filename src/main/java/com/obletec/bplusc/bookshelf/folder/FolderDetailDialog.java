/*
 * Shows a title-less pop-up for one folder, built when Android calls onCreate. It inflates the
 * folder_detial_dialog layout, scales the folder and share icons to the screen width, shows the
 * folder's name as the title, and attaches click listeners to the rename, share and close areas.
 * Each listener is constructed with this dialog. showRenameDialog and showDeleteDialog open
 * follow-up dialogs that reuse the same context and FolderSelection. The context and folder
 * selection saved by the constructor are the only state, read later by initContent and the two
 * show methods.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class FolderDetailDialog extends Dialog
{
    // context
    private Context         context;

    // folder info
    private FolderSelection folderInfo;

    /**
     * Constructor
     *
     * @param context
     */
    public FolderDetailDialog(Context context, FolderSelection folderInfo,
            DialogCallback callback)
    {
        super(context);
        // Kept for resource lookup, layout inflation and the follow-up dialogs, because all layout
        // work happens later in onCreate rather than here.
        this.context = context;
        this.folderInfo = folderInfo;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init needs super.onCreate to have run first. Every view is built here, so none of the
        // dialog's content exists until the dialog is first created.
        init();
    }

    /**
     * Init
     */
    private void init()
    {
        setCanceledOnTouchOutside(true);
        initKeyListener();
        initContent();
    }

    /**
     * Init key listener
     */
    private void initKeyListener()
    {
        setOnKeyListener(new DialogKeyListener2(this));
    }

    /**
     * Init content
     */
    private void initContent()
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // paramsTop is passed to setContentView below, giving the root view the full screen width
        // in pixels and its natural height.
        LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
        Window window = getWindow();
        // The window is made to fill the parent's width and wrap its height, matching the
        // full-width content params.
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /** get layout */
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.folder_detial_dialog, null);

        /** Get views */
        ImageView folderImageView = (ImageView) layout.findViewById(R.id.folder_image);
        ImageView shareImageView = (ImageView) layout.findViewById(R.id.share_image);
        LinearLayout folderRenameLayout = (LinearLayout) layout.findViewById(R.id.folder_rename_layout);
        LinearLayout shareLayout = (LinearLayout) layout.findViewById(R.id.share_layout);

        /** Set rename listener */
        folderRenameLayout.setOnClickListener(renameClickListener);

        /** Set share listener */
        shareLayout.setOnClickListener(shareClickListener);

        /** Get folder drawable */
        Drawable folderDrawable = ColorUtil.getDrawable(R.drawable.folder_image);
        // Icon size follows the screen width in pixels: up to 320 gives half the drawable's
        // intrinsic size, 321 to 719 two thirds, 720 to 800 (both ends included) the intrinsic
        // size, and above 800 one and a half times it. For example, a 96x96 drawable on a
        // 480-pixel-wide screen becomes 64x64.
        if (dm.widthPixels <= 320)
        {
            ViewGroup.LayoutParams params = folderImageView.getLayoutParams();
            // Integer division truncates, so an odd intrinsic size such as 75 gives 37.
            params.height = folderDrawable.getIntrinsicHeight() / 2;
            params.width = folderDrawable.getIntrinsicWidth() / 2;
            folderImageView.setLayoutParams(params);
            // The share icon is given the very same LayoutParams object as the folder icon, so
            // both end up with one size.
            shareImageView.setLayoutParams(params);
        }
        else if (dm.widthPixels < 720)
        {
            ViewGroup.LayoutParams params = folderImageView.getLayoutParams();
            // Multiplying before dividing keeps the result exact to the pixel: 96 * 2 / 3 is 64,
            // while 96 * (2 / 3) would be 0.
            params.height = folderDrawable.getIntrinsicHeight() * 2 / 3;
            params.width = folderDrawable.getIntrinsicWidth() * 2 / 3;
            folderImageView.setLayoutParams(params);
            shareImageView.setLayoutParams(params);
        }
        else if (dm.widthPixels > 800)
        {
            ViewGroup.LayoutParams params = folderImageView.getLayoutParams();
            // For example, an intrinsic size of 96 gives 96 * 3 / 2 = 144.
            params.height = folderDrawable.getIntrinsicHeight() * 3 / 2;
            params.width = folderDrawable.getIntrinsicWidth() * 3 / 2;
            folderImageView.setLayoutParams(params);
            shareImageView.setLayoutParams(params);
        }
        else
        {
            ViewGroup.LayoutParams params = folderImageView.getLayoutParams();
            params.height = folderDrawable.getIntrinsicHeight();
            params.width = folderDrawable.getIntrinsicWidth();
            folderImageView.setLayoutParams(params);
            shareImageView.setLayoutParams(params);
        }
        // Android throws if requestFeature is called after content has been set, so this call must
        // stay above the setContentView below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口背景透明
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // From here the inflated layout is the dialog's content; the findViewById calls that
        // follow still search the same inflated tree.
        setContentView(layout, paramsTop);

        /** Layout title */
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setTextColor(ColorUtil.getColor(R.color.blue));
        // The title is the name of the FolderInfo held inside the FolderSelection; a null
        // folderInfo there throws a NullPointerException here.
        title.setText(folderInfo.folderInfo.name);

        // 修改
        TextView rename = (TextView) layout.findViewById(R.id.rename);
        rename.setTextColor(ColorUtil.getColor(R.color.black));
        // Zero padding on the rename, delete and close controls overrides whatever padding the
        // layout or the control's background gives them.
        rename.setPadding(0, 0, 0, 0);

        // 删除
        TextView delete = (TextView) layout.findViewById(R.id.delete);
        delete.setTextColor(ColorUtil.getColor(R.color.black));
        delete.setPadding(0, 0, 0, 0);

        // 关闭
        RelativeLayout closeLayout = (RelativeLayout) layout.findViewById(R.id.close_layout);
        Button closeButton = (Button) layout.findViewById(R.id.close);
        closeButton.setPadding(0, 0, 0, 0);

        /** Set close listener */
        closeLayout.setOnClickListener(closeClickListener);
    }

    /**
     * Rename click listener
     */
    protected View.OnClickListener renameClickListener = new RenameClickListener(this);

    /**
     * Share click listener
     */
    protected View.OnClickListener shareClickListener = new ShareClickListener(this);

    /**
     * Close click listener
     */
    protected View.OnClickListener closeClickListener = new CloseClickListener(this);

    /**
     * Show rename dialog
     */
    final void showRenameDialog()
    {
        // A new FolderNewDialog is built with the same context and folder selection and shown;
        // this dialog is left open.
        FolderNewDialog newDialog = new FolderNewDialog(context, folderInfo, 2);
        newDialog.show();
    }

    /**
     * Show delete dialog
     */
    final void showDeleteDialog()
    {
        // FolderDeleteDialog gets the same context and folder selection and is shown; this dialog
        // is not dismissed.
        FolderDeleteDialog deleteDialog = new FolderDeleteDialog(context, folderInfo);
        deleteDialog.show();
    }
}
