/*
 * Makes sure book cover images are on the device, and starts an HTTP download through
 * DownloadContentPresenter when no local copy is found. The loaders probe the sdcard, internal and
 * backup image directories, the same paths BookCoverHelper checks, for the file name StorageUtil
 * derives from the URL. Every download request started here is given the one static imageHandler.
 * resolveLocalImage does only the probing and returns the path, and sendImageUpdateBroadcast
 * announces cover changes through a system broadcast.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;

public class BookImageLoader
{
    // sdcard封面缓存地址
    public static String imageDir = "/sdcard/BookReaderClient/Images/";

    // 缓存目录
    private static String internalImageDir = "/data/data/com.norvovik.client/BookReaderClient/Images/";
    private static String backupImageDir = "/data/data/com.norvovik.client/bak_image/";

    /**
     * One handler instance is shared by every download request started in this class, so all cover
     * download results are delivered to the same place.
     */
    private static Handler imageHandler = new ImageHandler();

    /**
     *  加载封面
     *  @param downloadData
     */
    public static void loadBookCover(DownloadData downloadData)
    {
        // 封面URL不为空时加载之
        if (!StringUtils.isEmpty(downloadData.coverUrl))
        {
            if (downloadData.coverUrl.startsWith("http://"))
            {
                String path = null;

                // 扫描本地是否存在此封面URL，按顺序检测 1.sd卡；2.cache
                String localFile = imageDir + StorageUtil.getImageFileName(downloadData.coverUrl);
                String interFile = internalImageDir + StorageUtil.getImageFileName(downloadData.coverUrl);
                String backupFile = backupImageDir + StorageUtil.getImageFileName(downloadData.coverUrl);

                // The first copy found wins and the remaining directories are not checked.
                if (FileUtil.exists(localFile))
                {
                    path = localFile;
                }
                else if (FileUtil.exists(interFile))
                {
                    path = interFile;
                }
                else if (FileUtil.exists(backupFile))
                {
                    path = backupFile;
                }
                if (path == null)
                {
                    // url无效不发送下载请求
                    if (downloadData.coverUrl != null)
                    {
                        Uri uri = Uri.parse(downloadData.coverUrl);
                        String strPath = uri.getPath();
                        if (strPath == null || (strPath != null && "".equals(strPath)))
                        {
                            return;
                        }
                    }

                    // 文件不存在时，发送下载请求
                    DownloadContentPresenter imagePresenter = new DownloadContentPresenter(HttpUtils.getContext(),
                            imageHandler, RequestType.DOWNLOAD_IMAGE_HTTP);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", downloadData.coverUrl);
                    imagePresenter.sendRequestWithBundle(bundle);
                }
            }

        }
        else
        {
            // 本地地址存在
            if (!StringUtils.isEmpty(downloadData.localCoverPath))
            {
                // When coverUrl is empty, a URL in localCoverPath is handled the same way. Only
                // the internal cache and the sdcard are probed, internal first, and the backup
                // directory is not.
                if (downloadData.localCoverPath.startsWith("http://"))
                {
                    String path = null;

                    // 扫描本地是否存在此封面URL，按顺序检测 1.cache；2.sd卡
                    String localFile = imageDir + StorageUtil.getImageFileName(downloadData.localCoverPath);
                    String interFile = internalImageDir + StorageUtil.getImageFileName(downloadData.localCoverPath);
                    if (FileUtil.exists(interFile))
                    {
                        path = interFile;
                    }
                    else if (FileUtil.exists(localFile))
                    {
                        path = localFile;
                    }

                    if (path == null)
                    {
                        // localCoverPath存在一个URL，且本地不存在该图片时
                        // url无效不发送下载请求
                        if (downloadData.localCoverPath != null)
                        {
                            Uri uri = Uri.parse(downloadData.localCoverPath);
                            String strPath = uri.getPath();
                            if (strPath == null || (strPath != null && "".equals(strPath)))
                            {
                                return;
                            }
                        }

                        // 文件不存在时，发送下载请求
                        DownloadContentPresenter imagePresenter = new DownloadContentPresenter(
                                HttpUtils.getContext(), imageHandler, RequestType.DOWNLOAD_IMAGE_HTTP);

                        Bundle bundle = new Bundle();
                        bundle.putString("url", downloadData.localCoverPath);
                        imagePresenter.sendRequestWithBundle(bundle);
                    }
                }
            }
        }
    }

    /**
     * 加载封面
     * @param contentInfo
     */
    public static void loadBookImage(ContentInfo contentInfo)
    {
        // 封面URL不为空时加载之
        if (!StringUtils.isEmpty(contentInfo.coverUrl))
        {
            // Same probing as loadBookCover, except that a copy that is found is written to
            // contentInfo.coverPath. When a download is started instead, coverPath keeps its old
            // value.
            if (contentInfo.coverUrl.startsWith("http://"))
            {
                String path = null;

                // 扫描本地是否存在此封面URL，按顺序检测 1.sd卡；2.cache
                String localFile = imageDir + StorageUtil.getImageFileName(contentInfo.coverUrl);
                String interFile = internalImageDir + StorageUtil.getImageFileName(contentInfo.coverUrl);
                String backupFile = backupImageDir + StorageUtil.getImageFileName(contentInfo.coverUrl);

                if (FileUtil.exists(localFile))
                {
                    path = localFile;
                }
                else if (FileUtil.exists(interFile))
                {
                    path = interFile;
                }
                else if (FileUtil.exists(backupFile))
                {
                    path = backupFile;
                }
                if (path == null)
                {
                    // url无效不发送下载请求
                    if (contentInfo.coverUrl != null)
                    {
                        Uri uri = Uri.parse(contentInfo.coverUrl);
                        String strPath = uri.getPath();
                        if (strPath == null || (strPath != null && "".equals(strPath)))
                        {
                            return;
                        }
                    }

                    // 文件不存在时，发送下载请求
                    DownloadContentPresenter imagePresenter = new DownloadContentPresenter(HttpUtils.getContext(),
                            imageHandler, RequestType.DOWNLOAD_IMAGE_HTTP);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", contentInfo.coverUrl);
                    imagePresenter.sendRequestWithBundle(bundle);
                }
                else
                {
                    contentInfo.coverPath = path;
                }
            }
            else
            {
                contentInfo.coverPath = contentInfo.coverUrl;
            }
        }
    }

    /**
     *  发送封面更新广播
     */
    static void sendImageUpdateBroadcast()
    {
        // Without a context from HttpUtils, the broadcast is skipped without any error.
        if (HttpUtils.getContext() != null)
        {
            Intent intent = new Intent("action_localbookshelf_update_imagecom.norvovik.client");
            HttpUtils.getContext().sendBroadcast(intent);
        }

    }

    public static String resolveLocalImage(String url)
    {
        // Delegates with the name "0", so the extra candidate file is StorageUtil.getImagePath()
        // followed by "0.jpg".
        return resolveLocalImage(url, "0");
    }

    /**
     * 查找图片的本地存储路径
     * @param url
     * @param name 用于拼接本地图片文件名
     * @return 本地存在的路径，不存在时返回null
     */
    public static String resolveLocalImage(String url, String name)
    {
        // Returns null for a null url. For an http URL it tries the sdcard, the internal cache,
        // the backup directory, and then StorageUtil.getImagePath() + name + ".jpg". For example,
        // with the name "12" and only that last file present, the first three checks fail and the
        // returned path ends in "12.jpg". Any other url is returned only if it exists as a file.
        String localPath = null;
        if (url != null)
        {
            if (url.startsWith("http://"))
            {
                localPath = imageDir + StorageUtil.getImageFileName(url);
                String cachePath = internalImageDir + StorageUtil.getImageFileName(url);
                String bakPath = backupImageDir + StorageUtil.getImageFileName(url);
                String sdPath = StorageUtil.getImagePath() + name + ".jpg";

                if (!FileUtil.exists(localPath))
                {
                    if (FileUtil.exists(cachePath))
                    {
                        localPath = cachePath;
                    }
                    else if (FileUtil.exists(bakPath))
                    {
                        localPath = bakPath;
                    }
                    else if (FileUtil.exists(sdPath))
                    {
                        localPath = sdPath;
                    }
                    else
                    {
                        localPath = null;
                    }
                }
            }
            else
            {
                if (FileUtil.exists(url))
                {
                    localPath = url;
                }
                else
                {
                    localPath = null;
                }
            }
        }

        return localPath;
    }
}
