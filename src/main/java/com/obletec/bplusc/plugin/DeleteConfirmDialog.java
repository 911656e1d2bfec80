/*
 * Builds the confirmation dialog that asks before a plugin is deleted or uninstalled. The caller
 * passes an int "type" in the fragment arguments. It picks which tip text goes into the inflated
 * delete_plugin_dialog layout. The dialog actually returned is a ReaderDialog that wraps that
 * layout as custom content. Its OK and cancel buttons are wired to DeleteConfirmOkListener and
 * DeleteConfirmCancelListener, which both receive this fragment and the ReaderDialog.
 */
package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

/**
 * 删除插件的确定对话框
 */
public class DeleteConfirmDialog extends DialogFragment {
    /**
     * Selects the tip text: 1 shows the delete-setup-file message, 2 shows the uninstall message,
     * and any other value keeps whatever text the layout inflates with.
     */
    int dialogType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 需要判断是卸载还是删除文件
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle, or getArguments() yields null and
        // this line throws. A missing "type" key reads as 0 and lands in the default branch.
        dialogType = bundle.getInt("type");
        PluginDialog dialog = new PluginDialog(getActivity(), R.style.Dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        Window window2 = dialog.getWindow();
        WindowManager.LayoutParams lp2 = window2.getAttributes();

        lp2.dimAmount = 0.25f;
        lp2.alpha = 0.95f;
        lp2.width = display.getWidth();

        window2.setAttributes(lp2);

        window2.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent; the view is attached later, when it is handed to the
        // ReaderDialog as custom content.
        View deleteContent = inflater.inflate(R.layout.delete_plugin_dialog, null);
        TextView title = (TextView) deleteContent.findViewById(R.id.delete_plugin_title);
        title.setTextColor(ColorUtil.getColor(R.color.blue));

        ReaderDialog d = new ReaderDialog(getActivity(), 0, 2);

        // Both listeners get this fragment and the ReaderDialog, so the button handlers can reach
        // the fragment's state and the dialog they belong to.
        d.setCustomContent(deleteContent).setOkButton(R.string.button_confirm, new DeleteConfirmOkListener(this, d))
                .setCancelButton(R.string.button_cancel, new DeleteConfirmCancelListener(this, d));

        TextView tipTextView = (TextView) deleteContent.findViewById(R.id.delete_confirm_textview);
        // The tip is set after the content is handed to the ReaderDialog; this works because it is
        // the same view instance.
        switch (dialogType) {
        case 1: {
            tipTextView.setText(R.string.plug_in_manage_delete_setup_file);
            break;
        }
        case 2: {
            tipTextView.setText(R.string.plug_in_manage_uninstall_content);
            break;
        }
        default: {
            break;
        }
        }

        // The ReaderDialog, not the PluginDialog built above, is what the fragment shows.
        return d;
    }
}
