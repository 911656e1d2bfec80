package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;

import com.norvovik.client.R;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The reader's "buy a monthly ticket" question: a message, a buy button that runs the listener
 * and a cancel button that closes the dialog.
 */
public class PurchaseDialog extends ReaderDialog {

    public PurchaseDialog(Context context) {
        super(context, 0, 2);
        // The cancel button is set up at construction and only dismisses.
        setCancelButton(R.string.button_cancel, new PurchaseCancelListener(this));
    }

    /**
     * The buy button gets its text and the caller's click listener.
     */
    public void setListener(View.OnClickListener listener) {
        setOkButton(R.string.buy_monthticket_buy, listener);
    }
}
