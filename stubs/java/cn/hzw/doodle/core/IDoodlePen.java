// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/** How a stroke is drawn. */
public interface IDoodlePen {
    /** Sets up the paint of a stroke drawn with this pen (after its colour and size). */
    void config(IDoodleItem item, Paint paint);

    /** Draws this pen's helpers (none here) over the doodle. */
    void drawHelpers(Canvas canvas, IDoodle doodle);

    /** The pen a new stroke keeps. */
    IDoodlePen copy();
}
