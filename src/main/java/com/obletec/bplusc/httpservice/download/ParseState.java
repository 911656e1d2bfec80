package com.obletec.bplusc.httpservice.download;

/**
 * Where MultipartParser is in a multipart answer: at a boundary, in a part's headers, or in its
 * data.
 */
enum ParseState
{
    PARSE_BOUNDARY,
    PARSE_HEADS,
    PARSE_DATA
}
