package com.obletec.bplusc.reader.ui;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.obletec.bplusc.util.AppConfig;

/**
 * The app's colour and drawable lookup: every screen asks it for the colours and pictures of its
 * themed resource ids, and for book covers read from a file or made from the title.
 */
public class ColorUtil {

    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept so the static field does not hold on to a screen; a
        // context that has none is kept as it is.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static Context context() {
        if (context == null) {
            // If init was never called, the app's config context is taken.
            init(AppConfig.getContext());
        }
        return context;
    }

    public static int getColor(int colorId) {
        return context().getResources().getColor(colorId);
    }

    public static int getThemeColor(int colorId) {
        // Same result as getColor; there is no theme lookup of its own.
        return getColor(colorId);
    }

    public static int resolveColor(int colorId) {
        // Same result as getColor.
        return getColor(colorId);
    }

    public static Drawable getDrawable(int drawableId) {
        return context().getResources().getDrawable(drawableId);
    }

    public static Drawable loadDrawable(int drawableId) {
        return getDrawable(drawableId);
    }

    /** The picture in the given file, or null where there is none. */
    public static Drawable loadDrawable(String path) {
        Bitmap bitmap = loadBitmap(path);
        return bitmap == null ? null : new BitmapDrawable(context().getResources(), bitmap);
    }

    public static Bitmap loadBitmap(String path) {
        // No decoding is tried for an empty path or for anything that is not a regular file;
        // decodeFile can still answer null for an unreadable picture.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** The cover in the given file, or else the default cover of the book's type. */
    public static Drawable getCoverDrawable(int defaultId, String path) {
        Drawable drawable = loadDrawable(path);
        return drawable != null ? drawable : getDrawable(defaultId);
    }

    public static Bitmap getCoverBitmap(int defaultId, String path) {
        Bitmap bitmap = loadBitmap(path);
        // Falls back to the resource picture of defaultId.
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(context().getResources(), defaultId);
    }

    /** A plain cover that shows the book's name. */
    public static Bitmap createTextCover(String bookName) {
        int width = 120;
        int height = 160;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x5b, 0x7d, 0xa8));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16);
        // A null name gives a blank cover.
        String name = bookName == null ? "" : bookName;
        int perLine = 6;
        float y = 40;
        // Six characters per line, 22 pixels apart from y 40; lines stop before y 150, so at most
        // five lines (30 characters) show.
        for (int start = 0; start < name.length() && y < height - 10; start += perLine, y += 22) {
            canvas.drawText(name, start, Math.min(name.length(), start + perLine), 10, y, paint);
        }
        return bitmap;
    }

    /** A seek bar's progress drawable: a grey track with the progress in the given colour. */
    public static Drawable createProgressDrawable(int color) {
        ColorDrawable track = new ColorDrawable(Color.LTGRAY);
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[] { track, progress });
        // These ids let a progress bar find its track and its clipped progress layer.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
