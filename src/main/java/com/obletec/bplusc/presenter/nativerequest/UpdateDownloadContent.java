package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;

/** The client's own update package: callers give only its "url", which becomes its download record. */
public class UpdateDownloadContent extends downloadContent
{
    private static final long serialVersionUID = 1L;

    @Override
    public void setRequestParams(Bundle bundle)
    {
        super.setRequestParams(bundle);
        // An existing download record is kept. A missing url parameter gives a record whose url is
        // null.
        if (getmDownloadData() == null)
        {
            DownloadData data = new DownloadData();
            data.url = getParam("url");
            setmDownloadData(data);
        }
    }
}
