package com.obletec.bplusc.gexin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A pushed item's image was downloaded: the newspaper view shows it.
 */
class GexinHandler2 extends Handler {
    final GexinNewspaperView owner;

    GexinHandler2(GexinNewspaperView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        String path = data == null ? null : data.getString("image_path");
        // Anything other than what 1 with an image path is dropped without notice.
        if (msg.what == 1 && path != null) {
            owner.onImageLoaded(path);
        }
    }
}
