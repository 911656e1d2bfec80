package com.obletec.bplusc.util;

public enum RunMode {
    FORMAL, CO_DEBUG, TEST, SELF_BUILT
}
