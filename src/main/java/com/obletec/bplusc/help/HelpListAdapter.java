package com.obletec.bplusc.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.List;

/**
 * The help topics, one text row each.
 */
class HelpListAdapter extends BaseAdapter {
    private final Context context;
    private final List items;

    HelpListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows must be TextViews, which is true of every row this adapter makes.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 16 dp in pixels. At density 2.0 this is 32 px.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            // setTextSize with no unit takes sp.
            row.setTextSize(16);
        }
        row.setText((String) items.get(position));
        // Set on every bind, not only for new rows, so a recycled row takes the current color.
        row.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        return row;
    }
}
