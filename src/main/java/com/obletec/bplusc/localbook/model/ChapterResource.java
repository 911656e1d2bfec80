package com.obletec.bplusc.localbook.model;

import java.io.Serializable;

/**
 * A file of a chapter inside a book file (its entry path, e.g. "chapters/c1.html"); images of
 * the chapter are found relative to it.
 */
public class ChapterResource implements Serializable
{
    /**
     * This stays fixed so that saved resources still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String path;
}
