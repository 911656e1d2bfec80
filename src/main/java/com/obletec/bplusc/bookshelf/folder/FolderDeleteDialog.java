/*
 * Asks the user to confirm deleting a folder in a small dialog pinned to the bottom of the screen,
 * which shows the folder's name and offers a checkbox row only when the folder holds books. Click
 * and key handling live in separate listener classes, and each is given this dialog. The OK path
 * ends in deleteFolder. That method removes the folder record from the bookshelf database and then
 * hands the folder's books to BookshelfDeleteManager, either through deleteItems or through
 * deleteItemsInBackground, depending on the checkbox. sendRefreshBroadcast sends the bookshelf
 * refresh action so that registered receivers can redraw.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BookshelfDeleteManager;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class FolderDeleteDialog extends Dialog {

    /**
     * Supplies both the folder record (id and name) and the list of its books. The books list must
     * be non-null because its size is read while the views are built.
     */
    private FolderSelection request;
    
    private Context context;
    
    public FolderDeleteDialog(Context context, FolderSelection folderToDelete) {
        super(context);
        this.context = context;
        this.request = folderToDelete;
        
        // Stretches the window to the full display width, dims what lies behind it to 25% and
        // draws the dialog at 95% opacity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.25f;
        params.alpha = 0.95f;
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        bindKeyListener();
        initViews();
    }
    
    private void bindKeyListener() {
    	setOnKeyListener(new DeleteKeyListener(this));
    }
    
    private void initViews() {
        // Content width is the screen width in pixels, so the bottom-anchored panel spans edge to
        // edge.
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.folder_delete_dialog, null);
        // The no-title feature must be requested before setContentView below, because the window
        // rejects feature requests once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Colour value 0 is fully transparent, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(rootView, params);
        
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setTextColor(ColorUtil.getColor(R.color.blue));
        titleText.setText(context.getResources().getString(R.string.delete_folder));
        String deleteHint = context.getResources().getString(R.string.delete_folder_hint);
        String folderName = request.folderInfo.name;
        TextView valueText = (TextView) rootView.findViewById(R.id.folder_name);
        valueText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        // The folder name is wrapped in quotes and followed by a question mark after the hint
        // text.
        valueText.setText(deleteHint + "  \"" + folderName + "\"  ?");
        RelativeLayout checkbox = (RelativeLayout) rootView.findViewById(R.id.checkBox_layout);
        // The checkbox row is shown only if the folder has at least one book. With an empty folder
        // the row is GONE, but it is still in the layout, and isCheckBoxChecked still reads it.
        if (request.books.size() > 0) {
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }

        Button okButton = (Button) rootView.findViewById(R.id.button_ok);
        okButton.setPadding(0, 0, 0, 0);
        
        
        Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        cancelButton.setPadding(0, 0, 0, 0);
        
        checkbox.setOnClickListener(checkBoxClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        okButton.setOnClickListener(okClickListener);
    }
    
    /**
     * Field initializers run before the constructor body, so all three listeners exist before
     * onCreate attaches them in initViews.
     */
    protected View.OnClickListener checkBoxClickListener = new CheckBoxClickListener(this);
    
    protected View.OnClickListener okClickListener = new DeleteOkClickListener(this);

    protected View.OnClickListener cancelClickListener = new DeleteCancelClickListener(this);
    
    private boolean isCheckBoxChecked() {
    	// Looks the checkbox up through the dialog's content, so it only works after onCreate has
    	// set the content view.
    	return ((CheckBox) findViewById(R.id.checkbox)).isChecked();
    }
    
    /**
     * The folder row is deleted first and unconditionally. The books are then passed on whether or
     * not they were deleted, and DeleteResultListener receives the outcome from the delete
     * manager.
     */
    final void deleteFolder() {
        BookshelfDeleteManager deleteManager = new BookshelfDeleteManager(context , new DeleteResultListener(this));
        
        BookshelfDbManager.getInstance(context).deleteFolder(request.folderInfo.id);
        // Checked: deleteItems is called with false. Unchecked: deleteItemsInBackground is called
        // instead.
        if (isCheckBoxChecked()) {
            deleteManager.deleteItems(request.books, false);
        } else {
            deleteManager.deleteItemsInBackground(request.books);
        }
    }
    
    final void sendRefreshBroadcast() {
        // Sends an implicit broadcast with only the action string, so any receiver registered for
        // that action in this app's process can react.
        Intent intent = new Intent("refresh_bookshelf_broadcast");
        context.sendBroadcast(intent);
    }
    
}
