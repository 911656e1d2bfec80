package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * A presenter whose answer goes to its Handler as one Message: what = the request id the screen
 * switches on, arg1 (and arg2) = the result code, obj = the parsed answer (the response document
 * unless a subclass parses it further), data = the result Bundle with the document under "doc".
 */
public abstract class Presenter extends AbsPresenter
{
    protected final int what;

    public Presenter(Context context, Handler handler, int what)
    {
        super(context, handler);
        this.what = what;
    }

    @Override
    public void onResult(String resultCode, Bundle resultBundle)
    {
        // A missing bundle is replaced so the document always has a place in the posted data.
        if (resultBundle == null)
        {
            resultBundle = new Bundle();
        }
        ResponseData doc = loadCachedDocument();
        resultBundle.putSerializable("doc", doc);
        // The document is in the bundle before posting, and parse decides what goes in obj.
        post(resultCode, parse(resultCode, doc), resultBundle);
    }

    /** The object posted as msg.obj; the document itself unless a subclass reads it. */
    protected Object parse(String resultCode, ResponseData doc)
    {
        return doc;
    }

    protected final void post(String resultCode, Object obj, Bundle data)
    {
        // Read once into a local so the null check and the send use the same handler.
        Handler target = handler;
        if (target == null)
        {
            // With no handler, the answer is dropped without error.
            return;
        }
        Message msg = target.obtainMessage(what);
        msg.arg1 = toCode(resultCode);
        // arg2 holds the same code, so a handler reading either field gets the same value.
        msg.arg2 = msg.arg1;
        msg.obj = obj;
        msg.setData(data);
        target.sendMessage(msg);
    }

    static int toCode(String resultCode)
    {
        try
        {
            // Spaces are trimmed, so " 0 " gives 0. A null, empty or non-numeric code gives -1.
            return Integer.parseInt(resultCode.trim());
        }
        catch (Exception e)
        {
            return -1;
        }
    }
}
