package com.obletec.bplusc.reader;

import android.content.Context;

import com.obletec.bplusc.util.StorageUtil;

import java.io.File;

/**
 * The downloaded charge templates of the product page, kept under the HTML folder:
 * template/<name>_<version>.xml, with the style sheet and images in template/css.
 */
class TemplateLoader {

    final Context context;
    private final File base;

    TemplateLoader(Context context) {
        this.context = context;
        this.base = new File(StorageUtil.getHtmlPath(), "template");
    }

    boolean hasTemplate(String name, String version) {
        // A null name or version means no template, rather than a file named with the text "null".
        return name != null && version != null && new File(getTemplatePath(name, version)).isFile();
    }

    String getTemplatePath(String name, String version) {
        // Example: name "list" and version "3" give template/list_3.xml under the HTML folder.
        return new File(base, name + "_" + version + ".xml").getAbsolutePath();
    }

    /** True when the template's style folder holds the file. */
    boolean hasFile(String fileName) {
        return new File(new File(base, "css"), fileName).isFile();
    }

    /** True when the template's style folder has its images. */
    boolean hasImages() {
        // list() returns null when the folder is missing or unreadable; that counts as no images.
        String[] images = new File(new File(base, "css"), "images").list();
        return images != null && images.length > 0;
    }

    /** Deletes every stored template. */
    void clearTemplates() {
        delete(base);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete fails on a non-empty folder; failures are
        // ignored.
        file.delete();
    }
}
