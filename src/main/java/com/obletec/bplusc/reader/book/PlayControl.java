package com.obletec.bplusc.reader.book;

/**
 * What a pull on PullAddBookMarkView does to the page bookmark. Each returns whether it was done
 * at once (false when it waits for a login or failed offline).
 */
public interface PlayControl {
    boolean deleteBookmark();

    boolean addBookmark();
}
