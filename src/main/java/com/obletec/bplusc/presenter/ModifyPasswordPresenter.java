package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the modifyPassword request; the answer is posted with what = 36. */
public class ModifyPasswordPresenter extends Presenter
{
    public ModifyPasswordPresenter(Context context, Handler handler)
    {
        // The password change answer arrives as what = 36; keep it distinct.
        super(context, handler, 36);
    }

    @Override
    protected String getRequestName()
    {
        return "modifyPassword";
    }
}
