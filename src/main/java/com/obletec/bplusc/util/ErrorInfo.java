package com.obletec.bplusc.util;

/** One error entry for {@link ErrorReporter}: the module it happened in, its code and detail. */
public class ErrorInfo {

    public final String module;
    public final String code;
    public final String detail;

    public ErrorInfo(String module, String code, String detail) {
        this.module = module;
        this.code = code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // A null detail drops its field, so an entry has two or three fields.
        return module + "|" + code + (detail != null ? "|" + detail : "");
    }
}
