package com.obletec.bplusc.presenter;

/** Keys of the result Bundle some presenters post (see ConfigPresenter). */
public final class PresenterConst
{
    /** The result code of the request. */
    public static final String KEY_ACTION = "action";

    /** The request id (msg.what) of the presenter that answered. */
    public static final String KEY_REQUEST_ID = "request_id";

    /**
     * Private so that no instance is made. The class only holds keys.
     */
    private PresenterConst()
    {
    }
}
