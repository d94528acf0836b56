// Stand-in for the kankan android-wheel library's OnWheelChangedListener (not served): a small working replacement
// with only the members the app calls.
package kankan.wheel.widget;

/** Told when the wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
