package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A portal request. The action is the simple class name: the request is posted to
 * "/" + action with the body
 * &lt;Request&gt;&lt;ActionReq&gt;one element per parameter&lt;/ActionReq&gt;&lt;/Request&gt;.
 * The parameters are copied from the presenter's Bundle; the header map the callers put in it
 * (under "hesders", in a few callers "headers") becomes the request headers.
 */
public class NativeRequest implements Serializable, Cloneable
{
    /**
     * Kept only for callers; neither the body, the URL nor the headers read it.
     */
    private static final long serialVersionUID = 1L;

    private long mReq_Id;

    /**
     * Keeps insertion order, so body elements follow the order in which the Bundle's keys were
     * iterated.
     */
    protected LinkedHashMap<String, Serializable> params = new LinkedHashMap<String, Serializable>();

    protected HashMap<String, String> headers = new HashMap<String, String>();

    public RequestType getRequestMsgType()
    {
        return RequestType.GENERALIZATION_HTTP;
    }

    public long getmReq_Id()
    {
        return mReq_Id;
    }

    public void setmReq_Id(long id)
    {
        mReq_Id = id;
    }

    public void setRequestParams(Bundle bundle)
    {
        // Every call replaces both maps. A null Bundle leaves the request with no parameters and
        // no headers.
        params.clear();
        headers.clear();
        if (bundle == null)
        {
            return;
        }
        // "hesders" wins when both keys are present. A value that is not a Map adds no headers,
        // and null keys or values are skipped.
        Object head = bundle.get("hesders");
        if (head == null)
        {
            head = bundle.get("headers");
        }
        if (head instanceof Map)
        {
            for (Object e : ((Map) head).entrySet())
            {
                Map.Entry entry = (Map.Entry) e;
                if (entry.getKey() != null && entry.getValue() != null)
                {
                    headers.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            // Both header keys stay out of the body even when their value is not a Map. Values
            // that are not Serializable are dropped.
            if (!"hesders".equals(key) && !"headers".equals(key) && value instanceof Serializable)
            {
                params.put(key, (Serializable) value);
            }
        }
    }

    /** A parameter as text, or null. */
    protected String getParam(String key)
    {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    public Map getReqHeader()
    {
        // A copy, so PartDownloadContent and callers can add headers without changing this
        // request.
        return new HashMap<String, String>(headers);
    }

    protected String getAction()
    {
        return getClass().getSimpleName();
    }

    public String getXMLParam()
    {
        String action = getAction();
        // For example getChapterInfo2 gives GetChapterInfo2Req, and presentBookReq gives
        // PresentBookReqReq.
        String element = Character.toUpperCase(action.charAt(0)) + action.substring(1) + "Req";
        StringBuilder sb = new StringBuilder("<Request><").append(element).append('>');
        for (Map.Entry<String, Serializable> entry : params.entrySet())
        {
            appendElement(sb, entry.getKey(), entry.getValue());
        }
        return sb.append("</").append(element).append("></Request>").toString();
    }

    /**
     * Collections and arrays repeat the name once per item, flattening any nesting: ids=[1,2]
     * gives <ids>1</ids><ids>2</ids>. Null, maps and other types write nothing.
     */
    private static void appendElement(StringBuilder sb, String name, Object value)
    {
        if (value instanceof Collection)
        {
            for (Object item : (Collection) value)
            {
                appendElement(sb, name, item);
            }
        }
        else if (value instanceof Object[])
        {
            for (Object item : (Object[]) value)
            {
                appendElement(sb, name, item);
            }
        }
        else if (value instanceof CharSequence || value instanceof Number
                || value instanceof Boolean)
        {
            sb.append('<').append(name).append('>').append(escape(value.toString()))
                    .append("</").append(name).append('>');
        }
    }

    static String escape(String text)
    {
        // The ampersand goes first so the entities added after it are not escaped again: "a<b&c"
        // gives "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getRequestURL()
    {
        return "/" + getAction();
    }

    public HttpMethod getRequestType()
    {
        return HttpMethod.HTTP_POST;
    }

    public String getCustomSuffix()
    {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        NativeRequest copy = (NativeRequest) super.clone();
        // Fresh maps keep changes to the copy's parameters and headers off the original; the
        // values themselves are shared.
        copy.params = new LinkedHashMap<String, Serializable>(params);
        copy.headers = new HashMap<String, String>(headers);
        return copy;
    }
}
