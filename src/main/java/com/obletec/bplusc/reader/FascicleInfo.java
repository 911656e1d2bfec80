package com.obletec.bplusc.reader;

import java.io.Serializable;

/**
 * One fascicle (paid volume) of a book in the getFascicleList answer: its id, product, fee text,
 * whether the user has ordered it, and its optional name and MEB size.
 */
public class FascicleInfo implements Serializable {

    /**
     * The list travels as the serializable "fascicleInfos" extra. The fixed id keeps that form
     * stable when fields change.
     */
    private static final long serialVersionUID = 1L;

    public String fascicleId;
    public String productId;
    public String feeDescription;
    public boolean isOrdered;
    public String fascicleName;
    public String mebSize;
}
