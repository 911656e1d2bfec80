/*
 * Handles two broadcast actions: one passes an APK path from the intent to AppConfig.installApk,
 * the other stores the zip path, unzip target and plugin id from the extras in fields and starts a
 * PluginInstallTask with this receiver. unzip extracts every entry under the destination, sets
 * result to 0 on success or 1 on an IOException, and then deletes the source zip.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 插件安装广播
 */
public class PluginInstallReceiver extends BroadcastReceiver {

	// ZIP包路径
	String zipPath;
	// 解压路径
	String unzipPath;
	// 插件ID
	String pluginId;
	// 返回结果
	int result;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		this.context = context;
		// Cleared before either action, so only unzip changes it.
		result = 0;
		// Actions match ignoring case; any other action does nothing.
		if ("PLUGIN_INSTALL_ACTIONcom.norvovik.client".equalsIgnoreCase(act)) {
			zipPath = intent.getStringExtra("APK_PATH");
			AppConfig.installApk(this.context, zipPath);
		} else if ("PLUGIN_UNZIP_ACTIONcom.norvovik.client".equalsIgnoreCase(act)) {
			zipPath = intent.getStringExtra("ZIP_PATH");
			unzipPath = intent.getStringExtra("UNZIP_PATH");
			pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
			PluginInstallTask installTask = new PluginInstallTask(this);
			if (null != installTask) {
				installTask.execute();
			}
		}
	}

	final void unzip(Context ctx, String zipfile, String dest) {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		String entryPath = null;

		try {
			int count;
			byte data[] = new byte[4096];
			zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zipfile)));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				// dest is joined to the entry name as is, so it needs a trailing separator:
				// "/data/p" plus "a.txt" gives "/data/pa.txt".
				entryPath = dest + ze.getName();
				File unzipFile = new File(entryPath);
				// 条目路径跳出解压目录时放弃解压
				String destDir = new File(String.valueOf(dest)).getCanonicalPath() + File.separator;
				if (!unzipFile.getCanonicalPath().startsWith(destDir)) {
					// An entry such as "../x" resolves outside destDir and stops the whole
					// extraction; entryPath is cleared so the catch deletes nothing outside the
					// target.
					entryPath = null;
					throw new IOException("Zip entry outside target dir: " + ze.getName());
				}
				if (ze.isDirectory()) {
					unzipFile.mkdirs();
					zis.closeEntry();
					continue;
				}

				File dir = unzipFile.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}

				fos = new FileOutputStream(unzipFile);
				while ((count = zis.read(data)) > 0) {
					fos.write(data, 0, count);
				}

				fos.close();

				zis.closeEntry();
			}
			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
			result = 1;
			// Only the entry being written when the failure happened is removed; entries already
			// extracted stay.
			if (null != entryPath) {
				File unzipFile = new File(entryPath);
				if (unzipFile.exists()) {
					unzipFile.delete();
				}
			}
		} finally {
			try {
				if (null != zis) {
					zis.close();
				}
				if (null != fos) {
					fos.close();
				}
				// The zip is deleted whether extraction succeeded or failed.
				File file = new File(zipfile);
				if (file.exists()) {// 如果文件存在，删除它
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 返回文件大小
	 * @param filePath
	 * @return 大小
	 */
	public long fileSize(String filePath){
		// A null path gives 0, and File.length also gives 0 for a missing file.
		if (null == filePath) {
			return 0;
		}
		
		File file = new File(filePath);
		return file.length();
	}
}
