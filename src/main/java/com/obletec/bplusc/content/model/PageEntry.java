package com.obletec.bplusc.content.model;

import java.io.Serializable;

/**
 * A page of a chapter read from a book file: the resource it comes from and the span of the
 * chapter text it covers.
 */
public class PageEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String url;

    /**
     * Where this page starts in the chapter text; the page covers length from there.
     */
    public int startOffset;

    public int length;
}
