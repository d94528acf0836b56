// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/** A sticker: a bitmap size picture pixels wide (its height in proportion), its top left corner at (x, y). */
public class DoodleBitmap implements IDoodleSelectableItem {
    private final IDoodle doodle;
    private final float size;
    private Bitmap bitmap;
    private float x, y;

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        this.doodle = doodle;
        this.bitmap = bitmap;
        this.size = size;
        this.x = x;
        this.y = y;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private RectF bounds() {
        float height = bitmap == null || bitmap.getWidth() == 0 ? size : size * bitmap.getHeight() / bitmap.getWidth();
        return new RectF(x, y, x + size, y + height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds(), null);
        }
    }

    @Override
    public boolean contains(float px, float py) {
        return bounds().contains(px, py);
    }

    @Override
    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
