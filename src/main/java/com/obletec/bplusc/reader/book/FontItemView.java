/*
 * A font choice tile that inflates its own layout and swaps between unselected and selected
 * images. The constructor fixes an alignment, which picks the tile background, and a font type,
 * which picks the font name image. setSelectedState then shows entry 0 or 1 of each pair, and
 * setTextHidden toggles the install label.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvovik.client.R;

/**
 * 字体item
 *
 */
public class FontItemView extends RelativeLayout
{
    private Context context;

    /**
     * Index 0 holds the unselected drawable and index 1 the selected one; fontIds follows the same
     * order.
     */
    public int[] backgroundIds = new int[2];

    public int[] fontIds = new int[2];

    private TextView installText;
    private ImageView nameImage;

    private int alignment;
    private int fontType;

    private boolean selected;
    private boolean textHidden;

    public FontItemView(Context context, 
    		int alignment, 
    		int type)
    {
        super(context);

        this.context = context;
        this.alignment = alignment;
        this.fontType = type;

        loadResources();
    }

    private void loadResources()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as root, attaching the layout as children so the findViewById
        // calls below search it.
        inflater.inflate(R.layout.font_item_layout, this);

        installText = (TextView) findViewById(R.id.font_item_install_text);
        nameImage = (ImageView) findViewById(R.id.font_item_name_image);

        // Alignment 0, 1 or 2; any other value leaves both ids at 0.
        switch (alignment)
        {
        case 0:
            backgroundIds[0] = R.drawable.left_uncelected;
            backgroundIds[1] = R.drawable.left_selected;

            break;

        case 1:
            backgroundIds[0] = R.drawable.center_unslected;
            backgroundIds[1] = R.drawable.center_slected;

            break;

        case 2:
            backgroundIds[0] = R.drawable.right_unselected;
            backgroundIds[1] = R.drawable.right_selected;

            break;
        }
        // Font type 0 to 4; any other value leaves both fontIds at 0.
        switch(fontType)
        {
        case 0:
            fontIds[0] = R.drawable.font_default_unclick;
            fontIds[1] = R.drawable.font_default_clicked;

            break;

        case 1:
            fontIds[0] = R.drawable.font_song_unclick;
            fontIds[1] = R.drawable.font_song_clicked;

            break;

        case 2:
            fontIds[0] = R.drawable.font_kai_unclick;
            fontIds[1] = R.drawable.font_kai_clicked;

            break;

        case 3:
            fontIds[0] = R.drawable.font_round_unclick;
            fontIds[1] = R.drawable.font_round_clicked;

            break;

        case 4:
            fontIds[0] = R.drawable.font_hei_unclick;
            fontIds[1] = R.drawable.font_hei_clicked;

            break;
        }
    }

    /**
     * Relies on the ids set during construction; the background and the name image always change
     * together.
     */
    public void setSelectedState(boolean selected)
    {
        this.selected = selected;

        if (this.selected)
        {
            setBackgroundDrawable(context.getResources().getDrawable(backgroundIds[1]));

            nameImage.setImageDrawable(context.getResources().getDrawable(fontIds[1]));
        }
        else
        {
            setBackgroundDrawable(context.getResources().getDrawable(backgroundIds[0]));
            nameImage.setImageDrawable(context.getResources().getDrawable(fontIds[0]));
        }

    }

    /**
     * GONE rather than INVISIBLE, so a hidden label gives up its space.
     */
    public void setTextHidden(boolean hidden)
    {
        this.textHidden = hidden;

        if (this.textHidden)
        {
            installText.setVisibility(View.GONE);
        }
        else
        {
            installText.setVisibility(View.VISIBLE);
        }
    }
}
