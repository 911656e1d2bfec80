/*
 * Writes timestamped lines to text files in a CMReaderLog folder on external storage, and deletes
 * cached files: either the plain files in the app's vmag/js cache folder or a whole file tree. The
 * static methods share no state.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileUtil {

	public LogFileUtil() {
	}

	/**
	 * Each entry is the current time as yyyy-MM-dd HH:mm:ss, a tab and logInfo. With
	 * isPrintRunTime the file is replaced so it holds only this entry; otherwise the entry is
	 * appended. Write errors are ignored.
	 */
	public static void writeLog(String logFileName, String logInfo,
			boolean isPrintRunTime) {
		String dir = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/CMReaderLog/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myRecord = new File(dir + logFileName + ".txt");
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = format.format(now);
		if (myRecord.exists() && isPrintRunTime) {
			myRecord.delete();
			myRecord = new File(dir + logFileName + ".txt");
		}
		try {
			FileWriter fw = new FileWriter(myRecord, !isPrintRunTime);
			fw.write(nowTime + "  \t" + logInfo + "\n");
			fw.close();
		} catch (Exception e) {
		}
	}
	public static void clearJsCache(){
		String path = "/data/data/" + "com.norvovik.client"
				+ "/cache/";
		File jsFile = new File(path + "vmag/js");
		if (jsFile.exists() && jsFile.isDirectory()) {
			File[] files = jsFile.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file != null && file.exists() && file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}
	/**
	 * Deletes depth first, children before their folder, since only an empty folder can be
	 * deleted. Null is ignored, and a folder whose listing fails is kept.
	 */
	public static void deleteRecursively(File file) {
		if (file != null) {
			// For a directory that cannot be listed, list() returns null, so the entry is
			// skipped.
			String[] names = file.list();
			if (file.isFile() || (names != null && names.length == 0)) {
				file.delete();
			} else {
				File[] temFiles = file.listFiles();
				if (temFiles != null) {
					for (File temFile : temFiles) {
						deleteRecursively(temFile);
					}
					file.delete();
				}
			}
		}
	}
}
