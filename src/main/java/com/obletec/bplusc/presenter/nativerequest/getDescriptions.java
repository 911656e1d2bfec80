package com.obletec.bplusc.presenter.nativerequest;

/**
 * Posted to /getDescriptions, with its parameters inside GetDescriptionsReq.
 */
public class getDescriptions extends NativeRequest
{
    private static final long serialVersionUID = 1L;
}
