package com.obletec.bplusc.view;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of one recommended-book row. */
class BookViewHolder
{
    ImageView icon;

    TextView name;

    TextView record;
}
