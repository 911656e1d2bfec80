package com.obletec.bplusc.presenter.nativerequest;

/**
 * Behaves as downloadContent; getAction gives "PauseDownloadContent" instead.
 */
public class PauseDownloadContent extends downloadContent
{
    private static final long serialVersionUID = 1L;
}
