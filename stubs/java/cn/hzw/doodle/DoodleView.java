// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * The picture, fitted in the view and centred, with the items drawn on it (in the picture's pixels). save() draws
 * them on a copy of the picture and hands it to the listener's onSaved.
 */
public class DoodleView extends View implements IDoodle {
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private final List<IDoodleItem> items = new ArrayList<IDoodleItem>();
    private DoodleTouchDetector detector;
    private boolean drawableOutside;
    private boolean editMode;
    private IDoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(Color.RED);
    private float size = 12;
    /** picture → view: view = picture * scale + (dx, dy) */
    private float scale = 1, dx, dy;
    private Stroke stroke;
    private boolean ready;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector detector) {
        this.detector = detector;
    }

    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    /** Edit mode: touches select and move items; otherwise they draw. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setPen(IDoodlePen pen) {
        this.pen = pen;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    /** The stroke width in picture pixels. */
    public void setSize(float size) {
        this.size = size;
    }

    /** One dp of the screen in picture pixels. */
    public float getUnitSize() {
        return getResources().getDisplayMetrics().density / scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Draws the items on a copy of the picture and hands it to the listener. */
    public void save() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        listener.onSaved(this, result, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /** Takes back the last item. */
    public void undo() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
        }
        refresh();
    }

    public void addItem(IDoodleItem item) {
        items.add(item);
        refresh();
    }

    public void refresh() {
        invalidate();
    }

    float toX(float viewX) {
        return (viewX - dx) / scale;
    }

    float toY(float viewY) {
        return (viewY - dy) / scale;
    }

    IDoodleSelectableItem findSelectable(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) items.get(i)).contains(x, y)) {
                return (IDoodleSelectableItem) items.get(i);
            }
        }
        return null;
    }

    void beginStroke(float x, float y) {
        if (!drawableOutside && (x < 0 || y < 0 || x > bitmap.getWidth() || y > bitmap.getHeight())) {
            stroke = null;
            return;
        }
        stroke = new Stroke();
        stroke.path.moveTo(x, y);
        items.add(stroke);
        refresh();
    }

    void extendStroke(float x, float y) {
        if (stroke != null) {
            stroke.path.lineTo(x, y);
            refresh();
        }
    }

    void endStroke() {
        stroke = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            dx = (w - bitmap.getWidth() * scale) / 2;
            dy = (h - bitmap.getHeight() * scale) / 2;
            if (!ready) {
                ready = true;
                listener.onReady(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        if (!drawableOutside) {
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        pen.drawHelpers(canvas, this);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /** A stroke drawn with the pen, colour and size set when it began (HAND_WRITE: along the finger). */
    private class Stroke implements IDoodleItem {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final IDoodlePen strokePen = pen.copy();

        Stroke() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(size);
            color.config(paint);
            strokePen.config(this, paint);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
