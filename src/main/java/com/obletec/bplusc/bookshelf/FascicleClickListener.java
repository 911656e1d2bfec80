package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * A downloaded fascicle of the list opens in the reader.
 */
class FascicleClickListener implements AdapterView.OnItemClickListener
{
    final LocalSearchResultFascicleActivity activity;

    FascicleClickListener(LocalSearchResultFascicleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        DownloadData fascicle = (DownloadData) parent.getItemAtPosition(position);
        // A null item at the tapped position is ignored.
        if (fascicle != null)
        {
            // A new helper is made for each tap, bound to this activity.
            new LocalBookShelfUtil(activity).startDownloadReader(fascicle);
        }
    }
}
