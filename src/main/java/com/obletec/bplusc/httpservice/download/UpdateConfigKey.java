package com.obletec.bplusc.httpservice.download;

/**
 * Keys of the client update progress file _update.cfg (a Properties file).
 */
public enum UpdateConfigKey
{
    UPDATE_FILE_TOTAL_SIZE,
    UPDATE_FILE_DOWNLOAD_SIZE
}
