// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/** A text on the picture; (x, y) is the start of its baseline, size its text size (picture pixels). */
public class DoodleText implements IDoodleSelectableItem {
    private final IDoodle doodle;
    private final float size;
    private final DoodleColor color;
    private String text;
    private float x, y;

    public DoodleText(IDoodle doodle, String text, float size, DoodleColor color, float x, float y) {
        this.doodle = doodle;
        this.text = text;
        this.size = size;
        this.color = color;
        this.x = x;
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    private Paint paint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        color.config(paint);
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, x, y, paint());
    }

    @Override
    public boolean contains(float px, float py) {
        return px >= x && px <= x + paint().measureText(text) && py >= y - size && py <= y;
    }

    @Override
    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
