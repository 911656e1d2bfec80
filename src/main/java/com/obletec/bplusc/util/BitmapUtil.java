package com.obletec.bplusc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images from files and resources with a sample size ({@code inSampleSize}), the
 * purgeable/input-shareable flags, or a target size; a file that is missing or does not decode
 * gives null, as does running out of memory.
 */
public class BitmapUtil {

    private static BitmapFactory.Options options(int sampleSize, boolean purgeable, boolean shareable) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample below 1 is clamped to 1, which means full size.
        opts.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        opts.inPurgeable = purgeable;
        opts.inInputShareable = shareable;
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha, so transparent parts lose
        // their transparency.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return opts;
    }

    public static Bitmap decodeFile(String path, int sampleSize, boolean purgeable, boolean shareable) {
        // A null path, a missing file or a folder returns null before any decode is tried.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options(sampleSize, purgeable, shareable));
        } catch (OutOfMemoryError e) {
            Logger.error("BitmapUtil", "out of memory decoding " + path);
            return null;
        }
    }

    public static Bitmap decodeResource(int resId, int sampleSize, boolean purgeable, boolean shareable) {
        if (ContextUtil.getContext() == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), resId,
                    options(sampleSize, purgeable, shareable));
        } catch (OutOfMemoryError e) {
            Logger.error("BitmapUtil", "out of memory decoding resource " + resId);
            return null;
        }
    }

    /** Power-of-two sample size that keeps the image at least width x height. */
    static int sampleSizeFor(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        // A zero or negative target means no scaling.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // The image halves only while it stays at least the target. For 1600x1200 to 400x300:
        // 800x600 fits, giving 2; 400x300 fits, giving 4; 200x150 does not, so the result is 4.
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes the file scaled down to about width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the header into outWidth and outHeight. No bitmap memory is taken.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The scaled copy is always decoded purgeable and input-shareable.
        return decodeFile(path, sampleSizeFor(bounds.outWidth, bounds.outHeight, width, height), true, true);
    }
}
