/*
 * Lets the user recommend a book or an app to a friend by phone number, with an optional message.
 * The launching intent sets the mode: recommend_style 0 means a book, any other value an app.
 * onCreate reads the intent extras, builds the two send presenters around resultHandler and wires
 * the input views. sendRequest hands a Bundle to the presenter for the current mode. Replies reach
 * handleResult, which closes the loading dialog and then shows an error, a share prompt or a
 * success toast, or finishes the activity. The back key leaves at once when both inputs are empty
 * and otherwise asks for confirmation first.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AppSendPresenter;
import com.obletec.bplusc.presenter.BookSendPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐图书或应用给好友的界面类
 *
 */
public class RecommendBook extends CMActivity  {
    /**
     * Set in onCreate. Used as the parent context for the share dialog and the platform-bind
     * dialog built in handleResult.
     */
    static RecommendBook activeInstance;
    Context context;
    /**
     * bookName 书名 contentId 书id 
     **/
	String bookName,contentId;
	/**
	 * stateIdle,stateSending,stateDone 为记录状态
	**/
	private final int stateIdle = 0, stateSending = 1, stateDone = 2;
    /**
     * messageText 发送信息的内容
     */
    String messageText, shareText = "";

    private final int typeFlag = 1;

    /**处理界面的发送，修改，以及删除***/
    private ImageButton titleButton;
    private TextView titleView;
    private Button  friendsButton, sendButton;
    EditTextWithDel friendsNumInput,sendInfoInput;
    /**异步消息处理***/
    private BookSendPresenter bookSendPresenter;
    private AppSendPresenter  appSendPresenter;
    /**
     * Given to both presenters in onCreate, so any reply they post comes back through this
     * handler.
     */
    private final Handler  resultHandler;
    // 用来保存列表的联系人，只取其姓名以及号码
    private ArrayList<String[]> selectedContacts;
    /**
     * Joins contact names in updateFriendsText, so names A and B become "A, B".
     */
    private final String separator= ", ";
    /**
     * 
     * 好友电话号码
     * */
    private String contactNames, displayedNames;
    /**
     * Holds the picked number after its separators are stripped. sendRequest sends it as the
     * "msisdn" entry.
     */
    String contactNumber = "";
    /**
     * 联系人是否已经选择
    * */
    boolean  contactPicked=false;
    boolean friendsFlag = false;
    boolean sendInfoFlag = false;
    float touchX = 0.0F;
    float touchY = 0.0F;
    /**加载进度动画**/
    private LoadingDialog progressDialog;
    /**发送各种状态**/
    private int activeState=stateIdle;

    int pendingCount=0;

    /**推荐类型***/
    int recommendStyle=0;
    /**章节ID***/
    private String chapterId;
    
    /**
     * The handlers are built in the constructor because onCreate hands resultHandler to both presenters;
     * creating it later would pass them null.
     */
    public RecommendBook() {
        resultHandler  = new ResultHandler(this);
    	
    	 // Only message code 0 is handled: msg.obj is passed to handleResult as the result string
    	 // and msg.arg1 as the request type. Any other code is dropped.
    	 uiHandler = new Handler() {
             @Override 
             public void handleMessage(Message msg) {
                 switch (msg.what) {
                     case 0:
                    	 handleResult((String) msg.obj, msg.arg1);
                         break;
                     default:
                         break;
                 }
             }
         };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        context = this;
        Intent  i = getIntent();
        // Missing extras come back as null. bookName is replaced by "" below, but chapterId is
        // passed on to sendRequest unchanged.
        bookName =  i.getStringExtra("BOOKNAME_TAG");
        contentId = i.getStringExtra("CONTENT_ID_TAG");
        chapterId = i.getStringExtra("CHAPTER_ID_TAG");
        recommendStyle =   i.getIntExtra("recommend_style", 0);
        /**当初始化时传参数进来为空**/
        if(bookName == null){
            bookName="";
        }
        // Any non-zero style is an app recommendation, which sends no book, so the content id is
        // blanked; sendRequest then builds the bundle without content or chapter ids.
        if(recommendStyle!=0)
        {
        	contentId="";
        }
        	
        // Set before the presenters are built, so dialogs opened later from handleResult have a
        // parent context.
        activeInstance = this;
        bookSendPresenter = new BookSendPresenter(context,resultHandler);
        appSendPresenter = new AppSendPresenter(context,resultHandler);
        initViews();
        // After creation the state is stateSending. onDestroy puts it back to stateIdle.
        activeState = stateSending;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard that may be open for the message field, so it does not stay up
        // after the activity pauses.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(sendInfoInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.hideSoftInputFromInputMethod(sendInfoInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeState = stateIdle;
        // Clears the picked-contacts list and drops it, but only when it holds entries.
        if (selectedContacts != null && !selectedContacts.isEmpty()) {
            selectedContacts.clear();
            selectedContacts = null;
        }
        // Closes the loading dialog if a request is still pending when the activity is destroyed.
        dismissProgress();
    }

