/*
 * Stores chapter text on disk as encoded files, one folder per book, and reads it back for
 * parsing. saveChapterBytes encodes the bytes with the book id plus chapter id as key, writes them
 * to a .temp file, then renames that file to the chapter id. Lookups and reads try the currently
 * selected storage root first and then the other root, and decode with the same key. Before each
 * write, the current root is pruned, oldest entries first, once it reaches 12 MB. Each read sets
 * the chapter file's modification time to now.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser2;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChapterCache {
    
    /**
     * @param bookid     保存书的id
     * @param chapterid     保存章节的id
     * @param chapterStr  要保存的内容
     */
    public static synchronized void save(String bookid , String chapterid , String chapterStr)
    {
    	// The synchronized lock is held only while the writer is built and execute is called.
    	ChapterCacheWriter ccw = new ChapterCacheWriter(bookid , chapterid , chapterStr);
    	ccw.execute();
    }
    
    /**
     * Returns true only when the bytes and both ids are non-empty and the write and rename ran
     * without an exception; otherwise it returns false. Example: bookid "b1" and chapterid "c7"
     * write <root>b1/c7.temp, then rename it to <root>b1/c7.
     */
    static boolean saveChapterBytes(String bookid , String chapterid , byte[] context){
        boolean state = false;
        if (context == null || context.length <= 0) {
            return state;
        }
       
        if (bookid == null || bookid.length() <= 0) {
            state = false;
        } else {
            if (chapterid == null || chapterid.length() <= 0){
                state = false;
            } else {
                Logger.d("" , "zxc cacheChapter contentId = " + bookid + " chapterId = " + chapterid);
                // The key is the plain concatenation of the two ids, and readCachedChapterBytes
                // decodes with the same concatenation, so the two must stay in step.
                byte[] bytes = ChapterCodec.encode(context, bookid + chapterid);
                String path = "";
                // The root chosen here decides where the chapter is written. isChapterCached and
                // readCachedChapterBytes also check the other root, so a chapter saved before a
                // storage switch is still found.
                if (StorageUtil.isPhoneStorage()) {
                	path = "/data/data/com.norvovik.client/com.norvovik.client/Boosk/Cache/" ;
                } else {
                	path = "/sdcard/com.norvovik.client/Books/Cache/" ;
                }
                // Eviction runs before the new file exists, so the chapter being saved is not
                // counted toward the 12 MB limit and cannot be removed by this call.
                evictOldFiles(new File(path));
                
                //.../Cache/bookid/chapterid.temp
                //.../Cache/bookid/chapterid
                path = path + bookid + "/"+ chapterid + ".temp";
                String filepath = path ;
                // Cuts at the last slash to get the book folder, e.g. <root>b1/c7.temp gives
                // <root>b1.
                String folderPaht =  path.substring(0, path.lastIndexOf('/'));
                File folder = new File(folderPaht);
                File file = new File(path);
                try {
                    // A leftover .temp from an earlier write is removed so createNewFile starts
                    // from an empty file.
                    if( file.exists()){
                        file.delete();
                    }
                    if( !folder.exists()) {
                        folder.mkdirs();
                    } 
                    file.createNewFile();
                    
                    FileOutputStream fos = new FileOutputStream( file);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    
                    // Drops everything after the last dot, which is the one in the ".temp" suffix
                    // added above, so chapter ids that contain dots keep their full name.
                    filepath = path.substring(0, path.lastIndexOf('.'));
                    File target = new File(filepath);
                    // The old chapter file is deleted first so the rename can put the new content
                    // in its place.
                    if( target.exists()){
                        target.delete();
                    }
                    file.renameTo(target);
                    state = true;
                    Logger.d("" , "zxc cacheChapter success file = " + target.getAbsolutePath());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    state = false;
                }
                Logger.d("" , "zxc DownloadBookChapter() cache end!");
            }
        }
        return state;
    }
    
    
    /** 判断章节是否已经缓存
     * @param chapterid 
     * @return Boolean
     */
    public static boolean isChapterCached(String iscache , String bookid , String chapterid)
    {
    	// Only an iscache value of "1" (any case) enables the lookup; anything else, including
    	// null, returns false without touching disk. A chapter counts as cached when a non-empty
    	// file exists at <root>bookid/chapterid in either root, current root first.
    	boolean cache = false ;
    	String path = "";
    	boolean phoneStorage = false;
    	if (iscache != null && iscache.equalsIgnoreCase("1")){
    		phoneStorage = StorageUtil.isPhoneStorage();
    		if (phoneStorage) {
            	path = "/data/data/com.norvovik.client/com.norvovik.client/Boosk/Cache/" ;
            } else {
            	path = "/sdcard/com.norvovik.client/Books/Cache/" ;
            }    		
    	}else {
    		return cache ;
    	}
    	path = path + bookid + "/"+ chapterid ;
        File file = new File(path);
        
        // Zero-length files count as not cached.
        if( file.exists() && file.length() > 0 ){
            cache = true;
        }else {
        	// Falls back to the root that is not currently selected.
        	if (phoneStorage){
        		path = "/sdcard/com.norvovik.client/Books/Cache/" + bookid + "/"+ chapterid;
        		File f = new File(path);
        		if (f.exists() && f.length() > 0){
        			cache = true ;
        		}else {
        			cache = false ;
        		}
        	}else {
        		path =  "/data/data/com.norvovik.client/com.norvovik.client/Boosk/Cache/" + bookid + "/"+ chapterid;
        		File f = new File(path);
        		if (f.exists() && f.length() > 0){
        			cache = true ;
        		}else {
        			cache = false ;
        		}
        	}
        }
       
        return cache;
    }
    
    /** 删除书籍对应的所有缓存章节
     * @param bookid
     * @param chapterId
     * @return boolean
     */
    public static synchronized boolean clearCache(String bookid , String chapterId ) {
        // chapterId is only checked for being non-empty; the whole book folder is deleted under
        // both roots. The result is true whenever both ids are non-empty, because exceptions
        // during deletion are only printed.
        boolean clearState = false;
        if (bookid  == null || bookid.length() <= 0) {
            clearState = false;
        } else {
            if (chapterId == null || chapterId.length() <= 0) {
                clearState = false;
            } else {
                try {
                    String path = "/data/data/com.norvovik.client/com.norvovik.client/Boosk/Cache/" + bookid + "/";
                    File file = new File(path);
                    deleteRecursive(file);

                    path = "/sdcard/com.norvovik.client/Books/Cache/" + bookid + "/";
                    file = new File(path);
                    deleteRecursive(file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                clearState = true;
            }
        }
        return clearState;
    }
    
    /**
     * 控制缓存下载量
     * @param file
     */
     private static synchronized void evictOldFiles(File file)
    {
    	
    	// Given a cache root, sums everything beneath it. When the total reaches 12 MB (12,582,912
    	// bytes), it deletes the root's direct entries, oldest last-modified first, until the
    	// total drops below that. Example: a 13 MB total with a 2 MB entry as the oldest and a 4
    	// MB entry next removes only the 2 MB entry, leaving 11 MB.
    	if (file.exists() && file.isDirectory())
    	{
	    	File[] files = file.listFiles();
	    	long size = folderSize(file);
	    	if (size >= 12 * 1024 * 1024)
	    	{
		    	// Exchange sort by lastModified, ascending, so index 0 ends up as the oldest
		    	// entry.
		    	for(int i = 0; i < files.length; i++)
		    	    for(int j = i + 1 ; j <= files.length - 1; j++)
		    		{
		    	    	if(files[i].lastModified()>files[j].lastModified())
		    			{
		    	    		File tmpFile=files[i];
		    	            files[i]=files[j];
		    	            files[j]=tmpFile;
		    			}
		    		}
		    	for(int i = 0; i < files.length; i++)
		    	{
		    		// The size is measured before deletion and subtracted whatever the delete did,
		    		// so the loop ends after at most files.length steps.
		    		long fileSize = folderSize(files[i]);
		    		deleteRecursive(files[i]);
		    		size = size - fileSize;
		    		if(size < 12 * 1024 * 1024)
		    			break;
		    	}
	    	}
    	}
    }	
    
    /**
     * 递归具体计算目录下所有文件的大小
     * @param fileOrDirectory
     * @return
     */
    private static long folderSize(File fileOrDirectory)
    {
    	// Recurses into directories and sums the lengths of plain files; a path that does not
    	// exist counts as 0.
    	long length = 0;
    	
    	if (fileOrDirectory.exists())
    	{
	    	if(fileOrDirectory.isDirectory())
	    		for (File file : fileOrDirectory.listFiles())
	    			length += folderSize(file);
	    	else
	    		length += fileOrDirectory.length();
    	}
    	
    	return length;
    	
    }
    

    /**
     * 递归具体删除目录下所有文件
     * @param fileOrDirectory
     */
    private static void deleteRecursive(File fileOrDirectory)
    {
    	// Children are deleted before their directory because File.delete only removes empty
    	// directories. A null argument returns at once, and any exception is printed and stops the
    	// walk.
    	if (fileOrDirectory == null)
    	{
    		return;
    	}
    	try
    	{
    		if (fileOrDirectory.exists())
    		{
    			if (fileOrDirectory.isDirectory())
    			{
    				for (File child : fileOrDirectory.listFiles())
    				{
    					deleteRecursive(child);
    				}
    				
    				fileOrDirectory.delete();
    			}
    			else
    			{
    				fileOrDirectory.delete();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    
    
    /**
     * 解析章内容
     * @return
     */
    public static ChapterInfo2Rsp loadChapter(String iscache , String bookid , String chapterid){
        // Returns the parsed chapter, or null when lookup is disabled, nothing is cached, or the
        // bytes could not be read or parsed.
        ChapterInfo2Rsp response = null;
        boolean isCached = isChapterCached(iscache, bookid, chapterid );
        if( isCached )
        {
            byte[] chapterInfoBytes = readCachedChapterBytes(iscache, bookid, chapterid );
            if(chapterInfoBytes != null && chapterInfoBytes.length > 0)
            {
                response = ChapterInfoParser2.parse(chapterInfoBytes);
            }
            // A cached file that could not be read or parsed clears the whole book's cache in both
            // roots, not just this chapter.
            if (response == null || chapterInfoBytes == null) {
                clearCache(bookid, chapterid);
            }
        }
        return response;
    }
    
    /**
     * 获取缓存内容
     * @return
     */
    private static byte[] readCachedChapterBytes(String iscache , String bookid , String chapterid){
        
        // Follows the same order as isChapterCached, current root then the other root. Returns the
        // decoded bytes, or null when iscache is not "1" or no non-empty file is found.
        byte[] rawBytes = null;
        if (iscache != null && iscache.equalsIgnoreCase("1")){
        	String path = "";
        	boolean phoneStorage = StorageUtil.isPhoneStorage();
            if (phoneStorage) {
            	path = "/data/data/com.norvovik.client/com.norvovik.client/Boosk/Cache/" ;
            } else {
            	path = "/sdcard/com.norvovik.client/Books/Cache/" ;
            }    		
            path = path + bookid + "/"+ chapterid;
            File file = new File(path);
            if (file.exists() && file.length() > 0){
                rawBytes = readFileBytes(file);
            }
            
            if (rawBytes == null) {
            	if (phoneStorage) {
            		path = "/sdcard/com.norvovik.client/Books/Cache/" + bookid + "/"+ chapterid ;
            		
            		file = new File(path);
            		if( file.exists() && file.length() > 0 ){
            			rawBytes = readFileBytes(file);
            		}
            	} else {
            		path = "/data/data/com.norvovik.client/com.norvovik.client/Boosk/Cache/" + bookid + "/"+ chapterid;
            		file = new File(path);
            		if( file.exists() && file.length() > 0 ){
            			rawBytes = readFileBytes(file);
            		}
            	}
            }
            
            // Decodes with bookid + chapterid, the same key saveChapterBytes encoded with.
            if (rawBytes != null) {
                rawBytes = ChapterCodec.decode(rawBytes, bookid + chapterid);
            }
        }
        
     return rawBytes;
    }
    
    /**
     * 从文件夹读取文件内容
     * @param file
     * @return
     */
    private static byte[] readFileBytes(File file) {
        
        byte[] bRead = null;
        if(file.exists()){
            // The length is cast to int. The loop reads until the buffer is full or the stream
            // ends early; an early end leaves the unread tail of the buffer as zeros.
            int length = (int)file.length();
            bRead = new byte[length];
            int totalRead = 0;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                while( totalRead < length )
                {
                    int read = fis.read(bRead, totalRead, length - totalRead);
                    if( read == -1 )
                    {
                        break;
                    }
                    totalRead += read;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any read error yields null, which readCachedChapterBytes treats the same as a
                // missing file.
                bRead = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Runs after every read attempt, even a failed one, setting the file's modification time
        // to now.
        touchFile(file);

        return bRead;
    }
    
    /**
     * 更新文件修改时间
     * @param file
     */
    private static synchronized void touchFile(File file)
    {
    	if (file.exists())
    	{
    		file.setLastModified(System.currentTimeMillis());
    	}
    }
    

	
}
