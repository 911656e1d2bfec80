package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.presenter.model.TerminalInfo;

import java.util.List;
import java.util.Map;

/**
 * Reports this terminal: the "terminalInfo" list becomes
 * &lt;TerminalInfoList&gt;&lt;TerminalInfo&gt;one element per value&lt;/TerminalInfo&gt;...&lt;/TerminalInfoList&gt;.
 */
public class uploadTerminalInfo extends NativeRequest
{
    private static final long serialVersionUID = 1L;

    @Override
    public String getXMLParam()
    {
        // The list element is always written. It stays empty when terminalInfo is missing, is not
        // a List, or holds no TerminalInfo.
        StringBuilder sb = new StringBuilder("<Request><UploadTerminalInfoReq><TerminalInfoList>");
        Object list = params.get("terminalInfo");
        if (list instanceof List)
        {
            for (Object item : (List) list)
            {
                // Items that are not TerminalInfo are skipped without a trace in the body.
                if (item instanceof TerminalInfo)
                {
                    sb.append("<TerminalInfo>");
                    // Each key becomes an element name, in the map's iteration order. Values are
                    // escaped, and null values are left out.
                    for (Map.Entry<String, String> entry : ((TerminalInfo) item).getValues().entrySet())
                    {
                        if (entry.getValue() != null)
                        {
                            sb.append('<').append(entry.getKey()).append('>')
                                    .append(escape(entry.getValue()))
                                    .append("</").append(entry.getKey()).append('>');
                        }
                    }
                    sb.append("</TerminalInfo>");
                }
            }
        }
        return sb.append("</TerminalInfoList></UploadTerminalInfoReq></Request>").toString();
    }
}
