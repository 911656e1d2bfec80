/*
 * Caches each book's chapter list as an XML file named after its content ID, in one of two
 * directories chosen by StorageUtil.isPhoneStorage(). saveChapterList trims the target directory
 * first, then serializes the response through the append helpers into one string, writes it to a
 * .temp file and renames that over the real file. loadChapterList reads from the preferred
 * directory, falls back to the other one, parses through ResponseParser and refreshes the file's
 * modification time. trimCache sorts on that timestamp, so recently loaded lists are deleted last.
 * The file-touching public methods are synchronized on the instance.
 */
package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class ChapterCacheManager {

	/**
	 * Shared instance; the public constructor also overwrites it, so building an object directly
	 * changes what getInstance returns afterwards.
	 */
	private static ChapterCacheManager mCacheManager = null;

	/**
	 * Trim threshold in bytes: 3 * 8 * 1024 * 1024 = 25,165,824 (24 MiB), compared against the
	 * total size of the directory about to be written into.
	 */
	private final int CACHE_CHAPTERLIST_MAX_SIZE = 3 * 8 * 1024 * 1024;

	/**
	 * Used when StorageUtil.isPhoneStorage() is true and the SD directory otherwise; when loading,
	 * each directory is the fallback for the other.
	 */
	private String mChapterCacheDir = "/data/data/com.norvovik.client/com.norvovik.client/Online/Chapterlist/";

	private final String mSDCardChapterCacheDir = "/sdcard/com.norvovik.client/Online/Chapterlist/";

	public ChapterCacheManager()
	{
		mCacheManager = this;

	}

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static synchronized ChapterCacheManager getInstance()
	{
		// Lazy creation inside a synchronized method, so concurrent first calls build only one
		// instance.
		if (mCacheManager == null)
		{
			mCacheManager = new ChapterCacheManager();
		}
		return mCacheManager;
	}

	public void clearCache()
	{
		try
		{
			// Removes both directories themselves, not just their contents; saveChapterList
			// recreates the target directory with mkdirs before writing.
			File cacheDir = new File(mChapterCacheDir);
			deleteRecursive(cacheDir);
			
			File sdCacheDir = new File(mSDCardChapterCacheDir);
			deleteRecursive(sdCacheDir);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void deleteRecursive(File fileOrDirectory)
	{
		try
		{
			if (fileOrDirectory.exists())
			{
				// Children are deleted before their directory because File.delete only removes an
				// empty directory; exceptions are printed and swallowed, so a partly deleted tree
				// stays as it is.
				if (fileOrDirectory.isDirectory())
				{
					File f[] = fileOrDirectory.listFiles();

					for (int i = 0; i < f.length; i++)
					{
						deleteRecursive(f[i]);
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

	public synchronized ChapterListRsp loadChapterList(String contentID)
	{
		// Stays null for a null or empty ID, or when neither directory holds a non-empty file for
		// it.
		ChapterListRsp rst = null;

		if (contentID != null && contentID.length() > 0)
		{
			String filePath = mChapterCacheDir;
			boolean bInternalCache = false;
			if(StorageUtil.isPhoneStorage())
			{
				filePath = filePath + contentID + "_chapterlist.xml";
				bInternalCache = true;
			}
			else
			{
				filePath = mSDCardChapterCacheDir + contentID + "_chapterlist.xml";
			}
				
			File fhchapterList = new File(filePath);

			// A missing or zero-length file counts as absent and the other directory is tried;
			// e.g. with phone storage selected and only the SD copy present, filePath switches to
			// the SD path before parsing.
			if (!fhchapterList.exists() || fhchapterList.length() <= 0)
			{
				if(bInternalCache)
				{
					filePath = mSDCardChapterCacheDir + contentID + "_chapterlist.xml";
					fhchapterList = new File(filePath);
					if (!fhchapterList.exists() || fhchapterList.length() <= 0)
					{
						return rst;
					}
				}
				else
				{
					filePath = mChapterCacheDir + contentID + "_chapterlist.xml";
					fhchapterList = new File(filePath);
					if (!fhchapterList.exists() || fhchapterList.length() <= 0)
					{
						return rst;
					}
				}

			}

			rst = ResponseParser.getInstance()
					.parseChapterListFile(filePath);

			// Marks the file as just used, so trimCache, which deletes the oldest-modified files
			// first, keeps it longer.
			touchFile(filePath);
		}

		return rst;
	}

	public synchronized boolean saveChapterList(ChapterListRsp chapterListRsp, String contentID)
	{
		boolean bSuccess = false;

		// A null response or an empty ID returns false without touching the disk.
		if (chapterListRsp == null || contentID == null || contentID.length() <= 0)
			return bSuccess;

		Logger.d("", "zxc cacheChapterList contentId = " + contentID);

		long start = System.currentTimeMillis();

		String filePath = mChapterCacheDir;
		if(StorageUtil.isPhoneStorage())
		{
			filePath = mChapterCacheDir;
		}
		else
		{
			filePath = mSDCardChapterCacheDir;
		}
		
		// Trimming runs before the write, so the new file is not counted and the directory can end
		// up above the limit afterwards.
		trimCache(new File(filePath));
		
		String temppPath = filePath + contentID + "_chapterlist.xml.temp";

		File fDir = new File(filePath);
		File fTemp = new File(temppPath);

		try
		{
			// Null means building the string ran out of memory; the method then returns false and
			// leaves any existing file untouched.
			String xmlString = buildChapterListXml(chapterListRsp);
			if (xmlString == null)
				return bSuccess;
			
			if (fTemp.exists())
				fTemp.delete();

			if (!fDir.exists())
			{
				fDir.mkdirs();
			}

			// The full XML goes to the .temp file, and the real file is replaced only after the
			// writer is closed, so an exception while writing leaves the previous list in place.
			fTemp.createNewFile();

			FileWriter fileWriter = new FileWriter(fTemp);
			fileWriter.write(xmlString);
			fileWriter.flush();
			fileWriter.close();

			File fReal = new File(filePath + contentID + "_chapterlist.xml");
			
			if (fReal.exists())
				fReal.delete();
			
			fTemp.renameTo(fReal);
			
			// Becomes true once every step above ran without throwing.
			bSuccess = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		long end = System.currentTimeMillis();
		long offset = end - start;
		Logger.d("", "zxc cacheChapterList() time = " + offset);

		return bSuccess;
	}

	public synchronized boolean deleteChapterList(String contentID)
	{
		boolean bSuccess = false;

		if (contentID == null || contentID.length() <= 0)
			return bSuccess;
		try
		{
			// Deletes the file from both directories, whichever one saved it; any non-empty ID
			// returns true, even when a delete throws.
			String filePath = mChapterCacheDir + contentID + "_chapterlist.xml";

			File fChapterList = new File(filePath);
			if (fChapterList.exists())
			{
				fChapterList.delete();
			}

			filePath = mSDCardChapterCacheDir + contentID + "_chapterlist.xml";
			fChapterList = new File(filePath);
			if (fChapterList.exists())
			{
				fChapterList.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		bSuccess = true;

		return bSuccess;
	}

	private synchronized void trimCache(File dirObject)
	{
		// Only the top-level listing is sorted and deleted, but the size check below counts nested
		// files too.
		if (!dirObject.exists() || !dirObject.isDirectory())
			return;

		File childrenArray[] = dirObject.listFiles(); 

		long directoryLength = getFolderSize(dirObject);

		// Nothing is removed until the total reaches the limit; e.g. 20 MiB of lists is left
		// untouched.
		if (directoryLength < CACHE_CHAPTERLIST_MAX_SIZE)
			return;

		long nCurrentSize = directoryLength;

		int nFileCount = childrenArray.length;

		File fileTmp = null;

		// sort oldest first
		for (int i = 0; i < nFileCount; i++)
		{
			for (int j = i + 1; j <= nFileCount - 1; j++)
			{
				// Swaps whenever an earlier slot is newer, so index 0 ends up as the least
				// recently saved or loaded file.
				if (childrenArray[i].lastModified() > childrenArray[j].lastModified())
				{
					fileTmp = childrenArray[i];
					childrenArray[i] = childrenArray[j];
					childrenArray[j] = fileTmp;
				}
			}
		}

		long freeStorage = CACHE_CHAPTERLIST_MAX_SIZE;

		int i = 0;
		// Deletes from the oldest until the running total drops below the limit; e.g. 30 MiB with
		// oldest files of 4 and 3 MiB leaves 26 MiB (still at or above 24 MiB) after the first and
		// 23 MiB after the second, which stops the loop.
		while (i < nFileCount)
		{
			// Size is read before deleting, because a deleted path no longer exists and would
			// count as 0.
			long length = getFolderSize(childrenArray[i]);

			childrenArray[i].delete();
			
			nCurrentSize -= length;

			if (nCurrentSize < freeStorage)
				break;

			i++;
		}
	}

	private long getFolderSize(File file)
	{
		// Sums file lengths recursively; a missing path yields 0 and a plain file yields its own
		// length.
		long length = 0;
		if (file.exists())
		{
			if (file.isDirectory())
			{
				File distArray[] = file.listFiles();

				for (File newFile : distArray)
				{
					length += getFolderSize(newFile);
				}
			}
			else
			{
				long nSize = file.length();
				length += nSize;
			}
		}
		return length;
	}

	private String buildChapterListXml(ChapterListRsp chapterListRsp)
	{
		StringBuilder builder = null;

		try
		{
			// The file is written as Response/GetChapterListRsp holding totalRecordCount,
			// LastestChapter, downloadRecordCount and VolumnInfoList in that order, and
			// loadChapterList later hands this file to ResponseParser.
			String xmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ";
			builder = new StringBuilder(xmlHead);
			builder.append("<Response>");
			builder.append("<GetChapterListRsp>");

			appendTotalRecordCount(builder, chapterListRsp.getTotalRecordCount());
			appendLastestChapter(builder, chapterListRsp.getLastestChapter());
			appendDownloadRecordCount(builder, chapterListRsp.getDownloadRecordCount());
			appendVolumnInfoList(builder, chapterListRsp.getVolumnInfoList());

			builder.append("</GetChapterListRsp>");
			builder.append("</Response>");

			return builder.toString();
		}
		catch (OutOfMemoryError e)
		{
			// A very large list can exhaust memory while the string is built; null tells
			// saveChapterList to give up.
			e.printStackTrace();
			return null;
		}
	}

	private void appendLastestChapter(StringBuilder builder, ChapterListRsp_LastestChapter lastestChapter)
	{
		// The whole element is skipped when chapterId is null, and each other field is written
		// only when non-null.
		if (lastestChapter == null || lastestChapter.chapterId == null || lastestChapter.chapterId == null)
			return;

		builder.append("<LastestChapter>");

		if (lastestChapter.chapterId != null)
		{
			builder.append("<chapterId>");
			builder.append(lastestChapter.chapterId);
			builder.append("</chapterId>");
		}

		if (lastestChapter.volumnName != null)
		{
			builder.append("<volumnName>");
			// Names pass through StringUtils.encode, while IDs, sizes and times are appended
			// unchanged.
			builder.append(StringUtils.encode(lastestChapter.volumnName));
			builder.append("</volumnName>");
		}

		if (lastestChapter.chapterName != null)
		{
			builder.append("<chapterName>");
			builder.append(StringUtils.encode(lastestChapter.chapterName));
			builder.append("</chapterName>");
		}

		if (lastestChapter.chapterSize != null)
		{
			builder.append("<chapterSize>");
			builder.append(lastestChapter.chapterSize);
			builder.append("</chapterSize>");
		}

		if (lastestChapter.updateTime != null)
		{
			builder.append("<updateTime>");
			builder.append(lastestChapter.updateTime);
			builder.append("</updateTime>");
		}

		builder.append("</LastestChapter>");

	}

	private void appendTotalRecordCount(StringBuilder builder, int count)
	{
		builder.append("<totalRecordCount>");
		builder.append(count);
		builder.append("</totalRecordCount>");
	}

	private void appendDownloadRecordCount(StringBuilder builder, int count)
	{
		builder.append("<downloadRecordCount>");
		builder.append(count);
		builder.append("</downloadRecordCount>");
	}

	private void appendVolumnInfoList(StringBuilder builder, ArrayList<ChapterListRsp_VolumnInfo> volumnInfoList)
	{
		// A null or empty list leaves out the VolumnInfoList element entirely.
		if (volumnInfoList == null || volumnInfoList.size() <= 0)
			return;

		builder.append("<VolumnInfoList>");

		for (ChapterListRsp_VolumnInfo volumnInfo : volumnInfoList)
		{
			appendVolumnInfo(builder, volumnInfo);
		}

		builder.append("</VolumnInfoList>");
	}

	private void appendVolumnInfo(StringBuilder builder, ChapterListRsp_VolumnInfo volumnInfo)
	{
		if (volumnInfo == null)
			return;

		builder.append("<VolumnInfo>");

		String volumnName = volumnInfo.getVolumnName();
		if (volumnName != null)
		{
			builder.append("<volumnName>");
			builder.append(StringUtils.encode(volumnName));
			builder.append("</volumnName>");
		}

		// ChapterInfoList is written even for a volume with no chapters, unlike VolumnInfoList
		// above.
		builder.append("<ChapterInfoList>");

		ArrayList<ChapterListRsp_ChapterInfo> chapterInfoList = volumnInfo.getChapterInfoList();
		for (ChapterListRsp_ChapterInfo chapterInfo : chapterInfoList)
		{
			builder.append("<ChapterInfo>");

			// Each chapter always writes chapterID, chapterName and type; the ID tag here is
			// chapterID, while the latest-chapter element uses chapterId.
			builder.append("<chapterID>");
			builder.append(chapterInfo.getChapterId());
			builder.append("</chapterID>");

			builder.append("<chapterName>");
			builder.append(StringUtils.encode(chapterInfo.getChapterName()));
			builder.append("</chapterName>");

			builder.append("<type>");
			builder.append(chapterInfo.getType());
			builder.append("</type>");

			builder.append("</ChapterInfo>");
		}

		builder.append("</ChapterInfoList>");
		builder.append("</VolumnInfo>");
	}

	private synchronized void touchFile(String filePath)
	{
		File file = new File(filePath);
		// Only the timestamp changes, and it is the sole ordering key trimCache uses.
		file.setLastModified(System.currentTimeMillis());
	}
}
