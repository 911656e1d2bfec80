package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.presenter.nativerequest.bakCloudBookShelf;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A backup page's answer reaches BookshelfMessageHandler2 with the request it answers under
 * "reqInfo"; the batch id read back from that request decides whether the answer still counts.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegCloudBackupReplyTest
{
    /**
     * Counts only the backup-closed calls; every other callback is ignored.
     */
    static class Closed implements SyncListener
    {
        int closed;
        public void onBackupSuccess() { }
        public void onBackupFail() { }
        public void onBackupCancel() { }
        public void onBackupClosed() { closed++; }
        public void onSyncSuccess() { }
        public void onSyncFail() { }
        public void onSyncCancel() { }
        public void onSyncClosed() { }
        public void onDownloadStarted() { }
    }

    /**
     * A message as a backup page's answer: what is 102, arg1 the result code, and the request
     * carrying the batch id sits under "reqInfo".
     */
    private static Message answer(long batchId, int resultCode)
    {
        Bundle params = new Bundle();
        params.putLong("batch_id", batchId);
        bakCloudBookShelf request = new bakCloudBookShelf();
        request.setRequestParams(params);
        Message msg = Message.obtain();
        msg.what = 102;
        msg.arg1 = resultCode;
        Bundle data = new Bundle();
        data.putSerializable("reqInfo", request);
        msg.setData(data);
        return msg;
    }

    @Test
    public void onlyTheCurrentBatchClosesTheBackup()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.init(activity);
        // No database handle from an earlier test is left open when the sync is built.
        DatabaseManager.closeAll();
        BookshelfSync sync = new BookshelfSync(activity);
        Closed listener = new Closed();
        sync.setListener(listener);
        // The sync is put mid-run: state 102 with batch 5.
        sync.state = 102;
        sync.batchId = 5L;
        BookshelfMessageHandler2 handler = new BookshelfMessageHandler2(sync);

        // 3233: the server has closed backup; an answer of an earlier run is dropped
        handler.handleMessage(answer(4L, 3233));
        assertEquals(0, listener.closed);
        assertEquals(102, sync.state);

        // The matching batch closes the backup once, and it resets both the state and the batch id
        // to 0.
        handler.handleMessage(answer(5L, 3233));
        assertEquals(1, listener.closed);
        assertEquals(0, sync.state);
        assertEquals(0L, sync.batchId);
    }
}
