/*
 * View that inflates the read_local layout into itself. Its only constructor takes an
 * AttributeSet, so it is built from layout XML.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norvovik.client.R;

public class ReaderView extends RelativeLayout {

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.read_local, this);
    }
}
