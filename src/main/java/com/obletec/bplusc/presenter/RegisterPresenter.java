package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the register request; the answer is posted with what = 104. */
public class RegisterPresenter extends Presenter
{
    public RegisterPresenter(Context context, Handler handler)
    {
        // Id 104 is the register answer. Captcha fetching in RegisterTypePresenter uses 106.
        super(context, handler, 104);
    }

    @Override
    protected String getRequestName()
    {
        return "register";
    }
}
