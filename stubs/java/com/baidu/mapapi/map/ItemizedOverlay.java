// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a layer of markers. A tap on the map hits the topmost
// marker whose icon (anchored at its bottom centre) covers the tapped pixel, and calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final MapView mapView;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void addItem(List<Item> list) {
        items.addAll(list);
    }

    /** Redraws a changed item (it is drawn from the item itself). */
    public boolean updateItem(Item item) {
        mapView.refresh();
        return items.contains(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public int size() {
        return items.size();
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public ArrayList<Item> getAllItem() {
        return new ArrayList<Item>(items);
    }

    /** The centre of the box around the items' points; null without a placed item. */
    public GeoPoint getCenter() {
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (Item item : items) {
            GeoPoint p = item.getPoint();
            if (p != null) {
                minLat = Math.min(minLat, p.getLatitudeE6());
                maxLat = Math.max(maxLat, p.getLatitudeE6());
                minLon = Math.min(minLon, p.getLongitudeE6());
                maxLon = Math.max(maxLon, p.getLongitudeE6());
            }
        }
        return minLat > maxLat ? null
                : new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLon + maxLon) / 2));
    }

    /** A tap on the item at index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** A tap on the map: onTap(index) of the topmost item under it; false when none is hit. */
    public boolean onTap(GeoPoint point, MapView view) {
        Point tap = view.getProjection().toPixels(point, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            OverlayItem item = items.get(i);
            Drawable icon = item.getMarker() != null ? item.getMarker() : defaultMarker;
            if (item.getPoint() == null || icon == null) {
                continue;
            }
            Point p = view.getProjection().toPixels(item.getPoint(), null);
            int half = Math.max(icon.getIntrinsicWidth(), 1) / 2;
            if (tap.x >= p.x - half && tap.x <= p.x + half && tap.y >= p.y - Math.max(icon.getIntrinsicHeight(), 1)
                    && tap.y <= p.y) {
                return onTap(i);
            }
        }
        return false;
    }
}
