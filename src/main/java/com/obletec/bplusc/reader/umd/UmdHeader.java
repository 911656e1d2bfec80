package com.obletec.bplusc.reader.umd;

/**
 * The '#' header fields of a UMD file and its cover image.
 */
public class UmdHeader {

    /** 1 text, 2 comic. */
    public byte bookType;

    public short bookFlags;

    public String title;

    public String author;

    public String year;

    public String month;

    public String day;

    public String magazineName;

    public String hardwareVendor;

    public String hardwareModel;

    public int contentId;

    /**
     * Raw image bytes; coverName gives the suffix to save them under.
     */
    public byte[] coverData;

    /** The cover file's name suffix, from the cover's image type. */
    public String coverName = ".jpg";

    /** The cover's image type as the file gives it: 1 jpg, 2 bmp, 3 gif. */
    public void setCoverType(int type) {
        // Any type other than 2 or 3, type 1 and unknown values alike, falls back to ".jpg".
        switch (type) {
            case 2:
                coverName = ".bmp";
                break;
            case 3:
                coverName = ".gif";
                break;
            default:
                coverName = ".jpg";
                break;
        }
    }
}
