/*
 * Handles the cancel button of the backup prompt: it closes the dialog, shows a short cancel toast
 * using the controller's context, and then clears the controller's backup state so that no backup
 * is left marked as running.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

// 备份取消执行方法
class BakCancelClickListener implements android.view.View.OnClickListener
{
    final ReaderDialog dialog;
    final BookshelfSync controller;            

    // 初始化
    BakCancelClickListener(BookshelfSync controller, ReaderDialog dialog)
    {
         this.controller = controller;
         this.dialog = dialog;
    }

    // 关闭提示框
    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        Toast.makeText(controller.context, controller.context.getResources().getString(
                R.string.local_bookshelf_bak_cancel), Toast.LENGTH_SHORT).show();
        controller.resetBackupState();        
    }  
         
}
