package com.obletec.bplusc.presenter.nativerequest;

/** Plugin download; its file suffix comes from the "file_suffix" parameter. */
public class PlugInDownloadContent extends downloadContent
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when the Bundle had no file_suffix, the same as the base class.
     */
    @Override
    public String getCustomSuffix()
    {
        return getParam("file_suffix");
    }
}
