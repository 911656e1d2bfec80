/*
 * Asks the reader for a page number from 1 up to a given maximum and validates it. The constructor
 * prepares the inflater and hint text, then shows the dialog at once. showDialog can be called
 * again with an error mode to replace the visible dialog with a freshly built one. The OK, Cancel
 * and focus listeners are all built with this object, and getInputPage validates inputText through
 * checkPageNumber, returning the page or -1.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.EditTextWithDel;
import com.norvovik.client.R;

/**
 * 跳页AlertDialog
 * 
 */
public class PageJumpDialog {
    private final String logTag = "PageJumpAlertDialog";

    /**
     * Modes passed to showDialog; they only choose the title, and the head view is hidden in all
     * three.
     */
    private final int modeNormal = 0;   // 正常状态查看
    private final int modeError = 1;   // 非法的页码
    private final int modeErrorRetry = 2;   // 再次尝试

    /**
     * 最大页数
     */
    int pageNumber;

    /** 进度跳转 */
    PageJumpListener callback;

    /**
     * 上层备份
     */
    PageJumpListener backupCallback;

    /** 填写页码 */
    String inputText;

    /**
     * 上下文
     */
    private Context context;

    /**
     * Layout inflater object
     */
    protected LayoutInflater inflater;

    /**
     * Dialog for showing the widget.
     */
    private ReaderDialog dialog = null;

    /**
     * 提示文本
     */
    private String hintText;

    /**
     * Reassigned on every showDialog call, so it refers to the input field of the most recently
     * built dialog.
     */
    EditTextWithDel inputEdit = null;

    /**
     * Constructor.
     * 
     * @param context
     *            A context reference.
     * @param number
     *            最大页数
     */
    public PageJumpDialog(Context context, int number) {
        this.context = context;
        pageNumber = number;

        // initData must run first, because showDialog uses the inflater and hint text it sets; the
        // dialog is already on screen before setCallback can be called.
        initData();

        showDefaultDialog();
    }

    /**
     * For a 320-page book the hint is the jump-tag string, then 320, then the page-text string;
     * the callback is reset to null.
     */
    private void initData() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取提示文本
        hintText = context.getString(R.string.util_page_jump_tag)
                + pageNumber + context.getString(R.string.util_page_text);
        
        callback = null;
    }
    
    private void showDefaultDialog() {
        showDialog(modeNormal);
    }

    /**
     * Show the page jump widget.
     * 
     */
    void showDialog(final int mode) {
        // A new dialog is built on every call; the older one is dismissed further down, only after
        // this one is fully set up.
        ReaderDialog dialog = new ReaderDialog(context, 0, 2);

        // 输入框等组件的容器View
        View eventView = inflater.inflate(R.layout.page_jump_alert, null);
        
        TextView head = (TextView) eventView.findViewById(R.id.page_jump_head);

        // 根据工作模式设置标题
        switch (mode) {
            case modeNormal: {
                dialog.setTitleText(R.string.readoneline_menu_jump);
                head.setVisibility(View.GONE);
                break;
            }
            case modeError: {
                dialog.setTitleText(R.string.page_text_wrong);
                head.setVisibility(View.GONE);
                break;
            }
            case modeErrorRetry: {
                dialog.setTitleText(R.string.page_text_wrong);
                head.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
        
        // 提示文本TextView
        TextView hintView = (TextView) eventView.findViewById(R.id.page_jump_next);
        hintView.setText(hintText);

        // 输入框组件
        inputEdit = (EditTextWithDel) eventView.findViewById(R.id.page_jump_edit);
        inputEdit.setDrawables(null, null, null, null, false);

        // 用软键盘-》数字键盘
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 焦点改变时的监听器
        inputEdit.setOnFocusChangeListener(new PageJumpFocusListener(this));

        dialog.setCustomContent(eventView);

        // OK按钮回调
        dialog.setOkButton(R.string.button_confirm, new PageJumpConfirmListener(this, dialog));

        // Cancel按钮回调
        dialog.setCancelButton(R.string.button_cancel, new PageJumpCancelListener(this, dialog));

        // Not cancelable, so Back or a touch outside does not close it.
        dialog.setCancelable(false);

        // 假如dialog已实例化，则先关闭后实例化
        if (this.dialog != null && this.dialog.isShowing()) {
            // The previous dialog is dismissed only if it is still showing; either way the field
            // then points at the new dialog.
            this.dialog.dismiss();
            this.dialog = null;
        }

        // 显示AlertDialog
        this.dialog = dialog;
        this.dialog.show();

        // 输入框的下一个焦点设为OK按钮
        Button okBtn = this.dialog.getButton(1);
        // Moving focus down from the input lands on the OK button.
        inputEdit.setNextFocusDownId(okBtn.getId());
    }

    /**
     * Return输入的页码
     * 
     * @return 输入的页码. if not legal number, -1
     */
    public int getInputPage() {
        // The text is checked before parsing, so parseInt here cannot throw; an invalid or null
        // entry gives -1.
        if(checkPageNumber(inputText, pageNumber)) {
            return Integer.parseInt(inputText);
        } else {
            return -1;
        }
    }

    /**
     * Set the callback object.
     * 
     * @param callback
     *            The callback object.
     */
    public void setCallback(PageJumpListener callback) {
        this.callback = callback;
    }

    /**
     * 检邦页码是否有效
     * @param str 输入的页码
     * @param maxNumber 最大的页码 
     * @return 是否有效
     */
    final boolean checkPageNumber(String str, int maxNumber) {
        Logger.log(logTag, "checkPagenumber");
        if ((null == str)) {
            Logger.log(logTag, "str null");
            return false;
        }

        Logger.log(logTag, "checkPagenumber 1");
        // The four-character limit keeps parseInt far from int overflow and caps enterable pages
        // at 9999; longer strings are rejected before parsing.
        if (str.length() == 0 || str.length() > 4) {
            Logger.log(logTag, "str len 0");
            return false;
        }
        Logger.log(logTag, "checkPagenumber 2");

        // 检查输入数据是否都在0-9之间
        for (int i = str.length() - 1; i >= 0; i--) {
            // Only ASCII digits pass, so a sign as in "-5" or a space is rejected here.
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                Logger.log(logTag, "str not int");
                return false;
            }
        }
        Logger.log(logTag, "checkPagenumber3");

        // Leading zeros are allowed: "0123" with a maximum of 200 parses to 123 and passes, while
        // "0" parses to 0 and fails the range check below.
        int numbers = Integer.parseInt(str);

        // 检查输入的页码在允许范围内
        if (numbers > maxNumber || numbers <= 0) {
            Logger.log(logTag, "str number wrong");
            return false;
        }

        return true;
    }

}
