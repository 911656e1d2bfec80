/*
 * One selectable voice tile in the text-to-speech voice picker. It inflates its layout into
 * itself, decodes the voice's raw image resource into a bitmap it owns, and shows the voice name.
 * updateTagState reads the tag that callers set on the view. For the two local voices it shows a
 * download badge while that voice's resource is missing, and it picks a selected background for
 * local or online voices. releaseImages frees the bitmap and drops the image views.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

import java.io.IOException;
import java.io.InputStream;

public class TtsVoiceItemView extends RelativeLayout
{
    /**
     * -1 means no image: loadImage then sets only the name.
     */
    private int voiceResId = -1;

    public static final int[] voiceIcons = { R.drawable.tts_local_voice_male, R.drawable.tts_local_voice_female, 
    R.drawable.tts_voice_male, R.drawable.tts_voice_female,
            R.drawable.tts_voice_xiaoling, R.drawable.tts_voice_xiaohui, R.drawable.tts_voice_xiaoying,
            R.drawable.tts_voice_xiaoxin, R.drawable.tts_voice_guangdong, R.drawable.tts_voice_sichuan,
            R.drawable.tts_voice_dongbei, R.drawable.tts_voice_hunan };

    public static final int[] voiceIconsBackup = { R.drawable.tts_local_voice_male, R.drawable.tts_local_voice_female, 
    R.drawable.tts_voice_male, R.drawable.tts_voice_female,
            R.drawable.tts_voice_xiaoling, R.drawable.tts_voice_xiaohui, R.drawable.tts_voice_xiaoying,
            R.drawable.tts_voice_xiaoxin, R.drawable.tts_voice_guangdong, R.drawable.tts_voice_sichuan,
            R.drawable.tts_voice_dongbei, R.drawable.tts_voice_hunan };

    private Context context;

    private ImageView itemImage;

    private ImageView downloadImage;

    private ImageView checkedBackground;

    private TextView nameText;

    private String voiceName;

    private Bitmap coverBitmap;

    public TtsVoiceItemView(Context context, boolean isOnline, String voiceName, int voiceResId)
    {
        super(context);
        this.context = context;
        this.voiceName = voiceName;
        this.voiceResId = voiceResId;
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated children directly to the tile.
        inflater.inflate(R.layout.tts_voice_item_layout, this);
        itemImage = (ImageView) findViewById(R.id.item_image);
        downloadImage = (ImageView) findViewById(R.id.download_image);
        checkedBackground = (ImageView) findViewById(R.id.item_bg_checked);
        nameText = (TextView) findViewById(R.id.tts_voice_name);
        loadImage();
    }

    /**
     * The tag badge is reset to unchecked on every load, so any selection shown before is cleared.
     */
    public void loadImage()
    {
        updateTagState(false);
        if (voiceResId != -1)
        {
            InputStream is = null;
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // Target size hints taken from the book cover dimensions are set before decoding.
                options.outHeight = getResources().getDimensionPixelSize(R.dimen.book_cover_disk_layout_height);
                options.outWidth = getResources().getDimensionPixelSize(R.dimen.book_cover_disk_layout_width);

                // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;

                // A sample size of 2 halves each side, so a 200x200 image decodes to 100x100, a
                // quarter of the pixels.
                if (AppConfig.getScreenWidth() < 480)
                {
                    options.inSampleSize = 2;
                }
                is = context.getResources().openRawResource(voiceResId);

                coverBitmap = BitmapFactory.decodeStream(is, null, options);
                itemImage.setImageBitmap(coverBitmap);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // The name is set even when decoding failed.
        nameText.setText(voiceName);
    }

    /**
     * Tags are compared with the ReaderAction constants by reference. Because the tag is read at
     * call time, a caller that sets the tag after construction must call this method again for the
     * badge and background to match.
     */
    public void updateTagState(boolean isChecked)
    {
        if (ReaderAction.LOC_VOICE_MALE == this.getTag())
        {
            if(PluginUtils.isMaleTtsResourceExists()){
                downloadImage.setVisibility(View.GONE);
            }else{
                downloadImage.setVisibility(View.VISIBLE);
                downloadImage.setBackgroundResource(R.drawable.tts_download_tag_image);
            }
        } else if (ReaderAction.LOC_VOICE_FEMALE == this.getTag())
        {
            if(PluginUtils.isFemaleTtsResourceExists()){
                downloadImage.setVisibility(View.GONE);
            }else{
                downloadImage.setVisibility(View.VISIBLE);
                downloadImage.setBackgroundResource(R.drawable.tts_download_tag_image);
            }
        } else
        {
            downloadImage.setVisibility(View.GONE);
        }

        if (isChecked)
        {
            // Local voices and online voices use different selected backgrounds.
            if (ReaderAction.LOC_VOICE_MALE == this.getTag() || ReaderAction.LOC_VOICE_FEMALE == this.getTag())
            {
                checkedBackground.setBackgroundResource(R.drawable.tts_local_voice_select);
            } else
            {
                checkedBackground.setBackgroundResource(R.drawable.tts_online_item_selected);
            }
        } else
        {
            checkedBackground.setBackgroundDrawable(null);
        }
    }

    /**
     * Frees the decoded bitmap and drops the image views, but nameText and downloadImage are kept.
     */
    public void releaseImages()
    {
        if (itemImage != null)
        {
            itemImage.setImageBitmap(null);
            itemImage.setBackgroundDrawable(null);
            itemImage = null;
        }

        if (coverBitmap != null && !coverBitmap.isRecycled())
        {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (checkedBackground != null)
        {
            checkedBackground.setBackgroundDrawable(null);
            checkedBackground = null;
        }

    }
}