    private void initViews() {
    	setContentView(R.layout.recommendbook);	
    	/** 初始化******************/
    	titleView   = (TextView) findViewById(R.id.recommend_title);
    	titleButton = (ImageButton) findViewById(R.id.title_button);
    	titleButton.setOnClickListener( new TitleButtonClickListener(this));
    	sendButton =  (Button) findViewById(R.id.recommendbook_send);
    	sendButton.setOnClickListener(sendClickListener);
        friendsButton = (Button) findViewById(R.id.recommendbook_friends);
        friendsNumInput = (EditTextWithDel) findViewById(R.id.recommendbook_friendsnum);
        friendsNumInput.setDrawables(null, null, null, null, false);
        friendsButton.setFocusable(false);
        friendsButton.setOnClickListener(friendsClickListener);
        /**好友编辑框监听器***/
        friendsNumInput.addTextChangedListener(new FriendsTextWatcher(this));
        /** 设置EditText用到的keyListener **/
        friendsNumInput.setKeyListener(new FriendsKeyListener(this));
        /**监听按键事件**/
        friendsNumInput.setOnKeyListener(new FriendsOnKeyListener(this));
        /**两个EditText分别设置图标***/
        sendInfoInput = (EditTextWithDel)findViewById(R.id.recommendbook_sendinfo);
        sendInfoInput.setDrawables(null, null, null, null,false);
      
        // The hint on the message field and the title text both follow recommendStyle: 0 uses the
        // book strings, anything else the app strings.
        if (recommendStyle == 0) {
        	sendInfoInput.setHint(getString(R.string.rcm_book_info1));
		} else {
			sendInfoInput.setHint(getResources().getString(R.string.rcm_app_hint));
		}
        sendInfoInput.setOnTouchListener(new GlobalLayoutListener(this));
        
        if (recommendStyle == 0) {
        	titleView.setText(getResources().getString(R.string.rcm_book_title));
		} else {
			titleView.setText(getResources().getString(R.string.rcm_app_title));
		}

        /**焦点改变监听**/
        friendsNumInput.setOnFocusChangeListener(new ButtonClickListener(this));
        sendInfoInput.setOnFocusChangeListener(new ProgressSeekBarListener(this));
    }

    /**
     * Puts the cursor after the last character of the friend field. For text "123" the selection
     * becomes 3.
     */
    final void moveCursorToEnd() {
        Editable editable = friendsNumInput.getText();
        Selection.setSelection(editable, editable.length());
    }

