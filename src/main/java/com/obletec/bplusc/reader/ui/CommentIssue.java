/*
 * Lets the user write either a comment on a content item or, when the launching Intent carries no
 * content id, general app feedback. That choice, made from contentId, sets the title, hint, length
 * limit and edit height, and decides which request submit() sends. onCreate reads the extras and
 * builds the views. Submission runs through one of three presenters that all post to the shared
 * handler, and onDestroy releases every presenter and the loading dialog. Leaving with non-blank
 * text opens a confirmation dialog, from both the hardware back key and the title bar back action.
 * Leaving with blank text closes at once and reloads the personal page when the main activity is
 * on tab 3.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.presenter.BookCommentPresenter;
import com.obletec.bplusc.presenter.BookPresenter2;
import com.obletec.bplusc.presenter.CommentSubmitPresenter;
import com.obletec.bplusc.presenter.FeedbackPresenter;
import com.obletec.bplusc.reader.book.booknote.AdjustResizedLayout;
import com.obletec.bplusc.reader.book.booknote.SoftKeyboardListener;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

public class CommentIssue extends CMActivity implements SoftKeyboardListener {
    String comment;
    EditText input;
    private View editContentLayout;
    /**
     * Set in onCreate and cleared in onDestroy; submit() hands this static reference, not this, to
     * the presenters it builds.
     */
    static CommentIssue instance = null;
    private String commentType;
    private Button issueButton;
    private TextView descView;
    String contentId;
    /**
     * Replaced in onCreate by the COMMENTID extra, so it can end up null; submit() forwards it as
     * srcCommentID.
     */
    private String commentId = "";
    String draft = "";
    com.obletec.bplusc.layout.ErrorDialogManager layoutHelper;
    private com.obletec.bplusc.view.LoadingDialog loadingDialog;
    private DisplayMetrics metrics;
    /**
     * Set by a back ACTION_DOWN on blank text and consumed by the matching ACTION_UP in onKeyUp,
     * which is where the activity actually finishes.
     */
    private boolean exitPending = false;
    /**
     * 1 after onCreate, 0 after onDestroy.
     */
    private int state = 0;
    int mode = 0;
    float lastX = 0;
    float lastY = 0;
    private CommentSubmitPresenter commentPresenter;
    BookPresenter2 contentPresenter;
    private BookCommentPresenter bookCommentPresenter;
    private FeedbackPresenter feedbackSubmitPresenter;
    BookPresenter2 feedbackPresenter;
    /**
     * From the ISPHYBOOK extra; in comment mode it selects BookCommentPresenter instead of
     * CommentSubmitPresenter.
     */
    private boolean isPhyBook = false;

    private AdjustResizedLayout resizedLayout;

    private View.OnClickListener submitListener = new CommentSubmitListener(this);

    Handler handler = new CommentIssueHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before a content view is set, which happens in
        // initViews at the end of this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        instance = this;
        state = 1;
        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENTID");
        commentId = intent.getStringExtra("COMMENTID");
        commentType = intent.getStringExtra("COMMENTTYPE");
        isPhyBook = intent.getBooleanExtra("ISPHYBOOK", false);

        // A missing COMMENTTYPE extra defaults to type "1", which submit() sends in the
        // commentType field.
        if (commentType == null)
        {
            commentType = "1";
        }
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard tied to the input box whenever the activity pauses.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        im.hideSoftInputFromInputMethod(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each presenter is released before its field is cleared, and the loading dialog is
        // dismissed, so nothing created by this screen is left running.
        instance = null;
        issueButton = null;
        descView = null;
        input = null;
        if (commentPresenter != null) {
            commentPresenter.release();
            commentPresenter = null;
        }
        if (contentPresenter != null) {
            contentPresenter.release();
            contentPresenter = null;
        }
        if (bookCommentPresenter != null) {
            bookCommentPresenter.release();
            bookCommentPresenter = null;
        }
        if (feedbackSubmitPresenter != null) {
            feedbackSubmitPresenter.release();
            feedbackSubmitPresenter = null;
        }
        if (feedbackPresenter != null) {
            feedbackPresenter.release();
            feedbackPresenter = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss2();
            loadingDialog = null;
        }
        if (layoutHelper != null) {
            layoutHelper = null;
        }

        if (resizedLayout != null) {
            resizedLayout.removeAllViews();
            resizedLayout = null;
        }
        state = 0;
    }

    private void initViews() {
        setContentView(R.layout.commentissue);

        // The root layout reports keyboard show and hide to adjustForSoftKeyboard through this
        // listener.
        resizedLayout = (AdjustResizedLayout) findViewById(R.id.commentissue);
        resizedLayout.setSoftKeyboardListener(this);

        editContentLayout = findViewById(R.id.comment_edit_content_layout);

        issueButton = (Button)findViewById(R.id.commentissue_issue);
        issueButton.setOnClickListener(submitListener);
        input = (EditText)findViewById(R.id.commentissue_info);
        descView = (TextView)findViewById(R.id.commentissue_desc);
        // No content id means feedback mode with a 462-character limit and the feedback strings;
        // otherwise comment mode allows 512 characters and uses a different edit height.
        if (contentId == null) {
            setTitleBarText(R.string.comment_issue_title2);
            issueButton.setText(R.string.comment_issue_issue);
            descView.setText(R.string.user_feedback_profix);
            input.setHint(getString(R.string.feedback_hint));
            input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(
                        462)});
            input.setHeight((int) getResources().getDimension(R.dimen.CommentIssue_Edit_SizeY));
        } else {
            setTitleBarText(R.string.comment_issue_title);
            issueButton.setText(R.string.comment_issue_submit);
            descView.setText(R.string.comment_issue_desc);
            input.setHint(getString(R.string.comment_issue_hint));
            input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(
                        512)});
            input.setHeight((int) getResources().getDimension(R.dimen.CommentIssue2_Edit_SizeY));
        }
        input.setOnTouchListener(new IssueTouchListener(this));
    }

    private void showExitDialog() {
        // Uses the bookstore dialog layout with its checkbox row hidden; only the body text
        // differs between feedback and comment mode.
        ReaderDialog dialog = new ReaderDialog(this,
                0,
                2);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.bookstore_dialog, null);
        TextView msgText = (TextView)view.findViewById(R.id.TitleText);
        msgText.setText(getResources().getString(R.string.book_reader_exit_remind));
        TextView contentText = (TextView)view.findViewById(R.id.DialogText);
        contentText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        contentText.setPadding(0, 0, 0, 18);
        RelativeLayout layout_checkBox = (RelativeLayout)view.findViewById(R.id.DialogLinearLayout_checkbox);
        layout_checkBox.setVisibility(View.GONE);
        if (contentId == null) {
            contentText.setText(R.string.alert_quit_feedback);
        } else {
            contentText.setText(R.string.alert_quit_comment);
        }
        dialog.setCustomContent(view);
        dialog.setOkButton(R.string.button_confirm, new IssueConfirmListener(this, dialog))
              .setCancelButton(R.string.button_cancel, new IssueCancelListener(this, dialog));
        dialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean e;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // Trimmed text decides, so input made only of spaces counts as empty and leaves
            // without asking.
            String str = input.getText().toString().trim();
            if (str != null && str.length() > 0) {
                showExitDialog();
            } else {
                // Blank input does not finish here; it only flags the press so that onKeyUp
                // finishes on release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        exitPending = true;
                    }
                }
            }
            // Back is always consumed here, whether a dialog opened or an exit was flagged.
            e = true;
            break;
        }
        default:
            e = super.onKeyDown(keyCode, event);
        }
        return e;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean e;
        // Every back release is consumed. It finishes only when onKeyDown flagged a blank-input
        // press, so a release that follows opening the exit dialog does nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (exitPending) {
                exitPending = false;
                finish();
                // After finishing, reloads the personal page when the main activity is on tab 3.
                if (LocalMainActivity.getInstance() != null
                        && LocalMainActivity.getInstance().getCurrentTab() == 3) {
                    LocalMainActivity.getInstance().loadPersonalPage();
                }
            }
            e = true;
        } else {
            e = super.onKeyUp(keyCode, event);
        }
        return e;
    }

    /**
     * Creates a new dialog on every call and replaces the field, so hideLoading and onDestroy
     * reach only the latest one.
     */
    final void showLoading() {
        loadingDialog = new com.obletec.bplusc.view.LoadingDialog(this, false);
        loadingDialog.show();
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss2();
        }
    }

    /**
     * Sends the comment field, not the input box's text. Each branch releases any earlier
     * presenter of the same kind before building a new one with the shared handler, so onDestroy
     * only has the latest to release.
     */
    final void submit() {
        if (contentId == null) {
            if (feedbackSubmitPresenter != null) {
                feedbackSubmitPresenter.release();
                feedbackSubmitPresenter = null;
            }
            feedbackSubmitPresenter = new FeedbackPresenter(instance, handler);
            Bundle data = new Bundle();
            // Feedback gets the app version appended in parentheses: the text "slow page" is sent
            // as "slow page(" followed by the version and ")".
            data.putString("content", comment + "(" + AppConfig.getAppVersion() + ")");
            feedbackSubmitPresenter.sendRequest(data);
        } else {
            // Physical books send only contentID and content; other content also carries count -1,
            // commentType, srcCommentID and an empty weiboList.
            if (isPhyBook) {
                if (bookCommentPresenter != null) {
                    bookCommentPresenter.release();
                    bookCommentPresenter = null;
                }
                bookCommentPresenter = new BookCommentPresenter(instance, handler);
                Bundle data = new Bundle();
                data.putString("contentID", contentId);
                data.putString("content", comment);
                bookCommentPresenter.sendRequest(data);
            } else {
                if (commentPresenter != null) {
                    commentPresenter.release();
                    commentPresenter = null;
                }
                commentPresenter = new CommentSubmitPresenter(instance, handler);
                Bundle data = new Bundle();
                data.putString("contentID", contentId);
                data.putInt("count", -1);
                data.putString("comment", comment);
                data.putString("commentType", commentType);
                data.putString("srcCommentID", commentId);
                data.putString("weiboList", "");
                commentPresenter.sendRequest(data);
            }
        }
    }

    @Override
    public void adjustForSoftKeyboard(boolean visible, int visibleTopY, int screenBottomY) {
        // resizedLayout is null after onDestroy, so a late keyboard callback changes nothing.
        if (resizedLayout != null) {
            int[] location = new int[2];
            resizedLayout.getLocationOnScreen(location);
            int[] location2 = new int[2];
            editContentLayout.getLocationOnScreen(location2);
            int descHeight = descView.getHeight();
            // 软键盘弹出时将编辑区域上移一个说明文字的高度
            if (visible) {
                editContentLayout.setPadding(0, -descHeight, 0, 0);
            } else {
                // Zero padding puts the edit area back once the keyboard hides.
                editContentLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onBackClickListener() {
        // Same rule as the hardware back key, except that blank input goes through the base class
        // back action instead of finish().
        String str = input.getText().toString().trim();
        if (str != null && str.length() > 0) {
            showExitDialog();
        } else {
            super.onBackClickListener();
            if (LocalMainActivity.getInstance() != null
                    && LocalMainActivity.getInstance().getCurrentTab() == 3) {
                LocalMainActivity.getInstance().loadPersonalPage();
            }
        }
    }
}
