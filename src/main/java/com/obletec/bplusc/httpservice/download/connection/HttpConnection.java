package com.obletec.bplusc.httpservice.download.connection;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * One HTTP connection on Apache HttpClient, used by one queue thread at a time: set the
 * timeouts, headers and body, execute a request, then read the answer's headers and body.
 * Headers and body apply to the next request only. The body is handed over as sent (no
 * transparent gzip decoding: the portal answers are unzipped by HttpQueueCallback).
 */
public class HttpConnection
{
    private final Context context;

    private final CloseableHttpClient client;

    private int connectTimeout;

    private int readTimeout;

    private Map headers;

    private ContentType bodyType;

    private String body;

    private CloseableHttpResponse response;

    public HttpConnection(Context context)
    {
        this.context = context;
        // Only the http scheme is registered, so an https url makes execute throw an IOException.
        BasicHttpClientConnectionManager manager = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory> create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        // Without content compression the client neither asks for gzip nor unzips answers.
        client = HttpClients.custom().setConnectionManager(manager)
                .disableContentCompression().build();
    }

    public void setConnectTimeout(int timeout)
    {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout)
    {
        readTimeout = timeout;
    }

    /** Request headers of the next request (name to value). */
    public void setHeaders(Map headers)
    {
        this.headers = headers;
    }

    /** Body of the next request (sent with POST). */
    public void setBody(ContentType type, String body)
    {
        this.bodyType = type;
        this.body = body;
    }

    /**
     * Sends a request and keeps its answer for getHeader and getInputStream. Returns true when
     * the server answered with a 2xx status.
     *
     * @param followRedirects whether redirects are followed
     */
    public boolean execute(String url, HttpMethod method, boolean followRedirects)
            throws IOException
    {
        // The basic manager keeps a single connection: the previous answer must be closed first,
        // or the client refuses the new request while that connection is still allocated.
        release();
        HttpRequestBase request;
        if (method == HttpMethod.HTTP_POST)
        {
            HttpPost post = new HttpPost(url);
            // A body needs its type: setBody with text but a null type fails here.
            if (body != null)
            {
                StringEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType(bodyType.getMimeType() + "; charset=UTF-8");
                post.setEntity(entity);
            }
            request = post;
        }
        else
        {
            request = new HttpGet(url);
        }
        // A timeout left at 0 means no limit; the connect timeout also bounds the wait for the
        // manager's connection.
        request.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout)
                .setSocketTimeout(readTimeout).setConnectionRequestTimeout(connectTimeout)
                .setRedirectsEnabled(followRedirects).setStaleConnectionCheckEnabled(true).build());
        if (headers != null)
        {
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                // Entries with a null name or value are skipped.
                if (entry.getKey() != null && entry.getValue() != null)
                {
                    request.setHeader(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        // Cleared before the request goes out, so they do not carry over even when it throws.
        headers = null;
        body = null;
        bodyType = null;
        response = client.execute(request);
        int status = response.getStatusLine().getStatusCode();
        // An unfollowed 3xx or an error status gives false; its headers and body stay readable.
        return status >= 200 && status < 300;
    }

    /**
     * Like {@link #execute}, but a failure to reach the server gives false instead of an
     * exception.
     */
    public boolean connect(String url, HttpMethod method, boolean followRedirects)
    {
        try
        {
            return execute(url, method, followRedirects);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /** HTTP status of the last answer, 0 when there was none. */
    public int getStatusCode()
    {
        return response == null ? 0 : response.getStatusLine().getStatusCode();
    }

    /** A header of the last answer, or null. */
    public String getHeader(String name)
    {
        if (response == null)
        {
            return null;
        }
        Header header = response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    /** The body of the last answer; closing it frees the connection. */
    public InputStream getInputStream()
    {
        if (response == null)
        {
            return null;
        }
        // A stream left open is closed by the next execute through release.
        HttpEntity entity = response.getEntity();
        try
        {
            return entity == null ? null : entity.getContent();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Leaves response null, so getHeader and getInputStream answer null until a request gets an
     * answer.
     */
    private void release()
    {
        if (response != null)
        {
            try
            {
                response.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            response = null;
        }
    }
}
