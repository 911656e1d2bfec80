package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.content.Context;

/**
 * The themed dialog DeleteConfirmDialog sets its window up on.
 */
public class PluginDialog extends Dialog {
    /**
     * theme is a style resource id, handed to Dialog unchanged.
     */
    public PluginDialog(Context context, int theme) {
        super(context, theme);
    }
}
