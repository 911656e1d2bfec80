package com.obletec.bplusc.gexin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.CommonWebPage;

/**
 * A pushed item in the newspaper view: opens its page; the page reports it as opened.
 */
class ItemClickListener implements View.OnClickListener {
    final Context context;
    final GexinItem item;

    ItemClickListener(Context context, GexinItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, CommonWebPage.class);
        intent.putExtra("URL", item.uesUrl);
        intent.putExtra("isFromNotice", true);
        // The item is sent serialized, so the page works on a copy and not on this object.
        intent.putExtra("GexinItemData", item);
        // Needed because the context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
