package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Asks the portal for configuration values ("keys": the list of parameter names); the answer,
 * read with ParamsParser, is posted with what = FRAME_MESSAGE (29). The result Bundle also
 * carries the result code (PresenterConst.KEY_ACTION), the request id
 * (PresenterConst.KEY_REQUEST_ID) and the document (COMMAND_ERROR_OBJECT).
 */
public class ConfigPresenter extends Presenter
{
    public static final int FRAME_MESSAGE = 29;

    public static final String COMMAND_ERROR_OBJECT = "command_object";

    public ConfigPresenter(Context context, Handler handler)
    {
        super(context, handler, FRAME_MESSAGE);
    }

    public final long fetchParams(Bundle params)
    {
        return sendRequestWithBundle(params);
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // A result without a bundle still needs one for the extra keys.
        if (resultBundle == null)
        {
            resultBundle = new Bundle();
        }
        // The same document goes under "doc", under COMMAND_ERROR_OBJECT and as obj.
        ResponseData doc = loadCachedDocument();
        resultBundle.putSerializable("doc", doc);
        resultBundle.putString(PresenterConst.KEY_ACTION, resultCode);
        // KEY_REQUEST_ID carries the message what, FRAME_MESSAGE (29).
        resultBundle.putInt(PresenterConst.KEY_REQUEST_ID, what);
        resultBundle.putSerializable(COMMAND_ERROR_OBJECT, doc);
        post(resultCode, doc, resultBundle);
    }

    @Override
    protected String getRequestName()
    {
        return "getDescriptions";
    }
}
