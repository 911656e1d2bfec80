package com.obletec.bplusc.httpservice.session;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.StringUtils;

/**
 * The portal session (JSESSIONID) saved by HttpQueueCallback from the Set-Cookie header.
 */
public class SessionManager
{
    private static SessionManager instance;

    private String sessionId;

    /**
     * Synchronized so two threads cannot each create an instance; there is one manager per
     * process.
     */
    public static synchronized SessionManager getInstance()
    {
        if (instance == null)
        {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Loads the saved session id. */
    public void loadSession()
    {
        // Only the saved value is read; nothing is fetched from the portal.
        sessionId = AppSettings.getSessionId();
    }

    /** Whether a saved session was loaded. */
    public boolean hasSession()
    {
        // An empty saved id counts as no session.
        return !StringUtils.isEmpty(sessionId);
    }
}
