// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// a region on the page, in view pixels.
package com.neusoft.html.view.region;

public class Rectangle {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Rectangle(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
