package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.ui.catalog.CatalogResult;

import java.util.ArrayList;

/**
 * Reads the catalogue list answer (Response.GetCatalogListRsp: totalCount and
 * CatalogInfoList.CatalogInfo entries).
 */
public class ChapterListParser
{
    /**
     * Shared instance; it holds no fields, so concurrent parses do not affect each other.
     */
    private static final ChapterListParser instance = new ChapterListParser();

    public static ChapterListParser getInstance()
    {
        return instance;
    }

    /** The catalogue page, or null when the document has no GetCatalogListRsp. */
    public CatalogResult parse(ResponseData data)
    {
        ArrayList<ResponseNode> nodes = data == null ? null : data.getNodes("Response.GetCatalogListRsp");
        if (nodes == null)
        {
            return null;
        }
        // Only the first GetCatalogListRsp is read; any later ones are ignored.
        ResponseNode node = nodes.get(0);
        int total;
        try
        {
            String count = node.getChildValue("totalCount");
            // A missing or non-numeric totalCount gives 0. The text is trimmed first, so " 35 "
            // gives 35.
            total = count == null ? 0 : Integer.parseInt(count.trim());
        }
        catch (NumberFormatException e)
        {
            total = 0;
        }
        // The CatalogInfo nodes are handed over unparsed, with the total alongside.
        return new CatalogResult(total, node.getChildren("CatalogInfoList.CatalogInfo"));
    }
}
