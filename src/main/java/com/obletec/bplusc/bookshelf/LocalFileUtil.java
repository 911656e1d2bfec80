/*
 * Static helpers for local files: name and extension parsing, supported-format checks, size
 * formatting, storage state, adding and removing bookshelf records in BookDatabase keyed by
 * absolute path, and opening plugin readers. Extensions are compared in lowercase against the
 * constants here, with the six office formats grouped in officeExtensions. Most file helpers
 * return an empty string, zero or false when the file is null or does not exist, instead of
 * throwing.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.BookDescContract;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.localbook.PageDataProvider;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 处理本地文件的一些方法。
 * 
 */
public class LocalFileUtil {

	private static final String TAG = "LocalFileUtil";

	public static final String FILE_EXTENSION_TXT = "txt";
	public static final String FILE_EXTENSION_PDF = "pdf";

	public static final String FILE_EXTENSION_DOC = "doc";
	public static final String FILE_EXTENSION_DOCX = "docx";
	public static final String FILE_EXTENSION_PPT = "ppt";
	public static final String FILE_EXTENSION_PPTX = "pptx";
	public static final String FILE_EXTENSION_XLS = "xls";
	public static final String FILE_EXTENSION_XLSX = "xlsx";
	public static final String FILE_EXTENSION_UMD = "umd";
	public static final String FILE_EXTENSION_EPUB = "epub";
	/**
	 * The office formats, grouped for the office filter and for the support checks below.
	 */
	public static final String[] officeExtensions = { FILE_EXTENSION_DOC,
			FILE_EXTENSION_DOCX, FILE_EXTENSION_PPT, FILE_EXTENSION_PPTX,
			FILE_EXTENSION_XLS, FILE_EXTENSION_XLSX };

	/**
	 * 获取文件名（不包含扩展名）。
	 * 
	 * @param file
	 * @return 文件名。 例：对于 “sd/iReader/test.txt" 返回 “test”
	 */
	public static String getFileNameWithoutExtension(File file) {
		String fileName = "";

		if (file != null && file.exists()) {
			// 获取文件名
			fileName = file.getName().toString();
			// The last dot is used, so archive.tar.gz gives archive.tar. A folder, or a name with
			// no dot, is returned whole.
			int pos = fileName.lastIndexOf(".");
			if (!file.isDirectory() && pos != -1) {
				try {
					fileName = fileName.substring(0, pos);
				} catch (Exception e) {
				}

			}
		}

		return fileName;
	}

	/**
	 * Returns the absolute path only for an existing file, otherwise an empty string. Bookshelf
	 * records are saved and deleted by this value.
	 */
	public static String getFilePath(File file) {
		String filePath = "";

		if (file != null && file.exists()) {
			filePath = file.getAbsolutePath();
		}

		return filePath;
	}

	/**
	 * 获取文件的扩展名。
	 * 
	 * @param file
	 *            文件
	 * @return 文件扩展名。例：“test.txt" 返回 “txt"
	 */
	public static String getFileExtension(File file) {
		String extension = "";

		if (file != null && file.exists()) {
			if (!file.isDirectory()) {
				// 先获取文件名
				String fileName = file.getName();
				int pos = fileName.lastIndexOf(".");
				// Text after the last dot, lowercased: Report.PDF gives pdf. A name ending in a
				// dot gives an empty string, and so does any folder.
				if (pos != -1) {
					extension = fileName.substring(pos + 1, fileName.length())
							.toLowerCase();
				}
			}
		}

		return extension;
	}

	public static String getExtension(String src) {
		String extension = "";
		// When StringUtils.isEmpty reports the input empty, an empty string comes back. Unlike
		// getFileExtension, nothing here touches the file system.
		if (StringUtils.isEmpty(src)) {
			return extension;
		}

		int pos = src.lastIndexOf(".");
		if (pos != -1) {
			extension = src.substring(pos + 1, src.length()).toLowerCase();
		}

		return extension;
	}

