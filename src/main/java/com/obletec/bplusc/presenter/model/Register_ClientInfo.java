package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/** Client update information of a CheckUpdateRsp ClientInfo element. */
public class Register_ClientInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Nothing is parsed here: values stay null, and mustUpdate false, until their setters run.
     */
    private String updateVersion;
    private String updateUrl;
    private boolean mustUpdate;
    private String updateMessage;

    public String getUpdateVersion()
    {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion)
    {
        this.updateVersion = updateVersion;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    /**
     * Returns the value set by setMustUpdate; false until it is called.
     */
    public boolean isForceUpdate()
    {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate)
    {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateMessage()
    {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage)
    {
        this.updateMessage = updateMessage;
    }
}
