// Stand-in for the kankan android-wheel library's AbstractWheelTextAdapter (not served): a small working replacement
// with only the members the app calls. Each row is the item layout with its text view showing getItemText(index).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private final int itemResource;
    private final int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The row of item index (convertView reused when given). */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) view.findViewById(itemTextResource)).setText(getItemText(index));
        return view;
    }
}
