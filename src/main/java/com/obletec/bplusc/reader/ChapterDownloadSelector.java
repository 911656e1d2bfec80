package com.obletec.bplusc.reader;

import java.util.Vector;

/**
 * The chapters ticked for download in a chapter list, in the order they were ticked; a chapter is
 * held once (by its id).
 */
public class ChapterDownloadSelector {

    /**
     * A Vector whose every method is synchronized on this selector. Lookups scan the whole list by
     * id.
     */
    private final Vector<ChapterDownloadInfo> selected = new Vector<ChapterDownloadInfo>();

    public synchronized void addTask(ChapterDownloadInfo info) {
        // Null and an already held chapter id are ignored, so the entry ticked first stays.
        if (info != null && indexOf(info.chapterId) < 0) {
            selected.add(info);
        }
    }

    public synchronized void removeTask(ChapterDownloadInfo info) {
        // Removal goes by id, so another object with the same chapter id removes the held one.
        int index = info == null ? -1 : indexOf(info.chapterId);
        if (index >= 0) {
            selected.remove(index);
        }
    }

    public synchronized void clearTasks() {
        selected.clear();
    }

    /**
     * Returns the held list itself, unlike getSelectedChapters.
     */
    public synchronized Vector getSelectedTasks() {
        return selected;
    }

    /** A copy of the selection, to be queued for download. */
    public synchronized Vector getSelectedChapters() {
        return new Vector<ChapterDownloadInfo>(selected);
    }

    private int indexOf(String chapterId) {
        for (int i = 0; i < selected.size(); i++) {
            String id = selected.get(i).chapterId;
            if (id == null ? chapterId == null : id.equals(chapterId)) {
                return i;
            }
        }
        return -1;
    }
}
