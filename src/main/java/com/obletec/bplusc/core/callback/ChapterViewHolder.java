package com.obletec.bplusc.core.callback;

/**
 * Told the error code when the DRM services cannot get a content key (DrmService, RegCodeService).
 */
public interface ChapterViewHolder
{
    void onError(int errorCode);
}
