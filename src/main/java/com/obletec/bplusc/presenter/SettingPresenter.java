package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the setUserSetting request; the answer is posted with what = 128. */
public class SettingPresenter extends Presenter
{
    public SettingPresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 128.
        super(context, handler, 128);
    }

    @Override
    protected String getRequestName()
    {
        return "setUserSetting";
    }
}