	/**
	 * 判断文件是不是支持阅读的文件。
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isSupportedFile(File file) {
		boolean isSupportedFile = false;

		if (file != null && file.exists()) {
			String extension = getFileExtension(file);
			// The four fixed formats are tested on every pass and each office extension on its own
			// pass, so any of the ten extensions sets the flag.
			for (int i = 0; i < officeExtensions.length; i++) {
				if (FILE_EXTENSION_TXT.equals(extension)
						|| FILE_EXTENSION_EPUB.equals(extension)
						|| FILE_EXTENSION_UMD.equals(extension)
						|| FILE_EXTENSION_PDF.equals(extension)
						|| officeExtensions[i].equals(extension)) {
					isSupportedFile = true;
				}

			}
		}

		return isSupportedFile;
	}

	/**
	 * Expects a lowercase extension without the dot, as getExtension returns; PDF or .pdf give
	 * false.
	 */
	public static boolean isSupportedExtension(String extension) {
		boolean isSupportedFile = FILE_EXTENSION_TXT.equals(extension)
				|| FILE_EXTENSION_EPUB.equals(extension)
				|| FILE_EXTENSION_UMD.equals(extension)
				|| FILE_EXTENSION_PDF.equals(extension);
		for (int i = 0; i < officeExtensions.length; i++) {
			if (officeExtensions[i].equals(extension)) {
				isSupportedFile = true;
			}

		}

		return isSupportedFile;
	}

	/**
	 * 获取文件夹下包含文件的数目。
	 * 
	 * @param file
	 * @return
	 */
	public static int countFiles(File file) {
		// Counts every direct entry, files and folders alike, without recursing. A plain file or
		// an unreadable folder gives 0, because listFiles returns null for them.
		int fileCount = 0;

		if (file != null && file.listFiles() != null) {
			fileCount = file.listFiles().length;
		}

		return fileCount;
	}

	/**
	 * 返回格式化后的文件大小。
	 * 
	 * @param file
	 * @return 单位为 K、M 或 G 的数字
	 */
	public static String formatFileSize(File file) {
		String fileSize = "0.00K";

		if (file != null && file.exists()) {
			DecimalFormat df = new DecimalFormat("0.00");
			long fileSizeLong = file.length();
			// Binary units with two decimals: 1536 bytes gives 1.50K and 3145728 gives 3.00M.
			// Anything under 1 MiB is shown in K, so 0 bytes shows as 0.00K.
			if (fileSizeLong < 1024 * 1024) {
				fileSize = df.format((double) fileSizeLong / 1024) + "K";
			} else if (fileSizeLong < 1024 * 1024 * 1024) {
				fileSize = df.format((double) fileSizeLong / (1024 * 1024))
						+ "M";
			} else {
				fileSize = df.format((double) fileSizeLong / (1024 * 1024 * 1024))
						+ "G";
			}

		}

		return fileSize;
	}

	/**
	 * 判断外部存储是否可用
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		String storageStatus = Environment.getExternalStorageState();
		// Only the fully mounted state counts; read-only media returns false.
		if (Environment.MEDIA_MOUNTED.equals(storageStatus)) // SD卡可用
		{
			return true;
		}
		return false;
	}

	/**
	 * 将文件插入到本地数据库中。
	 * 
	 * @param file
	 * @param context
	 * @return
	 */
	public static boolean saveToBookshelf(File file, Context context) {
		boolean isSuccess = false;

		if (file != null && file.exists()) {

			try {
				// 获取待插入数据库的数据
				DownloadData downloadInfo = new DownloadData();
				downloadInfo.contentName = getFileNameWithoutExtension(file);
				downloadInfo.title = downloadInfo.contentName;
				downloadInfo.totalSize = String.valueOf(file.length());
				downloadInfo.filePath = getFilePath(file);
				downloadInfo.status = DownloadState.DOWNLOAD_FINISH
						.ordinal();
				downloadInfo.contentType = getFileExtension(file);

				// 新建，则创建时间和修改时间都为当前时间
				downloadInfo.createTime = System.currentTimeMillis();
				downloadInfo.updateTime = System.currentTimeMillis();
				
				// An exception from the cover read or the insert is caught below, reported with
				// error code base plus 8, and leaves the result false.
				downloadInfo.localCoverPath = PageDataProvider.readBookText(downloadInfo.filePath);
				Logger.debug(TAG, "cover image path=" + downloadInfo.localCoverPath);		
				BookDatabase.getInstance().insert(downloadInfo);
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				String errorMessage = AppConstants.ERROR_CODE_PREFIX
						+ (AppConstants.ERROR_CODE_BASE + 8);
				ErrorInfo errorInfo = new ErrorInfo("System", errorMessage, null);  
				ErrorReporter.getInstance().report(context, errorInfo, null, e);
			}
		}

		return isSuccess;
	}

