package com.obletec.bplusc.reader.book.chapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one row of ChapterListAdapter2, kept as the row's tag.
 */
class ChapterViewHolder {
    final ChapterListAdapter2 adapter;
    final int type;
    TextView text;
    TextView updateTime;
    ImageView newIcon;
    ImageView icon;
    RelativeLayout itemLayout;
    TextView sizeText;
    CheckBox downloadCheckBox;
    TextView downloadStatusText;
    LinearLayout dividerLine;
    Button downloadButton;

    ChapterViewHolder(ChapterListAdapter2 adapter, int type) {
        this.adapter = adapter;
        this.type = type;
    }
}
