/*
 * Maps each image element of a parsed chapter document to a cached file under the storage image
 * directory. It then either asks the BookReader to fetch missing files from the portal, or writes
 * them from a BookDownloader and fills in absent width and height attributes from the decoded file
 * header. buildImagePath is the single naming rule, so fillImageInfo and downloadImageFile agree
 * on where a given URL lives. The constructor makes sure a placeholder image file exists and hands
 * its path to HtmlViewer. The context passed in must be a BookReader, since both fetch paths cast
 * it.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.neusoft.html.HtmlDocumentRsp;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.norvovik.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 下载图片,缓存图片的类
 */
public class BookImageLoader {
    private Context context;
    /**
     * Directory prefix from StorageUtil; file names are appended to it directly, with no separator
     * added.
     */
    private String  imagePath                   = "";
    public String   defaultImagePath            = "";

    public BookImageLoader(Context argContext) {
        context = argContext;

        imagePath = StorageUtil.getImagePath();

        // The placeholder is decoded and written only when the file is missing, so later loaders
        // reuse the file already on disk.
        defaultImagePath = imagePath + "default.jpg";
        File defaultImageFile = new File(defaultImagePath);
        if (!defaultImageFile.exists()) {
            Bitmap defaultBitmap = loadDefaultBitmap();

            saveBitmap(defaultBitmap, defaultImagePath);
        }

        // HtmlViewer.DefaultImagePath is static, so the most recently constructed loader decides
        // the path used.
        HtmlViewer.DefaultImagePath = defaultImagePath;
    }

    /**
     * 从文件里下载或从portal端下载图片，如果从文件里下载，该方法会将图片信息填进htmlDoc
     * @param chapterId
     * @param bookId
     * @param htmlDoc
     * @param isFetchFromPortal
     * @param bookDownloader
     */
    public void fillImageInfo(String chapterId, String bookId, HtmlDocumentRsp htmlDoc, boolean isFetchFromPortal,
            BookDownloader bookDownloader) {
        List<HtmlImg> imageList = htmlDoc.mImageList;
        // A document without an image list is left unchanged.
        if (imageList == null) {
            return;
        }
        for (HtmlImg img : imageList) {
            String imageURL = img.attr("src");
            // 图片的名称
            String imageFileName = "";
            if (imageURL != null) {
                // 存储路径+chapterId+url.hashcode+后缀
                imageFileName = buildImagePath(imagePath, chapterId, imageURL, isFetchFromPortal);
                // The computed cache path is stored on the element as its filepath attribute.
                img.attr("filepath", imageFileName);
            }
            // 从portal端下载
            if (isFetchFromPortal) {
                File imageFile = new File(imageFileName);
                // Portal mode only asks the BookReader to request the URL when the cached file is
                // missing; it does not wait for the file or fill in sizes.
                if (!imageFile.exists()) {
                    if (((BookReader) context).requestUrl(imageURL)) {
                        Logger.debug("", "zxc fetchImageFromPortal() chapterId = + " + chapterId + " imageURL =" + imageURL);
                    }
                }
            } else {
                // 从本地下载
                String width = img.attr("width");
                String height = img.attr("height");

                if (imageURL != null) {
                    // Writes the file at the same path computed above, unless that file already
                    // exists.
                    downloadImageFile(imagePath, chapterId, bookId, imageURL, isFetchFromPortal, bookDownloader);
                }

                // Only missing attributes are filled; inJustDecodeBounds reads the image header
                // without allocating pixels. If the file is absent or cannot be decoded,
                // BitmapFactory sets outWidth and outHeight to -1, and that value is written.
                if (width == null || height == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFileName, opts);

                    if (width == null) {
                        img.attr("width", "" + opts.outWidth);
                    }
                    if (height == null) {
                        img.attr("height", "" + opts.outHeight);
                    }
                }
            }
        }
    }

    /**
     * 保存bitmap到指定的路径
     * @param bitmap
     * @param path
     * @return true 保存成功; false 保存失败
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Writes lossless PNG, for which the quality value has no effect; a null bitmap or any I/O
        // error is caught and reported as false.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        OutputStream stream = null;
        boolean ret = false;
        try {
            stream = new FileOutputStream(path);
            ret = bitmap.compress(format, quality, stream);

            if (stream != null) {
                stream.close();
                stream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 加载默认图片
     * @return
     */
    public static Bitmap loadDefaultBitmap() {
        Bitmap bitmap;
        // Screens narrower than 480 pixels pass 2 instead of 1 as the second decodeResource
        // argument.
        if (AppConfig.getScreenWidth() < 480) { // 宽度小于480时进行压缩
            bitmap = BitmapUtil.decodeResource(R.drawable.compose_default_image, 2, true, true);
        } else {
            bitmap = BitmapUtil.decodeResource(R.drawable.compose_default_image, 1, true, true);
        }
        return bitmap;
    }

    /**
     * 构建本地图片路径
     * @param chapterId
     * @param imageURL
     * @param isFetchFromPortal
     *            是否从portal端取图片
     * @return image path
     */
    private String buildImagePath(String imageStorePath, String chapterId, String imageURL, boolean isFetchFromPortal) {
        String suffix = null;
        // The suffix is everything from the last dot after the last slash; a URL with no such
        // dot, like "a.b/img?x=1", falls back to ".jpg".
        int pos = imageURL.lastIndexOf(".");
        if (pos > -1 && pos > imageURL.lastIndexOf("/")) {
            suffix = imageURL.substring(pos);
        }
        if (suffix == null) {
            suffix = ".jpg";
        }

        String path;
        if (isFetchFromPortal) {
            // 为portal端图片生成路径
            path = imageStorePath + imageURL.hashCode() + suffix;
        } else {
            // 为本地图片生成路径
            path = imageStorePath + chapterId + imageURL.hashCode() + suffix;
        }
        return path;
    }

    /**
     * 通过bookDownloader获取图片数据并写入本地文件，文件已存在时不处理
     * @param imageStorePath
     * @param chapterId
     * @param bookId
     * @param imageURL
     * @param isFetchFromPortal
     * @param bookDownloader
     */
    public void downloadImageFile(String imageStorePath, String chapterId, String bookId, String imageURL,
            boolean isFetchFromPortal, BookDownloader bookDownloader) {
        String imageFileName = buildImagePath(imageStorePath, chapterId, imageURL, isFetchFromPortal);
        File file = new File(imageFileName);

        // An existing file counts as cached and returns before the memory check and the download.
        if (file.exists()) {
            return;
        }

        ((BookReader) context).onMemoryCheck(true);

        FileOutputStream out = null;
        try {
            // The downloader is keyed by bookId followed by the image URL; a null downloader or
            // null data writes nothing and leaves no file behind.
            byte[] b = (bookDownloader == null) ? null : bookDownloader.download(bookId + imageURL);
            if (b != null) {
                // Cache the image data to the local file
                out = new FileOutputStream(file, false);
                out.write(b);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
