package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/** One batch-purchase offer of a product page: its block position and its description. */
public class BatchPayItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Unset fields stay at the Java defaults, 0 and null.
     */
    public int blockOrder;

    public String description;
}
