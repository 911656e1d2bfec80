package com.obletec.bplusc.drm;

import com.obletec.bplusc.drm.net.HttpRequest;
import com.obletec.bplusc.drm.net.HttpResponse;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Sends DRM requests (ticket, registration code) and hands each answer to the request's
 * observer before dispatch returns: TicketService and RegCodeService read the result right
 * after dispatching.
 */
public class RequestDispatcher
{
    /**
     * Created on first use and shared by every caller, so all DRM requests go through one
     * connection.
     */
    private static RequestDispatcher instance;

    private final HttpConnection connection;

    private RequestDispatcher()
    {
        connection = HttpConnectionFactory.create(0, HttpUtils.getContext());
    }

    public static synchronized RequestDispatcher getInstance()
    {
        if (instance == null)
        {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    /**
     * Synchronized because the one shared connection has its timeouts and headers set per request;
     * two requests at once would mix them. The observer runs on the calling thread before this
     * returns.
     */
    public synchronized void dispatch(HttpRequest request)
    {
        HttpResponse response = new HttpResponse();
        Map headers = new HashMap();
        // Headers come in name/value pairs. With an odd length the last name has no value and is
        // dropped; a null array sends no headers.
        for (int i = 0; request.headers != null && i + 1 < request.headers.length; i += 2)
        {
            headers.put(request.headers[i], request.headers[i + 1]);
        }
        // The DRM addresses are written without a scheme (host + path).
        String url = request.url.contains("://") ? request.url : "http://" + request.url;
        try
        {
            // 30 s to connect and 30 s per read. Running out of either gives status 11.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setHeaders(headers);
            boolean ok = connection.execute(url, HttpMethod.HTTP_GET, true);
            response.httpCode = connection.getStatusCode();
            response.resultMsg = connection.getHeader("result-code");
            String signCode = connection.getHeader("sign-code");
            // With no responseFields, response.fields stays null.
            if (request.responseFields != null)
            {
                response.fields = new String[request.responseFields.length];
                for (int i = 0; i < request.responseFields.length; i++)
                {
                    response.fields[i] = connection.getHeader(request.responseFields[i]);
                }
            }
            // The body is read whatever the status was.
            response.body = readBody(connection.getInputStream());
            // A sign-code header takes precedence over success: the status is 2 even on a 2xx
            // answer.
            if (signCode != null)
            {
                response.status = 2;
                response.signCode = StringUtils.toInt(signCode);
            }
            else if (ok)
            {
                response.status = 1;
            }
        }
        catch (SocketTimeoutException e)
        {
            response.status = 11;
        }
        catch (ConnectTimeoutException e)
        {
            response.status = 11;
        }
        catch (IOException e)
        {
            // Other I/O failures leave status -1, and httpCode stays 0 when no answer came.
            Logger.error("RequestDispatcher", "drm request failed: " + e);
        }
        // The observer is told on the timeout and failure paths as well, so a waiting caller
        // always gets a response object.
        if (request.observer != null)
        {
            request.observer.onResponse(response);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException
    {
        if (in == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        // The stream is closed only after a full read.
        in.close();
        return out.toByteArray();
    }
}
