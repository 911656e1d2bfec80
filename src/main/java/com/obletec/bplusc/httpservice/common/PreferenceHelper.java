package com.obletec.bplusc.httpservice.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obletec.bplusc.httpservice.download.HttpUtils;

/**
 * The service side's default preferences (saved account, password, token), or null before
 * HttpUtils has a context.
 */
public class PreferenceHelper
{
    public static SharedPreferences getPreferences()
    {
        // Callers must handle null: before HttpUtils has a context there are no preferences to
        // read.
        if (HttpUtils.getContext() == null)
        {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(HttpUtils.getContext());
    }
}
