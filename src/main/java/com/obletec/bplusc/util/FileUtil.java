package com.obletec.bplusc.util;

import java.io.File;

/** File checks. */
public class FileUtil {

    /** True when path names an existing file or folder. */
    public static boolean exists(String path) {
        // Null and empty paths give false without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

}
