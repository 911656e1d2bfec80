package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.UserBehaviour;

/**
 * The part the download-order requests share: the download record they are about
 * ("downloadData"), the user behaviour that started them ("user_behaviour", an ordinal),
 * whether a calling handler waits for the answer ("isCloudHandler") and whether the content is
 * already ordered ("isHaveOrdered"). The ids of the download record (contentId, chapterId,
 * contentType, chargeMode, productId, catalogId) go into the request body unless the Bundle
 * gives them itself.
 */
public abstract class DownloadRequest extends NativeRequest
{
    private static final long serialVersionUID = 1L;

    private DownloadData mDownloadData;
    private UserBehaviour behaviour;
    private boolean cloudHandler;
    private boolean ordered;

    @Override
    public void setRequestParams(Bundle bundle)
    {
        // Runs first, so a key already in params when the ids are added below keeps its value.
        super.setRequestParams(bundle);
        // With a null bundle the fields keep whatever values they had before.
        if (bundle == null)
        {
            return;
        }
        mDownloadData = (DownloadData) bundle.getSerializable("downloadData");
        if (mDownloadData != null)
        {
            // the portal identifies the content by the ids of its download record
            putIfAbsent("contentId", mDownloadData.contentId);
            putIfAbsent("chapterId", mDownloadData.chapterId);
            putIfAbsent("contentType", mDownloadData.contentType);
            // Passed through String.valueOf, so unlike the other ids it is never skipped as null.
            putIfAbsent("chargeMode", String.valueOf(mDownloadData.chargeMode));
            putIfAbsent("productId", mDownloadData.productId);
            putIfAbsent("catalogId", mDownloadData.catalogId);
        }
        // A missing key (-1) or an out-of-range ordinal gives a null behaviour. The ordinal
        // follows the declaration order of UserBehaviour, so reordering its constants changes its
        // meaning.
        int index = bundle.getInt("user_behaviour", -1);
        behaviour = index >= 0 && index < UserBehaviour.values().length
                ? UserBehaviour.values()[index] : null;
        // Missing flags read as false.
        cloudHandler = bundle.getBoolean("isCloudHandler");
        ordered = bundle.getBoolean("isHaveOrdered");
    }

    private void putIfAbsent(String key, String value)
    {
        // Null values and keys already present are skipped.
        if (value != null && !params.containsKey(key))
        {
            params.put(key, value);
        }
    }

    public DownloadData getmDownloadData()
    {
        return mDownloadData;
    }

    public void setmDownloadData(DownloadData data)
    {
        mDownloadData = data;
    }

    public UserBehaviour get_behaviour()
    {
        return behaviour;
    }

    public boolean isCloudHandler()
    {
        return cloudHandler;
    }

    public boolean isOrdered()
    {
        return ordered;
    }
}
