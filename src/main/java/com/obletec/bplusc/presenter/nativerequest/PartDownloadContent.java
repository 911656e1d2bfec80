package com.obletec.bplusc.presenter.nativerequest;

import java.util.Map;

/**
 * A ranged download of part of a content: the "Range" parameter becomes the Range header, and
 * the "Flag" parameter is handed back with the bytes so the caller can tell its slices apart.
 */
public class PartDownloadContent extends downloadContent
{
    private static final long serialVersionUID = 1L;

    public String get_flag()
    {
        return getParam("Flag");
    }

    @Override
    public Map getReqHeader()
    {
        // The base map is a copy, so adding Range here leaves the stored headers alone. A Range
        // parameter replaces any Range from the header map.
        Map map = super.getReqHeader();
        if (getParam("Range") != null)
        {
            map.put("Range", getParam("Range"));
        }
        return map;
    }
}
