/*
 * Copies each .meb asset in the APK's asset root into the book directory under a "pre_" prefix,
 * reads each copy's metadata and cover through BookDownloader, and adds it to the book database as
 * a finished download. A book is skipped when SharedPreferences already map its copied path to its
 * content id, or when the database has that content id and the copied file is still on disk. The
 * content id is made from the digits in the asset name. Records are written in one pass after
 * every file is processed, and each path is stored in preferences only after its row is inserted.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.download.callback.ProgressListener;
import com.obletec.bplusc.content.model.BookMeta;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookDescContract;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * 内置书籍工具类
 */
public class PresetBookImporter implements ProgressListener
{
    private Context context;
    private String logTag= "PresetBooks";

    public PresetBookImporter( Context context )
    {
        this.context = context;
    }

    /**
     * 导入资产类书籍
     */

    public void importPresetBooks( )
    {
        // The bak_image folder under the app data path is created up front, so saveCover has a
        // place to write each book's cover.
        AssetManager asset = context.getAssets();
        try
        {
            ArrayList<DownloadData> bookList = new ArrayList<DownloadData>();
            // The empty path lists the top level of assets; names in subfolders are never visited.
            String[] fileList = asset.list( "" );
            File coverDic = new File("/data/data/com.norvovik.client/bak_image");
            if(!coverDic.exists())
                coverDic.mkdirs();
           
            for (int i = 0; i < fileList.length; i++)
            {
                // Accepts names with no slash that end exactly in ".meb", e.g. "a1b23.meb", and
                // rejects names like "a.mebx".
                if(fileList[i].matches( "^[^/]+(\\.meb$)" ))//过滤文件
                {
                    String filePath = StorageUtil.getBookPath()+"pre_" + fileList[i];
                    StringBuilder fileName =new StringBuilder();
                    // Only ASCII digit bytes are kept, since 48 to 57 are '0' to '9', so
                    // "a1b23.meb" gives content id "123"; a name with no digits gives an empty id.
                    byte[] bs = fileList[i].getBytes();
                    for (int j = 0; j < bs.length; j++)
                    {
                        if(bs[j]>47&&bs[j]<58)
                        {
                            fileName.append((char)bs[j]);
                        }
                    }
                    // Preferences map a copied path to a content id, so the skip happens only when
                    // both the path and the derived id match an earlier import.
                    if(isAssetRecorded(filePath, fileName.toString()))//已经copy的不再copy
                    {
                        continue;
                    }
                    // A database row without a file on disk does not cause a skip, so a deleted
                    // copy is restored from the asset.
                    if(isPathInDatabase(filePath, fileName.toString()))
                    {
                        File file = new File(filePath);
                        if(file!=null&&file.isFile()&&file.exists())
                        continue;
                    }
                    // Overwrites any file already at filePath; an IOException from opening the
                    // asset leaves the loop and jumps to the catch below.
                    copyAssetFile(filePath, fileList[i]);//copy文件到指定目录
                    
                    //解析copy出来的文件
                    BookDownloader downloader = new BookDownloader(filePath, this,this.context);
                    BookMeta bookmeta = downloader.getBookMeta();
                    DownloadData info = new DownloadData();
                    // A temporary id from the loop index; saveBookRecords replaces it with the
                    // inserted row id.
                    info.id = i;
                    info.downloadName = bookmeta.name + "(" + bookmeta.author + ")";
                    info.contentType = "1";
                    // totalSize and downloadedSize both take the file size, so the record reads as
                    // fully downloaded.
                    info.totalSize = String.valueOf( downloader.getSize());
                    info.extraInfo = null;
                    info.contentId = fileName.toString();
                    info.contentName = bookmeta.name;
                    info.createTime = new Date().getTime();
                    info.filePath = filePath;
                    info.url = null;
                    info.downloadedSize = (int)downloader.getSize();
                    // For content id "123" the cover is saved as pre_cover_123 in the bak_image
                    // folder.
                    info.localCoverPath ="/data/data/com.norvovik.client/bak_image/pre_cover_" + info.contentId ;
                    downloader.saveCover(info.localCoverPath);
                   
                    info.summary = bookmeta.summary;
                    // Charge mode 1 is set for every imported book.
                    info.chargeMode = 1;//书籍信息完整有封面下载完成,指定书籍为包月类型
                    // The ordinal is stored, so reordering DownloadState changes what this number
                    // means in existing rows.
                    info.status = DownloadState.DOWNLOAD_FINISH.ordinal();
                    
                    info.chapterId = null;
                    info.coverUrl = null;
                    info.chapterName = null;
                    bookList.add(info);
                    downloader.close();
                }
            }
            // Nothing is written until the loop ends; if an IOException ends the loop early, the
            // books copied in this run are left unrecorded.
            saveBookRecords( bookList );
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 书籍入库
     * 
     * @param bookList
     */

    private void saveBookRecords( ArrayList<DownloadData> bookList )
    {
        // An empty or null list writes nothing.
        if(bookList==null||bookList.size()==0)
            return;
        BookDatabase bookDB = BookDatabase.getInstance();

        for (DownloadData info : bookList)
        {
            // Checked again here, so a content id already in the database is never inserted twice,
            // not even when two assets share the same digits.
            if(existsInDatabase(info.contentId))
                continue;
            // The row id returned by insert becomes the record id, and update is then called with
            // the record holding that id.
            info.id = (int)bookDB.insert( info );
            Logger.info( logTag, "info._id = " + info.id );
            bookDB.update( info );
            // Written last, so a book counts as imported in preferences only after its row was
            // inserted.
            saveAssetRecord( info );
        }

    }

    /**
     * 保存已经导入的内置书籍记录
     * 
     * @param info
     */

    private void saveAssetRecord( DownloadData info )
    {
        //mebFile方式导入标记文件所在的文件夹
        SharedPreferences mebFileSP = context.getSharedPreferences( "PREFS_ASSETS_MEBFILE_NAME",
                                                                    Context.MODE_PRIVATE );
        // The preference file maps each copied file path to the content id it was imported under;
        // commit writes it synchronously.
        SharedPreferences.Editor mebFileEditor = mebFileSP.edit(); // 获取编辑器

        mebFileEditor.putString( info.filePath, info.contentId );
        mebFileEditor.commit();//提交修改
    }

    /**
     * 验证当前文件是否已经导入为内置书籍
     * 
     * @param assetsFilePath
     * @param assetsFileContentId
     * @return boolean
     */

    private boolean isAssetRecorded( String assetsFilePath, String assetsFileContentId )
    {
        // Returns true only when a stored id exists for the path and equals the given id; "-1" is
        // the default that stands for no entry.
        String assetsFileContentID = null;
        if ( assetsFilePath == null || "".equals( assetsFilePath ) )
            return false;
        // 如果按路径进入sharedpreferences中返回-1，则表示没有这个
        SharedPreferences sharedPreferences = context.getSharedPreferences( "PREFS_ASSETS_MEBFILE_NAME",
                                                                            Context.MODE_PRIVATE );
        assetsFileContentID = sharedPreferences.getString( assetsFilePath, "-1" );
        Logger.debug( logTag, "161." + "path=" + assetsFilePath + ", assetsFileContentId=" + assetsFileContentID );
        if ( assetsFileContentID == null )
            return false;
        if ( "-1".equals( assetsFileContentID ) )
            return false;
        if ( assetsFileContentID.equals( assetsFileContentId ) )
            return true;
        else
            return false;
    }

    /**
     * 复制包内meb文件到书籍目录
     * 
     * @param filePath
     * @param meb
     * @throws IOException
     */

    private void copyAssetFile( String filePath, String meb )
            throws IOException
    {
        // asset.open sits outside the try, so a missing asset throws IOException to the caller,
        // while errors raised while writing are caught and only printed.
        AssetManager asset = context.getAssets();

        InputStream in = asset.open( meb );

        try
        {
            File des = new File(filePath);
            // Makes sure the book directory exists before the target file is created.
            File mebPath= new File(StorageUtil.getBookPath());
            if(!mebPath.exists())
            {
                mebPath.mkdirs();
            }
            if(des.exists())
                des.delete();
            des.createNewFile();
            FileOutputStream fileout = new FileOutputStream( des, false );
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read( buf )) != -1)
            {
                fileout.write( buf, 0, len );

            }
            in.close();
            fileout.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

       
    }
    
    
    /**
     * The importer implements ProgressListener only so it can be handed to BookDownloader; both
     * callbacks do nothing.
     */
    @Override
    public void onResult( Object response, int requestID)
    {
    }

    @Override
    public void onProgress( int total, int progress, String chapterID )
    {
    }

    /**
     * 
     * 去数据库中查询指定数据是否存在
     * 
     * @param contentID
     * @return boolean
     */

    private boolean existsInDatabase( String contentID )
    {
        // True when the provider returns at least one row whose content_id equals contentID; a
        // null cursor counts as absent.
        boolean isInDatabase;
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        Logger.debug( logTag, "queryDatabase" );

            selection = "content_id=" + contentID;
            cursor = context.getContentResolver().query( BookDescContract.CONTENT_URI,
                                                    BookColumns.PROJECTION,
                                                    selection,
                                                    selectionArgs,
                                                    null );

        if ( cursor == null )
        {
            isInDatabase = false;
        }
        else if ( cursor.getCount() == 0 )
        {
            cursor.close();
            isInDatabase = false;
        }
        else
        {
            cursor.close();
            isInDatabase = true;
        }

        return isInDatabase;
    }
    /**
     * 
     * 去数据库中查询指定数据是否存在
     * 
     * @param filePath
     * @param contentID
     * @return boolean
     */

    private boolean isPathInDatabase( String filePath, String contentID )
    {
        // Queries by content id only, then compares the string in column 5 of the first row with
        // contentID; it returns true only when they are equal.
        boolean isInDatabase;
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        Logger.debug( logTag, "queryDatabaseByPath" );

            selection = "content_id=" + contentID;
            cursor = context.getContentResolver().query( BookDescContract.CONTENT_URI,
                                                    BookColumns.PROJECTION,
                                                    selection,
                                                    selectionArgs,
                                                    null );
        String contentIDInDB = null;
        if ( cursor != null )
        {
            if(cursor.getCount()==0)
            {
                cursor.close();
                return false;
            }
            if(cursor.moveToNext())
            {
                // Column 5 depends on the order of BookColumns.PROJECTION, so changing that
                // projection changes what is compared here.
                contentIDInDB = cursor.getString( 5 );
            }
            cursor.close();
            Logger.debug( logTag, "295.." + "contentIdInDB="+contentIDInDB );
            if(contentIDInDB!=null&&contentIDInDB.equals( contentID ))
            {
                isInDatabase = true;
            }
            else
                isInDatabase = false;
        }
        else
            isInDatabase =false;

        return isInDatabase;
    }
}
