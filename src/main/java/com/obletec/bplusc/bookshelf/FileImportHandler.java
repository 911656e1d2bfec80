package com.obletec.bplusc.bookshelf;

import java.io.File;

/**
 * Import state of the local files, for the file list's import / remove buttons.
 */
interface FileImportHandler
{
    /**
     * Looked up by path, while import and remove take the File.
     */
    boolean isImported(String path);

    void importFile(File file);

    void removeFile(File file);
}
