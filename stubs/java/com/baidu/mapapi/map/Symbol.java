// Stand-in for the Baidu map SDK 2.x (not served; a renderer): how a Geometry is drawn: a line colour and width, or a
// surface colour.
package com.baidu.mapapi.map;

public class Symbol {
    private Color color;
    private int lineWidth;
    private boolean surface;

    /** An ARGB colour. */
    public class Color {
        private final int argb;

        public Color(int argb) {
            this.argb = argb;
        }
    }

    public void setLineSymbol(Color color, int width) {
        this.color = color;
        this.lineWidth = width;
        this.surface = false;
    }

    /** A filled surface; status 1 fills, 0 draws the outline lineWidth wide. */
    public void setSurface(Color color, int status, int lineWidth) {
        this.color = color;
        this.lineWidth = lineWidth;
        this.surface = status == 1;
    }
}
