package com.obletec.bplusc.bookshelf;

import android.widget.Button;
import android.widget.TextView;

/**
 * The views of a fascicle row.
 */
class FascicleViewHolder
{
    final FascicleBlockAdapter adapter;

    TextView titleView;

    Button downloadButton;

    /**
     * The row's views are filled in after the holder is made.
     */
    FascicleViewHolder(FascicleBlockAdapter adapter)
    {
        this.adapter = adapter;
    }
}
