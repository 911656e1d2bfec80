package com.obletec.bplusc.content.model;

import java.io.Serializable;

/**
 * Description of a downloaded book (the book.properties entry of its MEB file).
 */
public class BookMeta implements Serializable
{
    /**
     * Kept at 1 so that stored serialized copies still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** The book's id (content id) as a number, 0 when the file gives none. */
    public long id;

    public String name;

    public String author;

    public String summary;
}
