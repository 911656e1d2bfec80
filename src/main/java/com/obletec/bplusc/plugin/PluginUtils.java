/*
 * Static helpers for the plugin screens. Plugin builders are found by reflection from the plugin
 * id. Installed apps are checked through PackageManager, and plugin resources are judged present
 * by checking that files exist at fixed paths. The class also deletes files recursively and starts
 * a system uninstall. None of the methods keep state.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obletec.bplusc.plugin.model.AbsPluginBuilder;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 插件管理界面使用的工具类
 */
public class PluginUtils {

    /**
     * 根据不同的pluginId构建不同的builder
     * 
     * @param pluginId
     *            插件id
     * @return 插件的构造器
     */
    public static AbsPluginBuilder createPluginBuilder(String pluginId) {
        AbsPluginBuilder pluginBuilder = null;
        // Builds the class name from the id. For example, "0301" gives
        // com.obletec.bplusc.plugin.model.Plugin0301. The class needs a public no-arg constructor.
        String className = "com.obletec.bplusc.plugin.model.Plugin" + pluginId;
        try {
            pluginBuilder = (AbsPluginBuilder) Class.forName(className).newInstance();
        } catch (Exception e) {
            // Any failure is printed and ends in null, including an unknown id or a class that is
            // not an AbsPluginBuilder.
            e.printStackTrace();
        }
        return pluginBuilder;
    }

    // 使用该方法获取已安装apk的版本号
    /**
     * 获取已安装的插件的版本号。
     * 
     * @param context
     *            上下文
     * @param packageName
     *            插件所在包的包名
     * @return 版本号，如果没有返回-1
     */
    public static int getInstalledVersionCode(Context context, String packageName) {
        // A null or empty package name, or a null context, returns -1 without querying.
        if (!StringUtils.isEmpty(packageName) && context != null) {
            PackageManager pm = context.getPackageManager();
            // Scans every installed package and returns the version code of the first whose name
            // matches.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (Iterator<PackageInfo> iter = packageInfos.iterator(); iter.hasNext();) {
                PackageInfo packageInfo = iter.next();
                if (packageInfo.packageName.equals(packageName)) {
                    return packageInfo.versionCode;
                }
            }
        }
        return -1;
    }

    /**
     * 判断办公阅读器是否已安装
     */
    public static boolean isOfficeReaderInstalled(Context context) {
        // Unlike getInstalledVersionCode, context must be non-null here.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (Iterator<PackageInfo> iter = packageInfos.iterator(); iter.hasNext();) {
            PackageInfo packageInfo = iter.next();
            if (packageInfo.packageName.equals("com.ophone.reader.office")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断视频插件是否存在
     */
    public static boolean isVideoPluginInstalled() {
        // Fixed path inside the app's private data directory; all three libraries must exist.
        String fullPath = "/data/data/com.norvovik.client/Plugins/video";
        // 判断视频播放插件是否安装成功
        File libViewRightWebClientSo = new File(fullPath + "/libViewRightWebClient.so");
        File libPeSo = new File(fullPath + "/libPE.so");
        File libPEHttpSo = new File(fullPath + "/libPEHttpBase.so");

        if (libViewRightWebClientSo.exists() && libPeSo.exists() && libPEHttpSo.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 判断PDF插件是否存在
     */
    public static boolean isPdfPluginInstalled() {
        String fullPath = "/data/data/com.norvovik.client/Plugins/pdf";
        // The PDF plugin counts as present when its single library exists.
        File libfpdfembedsdkSo = new File(fullPath + "/libfpdfembedsdk.so");

        if (libfpdfembedsdkSo.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 判断TTS插件是否存在
     */
    public static boolean isTtsInstalled() {
        // Either voice alone is enough for TTS to count as installed.
        if (isMaleTtsResourceExists()) {
            return true;
        }
        if (isFemaleTtsResourceExists()) {
            return true;
        }
        return false;
    }
    
    
    
    /**
     * 判断TTS 男声 资源文件是否存在
     */
    public static boolean isMaleTtsResourceExists() {
        // Only checks that the file exists; its contents are not checked.
        if (new File("/sdcard/com.norvovik.client/TTS/Male/Resource_xiaofeng.irf").exists()) {
            return true;
        }
        return false;
        
    }

    /**
     * 判断TTS 女声 资源文件是否存在
     */
    public static boolean isFemaleTtsResourceExists() {
        if (new File("/sdcard/com.norvovik.client/TTS/Female/Resource_xiaoyan.irf").exists()) {
            return true;
        }
        return false;
        
    }

    
    
    /**
     * 检测宋字体资源是否存在
     */
    public static boolean isSongFontInstalled() {
        // Each font sits in its own folder under the Fonts directory that the unzip broadcasts in
        // FontItemClickListener target.
        if (new File("/sdcard/com.norvovik.client/Fonts/song0301/HYShuSongErK.ttf").exists()) {
            return true;
        }
        return false;
    }

    /**
     * 检测楷体字体资源是否存在
     */
    public static boolean isKaiFontInstalled() {
        if (new File("/sdcard/com.norvovik.client/Fonts/kai0302/HYKaiTiK.ttf").exists()) {
            return true;
        }
        return false;
    }

    /**
     * 检测圆体字体资源是否存在
     */
    public static boolean isYuanFontInstalled() {
        if (new File("/sdcard/com.norvovik.client/Fonts/yuan0303/YCYouYuanK.ttf").exists()) {
            return true;
        }
        return false;
    }

    /**
     * 检测黑体字体资源是否存在
     */
    public static boolean isHeiFontInstalled() {
        String rootPath = "/sdcard/com.norvovik.client/Fonts/hei0304/HYQiHei-40J.ttf";
        if (new File(rootPath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * 根据不同的pluginId加载不同的插件信息
     * 
     * @param context
     *            上下文
     * @param pluginId
     *            插件id
     * @return 插件信息
     */
    public static PluginInfoData loadPluginInfo(Context context, String pluginId) {
        PluginInfoData data = null;
        // Uses the same naming rule as createPluginBuilder. Only the three listed exceptions are
        // caught, so a ClassCastException or an exception thrown by getPluginInfo reaches the
        // caller.
        String className = "com.obletec.bplusc.plugin.model.Plugin" + pluginId;
        try {
            AbsPluginBuilder pluginBuider = (AbsPluginBuilder) Class.forName(className).newInstance();
            data = pluginBuider.getPluginInfo(context);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 根据路径删除文件.
     * 
     * @param path
     *            文件路径
     */
    public static void deleteFilePath(String path) {
        // A null path does nothing.
        if (path != null) {
            File file = new File(path);
            deleteRecursively(file);
        }
    }

    /**
     * 删除文件或文件夹中的文件
     * 
     * @param file
     *            文件
     */
    public static void deleteRecursively(File file) {
        // A path that does not exist is skipped, and the results of delete() are not checked.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Only the children are deleted; the directory itself stays. listFiles returns
                // null for a directory that cannot be listed, which is then skipped.
                File files[] = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            } else {
                // A path that is neither a plain file nor a directory is deleted directly.
                file.delete();
            }
        }
    }

    /**
     * 卸载Package
     */
    public static void uninstallPackage(Context context, String packageName) {
        // Opens the system uninstall screen for the package; the user confirms it there.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

}
