package com.obletec.bplusc.util;

import android.content.Context;

/** Density conversions. */
public class DisplayUtil {

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, and 4.5 + 0.5 gives
        // 5.
        return (int) (dip * density + 0.5f);
    }
}
