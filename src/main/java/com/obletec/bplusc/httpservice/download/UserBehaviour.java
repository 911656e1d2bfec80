package com.obletec.bplusc.httpservice.download;

/**
 * Why a download was started, when not by the user (null). DownloadHelper stores the ordinal in
 * the request bundle ("user_behaviour") and DownloadContentController reads it back with
 * values()[index].
 */
public enum UserBehaviour
{
    OFFLINE_DOWNLOAD
}
