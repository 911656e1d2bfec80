// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// the resources an app hands the engine (drawables, colours, font names, the extra title style).
// The newest one is current; initResource() runs on first use and again after setReady(false).
package com.neusoft.html;

import java.util.HashMap;
import java.util.Map;

public abstract class Resource {

    private static Resource current;

    private final Map<String, Integer> drawables = new HashMap<String, Integer>();
    private final Map<String, Integer> colors = new HashMap<String, Integer>();
    private final Map<String, String> fonts = new HashMap<String, String>();
    private String extraTitleStyle;
    private boolean ready;

    protected Resource() {
        current = this;
    }

    /** The app fills its resources here. */
    protected abstract void initResource();

    /** false makes the next use fill the resources again. */
    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized void ensureReady() {
        if (!ready) {
            ready = true;
            initResource();
        }
    }

    public synchronized void setDrawable(String key, int resId) {
        drawables.put(key, resId);
    }

    public synchronized void setColor(String key, int color) {
        colors.put(key, color);
    }

    /** Maps a font name used in books and settings to the font family to load. */
    public synchronized void setCustomFont(String name, String family) {
        fonts.put(name, family);
    }

    public synchronized void setExtralTitleStyle(String css) {
        extraTitleStyle = css;
    }

    static Resource current() {
        Resource r = current;
        if (r != null) {
            r.ensureReady();
        }
        return r;
    }

    synchronized Integer drawable(String key) {
        return drawables.get(key);
    }

    synchronized Integer color(String key) {
        return colors.get(key);
    }

    synchronized String fontFamily(String name) {
        return fonts.get(name);
    }

    synchronized String extraTitleStyle() {
        return extraTitleStyle;
    }

    /** The font family for a font name, or null when the app mapped none. */
    public static String resolveFontFamily(String name) {
        Resource r = current();
        return r == null ? null : r.fontFamily(name);
    }
}
