/*
 * Lets the user write or change the text attached to a quoted passage, and sends it to the server
 * through the add, update and delete note presenters, all of which are given the same handler.
 * onCreate reads the passage, ids and positions from the intent. saveNote then either sends an
 * update or sends an add. For an add started from the book reader, it first deletes that book's
 * existing notes one at a time. dispatchResult routes each result by request code, and each
 * success mirrors the change into the BookReader singleton before the screen closes. A single
 * loading dialog stays up from saveNote until a result or resend path hides it.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.NoteAddPresenter;
import com.obletec.bplusc.presenter.NoteDeletePresenter;
import com.obletec.bplusc.presenter.NoteUpdatePresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.Iterator;
import java.util.List;

/**
 * Implements SoftKeyboardListener so rootLayout can call adjustForSoftKeyboard when the keyboard
 * opens or closes.
 */
public class BookNoteEditActivity extends CMActivity implements SoftKeyboardListener {
    private AdjustResizedLayout rootLayout = null;
    private View contentLayout = null;
    private TextView titleView = null;
    private TextView digestView = null;
    private TextView noteTextView = null;
    private TextView contentView = null;
    private Button saveButton = null;
    
    /**
     * Copied from the launching intent in initData. digest and content are later overwritten with
     * their truncated forms when a request is built, so a success stores what was actually sent.
     */
    private String contentId = null;
    private String chapterId = null;
    private int startPosition = 0;
    private int endPosition = 0;
    private String noteId = null;
    private String digest = null;
    private String content = null;
    private String clientVerType = null;
    
    /**
     * Notes the reader already holds for this book. They are loaded only for an add started from
     * the book reader, and removeNoteAndContinue drains one entry per delete result.
     */
    private List notes = null;
    private String fromWhere = null;
    
    private DisplayMetrics displayMetrics = null;
    
    // 添加或更新操作
    private NoteOperation operation;
    
    // Update笔记的presenter
    NoteUpdatePresenter updatePresenter = null;
    
    private LoadingDialog loadingDialog = null;
    
    private final String TAG = "BookNoteEditActivity";
    
    /**
     * Set to this in onCreate and reset by clear; sendDeleteNoteRequest uses it as the delete
     * presenter's context.
     */
    private BookNoteEditActivity currentActivity = null;
    boolean finished = false;
    /**
     * Same object as this, kept in a field so the resend listeners can build toasts from it; clear
     * sets it to null.
     */
    Context context;
    
