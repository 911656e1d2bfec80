/*
 * Gifts a book to another phone number. onCreate shows the sending dialog and requests the gift
 * info for the book_id extra, and both presenters used here report to the shared handler. The
 * number is typed in or comes from a contact pick in onActivityResult, which accepts one number
 * only; sendPresent posts the book id, number and message. The parse helpers read fixed paths in
 * the response, and the success dialog shows bookName. openRecharge opens the recharge page, and a
 * result code of 2 from it triggers sendPresent. Back with any text in either field asks before
 * leaving.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.PresentBookPresenter;
import com.obletec.bplusc.presenter.PresentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.web.RechargeWebPage;
import com.norvovik.client.R;

import java.util.ArrayList;

public class PresentBook extends CMActivity {
    String bookId;
    String extraInfo;
    String friendNumber = "";
    String bookName;
    EditTextWithDel friendNumInput;
    EditText sendInfoInput;
    /** 按钮-我的亲友 */
    private Button contactsButton;
    /** 按钮-确认赠送 */
    private Button sendButton;
    /** 描述文本 */
    private TextView descView;
    private ImageButton titleButton;
    static PresentBook instance = null;
    private int state = 0;
    int resultCode = 0;
    float touchX = 0;
    float touchY = 0;
    private final int requestNone = 0;
    private final int requestPick = 1;
    private final int requestRecharge = 2;

    com.obletec.bplusc.view.LoadingDialog loadingDialog;
    /**
     * Shown while the initial gift info request runs; loadingDialog covers sendPresent.
     */
    com.obletec.bplusc.view.LoadingDialog sendingDialog;

    private View.OnClickListener contactsListener = new ContactsClickListener(
                                                             this);
    private View.OnClickListener sendListener = new PresentSendListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initData();
        initViews();
        state = 1;
        // initViews must run first because it creates sendingDialog.
        sendingDialog.show();
        Bundle data = new Bundle();
        PresentBookPresenter presenter = new PresentBookPresenter(this, handler);
        data.putString("contentId", bookId);
        presenter.sendRequest(data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(sendInfoInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        im.hideSoftInputFromInputMethod(sendInfoInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = 0;
    }

    /**
     * Sends the gift again after a recharge, behind the loading dialog.
     */
    final void sendPresent() {
    	loadingDialog.show();
        Bundle data = new Bundle();
        PresentPresenter presenter = new PresentPresenter(this, handler);
        data.putString("contentId", bookId);
        data.putString("msisdn", friendNumber);
        // The message is sent untrimmed. The number is taken from friendNumber, which must already
        // be set; friendNumInput is not read here.
        data.putString("message", sendInfoInput.getText().toString());
        presenter.sendRequest(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    Handler handler = new PresentBookHandler(this);

    private void initData() {
        bookId = getIntent().getStringExtra("book_id");
        instance = this;
    }

    private void initViews() {
        setContentView(R.layout.present_book_layout);
        titleButton = (ImageButton) findViewById(R.id.title_button);
        titleButton.setOnClickListener(new TitleButtonListener(this));
        // The background colour goes on the parent of the main linear layout, not on the layout
        // itself.
        ViewGroup layout = (ViewGroup)findViewById(R.id.present_book_linearlayout).getParent();
        layout.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

        sendButton = (Button) findViewById(R.id.present_send_btn);
        sendButton.setOnClickListener(sendListener);
        contactsButton = (Button) findViewById(R.id.contacts);
        contactsButton.setOnClickListener(contactsListener);
        friendNumInput = (EditTextWithDel) findViewById(R.id.present_friend_num);
        friendNumInput.setDrawables(null, null, null, null, false);
        sendInfoInput = (EditText) findViewById(R.id.present_sendinfo);
        descView = (TextView) findViewById(R.id.present_book_desc);
        sendInfoInput.setOnTouchListener(new SendTouchListener(this));

        loadingDialog = new com.obletec.bplusc.view.LoadingDialog(this, false);
        loadingDialog.setMessage(getString(R.string.loading_data));
        loadingDialog.setCancelable(false);

        sendingDialog = new com.obletec.bplusc.view.LoadingDialog(this, false);
        sendingDialog.onShow();
        sendingDialog.setDismissListener(new SendingProgressListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 0 is the one openRecharge uses; only result code 2 from that page resends
        // the gift, and any other result is ignored.
        case 0: {
            switch (resultCode) {
            case 2:
                sendPresent();
                break;
            default:
                break;
            }
            break;
        }
        case 1:
        // Codes 1 and 2 are both treated as contact picks; only RESULT_OK is handled.
        case 2: {
            switch (resultCode) {
            case Activity.RESULT_OK:
                // Replaces any earlier filters on the number field with a 1000-character limit
                // before the picked number is written.
                friendNumInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
                String phoneNum = data.getStringExtra("PICKER_CONTACT_NUMBER");
                // Separators are stripped, so a number with spaces or dashes arrives as digits. A
                // ';' at any position after the first means several numbers were picked, which is
                // refused with a toast and an empty field.
                phoneNum = PhoneNumberUtils.stripSeparators(phoneNum);
                friendNumber = phoneNum;
                if (phoneNum.indexOf(";") > 0) {
                  Toast.makeText(this, R.string.rcm_book_nomorethanone, Toast.LENGTH_LONG).show();
                  friendNumInput.setText("");
                } else {
                  friendNumInput.setText(phoneNum);
                  // Moves the cursor to the end of the inserted number.
                  int indexEnd = phoneNum.length();
                  friendNumInput.setSelection(indexEnd);
                }
                break;
            default:
                break;
            }
            break;
        }
        default:
            break;
        }
    }

    final void showDescription(final ResponseData res) {
        // Any exception while reading the response is printed and leaves desc null, which is still
        // passed to setText.
        String desc = null;
        try {
            if (res != null) {
                ArrayList<ResponseNode> result = res.findElements("Response.GetPresentBookInfoRsp.description");
                if (result != null) {
                  desc = result.get(0).getText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        descView.setText(desc);
    }

    final String getReqDescription(final ResponseData res) {
        String desc = null;
        // Only the first description node is used; a missing path leaves the result null.
        ArrayList<ResponseNode> result = res.findElements("Response.PresentBookReqRsp.description");
        if (result != null) {
          desc = result.get(0).getText();
        }
        return desc;
    }

    final String getResultCode(final ResponseData res) {
        String resultCode = null;
        ArrayList<ResponseNode> wlst = res
                .findElements("Response.PresentBookReqRsp.ResultList.Result");
        // Each Result overwrites resultCode with its first resultCode child, so the last Result in
        // the list wins; an empty or missing list gives null.
        if (wlst != null && wlst.size() > 0) {
          for (int i = 0; i < wlst.size(); i++) {
              ResponseNode w = wlst.get(i);
              ArrayList<ResponseNode> wwl = w.getChildren("resultCode");
              resultCode = wwl.get(0).getText();
          }
        }
        return resultCode;
    }

    final void showSuccessDialog() {
      ReaderDialog dialog = new ReaderDialog(this, 0,
          0);
      // The message is the bookName field; cancelling by back or an outside tap goes to
      // PresentCancelListener.
      dialog.setTitleText(R.string.present_book_success_title)
            .setMessage(bookName)
            .setOkButton(R.string.button_confirm, new PresentConfirmListener(this, dialog));
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      dialog.setOnCancelListener(new PresentCancelListener(this));
      dialog.show();
    }

    final void openRecharge() {
      Intent intent = new Intent(this, RechargeWebPage.class);
      // Started with request code 0 so onActivityResult routes the result to the recharge branch.
      intent.putExtra("PAYMENT_LINK_TYPE", 4);
      super.startActivityForResult(intent, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean o;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          // Back with text in either field opens the exit dialog and consumes the key; otherwise
          // the default back handling runs.
          if (hasInput()) {
            showExitDialog();
            o = true;
          } else {
            o = super.onKeyDown(keyCode, e);
          }
          break;
        default:
            o = super.onKeyDown(keyCode, e);
        }
        return o;
    }

    /**
     * Text is not trimmed, so a single space in either field counts as input and brings up the
     * exit dialog.
     */
    final boolean hasInput() {
        String friendNum = null;
        String sendInfo = null;
        if (friendNumInput.getText() != null) {
          friendNum = friendNumInput.getText().toString();
        }
        if (sendInfoInput.getText() != null) {
          sendInfo = sendInfoInput.getText().toString();
        }
        return (friendNum != null && friendNum.length() > 0)
                || (sendInfo != null && sendInfo.length() > 0);
    }

    final void showExitDialog() {
        // Uses the bookstore dialog layout with its checkbox row hidden, a blue title and black
        // body text.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.bookstore_dialog, null);
        RelativeLayout layout_checkBox = (RelativeLayout) view
                .findViewById(R.id.DialogLinearLayout_checkbox);
        layout_checkBox.setVisibility(View.GONE);
        TextView msgText = (TextView) view.findViewById(R.id.TitleText);
        msgText.setTextColor(ColorUtil.getColor(R.color.blue));
        msgText.setText(R.string.book_reader_exit_remind);
        TextView contentText = (TextView) view.findViewById(R.id.DialogText);
        contentText.setTextColor(ColorUtil.getColor(R.color.black));
        contentText.setText(R.string.alert_quit_present_book);
        ReaderDialog dialog = new ReaderDialog(this, 0,
                2);
        dialog.setCustomContent(view)
                .setOkButton(R.string.button_confirm, new RechargeConfirmListener(this, dialog))
                .setCancelButton(R.string.button_cancel, new RechargeCancelListener(this, dialog));
        dialog.show();
    }
}
