package com.obletec.bplusc.collection;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;

/**
 * Reply of the recommendation page request (121, obj the page bytes): its JSON title and list
 * are stored.
 */
class RecommendHandler extends Handler
{
    final CollectionListActivity activity;

    RecommendHandler(CollectionListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Other message codes, or a payload that is not a byte array, are ignored.
        if (msg.what == 121 && msg.obj instanceof byte[])
        {
            try
            {
                // UTF-8 is a charset every Java runtime must support.
                activity.parseRecommendJson(new String((byte[]) msg.obj, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }
}