	public static boolean removeFromBookshelf(File file, Context context) {
		boolean isSuccess = false;

		if (file != null && file.exists()) {
			// 按文件路径删除数据库中的记录
			String selection = "path=?";

			String[] selectionArgs = new String[] { getFilePath(file) };
			BookDatabase.getInstance().delete(selection, selectionArgs);
			isSuccess = true;
		}

		return isSuccess;
	}
	
	public static void showPluginDialog(Context context, String filePath, int frompos){
		// Shows the download dialog for plugin id 0203 only when the PDF plugin is missing.
		// context must be a CMActivity, because the dialog goes through its support fragment
		// manager.
		if (!PluginUtils.isPdfPluginInstalled()) {
			
			PluginDownloadDialog dialog = new PluginDownloadDialog();
			
			Bundle arg = new Bundle();
			arg.putString("plugid", "0203");
			dialog.setArguments(arg);
			
			dialog.show(((CMActivity)context).getSupportFragmentManager(),"dialog");
		}
	}
	

	/**
	 * 打开office文件
	 * @param context
	 * @param filePath	office文件的路径
	 * @param frompos
	 */
	public static void openOfficeFile(final Context context, final String filePath,
			int frompos) {
		// 获取上次阅读的位置
		int lastPosition = 1;
		// The reading position defaults to 1. A stored position replaces it only when it is
		// greater than 1, and only the first record matching the path is checked.
		if (PluginUtils.isOfficeReaderInstalled(context)) {
			List list = null;

			String selection = "path=?";
			String[] selectionArgs = new String[] { filePath };
			list = BookDatabase.getInstance().query(
					selection, selectionArgs, null);

			if (list != null && list.size() > 0) {
				DownloadData data = (DownloadData)list.get(0);	
				if(data.position>1){
					lastPosition = data.position;
				}
			}

			// 判断文件大小，若为0，则不做处理提示用户，文件大小不为0时才进行文档解析操作
			if (new File(filePath).length() != 0) {
				// 进入office阅读器
				Intent intent = new Intent();
				// Opens the external office reader by explicit class name with position,
				// brightness, first-run flag and path, then clears the pending flag on
				// LocalMainActivity.
				intent.setClassName("com.ophone.reader.office",
						"com.ophone.reader.ui.office.OfficeReader");
				intent.putExtra("POSITION", lastPosition);
				intent.putExtra("BRIGHT", AppSettings.getBrightness());
				intent.putExtra("FIRSTINREADER", AppSettings.isFirstInReader());
				intent.putExtra("PATH", filePath);

				intent.putExtra("STARTFROMMAINAPP", true);
				context.startActivity(intent);
				LocalMainActivity.getInstance().setPendingFlag(false);  
			} else {
				Toast.makeText(context, R.string.open_empty_file,
						Toast.LENGTH_LONG).show();
			}
		} else {
			
			// Without the office reader, the download dialog for plugin id 0204 is shown instead;
			// context must be a CMActivity here too.
			PluginDownloadDialog dialog = new PluginDownloadDialog();
			
			Bundle arg = new Bundle();
			arg.putString("plugid", "0204");
			dialog.setArguments(arg);
			
			dialog.show(((CMActivity)context).getSupportFragmentManager(),"dialog");
		}

	}
	
	/**
	 * 判断内容在书架是否存在
	 * 然后判断这个数据库中有没有这个内容的内容id
	 * @param contentId
	 * @return
	 */
	public static boolean isContentExists(Context context, final String contentId) {
		// Returns true only when the first row matching content_id has contentId in column 5 of
		// BookColumns.PROJECTION. A null cursor or no rows gives false. Every cursor that is
		// opened gets closed.
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(BookDescContract.CONTENT_URI, BookColumns.PROJECTION, 
				"content_id=?", new String[] { contentId }, null);
		if (cursor != null) {
			if(cursor.getCount() == 0) {
				cursor.close();
				//说明还没有该内容
				return false;//false代表该内容还没有在本地书库
			}else{
				String id = null;
				// Reads just the first row, then stops.
				while (cursor.moveToNext()) {
					id = cursor.getString(5);
					break;
				}
				cursor.close();
				if (id != null && id.equals(contentId)) {
					return true;
				}
				else{
					return false;
				}
			}
		}else{
			return false;	
		}
	}
}