    /**
     * Handed to every presenter created here; clear sets it to null.
     */
    Handler handler = new NoteResultHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.booknote_edit_activity_layout);
        // Screen size is read once here; adjustForSoftKeyboard uses it to spot a 320x480 display.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        if(currentActivity != null) {
            if(this != currentActivity) {
                currentActivity.finish();
                currentActivity = null;
            }
        }
        currentActivity = this;
        
        finished = false;
        // context must be set before initData, which reads the title strings through it.
        context = this;
        initViews();
        initData();
    }
    
    @Override
    public void onDestroy() {
        // clear runs after the platform teardown and releases the layout, dialog and update
        // presenter.
        super.onDestroy();
        
        clear();
    }

    private void initViews() {
        rootLayout = (AdjustResizedLayout)findViewById(R.id.booknote_edit_root_layout);
        rootLayout.setSoftKeyboardListener(this);
        
        contentLayout = findViewById(R.id.booknote_edit_content_layout);
        
        titleView = (TextView)findViewById(R.id.booknote_edit_title);
        noteTextView = (TextView)findViewById(R.id.booknote_text);
        digestView = (TextView)findViewById(R.id.booknote_edit_digest_text);
        digestView.setLineSpacing(0, 1.25f);
        contentView = (TextView)findViewById(R.id.booknote_edit_conent_text);
        
        saveButton = (Button)findViewById(R.id.booknote_edit_save_button);
        saveButton.setOnClickListener(new SaveClickListener(this));
    }
    
    private void initData() {
        Intent i = getIntent();
        contentId = i.getStringExtra("CONTENT_ID_TAG");
        chapterId = i.getStringExtra("CHAPTER_ID_TAG");
        startPosition = i.getIntExtra("startPosition", 0);
        endPosition = i.getIntExtra("endPosition", 0);
        noteId = i.getStringExtra("NOTE_ID_TAG");
        digest = i.getStringExtra("digest");
        content = i.getStringExtra("content");
        clientVerType = i.getStringExtra("clientVerType");
        fromWhere = i.getStringExtra("from_Where");
        
        // A missing, empty or unrecognised operate extra falls back to add. valueOf throws for
        // names that are not NoteOperation constants, and the catch absorbs that.
        String op = i.getStringExtra("operate");
        if(op == null || op.length() == 0) {
            operation = NoteOperation.add;
        }
        else {
            try {
                operation = NoteOperation.valueOf(op);
            } catch(Exception e) {
                operation = NoteOperation.add;
            }
        }
        
        // Only an add from the book reader loads notes, so in every other case deleteExistingNote
        // finds nothing and returns false.
        if(operation == NoteOperation.add) {
            if(isFromBookReader()) {
                notes = BookReader.getInstance().getCurrentBookNote().getNotes();
            }
            if(titleView != null) {
                titleView.setText(context.getString(R.string.booknote_edit_title));
            }
        }
        else {
            if(titleView != null) {
                titleView.setText(context.getString(R.string.booknote_edit_modify));    
            }
        }
        
        if(digestView != null) {
            digestView.setText(digest);
        }
        if(contentView != null) {
            contentView.setText(content);
        }
    }
    
    /**
     * 软键盘弹出或者收回后的调整处理
     * 
     * @param visible 软键盘当前是否可见
     */
    @Override
    public void adjustForSoftKeyboard(boolean visible, int keyboardHeight,
                    int rootHeight) {
        if(rootLayout != null){
            int[] location1 = new int[2];
            rootLayout.getLocationOnScreen(location1);
            
            int[] location2 = new int[2];
            contentLayout.getLocationOnScreen(location2);
            
            // The shift is the note label height plus the digest height, plus the
            // booknote_move_len dimension on any screen other than 320x480. For example, heights
            // of 40 and 200 with a 30 px dimension give 270, and the content gets a top padding of
            // -270.
            int offset = displayMetrics.widthPixels == 320 && displayMetrics.heightPixels == 480 ? noteTextView.getHeight() + digestView.getHeight()
                        : noteTextView.getHeight() + digestView.getHeight() + getResources().getDimensionPixelSize(R.dimen.booknote_move_len);
            //软键盘弹出，要将布局往上顶offset个单位
            if(visible){
                contentLayout.setPadding(0, -offset, 0, 0);
            }else{
                //软键盘收回，要将布局复原
                contentLayout.setPadding(0, 0, 0, 0);
            }
        }
    }
    
    final void saveNote() {
        // The loading dialog is shown once here and stays up through the whole delete, add or
        // update chain.
        showLoading();
        
        switch(operation) {
        default:
            // Every operation other than add is sent as an update. When no note id came with the
            // intent, the reader is asked for the id of the note at this chapter and these
            // positions.
            if((noteId == null || noteId.length() == 0) && isFromBookReader()) {
                noteId = BookReader.getInstance().findNoteId(chapterId, startPosition, endPosition);
            }
            sendUpdateNoteRequest();
            break;
        case add:
            // From the reader, existing notes are deleted first. If there are none,
            // deleteExistingNote returns false and the add is sent at once; otherwise
            // removeNoteAndContinue sends the add after the last delete result.
            if(isFromBookReader()) {
                if(!deleteExistingNote()) {
                    sendAddNoteRequest();
                }
            }
            else
                sendAddNoteRequest();
            break;
        }
    }
    
    final void sendAddNoteRequest(){
        // A new presenter is made for each add and is not kept, so a resend after login rebuilds
        // the whole request through this method.
        NoteAddPresenter add_presenter = new NoteAddPresenter(context, handler);
        // The typed text is read from contentView rather than the content field, so edits made on
        // screen are what gets sent.
        String quoteCount = contentView.getText().toString();
        String contentContent = "";
        
        if (quoteCount == null) {
            quoteCount = "";
        }
        // A digest or text longer than 256 characters is cut to its first 255; for example, 300
        // characters become 255.
        if(digest.length() > 256) {
            digest = digest.substring(0, 255);
        }
        if(quoteCount.length() > 256) {
            contentContent = quoteCount.substring(0, 255);
        } else {
            contentContent = quoteCount;
        }
        // content keeps the truncated but unescaped text, which processAddNoteResult stores in the
        // local BookNote while the request carries the escaped form.
        content = contentContent;
        
        // quoteCount now holds the escaped digest, not the typed text. "&" is replaced first so
        // the entities added later are not escaped twice. For example, "a<b" becomes "a&lt;b".
        quoteCount = digest.replaceAll("&", "&amp;")
        .replaceAll("<", "&lt;")
        .replaceAll(">", "&gt;")
        .replaceAll("\"", "&quot;");
        
        // The typed text is escaped the same way as the digest, with & replaced first.
        contentContent = contentContent.replaceAll("&", "&amp;")
        .replaceAll("<", "&lt;")
        .replaceAll(">", "&gt;")
        .replaceAll("\"", "&quot;");
        
        Bundle parameters = new Bundle();
        parameters.putString("contentId", contentId);
        parameters.putString("chapterId", chapterId);
        parameters.putString("startPosition", "" + startPosition);
        parameters.putString("endPosition", "" + endPosition);
        parameters.putString("clientVerType", clientVerType);
        
        parameters.putString("quote", quoteCount);
        parameters.putString("content", contentContent);
        
        // noteContent is the two escaped parts joined with no separator: a digest "a<b" and text
        // "x" give "a&lt;bx".
        String noteContent = quoteCount + contentContent;
        
        parameters.putString("noteContent", noteContent);
        
        add_presenter.sendRequest(parameters);
        Logger.info("CMActivity", "zxc sendAddUserNoteRequest() quoteCount = "
        + digest.length() + " contentContent = " + content.length());
    }
    
    private void sendUpdateNoteRequest() {
        // Builds the same truncated, escaped quote, content and noteContent as sendAddNoteRequest,
        // and also adds noteId to the parameters.
        String quoteCount = contentView.getText().toString();
        String contentContent = "";
        
        if (quoteCount == null) {
            quoteCount = "";
        }
        if(digest.length() > 256) {
            digest = digest.substring(0, 255);
        }
        if(quoteCount.length() > 256) {
            contentContent = quoteCount.substring(0, 255);
        } else {
            contentContent = quoteCount;
        }
        content = contentContent;
        
        quoteCount = digest.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
        contentContent = contentContent.replaceAll("&", "&amp;").replaceAll(
                        "<", "&lt;").replaceAll(">", "&gt;").replaceAll(
                        "\"", "&quot;");

        Bundle parameters = new Bundle();
        String noteContent = quoteCount + contentContent;
        
        parameters.putString("contentId", contentId);
        parameters.putString("noteId", noteId);
        parameters.putString("chapterId", chapterId);
        parameters.putString("startPosition", "" + startPosition);
        parameters.putString("endPosition", "" + endPosition);
        parameters.putString("clientVerType", clientVerType);

        parameters.putString("quote", quoteCount);
        parameters.putString("content", contentContent);
        parameters.putString("noteContent", noteContent);

        // Kept in a field so UpdateNoteResendListener can call retryRequest after a new login, and
        // so clear can release it.
        updatePresenter = new NoteUpdatePresenter(context, handler);
        updatePresenter.sendRequest(parameters);
        Logger.info("CMActivity", "sendGetUpdateUserNoteRequest");
    }
    
    final boolean deleteExistingNote() {
        if(notes == null || notes.size() == 0) {
            return false;
        }
        
        BookNote bookNote = null;
        // Picks the first entry with a non-null note id. Null entries and entries without an id
        // are skipped, and bookNote is reset each time, so a list of only such entries yields
        // false.
        for(Iterator i = notes.iterator(); i.hasNext(); ) {
            bookNote = (BookNote)i.next();
            if(bookNote != null && bookNote.getNoteId() != null) {
                break;
            }
            else {
                bookNote = null;
            }
        }
        if(bookNote != null) {
            // Returning true tells saveNote and removeNoteAndContinue not to add yet; the chain
            // goes on when the delete result arrives.
            sendDeleteNoteRequest(3, contentId, bookNote.getNoteId());
            return true;
        }
        else {
            return false;
        }
    }
    
    private void sendDeleteNoteRequest(int id_type, String contentId, String id) {
        NoteDeletePresenter presenter = null;

        Bundle parameters = new Bundle();

        parameters.putInt("type", id_type);
        parameters.putString("contentId", this.contentId);
        parameters.putString("noteId", id);
        
        // currentActivity, set to this in onCreate, serves as the presenter's context here.
        presenter = new NoteDeletePresenter(currentActivity, handler);
        presenter.sendRequest(parameters);
        Logger.info("CMActivity", "sendGetDeleteUserNoteRequest");
    }
    
    void dispatchResult(String status, int request, ResponseData responseData) {
        // Request codes other than 89 (add), 90 (delete) and 88 (update) are ignored.
        switch (request) {
            case 89:
                processAddNoteResult(status, request, responseData);
                break;
            case 90:
                processDeleteNoteResult(status, request, responseData);
                break;
            case 88:
                processUpdateNoteResult(status, request, responseData);
                break;
            default:
                break;
        }
    }

    private void processAddNoteResult(String status, int request, ResponseData responseData) {
        Logger.debug(TAG, "zxc processAddUserNoteResult status = " + status + " request = " + request);
        
        // status is parsed as an int, so it must be a numeric string. 0 means success, -1 and -2
        // show the network error hint, 7071 goes to handleSessionError, and 7103 or any other code
        // shows the message AppConfig gives for it.
        switch (Integer.parseInt(status)) {
            case 0:
                hideLoading();
                Toast.makeText(this, R.string.note_issue_success_no_share, Toast.LENGTH_LONG).show();  
                if(isFromBookReader()) {
                    // The local note carries the same truncated, unescaped digest and content that
                    // were sent.
                    BookNote bookNote = new BookNote(contentId, chapterId, startPosition, endPosition, digest, content, "0");
                    // The note keeps the id the portal gave it, so that its edit and delete name it.
                    bookNote.setNoteId(responseData == null ? null : responseData.getValue("Response.AddUserNoteRsp.noteId"));
                    BookReader.getInstance().addBookNote(bookNote);
                }
                // Only success closes the editor; every other branch leaves it open so the user
                // can save again.
                finish();
                
                break;
            case -2:
            case -1:
                hideLoading();
                Toast.makeText(context, getString(R.string.network_error_hint), Toast.LENGTH_SHORT)
                .show();
                break;
            case 7071:
                // The loading dialog is left showing; AddNoteResendListener either resends the add
                // after login or hides it.
                new ErrorDialogManager(this).handleSessionError(true, status, new AddNoteResendListener(this));
                break;
            case 7103:
                hideLoading();
                Toast.makeText(this, AppConfig.getServerResponseMessage(status), Toast.LENGTH_SHORT).show();
                break;
            default:
                hideLoading();
                // An unlisted code shows a toast only when AppConfig has a non-empty message for
                // it; otherwise the dialog just closes.
                if (AppConfig.getServerResponseMessage(status) != null
                        && !"".equals(AppConfig.getServerResponseMessage(status))) {
                    Toast.makeText(
                            this,
                            AppConfig.getServerResponseMessage(status),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    
    private void processDeleteNoteResult(String status, int requestID, ResponseData responseData) {
        switch (Integer.parseInt(status)) {
            case 7071:
                // On 7071 the return keeps the chain from advancing here, and
                // DeleteNoteResendListener receives the status.
                new ErrorDialogManager(this).handleSessionError(true, status,
                new DeleteNoteResendListener(this, status));
                return;
            default:
                break;
        }
        
        // Any other status, failures included, advances the chain, so a failed delete does not
        // stop the later add.
        removeNoteAndContinue(status);
    }
    
    /**
     * Takes the first note with a note id, the one deleteExistingNote sent, as the note just
     * deleted. It is removed from the reader only when the
     * status is "0", but it is always dropped from the local list, so the loop ends.
     */
    final void removeNoteAndContinue(String status) {
        if(notes != null) {
            BookNote bookNote = null;
            for(Iterator i = notes.iterator(); i.hasNext(); ) {
                bookNote = (BookNote)i.next();
                if(bookNote != null && bookNote.getNoteId() != null) {
                    break;
                }
                bookNote = null;
            }
            if(bookNote != null) {
                if(isFromBookReader() && status != null && status.equalsIgnoreCase("0")) {
                    BookReader.getInstance().removeBookNote(bookNote);
                }
                notes.remove(bookNote);
            }
        }
        
        // With two deletable notes A and B, the add first deletes A. A's result removes A here and
        // deletes B. B's result removes B, deleteExistingNote then returns false, and the add is
        // sent.
        if(!deleteExistingNote()) {
            sendAddNoteRequest();
        }
    }
    
    private void processUpdateNoteResult(String status, int request, ResponseData responseData) {
        switch(Integer.parseInt(status)) {
            case 0:
                hideLoading();
                if (isFromBookReader()) {
                    // The reader's copy is updated with the truncated, unescaped digest and
                    // content that were sent.
                    BookReader.getInstance().updateBookNote(noteId, digest, content);
                }
                Toast.makeText(this, R.string.note_issue_success_no_share, Toast.LENGTH_LONG).show();
                finish();
                
                break;
            case -2:
            case -1:
                hideLoading();
                Toast.makeText(context, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                break;
                
            case 7071:
                // The loading dialog stays up; UpdateNoteResendListener either retries the kept
                // updatePresenter or hides it.
                new ErrorDialogManager(this).handleSessionError(true, status, new UpdateNoteResendListener(this));
                break;
                
            default:
                hideLoading();
                if(AppConfig.getServerResponseMessage(status) != null
                        && !"".equals(AppConfig.getServerResponseMessage(status))) {
                    Toast.makeText(this, AppConfig.getServerResponseMessage(status), Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void showLoading() {
        // Created once and then reused. The user cannot cancel it, and a LoadingTimeoutListener is
        // attached to it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false, false);
            loadingDialog.setMessage(getString(R.string.loading_inprocess));
            loadingDialog.setCancelable(false);
            loadingDialog.setTimeoutListener(new LoadingTimeoutListener(this));
        }

        // The isShowing check makes a repeat call harmless.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss2();
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }
    
    private boolean isFromBookReader() {
        // True only for an editor opened with from_Where "BookReader" (in any case) while the
        // reader singleton exists. Every read or write of the reader's notes here is guarded by
        // it.
        return (fromWhere != null && fromWhere.equalsIgnoreCase("BookReader") && BookReader.getInstance() != null);
    }

    @Override
    public void clear() {
        // Releases the root layout, loading dialog and update presenter before setting them to
        // null, and sets every other view and field to null, handler included.
        currentActivity = null;
        finished = true;
        context = null;        
        contentLayout = null;
        if(rootLayout != null){
            rootLayout.release();
            rootLayout = null;  
        }       
        rootLayout = null;
        if(loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        if(saveButton != null){
            saveButton.setBackgroundDrawable(null);
            saveButton = null;
        }      
        titleView = null;
        digestView = null;
        noteTextView = null;
        contentView = null;
        
        contentId = null;
        chapterId = null;
        noteId = null;
        digest = null;
        content = null;
        clientVerType = null;
        
        notes = null;
        
        operation = null;
        
        fromWhere = null;
        displayMetrics = null;
        handler = null;
        if(updatePresenter != null) {
            updatePresenter.release();
            updatePresenter = null;
        }
    }

/**
 * Back closes the editor without saving.
 */
@Override
public void onBackClickListener() {
	finish();
}
}
