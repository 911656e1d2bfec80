// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// told how a text selection on the page changes (obfuscated method names).
package com.neusoft.html;

import android.graphics.PointF;

public interface SelectStatusNotify {
    /**
     * The selection moved: the bottom-left of its first character and that line's height, the
     * bottom-right of its last character and that line's height, in view pixels.
     */
    void a(PointF leftPoint, float leftHeight, PointF rightPoint, float rightHeight);

    /** The selection is being changed: hide its menu. */
    void a();

    /** The selection is settled: show its menu. */
    void b();

    /** The page needs drawing again. */
    void c();

    /** The selection gesture has ended. */
    void d();
}
