/*
 * Backs up the local bookshelf to a cloud service and syncs it back. A backup gathers shelf
 * entries and downloaded records into two lists. uploadBackupChunk then sends them in pages of 40
 * through a fresh BackupPresenter, choosing the online list while it is non-empty and the download
 * list otherwise, and marks the last page with isfinish; a list over 100 or 900 entries first
 * raises a confirm dialog. A sync snapshots three local tables and requests the online phase and
 * then the download phase through SyncPresenter; the apply methods merge each parsed response into
 * the local tables, overwriting an existing entry when the cloud timestamp is later or, for
 * fascicle records, when new chapters were inserted. Paging counters, the batch id and the state
 * code are shared fields that the reset methods restore between runs.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.ContentInfoDao;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.database.model.BookRecord2;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.BackupPresenter;
import com.obletec.bplusc.presenter.SyncPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Callers set a listener to receive outcome callbacks; every callback site checks it for null, so
 * it may stay unset.
 */
public class BookshelfSync
{
    /**
     * Which list uploadBackupChunk is paging: phaseOnline (1) for shelf entries, phaseDownload (2)
     * for downloaded records; each send method sets it again.
     */
    int syncStep;
    /**
     * Run code read through getState: 102 while a backup runs, 103 while a sync runs, and 0 after
     * either reset method.
     */
    int state;
    
    /**
     * Builds the helpers once. handler and cancelListener receive this instance, so presenter
     * responses and dialog cancellation reach back into it. The dialog ignores touches outside it,
     * and dateFormat uses the same pattern that collectBookshelfItems parses, because sync formats
     * and compares times in it.
     */
    public BookshelfSync(Context context)
    {
        this.handler = new BookshelfMessageHandler2(this);
        this.cancelListener = new CancelListener(this);
        this.context = context;
        this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        this.progressDialog = new LocalImportDialog(context);
        this.progressDialog.setOnCancelListener(cancelListener);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.downloadBooks = new ArrayList();
        this.onlineBooks = new ArrayList();
        this.bookDao = BookDatabase.getInstance();
    }
    
    /**
     * Starts a backup. With no network it reports failure at once and sends nothing. Otherwise it
     * rebuilds both lists and fixes uploadTime for the whole run, so every page of this backup
     * carries the same value. A list over its limit stops the run here behind a confirm dialog,
     * and backupMode records which list is too long for trimBackupLists. Example: 120 shelf
     * entries and 50 records give modeOnlineOnly; 80 and 950 give modeDownloadOnly; 120 and 950
     * give modeBoth.
     */
    public void backup()
    {
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(context, context.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            onBackupFailed();
            return;
        }
        state = 102;
        // A presenter left from an earlier run is destroyed before a new one is made, so one
        // backup presenter exists at a time.
        if (backupPresenter != null)
        {
            backupPresenter.destroy();
            backupPresenter = null;
        }
        backupPresenter = new BackupPresenter(context, handler);
        // collectBookshelfItems clears onlineBooks itself; collectLocalBooks only appends to
        // downloadBooks, which resetBackupState empties after each run.
        collectBookshelfItems(onlineBooks);
        collectLocalBooks(downloadBooks);
        uploadTime = String.valueOf(System.currentTimeMillis());
        if (onlineBooks.size() > 100)
        {
            if (downloadBooks.size() > 900)
            {
                backupMode = modeBoth;
                showExitDialog(context.getResources().getString(R.string.local_bookshelf_bak_out_boundary_all));
            }
            else
            {
                backupMode = modeOnlineOnly;
                showExitDialog(context.getResources().getString(R.string.local_bookshelf_bak_out_boundary_online));
            }
        }
        else if (downloadBooks.size() > 900)
        {
            backupMode = modeDownloadOnly;
            showExitDialog(context.getResources().getString(R.string.local_bookshelf_bak_out_boundary_download));
        }
        else
        {
            uploadBackupChunk();
        }
        return;
    }

