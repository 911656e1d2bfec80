package com.obletec.bplusc.httpservice.block.parser;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.view.ShelfItemData;

/**
 * Receives one welcome image download (what 1, "image_path" in the data) and keeps its file in
 * the item.
 */
class WelcomeImageHandler extends Handler
{
    final BlockDataParser parser;

    final ShelfItemData item;

    WelcomeImageHandler(BlockDataParser parser, ShelfItemData item)
    {
        this.parser = parser;
        this.item = item;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Only what 1 with arg2 0 sets the path; any other message leaves imagePath unset.
        if (msg.what == 1 && msg.arg2 == 0 && msg.getData() != null)
        {
            item.imagePath = msg.getData().getString("image_path");
        }
        // Every message counts down, so a failed image still lets the parser finish.
        parser.onImageDone();
    }
}
