package com.obletec.bplusc.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.bookshelf.LocalFileUtil;

/**
 * The open/close-book screen. Opening ("open_book_animation" true): the book's cover grows from
 * its place on the shelf ("bookshelf_item_location", x and y on screen) to the full screen, then
 * the reader starts with this Intent's extras and "from_bookshelf" (the local reader when the
 * Intent's "filePath" is a file it reads, otherwise the online reader). Closing: the cover shrinks back
 * to the shelf item and the screen ends.
 */
public class BookOpenAnimation extends Activity {

    static final long DURATION_MS = 400;
    static final String LOCAL_READER = "com.obletec.bplusc.reader.localbook.LocalBookReader";
    static final String ONLINE_READER = "com.obletec.bplusc.reader.book.BookReader";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra counts as opening.
        boolean opening = intent.getBooleanExtra("open_book_animation", true);
        int[] location = intent.getIntArrayExtra("bookshelf_item_location");

        FrameLayout root = new FrameLayout(this);
        // The root paints nothing, so only the cover is drawn.
        root.setBackgroundColor(Color.TRANSPARENT);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        String imagePath = intent.getStringExtra("image_path");
        // The cover is decoded at full size with no sampling. A missing path or an undecodable
        // image gives a dark gray block instead.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
        } else {
            cover.setBackgroundColor(Color.DKGRAY);
        }
        root.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The pivot is the shelf item's point on screen. A missing or short array uses the screen
        // centre: 1080x1920 gives (540, 960).
        float px = location != null && location.length > 1 ? location[0] : dm.widthPixels / 2f;
        float py = location != null && location.length > 1 ? location[1] : dm.heightPixels / 2f;
        // The cover starts, or ends, at 20% of full size around that point.
        float small = 0.2f;
        ScaleAnimation anim = opening
                ? new ScaleAnimation(small, 1f, small, 1f, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py)
                : new ScaleAnimation(1f, small, 1f, small, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py);
        anim.setDuration(DURATION_MS);
        // Holds the last frame until finish, so a closing cover does not jump back to full size.
        anim.setFillAfter(true);
        anim.setAnimationListener(new BookAnimationListener(this, opening));
        cover.startAnimation(anim);
    }

    /** Called when the animation has run: opens the reader, or ends the close animation. */
    void onAnimationDone(boolean opening) {
        if (opening) {
            // The reader starts before this screen finishes, so nothing shows between the two.
            startActivity(readerIntent(getIntent()));
        }
        finish();
        // The scale animation already is the transition, so the system one is switched off.
        overridePendingTransition(0, 0);
    }

    Intent readerIntent(Intent source) {
        // Copies every extra, including the image path and the shelf location.
        Intent reader = new Intent(source);
        String path = source.getStringExtra("filePath");
        reader.setClassName(this, LocalFileUtil.isSupportedExtension(LocalFileUtil.getExtension(path)) ? LOCAL_READER : ONLINE_READER);
        // Drops any flags copied from the incoming Intent.
        reader.setFlags(0);
        reader.putExtra("from_bookshelf", true);
        // Removed so the reader does not see this screen's direction flag.
        reader.removeExtra("open_book_animation");
        return reader;
    }
}
