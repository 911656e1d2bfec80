package com.obletec.bplusc.httpservice.download;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cached files oldest first (by last change), so that trimming the image cache deletes
 * the oldest ones.
 */
class FileComparator implements Comparator<File>
{
    @Override
    public int compare(File a, File b)
    {
        long ta = a.lastModified();
        long tb = b.lastModified();
        // Compares instead of subtracting, which could overflow an int; missing files read 0 and
        // come first.
        return ta < tb ? -1 : (ta == tb ? 0 : 1);
    }
}
