/*
 * One book slot in a shelf row: a cover image with a shadow behind it, a tap overlay and the book
 * name below, all sized from CollectionLayoutConfig after inflation. bindEntry stores a BookEntry,
 * finds a cover file on disk through resolveCoverPath, and decodes it to cover size. It falls back
 * to a cover drawn from the book name when no file exists or decoding yields nothing. Taps on the
 * slot pass the bound entry to the OnEntryClickListener.
 */
package com.obletec.bplusc.collection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.lang.ref.SoftReference;

public class CollectionRowItemLayout extends RelativeLayout implements View.OnClickListener{


    public BitmapFactory.Options decodeOptions;
    
    private TextView nameView;
    private ImageView coverView;
    private ImageView shadowView;
    private ImageView clickForegroundView;
    
    private OnEntryClickListener clickListener;
    private BookEntry entry;

    /**
     * Holds the bitmap currently shown so the next bind can recycle it; because the reference is
     * soft, it may already be cleared when read.
     */
    private SoftReference cachedBitmap;

    public CollectionRowItemLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollectionRowItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionRowItemLayout(Context context) {
        super(context);
    }

    /**
     * Needs the inflated children, since each sizing step looks its view up by id; the decode
     * options are created only on the first call.
     */
    public void initView() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.outHeight = CollectionLayoutConfig.getInstance().getCoverHeight();
            decodeOptions.outWidth = CollectionLayoutConfig.getInstance().getCoverWidth();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        sizeCover();
        sizeShadow();
        sizeNameView();
    }

    private void registerClick(){
        this.setOnClickListener(this);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        registerClick();
    }

    /**
     * Relies on the views found during initView, so it only works after inflation has finished.
     */
    public void bindEntry(BookEntry entry) {
        this.entry = entry;
        loadCover();
        bindName();
        sizeClickForeground();
    }

    public void setClickListener(OnEntryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Taps on a slot with no entry are ignored; a bound slot needs a listener set, because it
        // is called without a null check.
        if (entry != null) {            
            clickListener.onEntryClick(entry);
        }
    }

    private void sizeCover() {
        coverView = (ImageView) findViewById(R.id.book_icon);
        ViewGroup.LayoutParams param = coverView.getLayoutParams();
        param.height = CollectionLayoutConfig.getInstance().getCoverHeight();
        param.width = CollectionLayoutConfig.getInstance().getCoverWidth();
        coverView.setLayoutParams(param);
    }

    private void sizeShadow() {
        shadowView = (ImageView) findViewById(R.id.book_shadow);
        RelativeLayout.LayoutParams param = 
            (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        // The shadow is the cover plus fixed margins, so a 180 by 240 cover gives a 196 by 248
        // shadow.
        param.width = CollectionLayoutConfig.getInstance().getCoverWidth()
                + CollectionLayoutConfig.getInstance().getShadowExtraWidth();
        param.height = CollectionLayoutConfig.getInstance().getCoverHeight()
                + CollectionLayoutConfig.getInstance().getShadowExtraHeight();
        shadowView.setLayoutParams(param);
    }

    private void sizeNameView() {
        nameView = (TextView) findViewById(R.id.book_name);
        ViewGroup.LayoutParams param = nameView.getLayoutParams();
        // The label takes the bottom margin as its height, so it fills the space left under the
        // shelf background.
        param.height = CollectionLayoutConfig.getInstance().getBottomMargin();
        param.width = CollectionLayoutConfig.getInstance().getNameWidth();
        nameView.setLayoutParams(param);
        nameView.setGravity(Gravity.CENTER);
    }

    private void sizeClickForeground() {
        clickForegroundView = (ImageView) findViewById(R.id.item_click_foreground);
        RelativeLayout.LayoutParams param = 
            (RelativeLayout.LayoutParams) clickForegroundView.getLayoutParams();
        param.width = CollectionLayoutConfig.getInstance().getCoverWidth();
        param.height = CollectionLayoutConfig.getInstance().getCoverHeight();
        clickForegroundView.setLayoutParams(param);
    }

    /**
     * Cover files are looked up in these three folders by the file name that StorageUtil derives
     * from the logo URL.
     */
    public static  String sdImageDir = "/sdcard/BookReaderClient/Images/";
    private static String appImageDir = "/data/data/com.norvovik.client/BookReaderClient/Images/";
    private static String backupImageDir = "/data/data/com.norvovik.client/bak_image/";
    private void loadCover() {

        try {
            String stringOnlineImage = resolveCoverPath(entry);
            // The previous cover is recycled before a new one is decoded, so a rebind does not
            // keep the old bitmap alive.
            if (cachedBitmap != null && cachedBitmap.get() != null
                    && (!((Bitmap) cachedBitmap.get()).isRecycled()))
            {
                ((Bitmap) cachedBitmap.get()).recycle();
            }
    
            if (stringOnlineImage != null) {
                // Decoded with the cover width and height as targets, so large image files are not
                // loaded at full size.
                cachedBitmap = new SoftReference(BitmapUtil.decodeSampledBitmap(stringOnlineImage, 
                                CollectionLayoutConfig.getInstance().getCoverWidth(),
                                CollectionLayoutConfig.getInstance().getCoverHeight()));

                if (cachedBitmap != null)
                {
                    coverView.setImageBitmap((Bitmap) cachedBitmap.get());
                }
                // Decoding may yield null, so a missing drawable, or one without a bitmap, counts
                // as a failure and triggers the generated cover.
                boolean bitmapSetSucc = true;
                if (coverView.getDrawable() == null)
                {
                    bitmapSetSucc = false;
                }
                else if (((BitmapDrawable) coverView.getDrawable()).getBitmap() == null)
                {
                    bitmapSetSucc = false;
                }
                if (!bitmapSetSucc)
                {
                    if (cachedBitmap != null && cachedBitmap.get() != null
                            && (!((Bitmap) cachedBitmap.get()).isRecycled()))
                    {
                        ((Bitmap) cachedBitmap.get()).recycle();
                    }

                    // Cover could not be decoded, use a generated one instead.
                    cachedBitmap = new SoftReference(
                            ColorUtil.createTextCover(entry.bookName));
                    if (cachedBitmap != null)
                    {
                        coverView.setImageBitmap((Bitmap) cachedBitmap.get());
                    }
                }
            } else {
                // No local cover, use a generated one instead.
                cachedBitmap = new SoftReference(ColorUtil.createTextCover(entry.bookName));
                if (cachedBitmap != null)
                {
                    coverView.setImageBitmap((Bitmap) cachedBitmap.get());
                }
                
            }
            // The shadow and cover become visible only when no OutOfMemoryError occurs; after one,
            // the row keeps its previous visibility and the cover image is cleared.
            shadowView.setVisibility(View.VISIBLE);
            shadowView.setBackgroundResource(R.drawable.recently_read_block_item_icon_shadow);
            coverView.setVisibility(View.VISIBLE);
            
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the image is cleared and the reference dropped, leaving the slot
            // without a cover instead of crashing.
            coverView.setImageDrawable(null);
            cachedBitmap = null;
        }

    }

    private void bindName() {
        nameView.setText(entry.bookName);
        nameView.setVisibility(View.VISIBLE);
    }

    public static String resolveCoverPath(BookEntry entry) {
        String result=null;
        if (!StringUtils.isEmpty(entry.bigLogo)) {
            if (entry.bigLogo.startsWith("http://")) {
                result = sdImageDir + StorageUtil.getImageFileName(entry.bigLogo);
                final String resultApp=appImageDir + StorageUtil.getImageFileName(entry.bigLogo);
                final String resultBak=backupImageDir + StorageUtil.getImageFileName(entry.bigLogo);
                if (!FileUtil.exists(result))
                {
                    if (FileUtil.exists(resultApp))
                    {
                        result=resultApp;
                    }
                    else
                    if (FileUtil.exists(resultBak))
                    {
                        result=resultBak;
                    }
                    else
                    {
                        result=null;
                    }
                }
            } else {
                // Possibly a local file path.
                if (FileUtil.exists(entry.bigLogo)) {
                    result = entry.bigLogo;
                }
            }
        } else if (!StringUtils.isEmpty(entry.smallLogo)) {
            if (entry.smallLogo.startsWith("http://")) {
                final String resultSDCard=sdImageDir + StorageUtil.getImageFileName(entry.smallLogo);
                final String resultApp=appImageDir + StorageUtil.getImageFileName(entry.smallLogo);
                if (FileUtil.exists(resultApp))
                {
                    result=resultApp;
                }
                else
                if (FileUtil.exists(resultSDCard))
                {
                    result=resultSDCard;
                }
            }
            else
            {
                if (FileUtil.exists(entry.smallLogo)) {
                    result = entry.smallLogo;
                }
            }
        }
        return result;
    }
}
