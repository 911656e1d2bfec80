package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/** Whether a phone number belongs to a reader user: one UserInfo of a checkReaderUser answer. */
public class ReaderUserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    String msisdn;
    String status;
    String userStatus;

    /**
     * Values are stored as given; status and userStatus are not interpreted here.
     */
    public ReaderUserInfo(String msisdn, String status, String userStatus)
    {
        this.msisdn = msisdn;
        this.status = status;
        this.userStatus = userStatus;
    }

    public String getMsisdn()
    {
        return msisdn;
    }

    public String getStatus()
    {
        return status;
    }

    public String getUserStatus()
    {
        return userStatus;
    }
}
