package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the getPersonalLinkList request; the answer is posted with what = 27. */
public class PersonalLinkPresenter extends Presenter
{
    public PersonalLinkPresenter(Context context, Handler handler)
    {
        // The handler tells this answer apart from the others by what = 27.
        super(context, handler, 27);
    }

    @Override
    protected String getRequestName()
    {
        return "getPersonalLinkList";
    }
}
