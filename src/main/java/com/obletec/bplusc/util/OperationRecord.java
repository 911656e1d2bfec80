package com.obletec.bplusc.util;

/** One operation entry for {@link OperationLogger}: module, operation code and detail. */
public class OperationRecord {

    public final String module;
    public final String code;
    public final String detail;

    public OperationRecord(String module, String code, String detail) {
        this.module = module;
        this.code = code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // A null detail drops the last field: ("a", "b", null) gives "a|b", not "a|b|null".
        return module + "|" + code + (detail != null ? "|" + detail : "");
    }
}
