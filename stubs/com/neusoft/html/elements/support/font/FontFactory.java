// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// the default font of laid-out text: "normal" is the platform default, any other name is looked
// up through the app's Resource font names and loaded as a system font family.
package com.neusoft.html.elements.support.font;

import android.graphics.Typeface;

import com.neusoft.html.Resource;

public class FontFactory {

    private static String defaultFont = "normal";

    public static synchronized void setDefaultFont(String name) {
        defaultFont = name == null ? "normal" : name;
    }

    public static synchronized String getDefaultFont() {
        return defaultFont;
    }

    public static Typeface getTypeface(String name) {
        if (name == null || "normal".equalsIgnoreCase(name)) {
            return Typeface.DEFAULT;
        }
        String family = Resource.resolveFontFamily(name);
        Typeface t = Typeface.create(family != null ? family : name, Typeface.NORMAL);
        return t != null ? t : Typeface.DEFAULT;
    }
}
