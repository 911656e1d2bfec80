package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** A user's guide flags: clicked flags ('1'/'0') and the client version they were set in. */
public class UserBook implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    /**
     * Flags are text, '1' or '0', and null until set. Each flag pairs with the ClientVersion field
     * of the same ordinal.
     */
    public String bookClickedFlag;
    public String bookClientVersion;
    public String firstClickedFlag;
    public String firstClientVersion;
    public String secondClickedFlag;
    public String secondClientVersion;
    public String thirdClickedFlag;
    public String thirdClientVersion;
    public String fourthClickedFlag;
    public String fourthClientVersion;
    public String sixthClickedFlag;
    public String sixthClientVersion;
    public String seventhClickedFlag;
    public String seventhClientVersion;
    public String eighthClickedFlag;
    public String eighthClientVersion;
}
