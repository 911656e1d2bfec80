package com.obletec.bplusc.view;

import android.content.Context;
import android.view.View;

/** Sets the drawing layer of a view (1 = software), which frame animations need on some devices. */
class ViewLayerHelper
{
    final View owner;

    final Context context;

    ViewLayerHelper(View owner, Context context)
    {
        this.owner = owner;
        this.context = context;
    }

    void setLayerType(View view, int layerType)
    {
        // No Paint is passed, so the layer gets no extra alpha, colour filter or blend mode.
        view.setLayerType(layerType, null);
    }
}
