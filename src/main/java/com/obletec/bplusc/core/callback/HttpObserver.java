package com.obletec.bplusc.core.callback;

import com.obletec.bplusc.drm.net.HttpResponse;

/**
 * Receives the answer of a DRM request sent through RequestDispatcher.
 */
public interface HttpObserver
{
    void onResponse(HttpResponse response);
}
