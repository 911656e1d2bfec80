package com.obletec.bplusc.reader.ui.share;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one contact row.
 */
class ContactViewHolder {
    /**
     * The fields are package-private, and the list adapter fills and reads them directly.
     */
    ImageView photoView;
    TextView nameView;
    TextView phoneView;
    ImageView hasAppView;
    CheckBox checkBox;
}