    /**
     * Sends the next page of the backup. A non-empty onlineBooks always wins, so the download list
     * is paged only once onlineBooks is empty. A page that cannot be cut ends the backup as failed
     * and reports ERROR_CODE_BASE + 3 for the online list or + 4 for the download list. Each call
     * stamps a new batchId from the clock.
     */
    final void uploadBackupChunk()
    {
        List subBooks;
        progressDialog.showTask(6);
        batchId = System.currentTimeMillis();
        // With both lists empty the user is told there is nothing to back up and the dialog
        // closes, with no request and no failure callback.
        if (onlineBooks.size() == 0)
        {
            if (downloadBooks.size() == 0)
            {
                Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_bak_none), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            syncStep = phaseDownload;
        }
        else
        {
            syncStep = phaseOnline;
        }
        switch (syncStep)
        {
            case phaseOnline:
                try
                {
                    subBooks = getCurrentPage(this.onlineBooks);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    onBackupFailed();
                    String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 3);
                    ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errorCode, null), null, exception);
                    break;
                }
                // The online page is marked final only when it is the last online page and there
                // are no downloaded records left to follow it.
                if (hasDownloadBooks() || !isLastChunk())
                {
                    sendOnlinePage(subBooks, false);
                }
                else
                {
                    sendOnlinePage(subBooks, true);
                }
                break;
            
            case phaseDownload:
                try
                {
                    subBooks = getCurrentPage(this.downloadBooks);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    onBackupFailed();
                    String errorCode = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 4);
                    ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errorCode, null), null, exception);
                    break;
                }
                // Download pages are sent after the online ones, so the last download page is the
                // final page of the run.
                if (isLastChunk())
                {
                    sendDownloadPage(subBooks, true);
                }
                else
                {
                    sendDownloadPage(subBooks, false);
                }
                break;
        }
    }
    
    /**
     * Used so that an online page is never marked final while downloaded records still wait to be
     * sent.
     */
    final boolean hasDownloadBooks()
    {
        return downloadBooks.size() != 0;
    }

    /**
     * Checked before the send method increments pageIndex, so pageIndex still names the page being
     * sent. Example: with pageCount 3 and pageIndex 2 this is true, and the third page goes out
     * with isfinish true.
     */
    final boolean isLastChunk()
    {
        return pageIndex + 1 == pageCount;
    }

    /**
     * Returns a subList view of 40 items starting at pageIndex. pageCount is computed only while
     * it is -1, so the first list paged fixes it until resetBackupState. Example: 95 items and
     * pageIndex 2 give subList(80, 95). A pageIndex past the last page puts the start beyond the
     * end, and subList throws, which uploadBackupChunk catches.
     */
    List getCurrentPage(List books)
    {
        if (pageCount == -1)
        {
            computePageCount(books.size());
        }
        int current = pageIndex * 40;
        int max = current + 40;
        if (max > books.size())
        {
            max = books.size();
        }
        return books.subList(current, max);
    }

    /**
     * Advances pageIndex before sending, so the next call cuts the following page.
     */
    void sendOnlinePage(List books, boolean finish)
    {
        pageIndex += 1;
        syncStep = phaseOnline;
        sendBackupRequest(new ArrayList(books), uploadTime, true, finish);
    }

    void sendDownloadPage(List books, boolean finish)
    {
        pageIndex += 1;
        syncStep = phaseDownload;
        sendBackupRequest(new ArrayList(books), uploadTime, false, finish);
    }

    /**
     * Builds the request map: onlineOrdownload "0" for shelf entries or "1" for downloaded
     * records, the shared uploadTime, the isfinish flag and the page itself, then sends it with
     * batch_id through a new BackupPresenter. Callers pass a fresh ArrayList copy, so the
     * serialized map holds a standalone list rather than a subList view of the backing list.
     */
    private void sendBackupRequest(List ssb, String uploadTime, boolean isOnline, boolean isFinish)
    {
        HashMap param = new HashMap();
        if (isOnline)
        {
            param.put(onlineOrDownloadKey, "0");
        }
        else
        {
            param.put(onlineOrDownloadKey, "1");
        }
        param.put(uploadTimeKey, uploadTime);
        if (isFinish)
        {
            param.put(isFinishKey, true);
        }
        else
        {
            param.put(isFinishKey, false);
        }
        param.put("bak_cloud_list", ssb);
        if (backupPresenter != null)
        {
            backupPresenter.destroy();
            backupPresenter = null;
        }
        backupPresenter = new BackupPresenter(context, handler);
        Bundle bundle = new Bundle();
        // 在线和下载上传的时候
        bundle.putSerializable("bakCloudBookShelfData", param);
        bundle.putLong(batchIdKey, batchId);
        backupPresenter.sendRequest(bundle);
    }

    /**
     * 计算分页数目，每页40条
     * 
     * @param size
     *            元素个数
     * @return 分页数目
     */
    private int computePageCount(int size)
    {
        // Ceiling division by the page size. Example: 95 gives 2 with remainder 15, so 3 pages; 80
        // gives exactly 2; 0 gives 0.
        int pageCount = size / 40;
        if (size % 40 > 0)
        {
            pageCount += 1;
        }
        this.pageCount = pageCount;
        return pageCount;
    }

    /**
     * 判断下载文件的文件名是否以pre开头
     * 
     * @param data
     *            下载数据
     * @return 文件名以pre开头时返回true,否则为false
     */
    private boolean isPreBook(DownloadData data)
    {
        boolean isPre = false;
        if (data.filePath != null)
        {
            String localPath = data.filePath;
            int slashIndex = localPath.lastIndexOf("/");
            // A path without a slash is never treated as a pre book, even if the whole path starts
            // with "pre".
            if (slashIndex != -1)
            {
                String bookName = localPath.substring(slashIndex + 1);
                if (bookName.startsWith("pre"))
                {
                    isPre = true;
                }
            }
        }
        return isPre;
    }
    
    /**
     * Appends one BookRecord with onlineOrDownload 1 per downloaded record. Records with a
     * LocalFileUtil-supported extension, pre books, records whose extraInfo contains
     * isPreSetBook=1, and content type 7 are skipped. Records that have fascicles are split into
     * records of at most 200 comma-joined fascicle ids each, all sharing the content, chapter,
     * folder and time fields.
     */
    private void collectLocalBooks(List localBooks)
    {
        ContentInfoDao dao = ContentInfoDao.getInstance();
        List downloadedBooks = bookDao.getDownloadDataList();
        DownloadData data = null;
        for (int i = 0; i < downloadedBooks.size(); ++i)
        {
            data = (DownloadData)downloadedBooks.get(i);
            // 预置图书等不同步到云端
            if (LocalFileUtil.isSupportedExtension(data.contentType)
                || isPreBook(data) 
                || (data.extraInfo != null && data.extraInfo.contains("isPreSetBook=1"))
                || (data.contentType != null && data.contentType.equals(String.valueOf(7))))
            {
                continue;
            }
            BookRecord ssb = new BookRecord();
            ssb.contentId = data.contentId;
            ssb.chapterId = data.chapterId;
            // -1 leaves position at the BookRecord default.
            if(data.position != -1){
                ssb.position = data.position;
            }
            ssb.contentName = data.contentName;
            ssb.onlineOrDownload = 1;
            // A zero timestamp is replaced with the current time, written into the DownloadData
            // object from the list as well as into the record.
            if (data.timeStamp == 0)
            {
                data.timeStamp = System.currentTimeMillis();
            }
            ssb.timeStamp = String.valueOf(data.timeStamp);
            if (!StringUtils.isEmpty(data.folderId))
            {
                FolderInfo floderFino = dao.getFolder(data.folderId);
                if(floderFino != null)
                {
                    ssb.folderId = floderFino.id;
                    ssb.folderName = floderFino.name;
                    ssb.folderLastTime = String.valueOf(floderFino.updateTime);
                }
            }
            List fascicles = data.fascicles;
            // Example: 450 fascicles give three records carrying 200, 200 and 50 ids, each marked
            // isFascicle 1.
            if (fascicles != null && fascicles.size() > 0)
            {
                StringBuilder fasciStringBuff = new StringBuilder();
                int nCount = 0;
                BookRecord tmpSsb = ssb;
                for (int j = 0; j < fascicles.size(); ++j)
                {
                    if (nCount >= 200)
                    {
                        // 一次最多只能上传200章，所以强制分割
                        if(fasciStringBuff.length() == 0)
                        {
                            return;
                        }
                        
                        tmpSsb.isFascicle = 1;
                        tmpSsb.fascicleIds = fasciStringBuff.toString();
                        localBooks.add(tmpSsb);

                        fasciStringBuff = new StringBuilder();
                        // 章节数要从0开始数起
                        nCount = 0;

                        // The next record copies the base record's fields except the fascicle
                        // fields, which are set when it is flushed.
                        tmpSsb = new BookRecord();
                        tmpSsb.contentId = ssb.contentId;
                        tmpSsb.chapterId = ssb.chapterId;
                        tmpSsb.position = ssb.position;
                        tmpSsb.contentName = ssb.contentName;
                        tmpSsb.onlineOrDownload = 1;
                        tmpSsb.folderId = ssb.folderId;
                        tmpSsb.folderName = ssb.folderName;
                        tmpSsb.folderLastTime = ssb.folderLastTime;
                        tmpSsb.timeStamp = ssb.timeStamp;
                    }
                    if (nCount > 0)
                    {
                        // 按逗号拼接
                        fasciStringBuff.append(",");
                    }
                    DownloadFascicle fasciBean = (DownloadFascicle)fascicles.get(j);
                    fasciStringBuff.append(fasciBean.fascicleId);
                    nCount++;
                }
                if(fasciStringBuff.length() == 0)
                {
                    return;
                }
                
                tmpSsb.isFascicle = 1;
                tmpSsb.fascicleIds = fasciStringBuff.toString();
                localBooks.add(tmpSsb);
            }
            else
            {   
                // Records without fascicles go out whole with isFascicle 0.
                ssb.isFascicle = 0;
                localBooks.add(ssb);
            }
        }
    }

    /**
     * 收集书架中的图书
     */
    private void collectBookshelfItems(List items)
    {
        // Rebuilds the list from the bookshelf with onlineOrDownload 0, copying the bookmark
        // chapter, position and type. The bookmark update time is turned from dateFormat text into
        // epoch milliseconds; text that fails to parse is sent as it is, and a null or empty time
        // leaves timeStamp null. Entries with bookType 1 are built and then dropped.
        items.clear();
        BookmarkList bookList = BookshelfDao.getInstance().getBookList(false);
        ContentInfoDao dao = ContentInfoDao.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (int i = 0; i < bookList.size(); ++i)
        {
            ContentInfo c = bookList.get(i);
            BookRecord ssb = new BookRecord();
            ssb.contentId = c.contentId;
            ssb.chapterId = c.bookmark.chapterId;
            ssb.position = c.bookmark.position;    
            ssb.contentName = c.contentName;
            ssb.isFascicle = 0;
            ssb.onlineOrDownload = 0;
            ssb.bookType = c.bookmark.bookType;
            
            if(!StringUtils.isEmpty(c.folderId)){
                FolderInfo floderFino = dao.getFolder(c.folderId);
                if(floderFino != null){
                    ssb.folderId = floderFino.id;
                    ssb.folderName = floderFino.name;
                    ssb.folderLastTime = String.valueOf(floderFino.updateTime);
                }
            }
            
            String dateStr = c.bookmark.updateTime;
            if (dateStr != null && !dateStr.equals(""))
            {
                try
                {
                    Date date = dateFormat.parse(dateStr);
                    ssb.timeStamp = String.valueOf(date.getTime());
                }
                catch (ParseException e)
                {
                    ssb.timeStamp = dateStr;
                    e.printStackTrace();
                }
            }
            // 类型为1的不备份
            if (1 == ssb.bookType)
            {
                continue;
            }
            items.add(ssb);
        }
    }

    /**
     * Starts a sync. Without network it fails at once. Otherwise it clears the previous run's
     * lists and offset, then takes fresh snapshots of download records, shelf sync records and
     * fascicle records, which the apply methods match cloud entries against, and requests the
     * online phase first.
     */
    public void sync()
    {
        // 没有网络
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(context, context.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            onSyncFailed();
            return;
        }
        resetSyncState();
        progressDialog.showTask(7);
        state = 103;
        if (syncPresenter != null)
        {
            syncPresenter.destroy();
            syncPresenter = null;
        }
        syncPresenter = new SyncPresenter(context, handler);
        localOnlineBooks = getLocalOnlineBooks();
        shelfBooks = getShelfBooks();
        downloadedBooks = getDownloadedBooks();
        batchId = System.currentTimeMillis();
        startOnlineSyncPhase();
    }

    /**
     * 在线同步阶段：同步在线图书
     */
    private void startOnlineSyncPhase()
    {
        // onlinePhase records which phase the next response belongs to.
        onlinePhase = SyncPhase.ONLINE;
        requestSyncPage(onlinePhase);
    }

    /**
     * Moves from the online phase to the download phase and requests the first download page.
     */
    final void onOnlineSyncFinished()
    {
        Logger.info("syncloud", "onPostExecute");
        onlinePhase = SyncPhase.DOWNLOAD;
        requestSyncPage(onlinePhase);
    }

    /**
     * The online phase sends start and count as -1 in one request; the download phase pages with
     * start offset + 1 and count syncBatchSize. Example: offset 200 sends start 201 and count 100.
     * Each request replaces the previous SyncPresenter.
     */
    private void requestSyncPage(SyncPhase phase)
    {
        Bundle data = new Bundle();
        if (phase == SyncPhase.ONLINE)
        {
            data.putInt("start", -1);
            data.putInt("count", -1);
            data.putString(onlineOrDownloadKey, "0");
        }
        else
        {
            data.putInt("start", offset + 1);
            data.putInt("count", syncBatchSize);
            data.putString(onlineOrDownloadKey, "1");
        }
        data.putLong(batchIdKey, batchId);
        if (syncPresenter != null)
        {
            syncPresenter.destroy();
            syncPresenter = null;
        }
        syncPresenter = new SyncPresenter(context, handler);
        syncPresenter.sendRequest(data);
    }

    /**
     * Notifies the listener, closes the dialog and clears backup paging, lists and presenter so
     * the next backup starts fresh.
     */
    final void onBackupSuccess()
    {
        if (listener != null){
            listener.onBackupSuccess();
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_bak_success), Toast.LENGTH_SHORT).show();
        resetBackupState();
    }
    
    /**
     * Same teardown as on success; it also serves the no-network path in backup before any list is
     * built.
     */
    final void onBackupFailed()
    {
        if (listener != null){
            listener.onBackupFail();
        }
        
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        resetBackupState();
        Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_bak_fail), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Only batchId is cleared here; the sync snapshots and offset stay until the next sync calls
     * resetSyncState.
     */
    final void onSyncComplete()
    {
        Logger.info("syncloud", "completeSync");
        if (listener != null)
        {
            listener.onSyncSuccess();
        }
        batchId = 0;
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_sync_success), Toast.LENGTH_SHORT).show();
    }

    final void onSyncFailed()
    {
        if (listener != null)
        {
            listener.onSyncFail();
        }
        batchId = 0;
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_sync_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * pageCount -1 makes getCurrentPage recompute the page count from the next list it pages.
     */
    final void resetBackupState()
    {
        state = 0;
        batchId = 0;
        pageCount = -1;
        pageIndex = 0;
        onlineBooks.clear();
        downloadBooks.clear();
        if (backupPresenter != null)
        {
            backupPresenter.destroy();
            backupPresenter = null;
        }
    }

    /**
     * Clears the three sync snapshots in place and zeroes offset; sync assigns new snapshots right
     * after this call.
     */
    final void resetSyncState()
    {
        state = 0;
        if (downloadedBooks != null)
        {
            downloadedBooks.clear();
        }
        if (shelfBooks != null)
        {
            shelfBooks.clear();
        }
        if (localOnlineBooks != null)
        {
            localOnlineBooks.clear();
        }
        offset = 0;
        if (syncPresenter != null)
        {
            syncPresenter.destroy();
            syncPresenter = null;
        }
    }

    /**
     * Merges one online-phase response into the bookshelf. Each cloud entry's millisecond
     * timeStamp is reformatted into dateFormat text and its folder is saved if new. A local entry
     * found by resolveLocalBook is replaced only when the cloud time is later, and entries with no
     * local match are inserted. totalRecordCount is left at -1 on every normal return.
     */
    void applyOnlineResponse(ResponseData data)
    {
        HashMap response = parseSyncResponse(data);
        if (response == null)
        {
            totalRecordCount = -1;
            return;
        }
        // 总本数
        totalRecordCount = Integer.parseInt(response.get(totalRecordCountKey).toString());
        ArrayList syncBooks = (ArrayList)response.get(syncCloudListKey);
        if (totalRecordCount == 0 || syncBooks == null || syncBooks.size() == 0)
        {
            totalRecordCount = -1;
            return;
        }
        BookshelfDao bookshelfDao = BookshelfDao.getInstance();
        for (int i = 0; i < syncBooks.size(); i++)
        {
            BookRecord2 syncBook = (BookRecord2)syncBooks.get(i);
            if (syncBook.timeStamp != null)
            {
                // The format drops milliseconds, so two times within the same second never count
                // as newer in isNewerThan.
                syncBook.timeStamp = dateFormat.format(Long.valueOf(Long.parseLong(syncBook.timeStamp)));
            }
            saveSyncFolder(syncBook.folderId, syncBook.folderName, syncBook.folderLastTime);
            
            BookRecord2 localBook = resolveLocalBook(syncBook);
            if (localBook != null)
            {
                // 只有云端时间更新的情况，才更新本地数据
                boolean isNewTime = isNewerThan(syncBook.timeStamp, localBook.timeStamp);
                if (!isNewTime)
                {
                    continue;
                }
                
                // Delete then insert replaces the shelf row for this content id.
                bookshelfDao.delete(syncBook.contentId);
            }
            // isUpdate is set from this content's local bookmark count, replacing the value parsed
            // from the response.
            syncBook.isUpdate = String.valueOf(BookmarkDao.getInstance().getBookmarkCount(syncBook.contentId));
            bookshelfDao.insert(syncBook);
        }
        totalRecordCount = -1;
    }

    /**
     * Looks first in the shelf sync records by numeric content id. If none is found, it checks the
     * fascicle records by content id, and that result only chooses how localOnlineBooks is
     * searched: local_down is true when a fascicle record exists and false otherwise.
     */
    private BookRecord2 resolveLocalBook(BookRecord2 syncBook)
    {
        BookRecord2 bookItem = null;
        BookRecord2 cSyncBook = findBookById(syncBook, shelfBooks);
        if (cSyncBook == null)
        {
            BookRecord2 dSyncBook = findBookBySubId(syncBook, downloadedBooks);
            if (dSyncBook == null)
            {
                bookItem = findBookMatch(syncBook, localOnlineBooks, false);
            }
            else
            {
                bookItem = findBookMatch(syncBook, localOnlineBooks, true);
            }
        }
        else
        {
            bookItem = cSyncBook;
        }
        return bookItem;
    }

    /**
     * Parses both times with dateFormat and returns remote.after(local); only a strictly later
     * time counts, and equal times give false. A parse failure is printed and leaves the result
     * false.
     */
    private boolean isNewerThan(String remoteTime, String localTime)
    {
        boolean isNewTime = false;
        Date remoteDate = null;
        Date localDate = null;
        try
        {
            remoteDate = dateFormat.parse(remoteTime);
            localDate = dateFormat.parse(localTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (remoteTime != null && localDate != null)
        {
            isNewTime = remoteDate.after(localDate);
        }
        return isNewTime;
    }

    /**
     * Merges one download-phase response into the download tables. Each cloud record has its
     * folder resolved, then fascicle records and single records take separate paths. New content
     * is inserted with flag "0" and appended to localOnlineBooks, so later records of the same
     * content, in this page or a later one, match it instead of being inserted again.
     * totalRecordCount takes the response total, or 0 when the response has no shelf node.
     */
    void applyDownloadResponse(ResponseData data)
    {
        HashMap response = parseSyncResponse(data);
        if (response == null)
        {
            totalRecordCount = 0;
            return;
        }
        totalRecordCount = Integer.parseInt(response.get(totalRecordCountKey).toString());
        ArrayList cSync = (ArrayList)response.get(syncCloudListKey);
        if (totalRecordCount == 0 || cSync == null || cSync.size() == 0)
        {
            return;
        }
        for (int i = 0; i < cSync.size(); i++)
        {
            BookRecord2 syncBook = (BookRecord2)cSync.get(i);
            // The isUpdate value from the response is discarded for download records.
            syncBook.isUpdate = null;

            // 类型为2、5、6时优先使用本地已记录的文件夹
            if ("2".equals(syncBook.contentType)
                || "5".equals(syncBook.contentType)
                || "6".equals(syncBook.contentType))
            {
                // A folder already recorded locally for this content wins over the cloud folder,
                // which is saved only when none is recorded.
                String folderId = bookDao.getFolderId(syncBook.contentId);
                if (folderId != null && !"".equals(folderId))
                {
                    syncBook.folderId = folderId;
                }
                else
                {
                    saveSyncFolder(syncBook.folderId, syncBook.folderName, syncBook.folderLastTime);
                }
            }
            else
            {
                saveSyncFolder(syncBook.folderId, syncBook.folderName, syncBook.folderLastTime);
            }
            

            if (syncBook.isFascicle == 1)  // 多章节
            {
                // Example: fascicleId "11,12,13" yields three copies, one per id, each handed to
                // saveLocalBook; cSucc ends true if any of them was inserted.
                String muiltSubidArray[] = syncBook.fascicleId.split(",");
                boolean cSucc = false;
                for (int index = 0; index < muiltSubidArray.length; index++)
                {
                    BookRecord2 newSyncBook = copyBook(syncBook);
                    newSyncBook.fascicleId = muiltSubidArray[index];
                    boolean result = saveLocalBook(newSyncBook);
                    if (result)
                    {
                        cSucc = result;
                    }
                }

                // With cSucc the row is updated regardless of time; otherwise only a later cloud
                // time updates it, keeping the local download status and extraData.
                BookRecord2 matchBook = findBookMatch(syncBook, localOnlineBooks, true);
                DownloadData d = DownloadHelper.getInstance().toDownloadData(syncBook);
                if (matchBook == null)
                {
                    d.flag = "0";
                    bookDao.insert(d);
                    localOnlineBooks.add(syncBook);
                }
                else
                {
                    d.id = matchBook.id;
                    if (cSucc)
                    {
                        bookDao.update(d);
                    }
                    else
                    {
                        if (isNewerThan(
                                dateFormat.format(Long.valueOf(Long.parseLong(syncBook.timeStamp))),
                                dateFormat.format(Long.valueOf(Long.parseLong(matchBook.timeStamp)))))
                        {
                            d.status = matchBook.downloadState;
                            d.extraData=matchBook.extraData;
                            bookDao.update(d);
                        }
                    }
                }
            }
            else // 不是多章节
            {
                BookRecord2 matchBook = findBookMatch(syncBook, localOnlineBooks, false);
                DownloadData downloadData = DownloadHelper.getInstance().toDownloadData(syncBook);
                // For types 5 and 2 with no match in the list, a download-table row with the same
                // content and chapter serves as the match, carrying only its extraData and
                // timeStamp, so the record is compared by time instead of inserted again.
                if (("5".equals(syncBook.contentType) || "2".equals(syncBook.contentType))
                        && matchBook == null)
                {
                    DownloadData downloadDataTemp = bookDao.findDownloadData(downloadData.contentId, downloadData.chapterId);
                    if (downloadDataTemp != null)
                    {
                        matchBook = new BookRecord2();
                        matchBook.extraData = downloadDataTemp.extraData;
                        matchBook.timeStamp = String.valueOf(downloadDataTemp.timeStamp);
                    }
                }
                if (matchBook == null)
                {
                    downloadData.flag = "0";
                    // Types other than 2, 5 and 6 are stored without a chapter id.
                    if (!"2".equals(downloadData.contentType) 
                        && !"5".equals(downloadData.contentType)
                        && !"6".equals(downloadData.contentType))
                    {
                        downloadData.chapterId = null;
                    }
                    bookDao.insert(downloadData);
                    localOnlineBooks.add(syncBook);
                }
                else
                {
                    Logger.debug("syncdebug1", "local_down is not null");
                    // A later cloud time updates the row but keeps the local extraData.
                    if (isNewerThan(
                            dateFormat.format(Long.valueOf(Long.parseLong(syncBook.timeStamp))),
                            dateFormat.format(Long.valueOf(Long.parseLong(matchBook.timeStamp)))))
                    {
                        downloadData.extraData=matchBook.extraData;
                        bookDao.update(downloadData);
                    }
                }
            }
        }
    }
    
    /**
     * 根据云端图书数据保存到本地下载表格中
     */
    private boolean saveLocalBook(BookRecord2 syncBook)
    {
        // Inserts a chapter row only when findBookBySubId finds no match in downloadedBooks, and
        // returns whether it inserted; downloadedBooks itself is not updated here.
        boolean succ = false;
        BookRecord2 downloadedMatch = findBookBySubId(syncBook, downloadedBooks);
        if (downloadedMatch == null)
        {
            bookDao.insertFascicle(DownloadHelper.getInstance().toDownloadChapter(syncBook));
            succ = true;
        }
        return succ;
    }

    private ArrayList getLocalOnlineBooks()
    {
        // The three snapshots are read once per sync; during the sync, localOnlineBooks grows only
        // through the add calls in applyDownloadResponse.
        return bookDao.getDownloadRecords();
    }

    private ArrayList getShelfBooks()
    {
        return BookshelfDao.getInstance().getSyncRecords();
    }

    private ArrayList getDownloadedBooks()
    {
        return bookDao.getFascicleRecords();
    }

    /**
     * 按内容ID在列表中查找图书
     * 
     * @param sb
     *            云端图书
     * @param local
     *            本地列表
     * @return 找到的图书，没有时为null
     */
    private BookRecord2 findBookById(BookRecord2 sb, List local)
    {
        BookRecord2 rs = null;
        // Content ids are compared as integers, so "007" matches "7"; a non-numeric or null id
        // makes Integer.valueOf throw NumberFormatException. The first match wins.
        int localBookId = Integer.valueOf(sb.contentId);
        BookRecord2 cmp = null;
        for (int i = 0; i < local.size(); i++)
        {
            cmp = (BookRecord2)local.get(i);
            if (localBookId == Integer.valueOf(cmp.contentId))
            {
                rs = cmp;
                break;
            }
        }
        return rs;
    }

    private BookRecord2 findBookMatch(BookRecord2 sb, List local, boolean local_down)
    {
        // Matches content ids numerically and returns the first local record the rules below
        // accept, or null.
        BookRecord2 rs = null;
        int localBookId = Integer.valueOf(sb.contentId);
        BookRecord2 cmp = null;
        int i = 0;
        // local_down true: a download-type cloud record (onlineOrDownload 1) takes the first id
        // match; any other record stops at the first id match with the same chapter id, and the
        // result is still null at that point.
        if (local_down)
        {
            for (i = 0; i < local.size(); i++)
            {
                cmp = (BookRecord2)local.get(i);
                if (cmp.contentId != null && localBookId == Integer.valueOf(cmp.contentId)) // 匹配内容ID
                {
                    if (sb.onlineOrDownload == 1)
                    {
                        rs = cmp;
                        break;
                    }
                    if (sb.chapterId != null && sb.chapterId.equals(cmp.chapterId))
                    {
                        // 章节ID相同时不返回匹配结果
                        if (cmp.downloadState != DownloadState.DOWNLOAD_FINISH.ordinal())
                        {
                            rs = null;
                        }
                        break;
                    }
                }
            }
        }
        else
        {
            // local_down false: a download-type record matches on id alone unless its type is
            // null, 2, 5 or 6, in which case the chapter ids must also be equal (two nulls count
            // as equal); an online-type record takes the first id match, but gets null if that
            // download is not finished.
            if (sb.onlineOrDownload == 1)
            {
                for (i = 0; i < local.size(); i++)
                {
                    cmp = (BookRecord2)local.get(i);
                    if (cmp.contentId != null && localBookId == Integer.valueOf(cmp.contentId))
                    { // 匹配内容ID
                        // 类型不是2、5、6时只匹配内容ID，否则还要匹配章节ID
                        if (sb.contentType != null && !sb.contentType.equals("2") && !sb.contentType.equals("5")
                            && !sb.contentType.equals("6")
                            || (sb.chapterId == null ? cmp.chapterId == null : sb.chapterId.equals(cmp.chapterId)))
                        {
                            rs = cmp;
                            break;
                        }
                    }
                }
            }
            else
            {
                for (i = 0; i < local.size(); i++)
                {
                    cmp = (BookRecord2)local.get(i);
                    if (cmp.contentId != null && localBookId == Integer.valueOf(cmp.contentId))
                    { // 匹配内容ID，未下载完成时视为无匹配
                        if (cmp.downloadState != DownloadState.DOWNLOAD_FINISH.ordinal())
                        {
                            cmp = null;
                        }
                        rs = cmp;
                        break;
                    }
                }
            }
        }
        return rs;
    }

    /**
     * Compares content ids as strings, unlike findBookById. A download-type cloud record
     * (onlineOrDownload not 0) takes the first record of the same content; an online-type one also
     * needs the same non-null fascicleId. Null content ids and null entries are skipped.
     */
    private BookRecord2 findBookBySubId(BookRecord2 sb, List local)
    {
        BookRecord2 rs = null;
        String bookId = sb.contentId;
        BookRecord2 cmp = null;
        for (int i = 0; i < local.size(); i++)
        {
            cmp = (BookRecord2)local.get(i);

            if (bookId == null || cmp == null)
            {
                continue;
            }
            String localBookId = cmp.contentId;
            if (bookId.equals(localBookId))
            {
                if (sb.onlineOrDownload == 0)
                {
                    if (sb.fascicleId != null && sb.fascicleId.equals(cmp.fascicleId))
                    {
                        rs = cmp;
                        break;
                    }
                }
                else
                {
                    rs = cmp;
                    break;
                }

            }
        }
        return rs;
    }

    /**
     * True while offset is below the reported total, or while the total is -1, the value the field
     * starts with and applyOnlineResponse leaves. Example: offset 200 with total 250 gives true;
     * offset 300 gives false.
     */
    final boolean hasMorePages()
    {
        return (offset < totalRecordCount) || totalRecordCount == -1;
    }

    /**
     * Field-by-field copy used to fan a fascicle record out per id; id, downloadState and
     * extraData are not copied, so copies carry the defaults of a new BookRecord2.
     */
    private BookRecord2 copyBook(BookRecord2 b)
    {
        BookRecord2 rs = new BookRecord2();
        rs.authorName = b.authorName;
        rs.bigLogo = b.bigLogo;
        rs.bookmarkId = b.bookmarkId;
        rs.bookmarkType = b.bookmarkType;
        rs.chapterId = b.chapterId;
        rs.chapterName = b.chapterName;
        rs.chargeMode = b.chargeMode;
        rs.contentId = b.contentId;
        rs.contentName = b.contentName;
        rs.contentType = b.contentType;
        rs.description = b.description;
        rs.fascicleId = b.fascicleId;
        rs.folderId = b.folderId;
        rs.folderName = b.folderName;
        rs.folderLastTime = b.folderLastTime;
        rs.isFascicle = b.isFascicle;
        rs.isSerial = b.isSerial;
        rs.isUpdate = b.isUpdate;
        rs.latestChapterId = b.latestChapterId;
        rs.latestChapterName = b.latestChapterName;
        rs.onlineOrDownload = b.onlineOrDownload;
        rs.position = b.position;
        rs.readSchedule = b.readSchedule;
        rs.smallLogo = b.smallLogo;
        rs.speaker = b.speaker;
        rs.speakerId = b.speakerId;
        rs.timeStamp = b.timeStamp;
        return rs;
    }

    /**
     * Turns the XML response into a map holding onlineOrdownload and totalRecordCount as strings
     * and syncCloudList as BookRecord2 items. Without a SyncCloudBookShelfRsp node it sets
     * totalRecordCount to 0 and returns null. Without ContentInfo nodes the map has no
     * syncCloudList, which both apply methods treat as an empty page.
     */
    private HashMap parseSyncResponse(ResponseData data)
    {
        HashMap rs = null;
        List syncCloudList = new ArrayList();
        BookRecord2 bookItem = null;
        ResponseNode responseNode = null;
        ArrayList bookNodeList = data.getNodes("Response.SyncCloudBookShelfRsp.ContentInfoList.ContentInfo");
        ArrayList shelfNodeList = data.getNodes("Response.SyncCloudBookShelfRsp");
        String onlineOrdownload = null;
        String totalRecordCount = null;
        if (shelfNodeList == null)
        {
            this.totalRecordCount = 0;
            return rs;
        }

        // Both header values are read from the first shelf node.
        onlineOrdownload = ((ResponseNode)((ResponseNode)shelfNodeList.get(0)).getChildren(onlineOrDownloadKey).get(0)).getValue();
        totalRecordCount = ((ResponseNode)((ResponseNode)shelfNodeList.get(0)).getChildren(totalRecordCountKey).get(0)).getValue();
        rs = new HashMap();
        rs.put(onlineOrDownloadKey, onlineOrdownload);
        rs.put(totalRecordCountKey, totalRecordCount);
        if (bookNodeList == null)
        {
            return rs;
        }

        // Nodes are walked last to first, so syncCloudList holds them in the reverse of response
        // order.
        for (int i = bookNodeList.size() - 1; i >= 0; i--)
        {
            bookItem = new BookRecord2();
            // Every item takes the response-level onlineOrdownload, which must be numeric text for
            // Integer.valueOf.
            bookItem.onlineOrDownload = Integer.valueOf(onlineOrdownload);
            responseNode = (ResponseNode)bookNodeList.get(i);
            bookItem.contentId = ((ResponseNode)responseNode.getChildren(contentIdKey).get(0)).getValue();
            bookItem.contentName = ((ResponseNode)responseNode.getChildren(contentNameKey).get(0)).getValue();
            bookItem.contentType = ((ResponseNode)responseNode.getChildren(contentTypeKey).get(0)).getValue();
            bookItem.chargeMode = ((ResponseNode)responseNode.getChildren(chargeModeKey).get(0)).getValue();
            bookItem.bigLogo = ((ResponseNode)responseNode.getChildren(bigLogoKey).get(0)).getValue();
            bookItem.smallLogo = ((ResponseNode)responseNode.getChildren(smallLogoKey).get(0)).getValue();

            // Optional children are read only when present; contentID, contentName, contentType,
            // chargeMode, bigLogo, smallLogo and the bookmark timeStamp are read without that
            // check.
            if (responseNode.getChildren(authorNameKey) != null && responseNode.getChildren(authorNameKey).size() > 0)
            {
                bookItem.authorName = ((ResponseNode)responseNode.getChildren(authorNameKey).get(0)).getValue();
            }

            if (responseNode.getChildren(isSerialKey) != null && responseNode.getChildren(isSerialKey).size() > 0)
            {
                bookItem.isSerial = Boolean.valueOf(((ResponseNode)responseNode.getChildren(isSerialKey).get(0)).getValue());
            }

            ArrayList latestChapter = responseNode.getChildren(latestChapterKey);
            if (latestChapter != null && latestChapter.size() > 0)
            {
                bookItem.latestChapterId = ((ResponseNode)((ResponseNode)latestChapter.get(0)).getChildren(chapterIdKey).get(0)).getValue();
                bookItem.latestChapterName = ((ResponseNode)((ResponseNode)latestChapter.get(0)).getChildren(chapterNameKey).get(0)).getValue();
            }

            if (responseNode.getChildren(speakerKey) != null && responseNode.getChildren(speakerKey).size() > 0)
            {
                bookItem.speaker = ((ResponseNode)responseNode.getChildren(speakerKey).get(0)).getValue();
            }
            if (responseNode.getChildren(speakerIdKey) != null && responseNode.getChildren(speakerIdKey).size() > 0)
            {
                bookItem.speakerId = ((ResponseNode)responseNode.getChildren(speakerIdKey).get(0)).getValue();
            }
            if (responseNode.getChildren(descriptionKey) != null && responseNode.getChildren(descriptionKey).size() > 0)
            {
                bookItem.description = ((ResponseNode)responseNode.getChildren(descriptionKey).get(0)).getValue();
            }
            if (responseNode.getChildren(isUpdateKey) != null && responseNode.getChildren(isUpdateKey).size() > 0)
            {
                bookItem.isUpdate = ((ResponseNode)responseNode.getChildren(isUpdateKey).get(0)).getValue();
            }
            else
            {
                // A missing isUpdate becomes "-1".
                bookItem.isUpdate = "-1";
            }
            ArrayList bookmarkList = responseNode.getChildren(bookmarkListKey);
            if (bookmarkList != null && bookmarkList.size() > 0)
            {
                ResponseNode bookmarkNode = (ResponseNode)bookmarkList.get(0);
                // Only the first Bookmark of the first BookmarkList is used.
                bookmarkNode = (ResponseNode)bookmarkNode.getChildren(bookmarkKey).get(0);
                if (bookmarkNode.getChildren(bookmarkIdKey) != null && bookmarkNode.getChildren(bookmarkIdKey).size() > 0)
                {
                    bookItem.bookmarkId = ((ResponseNode)bookmarkNode.getChildren(bookmarkIdKey).get(0)).getValue();
                }
                if (bookmarkNode.getChildren(chapterIdKey) != null && bookmarkNode.getChildren(chapterIdKey).size() > 0)
                {
                    bookItem.chapterId = ((ResponseNode)bookmarkNode.getChildren(chapterIdKey).get(0)).getValue();
                    // 章节ID与内容ID相同时视为无章节
                    bookItem.chapterId = (bookItem.chapterId.equals(bookItem.contentId) ? null : bookItem.chapterId);
                }
                if (bookmarkNode.getChildren(chapterNameKey) != null && bookmarkNode.getChildren(chapterNameKey).size() > 0)
                {
                    bookItem.chapterName = ((ResponseNode)bookmarkNode.getChildren(chapterNameKey).get(0)).getValue();
                }
                if (bookmarkNode.getChildren(positionKey) != null && bookmarkNode.getChildren(positionKey).size() > 0)
                {
                    bookItem.position = Integer.valueOf(((ResponseNode)bookmarkNode.getChildren(positionKey).get(0)).getValue());
                }
                if (bookmarkNode.getChildren(readScheduleKey) != null && bookmarkNode.getChildren(readScheduleKey).size() > 0)
                {
                    bookItem.readSchedule = ((ResponseNode)bookmarkNode.getChildren(readScheduleKey).get(0)).getValue();
                }
                if (bookmarkNode.getChildren(bookmarkTypeKey) != null && bookmarkNode.getChildren(bookmarkTypeKey).size() > 0)
                {
                    bookItem.bookmarkType = ((ResponseNode)bookmarkNode.getChildren(bookmarkTypeKey).get(0)).getValue();
                }
                if (bookmarkNode.getChildren(isFascicleKey) != null && bookmarkNode.getChildren(isFascicleKey).size() > 0)
                {
                    bookItem.isFascicle = Integer.valueOf(((ResponseNode)bookmarkNode.getChildren(isFascicleKey).get(0)).getValue());
                }

                if (bookmarkNode.getChildren(fascicleIdKey) != null && bookmarkNode.getChildren(fascicleIdKey).size() > 0)
                {
                    bookItem.fascicleId = ((ResponseNode)bookmarkNode.getChildren(fascicleIdKey).get(0)).getValue();
                }
                bookItem.timeStamp = ((ResponseNode)bookmarkNode.getChildren("timeStamp").get(0)).getValue();
                if (bookmarkNode.getChildren(folderIdKey) != null && bookmarkNode.getChildren(folderIdKey).size() > 0)
                {
                    bookItem.folderId = ((ResponseNode)bookmarkNode.getChildren(folderIdKey).get(0)).getValue();
                }
                if (bookmarkNode.getChildren(folderNameKey) != null && bookmarkNode.getChildren(folderNameKey).size() > 0)
                {
                    bookItem.folderName = ((ResponseNode)bookmarkNode.getChildren(folderNameKey).get(0)).getValue();
                }
                if (bookmarkNode.getChildren(folderLastTimeKey) != null && bookmarkNode.getChildren(folderLastTimeKey).size() > 0)
                {
                    bookItem.folderLastTime = ((ResponseNode)bookmarkNode.getChildren(folderLastTimeKey).get(0)).getValue();
                }
            }

            syncCloudList.add(bookItem);

        }
        rs.put(syncCloudListKey, syncCloudList);
        return rs;
    }

    
    /**
     * The listener receives backup and sync success, failure and cancel callbacks.
     */
    public void setListener(SyncListener listener)
    {
        this.listener = listener;
    }

    /**
     * Notifies the listener, cancels syncTask when one is set and clears batchId; the dialog,
     * presenter, snapshots and state are left as they are.
     */
    public void cancelSync()
    {
        if (listener != null)
        {
            listener.onSyncCancel();
        }
        if (syncTask != null)
        {
            syncTask.cancel(true);
        }
        
        batchId = 0;
  
        Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_sync_cancel), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike cancelSync, this also runs resetBackupState, dropping the presenter, lists and
     * paging.
     */
    public void cancelBackup()
    {
        if (listener != null)
        {
            listener.onBackupCancel();
        }
        batchId = 0;
        Toast.makeText(context, context.getResources().getString(R.string.local_bookshelf_bak_cancel), Toast.LENGTH_SHORT).show();
        resetBackupState();
    }

    /**
     * Shows the over-limit notice with confirm and cancel buttons, whose actions are in
     * ConfirmClickListener and BakCancelClickListener; both receive this instance and the dialog.
     * The checkbox row of the shared layout is hidden.
     */
    private void showExitDialog(String text)
    {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        TextView title = (TextView)dialogView.findViewById(R.id.TitleText);
        title.setText(R.string.book_reader_exit_remind);
        TextView dialogText = (TextView)dialogView.findViewById(R.id.DialogText);
        dialogText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        RelativeLayout checkboxLayout = (RelativeLayout)dialogView.findViewById(R.id.DialogLinearLayout_checkbox);
        dialogText.setText(text);
        checkboxLayout.setVisibility(View.GONE);
        
        ReaderDialog dialog = new ReaderDialog(context, 0, 2);
        dialog.setCustomContent(dialogView).setOkButton(R.string.button_confirm, new ConfirmClickListener(this, dialog))
        .setCancelButton(R.string.button_cancel, new BakCancelClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Cuts the lists to their limits according to backupMode. backup sets each mode only when
     * every list that mode trims is over its limit, so the subList bounds are in range. The
     * results are views of the old lists.
     */
    final void trimBackupLists()
    {
        switch (backupMode)
        {
        case modeOnlineOnly:
            onlineBooks = onlineBooks.subList(0, 100);
            break;
        
        case modeDownloadOnly:
            downloadBooks = downloadBooks.subList(0, 900);
            break;
        
        case modeBoth:
            downloadBooks = downloadBooks.subList(0, 900);
            onlineBooks = onlineBooks.subList(0, 100);
            break;

        default:
            break;
        }
    }

    public int getState()
    {
        return state;
    }
    
    /**
     * Inserts a folder only if its id is not stored yet, so an existing folder is never renamed.
     * The name passes through resolveFolderName, and a missing or non-numeric lastTime falls back
     * to the current time. An empty id does nothing.
     */
    private void saveSyncFolder(String folderId, String folderName, String lastTime){
        if(StringUtils.isEmpty(folderId))
            return ;
        ContentInfoDao conInfoDao = ContentInfoDao.getInstance();
        if(!conInfoDao.hasFolder(folderId)){
            FolderInfo floderFO = new FolderInfo();
            floderFO.id = folderId;
            floderFO.name = BookshelfDbManager.getInstance(context).resolveFolderName(folderName);
            try{
                if(!StringUtils.isEmpty(lastTime)){
                    floderFO.updateTime =Long.valueOf(lastTime);
                }else{
                    floderFO.updateTime = System.currentTimeMillis();
                }
            }catch(Exception e){
                floderFO.updateTime = System.currentTimeMillis();
            }
            conInfoDao.insertFolder(floderFO);
        }
    }
    
    /**
     * Destroys both presenters and nulls the dialog, formatter, lists and database handle; backup,
     * sync and the callbacks dereference these, so nothing else should be called on the instance
     * afterwards.
     */
    public void release(){
        if (backupPresenter != null)
        {
            backupPresenter.destroy();
            backupPresenter = null;
        }
        if (syncPresenter != null)
        {
            syncPresenter.destroy();
            syncPresenter = null;
        }
        dateFormat = null;
        progressDialog = null;
        if (downloadBooks != null)
        {
            downloadBooks.clear();
            downloadBooks = null;
        }
        if (onlineBooks != null)
        {
            onlineBooks.clear();
            onlineBooks = null;
        }
        bookDao = null;
    }
    
    SyncPhase onlinePhase;
    /**
     * Count of download records already handled in the sync; requestSyncPage starts the next page
     * at offset + 1, and hasMorePages compares it with totalRecordCount.
     */
    int offset;
    /**
     * Cancelled by cancelSync when set.
     */
    SyncDownloadTask syncTask;
    /**
     * Sync snapshots: shelf sync records, download records and fascicle records, taken at the
     * start of each sync.
     */
    private List shelfBooks;
    private List localOnlineBooks;
    private List downloadedBooks;
    /**
     * Backup lists; trimBackupLists may replace them with subList views.
     */
    List downloadBooks;
    List onlineBooks;
    private Handler handler;
    private DialogInterface.OnCancelListener cancelListener;
    Context context;
    private DateFormat dateFormat;
    LocalImportDialog progressDialog;
    private BookDatabase bookDao;
    private final String contentIdKey = "contentID";
    private final String contentNameKey = "contentName";
    private final String contentTypeKey = "contentType";
    private final String chargeModeKey = "chargeMode";
    private final String bigLogoKey = "bigLogo";
    private final String smallLogoKey = "smallLogo";
    private final String authorNameKey = "authorName";
    private final String isSerialKey = "isSerial";
    private final String latestChapterKey = "LastestChapter";
    private final String chapterIdKey = "chapterID";
    private final String chapterNameKey = "chapterName";
    private final String speakerKey = "speaker";
    private final String speakerIdKey = "speakerID";
    private final String descriptionKey = "description";
    private final String isUpdateKey = "isUpdate";
    private final String bookmarkListKey = "BookmarkList";
    private final String bookmarkKey = "Bookmark";
    private final String bookmarkIdKey = "bookmarkID";
    private final String positionKey = "position";
    private final String readScheduleKey = "readSchedule";
    private final String bookmarkTypeKey = "bookmarkType";
    private final String isFascicleKey = "isFascicle";
    private final String fascicleIdKey = "fascicleID";
    /**
     * The same key carries "0" for shelf entries and "1" for downloaded records in requests and
     * responses.
     */
    private final String onlineOrDownloadKey = "onlineOrdownload";
    private final String timeStampKey = "timeStamp";
    private final String totalRecordCountKey = "totalRecordCount";
    private final String uploadTimeKey = "uploadTime";
    private final String isFinishKey = "isfinish";
    private final String folderIdKey = "folderId";
    private final String folderNameKey = "folderName";
    private final String folderLastTimeKey = "floderLastTime";
    private final String syncCloudListKey = "syncCloudList";
    private final String batchIdKey = "batch_id";
    private SyncPresenter syncPresenter;
    /**
     * -1 stands for an unknown total, which hasMorePages treats as more to come.
     */
    int totalRecordCount = -1;
    SyncListener listener;
    /**
     * -1 until getCurrentPage computes it; resetBackupState puts it back.
     */
    int pageCount = -1;
    private BackupPresenter backupPresenter;
    
    private String uploadTime;
    /**
     * Set by backup only when a list is over its limit; -1 makes trimBackupLists do nothing.
     */
    private int backupMode = -1;
    
    private final int modeOnlineOnly = 1;
    private final int modeDownloadOnly = 2;
    private final int modeBoth = 3;

    /**
     * Index of the next backup page; each send method increments it.
     */
    int pageIndex;
    private final int phaseOnline = 1;
    private final int phaseDownload = 2;
    
    /**
     * Sent with each backup and sync request as batch_id; set to zero when a run ends or is
     * cancelled.
     */
    long batchId;
    
    /**
     * The methods above write the page size and the online and download limits as the literals 40,
     * 100 and 900, so changing these fields alone changes nothing there; syncBatchSize is read by
     * requestSyncPage.
     */
    private final int pageSize = 40;
    private final int maxOnlineBooks = 100;
    private final int syncBatchSize = 100;
    private final int maxDownloadBooks = 900;
}
