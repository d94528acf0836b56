// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle;

import android.view.MotionEvent;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * The doodle's gestures. Drawing mode (edit mode off): a finger draws a stroke with the current pen, colour and size.
 * Edit mode: a tap selects the text or sticker under it (a tap on nothing asks for a new item there), a drag moves the
 * selected one.
 */
public class DoodleOnTouchGestureListener {

    /** Told when an item is selected or deselected, and when a new item is asked for at a point. */
    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean isSelected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final DoodleView doodle;
    private final ISelectionListener listener;
    private IDoodleSelectableItem selected;
    private float lastX, lastY;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener listener) {
        this.doodle = doodle;
        this.listener = listener;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = selected;
        selected = item;
        if (old != null && old != item) {
            listener.onSelectedItem(doodle, old, false);
        }
        if (item != null) {
            listener.onSelectedItem(doodle, item, true);
        }
        doodle.refresh();
    }

    boolean onTouchEvent(MotionEvent event) {
        float x = doodle.toX(event.getX());
        float y = doodle.toY(event.getY());
        int action = event.getActionMasked();
        if (doodle.isEditMode()) {
            if (action == MotionEvent.ACTION_DOWN) {
                IDoodleSelectableItem item = doodle.findSelectable(x, y);
                if (item == null && selected == null) {
                    listener.onCreateSelectableItem(doodle, x, y);
                } else {
                    setSelectedItem(item);
                }
            } else if (action == MotionEvent.ACTION_MOVE && selected != null) {
                selected.move(x - lastX, y - lastY);
                doodle.refresh();
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            doodle.beginStroke(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            doodle.extendStroke(x, y);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            doodle.extendStroke(x, y);
            doodle.endStroke();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
