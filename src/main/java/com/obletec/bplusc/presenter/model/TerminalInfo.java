package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The description of this terminal sent by uploadTerminalInfo (one TerminalInfo element). */
public class TerminalInfo implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept: setting a key again changes its value but not its position.
     */
    private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /** The values in the order they were set, element name to text. */
    public Map<String, String> getValues()
    {
        return values;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone is shallow, so the map is copied to let the clone and the original change
        // independently; the strings are shared.
        TerminalInfo copy = (TerminalInfo) super.clone();
        copy.values = new LinkedHashMap<String, String>(values);
        return copy;
    }

    /**
     * A null value is stored too, as the key with a null value.
     */
    public void setScreenHeight(String value)
    {
        values.put("screenHeight", value);
    }

    public void setScreenWidth(String value)
    {
        values.put("screenWidth", value);
    }

    public void setResolution(String value)
    {
        values.put("resolution", value);
    }

    public void setClientVersion(String value)
    {
        values.put("clientVersion", value);
    }

    public void setDeviceId(String value)
    {
        values.put("deviceId", value);
    }

    public void setImei(String value)
    {
        values.put("imei", value);
    }

    public void setChannelId(String value)
    {
        values.put("channelId", value);
    }

    public void setImsi(String value)
    {
        values.put("imsi", value);
    }

    public void setManufacturer(String value)
    {
        values.put("manufacturer", value);
    }

    public void setModel(String value)
    {
        values.put("model", value);
    }

    public void setOsType(String value)
    {
        values.put("osType", value);
    }

    public void setOsVersion(String value)
    {
        values.put("osVersion", value);
    }

}
