// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle.core;

/** An item that can be selected and moved in edit mode (text, sticker). */
public interface IDoodleSelectableItem extends IDoodleItem {
    /** Whether the picture point (x, y) is on the item. */
    boolean contains(float x, float y);

    /** Moves the item by (dx, dy) picture pixels. */
    void move(float dx, float dy);
}
