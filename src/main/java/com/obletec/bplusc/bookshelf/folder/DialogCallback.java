package com.obletec.bplusc.bookshelf.folder;

/**
 * The caller of a folder's detail sheet (FolderDetailDialog takes it but keeps none).
 */
public interface DialogCallback
{
}
