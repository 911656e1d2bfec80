package com.obletec.bplusc.presenter.nativerequest;

public class syncCloudBookShelf extends NativeRequest
{
    private static final long serialVersionUID = 1L;

    /** The id the backup or sync run gave all its pages ("batch_id"), so late answers can be told apart. */
    public long getBatch_id()
    {
        Object id = params.get("batch_id");
        // Only a Long counts; anything else, a missing value included, gives 0.
        return id instanceof Long ? (Long) id : 0L;
    }
}
