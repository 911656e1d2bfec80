package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.reader.RecommendBook;

/** Client actions the web pages start. */
public class CMUtils
{
    /** Opens the screen that recommends this application to friends (RecommendBook, app style). */
    public static void startRecommendApplication(Context context)
    {
        Intent intent = new Intent(context, RecommendBook.class);
        intent.putExtra("recommend_style", 1);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it startActivity throws.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
