package com.obletec.bplusc.view;

import android.content.Context;
import android.widget.ListView;

/** The list of recommended books shown in the dialog at the end of a book. */
public class RecommendListView extends ListView
{
    public RecommendListView(Context context)
    {
        super(context);
    }

    public void setRecommendAdapter(RecommendBookAdapter adapter)
    {
        // Only a RecommendBookAdapter can be set through this method.
        setAdapter(adapter);
    }
}
