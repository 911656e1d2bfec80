/*
 * Routes the ticket dialog's button taps by view id. OK calls the callback's onConfirm and cancel
 * calls onCancel, each only when a callback is set. Neither path dismisses the dialog here.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.norvovik.client.R;

class DialogClickListener implements View.OnClickListener {
    
    final ChapterViewHolder dialog;
    
    DialogClickListener(ChapterViewHolder dialog){
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {

        switch(v.getId()) {
        case R.id.monthticket_ok:
            if (dialog.callback != null) {
                dialog.callback.onConfirm();
            }
            break;
        case R.id.monthticket_cancel:
            if (dialog.callback != null) {
                dialog.callback.onCancel();
            }
            break;
        }
    }

}
