package com.obletec.bplusc.reader.umd;

/**
 * Where one data section of a UMD file lies: its offset in the file and its length in bytes.
 */
class UmdSection {

    private final long offset;

    private final long length;

    /**
     * Both are long, so offsets past the int range are kept; no range check is made here.
     */
    UmdSection(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    long getOffset() {
        return offset;
    }

    long getLength() {
        return length;
    }
}
