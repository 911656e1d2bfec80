/*
 * Adapter for the fascicle block's list. It always reports one row, fills that row with the owning
 * block's title and download button, and styles both with ColorUtil colours and drawables.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public final class FascicleBlockAdapter extends BaseAdapter
{
    final FascicleBlock owner;

    private Context context;

    private LayoutInflater inflater;

    public FascicleBlockAdapter(FascicleBlock fascicleBlock, Context ctx)
    {
        owner = fascicleBlock;
        context = ctx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        // A new row stores its holder as the view tag, and a recycled row gets the holder back
        // from that tag. In both cases the holder is also written to owner.viewHolder, so that
        // field always refers to the row bound last.
        if (convertView == null)
        {
            LinearLayout layout =  (LinearLayout) inflater.inflate(R.layout.text_one_button_item_local,
            null);
            owner.viewHolder = new FascicleViewHolder(this);
            owner.viewHolder.titleView = (TextView) layout.findViewById(R.id.text);
            owner.viewHolder.downloadButton = (Button) layout.findViewById(R.id.buttonDownload);
            owner.viewHolder.downloadButton.setFocusable(false);
            layout.setTag(owner.viewHolder);
            view = layout;
        }
        else
        {
            view = convertView;
            owner.viewHolder = (FascicleViewHolder) view.getTag();
        }

        owner.viewHolder.titleView.setText(owner.title);
        // The fascicle label is set only in fascicleMode; otherwise the button keeps the text
        // defined in the layout.
        if (owner.fascicleMode)
        {
            owner.viewHolder.downloadButton.setText(context.getString(R.string.btn_download_fascicle));
        }
        owner.viewHolder.downloadButton.setOnClickListener(owner.downloadClickListener);
        owner.viewHolder.titleView.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));
        owner.viewHolder.downloadButton.setTextColor(ColorUtil.getColor(R.color.Unite_Black_Text));

        Drawable drawable = ColorUtil.getDrawable(R.drawable.button_background);
        owner.viewHolder.downloadButton.setBackgroundDrawable(drawable);

        Drawable bgDrawable = ColorUtil.getDrawable(R.drawable.list_item_bg);
        view.setBackgroundDrawable(bgDrawable);

        return view;
    }

    @Override
    public int getCount()
    {
        // Always one row, whatever owner.items holds.
        return 1;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        // Reads owner.items directly, so it throws if items is null or has fewer than position + 1
        // entries.
        return owner.items.get(position);
    }

}
