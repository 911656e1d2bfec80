/*
 * Reads a multipart body byte by byte as a state machine. Bytes are collected into a line until
 * "\n". A line equal to the boundary starts header parsing, and a blank line ends the headers. The
 * part's data is then read from the same stream, by its Content-Length, into a file. After each
 * part, the file path and the isXML flag go into the owner's resultBundle, and a clone is sent
 * through notifyCallbackWithBundle. The state then returns to boundary matching. The owner must
 * set boundary before readStream, and any I/O error is reported to the owner as "-1".
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;

import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class MultipartParser {
    /**
     * The parser reads the owner's requestUrl and writes the owner's resultBundle and resultCode.
     */
    final HttpQueueCallback owner;

    /**
     * Moves from PARSE_BOUNDARY to PARSE_HEADS to PARSE_DATA, then back to PARSE_BOUNDARY for each
     * part.
     */
    private ParseState state;

    private StringBuffer lineBuffer;

    /**
     * Headers from all parts collect in this one map, which is never cleared. contentUrl is
     * likewise kept until a later part sets it again.
     */
    private Map headers;

    private String contentLength;

    private String contentType;

    private String contentUrl;

    private InputStream input;

    /**
     * The full delimiter, including its leading "--", as set by handleMultipartResponse.
     */
    public String boundary;

    MultipartParser(HttpQueueCallback httpQueueCallback) {
        owner = httpQueueCallback;
        state = ParseState.PARSE_BOUNDARY;
        headers = new HashMap();
    }

    //return true when the line has been consumed
    private boolean processLine(String line) throws IOException {
        switch (state) {
            case PARSE_BOUNDARY :
                //First Loop,get boudary.
                if (boundary.equals(line.trim())) {
                    state = ParseState.PARSE_HEADS;
                    return true;
                }
                break;
            case PARSE_HEADS :
                String trimedLine = line.trim();
                if (trimedLine.length() > 0) {
                    String[] keyValues = trimedLine.split(":", 2);
                    StringBuffer buffer = new StringBuffer();
                    if (keyValues.length >= 2) {
                        for (int i = 1; i < keyValues.length; i++) {
                            buffer.append(keyValues[i]);
                        }
                        headers.put(keyValues[0], buffer.toString().trim());
                    }
                    return true;
                } else if (trimedLine.length() <= 0) {
                    // A blank line ends the headers. The values for this part are fixed here,
                    // before the data is read.
                    contentLength = (String) headers.get("Content-Length");
                    contentType = (String) headers.get("Content-Type");
                    if (headers.containsKey("Content-URL")) {
                        contentUrl = (String) headers.get("Content-URL");
                    }
                    state = ParseState.PARSE_DATA;
                    return true;
                }
                break;
            case PARSE_DATA :
                StringBuffer sBuffer = new StringBuffer().append(contentUrl);
                String ext = "";
                String[] contentTypes = contentType == null ? null : contentType.split("/");
                // The extension is taken from the subtype, except for xml. For example,
                // "image/png" gives ".png" and "application/xml" gives "".
                if (contentTypes != null && contentTypes.length > 1 && !contentTypes[1].equalsIgnoreCase("xml")) {
                    ext = "." + contentTypes[1];
                }
                // A random number takes the place of the hash when the part has no Content-URL.
                String contentUrlHash = contentUrl == null ? String
                        .valueOf((int) (Math.random() * 10000000)) : HttpUtils.buildHashKey(contentUrl, null);
                String filename = "";
                boolean isXML = true;
                // XML parts and parts of other types are named by the hash of the owner's
                // requestUrl plus the extension. Parts of one response with the same extension
                // therefore share one file, and each overwrites the last.
                if (contentType != null && contentType.equals("application/xml")) {
                    filename = StorageUtil.getResponseCachePath() + HttpUtils.hashToString(owner.requestUrl)
                            + ext;
                    File dir = new File(StorageUtil.getResponseCachePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else if (contentType != null && contentType.equals("image/png")) {
                    // PNG parts go to a fixed images directory and are named by the URL hash, with
                    // no extension.
                    isXML = false;
                    filename = "/data/data/com.norvovik.client/cache/images/"+ contentUrlHash;
                    File dir = new File("/data/data/com.norvovik.client/cache/images/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    filename = StorageUtil.getResponseCachePath() + HttpUtils.hashToString(owner.requestUrl)
                            + ext;
                    File dir = new File(StorageUtil.getResponseCachePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    isXML = false;
                }

                File file = new File(filename);
                FileOutputStream fileStream = null;
                if (!file.exists()) {
                    file.createNewFile();
                }
                try {
                    fileStream = new FileOutputStream(file, false);
                    
                    if (contentLength == null) {
                        throw new IOException("Content-Length missing");
                    }
                    // Reads exactly length bytes, never asking for more than the remainder, so the
                    // next boundary stays in the stream. For example, a length of 10000 reads up
                    // to 8192 bytes and then the last 1808.
                    int length = Integer.parseInt(contentLength);
                    byte[] cache = new byte[8192];
                    int tempLen = cache.length;
                    int count = 0;
                    do {
                        int remain = length - count;
                        int len = 0;
                        if (remain < tempLen) {
                            len = input.read(cache, 0, remain);
                            if (len == -1) {
                                break;
                            }
                            fileStream.write(cache, 0, len);
                        } else {
                            len = input.read(cache, 0, cache.length);
                            if (len == -1) {
                                break;
                            }
                            fileStream.write(cache, 0, len);
                        }
                        count += len;
                    } while (count < length);
                    // A stream that ends early throws. readStream then reports "-1" to the owner.
                    if (count < length) {
                        throw new IOException("Unexpected end of stream");
                    }
                } finally {
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace(); 
                            String errorCode = AppConstants.ERROR_CODE_PREFIX 
                                         + (AppConstants.ERROR_CODE_BASE + 7005);
                            ErrorReporter.getInstance().report(HttpUtils.getContext(), 
                                         new ErrorInfo("Service", errorCode, null), null, e);
                        }
                    }
                }
                //save sub file name
                owner.resultBundle.putString("filename", file.getPath());
                owner.resultBundle.putBoolean("isXML", isXML);
                // Each part's callback gets its own copy, because the next part overwrites
                // filename and isXML in the shared bundle.
                Bundle bundle = (Bundle)owner.resultBundle.clone();

                //notify the callback
                owner.notifyCallbackWithBundle(bundle);
                // The CRLF after the data then forms an empty line. That line does not match the
                // boundary and is ignored.
                state = ParseState.PARSE_BOUNDARY;
                break;
            default :
        }
        return false;
    }

    /**
     * Each byte is cast to char, so header lines are read one byte per character. Reading
     * continues until the stream ends, and the input is closed at the end.
     */
    void readStream(InputStream stream) {
        input = stream;
        int b;
        lineBuffer = new StringBuffer();
        try {
            while ((b = input.read()) != -1) {
                if ((char) b == '\n') {
                    boolean needFinish = false;
                    needFinish = processLine(lineBuffer.toString());
                    if (needFinish) {
                        // Once the blank line has switched the state, the data is read at once.
                        // The following bytes are then part content, not text lines.
                        if (state == ParseState.PARSE_DATA) {
                            //headers are complete, read the part's data
                            processLine(null);
                        }
                    }
                    lineBuffer = new StringBuffer();
                } else {
                    lineBuffer.append((char) b);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Parts already sent keep their earlier callbacks. The owner then sends one more
            // reply, carrying "-1".
            owner.resultCode = "-1";
            owner.notifyCallback();
            String errorCode = AppConstants.ERROR_CODE_PREFIX
                    + (AppConstants.ERROR_CODE_BASE + 7005);
            ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null),
                    null, e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                String errorCode = AppConstants.ERROR_CODE_PREFIX
                        + (AppConstants.ERROR_CODE_BASE + 7005);
                ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", errorCode, null),
                        null, e);
            }
        }
    }
}
