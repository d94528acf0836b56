// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle.core;

import android.graphics.Canvas;

/** Something drawn on the picture. Coordinates are the picture's pixels. */
public interface IDoodleItem {
    /** Draws the item on a canvas of the picture's size. */
    void draw(Canvas canvas);
}
