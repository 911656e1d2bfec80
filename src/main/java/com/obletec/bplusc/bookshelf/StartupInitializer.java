package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preset.PresetBookLoader;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;

/**
 * One-time set-up at start: the storage folders, then the preset books shipped in the assets,
 * imported off the UI thread; PRESET_MEB_BOOK_BROADCAST tells when they are on the shelf, and the
 * shelf is refreshed to show them.
 */
public class StartupInitializer
{
    public void initialize(Context context)
    {
        initFolders(context);
        initPresetBooks(context);
    }

    public void initFolders(Context context)
    {
        // Set before the path getters below are called.
        StorageUtil.setContext(context.getApplicationContext());
        String[] dirs = { StorageUtil.getBookPath(), StorageUtil.getImagePath(),
                "/data/data/com.norvovik.client/bak_image" };
        for (String dir : dirs)
        {
            // A null path is skipped. mkdirs also makes the parents and leaves existing folders
            // alone.
            if (dir != null)
            {
                new File(dir).mkdirs();
            }
        }
    }

    public void initPresetBooks(Context context)
    {
        // The application context is used so that the thread does not hold the caller, which may
        // be an activity.
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                new PresetBookImporter(appContext).importPresetBooks();
                new PresetCoverLoader(appContext).loadPresetCovers();
                // The three steps run in this order on one thread. Both broadcasts go out only
                // after all three finish.
                new PresetBookLoader(appContext).syncPresetBooks();
                appContext.sendBroadcast(new Intent("PRESET_MEB_BOOK_BROADCAST"));
                appContext.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
            }
        });
        // The name identifies the import thread in thread dumps.
        thread.setName("PRESET_BOOKS_IMPORT");
        // initialize returns at once; the preset books reach the shelf later.
        thread.start();
    }
}
