/*
 * Lets the user type a folder name and either creates a new folder or renames an existing one,
 * chosen by mode. The FolderSelection constructors supply the folder to rename. The List
 * constructors supply the books that moveBooksToFolder files into a newly inserted folder. On OK,
 * validateName checks the text; then mode 2 updates the folder record in place and broadcasts a
 * refresh, while mode 1 shows a progress dialog and runs CreateFolderTask on a new thread. The
 * optional callback is told after any accepted name.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.LocalImportDialog;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderNewDialog extends Dialog {

    private Context context;
    
	private FolderSelection folder;
	
	/**
	 * Created lazily by ensureHandler on the first createFolder call and kept for later calls.
	 */
	Handler handler;
	
	private int mode;
	
    /**
     * Only set by the List constructors. moveBooksToFolder iterates it, so it must be non-null
     * there, and every element must be a BookshelfItem.
     */
    private List books;
    
    LocalImportDialog progressDialog;
	
	private FolderCallback callback;
	
	public FolderNewDialog(Context context, FolderSelection folder,
			int mode) {
		this(context, folder, mode, null);
	}
	
	public FolderNewDialog(Context context, FolderSelection folder,
			int mode, FolderCallback callback) {
        super(context);
        this.context = context;
        this.folder = folder;
        this.mode = mode;
        this.callback = callback;
    }
    
    public FolderNewDialog(Context context, List books, int mode) {
    	this(context, books, mode, null);
    }
    
    public FolderNewDialog(Context context, List books, int mode, FolderCallback callback) {
    	super(context);
    	this.context = context;
    	this.books = books;
    	this.mode = mode;
    	this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, which initViews calls later.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogParams.alpha = 0.95f;
        dialogParams.dimAmount = 0.25f;
        // Full display width, 25% dim behind and 95% opacity, matching a bottom sheet.
        dialogParams.width = display.getWidth();
        getWindow().setAttributes(dialogParams);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        init();
    }
    
    private void init() {
        setCanceledOnTouchOutside(true);
        bindKeyListener();
        initViews();
    }
    
    private void bindKeyListener() {
    	setOnKeyListener(new DialogKeyListener(this));
    }
    
    /**
     * Both views stay null until initViews runs in onCreate, which is why validateName checks
     * folderNameEdit for null.
     */
    EditText folderNameEdit;
    ImageButton clearButton;
    private void initViews() {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.folder_new_dialog, null);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(rootView, params);
        
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setTextColor(ColorUtil.getColor(R.color.blue));
        titleText.setText(context.getResources().getString(R.string.new_folder_title));
        folderNameEdit = (EditText) rootView.findViewById(R.id.folder_name);
        int leftPadding = (int) context.getResources().getDimension(R.dimen.folder_name_editText_padding);
        folderNameEdit.setPadding(leftPadding, 0, 0, 0);
        
        clearButton = (ImageButton) rootView.findViewById(R.id.clean);
    	clearButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.local_search_delete_btn_icon));
    	clearButton.setOnClickListener(clearClickListener);
    	
		folderNameEdit.addTextChangedListener(nameWatcher);
        
        Button okButton = (Button) rootView.findViewById(R.id.button_ok);
        okButton.setTextColor(ColorUtil.getColor(R.color.white));
        okButton.setPadding(0, 0, 0, 0);
        
        Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        cancelButton.setPadding(0, 0, 0, 0);
        
        cancelButton.setOnClickListener(cancelClickListener);
        okButton.setOnClickListener(okClickListener);
    }
    
	/**
	 * Initialized before any constructor body runs, so these listeners are ready when initViews
	 * attaches them.
	 */
	protected View.OnClickListener clearClickListener = new ClearClickListener(this);
	
    protected TextWatcher nameWatcher = new NameTextWatcher(this);
    
	protected View.OnClickListener okClickListener = new OkClickListener(this);
    
	protected View.OnClickListener cancelClickListener = new CancelClickListener(this);
    
	final void onOkClicked() {
	    String newFolderName = folderNameEdit.getText().toString();
	    if (validateName(newFolderName)) {
			// mode 1 creates a new folder, mode 2 renames the given folder
			if (mode == 1) {
	            // Dismisses before starting the background work. The callback below therefore
	            // fires right after the thread starts, possibly before the folder exists in the
	            // database.
	            dismiss();
	            createFolder(newFolderName);
			} else if (mode == 2) {
	            // Mode 2 needs the FolderSelection constructor, since folder is null otherwise.
	            FolderInfo folderInfo = folder.folderInfo;
	            // If the name is unchanged, both the database write and the refresh broadcast are
	            // skipped, but the dialog still closes.
	            if (!newFolderName.equals(folderInfo.name)) {
	                // Changes the FolderInfo object that is shared with the caller's
	                // FolderSelection, so the caller sees the new name even before the database
	                // update.
	                folderInfo.name = newFolderName;
	                BookshelfDbManager.getInstance(context).updateFolder(folderInfo);
	                sendRefreshBroadcast();
	            }
	            dismiss();
			}
			if (callback != null) {
				callback.onFolderChanged();
			}
		}
	}
    
    private boolean validateName(String newFolderName) {
        /* name cannot be empty */
        if (StringUtils.isEmpty(newFolderName)) {
        	if (folderNameEdit != null) {
        		folderNameEdit.requestFocus();
        	}
            Toast.makeText(context, context.getResources().getString(R.string.folder_name_unable_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // name can only contain letters, digits and CJK characters
        Pattern pt = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
        Matcher mc = pt.matcher(newFolderName);
        if (!mc.matches()) {
        	if (folderNameEdit != null) {
        		folderNameEdit.requestFocus();
        	}
            Toast.makeText(context, context.getString(R.string.folder_name_hint), Toast.LENGTH_LONG).show();
            return false;
        }
        // make sure name is unique
        if (BookshelfDbManager.getInstance(context).isFolderNameExist(newFolderName)) {
            Toast.makeText(context, context.getString(R.string.folder_name_repeat), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    final void sendRefreshBroadcast() {
        Intent intent = new Intent("refresh_bookshelf_broadcast");
        context.sendBroadcast(intent);
    }
    
    
    final void moveBooksToFolder(String name) {
        FolderInfo folder = new FolderInfo();
        // The id comes from the database manager, and createTime is in epoch milliseconds.
        folder.id = BookshelfDbManager.getInstance(context).generateFolderId();
        folder.name = name;
        folder.createTime = System.currentTimeMillis();
        BookshelfDbManager.getInstance(context).insertFolder(folder);
        for (Object obj : books) {
        	BookshelfItem item = (BookshelfItem)obj;
            // Each book is moved by rewriting its folderId and saving the item one at a time. A
            // failure partway leaves the earlier books already moved.
            item.data.folderId = folder.id;
            BookshelfDbManager.getInstance(context).updateItem(item);
        }
        // Called only after every book has been updated.
        BookshelfDbManager.getInstance(context).refreshFolder(folder);
    }
    
    private void createFolder(String name) {
    	ensureHandler();
    	progressDialog = new LocalImportDialog(context);
    	progressDialog.showTask(8);
		// The folder is created off the UI thread. The handler is ensured first, so it already
		// exists when the thread starts.
		new Thread(new CreateFolderTask(this, name)).start();
    }
    
    private void ensureHandler() {
    	if (handler == null) {
    		handler = new RefreshHandler(this);
    	}
    }
    
}
