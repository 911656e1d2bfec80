package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.bookshelf.LocalBookShelfFascicleList;

import java.util.ArrayList;

/**
 * The fascicle (paid volume) list of a book opened from its product page ("more fascicles"):
 * the list is fetched from the server for the CONTENT_ID_TAG it is given, then shown and ordered
 * like the shelf's fascicle list.
 */
public class FascicleList extends LocalBookShelfFascicleList {

    /** Set when the page lists the fascicles of a single book. */
    public static final String EXTRA_IS_SINGLE = "IS_SINGLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the product page gives no list: the server's answer fills this one
        if (getIntent().getSerializableExtra("fascicleInfos") == null) {
            // A list handed in by the caller is kept. Only a missing one is replaced, by an empty
            // list, never null.
            getIntent().putExtra("fascicleInfos", new ArrayList<FascicleInfo>());
        }
        super.onCreate(savedInstanceState);
        // Sent only after super.onCreate has set up the page.
        requestFascicles();
    }
}