    /**返回键抬起时是否退出***/
   private boolean exitPending = false;
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. Other keys go to the superclass.
        boolean handled = true;
    	  switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// The friend text is not trimmed but the message is. A message of only spaces counts
        	// as empty, while spaces in the friend field count as content and bring up the exit
        	// dialog.
        	String textfriends = friendsNumInput.getText().toString();
        	String textsend = sendInfoInput.getText().toString().trim();
            if((textfriends == null || textfriends.length() <= 0) && (textsend == null || textsend.length() <= 0))
            {
            	// Finishing waits for the key release in onKeyUp, so the activity closes on key
            	// up, not key down.
            	exitPending = true;
            }
            else
            {
            	showExitDialog(); 
            }
            break;
        
      
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
    	  }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) //把在KeyDown的时候检测到为返回按键变为抬起时才处理
            {
            	// Finishes only when onKeyDown saw both fields empty. The flag is cleared first so
            	// a later release does nothing.
            	if(exitPending)
            	{
            		exitPending =false;
            		finish();
            	}
            }
        }
        else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }
    
    private void showExitDialog() {
		View recommendBookExitView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_no_title, null);
		TextView exitText = (TextView) recommendBookExitView
				.findViewById(R.id.alert_text);
		exitText.setText(this.getResources().getString(
				R.string.alert_quit_recommendBook));
		ReaderDialog exitDialog = new ReaderDialog(this, 0, 2);
		exitDialog.setTitleText(R.string.book_reader_exit_remind);
		exitDialog.setMessage(R.string.book_reader_exit_remind);
		exitDialog.setCustomContent(recommendBookExitView)
				.setOkButton(R.string.button_confirm,
						new ExitConfirmListener(this, exitDialog))
				.setCancelButton(R.string.button_cancel,
						new ExitCancelListener(this, exitDialog)).show();
	}

    private void showShareDialog() {
       // Opened after a successful send when shareText is non-empty, with confirm and cancel
       // handled by the share listeners.
       ReaderDialog exitDialog = new ReaderDialog(activeInstance, 0, 2);
       exitDialog
				.setMessage(getString(R.string.send_success)
						+ getString(R.string.send_success_is_share)
						+ getString(R.string.send_success_is_share2))
				.setOkButton(R.string.button_confirm,
						new ShareClickListener(this, exitDialog))
				.setCancelButton(R.string.button_cancel,
						new ShareCancelListener(this, exitDialog));

		exitDialog.show();
	}
    final void showProgress() {
        // Builds a new dialog on every call. It is not cancelable, so the back key cannot close it
        // while a request is pending.
        progressDialog = new LoadingDialog(this,false);
        progressDialog.setMessage(getString(R.string.boutique_reserve_progress_info));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly; the dialog is closed only if isShowing() reports it showing, then the
     * reference is dropped so the next showProgress builds a new one.
     */
    private void dismissProgress() {
        if(progressDialog != null) {
            if (progressDialog.isShowing()) {
            	progressDialog.dismiss2();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. Request codes 1 and 2 take the same path, and any other code
        // is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                    case 2:
                    	// Lets the friend field hold up to 1000 characters from here on.
                    	friendsNumInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
                        String contact = data.getStringExtra("PICKER_CONTACT_NUMBER");
                        // Removes formatting characters such as spaces and dashes, so "123-456"
                        // becomes "123456".
                        contact = PhoneNumberUtils.stripSeparators(contact);                     
                        contactPicked = true;
                        contactNumber =contact;
                        // A ';' after the first character means the picker returned more than one
                        // number. That case is rejected with a toast and the field is emptied
                        // instead of being filled.
                        int flag = contactNumber.indexOf(";");
                        if (flag > 0) {
                        	Toast.makeText(this, R.string.rcm_book_nomorethanone,Toast.LENGTH_LONG).show();
                        	friendsNumInput.setText("");
                 		    break;
                        }
                        // Shows the single number and puts the cursor after it.
                        friendsNumInput.setText(contact);
                        int length = contact.length();
                        friendsNumInput.setSelection(length);
                        break;

                }
                
        }
    }

    /**
     * Requires selectedContacts to be non-null, and uses element 0 of each entry as the name.
     * contactNames always lists every name, while displayedNames shows at most two. For example,
     * with A, B, C, D, contactNames becomes "A, B, C, D" and displayedNames becomes "A, B" +
     * rcm_book_phonenum1 + "4" + rcm_book_phonenum2. With an empty list neither string changes and
     * the field is set to the previous displayedNames.
     */
    final void updateFriendsText() {
        int size = selectedContacts.size();
      
        /**大于两个联系人***/
      int i = 2;
     if (size > 2) {
             contactNames =selectedContacts.get(0)[0]+separator+selectedContacts.get(1)[0];
             displayedNames= contactNames;    
             displayedNames = displayedNames + getString(R.string.rcm_book_phonenum1) +size+getString(R.string.rcm_book_phonenum2);           
             for (; i < size; i++) {               
                 contactNames = contactNames + separator;
                 contactNames = contactNames + (selectedContacts.get(i))[0];
             }
         } //等于两个联系人的情况
        else if (size == 2) {              
	           contactNames = selectedContacts.get(0)[0]+ separator+selectedContacts.get(1)[0];
	           displayedNames= contactNames; 
         }
        /**一个联系人的情况***/
        else if (size == 1) {
	           contactNames =selectedContacts.get(0)[0];
	           displayedNames= contactNames;            
        }
       
         //发送编辑框中去选择到的联系人
      friendsNumInput.setText(displayedNames);
    }
    
    
    
   
    /**
     * Click handlers for the contact-picker button and the send button, created when the activity
     * instance is created.
     */
    private View.OnClickListener friendsClickListener =      new PickContactsClickListener(this);
   
    private View.OnClickListener sendClickListener =    new SendPhoneClickListener(this);
    
    private Handler uiHandler;
 
    /**
     * A type of 0 is ignored. "-1" and "7071" start session-error handling, but only when
     * ErrorDialogManager.dismissDialogsIfNeeded returns false. "-2" shows the server message as a
     * toast. Any other result is handled by request type 62, 63 or 64. Each of these branches
     * except type 0 closes the loading dialog first.
     */
    public boolean handleResult(String result,  int extraType) {
    	  boolean flag = true;
        if (extraType != 0) {
        	Logger.d("sn", "RecommendBook handleResult status: " + result);       	
            if (result != null && (result.equalsIgnoreCase("-1") ||
                    result.equalsIgnoreCase("7071"))) {
            	dismissProgress();
                if (!ErrorDialogManager.dismissDialogsIfNeeded(RecommendBook.this)) {
                	ErrorDialogManager errorDialogManager  = new ErrorDialogManager(RecommendBook.this);
                	errorDialogManager.handleSessionError(true, result, new SessionCallback(this));
                }
            }else if(result != null && result.equals("-2")) {
            	dismissProgress();
            	Toast.makeText(RecommendBook.this, AppConfig.getServerResponseMessage(result), Toast.LENGTH_SHORT).show();
            } else {
                switch (extraType) {        
                    // Types 62 and 63 are handled the same way. "0" opens the share prompt when
                    // shareText is non-empty, or else shows a success toast and finishes. Any
                    // other result shows the server message, unless it is null, blank or the text
                    // "null".
                    case 62:
                    	dismissProgress();
                        if(result != null && result.equalsIgnoreCase("0")) {
                            if(!"".equals(shareText)){
                            	showShareDialog();
                            } else {
                            	 Toast.makeText(RecommendBook.this, R.string.send_success, Toast.LENGTH_SHORT).show();
                                 finish();
                            }
                        } else {
	                    	String msgString = AppConfig.getServerResponseMessage(result);
	                    	if (msgString != null && !"".equals(msgString.trim()) && !"null".equalsIgnoreCase(msgString)) {
	                    		Toast.makeText( this, msgString, Toast.LENGTH_SHORT).show();
	                    	}
                        }
                        break;
                    	
                    case 63:
                    	dismissProgress();
                        if(result != null && result.equalsIgnoreCase("0")) {
                  
                           if(!"".equals(shareText)){
                        	   showShareDialog();
                           } else {
                            	Toast.makeText(RecommendBook.this, R.string.send_success, Toast.LENGTH_SHORT).show();
                                finish();
                           }           
                     }  else {
	                    	String msgString = AppConfig.getServerResponseMessage(result);
	                    	if (msgString != null && !"".equals(msgString.trim()) && !"null".equalsIgnoreCase(msgString)) {
	                    		Toast.makeText( this, msgString, Toast.LENGTH_SHORT).show();
	                    	}
                        }
                        break;
                      
                    case 64:
                    	dismissProgress();
                    	// "0" shows a toast and finishes. "9006" asks the user to confirm platform
                    	// binding through BindConfirmListener and BindCancelListener. Other codes
                    	// show the server message. Unlike types 62 and 63, that message is not
                    	// trimmed before the empty check.
                    	if(result.equalsIgnoreCase("0")){
                    		 Toast.makeText(RecommendBook.this,R.string.sharewibo_success,Toast.LENGTH_SHORT).show();
                    		 finish();
                    	}else if(result.equalsIgnoreCase("9006")){                  		
                    		 ReaderDialog exitDialog ;
			         		 exitDialog = new ReaderDialog(activeInstance, 0, 2);
			            	 exitDialog.setMessage(getString(R.string.platform_bind_affirm1) + getString(R.string.platform_bind_affirm2)).
								setOkButton(R.string.button_confirm, new BindConfirmListener(this,exitDialog)).
								setCancelButton(R.string.button_cancel, new BindCancelListener(this,exitDialog));
			            	 exitDialog.show();
                    	} else {
	                    	String msgString = AppConfig.getServerResponseMessage(result);
	                    	if (msgString != null && !"".equals(msgString) && !"null".equalsIgnoreCase(msgString)) {
	                    		Toast.makeText( this, msgString, Toast.LENGTH_SHORT).show();
	                    	}
                    	}
                    	break;
                    	
                    default:
                        break;
                }
            }
        }

        // flag is never changed, so the method always returns true.
        return flag;
    }
    
    /**
     * Book recommendations send content and chapter ids; app ones send only number and message.
     * Both send an empty weiboList and the encoded msisdn header under "x-obletec-msisdn".
     */
    final void sendRequest() {

        if (recommendStyle == 0) {
            // Uses the current contactNumber and messageText fields, so both must be set before
            // this is called.
            Logger.d("sn", "RecommendBook sendRequest() mContentID: " + contentId);
        		 Bundle bundle = new Bundle();
                 bundle.putString("contentID", contentId);
                 bundle.putString("chapterID", chapterId);
                 bundle.putString("msisdn", contactNumber);
                 bundle.putString("message", messageText);
                 bundle.putString("weiboList", "");
                 HashMap<String, String> hesders = new HashMap<String, String>();
                 // The header map goes into the bundle as a Serializable under the "hesders" key.
                 // Each presenter reads it from there.
                 hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
                 bundle.putSerializable("hesders", hesders);
                 bookSendPresenter.sendRequest(bundle);
				 
        } else {
        	// The app branch sends only number and message through appSendPresenter. Its replies
        	// come back on the same resultHandler.
        	Bundle bundle = new Bundle();
            bundle.putString("msisdn", contactNumber);
            bundle.putString("message", messageText);
            bundle.putString("weiboList", "");
            HashMap<String, String> hesders = new HashMap<String, String>();
            hesders.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
            bundle.putSerializable("hesders", hesders);
            appSendPresenter.sendRequest(bundle);
		}
    }
}
