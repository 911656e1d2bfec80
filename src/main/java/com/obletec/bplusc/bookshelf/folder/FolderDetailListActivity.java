/*
 * Shows the books of one folder by wrapping a BookshelfView and forwarding the activity's resume,
 * pause and destroy calls to it. The folder id and name come from the FolderID and FolderName
 * intent extras. A receiver for the office_onPause action is registered in onCreate and
 * unregistered in onDestroy. On each resume, if openOfficeReaderPending is set, the activity
 * launches the external office reader component and then clears the flag.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfActionListener;
import com.obletec.bplusc.bookshelf.BookshelfView;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

public class FolderDetailListActivity extends CMActivity {

	private final String TAG = "FolderDetailListActivity"; 
	String folderId;
	private String folderName;
	private LinearLayout rootLayout;
	BookshelfView bookshelfController;
	FolderDataLoader dataLoader;
	public BookshelfActionListener listener = new FolderDetailListCallback(this);
	
	/**
	 * Package-visible so the receiver and listener helper classes, which are given this activity,
	 * can reach it. It is read and reset only in onResume.
	 */
	boolean openOfficeReaderPending; /* mark whether open office reader */
	
    /**
     * Created at field initialization, so it exists before registerOfficeReceiver runs in
     * onCreate.
     */
    private BroadcastReceiver officePauseReceiver = new OfficePauseReceiver(this);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.trace(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        registerOfficeReceiver();
        // Must run before initView, which uses folderName for the title bar. It also creates
        // dataLoader before the bookshelf view is built.
        readIntentExtras();
        initView();
	}
	
	@Override
	protected void onResume() {
	    Logger.trace(TAG, "onResume");
	    // bookshelfController is only created in onCreate, so this relies on onCreate having
	    // completed first.
	    bookshelfController.onResume2();
		try {
        	// The flag is cleared only after startActivity returns. If the launch throws, for
        	// example because the component is not installed, the exception is printed, the flag
        	// stays true and the next resume tries again.
        	if(openOfficeReaderPending) {
        		Intent intent = new Intent();
        		intent.setClassName("com.ophone.reader.office", "com.ophone.reader.ui.office.OfficeReader");
        		intent.putExtra("STARTFROMMAINAPP", true);
        		startActivity(intent);
        		openOfficeReaderPending = false;
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        }
		super.onResume();
	}
	
	protected void onPause() {
	    Logger.trace(TAG, "onPause");
	    bookshelfController.onPause();
		super.onPause();
	}
	
    protected void onDestroy() {
        Logger.trace(TAG, "onDestroy");
        bookshelfController.onDestroy();
        // Paired with the registration in onCreate, so the receiver is released when the activity
        // is destroyed.
        if(officePauseReceiver != null) {
        	unregisterReceiver(officePauseReceiver);
        }
        super.onDestroy();
    }
	
	private void readIntentExtras() {
	    Intent intent = getIntent();
	    folderId = intent.getStringExtra("FolderID");
	    folderName = intent.getStringExtra("FolderName");
	    dataLoader = new FolderDataLoader(this);
	}
	
	private void initView() {
	    rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.folder_detail_main, null);
	    setContentView(rootLayout);
	    setTitleBarText(folderName);
	    bookshelfController = new BookshelfView(this,new FolderChangeListener(this),null,null,null,listener);
	    bookshelfController.attachTo(rootLayout);
	}
	
	private void registerOfficeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("office_onPause");
		registerReceiver(officePauseReceiver, intentFilter);
	}
	
}
