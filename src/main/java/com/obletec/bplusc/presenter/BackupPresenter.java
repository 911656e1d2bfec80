package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/** Sends the bakCloudBookShelf request; the answer is posted with what = 102. */
public class BackupPresenter extends Presenter
{
    public BackupPresenter(Context context, Handler handler)
    {
        // The handler picks out the backup answer by what = 102 alone.
        super(context, handler, 102);
    }

    @Override
    protected String getRequestName()
    {
        return "bakCloudBookShelf";
    }
}
