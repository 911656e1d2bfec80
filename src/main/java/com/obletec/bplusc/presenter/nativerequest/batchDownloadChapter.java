package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.database.model.DownloadData;

import java.util.ArrayList;

/** Orders and asks the download addresses of several chapters of one book ("bookId", "chapterId" list). */
public class batchDownloadChapter extends DownloadRequest
{
    private static final long serialVersionUID = 1L;

    public ArrayList<DownloadData> getBatchDownloadDatas()
    {
        // Null when the Bundle gave no "datas"; otherwise it is the same object held in the
        // parameters.
        return (ArrayList<DownloadData>) params.get("datas");
    }
}
